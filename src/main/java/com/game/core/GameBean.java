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
    public ImageCache imageCache;
    public StyleCache styleCache;
    public Link link = new Link();
    public MulticastClient multicastClient = new MulticastClient();
    /**
     * Field initialisers run in order, so this runs after link and the client. It receives this
     * before the constructor body runs, so context and the caches are still null at that point.
     */
    public MulticastServer multicastServer = new MulticastServer(this);
    /** Rooms seen in the lobby since the start. */
    public SparseArray<PlayerInfo> roomsSeen = new SparseArray<>();
    /** The game states a guest has received, in order. */
    public Timeline timeline = new Timeline();
    public EventLog saveData = new EventLog();
    public Handler uiHandler;
    /**
     * Default name until the saved preferences replace it in load.
     */
    public String playerName = Build.MODEL;
    public int playerColor = 0xff3366cc;
    public String hostAddress;
    /**
     * GameView reads this every frame. A change swaps the scene, and -2 closes the activity.
     */
    public int mode = 1;
    public boolean classicCards = true;

    public GameBean(Context context) {
        this.context = context;
        // Only the constructor's effects are kept. It runs before the image and style caches are
        // built.
        new LayoutData(context.getResources());
        imageCache = new ImageCache(context);
        styleCache = new StyleCache(this);
    }

    public String getApplicationVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // When no package info is found, the result is an empty string rather than null.
            return "";
        }
    }
}
