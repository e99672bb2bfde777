package com.game.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.layout.ScreenScale;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * One device: the launcher activity under Robolectric, driven the way a player drives it. Layout
 * coordinates are the 1280 x 752 ones the scenes use.
 */
public class Device {
    public ActivityController<MainActivity> controller;
    public MainActivity activity;

    public Bitmap frame;
    /**
     * Every Device adds itself here so that closeAll can stop its network parts.
     */
    static final java.util.List<Device> open = new java.util.ArrayList<>();

    /** Stops every device's network parts, so the next test finds its ports free. */
    public static void closeAll() throws InterruptedException {
        Peer.stopAll();
        for (Device d : open) {
            d.bean().link.stop();
            d.bean().multicastServer.stop();
            d.bean().multicastClient.stop();
        }
        open.clear();
    }

    public Device() {
        open.add(this);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Lets the view be laid out first: createBitmap rejects a width or height of zero.
        shadowOf(Looper.getMainLooper()).idle();
        frame = Bitmap.createBitmap(activity.view.getWidth(), activity.view.getHeight(), Bitmap.Config.ARGB_8888);
    }

    public GameBean bean() {
        return activity.bean;
    }

    /** Runs the frame loop for ms of game time, in step with real time for the network threads. */
    public void waitMs(long ms) {
        // ms is rounded up to whole frames. Each frame runs the main looper, draws, then sleeps
        // one frame in real time so background network threads keep pace.
        for (long t = 0; t < ms; t += GameView.FRAME_MS) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GameView.FRAME_MS));
            // Each frame is drawn as on a device: some views count their draws.
            activity.view.draw(new Canvas(frame));
            try {
                Thread.sleep(GameView.FRAME_MS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the frame loop for ms of game time at once, without waiting in real time. */
    public void fast(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the game until the condition holds, or fails after ms. */
    public void waitUntil(String what, long ms, java.util.function.BooleanSupplier condition) {
        // The condition is checked before any frame runs, so one that already holds returns at
        // once. Polls every 100 ms of game time.
        for (long t = 0; !condition.getAsBoolean(); t += 100) {
            if (t >= ms) {
                throw new AssertionError("no " + what + " after " + ms + " ms");
            }
            waitMs(100);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T scene() {
        return (T) activity.view.scene;
    }

    /** Waits until the current scene is the one for mode, or fails after ms. */
    public void waitForMode(int mode, long ms) {
        // Polls every 300 ms and stops early only once the mode matches and a scene exists.
        for (long t = 0; t < ms && !(activity.view.shownMode == mode && activity.view.scene != null); t += 300) {
            waitMs(300);
        }
        if (activity.view.shownMode != mode) {
            throw new AssertionError("mode " + activity.view.shownMode + " after " + ms + " ms, expected " + mode);
        }
    }

    public void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Layout coordinates are scaled to screen pixels. The event is recycled after dispatch,
        // and the looper is idled so posted work runs.
        MotionEvent e = MotionEvent.obtain(now, now, action, x * ScreenScale.scaleX, y * ScreenScale.scaleY, 0);
        activity.view.dispatchTouchEvent(e);
        e.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * DOWN and UP at the same point with no time between, so it is a tap and not a drag.
     */
    public void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /**
     * Five evenly spaced moves, each followed by one frame. For example, 650 to 400 passes through
     * 600, 550, 500, 450 and 400.
     */
    public void drag(float x1, float y1, float x2, float y2) {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        for (int i = 1; i <= 5; i++) {
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5);
            waitMs(GameView.FRAME_MS);
        }
        touch(MotionEvent.ACTION_UP, x2, y2);
    }

    public void back() {
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns null when no dialog is showing, so callers that cast or use it throw.
     */
    public Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /**
     * Sets the first EditText found depth-first in the dialog.
     */
    public void type(String text) {
        find(dialog().getWindow().getDecorView(), EditText.class).setText(text);
    }

    /** Presses an open dialog's button: positive, negative or neutral. */
    public void press(String which) {
        // Any word other than positive or negative presses the neutral button.
        int button = which.equals("positive") ? AlertDialog.BUTTON_POSITIVE
                : which.equals("negative") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL;
        ((AlertDialog) dialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Touches an open dialog's own view at a fraction of its size. */
    public void touchDialog(float fx, float fy) {
        // Touches the dialog's own content view in its local pixels, not scaled by ScreenScale.
        View v = ((ViewGroup) dialog().findViewById(android.R.id.content)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(now, now, action, fx * v.getWidth(), fy * v.getHeight(), 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public Bitmap screen() {
        View v = activity.view;
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        Dialog d = dialog();
        if (d != null) {
            View decor = d.getWindow().getDecorView();
            // Centres the dialog over the scene. For example, a 600 px wide decor on a 1280 px
            // view is shifted by 340.
            canvas.translate((v.getWidth() - decor.getWidth()) / 2f, (v.getHeight() - decor.getHeight()) / 2f);
            decor.draw(canvas);
        }
        return bitmap;
    }

    public void shot(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            screen().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Runs a steps file: wait MS, mode N MS (wait for that scene), tap X Y, drag X1 Y1 X2 Y2,
     * back, type TEXT, press positive|negative, dialog FX FY, shot NAME.
     */
    public void run(List<String> steps, File shots) throws Exception {
        for (String line : steps) {
            // Split with a limit of 2 so that type gets the whole rest of the line, spaces
            // included. A blank line gives the word "" and is skipped, as is any unknown command.
            // A missing argument throws.
            String[] w = line.trim().split("\\s+", 2);
            String[] a = w.length > 1 ? w[1].split("\\s+") : new String[0];
            switch (w[0]) {
                case "wait": waitMs(Long.parseLong(a[0])); break;
                case "mode": waitForMode(Integer.parseInt(a[0]), Long.parseLong(a[1])); break;
                case "tap": tap(Float.parseFloat(a[0]), Float.parseFloat(a[1])); break;
                case "drag": drag(Float.parseFloat(a[0]), Float.parseFloat(a[1]), Float.parseFloat(a[2]), Float.parseFloat(a[3])); break;
                case "back": back(); break;
                case "type": type(w[1]); break;
                case "press": press(a[0]); break;
                case "dialog": touchDialog(Float.parseFloat(a[0]), Float.parseFloat(a[1])); break;
                case "shot": shot(new File(shots, a[0] + ".png")); break;
                default: break;
            }
        }
    }

    /**
     * Depth-first, returning the first match. Returns null if there is none, and type then throws.
     */
    private static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
