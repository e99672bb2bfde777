/*
 * Button that draws one image picked by state at posX/posY. States 0, 1 and 2 each map to their
 * own image id, and any other state draws nothing.
 */
package game.ui.sprite;

import android.graphics.Canvas;

import com.game.core.GameBean;

import ui.base.Button;

public class DeckView extends Button {

    public DeckView(GameBean bean) {
        super(bean);
    }

    public void drawIcon(Canvas g) {
        switch (this.state) {
        case 0:
            drawImage(g, 1, this.posX, this.posY);
            break;
        case 1:
            drawImage(g, 2, this.posX, this.posY);
            break;
        case 2:
            drawImage(g, 5, this.posX, this.posY);
            break;
        }
    }
}
