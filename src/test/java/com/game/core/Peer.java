package com.game.core;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * A second device: the same test classpath in a second JVM, inside the peer network namespace
 * that src/test/netns/bin/java made. The two devices signal each other through files in a shared
 * folder.
 */
public class Peer {
    /**
     * The peer JVM receives -Dsignals from start(Class), so both devices use the same folder.
     */
    public static File signals = new File(System.getProperty("signals", "target/signals"));

    public static Process start(File log, String testClass, String... props) throws IOException {
        log.getParentFile().mkdirs();
        // Runs java inside the namespace named by PEER_NETNS, which must be set.
        java.util.List<String> command = new java.util.ArrayList<>(java.util.Arrays.asList("ip", "netns", "exec",
                System.getenv("PEER_NETNS"), System.getProperty("java.home") + "/bin/java",
                "-Drobolectric.usePreinstrumentedJars=false"));
        // Extra properties come before -cp so that they are JVM options.
        command.addAll(java.util.Arrays.asList(props));
        command.addAll(java.util.Arrays.asList("-cp", System.getProperty("java.class.path"),
                "org.junit.runner.JUnitCore", testClass));
        // Standard output and standard error go to one log, which finish prints if the peer fails.
        Process p = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();
        running.add(p);
        return p;
    }

    static final java.util.List<Process> running = new java.util.ArrayList<>();

    /** Ends a peer that a failed test left behind, so that it holds no ports. */
    public static void stopAll() throws InterruptedException {
        for (Process p : running) {
            // waitFor makes sure the process is gone, and its ports freed, before the next test.
            p.destroyForcibly().waitFor();
        }
        running.clear();
    }

    /** Starts the peer side of a two-device test with a new, empty signal folder. */
    public static Process start(Class<?> peerSide) throws IOException {
        // A new temporary folder per test, so that a signal left by an earlier test cannot fire at
        // once.
        signals = Files.createTempDirectory("signals").toFile();
        return start(new File("target/peers/" + peerSide.getSimpleName() + ".log"), peerSide.getName(),
                "-Dsignals=" + signals);
    }

    public static void signal(String name) throws IOException {
        // createNewFile returns false if the file exists, so signalling twice is harmless.
        new File(signals, name).createNewFile();
    }

    public static void await(Device d, String name, long ms) {
        // Polls through waitUntil, so this device keeps running frames while it waits.
        d.waitUntil("signal " + name, ms, () -> new File(signals, name).exists());
    }

    /** Waits for the peer JVM and fails with its log if its side failed. */
    public static void finish(Process peer, Class<?> peerSide) throws Exception {
        // No time limit: blocks until the peer exits. The log path must match the one start(Class)
        // used.
        if (peer.waitFor() != 0) {
            throw new AssertionError("peer side failed:\n" + new String(Files.readAllBytes(
                    new File("target/peers/" + peerSide.getSimpleName() + ".log").toPath())));
        }
    }
}
