/*
 * Base widget holding a layout-space position, a state, a phase and a hit box. Its drawing helpers
 * take layout coordinates and multiply them by ScreenScale.scaleX/scaleY before drawing on the
 * Canvas. Images and paints come from the caches in the GameBean passed to the constructor. The
 * paints are Speed objects, whose mode, scratch rectangles and baseline the helpers read. setState
 * always zeroes phase along with setting the new state.
 */
package ui.base;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;

import app.image.ImageCache;
import app.image.StyleCache;
import app.layout.ScreenScale;
import core.util.card.CardUtils;
import com.game.core.GameBean;

/**
 * 游戏中的一些按钮类，是应用系统中的公共类，该类主要负责图片的绘制，位置的设置/获取等
 *
 */
public class Button {

	public int posX;
	public int posY;
	public int state;
	public int phase;
	
	/**
	 * Hit box as {left, top, right, bottom} offsets from posX/posY. contains reads four entries,
	 * so this empty default throws until setBounds gives it at least four.
	 */
	public int[] bounds = new int[0];

	public ImageCache images;
	public StyleCache paints;

	/**
	 * 初始化Button
	 */
	public Button(final GameBean bean)
	{
		images = bean.imageCache;
		paints = bean.styleCache;
	}

	/**
	 * 绘制图片资源
	 *
	 * @param g 画布
	 * @param id 图片编号ID
	 * @param x 绘制坐标X
	 * @param y 绘制坐标Y
	 */
	public void drawImage(final Canvas g, final int id, final int x, final int y)
	{
		Drawable dr = images.getDrawable(id);
		int w = dr.getIntrinsicWidth();
		int h = dr.getIntrinsicHeight();
		CardUtils.drawDrawable(g, dr, x, y, w, h);
	}
	
	public void drawImageAlpha(final Canvas g, final int id, final int x, final int y, final int alpha)
	{
		Drawable dr = images.getDrawable(id);
		int w = dr.getIntrinsicWidth();
		int h = dr.getIntrinsicHeight();
		// Alpha goes back to 255 after drawing so later draws through this drawable are not left
		// faded.
		dr.setAlpha(alpha);
		CardUtils.drawDrawable(g, dr, x, y, w, h);
		dr.setAlpha(255);
	}

	/**
	 * 绘制矩形，mode 为 1 时以 (x, y) 为中心
	 *
	 * @param g 画布
	 */
	public void drawRect(final Canvas g, final float x, final float y, final float w, final float h, final Speed p)
	{
		float _x = x * ScreenScale.scaleX;
		float _y = y * ScreenScale.scaleY;
		float _w = w * ScreenScale.scaleX;
		float _h = h * ScreenScale.scaleY;

		int mode = p.mode;
		g.save();
		// Mode 1 treats w and h as half-extents around (x, y): at scale 1, x=100 and w=20 span 80
		// to 120, not 100 to 120.
		if(mode == 1)
			g.drawRect(_x - _w, _y - _h, _x + _w, _y + _h, p);
		else
			g.drawRect(_x, _y, _x + _w, _y + _h, p);
		g.restore();
	}
	
	/**
	 * 绘制圆角矩形，mode 为 1 时以 (x, y) 为中心
	 *
	 * @param g 画布
	 */
	public void drawRoundRect(final Canvas g, final int x,final int y,final int w,final int h,final Speed p)
	{
		float _x = x * ScreenScale.scaleX;
		float _y = y * ScreenScale.scaleY;
		float _w = w * ScreenScale.scaleX;
		float _h = h * ScreenScale.scaleY;
		float _r = ScreenScale.cornerRadius;
		
		// The paint's own scratch RectF is refilled on each call.
		RectF rect = p.rectBounds;
		if(p.mode == 1)
			rect.set(_x-_w, _y-_h, _x+_w, _y+_h); 
		else
			rect.set(_x, _y, _x+_w, _y+_h); 
		// Clamps the corner radius to the smaller scaled side. With w=300 and h=200, a radius of
		// 40 stays 40 and a radius of 250 becomes 200.
		_r = _w > _h ? (_r>_h?_h:_r) : (_r> _w ? _w : _r);
		g.save();
		g.drawRoundRect(rect, _r, _r, p);
		g.restore();
	}

	/**
	 * 绘制文本
	 */
	public void drawText(final Canvas g, final String str, final int x, final int y, final Speed p)
	{
		if (str == null)
		{
			Log.v("TEST", "drawText == null");
			return;
		}
		
		if (p != null)
		{
			float _x = x * ScreenScale.scaleX;
			float _y = y * ScreenScale.scaleY;
			// Centre-aligned paints move down by the baseline from Speed. Other alignments measure
			// the text and subtract the bounds' left and top, so (x, y) becomes the top-left of
			// the drawn glyphs.
			if (p.getTextAlign() == Paint.Align.CENTER) //使得Paint类按照中间对齐
				_y += p.baseline;
			else //默认按照左对齐
			{
				p.getTextBounds(str, 0, str.length(), p.textBounds);
				_x -= p.textBounds.left;
				_y -= p.textBounds.top;
			}
			g.save();
			g.drawText(str, _x, _y, p);
			g.restore();
		}
		else
			Log.v("TEST", "paint==null");
	}

	/**
	 * 检查点 (x, y) 是否在按钮范围内
	 */
	public boolean contains(final int x, final int y)
	{
		int minx = bounds[0];
		int miny = bounds[1];
		int maxx = bounds[2] + posX;
		int maxy = bounds[3] + posY;
		minx += posX;
		miny += posY;
		// The comparisons are strict, so a point on an edge is outside. With bounds {0,0,50,30}
		// and posX 10, x must be 11 to 59.
		if ((x > minx) && (x < maxx) && (y > miny) && (y < maxy))
			return true;

		return false;
	}

	/**
	 * 保存画布并设置裁剪区域
	 */
	public void clip(final Canvas g, final int x, final int y, final int x2, final int y2)
	{
		// x2 and y2 are width and height, not corner coordinates. The g.save() below is left open,
		// so the caller must call g.restore() to undo the clip.
		float _x = x * ScreenScale.scaleX;
		float _y = y * ScreenScale.scaleY;
		float _x2 = x2 * ScreenScale.scaleX;
		float _y2 = y2 * ScreenScale.scaleY;
		g.save();
		g.clipRect(_x, _y, _x2 + _x, _y2 + _y);
	}

	/**
	 * 获取 Paint
	 */
	public Speed getPaint(final int id)
	{
		return paints.getStyle(id);
	}

	/**
	 * 设置 bounds
	 */
	public void setBounds(final int[] pos)
	{
		// Copies element by element, so later changes to the caller's array do not move the hit
		// box.
		bounds = new int[pos.length];
		for (int n = 0; n < pos.length; n++)
			bounds[n] = pos[n];
	}

	/**
	 * 设置 pos
	 */
	public void setPosition(final int[] pos)
	{
		posX = pos[0];
		posY = pos[1];
	}

	/**
	 * 设置 state
	 */
	public void setState(final int state)
	{
		phase = 0;
		this.state = state;
	}
}
