/*
 * Paint subclass that carries extras read by Button: a centring mode for the rect helpers, scratch
 * Rect and RectF objects, and a text baseline offset. Text size and stroke width are multiplied by
 * ScreenScale.scaleX, so callers pass them in layout units.
 */
package ui.base;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import app.layout.ScreenScale;

/**
 * 该类实现单个Paint的自适应处理
 */
public class Speed extends Paint {

	public int mode; //居中显示的标志模式
	
	public Rect textBounds = new Rect();
	public RectF rectBounds = new RectF();
	public float baseline;

	public Speed(final int color)
	{
		setColor(color);
		setAntiAlias(true);
	}

	public Speed(final int alfa, final int r, final int g, final int b)
	{
		setAntiAlias(true);
		setARGB(alfa, r, g, b);
	}

	/**
	 * 该函数分别实现对字体粗体，颜色，字体大小，以及按照基线的坐标计算
	 * @param alfa 透明度
	 * @param r 红色
	 * @param g 绿色
	 * @param b 蓝色
	 * @param textSize 字体大小
	 */
	public Speed(final int alfa, final int r, final int g, final int b,	final int textSize)
	{
		float ts = textSize * ScreenScale.scaleX;
		setAntiAlias(true);
		setTypeface(Typeface.DEFAULT_BOLD);
		setARGB(alfa, r, g, b);
		setTextSize(ts);
		// Half of the scaled size minus the font descent; drawText adds this for centre-aligned
		// text. Only this constructor sets it, so the others leave baseline at 0.
		baseline = (ts - getFontMetrics().descent) / 2;
	}
	
	@Override
	public void setStrokeWidth(float width) {
		super.setStrokeWidth(width * ScreenScale.scaleX);
	}
}
