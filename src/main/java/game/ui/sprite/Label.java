/*
 * Draws text in one of four states. State 1 draws text once. State 2 draws it twice, with paint 35
 * and then paint 34. States 3 and 4 ignore text and draw cardTexts[0] or cardTexts[1] with paint
 * 33 and then paint 32.
 */
package game.ui.sprite;

import android.graphics.Canvas;

import ui.base.Button;
import app.layout.LayoutData;
import com.game.core.GameBean;

public class Label extends Button {

	public String text;

	public void draw(Canvas canvas) {

		if (state == 1) {
			drawText(canvas, text, posX, posY, getPaint(2));
		} else if (state == 2) {
			// The second draw lands on top of the first, so the paint order matters.
			drawText(canvas, text, posX, posY, getPaint(35));
			drawText(canvas, text, posX, posY, getPaint(34));
		} else if (state == 3) {
			drawText(canvas, LayoutData.cardTexts[0], posX, posY, getPaint(33));
			drawText(canvas, LayoutData.cardTexts[0], posX, posY, getPaint(32));
		} else if (state == 4) {
			drawText(canvas, LayoutData.cardTexts[1], posX, posY, getPaint(33));
			drawText(canvas, LayoutData.cardTexts[1], posX, posY, getPaint(32));
		}

	}

	public Label(GameBean bean) {
		super(bean);
	}

}
