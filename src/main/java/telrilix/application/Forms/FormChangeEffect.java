/*
 * Shows a small centered menu for one effect slot of an FXModule, offering Modify, New and Delete.
 * Show stores the module, the slot index and the module's index. Modify and New open the effect
 * panel or the effect chooser with that same trio and close this menu. Delete clears the slot
 * directly and tells the engine the module changed. Button positions are set in OnDraw, and the
 * mouse handlers hit-test against the positions from the most recent draw.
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
import telrilix.application.SoundEngine.FXModule;
import telrilix.application.SoundEngine.Track;
import telrilix.application.helptools.CommonPaints;

/*
 * This form is for:
 * 		-Modifying effect on channel
 * 		-Creating new effect on channel
 * 	    -Deleting effect from channel
 * */
public class FormChangeEffect {

	//form components & images
	Bitmap m_form_panel = null;
	Button m_button_form_sound_exit = null;
	Button m_button_form_modify = null;
	Button m_button_form_new = null;
	Button m_button_form_delete = null;
	Paint m_button_text = null;
	//other fields
	public boolean Enable = false;
	
	/**
	 * The effect module being edited. Together with FXIndex, which is the slot within its Effects
	 * array, and fxmoduleIndex, which is the index passed to Track.TrackChanged, it is forwarded
	 * unchanged to the next form.
	 */
	public FXModule Channel = null;
	private int fxmoduleIndex = -1;
	public int FXIndex = -1;
	

	public FormChangeEffect(Resources res)
	{
		//form panel
		m_form_panel = BitmapFactory.decodeResource(res, R.drawable.frm_notice);

		//buttons exit, modify, new & delete
		m_button_form_sound_exit = new Button(BitmapFactory.decodeResource(res, R.drawable.button_exit), BitmapFactory.decodeResource(res, R.drawable.button_exit_pressed), -1,-1);
		m_button_form_modify = new Button(BitmapFactory.decodeResource(res, R.drawable.button_big_black), BitmapFactory.decodeResource(res, R.drawable.button_big_black_pressed), -1,-1);
		m_button_form_new  = new Button(BitmapFactory.decodeResource(res, R.drawable.button_big_black), BitmapFactory.decodeResource(res, R.drawable.button_big_black_pressed), -1,-1);
		m_button_form_delete  = new Button(BitmapFactory.decodeResource(res, R.drawable.button_big_black), BitmapFactory.decodeResource(res, R.drawable.button_big_black_pressed), -1,-1);
		
		m_button_text = new Paint();
		
		//set up some values
		formWidth = m_form_panel.getWidth();
		formHeight = m_form_panel.getHeight();
	}

	/** Show form */
	public void Show(FXModule ch,int fx, int chIndex)
	{
		Channel = ch;
		FXIndex = fx;
		fxmoduleIndex = chIndex;
		
		// Button captions are reassigned on every Show; the constructor leaves them unset.
		m_button_form_modify.Text = "Modify";
		m_button_form_new.Text = "New";
		m_button_form_delete.Text = "Delete";
		
		Enable = true;
		
		m_button_text.setAntiAlias(true);
		m_button_text.setColor(Color.argb(255, 0, 170,255));
		m_button_text.setTextAlign(Paint.Align.CENTER); 
		
	}
	
	/** Close this form */
	public void Close()
	{
		Enable = false;
	}

	

	
	/*****************************************************************
	 ****************************************************************/

	/** Mouse press down */
	public void MouseInput_down(int X, int Y)
	{
		if(Enable)
		{
			// A press only marks the button under the pointer. The action runs on release in
			// MouseInput_up, and only if IsPressed confirms it.
			m_button_form_sound_exit.JustSelectIfMouseOver(X, Y);
			m_button_form_modify.JustSelectIfMouseOver(X, Y);
			m_button_form_new.JustSelectIfMouseOver(X, Y);
			m_button_form_delete.JustSelectIfMouseOver(X, Y);
		}
	}


	/** Mouse move */
	public void MouseInput_move(int X, int Y)
	{
		if(Enable)
		{
		}
	}

	


	/** Mouse release */
	public void MouseInput_up(int X , int Y)
	{
		if(Enable)
		{
			
			
			//button exit
			if(m_button_form_sound_exit.IsPressed(X,Y))
			{
				Close();
			}
			else
			//button modify
			if(m_button_form_modify.IsPressed(X,Y))
			{
				// Hands the same module, slot and index to the effect panel form, then closes this
				// menu so that only the new form stays enabled.
				Application.This.m_panel.midiArea.m_frmEffectPanel.Show(Channel,FXIndex,fxmoduleIndex);
				Close();
			}
			else
			//button new
			if(m_button_form_new.IsPressed(X,Y))
			{
				// The chooser replaces the slot's effect with a newly picked one using the same
				// indices.
				Application.This.m_panel.midiArea.m_frmChooseEffect.Show(Channel,FXIndex,fxmoduleIndex);
				Close();
			}
			else
			//button delete
			if(m_button_form_delete.IsPressed(X,Y))
			{
				// Clears the effect in the slot, then calls TrackChanged with the module index so
				// the engine updates the sound.
				Channel.Effects[FXIndex].Clear();
				Track.TrackChanged(fxmoduleIndex);
				Close();
			}
			
			
			
			//reset buttons
			m_button_form_sound_exit.Pressed = false;
			// All four buttons are reset after any release, so none stays drawn as pressed.
			m_button_form_modify.Pressed = false;
			m_button_form_new.Pressed = false;
			m_button_form_delete.Pressed = false;
		}
	}


	float screenWidth = 0, screenHeight = 0; 
	float formWidth =0, formHeight = 0;
	float formX = 0, formY = 0;
	float padding = 20;

	/** Draw this form */
	public void OnDraw(Canvas canvas)
	{
		if(Enable)
		{
			screenWidth = canvas.getWidth();
			screenHeight = canvas.getHeight();
			
			// formX and formY center the panel's measured size on the canvas, and the caption and
			// buttons are placed relative to them.
			formX = (screenWidth/2f) - (formWidth/2f);
			formY = (screenHeight/2f) - (formHeight/2f);
			
			
			//paint form
			canvas.drawBitmap(m_form_panel,screenWidth/2f - m_form_panel.getWidth()/2,screenHeight/2f - m_form_panel.getHeight()/2,null);
			canvas.drawText("Change effect", formX + padding,formY + 30, CommonPaints.OscilloscopePaint);

			//modify, new, delete button
			m_button_form_modify.X = formX + padding;
			m_button_form_modify.Y = formY + padding + 30;
			Button.drawCanvasButton(m_button_form_modify, canvas);
			// Modify is aligned to the left padding, New is centered on the panel and Delete is
			// aligned to the right padding. All three use Modify's width and share its Y position.
			m_button_form_new.X = formX + formWidth/2f - m_button_form_modify.Width/2f;
			m_button_form_new.Y = m_button_form_modify.Y;
			Button.drawCanvasButton(m_button_form_new, canvas);
			m_button_form_delete.X = formX + formWidth - padding - m_button_form_modify.Width;
			m_button_form_delete.Y =  m_button_form_modify.Y;
			Button.drawCanvasButton(m_button_form_delete, canvas);
			
			
			//paint button exit
			m_button_form_sound_exit.X = formX +formWidth -m_button_form_sound_exit.Width - padding;
			m_button_form_sound_exit.Y = formY + formHeight - m_button_form_sound_exit.Height - padding;
			Button.drawCanvasButton(m_button_form_sound_exit,canvas);
			
		}
	}

}
