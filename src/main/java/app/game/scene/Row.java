package app.game.scene;

/**
 * One seat as the others see it: its cards, and the name, turn, seat type and colour for its
 * seat view.
 */
public class Row
{
	public String name;
	public int[] cards;
	public int playerId, seatType, color;
	public boolean hasTurn;
}
