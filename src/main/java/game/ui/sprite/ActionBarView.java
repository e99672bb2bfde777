package game.ui.sprite;

import android.graphics.Canvas;

import ui.base.Button;
import app.layout.LayoutData;
import app.game.scene.ChoiceState;
import com.game.core.GameBean;

public class ActionBarView extends Button {

	public String[] names;
	public int[] stateIcons;

	public void draw(Canvas canvas) {

		// setRanking must run first, and stateIcons needs an entry for each rankingIconOffsets slot.
		if (state == 1) {
			drawImage(canvas, 148, posX, posY);
			for (int i = 0; i < LayoutData.rankingIconOffsets.length; i++) {

				int imageIndex = stateIcons[i];
				drawImage(canvas, imageIndex, posX + LayoutData.rankingIconOffsets[i][0], posY + LayoutData.rankingIconOffsets[i][1]);
			}

			for (int k = 0; k < names.length; k++) {

				drawText(canvas, names[k], posX + LayoutData.rankingNameOffsets[k][0], posY + LayoutData.rankingNameOffsets[k][1], getPaint(15));

			}

		}

	}

	/**
	 * Reads exactly four seatTypes. Type 1 maps to 123, or 124 for the ownPlace slot, type 2 maps
	 * to 121, and anything else maps to 0.
	 */
	public void setRanking(ChoiceState result) {

		this.names = result.names;
		int[] icons = new int[4];
		for (int i = 0; i < 4; i++) {
			int imageIndex = 0;
			if(result.seatTypes[i] == 1){
				if(result.ownPlace == i){
					imageIndex = 124; 
				}else{
					imageIndex = 123;
				}
				
			}else if(result.seatTypes[i] == 2){
				imageIndex = 121;
			}
			icons[i] = imageIndex;

		}
		this.stateIcons = icons;
	}

	public ActionBarView(GameBean bean) {
		super(bean);
	}

}
