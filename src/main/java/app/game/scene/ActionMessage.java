package app.game.scene;

public class ActionMessage {

	public int[] counts;
	public Row[] items;
	public Move[] slots;
	public boolean flag;
	public boolean[] flags;
	public ButtonState layout;
	public ChoiceState meta;
	public int index;
	public int type;
	public int value;
	public Move cursor;
}
