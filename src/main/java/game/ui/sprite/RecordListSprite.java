/*
 * Turns an EventLog into display strings and draws them with fixed standing labels. setRecords
 * must run before draw in state 1, because draw reads the arrays it fills. Most LayoutData
 * position rows hold a paint index, x and y. placeCountsRow also holds a step between columns.
 */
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


	public SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
	/**
	 * One Date is reused for every entry by resetting its time before formatting.
	 */
	public Date date = new Date();

	public String gamesPlayed;

	public String[] dates;
	public String[] details;
	public String[] placeCounts;

	public void setRecords(EventLog result) {
		gamesPlayed = AppUtils.newBuilderWith("").append(result.gamesPlayed).toString();
		placeCounts = new String[result.placeCounts.length];
		for (int i = 0; i < placeCounts.length; i++) {
			placeCounts[i] = AppUtils.newBuilderWith("").append(result.placeCounts[i]).toString();
		}
		Vector<Payload> datas = result.entries;

		dates = new String[datas.size()];
		details = new String[datas.size()];
		for (int i = 0; i < datas.size(); i++) {
			Payload data = datas.get(i);

			date.setTime(data.timestamp);
			dates[i] = dateFormat.format(date);

			String[] names = data.names;
			details[i] = "";
			// The last name is appended with no separator, so none trails. An empty names array
			// leaves the entry as an empty string.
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

				// Each standingPositions row holds the paint index, x and y.
				drawText(canvas, LayoutData.standingTexts[j], posX + LayoutData.standingPositions[j][1], posY + LayoutData.standingPositions[j][2], getPaint(LayoutData.standingPositions[j][0]));

			}

			drawText(canvas, gamesPlayed, posX + LayoutData.gamesPlayedPosition[1], posY + LayoutData.gamesPlayedPosition[2], getPaint(LayoutData.gamesPlayedPosition[0]));

			// placeCounts must have at least placeCountsRow.length entries.
			for (int j = 0; j < LayoutData.placeCountsRow.length; j++) {

				// Each count is shifted right by one step. With a step of 80, the third count sits
				// 160 px right of the first.
				drawText(canvas, placeCounts[j], posX + LayoutData.placeCountsRow[1] + j * LayoutData.placeCountsRow[3], posY + LayoutData.placeCountsRow[2], getPaint(LayoutData.placeCountsRow[0]));

			}

			// Entries are stacked 50 px apart, so entry 3 is drawn 150 px below entry 0. Dates and
			// names share each row's y.
			for (int i = 0; i < dates.length; i++) {

				drawText(canvas, dates[i], posX + LayoutData.recordDatePosition[1], posY + LayoutData.recordDatePosition[2] + i * 50, getPaint(LayoutData.recordDatePosition[0]));

				drawText(canvas, details[i], posX + LayoutData.recordNamesPosition[1], posY + LayoutData.recordNamesPosition[2] + i * 50, getPaint(LayoutData.recordNamesPosition[0]));

			}
		}
	}

	public RecordListSprite(GameBean bean) {
		super(bean);
	}

}
