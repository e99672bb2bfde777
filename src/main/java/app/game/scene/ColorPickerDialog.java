/*
 * Shows a dialog with a hue ring around a center disc filled with the current color. Touching the
 * ring sets the disc color from the touch angle through colorAt, which blends between the
 * hueColors stops. Pressing the disc and releasing inside it reports the color and dismisses the
 * dialog. onMeasure sets bounds, which onDraw needs.
 */
package app.game.scene;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerDialog extends Dialog {

	/**
	 * Seven stops with red at both ends, so the ring closes without a seam and colorAt(0) equals
	 * colorAt(1).
	 */
	public static final int[] hueColors =  {
	    0xFFFF0000,
	    0xFFFF00FF,
	    0xFF0000FF,
	    0xFF00FFFF,
	    0xFF00FF00,
	    0xFFFFFF00,
	    0xFFFF0000
	};

	public interface ColorListener {
	   public void onColorPicked(int color);
	}
	
	public ColorListener listener;
	public int initialColor;

	public static int lerpChannel(int a,int b,float t)
	{
	    // t is expected in 0..1; rounding the scaled difference keeps the result between a and b.
	    return a + Math.round(t * (b - a));
	}
	
	public static int colorAt(float unit)
	{
	    if (unit <= 0f)
	    {
	       return hueColors[0];
		}
	    if (unit >= 1f)
	    {
	        return hueColors[hueColors.length - 1];
		}
	    // Six segments lie between seven stops, and p becomes the segment index plus the fraction
	    // within it. Example: unit 0.25 gives p 1.5, halfway from magenta to blue. Red is then
	    // 255+round(-127.5)=128, giving 0xFF8000FF.
	    float p = unit * (hueColors.length - 1);
	    int i = (int)p;
	    p -= i;
	    int c0 = hueColors[i];
	    int c1 = hueColors[i+1];
	    int a = lerpChannel(Color.alpha(c0),Color.alpha(c1),p);
	    int r = lerpChannel(Color.red(c0),Color.red(c1),p);
	    int g = lerpChannel(Color.green(c0),Color.green(c1),p);
	    int b = lerpChannel(Color.blue(c0),Color.blue(c1),p);
	    return Color.argb(a,r,g,b);
	}
	
	public ColorPickerDialog(Context context,ColorListener listener,int initialColor)
	{
	    super(context);
	    this.listener = listener;
	    this.initialColor = initialColor;
	}
	
	@Override 
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    // The wrapper forwards the color to the caller's listener, then dismisses the dialog.
	    ColorListener listener =
	    new ColorListener()
	    {
			@Override
	        public void onColorPicked(int color)
	        {
	            ColorPickerDialog.this.listener.onColorPicked(color);
	            dismiss();
	        }
	    };
	    
	    setContentView(new ColorWheelView(getContext(),listener,initialColor));
	    setTitle("Pick a Color");
	}

	
	public static class ColorWheelView extends View
	{
	    public Paint huePaint;
	    public Paint markerPaint;
	    public RectF bounds;
	    public ColorListener listener;
	    
	    public float centerX, centerY, radius;
	    public boolean dragging;
	    public boolean inside;
	 
	    public ColorWheelView(Context context,ColorListener listener,int color)
	    {
	        super(context);
	        this.listener = listener;
	        final int[] colors = hueColors;
	        final Shader shader = new SweepGradient(0, 0, colors, null);
	        this.huePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	        this.huePaint.setShader(shader);
	        this.huePaint.setStyle(Style.STROKE);
	        this.markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	        this.markerPaint.setColor(color);
	    }
	    
	    @Override
	    public void onDraw(Canvas canvas)
	    {
	        canvas.translate(centerX,centerY);
	        canvas.drawOval(bounds,huePaint);
	        canvas.drawCircle(0,0,radius,markerPaint);
	        if(dragging)
	        {
	            int color = markerPaint.getColor();
	            // The feedback ring uses a temporary stroke style and alpha. Resetting FILL and
	            // the saved color restores the disc paint, since setAlpha changes the paint color.
	            markerPaint.setStyle(Style.STROKE);
	            if(inside) 
	            {
	                markerPaint.setAlpha(255);
	            } else 
	            {  
	                markerPaint.setAlpha(128);
	            }
	            canvas.drawCircle(0,0,radius + markerPaint.getStrokeWidth(),markerPaint);
	            markerPaint.setStyle(Style.FILL);
	            markerPaint.setColor(color);
	        }
	    }
	
	    @Override
	    public void onMeasure(int widthMeasureSpec,int heightMeasureSpec)
	    {
	        super.onMeasure(widthMeasureSpec,heightMeasureSpec);
	        int width = getMeasuredWidth(), height = getMeasuredHeight();
	        centerX = width/2; centerY = height/2;
	        int min = width > height ? height : width; 
	        // Example with a 600 px shorter side: ring stroke 100, disc radius 100, marker stroke
	        // 20. hp is 250, so the ring spans radii 200 to 300 and its outer edge meets the view
	        // edge.
	        huePaint.setStrokeWidth(min/6); 
	        markerPaint.setStrokeWidth(min/30); 
	        radius = min/6;
	        float strokeW = huePaint.getStrokeWidth();
	        float hp = (min - strokeW)*.5f;
	        bounds = new RectF(-hp, -hp, hp, hp);
	        setMeasuredDimension(width,height);
	    }
	    
	    @Override 
	    public boolean onTouchEvent(MotionEvent event)
	    {
	        float x = event.getX() - centerX, y = event.getY() - centerY;
	        boolean inside = Math.sqrt(x*x + y*y) <= radius;
	        switch(event.getAction())
	        {
	        case MotionEvent.ACTION_DOWN:
	            // A press outside the disc falls through to the move case, so tapping the ring
	            // picks a color at once.
	            dragging = inside; 
	            if(inside)
	            {
		            this.inside = true;
		            this.invalidate();
	                return true;
	            }
	        case MotionEvent.ACTION_MOVE:
	            if(this.dragging)
	            {
	                if(this.inside != inside) 
	                {
	                    this.inside = inside;
	                } else 
	                {
	                    return true;
	                }
	            } else
	            {
	                // Converts the touch angle to a fraction of a turn; atan2 returns -pi..pi, so
	                // negative angles are shifted by one turn. Example: a touch straight below the
	                // center gives pi/2, so a is 0.25.
	                float a = (float)Math.atan2(y,x) / 6.283185f;
	                if(a < 0) 
	                {
	                    a += 1;
	                }
		            this.markerPaint.setColor(colorAt(a));
	            }
	            invalidate();
	            return true; 
	        case MotionEvent.ACTION_UP:
	            if(this.dragging)
	            {
	                // The color is delivered only when a press that began on the disc also ends on
	                // it.
	                if(inside) this.listener.onColorPicked(markerPaint.getColor()); 
	                this.dragging = false; 
	                this.invalidate(); 
	                return true;
	            }
	            return true; 
	        default:
	            return true;
	        }
	    }
	}

}
