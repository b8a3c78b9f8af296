/*
 * Turns a vertical drag that starts on a bitmap button into whole scroll steps. Mouse_down over
 * the button starts a drag, and each Mouse_move stores the steps moved since the last reference
 * point in MovingValue. Mouse_up ends the drag, and the caller reads and resets the steps with
 * GetMovingValueAndClearIt.
 */
package telrilix.application.FormComponents;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class ButtonScroll {
	
    public float X, Y;
    public float Width, Height; 
    public Bitmap bitmap = null;
    public Bitmap bitmap_pressed = null;
    public Bitmap bitmap_dissabled = null;
    public boolean Dissabled = false;
    public boolean Pressed = false;
    private boolean mouse_moving = false;
    private int mouse_start_y = 0;
    
    public int MovingValue = 0;
    
    public ButtonScroll(Bitmap button, Bitmap button_pressed, float left, float top)
    {
    	bitmap = button;
    	bitmap_pressed = button_pressed;
    	X = left;
    	Y = top;
    	Width = bitmap.getWidth();
    	Height = bitmap.getHeight();
    }
    
    public ButtonScroll(Bitmap button, Bitmap button_pressed, Bitmap button_dissabled, float left, float top)
    {
    	bitmap = button;
    	bitmap_pressed = button_pressed;
    	bitmap_dissabled = button_dissabled;
    	X = left;
    	Y = top;
    	Width = bitmap.getWidth();
    	Height = bitmap.getHeight();
    }
	
    public boolean IsPressed(float mouseX, float mouseY)
    {
    	return ((Dissabled) ? false : (mouseX > X && mouseX < X+Width && mouseY > Y && mouseY < Y+Height && Pressed));
    }
    
    public boolean IsMouseOver(float mouseX, float mouseY)
	{
		if (Dissabled)
			return false;
		return (mouseX > X && mouseX < X+Width && mouseY > Y && mouseY < Y+Height);
	}
    
	public Bitmap RenderButton()
	{
		// With no disabled bitmap, a disabled button shows its normal or pressed bitmap. A pressed
		// button without a pressed bitmap shows the normal one.
		if (bitmap_dissabled != null && Dissabled)
			return bitmap_dissabled;
		return (Pressed) ? ((bitmap_pressed != null) ? bitmap_pressed : bitmap) : bitmap;
	} 
	public static void drawCanvasButtonScroll(ButtonScroll button, Canvas canvas)
	{
		canvas.drawBitmap(button.RenderButton(), button.X, button.Y, null);
	}
	
	/* mouse functions */
	public void Mouse_down(int x, int y)
	{
		if (Dissabled)
			return;
		
		if (IsMouseOver(x, y))
		{
			Pressed = true;
			mouse_moving = true;
			mouse_start_y = y;
		}
	}
	
	public void Mouse_move(int x, int y)
	{
		if (Dissabled)
			return;
		
		if (mouse_moving)
		{
			// Every 10 pixels is one step, truncated toward zero. The reference point moves only
			// when a step is produced, so small moves add up: from 100, y=107 gives 0 and keeps
			// 100, then y=125 gives 2 and moves it to 125. Each move overwrites MovingValue rather
			// than adding to it.
			MovingValue = (y - mouse_start_y) / 10;
			if (MovingValue != 0)
				mouse_start_y = y;
		}
	}
	
	public void Mouse_up(int x, int y)
	{
		if (Dissabled)
			return;
		
		mouse_moving = false;
		Pressed = false;
	}
	
	/**
	 * Returns the steps from the latest move and resets them so they are read once.
	 */
	public int GetMovingValueAndClearIt()
	{
		int toReturn = MovingValue;
		MovingValue = 0;
		return toReturn;
	}
}
