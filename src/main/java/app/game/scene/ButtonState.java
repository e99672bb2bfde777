package app.game.scene;

public class ButtonState {
    public int width, height, offsetX, offsetY;
    /**
     * Empty arrays rather than null, so length is readable before sizes are set.
     */
    public int[] columnWidths = new int[0];
    public int[] rowHeights = new int[0];
}
