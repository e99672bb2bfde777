/*
 * Button that draws one image per state (1 to 4 and 6 to 10), or a 230 by 100 rounded box in its
 * own paint for state 5. For the first five draws after blinkCount is reset, each draw uses alpha
 * 125 of 255; after that it is fully opaque. Each of those draws adds one to blinkCount.
 */
package game.ui.sprite;

import android.graphics.Canvas;

import com.game.core.GameBean;

import ui.base.Button;
import ui.base.Speed;

public class MenuButtonView extends Button {

    public MenuButtonView(GameBean bean) {
        super(bean);
    }

    public int blinkCount;
    // 前 5 帧以半透明绘制
    public final void drawBlink(Canvas g, final int id) {
        if (this.blinkCount < 5) {
            this.blinkCount++;
            drawImageAlpha(g, id, this.posX, this.posY, 125);
        } else {
            drawImage(g, id, this.posX, this.posY);
        }
    }

    /**
     * Must be set before state 5 is drawn, because draw calls setAlpha on it.
     */
    public Speed paint;
    public boolean active;
    public void draw(Canvas g) {
        switch (state) {
        case 1: {
            drawBlink(g, 4);
            break;
        }
        case 2: {
            drawBlink(g, 7);
            break;
        }
        case 3: {
            drawBlink(g, 6);
            break;
        }
        case 4: {
            drawBlink(g, 10);
            break;
        }
        case 5: {
            if (this.blinkCount < 5) {
                this.blinkCount++;
                paint.setAlpha(125);
            } else {
                paint.setAlpha(255);
            }
            drawRoundRect(g, posX, posY, 230, 100, paint);
            break;
        }
        case 6:
            drawBlink(g, 11);
            break;
        case 7:
            drawBlink(g, 13);
            break;
        case 8:
            drawBlink(g, 14);
            break;
        case 9:
            drawBlink(g, 15);
            break;
        case 10:
            drawBlink(g, 147);
            break;
        }
    }

    /**
     * Only true restarts the half-alpha count; false leaves blinkCount as it is.
     */
    public void setActive(final boolean active) {
        this.active = active;
        if (active)
            this.blinkCount = 0;
    }
}
