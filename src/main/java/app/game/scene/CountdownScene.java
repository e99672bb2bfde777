/*
 * Drives gauge.count, which draw uses as alpha, up and down. Tick changes it by dt/8 while
 * gauge.state is 2 or 3, and sets states 1 and 4 at the limits. Refresh moves through its phases
 * by reading those states.
 */
package app.game.scene;

import android.graphics.Canvas;

import com.game.core.GameBean;

import game.ui.sprite.CounterWidget;
import ui.base.BaseScene;

/**
 * Runs a fixed fade: fade in, hold for 5 refreshes, fade out, then set bean.mode to 2.
 * Each refresh phase waits for the state that tick sets on the gauge.
 */
public class CountdownScene extends BaseScene {
    public CounterWidget gauge;
    public int frames;

    @Override
    public void draw(Canvas c) {
        if (gauge.state == 1 || gauge.state == 2 || gauge.state == 3) {
            gauge.drawImageAlpha(c, 3, gauge.posX, gauge.posY, gauge.count);
        }
    }

    @Override
    public void refresh() {
        if (phase == 0) {
            gauge.setState(2);
            phase = 1;
        } else if (phase == 1) {
            // Waits for tick to clamp count at 255 and set state 1.
            if (gauge.state == 1) {
                gauge.setState(1);
                phase = 2;
            }
        } else if (phase == 2) {
            // frames counts refreshes, and enter resets it, so the hold is 5 refreshes each time
            // the scene is entered.
            if (++frames == 5) {
                gauge.setState(3);
                phase = 3;
            }
        } else if (phase == 3) {
            if (gauge.state == 4) {
                bean.mode = 2;
            }
        }
    }

    @Override
    public void tick(long dt) {
        if (gauge.state == 2) {
            // Integer division means a dt under 8 adds nothing. Example: dt 100 adds 12, so
            // starting at 0 the 22nd such tick passes 255 and clamps.
            gauge.count += (int) (dt / 8);
            if (gauge.count > 255) {
                gauge.count = 255;
                gauge.state = 1;
            }
        } else if (gauge.state == 3) {
            gauge.count -= (int) (dt / 8);
            if (gauge.count < 0) {
                gauge.count = 0;
                gauge.state = 4;
            }
        }
    }

    public CountdownScene(GameBean gs) {
        super(gs);
    }

    @Override
    public void enter() {
        gauge = new CounterWidget(bean);
        frames = 0;
    }
}
