package app.discovery;

import ui.base.Speed;

/**
 * Message2 sends only key, kind and address. nickname and location are not serialized.
 */
public class PlayerInfo {

    public String nickname;

    public Speed location;

    public int kind;

    public int key;//32bit
    public String address;//ip/device address

}
