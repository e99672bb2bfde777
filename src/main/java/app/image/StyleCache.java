/*
 * Turns an integer style code into a configured Speed object and keeps one per code in a
 * SparseArray. getStyle is the single entry point. It looks up the code, and on a miss it runs a
 * switch that picks the constructor values and, for some codes, alignment, typeface, mode or
 * stroke settings, then stores the result before returning it. Nothing is built in the
 * constructor, so the cache fills one code at a time as getStyle is called.
 */
package app.image;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.SparseArray;

import com.game.core.GameBean;
import ui.base.Speed;

public class StyleCache {

    /**
     * Keyed by the type code passed to getStyle. It is public, so other code can read, replace or
     * remove entries, and a removed entry is rebuilt on the next request.
     */
    public SparseArray<Speed> styleCache = new SparseArray<>();

    public StyleCache(GameBean sessionBean) {
    }

    // Builds the style for a type once and caches it; unknown types are cached as null.
    public Speed getStyle(int type) {
        // SparseArray.get returns null both for a code never requested and for a code whose cached
        // value is null, so the two cases look the same here.
        Speed textStyle = styleCache.get(type);
        // Because of that, a code with no branch goes through the switch and stores null again on
        // every call instead of being served from the cache.
        if (textStyle == null) {
            switch (type) {
                case 1:
                    // Some branches pass four ints and others pass a fifth. Every branch with a
                    // fifth value also sets an alignment except 22, which sets a typeface instead,
                    // and only four-value branches set mode.
                    textStyle = new Speed(255, 0, 0, 0);
                    break;
                case 2:
                    textStyle = new Speed(255, 0, 0, 0, 40);
                    textStyle.setTextAlign(Paint.Align.RIGHT);
                    break;
                case 3:
                    textStyle = new Speed(100, 100, 100, 100);
                    // Only some cases set mode; the others keep whatever default the
                    // constructor gives.
                    textStyle.mode = 1;
                    break;
                case 4:
                    textStyle = new Speed(255, 0, 0, 0, 36);
                    textStyle.setTextAlign(Paint.Align.CENTER);
                    break;
                case 5:
                    textStyle = new Speed(255, 0, 0, 0, 50);
                    textStyle.setTextAlign(Paint.Align.CENTER);
                    break;
                case 6:
                    textStyle = new Speed(255, 68, 68, 68);
                    textStyle.mode = 1;
                    break;
                case 7:
                    textStyle = new Speed(255, 255, 255, 255, 72);
                    textStyle.setTextAlign(Paint.Align.CENTER);
                    break;
                case 8:
                    textStyle = new Speed(255, 68, 68, 68);
                    textStyle.mode = 1;
                    break;
                case 9:
                    textStyle = new Speed(255, 255, 255, 255);
                    textStyle.mode = 1;
                    break;
                case 10:
                    textStyle = new Speed(255, 107, 165, 15);
                    textStyle.mode = 1;
                    break;
                case 11:
                // Codes 11 and 13 share one branch but are cached under separate keys, so each
                // gets its own object with equal settings.
                case 13:
                    textStyle = new Speed(255, 255, 255, 255, 60);
                    textStyle.setTextAlign(Paint.Align.CENTER);
                    break;
                case 12:
                    textStyle = new Speed(255, 190, 27, 65);
                    textStyle.mode = 1;
                    break;
                case 14:
                    textStyle = new Speed(155, 0, 0, 0);
                    break;
                case 15:
                    textStyle = new Speed(255, 255, 255, 255, 30);
                    textStyle.setTextAlign(Paint.Align.CENTER);
                    break;
                case 16:
                    textStyle = new Speed(255, 255, 255, 255);
                    break;
                case 17:
                    // Codes 5, 17 and 20 build the same settings as three separate objects, so a
                    // change made through one returned object does not show up in the others.
                    textStyle = new Speed(255, 0, 0, 0, 50);
                    textStyle.setTextAlign(Paint.Align.CENTER);
                    break;
                // No branch exists for 18, 36, 37 or 39 to 48, so getStyle(18), for example,
                // leaves the switch with textStyle still null.
                case 19:
                    textStyle = new Speed(255, 254, 154, 6);
                    break;
                case 20:
                    textStyle = new Speed(255, 0, 0, 0, 50);
                    textStyle.setTextAlign(Paint.Align.CENTER);
                    break;
                case 21:
                    textStyle = new Speed(255, 0, 0, 0, 50);
                    textStyle.setTextAlign(Paint.Align.CENTER);
                    textStyle.setTypeface(Typeface.MONOSPACE);
                    break;
                case 22:
                    textStyle = new Speed(255, 0, 0, 0, 40);
                    textStyle.setTypeface(Typeface.DEFAULT);
                    break;
                case 23:
                    textStyle = new Speed(255, 255, 255, 0, 100);
                    textStyle.setTextAlign(Paint.Align.CENTER);
                    break;
                case 24:
                    textStyle = new Speed(255, 0, 0, 0, 100);
                    textStyle.setTextAlign(Paint.Align.CENTER);
                    // The stroke branches 24, 29, 31, 33 and 35 call setARGB after construction
                    // and pass Paint.Style.STROKE with a width of 10, or 5 for code 31.
                    textStyle.setARGB(255, 0, 0, 0);
                    textStyle.setStyle(Paint.Style.STROKE);
                    textStyle.setStrokeWidth(10);
                    break;
                case 25:
                    textStyle = new Speed(255, 67, 183, 7, 100);
                    textStyle.setTextAlign(Paint.Align.CENTER);
                    break;
                case 26:
                    textStyle = new Speed(255, 78, 78, 78, 150);
                    textStyle.setTextAlign(Paint.Align.CENTER);
                    break;
                case 27:
                    textStyle = new Speed(255, 232, 1, 1, 150);
                    textStyle.setTextAlign(Paint.Align.CENTER);
                    break;
                case 28:
                    textStyle = new Speed(255, 255, 255, 0, 50);
                    textStyle.setTextAlign(Paint.Align.CENTER);
                    break;
                case 29:
                    textStyle = new Speed(255, 0, 0, 0, 50);
                    textStyle.setTextAlign(Paint.Align.CENTER);
                    textStyle.setARGB(255, 0, 0, 0);
                    textStyle.setStyle(Paint.Style.STROKE);
                    textStyle.setStrokeWidth(10);
                    break;
                case 30:
                    textStyle = new Speed(255, 255, 255, 255, 50);
                    textStyle.setTextAlign(Paint.Align.CENTER);
                    break;
                case 31:
                    textStyle = new Speed(255, 0, 0, 0, 50);
                    textStyle.setTextAlign(Paint.Align.CENTER);
                    textStyle.setARGB(255, 0, 0, 0);
                    textStyle.setStyle(Paint.Style.STROKE);
                    textStyle.setStrokeWidth(5);
                    break;
                case 32:
                    textStyle = new Speed(255, 254, 154, 6, 60);
                    textStyle.setTextAlign(Paint.Align.CENTER);
                    break;
                case 33:
                    textStyle = new Speed(255, 255, 255, 255, 60);
                    textStyle.setTextAlign(Paint.Align.CENTER);
                    // Code 33 starts from the same first four values and alignment as code 30, but
                    // it takes 60 instead of 50 as the fifth value and adds this setARGB call and
                    // the stroke settings.
                    textStyle.setARGB(255, 0, 0, 0);
                    textStyle.setStyle(Paint.Style.STROKE);
                    textStyle.setStrokeWidth(10);
                    break;
                case 34:
                    textStyle = new Speed(255, 0, 210, 255, 80);
                    textStyle.setTextAlign(Paint.Align.LEFT);
                    break;
                case 35:
                    textStyle = new Speed(255, 255, 255, 255, 80);
                    textStyle.setTextAlign(Paint.Align.LEFT);
                    textStyle.setARGB(255, 0, 0, 0);
                    textStyle.setStyle(Paint.Style.STROKE);
                    textStyle.setStrokeWidth(10);
                    break;
                case 38:
                    textStyle = new Speed(255, 0, 0, 0);
                    break;
                case 49:
                case 50:
                case 51:
                case 52:
                case 53:
                case 54:
                case 55:
                case 56:
                    // Codes 49 to 56 step the first constructor value down by 30 per code: 49
                    // gives 255, 52 gives 255 - 3 * 30 = 165, and 56 gives 45, so it stays
                    // positive across the whole range.
                    textStyle = new Speed(255 - ((type - 49) * 30), 0, 0, 0);
                    break;
            }
            // Stored even when null, overwriting any earlier entry under the same key.
            styleCache.put(type, textStyle);
        }
        // The same cached instance comes back on every call for a handled code, so alignment,
        // stroke or mode changes a caller makes to it are seen by every later caller asking for
        // that code.
        return textStyle;
    }
}
