/*
 * In state 1 or 2, draws a seat panel with a colorPaint frame, an inner box, an icon and the
 * label. hasTurn picks the inner paint, 19 or 16, and the higher icon of each pair. The state
 * picks the icon pair and whether it sits at playerIconOffset or aiIconOffset. Any other state
 * draws nothing.
 */
package game.ui.sprite;

import android.graphics.Canvas;

import ui.base.Button;
import ui.base.Speed;
import app.layout.LayoutData;
import com.game.core.GameBean;

public class FoundationView extends Button {

	public String label;
	public boolean hasTurn;

	public Speed colorPaint;

	public void draw(Canvas canvas) {

		int[] playerIcon = LayoutData.playerIconOffset;
		int[] aiIcon = LayoutData.aiIconOffset;

		int i;
		if (state == 2 || state == 1) {
			// The outer rect starts 6 px up and to the left, and its size arguments are 12 larger
			// than those of the 240 by 155 inner rect drawn next. That leaves colorPaint showing
			// on every side.
			drawRoundRect(canvas, posX - 6, posY - 6, 252, 167, colorPaint);

			if (hasTurn) {
				drawRoundRect(canvas, posX, posY, 240, 155, getPaint(19));
				// State 1 uses images 123 and 124 at playerIconOffset, state 2 uses 121 and 122 at
				// aiIconOffset. The higher number of each pair is for hasTurn.
				if (state != 1) {
					i = 122;
					int j = posX + aiIcon[0];
					int k = posY + aiIcon[1];

					drawImage(canvas, i, j, k);
				} else {
					i = 124;
					int j = posX + playerIcon[0];
					int k = posY + playerIcon[1];

					drawImage(canvas, i, j, k);
				}
			} else {
				drawRoundRect(canvas, posX, posY, 240, 155, getPaint(16));
				if (state != 1) {

					i = 121;
					int j = posX + aiIcon[0];
					int k = posY + aiIcon[1];

					drawImage(canvas, i, j, k);
				} else {
					i = 123;
					int j = posX + playerIcon[0];
					int k = posY + playerIcon[1];

					drawImage(canvas, i, j, k);
				}

			}

			// The label is drawn last, over both rects and the icon, at the same offset in either
			// state.
			drawText(canvas, label, posX + LayoutData.seatNameOffset[0], posY + LayoutData.seatNameOffset[1], getPaint(17));
		}
	}

	public FoundationView(GameBean bean) {
		super(bean);
	}

}
