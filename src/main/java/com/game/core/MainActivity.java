/*
 * Sets up the shared bean with a main-thread handler, reads the saved profile and records into it,
 * and shows the game view. Scenes post message codes to that handler. handleMessage then opens a
 * link, saves, or shows a dialog whose answer goes back to the current scene through
 * onDialogResult with the same code. save writes the same preference keys that load reads.
 */
package com.game.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;

import app.game.scene.ColorPickerDialog;
import app.game.scene.EventLog;
import app.game.scene.Payload;
import app.layout.LayoutData;

import com.game.wifininety.R;

/**
 * The launcher activity: builds the bean, shows the game view and answers the scenes' requests
 * on the main thread.
 */
public class MainActivity extends Activity implements Handler.Callback {
    public GameBean bean;
    public GameView view;
    public SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bean = new GameBean(this);
        // The handler runs on the main looper, so whichever thread posts a code, the dialogs and
        // saves it triggers run on the UI thread.
        bean.uiHandler = new Handler(Looper.getMainLooper(), this);
        prefs = getSharedPreferences("save", MODE_PRIVATE);
        // Loading before the view exists means the scenes find the saved values already in the
        // bean.
        load();
        view = new GameView(this, bean);
        setContentView(view);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key does not finish the activity here; the scene
        // decides in onBack.
        if (view.scene != null) {
            view.scene.onBack();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the posted frame loop, which would otherwise keep calling GameView.run after the
        // activity is gone.
        view.removeCallbacks(view);
        super.onDestroy();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1: openPage(R.string.link_apps); break;
            case 2: openPage(R.string.link_page); break;
            case 3: openPage(R.string.link_video); break;
            case 5: save(); break;
            case 6:
                new AlertDialog.Builder(this).setMessage(R.string.room_failed)
                        .setPositiveButton(android.R.string.ok, null).show();
                break;
            case 7: {
                EditText field = new EditText(this);
                field.setSingleLine();
                field.setText(bean.playerName);
                new AlertDialog.Builder(this).setTitle(LayoutData.nameText).setView(field)
                        .setPositiveButton(android.R.string.ok, (d, w) -> {
                            bean.playerName = field.getText().toString();
                            // The scene is told only when OK is pressed; cancel leaves the name as
                            // it was.
                            view.scene.onDialogResult(7);
                        })
                        .setNegativeButton(android.R.string.cancel, null).show();
                break;
            }
            case 8:
                new AlertDialog.Builder(this).setMessage(R.string.leave)
                        .setPositiveButton(android.R.string.yes, (d, w) -> view.scene.onDialogResult(8))
                        .setNegativeButton(android.R.string.no, null).show();
                break;
            case 9:
                new ColorPickerDialog(this, color -> {
                    bean.playerColor = color;
                    view.scene.onDialogResult(9);
                }, bean.playerColor).show();
                break;
            case 10:
                new AlertDialog.Builder(this).setTitle(R.string.how_to_play_title)
                        .setMessage(R.string.how_to_play)
                        .setPositiveButton(android.R.string.ok, null).show();
                break;
        }
        return true;
    }

    public void openPage(int address) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(address))));
    }

    public void load() {
        bean.playerName = prefs.getString("name", bean.playerName);
        bean.playerColor = prefs.getInt("seed", bean.playerColor);
        // The color is stored under "seed" and classicCards under "initialized"; save uses the
        // same keys, so changing one side alone loses the stored value.
        bean.classicCards = prefs.getBoolean("initialized", bean.classicCards);
        EventLog log = bean.saveData;
        log.gamesPlayed = prefs.getInt("head", 0);
        for (int i = 0; i < log.placeCounts.length; i++) {
            log.placeCounts[i] = prefs.getInt("slot" + i, 0);
        }
        int count = prefs.getInt("entries", 0);
        for (int i = 0; i < count; i++) {
            Payload entry = new Payload();
            entry.timestamp = prefs.getLong("time" + i, 0);
            String names = prefs.getString("names" + i, "");
            // "".split gives one empty string, so an entry saved with no names is checked for
            // first and becomes an empty array.
            entry.names = names.isEmpty() ? new String[0] : names.split("\n");
            log.entries.add(entry);
        }
    }

    public void save() {
        EventLog log = bean.saveData;
        // clear() drops every old key first, so "time" and "names" keys past the current entry
        // count do not survive a save with fewer entries.
        SharedPreferences.Editor editor = prefs.edit().clear()
                .putString("name", bean.playerName)
                .putInt("seed", bean.playerColor)
                .putBoolean("initialized", bean.classicCards)
                .putInt("head", log.gamesPlayed)
                .putInt("entries", log.entries.size());
        for (int i = 0; i < log.placeCounts.length; i++) {
            editor.putInt("slot" + i, log.placeCounts[i]);
        }
        for (int i = 0; i < log.entries.size(); i++) {
            editor.putLong("time" + i, log.entries.get(i).timestamp);
            editor.putString("names" + i, String.join("\n", log.entries.get(i).names));
        }
        // apply() writes in the background and reports no failure to the caller.
        editor.apply();
    }
}
