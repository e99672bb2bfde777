package app.layout;

/**
 * The view's size against the 1280 x 752 layout that every scene is drawn in. Set once the view
 * knows its size; width and height are pixels.
 */
public class ScreenScale {
    public static final int LAYOUT_WIDTH = 1280;
    public static final int LAYOUT_HEIGHT = 752;
    public static float scaleX = 1;
    public static float scaleY = 1;
    public static float cornerRadius = 20;
    public static int width = LAYOUT_WIDTH;
    public static int height = LAYOUT_HEIGHT;

    public static void setSize(int w, int h) {
        width = w;
        height = h;
        // Touch points are divided by these to get layout units; a 1920 x 1128 view gives 1.5 for
        // both.
        scaleX = (float) w / LAYOUT_WIDTH;
        scaleY = (float) h / LAYOUT_HEIGHT;
        // Scales with the width alone, so 20 becomes 30 on a 1920-pixel-wide view.
        cornerRadius = 20 * scaleX;
    }
}
