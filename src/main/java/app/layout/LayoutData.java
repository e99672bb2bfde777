package app.layout;

import android.content.res.Resources;

import com.game.wifininety.R;

/**
 * Fixed layout coordinates and sizes, plus text loaded from resources into static fields.
 */
public class LayoutData {

    public Resources resources;
    /**
     * Arrays are public and mutable; writing into one changes it for every user in the process.
     */
    public static final int[] tipSize = {147, 20};
    public static final int[] boardSize = {390, 380};
    public static final int[] bannerSize = {750, 430};
    public static final int[] dialogSize = {390, 560};
    /**
     * Four-element rects are written as left, top, then two more values; the last two are not
     * always used the same way, for example labelRect's 210, 10.
     */
    public static final int[] topBarRect = {0, 0, 490, 100};
    public static final int[] hintPosition = {50, 360};
    public static final int[] iconRect = {0, 0, 300, 300};
    public static final int[] labelRect = {50, 75, 210, 10};
    public static final int[] panelRect = {5, 60, 290, 230};
    public static final int[] scoreRect = {0, 0, 230, 100};
    public static final int[] menuSize = {1040, 620};
    public static final int[] thumbRect = {0, 0, 100, 115};
    public static final int[] tableSize = {915, 500};
    public static final int[] statusRect = {0, 0, 350, 100};
    public static final int[] handPosition = {915, 360};
    public static final int[] chatRect = {0, 0, 350, 100};
    public static final int[] screenSize = {1270, 710};
    public static final int[] avatarPosition = {60, 35};
    public static final int[] nameLabelPosition = {330, 35};
    public static final int[] timerPosition = {600, 50};
    public static final int[] coinRect = {0, 0, 230, 100};
    public static final int[] cardRect = {0, 0, 230, 100};
    public static final int[] deckPosition = {700, 170};
    public static final int[] pileRect = {0, 0, 500, 100};
    public static final int[] exitPosition = {1150, 35};
    public static final int[] cardThumbRect = {0, 0, 100, 100};
    public static final int[] seatOnePosition = {140, 515};
    public static final int[] seatOneRect = {0, 0, 150, 150};
    public static final int[] seatTwoPosition = {990, 515};
    public static final int[] seatTwoRect = {0, 0, 150, 150};
    public static final int[] seatThreePosition = {990, 515};
    public static final int[] seatFourPosition = {95, 240};
    public static final int[] handRect = {100, 330, 1080, 360};
    public static final int[] chatPosition = {17, 618};
    public static final int[] infoRect = {0, 0, 490, 100};
    public static final int[] tableRect = {5, 5, 510, 570};
    public static final int[] tallTableRect = {5, 5, 510, 742};
    public static final int[] buttonPosition = {680, 376};
    public static final int[] shadowOffset = {0, -60};
    public static final int[] turnOffsets = {0, 80, 40};
    /**
     * Fifty-two consecutive values from 69 to 120, in the same order as emojiIds, which runs 17 to
     * 68.
     */
    public static final int[] messageIds = {69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 91, 92, 93, 94, 95, 96, 97, 98, 99, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116, 117, 118, 119, 120};
    public static final int[] emojiIds = {17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63, 64, 65, 66, 67, 68};
    /**
     * Has the same thirteen-entry length as suitOrder, with zeros at some positions.
     */
    public static final int[] rankCodes = {1, 2, 3, 0, 0, 6, 7, 8, 9, 10, 0, 20, 99};
    public static final int[] suitOrder = {4, 5, 9, 2, 1, 10, 11, 12, 13, 7, 3, 8, 6};
    public static final int[] trumpPosition = {895, 218};
    public static final int[] labelOffset = {76, 108};
    public static final int[] textOffset = {76, 108};
    public static final int[] markerSize = {26, 58};
    public static final int[] markerSizeSmall = {26, 58};
    public static final int[] dealerPosition = {645, 410};
    /**
     * Four offset pairs, one per seat, some of them negative.
     */
    public static final int[][] seatOffsets = {{-95, 55}, {25, -85}, {145, 55}, {25, 195}};
    public static final int[] backgroundRect = {0, 0, 100, 100};
    public static final int[][] columnPositions = {{10, 6}, {400, 6}, {1028, 6}};
    public static final int[][] playerPositions = {{600, 540}, {30, 370}, {760, 60}, {1080, 370}};
    /**
     * Each row has five numbers; the fifth, 1 or 13 or 14, is separate from the four geometry
     * values before it.
     */
    public static final int[][] playerRects = {{20, 516, 1090, 160, 1}, {3, 180, 400, 105, 14}, {650, 13, 267, 100, 13}, {1139, 180, 400, 105, 14}};
    public static final int[] sidebarRect = {0, 0, 153, 216};
    public static final int[] fontSizes = {52, 48, 44, 40, 36, 32};
    public static final int[] winTextPosition = {245, 180};
    public static final int[] loseTextPosition = {125, 155};
    /**
     * The four-row tables here use one row per seat, so a seat index must stay in the range 0 to
     * 3.
     */
    public static final int[][] seatPositions = {{610, 300}, {500, 230}, {610, 170}, {720, 230}};
    public static final int[] readyPosition = {80, 220};
    public static final int[] boardRect = {0, 0, 1280, 500};
    public static final int[][] scorePositions = {{573, 400}, {115, 230}, {573, 50}, {1019, 230}};
    public static final int[] countdownSize = {180, 25};
    public static final int[][] avatarPositions = {{416, 148}, {245, 226}, {590, 226}, {770, 400}};
    public static final int[][] avatarRects = {{460, 117}, {289, 195}, {634, 195}, {814, 369}};
    public static final int[] reportPosition = {950, 450};
    public static final int[] backRect = {0, 0, 100, 100};
    public static final int[] iconSize = {72, 5};
    public static final int[] bigIconSize = {120, 128};
    public static final int[] smallIconSize = {72, 5};
    /**
     * The first value in each row is a small number, 20 through 22, not a coordinate; the button
     * arrays below use the same layout.
     */
    public static final int[][] handCardPositions = {{20, 640, 60}, {20, 800, 60}, {20, 930, 60}, {20, 1060, 60}, {20, 1190, 60}, {20, 620, 190}, {20, 970, 190}};
    public static final int[] sortButtonPosition = {21, 640, 120};
    public static final int[] sortButtonRect = {21, 800, 120, 130};
    public static final int[] playButtonPosition = {22, 520, 230};
    public static final int[] passButtonPosition = {22, 760, 230};
    /**
     * The values 56 down to 49 run in reverse and match the range StyleCache fades in types 49 to
     * 56.
     */
    public static final int[] rankOrder = {56, 55, 54, 53, 52, 51, 50, 49};
    public static final int[] settingsPosition = {980, 635};
    public static final int[] helpRect = {0, 0, 250, 100};
    public static final int[] cardIds = {155, 156, 157, 150, 158, 159, 160, 161, 162, 163, 164, 152, 165, 153, 151, 154, 166, 167};
    /**
     * These strings are static but set by the constructor, so they stay null until a LayoutData is
     * made and are replaced on each new one.
     */
    public static String nameText;
    public static String joinText;
    public static String quitText;
    public static String[] cardTexts;
    public static String aiName;
    public static String[] standingTexts;

    /**
     * Must run with valid Resources before anything reads the static text fields.
     */
    public LayoutData(Resources resources2) {
        this.resources = resources2;
        nameText = getString(R.string.name);
        joinText = getString(R.string.join);
        quitText = getString(R.string.quit);
        aiName = getString(R.string.ai_name);
        standingTexts = this.resources.getStringArray(R.array.standing);
        cardTexts = this.resources.getStringArray(R.array.card_text);
    }

    /**
     * The parameter is a string resource id, not a style type.
     */
    public String getString(int type) {
        return this.resources.getString(type);
    }
}
