package game.ui.sprite;

import com.game.core.GameBean;

import ui.base.Button;

/**
 * A Button that adds scroll/maxScroll fields and has no drawing code of its own.
 */
public class DigitCounter extends Button {

    public DigitCounter(GameBean bean) {
        super(bean);
    }

    public int scroll;
    public int maxScroll;
}
