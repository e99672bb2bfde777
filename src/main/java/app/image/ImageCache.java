/*
 * Decodes image resources into Drawables scaled by the ScreenScale factors, optionally mirrored or
 * rotated first, and remembers each result by an integer id. getDrawable maps an id to a resource
 * and a transform and calls getScaledDrawable, getFlippedDrawable or getRotatedDrawable. Each of
 * these builds a Matrix, decodes with the shared decodeOptions and hands the bitmap to
 * transformBitmap. The result is stored in drawableCache, so a later call with the same id returns
 * the same Drawable instance without decoding again.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import androidx.core.content.ContextCompat;

import app.layout.ScreenScale;

import com.game.wifininety.R;

public class ImageCache {
    public Context context;
    /**
     * Built once in the constructor and shared by every decode in this class, so changing it
     * affects all later decodes but not entries already cached.
     */
    public BitmapFactory.Options decodeOptions;
    /**
     * Keyed by the ids passed to getDrawable, not by resource ids. Entries are never removed, so
     * memory grows with each distinct id requested.
     */
    public SparseArray<Drawable> drawableCache;

    public ImageCache(Context context) {
        decodeOptions = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel instead of 4, so a 100x40 image takes 8000 bytes rather
        // than 16000. The decoder treats this as a preference and may pick another config for some
        // images.
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        decodeOptions.inPurgeable = true;
        decodeOptions.inInputShareable = true;

        this.context = context;
        this.drawableCache = new SparseArray<>();
    }

    /**
     * Checks the cache first and resolves the id only on a miss. Resolution takes one of two
     * paths. Ids that need a transform other than plain scaling, or an unscaled source, set
     * cachedDrawable themselves and leave with break resolve, skipping the shared decode at the
     * end. All other ids only set rawResId and fall through to getScaledDrawable after the switch.
     * For example, 134 rotates R.raw.back and exits early, while 132 sets R.raw.minus and is
     * scaled below. The ScreenScale values in effect at the first request stay baked into the
     * cached Drawable.
     */
    public Drawable getDrawable(int drawableId) {
        Drawable cachedDrawable = this.drawableCache.get(drawableId);
        if (cachedDrawable == null) {
            // Case 135 only breaks out of the switch, so it keeps this default and yields the
            // scaled form of R.raw.total. Case 136 gives the mirrored form of the same resource.
            int rawResId = R.raw.total; // Used when a case only breaks out of the switch
            // The labeled block lets the special cases jump past the shared decode. A plain break
            // only leaves the switch, and that is how the id-only cases reach that decode.
            resolve:
            {
                switch (drawableId) {
                    // This is the only path that bypasses ScreenScale and BitmapFactory. If
                    // ContextCompat.getDrawable returns null, null is stored, get then reports a
                    // miss, and the next call resolves the id again.
                    case -1: // Ground, unscaled
                        cachedDrawable = ContextCompat.getDrawable(this.context, R.drawable.ground);
                        break resolve;
                    case 1: // Ground
                        cachedDrawable = getScaledDrawable(R.drawable.ground);
                        break resolve;
                    // From here, each plain case only chooses the resource. Decoding and scaling
                    // happen once, after the switch, the same way for all of them.
                    case 2: rawResId = R.raw.green; break;
                    case 3: rawResId = R.raw.logo; break;
                    case 4: rawResId = R.raw.icon_logo; break;
                    case 5: rawResId = R.raw.title; break;
                    case 6: rawResId = R.raw.lobby_card; break;
                    case 7: rawResId = R.raw.start; break;
                    case 8: rawResId = R.raw.fb; break;
                    case 9: rawResId = R.raw.youtube; break;
                    case 10: rawResId = R.raw.name; break;
                    case 11: rawResId = R.raw.create; break;
                    case 12: rawResId = R.raw.join; break;
                    case 13: rawResId = R.raw.question; break;
                    case 14: rawResId = R.raw.search; break;
                    case 15: rawResId = R.raw.book; break;
                    case 16: rawResId = R.raw.icon_book; break;
                    case 17: rawResId = R.raw.b_a01; break;
                    case 18: rawResId = R.raw.b_a02; break;
                    case 19: rawResId = R.raw.b_a03; break;
                    case 20: rawResId = R.raw.b_a04; break;
                    case 21: rawResId = R.raw.b_a05; break;
                    case 22: rawResId = R.raw.b_a06; break;
                    case 23: rawResId = R.raw.b_a07; break;
                    case 24: rawResId = R.raw.b_a08; break;
                    case 25: rawResId = R.raw.b_a09; break;
                    case 26: rawResId = R.raw.b_a10; break;
                    case 27: rawResId = R.raw.b_a11; break;
                    case 28: rawResId = R.raw.b_a12; break;
                    case 29: rawResId = R.raw.b_a13; break;
                    case 30: rawResId = R.raw.b_b01; break;
                    case 31: rawResId = R.raw.b_b02; break;
                    case 32: rawResId = R.raw.b_b03; break;
                    case 33: rawResId = R.raw.b_b04; break;
                    case 34: rawResId = R.raw.b_b05; break;
                    case 35: rawResId = R.raw.b_b06; break;
                    case 36: rawResId = R.raw.b_b07; break;
                    case 37: rawResId = R.raw.b_b08; break;
                    // R.raw.reverse has two forms: 127 keeps it unmirrored and 128 mirrors it.
                    // Each id caches its own decode, so asking for both decodes the file twice.
                    case 38: rawResId = R.raw.b_b09; break;
                    case 39: rawResId = R.raw.b_b10; break;
                    case 40: rawResId = R.raw.b_b11; break;
                    case 41: rawResId = R.raw.b_b12; break;
                    case 42: rawResId = R.raw.b_b13; break;
                    case 43: rawResId = R.raw.b_c01; break;
                    case 44: rawResId = R.raw.b_c02; break;
                    // A 90 degree rotation swaps width and height before the screen scale is
                    // applied. See getRotatedDrawable.
                    case 45: rawResId = R.raw.b_c03; break;
                    case 46: rawResId = R.raw.b_c04; break;
                    case 47: rawResId = R.raw.b_c05; break;
                    case 48: rawResId = R.raw.b_c06; break;
                    // R.raw.pick comes rotated 90 degrees (138), plain (139) or mirrored (140).
                    // R.raw.pick1 has the same three forms at 141 to 143.
                    case 49: rawResId = R.raw.b_c07; break;
                    case 50: rawResId = R.raw.b_c08; break;
                    case 51: rawResId = R.raw.b_c09; break;
                    case 52: rawResId = R.raw.b_c10; break;
                    case 53: rawResId = R.raw.b_c11; break;
                    case 54: rawResId = R.raw.b_c12; break;
                    // The only 270 degree rotation. It gives the same output size as 90 degrees
                    // but turns the image the other way.
                    case 55: rawResId = R.raw.b_c13; break;
                    case 56: rawResId = R.raw.b_d01; break;
                    case 57: rawResId = R.raw.b_d02; break;
                    case 58: rawResId = R.raw.b_d03; break;
                    case 59: rawResId = R.raw.b_d04; break;
                    case 60: rawResId = R.raw.b_d05; break;
                    case 61: rawResId = R.raw.b_d06; break;
                    case 62: rawResId = R.raw.b_d07; break;
                    case 63: rawResId = R.raw.b_d08; break;
                    case 64: rawResId = R.raw.b_d09; break;
                    case 65: rawResId = R.raw.b_d10; break;
                    case 66: rawResId = R.raw.b_d11; break;
                    case 67: rawResId = R.raw.b_d12; break;
                    case 68: rawResId = R.raw.b_d13; break;
                    case 69: rawResId = R.raw.c_a01; break;
                    case 70: rawResId = R.raw.c_a02; break;
                    case 71: rawResId = R.raw.c_a03; break;
                    case 72: rawResId = R.raw.c_a04; break;
                    case 73: rawResId = R.raw.c_a05; break;
                    case 74: rawResId = R.raw.c_a06; break;
                    case 75: rawResId = R.raw.c_a07; break;
                    case 76: rawResId = R.raw.c_a08; break;
                    case 77: rawResId = R.raw.c_a09; break;
                    case 78: rawResId = R.raw.c_a10; break;
                    case 79: rawResId = R.raw.c_a11; break;
                    case 80: rawResId = R.raw.c_a12; break;
                    case 81: rawResId = R.raw.c_a13; break;
                    case 82: rawResId = R.raw.c_b01; break;
                    case 83: rawResId = R.raw.c_b02; break;
                    case 84: rawResId = R.raw.c_b03; break;
                    case 85: rawResId = R.raw.c_b04; break;
                    case 86: rawResId = R.raw.c_b05; break;
                    case 87: rawResId = R.raw.c_b06; break;
                    case 88: rawResId = R.raw.c_b07; break;
                    case 89: rawResId = R.raw.c_b08; break;
                    case 90: rawResId = R.raw.c_b09; break;
                    case 91: rawResId = R.raw.c_b10; break;
                    case 92: rawResId = R.raw.c_b11; break;
                    case 93: rawResId = R.raw.c_b12; break;
                    case 94: rawResId = R.raw.c_b13; break;
                    case 95: rawResId = R.raw.c_c01; break;
                    case 96: rawResId = R.raw.c_c02; break;
                    case 97: rawResId = R.raw.c_c03; break;
                    case 98: rawResId = R.raw.c_c04; break;
                    case 99: rawResId = R.raw.c_c05; break;
                    case 100: rawResId = R.raw.c_c06; break;
                    case 101: rawResId = R.raw.c_c07; break;
                    case 102: rawResId = R.raw.c_c08; break;
                    case 103: rawResId = R.raw.c_c09; break;
                    case 104: rawResId = R.raw.c_c10; break;
                    case 105: rawResId = R.raw.c_c11; break;
                    case 106: rawResId = R.raw.c_c12; break;
                    case 107: rawResId = R.raw.c_c13; break;
                    case 108: rawResId = R.raw.c_d01; break;
                    case 109: rawResId = R.raw.c_d02; break;
                    case 110: rawResId = R.raw.c_d03; break;
                    case 111: rawResId = R.raw.c_d04; break;
                    case 112: rawResId = R.raw.c_d05; break;
                    case 113: rawResId = R.raw.c_d06; break;
                    case 114: rawResId = R.raw.c_d07; break;
                    case 115: rawResId = R.raw.c_d08; break;
                    case 116: rawResId = R.raw.c_d09; break;
                    case 117: rawResId = R.raw.c_d10; break;
                    case 118: rawResId = R.raw.c_d11; break;
                    case 119: rawResId = R.raw.c_d12; break;
                    case 120: rawResId = R.raw.c_d13; break;
                    case 121: rawResId = R.raw.ai01; break;
                    case 122: rawResId = R.raw.ai02; break;
                    case 123: rawResId = R.raw.player01; break;
                    case 124: rawResId = R.raw.player02; break;
                    case 125: rawResId = R.raw.deck; break;
                    case 126: rawResId = R.raw.pass; break;
                    case 127:
                        cachedDrawable = getScaledDrawable(R.raw.reverse);
                        break resolve;
                    case 128:
                        cachedDrawable = getFlippedDrawable(R.raw.reverse);
                        break resolve;
                    case 129: rawResId = R.raw.dark; break;
                    case 130: rawResId = R.raw.can; break;
                    case 131: rawResId = R.raw.plus; break;
                    case 132: rawResId = R.raw.minus; break;
                    case 133:
                        cachedDrawable = getScaledDrawable(R.raw.back);
                        break resolve;
                    case 134:
                        cachedDrawable = getRotatedDrawable(R.raw.back, 90.0F);
                        break resolve;
                    case 135: break;
                    case 136:
                        cachedDrawable = getFlippedDrawable(R.raw.total);
                        break resolve;
                    case 137: rawResId = R.raw.cancel; break;
                    case 138:
                        cachedDrawable = getRotatedDrawable(R.raw.pick, 90.0F);
                        break resolve;
                    case 139:
                        cachedDrawable = getScaledDrawable(R.raw.pick);
                        break resolve;
                    case 140:
                        cachedDrawable = getFlippedDrawable(R.raw.pick);
                        break resolve;
                    case 141:
                        cachedDrawable = getRotatedDrawable(R.raw.pick1, 90.0F);
                        break resolve;
                    case 142:
                        cachedDrawable = getScaledDrawable(R.raw.pick1);
                        break resolve;
                    case 143:
                        cachedDrawable = getFlippedDrawable(R.raw.pick1);
                        break resolve;
                    case 144:
                        cachedDrawable = getRotatedDrawable(R.raw.pick1, 270.0F);
                        break resolve;
                    case 145: rawResId = R.raw.gg; break;
                    case 146: rawResId = R.raw.game_skip; break;
                    case 147: rawResId = R.raw.again; break;
                    case 148: rawResId = R.raw.point_frame; break;
                    case 149: rawResId = R.raw.cm_bg; break;
                    case 150: rawResId = R.raw.cm_talkie; break;
                    case 151: rawResId = R.raw.cm_photo; break;
                    case 152: rawResId = R.raw.cm_keyboard; break;
                    case 153: rawResId = R.raw.cm_ipwebcam; break;
                    case 154: rawResId = R.raw.cm_mouse; break;
                    case 155: rawResId = R.raw.cm_bingo; break;
                    case 156: rawResId = R.raw.cm_chat; break;
                    case 157: rawResId = R.raw.cm_wifiwebcam; break;
                    case 158: rawResId = R.raw.cm_seven; break;
                    case 159: rawResId = R.raw.cm_red; break;
                    case 160: rawResId = R.raw.cm_ninety; break;
                    case 161: rawResId = R.raw.cm_bigtwo; break;
                    case 162: rawResId = R.raw.cm_deuces; break;
                    case 163: rawResId = R.raw.cm_avalon; break;
                    case 164: rawResId = R.raw.cm_mahjong; break;
                    case 165: rawResId = R.raw.cm_talkie2; break;
                    case 166: rawResId = R.raw.cm_black; break;
                    case 167: rawResId = R.raw.cm_screen; break;
                    // Covers every id not listed, including 0 and negatives other than -1. The
                    // fallback is decoded and scaled like the others and cached under the
                    // requested id, so each distinct unknown id decodes its own copy.
                    default:
                        rawResId = R.mipmap.mark;
                }

                // Cases that only picked a resource id are decoded and scaled here
                cachedDrawable = getScaledDrawable(rawResId);
            }
            // Stores the result under the requested id, whichever path produced it, so the switch
            // runs once per id.
            this.drawableCache.put(drawableId, cachedDrawable);
        }
        return cachedDrawable;
    }

    /**
     * ScreenScale.scaleX and scaleY are read on each call. With scaleX 1.5 and scaleY 2, a 100x40
     * source becomes 150x80. If decodeResource cannot decode the resource it returns null, and
     * transformBitmap then throws NullPointerException on getWidth.
     */
    public final Drawable getScaledDrawable(int resId) {
        Matrix matrix = new Matrix();
        matrix.postScale(ScreenScale.scaleX, ScreenScale.scaleY);
        return transformBitmap(BitmapFactory.decodeResource(context.getResources(), resId, decodeOptions), matrix);
    }

    /**
     * The mirror is prepended and the screen scale appended, giving a combined scale of (-scaleX,
     * scaleY). createBitmap shifts the mirrored content back into positive coordinates, so the
     * output has the same size as getScaledDrawable's and needs no manual translate.
     */
    public final Drawable getFlippedDrawable(int resId) {
        Matrix matrix = new Matrix();
        // Mirror horizontally
        matrix.preScale(-1.0F, 1.0F);
        matrix.postScale(ScreenScale.scaleX, ScreenScale.scaleY);
        return transformBitmap(BitmapFactory.decodeResource(context.getResources(), resId, decodeOptions), matrix);
    }

    /**
     * Rotation comes first and scaling after, so scaleX applies to the rotated width. For example,
     * 100x40 rotated 90 degrees becomes 40x100, and with scaleX 1.5 and scaleY 2 the result is
     * 60x200.
     */
    public final Drawable getRotatedDrawable(int resId, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        matrix.postScale(ScreenScale.scaleX, ScreenScale.scaleY);
        return transformBitmap(BitmapFactory.decodeResource(context.getResources(), resId, decodeOptions), matrix);
    }

    /**
     * createBitmap maps the whole source through the matrix and places the bounding box of the
     * result at the origin. This is why the negative scale and the rotations need no extra
     * translation. Passing the context's resources lets the BitmapDrawable take its density from
     * them.
     */
    public final Drawable transformBitmap(Bitmap srcBitmap, Matrix matrix) {
        // The filter argument is true, so scaled and rotated pixels are smoothed. After this
        // method returns, callers must not use srcBitmap, because it may have been recycled.
        Bitmap transformedBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), matrix, true);
        // The Drawable holds the transformed bitmap, so that bitmap must never be recycled while
        // the Drawable is cached.
        Drawable drawable = new BitmapDrawable(context.getResources(), transformedBitmap);
        
        // If the new bitmap is a different instance, recycle the original one to free memory.
        if (srcBitmap.hashCode() != transformedBitmap.hashCode()) {
            // createBitmap can hand back the source itself when the matrix changes nothing, for
            // example scale 1 by 1 with no rotation. Recycling it in that case would leave the
            // returned Drawable holding a recycled bitmap.
            srcBitmap.recycle();
        }
        
        return drawable;
    }
}
