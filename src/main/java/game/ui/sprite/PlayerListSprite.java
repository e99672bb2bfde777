/*
 * Shows a scrollable list of PlayerInfo rows in a SparseArray and returns the tapped row's item on
 * ACTION_UP. init must run first, because it sets the geometry and paints and creates items.
 * updateMaxScroll must be called after items change. While a finger drags, draw uses scrollOffset
 * plus the drag distance; ACTION_UP commits that into scrollOffset.
 */
package game.ui.sprite;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;

import app.util.AppUtils;
import ui.base.Button;
import ui.base.Speed;
import app.discovery.PlayerInfo;
import com.game.core.GameBean;

public class PlayerListSprite extends Button {

	public int height;
	public int width;
	public int itemHeight;

	public int halfWidth;
	public int halfHeight;
	public int centerX;
	public int centerY;

	public Speed backgroundPaint;
	public Speed shadowPaint;
	public Speed textPaint;
	public Speed strokePaint;
	public Speed linePaint;

	public SparseArray<PlayerInfo> items;

	public int scrollOffset;
	public int maxScroll;

	public int lastTouchY;
	public int touchStartY;

	/**
	 * This is a position in items' valueAt order, not a key. A value of -1 means no row is picked.
	 */
	public int selectedIndex = -1;

	public void draw(Canvas canvas) {
		if (this.state != 1)
			return;

		// The shadow is drawn before the clip, so its 5 px margin around the box stays visible.
		drawRect(canvas, centerX, centerY, halfWidth + 5, halfHeight + 5, shadowPaint);

		clip(canvas, posX, posY, width, height);

		drawRect(canvas, centerX, centerY, halfWidth, halfHeight, backgroundPaint);

		for (int i = 0; i < items.size(); i++) {
			PlayerInfo item = items.valueAt(i);
			String text = item.name;

			// The row's paint is created once, the first time the row is drawn, and then
			// cached on the item.
			if (item.rowPaint == null) {
				item.rowPaint = new Speed(item.color);
				item.rowPaint.mode = 1;
			}

			// This is the row's vertical centre. With itemHeight 100, row 2 and no scroll, it is
			// posY + 250. Using the live clamped scroll makes rows follow the finger before
			// release.
			int top = posY + itemHeight * i + itemHeight / 2 - getClampedScroll();

			// The picked row is drawn at about half opacity.
			item.rowPaint.setAlpha(selectedIndex == i ? 125 : 255);

			drawRect(canvas, centerX, top, halfWidth, itemHeight / 2, item.rowPaint);

			drawText(canvas, text, centerX, top, strokePaint);
			drawText(canvas, text, centerX, top, textPaint);

			drawRect(canvas, centerX, top + itemHeight / 2, halfWidth, 1, linePaint);
		}

		canvas.restore();
	}

	/**
	 * This matches on address and returns the SparseArray key, not the index. It returns -1 when
	 * nothing matches.
	 */
	public final int findKeyByAddress(String address) {
		for (int i = 0; i < items.size(); i++) {
			if (items.valueAt(i).address.equals(address))
				return items.keyAt(i);
		}
		return -1;
	}

	public void init(int[] bounds, int itemHeight) {
		posX = bounds[0];
		posY = bounds[1];
		width = bounds[2];
		height = bounds[3];

		this.itemHeight = itemHeight;

		halfWidth = width / 2;
		halfHeight = height / 2;

		centerX = posX + halfWidth;
		centerY = posY + halfHeight;

		backgroundPaint = new Speed(255, 255, 255, 255);
		backgroundPaint.mode = 1;

		shadowPaint = new Speed(255, 0, 0, 0, 0);
		shadowPaint.mode = 1;

		linePaint = new Speed(255, 0, 0, 0, 0);
		linePaint.mode = 1;

		items = new SparseArray<PlayerInfo>();

		setBounds(new int[] { 0, 0, width, height });

		// The text size is itemHeight minus 30, so a 100 px row gets 70 px text. strokePaint's
		// white 15 px outline is drawn under textPaint.
		int size = itemHeight - 30;
		textPaint = new Speed(255, 0, 0, 0, size);
		textPaint.setTextAlign(Paint.Align.CENTER);

		strokePaint = new Speed(255, 0, 0, 0, size);
		strokePaint.setTextAlign(Paint.Align.CENTER);
		strokePaint.setARGB(255, 255, 255, 255);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(15);

	}

	/**
	 * Dragging up makes lastTouchY smaller and scrolls further. With scrollOffset 40, touchStartY
	 * 500 and lastTouchY 420, the result is 120 before clamping to 0..maxScroll. When no drag is
	 * active, both touch fields are 0 and this returns scrollOffset clamped.
	 */
	public int getClampedScroll() {
		int scrollY = scrollOffset + touchStartY - lastTouchY;

		if (scrollY > maxScroll) {
			scrollY = maxScroll;
		} else if (scrollY < 0) {
			scrollY = 0;
		}

		return scrollY;
	}

	public final void updateMaxScroll() {
		// With 6 rows of 100 px in a 450 px box, maxScroll is 150. When all rows fit, it is 0.
		int totalHeight = items.size() * itemHeight;

		if (height < totalHeight)
			maxScroll = totalHeight - height;
		else
			maxScroll = 0;
	}

	public PlayerInfo onTouch(int x, int y, int type) {
		switch (type) {
		case MotionEvent.ACTION_DOWN:
			selectedIndex = -1;
			if (contains(x, y)) {
				touchStartY = y;
				lastTouchY = y;

				// pick the row under the touch point
				int listY = y - posY + scrollOffset;

				for (int i = 0; i < items.size(); i++) {
					if (listY < itemHeight * (i + 1)) {
						selectedIndex = i;
						break;
					}
				}

			}
			break;
		case MotionEvent.ACTION_MOVE:
			// touchStartY doubles as the drag flag, where 0 means no drag is in progress.
			if (touchStartY > 0) {
				// a drag that scrolls the list cancels the pick
				if (getClampedScroll() != scrollOffset || Math.abs(touchStartY - lastTouchY) > itemHeight / 2) {
					selectedIndex = -1;
				}
				lastTouchY = y;
			}
			break;
		case MotionEvent.ACTION_UP:

			if (touchStartY > 0) {
				lastTouchY = y;
				// The drag is folded into scrollOffset before the touch fields are zeroed. After
				// that, getClampedScroll returns the stored offset.
				scrollOffset = getClampedScroll();
				touchStartY = 0;
				lastTouchY = 0;
			}

			// selectedIndex is not reset here, so the row stays dimmed until the next ACTION_DOWN.
			if (selectedIndex != -1) {

				try {
					return items.valueAt(selectedIndex);
				} catch (ClassCastException e) {
					Log.v("TEST", AppUtils.newBuilderWith("PlayerListSprite e:").append(e.toString()).toString());
				}

			}
			break;
		default:
			break;
		}

		return null;
	}

	public PlayerListSprite(GameBean bean) {
		super(bean);
	}
}
