/*
 * Plain Button that adds only an int count and has no logic of its own.
 */
package game.ui.sprite;

import com.game.core.GameBean;

import ui.base.Button;

public class CounterWidget extends Button {

    public CounterWidget(GameBean bean) {
        super(bean);
    }
    public int count;
}
