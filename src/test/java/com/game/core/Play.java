package com.game.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

/**
 * The start command: runs the app from a steps file (-Dsteps), writing PNGs to -Dshots. With
 * -DpeerSteps a second device runs those steps in the peer network namespace.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h752dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {
    @Test
    public void play() throws Exception {
        File shots = new File(System.getProperty("shots", "target/shots"));
        String peerSteps = System.getProperty("peerSteps");
        // The peer runs this same class with its own steps, writing its shots to shots/peer. It
        // starts before the local steps so both devices run at once.
        Process peer = peerSteps == null ? null : Peer.start(new File(shots, "peer.log"), Play.class.getName(),
                "-Dsteps=" + new File(peerSteps).getAbsolutePath(), "-Dshots=" + new File(shots, "peer").getAbsolutePath());
        // -Dsteps is required; without it new File(null) throws.
        new Device().run(Files.readAllLines(new File(System.getProperty("steps")).toPath()), shots);
        if (peer != null) {
            // Waited for only after the local steps end. A nonzero exit of the peer fails the run.
            assertEquals("second device failed", 0, peer.waitFor());
        }
    }
}
