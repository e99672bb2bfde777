package com.game.core;

import java.io.File;

/**
 * Starts a second device: the same test classpath in a second JVM, inside the peer network
 * namespace that src/test/netns/bin/java made, running Play with the given steps.
 */
public class Peer {
    public static Process start(File steps, File shots) throws Exception {
        shots.mkdirs();
        return new ProcessBuilder("ip", "netns", "exec", System.getenv("PEER_NETNS"),
                System.getProperty("java.home") + "/bin/java",
                "-Drobolectric.usePreinstrumentedJars=false",
                "-Dsteps=" + steps.getAbsolutePath(), "-Dshots=" + shots.getAbsolutePath(),
                "-cp", System.getProperty("java.class.path"),
                "org.junit.runner.JUnitCore", Play.class.getName())
                .redirectErrorStream(true).redirectOutput(new File(shots.getParentFile(), "peer.log")).start();
    }
}
