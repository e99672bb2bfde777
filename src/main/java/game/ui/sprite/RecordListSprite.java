package game.ui.sprite;

import android.graphics.Canvas;

import app.util.AppUtils;
import ui.base.Button;
import app.layout.LayoutData;
import app.game.scene.EventLog;
import app.game.scene.Payload;
import com.game.core.GameBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class RecordListSprite extends Button {


	/**
	 * The formatter and Date are reused and mutated for every entry. The format follows the
	 * default time zone.
	 */
	public SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
	public Date date = new Date();

	public String title;

	public String[] dates;
	public String[] details;
	public String[] names;

	public void setRecords(EventLog result) {
		title = AppUtils.newBuilderWith("").append(result.head).toString();
		names = new String[result.slots.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = AppUtils.newBuilderWith("").append(result.slots[i]).toString();
		}
		Vector<Payload> datas = result.entries;

		dates = new String[datas.size()];
		details = new String[datas.size()];
		for (int i = 0; i < datas.size(); i++) {
			Payload data = datas.get(i);

			date.setTime(data.timestamp);
			dates[i] = dateFormat.format(date);

			// This local shadows the names field.
			String[] names = data.names;
			details[i] = "";
			// Separates the names with "/" but adds none after the last, so an empty array leaves
			// "".
			for (int j = 0; j < names.length; j++) {
				if (j == names.length - 1) {
					details[i] = details[i] + names[j];
				} else {
					details[i] = AppUtils.appendTwoAndGet(new StringBuilder().append(details[i]), names[j], "/");
				}
			}

		}
	}

	public void draw(Canvas canvas) {
		if (state == 1) {

			for (int j = 0; j < LayoutData.standingTexts.length; j++) {

				// Each handCardPositions row holds the paint index, x and y.
				drawText(canvas, LayoutData.standingTexts[j], posX + LayoutData.handCardPositions[j][1], posY + LayoutData.handCardPositions[j][2], getPaint(LayoutData.handCardPositions[j][0]));

			}

			drawText(canvas, title, posX + LayoutData.sortButtonPosition[1], posY + LayoutData.sortButtonPosition[2], getPaint(LayoutData.sortButtonPosition[0]));

			// names must have at least sortButtonRect.length entries.
			for (int j = 0; j < LayoutData.sortButtonRect.length; j++) {

				drawText(canvas, names[j], posX + LayoutData.sortButtonRect[1] + j * LayoutData.sortButtonRect[3], posY + LayoutData.sortButtonRect[2], getPaint(LayoutData.sortButtonRect[0]));

			}

			// Rows are 50 pixels apart, so row 3 sits 150 below the base.
			for (int i = 0; i < dates.length; i++) {

				drawText(canvas, dates[i], posX + LayoutData.playButtonPosition[1], posY + LayoutData.playButtonPosition[2] + i * 50, getPaint(LayoutData.playButtonPosition[0]));

				drawText(canvas, details[i], posX + LayoutData.passButtonPosition[1], posY + LayoutData.passButtonPosition[2] + i * 50, getPaint(LayoutData.passButtonPosition[0]));

			}
		}
	}

	public RecordListSprite(GameBean bean) {
		super(bean);
	}

}
