package core.util.card;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.util.Vector;

import app.discovery.Message2;
import app.layout.ScreenScale;

/**
 * Helpers shared by the views and the wire format.
 */
public class CardUtils {

    /**
     * x and y are layout units; w and h are already pixels.
     */
    public static void drawDrawable(Canvas g, Drawable dr, int x, int y, int w, int h) {
        // Only the position is scaled. A caller that sizes in layout units must scale w and h
        // itself.
        int px = (int) (x * ScreenScale.scaleX);
        int py = (int) (y * ScreenScale.scaleY);
        dr.setBounds(px, py, px + w, py + h);
        dr.draw(g);
    }

    /**
     * Big-endian, 4 bytes, as intToBytes writes it.
     */
    public static int readInt(byte[] data, int offset) {
        // & 0xff stops sign extension. The bytes 0x80, 0, 0, 1 give -2147483647.
        return ((data[offset] & 0xff) << 24) | ((data[offset + 1] & 0xff) << 16)
                | ((data[offset + 2] & 0xff) << 8) | (data[offset + 3] & 0xff);
    }

    public static byte[] intToBytes(int value) {
        // >>> and then the cast keeps only the low byte of each shift; 258 gives 0, 0, 1, 2.
        return new byte[] {(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    /**
     * The body type follows the protocol: join and room announce carry text and value, the player
     * list its players, a game state players and state, a move its move, value and text; the rest
     * none.
     */
    public static Message2 createMessage(int protocol) {
        // Any protocol not listed, such as 2, 6 or 9, gets type 0 and carries no body.
        int type = 0;
        switch (protocol) {
            case 1: case 7: type = 1; break;
            case 3: type = 2; break;
            case 4: type = 3; break;
            case 5: type = 4; break;
        }
        return new Message2(protocol, type);
    }

    public static int[] toIntArray(Vector<Integer> values) {
        int[] result = new int[values.size()];
        for (int i = 0; i < result.length; i++) {
            // Unboxing happens here, so a null element throws.
            result[i] = values.get(i);
        }
        return result;
    }
}
