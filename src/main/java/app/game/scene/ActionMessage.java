/*
 * Plain holder for one game-state snapshot, decoded by Link from a type 3 message.
 */
package app.game.scene;

public class ActionMessage {

	public int[] hand;
	public Row[] neighbors;
	public Move[] moves;
	public boolean clockwise;
	public boolean[] seatsOut;
	public ButtonState options;
	public ChoiceState ranking;
	public int stockSize;
	public int phase;
	public int score;
	public Move lastMove;
}
