package telrilix.application.Forms;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import telrilix.application.Application;
import telrilix.application.FormComponents.Button;
import telrilix.application.FormComponents.PointerString;
import telrilix.application.R;
import telrilix.application.helptools.CommonPaints;

// ####################################
//! Virtual keyboard.
public class VirtualKeyboard
{
	/**
	 * Edited in place while the keyboard is open; Close sets it to null.
	 */
	public PointerString CurrentText;
	public String FromSource;
	
	public boolean Enable = false;
	Bitmap m_form_panel = null;

	Button m_button_form_sound_exit;
	Button m_button_form_sound_done;
	String formLabel = null;
	private Runnable runAfterMe = null;
	// Render thread.
	volatile boolean threadOn = false;
	volatile Thread renderThread;
	boolean timeToRender = false;
	String displayText = null;
	
	float screenWidth = 0f;
	float screenHeight = 0f;
	float formWidth = 0f;
	float formHeight = 0f;
	float formX = 0f;
	float formY = 0f;
	float padding = 20f;
	boolean _selected = false;
	
	// ####################################
	//! Constructor.
	// @param resources Needed bitmaps.
	public VirtualKeyboard(Resources resources)
	{
		m_form_panel = BitmapFactory.decodeResource(resources, R.drawable.frm_notice);
		formWidth = m_form_panel.getWidth();
		formHeight = m_form_panel.getHeight();
		m_button_form_sound_exit = new Button(BitmapFactory.decodeResource(resources, R.drawable.button_exit), BitmapFactory.decodeResource(resources, R.drawable.button_exit_pressed), -1, -1);
		m_button_form_sound_done = new Button(BitmapFactory.decodeResource(resources, R.drawable.button_done), BitmapFactory.decodeResource(resources, R.drawable.button_done_pressed), -1, -1);
	}
	// ####################################
	//! Open context request.
	public void Show(PointerString currentText, String fromSource, Runnable runnable)
	{
		runAfterMe = runnable;
		Enable = true;
		FromSource = fromSource;
		CurrentText = currentText;
		formLabel = "Keyboard (" + FromSource + ")";
		Application.This.ShowKeyboard(CurrentText);
		
		// Toggles the cursor blink and redraws the panel.
		threadOn = true;
		// Each Show starts a thread that flips the cursor flag and requests a redraw every 400 ms,
		// so one blink cycle is 800 ms. The thread ends when threadOn is cleared, when a later
		// Show starts another, or when Application.This or its panel becomes null. It checks only
		// after each sleep, so it can run up to 400 ms past Close.
		renderThread = new Thread( new Runnable()
		{
			public void run()
			{ 
	    		try
	    		{
	    			while(threadOn && renderThread == Thread.currentThread() && Application.This != null)
	    			{
		    			timeToRender = !timeToRender;
	    				//
	    				if(Application.This.m_panel != null)
	    					Application.This.m_panel.postInvalidate();
	    				else
	    					threadOn = false;
	    				Thread.sleep( 400 );
	    			}
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
	        } 
		});
		renderThread.start();
	}
	// ####################################
	//! Close context request.
	public void Close()
	{
		//
		Application.This.HideKeyboard();
		//
		Enable = false;
		// Stops the blink thread at its next loop check.
		threadOn = false;
		CurrentText = null;
	}
	// ####################################
	//! Handle Input down.
	// @param mouseX Mouse X position.
	// @param mouseY Mouse Y position.
	public void MouseInput_down(int mouseX, int mouseY)
	{
		// Which button?
		if(!m_button_form_sound_exit.JustSelectIfMouseOver(mouseX, mouseY) && !m_button_form_sound_done.JustSelectIfMouseOver(mouseX, mouseY))
		{
			// Select field?
			if(mouseX > (formX + padding + 4) && mouseX < (formX + formWidth - padding - 4) && mouseY > (formY + padding + 20) && mouseY < (formY + padding + 57) )
			{
				// This is the same rectangle as the text field drawn in OnDraw. A press inside it
				// highlights the field and shows the system keyboard again.
				_selected = true;
				//
				Application.This.ShowKeyboard(CurrentText);
			}
		}
	}
	// ####################################
	//! Handle Input move.
	// @param mouseX Mouse X position.
	// @param mouseY Mouse Y position.
	public void MouseInput_move(int mouseX, int mouseY)
	{
		// Is there press button?
		if(m_button_form_sound_exit.Pressed || m_button_form_sound_done.Pressed)
		{
		} 
	}
	// ####################################
	//! Handle Input up.
	// @param mouseX Mouse X position.
	// @param mouseY Mouse Y position.
	public void MouseInput_up(int mouseX, int mouseY)
	{
		// Cleared on any release so the highlight lasts only while the press is held.
		_selected = false;
		// Which button?
		if(m_button_form_sound_exit.IsPressed(mouseX, mouseY))
		{
			Close();
			m_button_form_sound_exit.Pressed = false;
		}
		else if(m_button_form_sound_done.IsPressed(mouseX, mouseY))
		{
			// Empty text becomes "Untitled". This must happen before Close, which sets CurrentText
			// to null.
			if(CurrentText.PointerString.length() == 0)
			{
				CurrentText.PointerString = "Untitled";
			}
			Close();
			//
			if(runAfterMe != null)
			{
				// Runs after Close, so CurrentText is already null here; the action must hold its
				// own reference to the edited text.
				runAfterMe.run();
			}
			m_button_form_sound_done.Pressed = false;
		}
		else
		{
			m_button_form_sound_exit.Pressed = false;
			m_button_form_sound_done.Pressed = false;
		}
	}
	// ####################################
	//! On Draw
	public void OnDraw(Canvas canvas)
	{
		if(Enable)
		{
			screenWidth = canvas.getWidth();
			screenHeight = canvas.getHeight();
			formX = screenWidth/2 - formWidth/2;
			// The panel sits 70 px above the screen centre, with the text field and buttons placed
			// relative to it.
			formY = screenHeight/2 - formHeight/2 - 70;
			canvas.drawBitmap(m_form_panel, formX, formY, null);
			canvas.drawText(formLabel, formX + 20, formY + 30, CommonPaints.OscilloscopePaint);
			//
			if(_selected)
			{
				Paint p = new Paint();
				p.setColor(Color.rgb(0, 130, 205));
				canvas.drawRect( (formX + padding + 4), formY + padding + 20, (formX + formWidth - padding - 4), (formY + padding + 57), p );
			}
			else
			{
				canvas.drawRect( (formX + padding + 4), formY + padding + 20, (formX + formWidth - padding - 4), (formY + padding + 40f + 17f), CommonPaints.BLACK );
			}
			// Draw text, only the last 18 characters.
			displayText = CurrentText.PointerString;
			int length = displayText.length();
			// Only the last 18 characters are shown: a 25-character text is displayed from index
			// 7.
			if(length > 18)
			{
				displayText = displayText.substring(length - 18);
			}
			canvas.drawText(displayText, formX + padding + 6, formY + padding + 40f + 4f, CommonPaints.TextGlassMono);
			// Blinking cursor.
			if( timeToRender )
			{
				// The cursor advances 9.2 px per shown character; with 18 characters it sits 165.6
				// px right of formX + padding + 10.
				float caretX = formX + padding + 10 + displayText.length()*9.2f;
				canvas.drawLine(caretX, formY + padding + 40f - 10f, caretX, formY + padding + 49f, CommonPaints.TextGlassMono);
			}
			
			// Exit button.
			m_button_form_sound_exit.X = formX + formWidth - m_button_form_sound_exit.Width - padding;
		    m_button_form_sound_exit.Y = formY + formHeight - m_button_form_sound_exit.Height - padding;
		    Button.drawCanvasButton( m_button_form_sound_exit, canvas );
			// Done button.
		    m_button_form_sound_done.X = formX + formWidth - m_button_form_sound_exit.Width - padding - 40f;
		    m_button_form_sound_done.Y = m_button_form_sound_exit.Y;
		    Button.drawCanvasButton( m_button_form_sound_done, canvas );
		}
	}
}
