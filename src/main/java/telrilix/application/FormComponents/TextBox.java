/*
 * A canvas text field whose text lives in a shared PointerString. A tap inside it hands that
 * object to Application.This.ShowKeyboard and tints the background for one frame. StartRender runs
 * a thread that flips caret visibility every 400 ms and asks the panel to redraw. OnDraw paints
 * the background, the text, cut to fit, and the caret when it is visible.
 */
package telrilix.application.FormComponents;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import telrilix.application.Application;

public class TextBox
{
	public boolean Enable = false;
	Thread renderThread;
	public float X = 0;
	public float Y = 0;
	public float Width = 0;
	public float Height = 20;
	public PointerString Text = new PointerString();
	public String TextboxName = "Textbox";
	
	private Paint m_backcolor = new Paint();
	private Paint m_selectcolor = new Paint();
	private Paint m_textcolor = new Paint();
	
	public TextBox(String textboxName)
	{
		TextboxName = textboxName;
		m_backcolor.setColor(Color.BLACK);
		m_textcolor.setColor(Color.rgb(0, 170, 255));
		m_selectcolor.setColor(Color.argb(100, 0, 170, 255));
		m_textcolor.setTextSize(14);
		m_textcolor.setAntiAlias(true);
		m_textcolor.setTypeface(Typeface.MONOSPACE);
	}
	
	/**
	 * Release and StopRender both clear threadOn; the render loop checks it on each pass and then
	 * ends.
	 */
	public void Release()
	{
		threadOn = false;
	}
	
	public void StartRender()
	{
		threadOn = true;
		renderThread = new Thread(new Runnable() 
		{
			long time = 1;
			long hold = 400;
			long old_time = 0;
			
			@Override public void run() 
			{
				// Checks the clock on every pass and acts only once 400 ms have gone by since the
				// last flip.
				while(threadOn && Application.This != null)
				{			
					time = System.currentTimeMillis();
					
					if(time > old_time + hold )
					{
						timeToRender = !timeToRender;

						// With no panel to invalidate, the thread stops itself.
						if(Application.This.m_panel != null)
							Application.This.m_panel.postInvalidate();
						else
							threadOn = false;
						
						old_time = time;
					}
				}
			}
		});
		renderThread.start();
	}	
	
	public void StopRender()
	{
		threadOn = false;
	}
	
	public void MouseInput_down(int x, int y)
	{
		if(!Enable)
			return;
	}
	
	public void MouseInput_move(int x, int y)
	{
		if(!Enable)
			return;
		
	}
	
	public void MouseInput_up(int x, int y)
	{
		if(!Enable)
			return;
		
		if( x > X && x < X + Width &&
			y > Y && y < Y + Height)
		{
			Application.This.ShowKeyboard(Text);
			// OnDraw draws with this colour once and then resets it to black, so the highlight
			// lasts one frame.
			m_backcolor.setColor(Color.rgb(0, 130, 205));
		}
	}

	/**
	 * Written by both the UI side and the render thread.
	 */
	volatile boolean threadOn = false;
	boolean timeToRender = false;
	
	public void OnDraw(Canvas canvas) 
	{
		if(!Enable)
			return;
		
		//Draw background
		canvas.drawRect(X, Y, X + Width, Y + Height, m_backcolor);
		m_backcolor.setColor(Color.BLACK);
		
		String renderText = Text.PointerString;
		
		// Text over 15 characters shows its first 13 plus "~".
		if(Text.PointerString.length() > 15)
			renderText = Text.PointerString.substring(0, 13) + "~";
		
		canvas.drawText(renderText, X + 3, Y + 14, m_textcolor);
		
		
		if(timeToRender)
		{
			// Assumes about 8.7 pixels per monospace character at size 14. Example: 5 characters
			// put the caret at X + 47.5.
			float caretX = X + 4 + (renderText.length() * 8.7f);
			canvas.drawLine(caretX, Y + 2,  caretX,  Y + 16, m_textcolor);
		}
	}
	

}
