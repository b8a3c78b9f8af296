/*
 * Draws bitmap buttons on an Android Canvas and tracks their pressed and disabled state from
 * pointer coordinates. The hit area is the top-left X, Y plus the size of the normal bitmap. The
 * select methods set Pressed from a pointer position, RenderButton picks the bitmap for the
 * current state, and the static draw methods draw that bitmap with optional centred text. Disabled
 * buttons report no hits and cannot become pressed through the select methods.
 */
package telrilix.application.FormComponents;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class Button {
	/**
	 * Shared by all buttons: light blue text normally, near-black text while pressed.
	 */
	private static Paint m_button_text = new Paint();
	private static Paint m_button_text_selected = new Paint();
	static {
		m_button_text.setAntiAlias(true);
		m_button_text.setFakeBoldText(true);
		m_button_text.setColor(Color.rgb(150, 210, 255));
		m_button_text.setTextSize(10.0f);
		m_button_text.setTextAlign(Paint.Align.CENTER);
		
		m_button_text_selected.setAntiAlias(true);
		m_button_text_selected.setFakeBoldText(true);
		m_button_text_selected.setColor(Color.rgb(11, 11, 11));
		m_button_text_selected.setTextSize(10.0f);
		m_button_text_selected.setTextAlign(Paint.Align.CENTER);
	}
	
    public float X, Y;
    public float Width, Height; 
    public Bitmap bitmap = null;
    public Bitmap bitmap_pressed = null;
    public Bitmap bitmap_dissabled = null;
    private boolean Dissabled = false;
    public boolean Pressed = false;
    public String Text = null;
    
    
    /**
     * The normal bitmap must be non-null because its size becomes the hit area.
     */
    public Button(Bitmap button, Bitmap button_pressed, float left, float top)
    {
    	bitmap = button;
    	bitmap_pressed = button_pressed;
    	X = left;
    	Y = top;
    	Width = bitmap.getWidth();
    	Height = bitmap.getHeight();
    }
    
    public Button(Bitmap button, Bitmap button_pressed, Bitmap button_dissabled, float left, float top)
    {
    	bitmap = button;
    	bitmap_pressed = button_pressed;
    	bitmap_dissabled = button_dissabled;
    	X = left;
    	Y = top;
    	Width = bitmap.getWidth();
    	Height = bitmap.getHeight();
    }
    
    public Button(Bitmap button, Bitmap button_pressed, Bitmap button_dissabled, float left, float top, String text)
    {
    	Text = text;
    	bitmap = button;
    	bitmap_pressed = button_pressed;
    	bitmap_dissabled = button_dissabled;
    	X = left;
    	Y = top;
    	Width = bitmap.getWidth();
    	Height = bitmap.getHeight();
    }
    
    public void Dissable(boolean dissable)
    {
    	Dissabled = dissable;
    }
    
    /**
     * Clears Pressed only when disabling with unSelect set. Re-enabling leaves Pressed as it was.
     */
    public void Dissable(boolean dissable, boolean unSelect)
    {
    	Dissabled = dissable;
    	if (unSelect && Dissabled)
    		Pressed = false;
    }
    
    public boolean IsDissabled()
    {
    	return Dissabled;
    }
    
    /**
     * True only when the pointer is inside and the button is already marked pressed.
     */
    public boolean IsPressed(float mouseX, float mouseY)
    { return ((Dissabled) ? false : (mouseX > X && mouseX < X+Width && mouseY > Y && mouseY < Y+Height && Pressed)); }
    
    /* RETURNS TRUE OR FALSE DEPENS ON IF THE MOUSE IS OVER THE BUTTON OR NOT */
	public boolean SelectIfMouseOver(float mouseX, float mouseY)
	{
		if (Dissabled)
			return false;
		
		// Edges are excluded: a point exactly on X or X+Width is outside.
		if (mouseX > X && mouseX < X+Width && mouseY > Y && mouseY < Y+Height)
		{
			Pressed = true;
			return true;
		}
		
		// Moving off the button clears the pressed state.
		Pressed = false;
		return false;
	}
	
	/* RETURNS TRUE OR FALSE DEPENS ON IF THE MOUSE IS OVER THE BUTTON OR NOT */
	/* JUST SETS THE PRESSED FLAG TO TRUE */
	public boolean JustSelectIfMouseOver(float mouseX, float mouseY)
	{
		if (Dissabled)
			return false;
		
		if (mouseX > X && mouseX < X+Width && mouseY > Y && mouseY < Y+Height)
		{
			Pressed = true;
			return true;
		}
		
		// A miss leaves Pressed unchanged, so an earlier press survives.
		return false;
	}
	
	/* RETURNS THE BITMAP FOR THE CURRENT BUTTON STATE */
	public Bitmap RenderButton()
	{
		// Without a disabled bitmap, a disabled button still shows its normal or pressed bitmap.
		if (bitmap_dissabled != null && Dissabled)
			return bitmap_dissabled;
		
		return ((Pressed) ? bitmap_pressed : bitmap);
	}
	
	public boolean IsMouseOver(float mouseX, float mouseY)
	{
		if (Dissabled)
			return false;
		return (mouseX > X && mouseX < X+Width && mouseY > Y && mouseY < Y+Height);
	}
	
	/* drawing a button on a canvas */
	public static void drawCanvasButton(Button button, Canvas canvas)
	{
		canvas.drawBitmap(button.RenderButton(), button.X, button.Y, null);

		// Text is centred horizontally with its baseline at the vertical middle, dark while
		// pressed.
		if (button.Text != null)
			if (button.Pressed)
				canvas.drawText(button.Text, button.X + button.Width / 2, button.Y + button.Height / 2, m_button_text_selected);
			else
				canvas.drawText(button.Text, button.X + button.Width / 2, button.Y + button.Height / 2, m_button_text);	
	}
	
	/**
	 * Uses the caller's paint whatever the pressed state.
	 */
	public static void drawCanvasButton(Button button, Canvas canvas, Paint buttonPaint)
	{
		canvas.drawBitmap(button.RenderButton(), button.X, button.Y, null);

		if (button.Text != null)
			canvas.drawText(button.Text, button.X + button.Width / 2, button.Y + button.Height / 2, buttonPaint);	
	}
}
