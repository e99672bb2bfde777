package app.discovery;

/*
 * Hold the packet, the target and the send status of a single task
 */
public class Task {

    public PeerInfo target;

    public Message2 packet;

    /**
     * Set by PacketSender: 2 means sent and then removed, 1 means failed and then reset to 0.
     */
    public int status;

    public Task(PeerInfo info, Message2 packet) {
        this.target = info;
        this.packet = packet;
    }

}
