package app.game.scene;

import java.util.Vector;

public class ChoiceState {
    public Vector<Integer> pendingIds;
    public int writeIndex, levels[];
    public String []labels;
    public ChoiceState() {
        levels = new int[4];
        labels = new String[4];
        // All four labels start as empty strings, so none is null.
        for (int i = 0; i < labels.length; i++) {
            labels[i] = "";
        }
        pendingIds = new Vector<Integer>();
    }
}
