/*
 * Plain Button subclass that CardView creates, places and draws as its choice slots.
 */
package game.ui.sprite;

import com.game.core.GameBean;

import ui.base.Button;

public class ChildWidget extends Button {

    public ChildWidget(GameBean bean) {
        super(bean);
    }
}
