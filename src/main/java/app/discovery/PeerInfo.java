package app.discovery;

/**
 * A device this Link sends to: its IP address and the id its pending task is kept under.
 */
public class PeerInfo {
    /**
     * An IP address as text, such as 127.0.0.1.
     */
    public String address;
    /**
     * Matches the key this peer is stored under in Link's peers, as the tests set it.
     */
    public int id;
}
