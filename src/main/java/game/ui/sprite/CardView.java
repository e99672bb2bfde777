/*
 * Renders one card-shaped widget whose look is picked by its state number. Depending on state it
 * draws the face from frames[frame], and can add a fixed image, text, a glow, a rotated or
 * fixed-size face, or a row of child choice widgets. load copies card, target and seat position
 * from a Move and sets state and score from the card's kind and points; draw then reads those
 * fields. showChoices places the children and sets their states, and choiceAt hit-tests them.
 * advanceGlow steps the counter that state 6 uses as its glow radius.
 */
package game.ui.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.game.core.GameBean;

import app.game.scene.GameState;
import app.game.scene.Move;
import app.layout.LayoutData;
import app.layout.ScreenScale;
import core.util.card.CardUtils;
import ui.base.Button;

/**
 * Draws one card-like display chosen by state. It also owns one ChildWidget per
 * LayoutData.pickerOffsets entry.
 */
public class CardView extends Button {

    /**
     * Starts at 0 and is changed in this class only by advanceGlow.
     */
    public int glow;
    /**
     * Image ids indexed by frame.
     */
    public int[] frames;

    /**
     * Drawn only in state 10 and hit-tested by choiceAt.
     */
    public ChildWidget[] choices;
    public CardView(GameBean bean) {
        super(bean);
        // Children share seat order with pickerOffsets. showChoices needs a states array at least
        // this long.
        this.choices = new ChildWidget[LayoutData.pickerOffsets.length];
        for (int n = 0; n < choices.length; n++) {
            this.choices[n] = new ChildWidget(bean);
            // Each child gets its own copy of pickerChoiceBounds, so its hit box is relative to
            // the posX/posY that showChoices gives it later.
            this.choices[n].setBounds(LayoutData.pickerChoiceBounds);
        }
        // The frames table is chosen once here. A later change to bean.classicCards does not switch
        // it.
        if (bean.classicCards) {
            this.frames = LayoutData.classicFaces;
        } else {
            this.frames = LayoutData.pictureFaces;
        }
    }

