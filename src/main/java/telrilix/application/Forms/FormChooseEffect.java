/*
 * Lets the user pick an effect plugin for one effect slot of an FXModule. Show lists the name of
 * every entry in FXModule.EffectPlugins. On Done, the selected name is passed to CreateEffect on
 * that slot, and TrackChanged is called with the module index. Exit closes the form without
 * changing anything. As in the other forms, positions are computed in OnDraw and reused for mouse
 * hit tests.
 */
package telrilix.application.Forms;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import telrilix.application.FormComponents.Button;
import telrilix.application.FormComponents.Listbox;
import telrilix.application.R;
import telrilix.application.SoundEngine.FXModule;
import telrilix.application.SoundEngine.Track;
import telrilix.application.SoundEngine.mVE_Plugins._mVE_base;
import telrilix.application.helptools.CommonPaints;

public class FormChooseEffect {

	//form components & images
	Bitmap m_form_panel = null;
	Button m_button_form_sound_exit = null;
	Button m_button_form_sound_done = null; 
	Listbox m_listbox_effects = null;
	Paint m_button_text = null;
	//other fields
	public boolean Enable = false;
	public FXModule Channel = null;
	private int fxmoduleIndex = -1;
	/**
	 * Slot in Channel.Effects that receives the chosen effect, set by Show together with Channel
	 * and fxmoduleIndex.
	 */
	public int FXIndex = -1;

	public FormChooseEffect(Resources res)
	{
		//form panel
		m_form_panel = BitmapFactory.decodeResource(res, R.drawable.frm_notice);
		
		//buttons exit & done(choose)
		m_button_form_sound_exit = new Button(BitmapFactory.decodeResource(res, R.drawable.button_exit), BitmapFactory.decodeResource(res, R.drawable.button_exit_pressed), -1,-1);
		m_button_form_sound_done = new Button(BitmapFactory.decodeResource(res, R.drawable.button_done), BitmapFactory.decodeResource(res, R.drawable.button_done_pressed), -1,-1);
		m_button_text = new Paint();
		
		//listbox
		m_listbox_effects = new Listbox();
		m_listbox_effects.SelectorVisible = true;
		m_listbox_effects.TextHorizontOffset = 6;
		
		formWidth = m_form_panel.getWidth();
		formHeight = m_form_panel.getHeight();
		
		m_listbox_effects.Width = 140;
		m_listbox_effects.Height = 110;
		m_listbox_effects.Enable = true;

		
	}

	/** Show form */
	public void Show(FXModule ch, int FX, int channelIndex)
	{
		
		//clear & set channel
		m_listbox_effects.Clear();
		// The list is cleared before being refilled, so showing the form again does not duplicate
		// the names.
		Channel = ch;
		FXIndex = FX;
		fxmoduleIndex = channelIndex;
		//show
		Enable = true;
		
		m_button_text.setAntiAlias(true);
		m_button_text.setColor(Color.argb(255, 0, 170,255));
		m_button_text.setTextAlign(Paint.Align.CENTER); 
		
		
		//create list of effect names
		for(_mVE_base plug : FXModule.EffectPlugins)
			m_listbox_effects.Add(plug.EffectName);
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
			m_listbox_effects.MouseInput_down(X, Y);
			
			m_button_form_sound_exit.JustSelectIfMouseOver(X, Y);
			m_button_form_sound_done.JustSelectIfMouseOver(X, Y);
			
		}
	}


	/** Mouse move */
	public void MouseInput_move(int X, int Y)
	{
		if(Enable)
		{
			m_listbox_effects.MouseInput_move(X, Y);
		
		}
	}

	


	/** Mouse release */
	public void MouseInput_up(int X , int Y)
	{
		if(Enable)
		{
			// The listbox handles the release first, so Done uses the selection as updated by this
			// same release.
			m_listbox_effects.MouseInput_up(X, Y);
			
			//button exit
			if(m_button_form_sound_exit.IsPressed(X,Y))
			{
				Close();
			}
			else
			if(m_button_form_sound_done.IsPressed(X,Y))
			{
				//choose effect
				Channel.Effects[FXIndex].CreateEffect(m_listbox_effects.GetSelectedItem());
				
				//channel changed, because sound needs to be handled...
				Track.TrackChanged(fxmoduleIndex);
				
				Close();
			}
			
			
			
			//reset buttons
			m_button_form_sound_exit.Pressed = false;
			// Both buttons are reset after every release, whether or not one of them fired.
			m_button_form_sound_done.Pressed = false;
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
			
			formX = (screenWidth/2f) - (formWidth/2f);
			formY = (screenHeight/2f) - (formHeight/2f);
			
			//paint form
			canvas.drawBitmap(m_form_panel,screenWidth/2f - m_form_panel.getWidth()/2,screenHeight/2f - m_form_panel.getHeight()/2,null);
			canvas.drawText("Choose effect", formX + padding,formY + 30, CommonPaints.OscilloscopePaint);
			
			//paint buttons exit & done
			m_button_form_sound_exit.X = formX +formWidth -m_button_form_sound_exit.Width - padding;
			m_button_form_sound_exit.Y = formY + formHeight - m_button_form_sound_exit.Height - padding;
			Button.drawCanvasButton(m_button_form_sound_exit,canvas);
			// Done sits 40 pixels to the left of Exit, on the same row.
			m_button_form_sound_done.X = formX +formWidth -m_button_form_sound_exit.Width - padding  - 40;
			m_button_form_sound_done.Y = m_button_form_sound_exit.Y;
			Button.drawCanvasButton(m_button_form_sound_done,canvas);
			
			//paint form components
			m_listbox_effects.X = formX +  padding;
			// The list starts 20 pixels below the top padding, leaving room for the "Choose
			// effect" caption drawn at formY + 30.
			m_listbox_effects.Y = formY + padding + 20;
			m_listbox_effects.OnDraw(canvas);
		}
		
	}

}
