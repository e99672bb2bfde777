/*
 * Draws a dialog panel. In states 1 and 3 it draws a full-screen rectangle, a 300 by 200 rounded
 * box with a line of text, and eight dots that rotate moves around a circle. In state 2 it draws
 * only a rounded box with the quit text. drawScene only reads points, so the dots stay at the
 * origin of the panel until rotate has run at least once.
 */
package game.ui.sprite;

import android.graphics.Canvas;

import com.game.core.GameBean;

import app.layout.LayoutData;
import app.layout.ScreenScale;
import ui.base.Button;
import ui.base.Speed;

public class DialogView extends Button {

	public DialogView(GameBean bean) {
		super(bean);
	}

	public float angle;
	/**
	 * One eighth of a full turn in radians, which spaces the eight points evenly around the
	 * circle.
	 */
	public float angleStep = 0.7853982f;

	public int[][] points = new int[8][2];

	// 让 8 个点沿圆周转动
	public void rotate() {
		int s = this.state;
		if(s==3 || s==1){
			// At 0.04 radians per call, one full turn takes about 157 calls.
			this.angle += 0.04F;
			for (int n = 0; n < this.points.length; n++) {
				// spinnerCircle[0] and [1] are the centre and [2] the radius, relative to posX/posY.
				// The int cast truncates toward zero.
				this.points[n][0] = LayoutData.spinnerCircle[0] 
						+ (int) (Math.cos(angleStep * n + this.angle) * LayoutData.spinnerCircle[2]);
				this.points[n][1] = LayoutData.spinnerCircle[1]
						+ (int) (Math.sin(angleStep * n + this.angle) * LayoutData.spinnerCircle[2]);
			}
		}
	}

	public void drawScene(Canvas g) {
		int[] sz = LayoutData.dialogTextOffset;
		if(state==3 || state==1){
			// LAYOUT_WIDTH by LAYOUT_HEIGHT goes through drawRect's scaling, so this rectangle
			// covers the whole scaled layout.
			drawRect(g, 0, 0, ScreenScale.LAYOUT_WIDTH, ScreenScale.LAYOUT_HEIGHT, getPaint(14));
			drawRoundRect(g, this.posX, this.posY, 300, 200, getPaint(10));
			if(this.state==1)
			{
				String str = LayoutData.quitText;
				int x = this.posX+sz[0];
				int y = this.posY+sz[1];
				drawText(g, str, x, y, getPaint(11));
			}
			else if(this.state==3)
			{
				String str = LayoutData.joinText;
				int x = this.posX+sz[0];
				int y = this.posY+sz[1];
				drawText(g, str, x, y, getPaint(11));
			}
			for (int n = 0; n < this.points.length; n++) {
				float x = this.posX + this.points[n][0];
				float y = this.posY + this.points[n][1];
				// Point n takes its colour from spinnerPaints[n], so spinnerPaints needs at least 8
				// entries.
				Speed p = getPaint(LayoutData.spinnerPaints[n]);

				float _x = x * ScreenScale.scaleX;
				float _y = y * ScreenScale.scaleY;
				// The dot radius is 10 layout units scaled by scaleX only, so the dots stay round.
				float _radius = 10 * ScreenScale.scaleX;
				g.save();
				g.drawCircle(_x, _y, _radius, p);
				g.restore();
			}
		}
		if (this.state==2) {
			drawRoundRect(g, this.posX, this.posY, 300, 200, getPaint(12));
			drawText(g, LayoutData.quitText, this.posX, this.posY, getPaint(13));
		}
	}
}
