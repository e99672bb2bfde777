/*
 * Draws a dial image, either 136 or 135 depending on clockwise, with the value as text at
 * scoreTextOffset. The paint is chosen by whether value is exactly 99.
 */
package game.ui.sprite;

import android.graphics.Canvas;

import ui.base.Button;
import app.layout.LayoutData;
import com.game.core.GameBean;

public class Counter extends Button {

	public String text = "0";

	public boolean clockwise;

	public int value;

	public void draw(Canvas canvas) {

		if (state == 1) {

			drawImage(canvas, clockwise ? 136 : 135, posX, posY);

			int[] textPosition = LayoutData.scoreTextOffset;
			if (value == 99) {
				drawText(canvas, text, posX + textPosition[0], posY + textPosition[1], getPaint(27));
			} else {
				drawText(canvas, text, posX + textPosition[0], posY + textPosition[1], getPaint(26));
			}

		}
	}
	
	/**
	 * This keeps text in step with value. Writing value directly leaves the old text on screen.
	 */
	public void setValue(int value){
		this.value = value;
		text = "" + value;
		
	}

	public Counter(GameBean bean) {
		super(bean);
	}

}
