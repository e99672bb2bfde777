/*
 * Button that maps states 1 to 6 to one image id each and draws it at posX/posY. Any other state
 * leaves i at -1 and draws nothing.
 */
package game.ui.sprite;

import android.graphics.Canvas;

import com.game.core.GameBean;

import ui.base.Button;

public class PileView extends Button {

	public PileView(GameBean bean) {
		super(bean);
	}

	public void drawIcon(Canvas g) {
		int i = -1;
		switch (this.state) {
		case 1:
			i = 8;
			break;
		case 2:
			i = 9;
			break;
		case 3:
			i = 12;
			break;
		case 4:
			i = 16;
			break;
		case 5:
			i = 145;
			break;
		case 6:
			i = 146;
			break;
		}
		if (i != -1)
			drawImage(g, i, this.posX, this.posY);
	}

}
