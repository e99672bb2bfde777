/*
 * Robolectric tests drive the app through a Device helper on a fixed landscape screen. Each test
 * taps screen points, advances time with fast and waitForMode, and then checks the current scene,
 * the settings on bean(), or the intents that were started. toMenu gives a test a device that is
 * already past the splash screen. The restart test ends the first activity's lifecycle before it
 * builds a second device and compares the settings.
 */
package com.game.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.game.scene.CountdownScene;
import app.game.scene.GameScreen;
import app.game.scene.MenuScene;
import app.layout.LayoutData;

import com.game.wifininety.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The start: splash, menu, the menu's links, Back, the card set and what survives a restart. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h752dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    /**
     * Runs after every test, whatever its outcome, so devices made by one test are closed before
     * the next test starts.
     */
    @After
    public void close() throws Exception {
        Device.closeAll();
    }


    /**
     * Mode 2 is the mode that the splash test waits for before it finds a MenuScene. The wait
     * allows up to 8000, and then 1000 more of fast time passes before the device is returned.
     */
    public static Device toMenu() {
        Device d = new Device();
        d.waitForMode(2, 8000);
        d.fast(1000);
        return d;
    }

    @Test
    public void splashFadesInAndOutThenMenuShows() {
        Device d = new Device();
        assertTrue(d.scene() instanceof CountdownScene);
        d.fast(1000);
        // After 1000 the gauge must be above zero, and by 4500 it must be below 255, which shows
        // it rose and then fell.
        int risen = ((CountdownScene) d.scene()).gauge.count;
        assertTrue("fading in", risen > 0);
        d.fast(3500);
        assertTrue("fading out", ((CountdownScene) d.scene()).gauge.count < 255);
        d.waitForMode(2, 3000);
        assertTrue(d.scene() instanceof MenuScene);
    }

    @Test
    public void cardSetChoosesTheFacesThatGamesDeal() {
        Device d = toMenu();
        assertTrue(d.bean().classicCards);
        // This tap flips classicCards from true to false and sets the label state to 4. The later
        // taps pass through modes 3, 4 and 6 to a GameScreen whose first card must show
        // pictureFaces.
        d.tap(500, 430);
        d.fast(100);
        assertFalse(d.bean().classicCards);
        assertEquals(4, ((MenuScene) d.scene()).cardSetLabel.state);
        d.tap(600, 610);
        d.waitForMode(3, 3000);
        d.fast(1000);
        d.tap(900, 220);
        d.waitForMode(4, 3000);
        d.fast(1000);
        d.tap(250, 660);
        d.waitForMode(6, 3000);
        d.fast(1000);
        assertArrayEquals(LayoutData.pictureFaces, ((GameScreen) d.scene()).handViews[0].get(0).frames);
    }

    @Test
    public void stripAndLinkButtonsOpenTheirPages() {
        Device d = toMenu();
        // Each taps[i] goes with pages[i]. getNextStartedActivity takes that tap's intent off the
        // queue, so each round checks only its own ACTION_VIEW link.
        int[][] taps = {{200, 520}, {1090, 550}, {1090, 410}};
        int[] pages = {R.string.link_apps, R.string.link_page, R.string.link_video};
        for (int i = 0; i < taps.length; i++) {
            d.tap(taps[i][0], taps[i][1]);
            d.fast(100);
            Intent intent = shadowOf(d.activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(d.activity.getString(pages[i]), intent.getDataString());
        }
    }

    @Test
    public void backOnTheMenuClosesTheApp() {
        Device d = toMenu();
        d.back();
        d.fast(100);
        assertTrue(d.activity.isFinishing());
    }

    @Test
    public void nameColourAndCardSetSurviveARestart() {
        Device d = toMenu();
        d.tap(500, 430);
        d.tap(600, 610);
        d.waitForMode(3, 3000);
        d.fast(1000);
        d.tap(445, 85);
        d.fast(100);
        d.type("Alice");
        d.press("positive");
        assertEquals("Alice", d.bean().playerName);
        d.tap(175, 85);
        d.fast(100);
        d.touchDialog(0.5f, 0.85f);
        d.touchDialog(0.5f, 0.5f);
        int colour = d.bean().playerColor;
        // This check shows only that the colour changed from this fixed value, not which colour
        // was chosen.
        assertTrue("a colour was picked", colour != 0xff3366cc);
        d.bean().saveData.gamesPlayed = 3;
        d.back();
        d.waitForMode(2, 3000);
        d.fast(500);
        // The first activity is paused, stopped and destroyed before the second device is built,
        // so the second device has to read name, colour, card set and game count back from
        // storage.
        d.controller.pause().stop().destroy();

        Device again = new Device();
        assertEquals("Alice", again.bean().playerName);
        assertEquals(colour, again.bean().playerColor);
        assertFalse(again.bean().classicCards);
        assertEquals(3, again.bean().saveData.gamesPlayed);
    }
}
