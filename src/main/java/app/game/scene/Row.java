package app.game.scene;

/**
 * One row of an event: its cards, and the label, lock flag and states for the matching tile.
 */
public class Row
{
	public String label;
	public int[] values;
	public int startX, startY, color;
	public boolean locked;
}
