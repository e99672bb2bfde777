/*
 * Holds fixed layout numbers and lookup tables as public static arrays, plus a few display strings
 * loaded from Android resources. The arrays exist once the class loads and need no instance. The
 * string fields are static too, but only the constructor fills them, reading through the Resources
 * object it stores. Until a LayoutData has been constructed, nameText, joinText, quitText, aiName,
 * cardTexts and standingTexts are null, and each new instance overwrites them for all readers.
 */
package app.layout;

import android.content.res.Resources;

import com.game.wifininety.R;

public class LayoutData {

    /**
     * Assigned in the constructor and read by getString.
     */
    public Resources resources;
    /**
     * static final fixes only the array reference. Elements can still be written, and any write is
     * seen by every reader of the shared array.
     */
    public static final int[] titlePosition = {147, 20};
    public static final int[] cardSetPosition = {390, 380};
    public static final int[] cardSetNamePosition = {750, 430};
    public static final int[] playPosition = {390, 560};
    /**
     * Four-element rects are written as left, top, then two more values; the last two are not
     * always used the same way, for example appsCells's 210, 10.
     */
    public static final int[] playBounds = {0, 0, 490, 100};
    public static final int[] appsPosition = {50, 360};
    /**
     * Every array here whose name ends in Bounds starts with 0, 0.
     */
    public static final int[] appsBounds = {0, 0, 300, 300};
    public static final int[] appsCells = {50, 75, 210, 10};
    /**
     * All four values fall inside appsBounds' 0 to 300 range.
     */
    public static final int[] appsClip = {5, 60, 290, 230};
    public static final int[] cardSetBounds = {0, 0, 230, 100};
    public static final int[] logoPosition = {1040, 620};
    public static final int[] logoBounds = {0, 0, 100, 115};
    public static final int[] pagePosition = {915, 500};
    public static final int[] pageBounds = {0, 0, 350, 100};
    public static final int[] videoPosition = {915, 360};
    public static final int[] videoBounds = {0, 0, 350, 100};
    public static final int[] versionPosition = {1270, 710};
    public static final int[] colorPosition = {60, 35};
    public static final int[] namePosition = {330, 35};
    public static final int[] nameTextPosition = {600, 50};
    public static final int[] nameBounds = {0, 0, 230, 100};
    public static final int[] colorBounds = {0, 0, 230, 100};
    public static final int[] createPosition = {700, 170};
    public static final int[] createBounds = {0, 0, 500, 100};
    public static final int[] howToPlayPosition = {1150, 35};
    public static final int[] howToPlayBounds = {0, 0, 100, 100};
    public static final int[] searchPosition = {140, 515};
    public static final int[] searchBounds = {0, 0, 150, 150};
    public static final int[] historyPosition = {990, 515};
    public static final int[] historyBounds = {0, 0, 150, 150};
    /**
     * Same pair as historyPosition.
     */
    public static final int[] historyIconPosition = {990, 515};
    public static final int[] listTitlePosition = {95, 240};
    public static final int[] roomListRect = {100, 330, 1080, 360};
    public static final int[] startPosition = {17, 618};
    public static final int[] startBounds = {0, 0, 490, 100};
    public static final int[] hostPlayerListRect = {5, 5, 510, 570};
    /**
     * Differs from hostPlayerListRect only in its last value, 742 instead of 570.
     */
    public static final int[] guestPlayerListRect = {5, 5, 510, 742};
    public static final int[] dialogPosition = {680, 376};
    public static final int[] dialogTextOffset = {0, -60};
    public static final int[] spinnerCircle = {0, 80, 40};
    /**
     * Fifty-two consecutive values from 69 to 120, in the same order as pictureFaces, which runs 17 to
     * 68.
     */
    public static final int[] classicFaces = {69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 91, 92, 93, 94, 95, 96, 97, 98, 99, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116, 117, 118, 119, 120};
    /**
     * Entries pair by index with classicFaces, each being 52 less. Index 0 gives 17 and 69, and
     * index 51 gives 68 and 120.
     */
    public static final int[] pictureFaces = {17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63, 64, 65, 66, 67, 68};
    /**
     * Has the same thirteen-entry length as computerWeights, with zeros at some positions.
     */
    public static final int[] cardPoints = {1, 2, 3, 0, 0, 6, 7, 8, 9, 10, 0, 20, 99};
    /**
     * Holds each number from 1 to 13 exactly once.
     */
    public static final int[] computerWeights = {4, 5, 9, 2, 1, 10, 11, 12, 13, 7, 3, 8, 6};
    public static final int[] deckPosition = {895, 218};
    public static final int[] deckTextOffset = {76, 108};
    /**
     * Same pair as deckTextOffset, just as seatBadgeOffset below repeats directionBadgeOffset.
     */
    public static final int[] cardTextOffset = {76, 108};
    public static final int[] directionBadgeOffset = {26, 58};
    public static final int[] seatBadgeOffset = {26, 58};
    public static final int[] pickerPosition = {645, 410};
    /**
     * Four rows. The first and third share the second value 55, and the second and fourth share
     * the first value 25.
     */
    public static final int[][] pickerOffsets = {{-95, 55}, {25, -85}, {145, 55}, {25, 195}};
    public static final int[] pickerChoiceBounds = {0, 0, 100, 100};
    /**
     * Three rows, while seatBadgePositions, handRects, playedCardPositions and lastMovePositions
     * each have four.
     */
    public static final int[][] seatViewPositions = {{10, 6}, {400, 6}, {1028, 6}};
    public static final int[][] seatBadgePositions = {{600, 540}, {30, 370}, {760, 60}, {1080, 370}};
    /**
     * Rows have five values. Rows two and four differ only in their first value, 3 against 1139.
     */
    public static final int[][] handRects = {{20, 516, 1090, 160, 1}, {3, 180, 400, 105, 14}, {650, 13, 267, 100, 13}, {1139, 180, 400, 105, 14}};
    public static final int[] cardBounds = {0, 0, 153, 216};
    /**
     * Falls by 4 per index: index k holds 52 - 4k, so index 5 holds 32.
     */
    public static final int[] dealStockCounts = {52, 48, 44, 40, 36, 32};
    public static final int[] scorePosition = {245, 180};
    public static final int[] scoreTextOffset = {125, 155};
    public static final int[][] playedCardPositions = {{610, 300}, {500, 230}, {610, 170}, {720, 230}};
    public static final int[] dragOffset = {80, 220};
    public static final int[] tableBounds = {0, 0, 1280, 500};
    public static final int[][] lastMovePositions = {{573, 400}, {115, 230}, {573, 50}, {1019, 230}};
    public static final int[] rankingPosition = {180, 25};
    public static final int[][] rankingIconOffsets = {{416, 148}, {245, 226}, {590, 226}, {770, 400}};
    /**
     * Each row equals the same row of rankingIconOffsets plus 44 and minus 31, for example 416 +
     * 44 = 460 and 148 - 31 = 117.
     */
    public static final int[][] rankingNameOffsets = {{460, 117}, {289, 195}, {634, 195}, {814, 369}};
    public static final int[] skipPosition = {950, 450};
    public static final int[] skipBounds = {0, 0, 100, 100};
    public static final int[] aiIconOffset = {72, 5};
    public static final int[] seatNameOffset = {120, 128};
    /**
     * Same pair as aiIconOffset.
     */
    public static final int[] playerIconOffset = {72, 5};
    /**
     * The first value in each row is a small number, 20 through 22, not a coordinate; the record
     * arrays below use the same layout.
     */
    public static final int[][] standingPositions = {{20, 640, 60}, {20, 800, 60}, {20, 930, 60}, {20, 1060, 60}, {20, 1190, 60}, {20, 620, 190}, {20, 970, 190}};
    public static final int[] gamesPlayedPosition = {21, 640, 120};
    /**
     * Four values where the neighbouring record arrays have three.
     */
    public static final int[] placeCountsRow = {21, 800, 120, 130};
    public static final int[] recordDatePosition = {22, 520, 230};
    public static final int[] recordNamesPosition = {22, 760, 230};
    /**
     * Runs 56 down to 49, the same numbers StyleCache.getStyle handles with its stepped first
     * value, which goes from 45 for 56 up to 255 for 49.
     */
    public static final int[] spinnerPaints = {56, 55, 54, 53, 52, 51, 50, 49};
    public static final int[] againPosition = {980, 635};
    public static final int[] againBounds = {0, 0, 250, 100};
    /**
     * Eighteen entries holding each number from 150 to 167 exactly once, not in sorted order.
     */
    public static final int[] appIconIds = {155, 156, 157, 150, 158, 159, 160, 161, 162, 163, 164, 152, 165, 153, 151, 154, 166, 167};
    /**
     * Null until the constructor runs. Later instances replace the value for every reader.
     */
    public static String nameText;
    public static String joinText;
    public static String quitText;
    public static String[] cardTexts;
    public static String aiName;
    public static String[] standingTexts;

    public LayoutData(Resources resources) {
        // Must come first, because every getString and getStringArray call below reads this field.
        this.resources = resources;
        nameText = getString(R.string.name);
        joinText = getString(R.string.join);
        quitText = getString(R.string.quit);
        aiName = getString(R.string.ai_name);
        // The two getStringArray results replace the shared arrays whole rather than copying into
        // existing ones.
        standingTexts = this.resources.getStringArray(R.array.standing);
        cardTexts = this.resources.getStringArray(R.array.card_text);
    }

    /**
     * The argument is a resource id. Resources.getString throws Resources.NotFoundException for an
     * id that does not exist.
     */
    public String getString(int type) {
        return this.resources.getString(type);
    }
}
