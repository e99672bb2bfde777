/*
 * Checks the menu scene by sampling pixels of Device.screen at layout coordinates and by reading
 * scene fields, without any network. The tests cover which parts are drawn, the space around the
 * card-set name, the strip's scrolling, taps during the fade to the lobby, and the logo's splash
 * replay.
 */
package com.game.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import app.game.scene.CountdownScene;
import app.game.scene.MenuScene;
import app.layout.ScreenScale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The menu scene as the launcher activity shows it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h752dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTest {
    @After
    public void close() throws Exception {
        Device.closeAll();
    }


    /**
     * Scales layout coordinates to screen pixels with ScreenScale and drops alpha, so only RGB is
     * compared.
     */
    static int pixel(Bitmap b, int x, int y) {
        return b.getPixel((int) (x * ScreenScale.scaleX), (int) (y * ScreenScale.scaleY)) & 0xffffff;
    }

    @Test
    public void menuShowsEveryPart() {
        Device d = StartTest.toMenu();
        Bitmap b = d.screen();
        // The colour at 5,740 is the background reference; every sampled point must differ from
        // it.
        int ground = pixel(b, 5, 740);
        // title, card-set button, start button, logo, the two links, the strip
        int[][] parts = {{640, 60}, {400, 470}, {400, 650}, {1045, 725}, {920, 365}, {920, 595}, {60, 640}};
        for (int[] p : parts) {
            assertTrue("drawn at " + p[0] + "," + p[1], pixel(b, p[0], p[1]) != ground);
        }
        MenuScene menu = d.scene();
        assertEquals("v1.0", menu.versionLabel.text);
        assertEquals(3, menu.cardSetLabel.state);
    }

    @Test
    public void cardSetNameFitsBetweenItsButtons() {
        Device d = StartTest.toMenu();
        for (int set = 0; set < 2; set++) {
            Bitmap b = d.screen();
            for (int y = 405; y <= 460; y += 5) {
                for (int x : new int[] {622, 630, 638, 897, 905, 912}) {
                    // Sums the absolute differences of the blue, green and red channels against
                    // the row at y 500; for example, a difference of 5 in each channel gives 15,
                    // which exceeds 12 and fails.
                    int g = pixel(b, x, 500), p = pixel(b, x, y), near = 0;
                    for (int shift = 0; shift < 24; shift += 8) {
                        near += Math.abs((g >> shift & 0xff) - (p >> shift & 0xff));
                    }
                    assertTrue("clear at " + x + "," + y, near <= 12);
                }
            }
            // Switches to the other card set, so the second pass checks the other name.
            d.tap(500, 430);
            d.fast(100);
        }
    }

    @Test
    public void stripScrollsToItsEndAndBack() {
        Device d = StartTest.toMenu();
        MenuScene menu = d.scene();
        int end = menu.appsStrip.maxScroll;
        // Up to 1500 steps of 100 ms, which is 150 s of game time, for the strip to reach state 3,
        // where its scroll must equal maxScroll as read before.
        for (int i = 0; i < 1500 && menu.appsStrip.state != 3; i++) {
            d.fast(100);
        }
        assertEquals(end, menu.appsStrip.scroll);
        // After 130 s more, the strip has moved back from its end and is in state 1 or 2.
        d.fast(130000);
        assertTrue(menu.appsStrip.scroll < end);
        assertTrue(menu.appsStrip.state == 1 || menu.appsStrip.state == 2);
    }

    @Test
    public void startOpensTheLobbyAndTouchesDuringTheFadeDoNothing() {
        Device d = StartTest.toMenu();
        d.tap(600, 610);
        // Taps on the card-set button and the logo come during the fade; classicCards stays true
        // and the lobby still opens.
        d.tap(500, 430);
        d.tap(1090, 670);
        assertTrue("card set unchanged", d.bean().classicCards);
        d.waitForMode(3, 3000);
    }

    @Test
    public void logoReplaysTheSplashAndComesBack() {
        Device d = StartTest.toMenu();
        d.tap(1090, 670);
        // The logo opens a CountdownScene as mode 1, and the menu (mode 2) returns within 9 s.
        d.waitForMode(1, 3000);
        assertTrue(d.scene() instanceof CountdownScene);
        d.waitForMode(2, 9000);
    }
}
