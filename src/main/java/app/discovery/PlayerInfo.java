package app.discovery;

import ui.base.Speed;

/**
 * Message2 sends only key, color and name. address and rowPaint are not serialized.
 */
public class PlayerInfo {

    public String address;//ip/device address

    public Speed rowPaint;

    public int color;

    public int key;//32bit
    public String name;

}
