package app.game.scene;

import java.util.Vector;

public class ChoiceState {
    public Vector<Integer> seatOrder;
    public int ownPlace, seatTypes[];
    public String []names;
    public ChoiceState() {
        seatTypes = new int[4];
        names = new String[4];
        // All four names start as empty strings, so none is null.
        for (int i = 0; i < names.length; i++) {
            names[i] = "";
        }
        seatOrder = new Vector<Integer>();
    }
}
