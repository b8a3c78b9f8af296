/*
 * Shows a centered yes/no dialog with a title and one or more message lines. Either Show overload
 * stores a callback, the text and the title, sets Enable and asks the panel to redraw. Releasing
 * on Yes runs the callback, if one is given, and then closes; releasing on No only closes. All
 * handlers do nothing while Enable is false.
 */
package telrilix.application.Forms;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import telrilix.application.Application;
import telrilix.application.FormComponents.Button;
import telrilix.application.R;
import telrilix.application.helptools.CommonPaints;

public class NoticeQuestion
{
	Bitmap m_form_panel = null;
	Button m_button_form_no = null;
	Button m_button_form_yes = null;
	Paint m_button_text = null;
	
	/** Context request enabled. */
	public boolean Enable = false;
	// Internal variables.
	private Runnable runWhenAccept = null;
	private String[] m_messages = null;
	private String m_label = "";
	
	float screenWidth = 0f;
	float screenHeight = 0f;
	float formWidth = 0f;
	float formHeight = 0f;
	float formX = 0f;
	float formY = 0f;
	float padding = 20f;
	
	// ####################################
	//! Constructor.
	// @param resources Needed bitmaps.
	public NoticeQuestion(Resources resources)
	{
		m_form_panel = BitmapFactory.decodeResource(resources, R.drawable.frm_notice);
		m_button_form_no = new Button(BitmapFactory.decodeResource(resources, R.drawable.button_exit), BitmapFactory.decodeResource(resources, R.drawable.button_exit_pressed), -1, -1);
		m_button_form_yes = new Button(BitmapFactory.decodeResource(resources, R.drawable.button_done), BitmapFactory.decodeResource(resources, R.drawable.button_done_pressed), -1, -1);
		m_button_text = new Paint();
		formWidth = m_form_panel.getWidth();
		formHeight = m_form_panel.getHeight();
	}
	// ####################################
	//! Open context request.
	public void Show(Runnable runnable, String message, String label)
	{
		runWhenAccept = runnable;
		// A single message is wrapped in a one-element array, so OnDraw treats both overloads the
		// same way.
		m_messages = new String[1];
		m_messages[0] = message;
		m_label = label;
		Enable = true;
		//
		m_button_text.setAntiAlias(true);
        m_button_text.setColor( Color.argb(255, 0, 170, 255) );
        m_button_text.setTextAlign(Paint.Align.CENTER);
        //
		Application.This.m_panel.postInvalidate();
	}
	// ####################################
	//! Open context request.
	public void Show(Runnable runnable, String[] message, String label)
	{
		runWhenAccept = runnable;
		m_messages = message;
		m_label = label;
		Enable = true;
		//
		m_button_text.setAntiAlias(true);
        m_button_text.setColor( Color.argb(255, 0, 170, 255) );
        m_button_text.setTextAlign(Paint.Align.CENTER);
        //
		Application.This.m_panel.postInvalidate();
	}
	// ####################################
	//! Close context request.
	public void Close()
	{
		Enable = false;
	}
	// ####################################
	//! Handle Input down.
	// @param mouseX Mouse X position.
	// @param mouseY Mouse Y position.
	public void MouseInput_down(int mouseX, int mouseY)
	{
		if(Enable)
		{
			// Marks a button pressed when the touch goes down on it. The action itself happens
			// only on release.
			m_button_form_no.JustSelectIfMouseOver(mouseX, mouseY);
			m_button_form_yes.JustSelectIfMouseOver(mouseX, mouseY);
		}
	}
	// ####################################
	//! Handle Input move.
	// @param mouseX Mouse X position.
	// @param mouseY Mouse Y position.
	public void MouseInput_move(int mouseX, int mouseY)
	{
		if(Enable)
		{
			
		}
	}
	// ####################################
	//! Handle Input up.
	// @param mouseX Mouse X position.
	// @param mouseY Mouse Y position.
	public void MouseInput_up(int mouseX, int mouseY)
	{
		if(Enable)
		{
			if(m_button_form_no.IsPressed(mouseX, mouseY))
			{
				Close();
			}
			else if(m_button_form_yes.IsPressed(mouseX, mouseY))
			{
				if(runWhenAccept != null)
				{
					// The callback runs before Close, so Enable is still true while it executes.
					runWhenAccept.run();
				}
				Close();
			}
			//
			m_button_form_no.Pressed = false;
			m_button_form_yes.Pressed = false;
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
			formY = screenHeight/2 - formHeight/2;
			// Drawn at the same centered origin as formX and formY, which were computed from the
			// same sizes.
			canvas.drawBitmap(m_form_panel, screenWidth/2  - m_form_panel.getWidth()/2, screenHeight/2 - m_form_panel.getHeight()/2, null);
			
			// Message.
			int lift = 0;
			// Multi-line messages are shifted up 25 px, and lines are spaced 20 px apart. For
			// example, two lines are drawn at formY + 50 and formY + 70, while one line is drawn
			// at formY + 75.
			if(m_messages.length > 1)
				lift = 25;
			
			for(int x = 0; x < m_messages.length; x++)
			{
				canvas.drawText(m_messages[x], formX + formWidth/2, formY + 75 + x*20 - lift, CommonPaints.TextAlertNotice);
				
			}
			
			canvas.drawText(m_label, formX + 20, formY + 30, CommonPaints.OscilloscopePaint);
			
			// Exit button.
			m_button_form_no.X = formX + formWidth - m_button_form_no.Width - padding;
		    m_button_form_no.Y = formY + formHeight - m_button_form_no.Height - padding;
		    Button.drawCanvasButton( m_button_form_no, canvas );
			// Done button.
		    m_button_form_yes.X = formX + formWidth - m_button_form_yes.Width*6  - padding;
		    m_button_form_yes.Y = m_button_form_no.Y;
		    Button.drawCanvasButton( m_button_form_yes, canvas );
			
		}
	}
}
