/*
 * Runs the game's frame loop on the view's own message queue. The first size change starts it;
 * each run swaps in the scene for bean.mode when the mode has changed, advances that scene by the
 * milliseconds since the last frame, redraws, and posts itself again. Touches reach the scene in
 * layout units.
 */
package com.game.core;

import android.app.Activity;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.image.ComponentCache;
import app.layout.ScreenScale;
import ui.base.BaseScene;

/**
 * Draws the current scene and runs the frame loop once the view knows its size.
 */
public class GameView extends View implements Runnable {
    public static final int FRAME_MS = 30;

    public Activity activity;
    public GameBean bean;
    public ComponentCache scenes;
    public BaseScene scene;
    public int shownMode;
    public long lastFrame;

    public GameView(Activity activity, GameBean bean) {
        super(activity);
        this.activity = activity;
        this.bean = bean;
        this.scenes = new ComponentCache(bean);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        ScreenScale.setSize(w, h);
        // Only the first size change starts the loop. A later one, with a scene already set, would
        // post a second run and double the frame rate.
        if (scene == null && bean.mode != -2) {
            lastFrame = SystemClock.uptimeMillis();
            post(this);
        }
    }

    @Override
    public void run() {
        if (bean.mode == -2) {
            activity.finish();
            return;
        }
        // shownMode starts at 0 and bean.mode at 1, so the first run always fetches a scene.
        if (bean.mode != shownMode) {
            shownMode = bean.mode;
            scene = scenes.getScene(shownMode);
            scene.phase = 0;
            scene.enter();
        }
        long now = SystemClock.uptimeMillis();
        scene.refresh();
        scene.tick(now - lastFrame);
        lastFrame = now;
        invalidate();
        postDelayed(this, FRAME_MS);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (scene != null) {
            scene.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scene != null) {
            // Dividing by the scale turns pixels into layout units: at 2560 px wide scaleX is 2,
            // so x 1280 becomes 640.
            scene.onTouch(event.getX() / ScreenScale.scaleX, event.getY() / ScreenScale.scaleY, event);
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }
}
