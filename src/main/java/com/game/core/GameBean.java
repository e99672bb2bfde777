package com.game.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.util.SparseArray;

import app.discovery.Link;
import app.discovery.MulticastClient;
import app.discovery.MulticastServer;
import app.discovery.PlayerInfo;
import app.game.scene.EventLog;
import app.game.scene.Timeline;
import app.image.ImageCache;
import app.image.StyleCache;
import app.layout.LayoutData;

/**
 * What every scene shares: the caches, the network parts, the player's settings and records, and
 * the mode that picks the scene.
 */
public class GameBean {
    public Context context;
    public ImageCache dataCache;
    public StyleCache soundPlayer;
    public Link gameState = new Link();
    public MulticastClient settings = new MulticastClient();
    public MulticastServer connection = new MulticastServer(this);
    /** Rooms seen in the lobby since the start. */
    public SparseArray<PlayerInfo> scoreTable = new SparseArray<>();
    /** The game states a guest has received, in order. */
    public Timeline timeline = new Timeline();
    public EventLog saveData = new EventLog();
    public Handler uiHandler;
    public String playerName = Build.MODEL;
    public int seed = 0xff3366cc;
    public String title;
    public int mode = 1;
    public boolean initialized = true;

    public GameBean(Context context) {
        this.context = context;
        new LayoutData(context.getResources());
        dataCache = new ImageCache(context);
        soundPlayer = new StyleCache(this);
    }

    public String getApplicationVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
