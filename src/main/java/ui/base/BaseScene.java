package ui.base;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.game.core.GameBean;

/**
 * Subclasses must supply enter, refresh, tick and draw. onBack, onTouch and onDialogResult do
 * nothing unless overridden.
 */
public abstract class BaseScene {
	public GameBean bean;
	public int phase;
	
	public abstract void enter();
	
	public void onBack()
	{
		
	}
	
	public abstract void refresh();
	public abstract void tick(long ms);
	public abstract void draw(Canvas g);
	
	public void onTouch(float x,float y,MotionEvent motionEvent)
	{
		
	}
	
	public void onDialogResult(int id)
	{
		
	}

	public BaseScene(final GameBean bean){ this.bean = bean;}
}