    /**
     * States with no branch here, such as 0, 4 and 5, draw nothing. The drawImage calls pass
     * layout coordinates, while the Canvas-level code in states 15 and 6 scales posX/posY by
     * ScreenScale itself.
     */
    public void draw(Canvas g) {
        int[] directionOffset = LayoutData.directionBadgeOffset;
        int[] seatOffset = LayoutData.seatBadgeOffset;
        if (state == 1) {
            // frame indexes frames. load copies it from move.card, so that value must be a
            // valid index.
            drawImage(g, this.frames[this.frame], this.posX, this.posY);
        } else if (state == 15) {
            // 旋转 90 度绘制
            Drawable dr = images.getDrawable(this.frames[this.frame]);
            // A fixed size of 100 by 138 layout units, scaled to pixels; state 16 uses the same
            // size.
            int w = (int) (100 * ScreenScale.scaleX);
            int h = (int) (138 * ScreenScale.scaleY);
            g.save();
            int x = (int) (this.posX * ScreenScale.scaleX);
            int y = (int) (this.posY * ScreenScale.scaleY);
            dr.setBounds(x, y, w + x, y + h);
            // After the turn about (x, y) and the shift by -h, the card turns a quarter turn
            // clockwise with its top-left corner still at (x, y), covering h wide by w tall. At
            // scale 1 that is 138 wide by 100 tall.
            g.rotate(90.0F, x, y);
            g.translate(0.0F, -h);
            dr.draw(g);
            // Pairs with save above; without it the rotation and shift would apply to every later
            // draw on this canvas.
            g.restore();
        } else if (state == 16) {
            // 按固定尺寸绘制
            CardUtils.drawDrawable(g, images.getDrawable(this.frames[this.frame]), this.posX, this.posY,
                    (int) (100 * ScreenScale.scaleX), (int) (138 * ScreenScale.scaleY));
        } else if (state == 12) {
            drawImage(g, 125, this.posX, this.posY);
        } else if (state == 13) {
            drawImage(g, 133, this.posX, this.posY);
        } else if (state == 14) {
            drawImage(g, 134, this.posX, this.posY);
        } else if (state == 2) {
            drawImage(g, this.frames[this.frame], this.posX, this.posY);
            drawImage(g, 129, this.posX, this.posY);
        } else if (state == 3) {
            drawImage(g, 125, this.posX, this.posY);
            String str = this.label;
            int x = this.posX + LayoutData.deckTextOffset[0];
            int y = this.posY + LayoutData.deckTextOffset[1];
            // The label is drawn twice at the same point, paint 31 then paint 30, so the second
            // paint lies over the first.
            drawText(g, str, x, y, getPaint(31));
            x = this.posX + LayoutData.deckTextOffset[0];
            y = this.posY + LayoutData.deckTextOffset[1];
            drawText(g, str, x, y, getPaint(30));
        } else if (state == 7) {
            drawImage(g, this.frames[this.frame], this.posX, this.posY);
            String str = "PASS";
            int x = this.posX + LayoutData.cardTextOffset[0];
            int y = this.posY + LayoutData.cardTextOffset[1];
            drawText(g, str, x, y, getPaint(29));
            x = this.posX + LayoutData.cardTextOffset[0];
            y = this.posY + LayoutData.cardTextOffset[1];
            drawText(g, str, x, y, getPaint(28));
        } else if (state == 6) {
            drawImage(g, this.frames[this.frame], this.posX, this.posY);
            // 以 glow 为半径绘制白色光晕
            Bitmap bmp = ((BitmapDrawable) images.getDrawable(130)).getBitmap();
            int x = (int) (this.posX * ScreenScale.scaleX);
            int y = (int) (this.posY * ScreenScale.scaleY);
            // glow cycles from -5 to 10 via advanceGlow and becomes the glow radius.
            int radius = (int) (this.glow * ScreenScale.scaleX);
            Paint p = new Paint();
            p.setShadowLayer(radius, 0.0F, 0.0F, -1);
            g.save();
            g.drawBitmap(bmp, x, y, p);
            g.restore();
        } else if (state == 10) {
            drawImage(g, frames[frame], this.posX, this.posY);
            drawScore(g);
            // Each child's own state picks its image. Child states other than 1 to 4, 6 and 7 draw
            // nothing for that child.
            for (int i = 0; i < choices.length; i++) {
                switch (choices[i].state) {
                case 1:
                    choices[i].drawImage(g, 139, choices[i].posX, choices[i].posY);
                    break;
                case 2:
                    choices[i].drawImage(g, 138, choices[i].posX, choices[i].posY);
                    break;
                case 3:
                    choices[i].drawImage(g, 140, choices[i].posX, choices[i].posY);
                    break;
                case 4:
                    choices[i].drawImage(g, 137, choices[i].posX, choices[i].posY);
                    break;
                case 6:
                    choices[i].drawImage(g, 131, choices[i].posX, choices[i].posY);
                    break;
                case 7:
                    choices[i].drawImage(g, 132, choices[i].posX, choices[i].posY);
                    break;
                }
            }
        } else if (state == 8) {
            drawImage(g, frames[frame], this.posX, this.posY);
            drawScore(g);
        } else if (state == 11) {
            drawImage(g, this.frames[this.frame], this.posX, this.posY);
            // Targets 0–3 add a badge at the seatBadgeOffset offset. Any other target shows only
            // the card.
            switch (this.target) {
            case 2:
                drawImage(g, 141, this.posX + seatOffset[0], this.posY + seatOffset[1]);
                break;
            case 3:
                drawImage(g, 143, this.posX + seatOffset[0], this.posY + seatOffset[1]);
                break;
            case 0:
                drawImage(g, 144, this.posX + seatOffset[0], this.posY + seatOffset[1]);
                break;
            case 1:
                drawImage(g, 142, this.posX + seatOffset[0], this.posY + seatOffset[1]);
                break;
            }
        } else if (state == 9) {
            drawImage(g, this.frames[this.frame], this.posX, this.posY);
            // Only targets 8 and 9 add a badge, at the directionBadgeOffset offset.
            switch (this.target) {
            case 8:
                drawImage(g, 128, this.posX + directionOffset[0], this.posY + directionOffset[1]);
                break;
            case 9:
                drawImage(g, 127, this.posX + directionOffset[0], this.posY + directionOffset[1]);
                break;
            }
        }
    }

