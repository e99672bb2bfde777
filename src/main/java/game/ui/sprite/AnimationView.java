/*
 * Animates a full-screen rectangle's alpha with a small state machine. updateFade is meant to be
 * called repeatedly with the elapsed interval, and draw fills the screen with paint 38 at the
 * current alpha while state is any of 1 to 5.
 */
package game.ui.sprite;

import android.graphics.Canvas;
import android.graphics.Paint;

import ui.base.Button;
import app.layout.ScreenScale;
import com.game.core.GameBean;

public class AnimationView extends Button {
	public int alpha;

	public void updateFade(long interval) {

		// 1 starts a fade-in, 4 fades in, 2 holds, 3 starts a fade-out, 5 fades out to 0
		if (state == 1) {
			alpha = 0;
			state = 4;
		} else if (state == 4) {
			// Adds half the interval per call. With an interval of 16, alpha rises by 8 and passes
			// 255 on the 32nd call, where it is clamped and the view holds in state 2. There is no
			// cap here, so one large interval goes straight to 255.
			alpha = alpha + (int) (interval / 2);
			if (alpha > 255) {
				alpha = 255;
				state = 2;
			}
		} else if (state == 3) {
			alpha = 255;
			state = 5;
		} else if (state == 5) {
			// A gap longer than 255 takes off a fixed 25 instead of half the gap. For example, 300
			// would otherwise remove 150 at once.
			if (interval > 255)
				alpha = alpha - 25;
			else
				alpha = alpha - (int) (interval / 2);
			if (alpha < 0) {
				alpha = 0;
				state = 0;
			}
		} else if (state == 2) {
			alpha = 255;
		}

	}

	public void draw(Canvas canvas) {

		// State 0, reached after a fade-out, draws nothing.
		if (state == 1 || state == 4 || state == 3 || state == 5 || state == 2) {
			Paint p = getPaint(38);
			p.setAlpha(alpha);
			canvas.save();
			canvas.drawRect(0, 0, ScreenScale.width, ScreenScale.height, p);
			canvas.restore();
		}

	}

	public AnimationView(GameBean bean) {
		super(bean);
	}
}