    public int savedState;

    /**
     * Copied from Move.target by load. It picks the badge in states 9 and 11 and the sign of the
     * score for kinds 9 and 11.
     */
    public int target;
    /**
     * Decimal text of score, kept in step by setScore and printed by state 3 and drawScore.
     */
    public String label;
    public int score;
    /**
     * Card code taken from the move. It indexes frames and is the input to GameState.kindOf and
     * pointsOf.
     */
    public int frame;
    /**
     * Returns the state of the first child, in array order, whose box holds the point, or -1 when
     * none does. A child whose own state is -1 therefore looks the same as a miss.
     */
    public int choiceAt(final int x, final int y) {
        for (ChildWidget it : this.choices) {
            if (it.contains(x, y))
                return it.state;
        }
        return -1;
    }

    /**
     * Each child is placed at this view's current posX/posY plus its offset, so position this view
     * before calling. setState also zeroes each child's phase.
     */
    public void showChoices(final int[] states) {
        for (int n = 0; n < this.choices.length; n++) {
            this.choices[n].posX = this.posX + LayoutData.pickerOffsets[n][0];
            this.choices[n].posY = this.posY + LayoutData.pickerOffsets[n][1];
            this.choices[n].setState(states[n]);
        }
    }

    /**
     * The position comes from lastMovePositions[move.seat], so seat must index it.
     */
    public void load(Move move) {
        this.frame = move.card;
        this.target = move.target;
        setPosition(LayoutData.lastMovePositions[move.seat]);
        // Kind 3 keeps target for the state 9 badge, kind 4 for state 11, and kind 10 shows
        // PASS.
        int kind = GameState.kindOf(this.frame);
        // Points feed setScore only in the kind 9/11 and default branches.
        int id = GameState.pointsOf(this.frame);
        switch (kind) {
        case 3:
            setState(9);
            break;
        case 10:
            setState(7);
            break;
        case 9:
        case 11:
            // For example, id 5 with target 7 gives score -5 and label "-5". Targets other than 6
            // or 7 keep the previous score and label.
            if (this.target == 7) {
                setScore(-id);
            } else if (this.target == 6) {
                setScore(id);
            }
            setState(8);
            break;
        case 4:
            setState(11);
            break;
        // For example, points 3 gives score 3 and label "3".
        default:
            setScore(id);
            setState(8);
            break;
        }
    }

    /**
     * Prints label only when score is non-zero: paint 24 first, then paint 23 for a positive score
     * or paint 25 for a negative one over it. A score of 0 matches neither branch and prints
     * nothing.
     */
    public final void drawScore(Canvas g) {
        int[] size = LayoutData.cardTextOffset;
        if (this.score > 0) {
            String str = this.label;
            int x = this.posX + size[0];
            int y = this.posY + size[1];
            drawText(g, str, x, y, getPaint(24));
            drawText(g, str, x, y, getPaint(23));
        }

        if (this.score < 0) {
            String str = this.label;
            int x = this.posX + size[0];
            int y = this.posY + size[1];
            drawText(g, str, x, y, getPaint(24));
            drawText(g, str, x, y, getPaint(25));
        }
    }

    /**
     * Label always becomes the decimal text of the score, so 12 gives "12". Setting score directly
     * would leave label stale for drawScore and state 3.
     */
    public void setScore(final int score) {
        this.score = score;
        this.label = "" + score;
    }

    /**
     * While state is 6, each call adds one, and once glow reaches 10 it wraps to -5: 9, 10, -5, -4
     * and so on. In other states glow is left alone, so it resumes from its last value.
     */
    public void advanceGlow() {
        if (state == 6) {
            if (glow < 10)
                glow++;
            else
                glow = -5;
        }
    }
}
