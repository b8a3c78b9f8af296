/*
 * Shows a centered dialog for one track: choose a sound from folder-based lists, set its FX
 * channel (1 to 16) and its attack and release (0 to 256), then confirm or cancel. Show loads the
 * track's current values into the form's own fields and builds the list and the sliders. The mouse
 * handlers change only those fields. The track is written only when Done is released. OnDraw sets
 * every widget's position from the canvas size on each frame. Each handler and OnDraw does nothing
 * while Enable is false.
 */
package telrilix.application.Forms;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import telrilix.application.Application;
import telrilix.application.FormComponents.Button;
import telrilix.application.FormComponents.ButtonScroll;
import telrilix.application.FormComponents.Listbox;
import telrilix.application.FormComponents.Slider;
import telrilix.application.R;
import telrilix.application.SoundEngine.Track;
import telrilix.application.helptools.CommonPaints;
import telrilix.application.helptools.FolderHandler;

// ####################################
//! Track settings.
public class FormTrackSettings
{
	Bitmap m_form_panel = null;
	Button m_button_form_sound_exit = null;
	Button m_button_form_sound_done = null;
	ButtonScroll m_button_form_sound_fx_updown = null;
	Listbox m_listbox_instruments = null;
	Slider m_slider_attack = null;
	Slider m_slider_release = null;
	/** Context request enabled. */
	public boolean Enable = false;
	// Internal variables.
	private Track RefTrack = null;
	
	private float m_attack = 0f;
	private float m_release = 0f;
	private int m_fxChannel = 0;
	
	
	/**
	 * Full range of the attack and release sliders; raw slider values are scaled to 0..256.
	 */
	float valueMax = 256f;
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
	public FormTrackSettings(Resources resources)
	{
		// The panel bitmap's size sets the form's width and height, and OnDraw uses these to
		// center it.
		m_form_panel = BitmapFactory.decodeResource(resources, R.drawable.form_base_400x400);
		formWidth = m_form_panel.getWidth();
		formHeight = m_form_panel.getHeight();
		m_button_form_sound_exit = new Button(BitmapFactory.decodeResource(resources, R.drawable.button_exit), BitmapFactory.decodeResource(resources, R.drawable.button_exit_pressed), -1, -1);
		m_button_form_sound_done = new Button(BitmapFactory.decodeResource(resources, R.drawable.button_done), BitmapFactory.decodeResource(resources, R.drawable.button_done_pressed), -1, -1);
		m_listbox_instruments = new Listbox();
		m_listbox_instruments.Width = 145;
		m_listbox_instruments.Height = 206;
		m_listbox_instruments.Enable = true;
		m_button_form_sound_fx_updown = new ButtonScroll(BitmapFactory.decodeResource(resources, R.drawable.button_updown), BitmapFactory.decodeResource(resources, R.drawable.button_updown_pressed), -1, -1);
	}
	// ####################################
	//! Open context request.
	public void Show(Track refTrack)
	{
		Enable = true;
		RefTrack = refTrack;
		// The list is rebuilt on each Show, so folder changes made between openings show up. It
		// starts with a fixed "none" entry at index 0.
		m_listbox_instruments.Clear();
		m_listbox_instruments.Add("none");
		LoadInstruments();
		LoadInstrumentsLooped();
		LoadDrums();
		// Selects index 2 by default. When the Instruments folder exists, this is the first entry
		// under its header. TrySelect then moves the selection to the track's stored instrument
		// name, if the track has one.
		m_listbox_instruments.SelectedItem = 2;
		if( refTrack.Instrument != null )
		{
			m_listbox_instruments.TrySelect(refTrack.Instrument );
		}
		// Instrument fx channel.
		m_fxChannel = refTrack.FXModuleID;
		// Instrument properties
		m_attack = RefTrack.Attack;
		m_release = RefTrack.Release;
		
		// Create attack and release sliders.
		m_slider_attack = new Slider(BitmapFactory.decodeResource(Application.GetResources, R.drawable.button_mix), null, -1, -1);
		m_slider_attack.SliderVertical = true;
		m_slider_attack.LengthVertical = 50;
		// The position is inverted so that higher values sit nearer position 0: 50 - 50*value/256.
		// For example, attack 128 gives 50 - 25 = 25, attack 0 gives 50, and attack 256 gives 0.
		m_slider_attack.PositionVertical = (int)(50f/valueMax*valueMax - 50f/valueMax*m_attack);
		m_slider_attack.RenderTrack = true;
		//
		m_slider_release = new Slider(BitmapFactory.decodeResource(Application.GetResources, R.drawable.button_mix), null, -1, -1);
		m_slider_release.SliderVertical = true;
		m_slider_release.LengthVertical = 50;
		m_slider_release.PositionVertical = (int)(50f/valueMax*valueMax - 50f/valueMax*m_release);
		m_slider_release.RenderTrack = true;
	}
	// ####################################
	//! Close context request.
	public void Close()
	{
		Enable = false;
	}
	// ####################################
	//! Load list of instruments to listbox.
	private void LoadInstruments()
	{
		// Find Directory.
		m_listbox_instruments.Add( ".Instruments:" );
		// Only the names of subfolders are listed. Files in this folder are skipped.
		String Folder = FolderHandler.StartupPath + "Instruments";
		File dir = new File(Folder);
	    if (dir!=null && dir.isDirectory())
	    {
		    String[] list = dir.list();
		    ArrayList<String> Items = new ArrayList<String>();
	    	// Create list.
		    for (int x = 0; x < list.length; x++)
		    {
		    	File item = new File(Folder + "/" + list[x]);
		    	if(item.isDirectory())
					Items.add(list[x]);
		    }
		    // Fill the listbox.
		    Collections.sort(Items);
	    	// If the folder exists but has no subfolders, one placeholder row is added. If the
	    	// folder is missing, only the header row appears.
	    	boolean isEmpty = true;
		    for (int x = 0; x < Items.size(); x++)
			{
		    	isEmpty = false;
		    	// Each entry is prefixed with one letter for its section ("i" here, "l" and "d" in
		    	// the other loaders). Done passes the entry text, prefix included, to
		    	// LoadSoundBank.
		    	m_listbox_instruments.Add( "i" + Items.get(x) );
			}
		    if(isEmpty)
		    {
		    	m_listbox_instruments.Add( "iEmty" );
		    }
	    }
	}
	// ####################################
	//! Load list of looped instruments to listbox.
	private void LoadInstrumentsLooped()
	{
		// Find Directory.
		m_listbox_instruments.Add( ".Looped instruments:" );
		String Folder = FolderHandler.StartupPath + "Instruments looped";
		File dir = new File(Folder);
	    if (dir!=null && dir.isDirectory())
	    {
		    String[] list = dir.list();
		    ArrayList<String> Items = new ArrayList<String>();
	    	// Create list.
		    for (int x = 0; x < list.length; x++)
		    {
		    	File item = new File(Folder + "/" + list[x]);
		    	if(item.isDirectory())
					Items.add(list[x]);
		    }
		    // Fill the listbox.
		    Collections.sort(Items);
	    	boolean isEmpty = true;
		    for (int x = 0; x < Items.size(); x++)
			{
		    	isEmpty = false;
		    	m_listbox_instruments.Add( "l" + Items.get(x) );
			}
		    if(isEmpty)
		    {
		    	m_listbox_instruments.Add( "lEmty" );
		    }
	    }
	}
	// ####################################
	//! Load list of drums to listbox.
	private void LoadDrums()
	{
		// Find Directory.
		m_listbox_instruments.Add( ".Drums:" );
		String Folder = FolderHandler.StartupPath + "Drums";
		File dir = new File(Folder);
	    if (dir!=null && dir.isDirectory())
	    {
		    String[] list = dir.list();
		    ArrayList<String> Items = new ArrayList<String>();
	    	// Create list.
		    for (int x = 0; x < list.length; x++)
		    {
		    	File item = new File(Folder + "/" + list[x]);
		    	if(item.isDirectory())
					Items.add(list[x]);
		    }
		    // Fill the listbox.
		    Collections.sort(Items);
	    	boolean isEmpty = true;
		    for (int x = 0; x < Items.size(); x++)
			{
		    	isEmpty = false;
		    	m_listbox_instruments.Add( "d" + Items.get(x) );
			}
		    if(isEmpty)
		    {
		    	m_listbox_instruments.Add( "dEmty" );
		    }
	    }
	}
	// ####################################
	//! Handle Input down.
	// @param mouseX Mouse X position.
	// @param mouseY Mouse Y position.
	public void MouseInput_down(int mouseX, int mouseY)
	{
		// The sliders are created in Show, which is also where Enable is set, so this guard keeps
		// them from being used before the first Show.
		if(Enable)
		{
			m_listbox_instruments.MouseInput_down(mouseX, mouseY);
			m_button_form_sound_exit.SelectIfMouseOver(mouseX, mouseY);
			m_button_form_sound_done.SelectIfMouseOver(mouseX, mouseY);
			// Fx channel scroll.
			m_button_form_sound_fx_updown.Mouse_down(mouseX, mouseY);
			m_slider_attack.Mouse_down(mouseX, mouseY);
			m_slider_release.Mouse_down(mouseX, mouseY);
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
			m_listbox_instruments.MouseInput_move(mouseX, mouseY);
			// Attack and release sliders.
			m_slider_attack.Mouse_move(mouseX, mouseY);
			// The value is taken only while the slider is held. It is rounded to a whole number
			// but stored as a float, so OnDraw shows it as, for example, "128.0".
			if( m_slider_attack.Pressed )
				m_attack = Math.round(m_slider_attack.GetValueV(valueMax, false));
			m_slider_release.Mouse_move(mouseX, mouseY);
			if( m_slider_release.Pressed )
				m_release = Math.round(m_slider_release.GetValueV(valueMax, false));
			// Choose fx id via scroll button.
			m_button_form_sound_fx_updown.Mouse_move(mouseX, mouseY);
			if( m_button_form_sound_fx_updown.Pressed )
			{
				int size = m_button_form_sound_fx_updown.GetMovingValueAndClearIt();
				// The drag amount is subtracted from the channel, and the result is clamped to
				// 0..15. For example, channel 3 with a moving value of 5 gives -2, which is
				// clamped to 0.
				m_fxChannel -= size;
				// Over border?
				if( m_fxChannel > 15 )
					m_fxChannel = 15;
				else if( m_fxChannel < 0 )
					m_fxChannel = 0;
			}
			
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
			m_listbox_instruments.MouseInput_up(mouseX, mouseY);
			//
			if(m_button_form_sound_exit.IsPressed(mouseX, mouseY))
			{
				// Exit keeps the chosen settings from being applied. A track that has no
				// instrument yet is also switched off, and its button is reset.
				if(RefTrack.Instrument == null || RefTrack.Instrument.length() < 1)
				{
					RefTrack.Enable = false;
					Application.This.m_panel.midiArea.ResetTrackButton(RefTrack.TrackPosition);
				}
				Close();
			}
			else if(m_button_form_sound_done.IsPressed(mouseX, mouseY))
			{
				// Choosing "none" switches the track off and clears its instrument, whatever the
				// channel and slider settings are.
				if(m_listbox_instruments.GetSelectedItem().equals( "none" ))
				{
					RefTrack.Enable = false;
					RefTrack.Instrument = null;
					Application.This.m_panel.midiArea.ResetTrackButton(RefTrack.TrackPosition);
				}
				else
				{
					// Set all the settings for track.
					RefTrack.FXModuleID = m_fxChannel;
					// Order: the FX channel is set first, then the sound bank is loaded, then
					// attack and release are applied, and finally the change is announced.
					RefTrack.LoadSoundBank(m_listbox_instruments.GetSelectedItem());
					RefTrack.SetProperties(m_attack, m_release);
					RefTrack.TrackChanged();
					//
					m_attack = 0f;
					m_release = 0f;
					m_fxChannel = 0;
				}
				Close();
			}
			//
			m_button_form_sound_fx_updown.Mouse_up(mouseX, mouseY);
			//
			m_slider_attack.Mouse_up(mouseX, mouseY);
			m_slider_release.Mouse_up(mouseX, mouseY);
			//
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
			// Button, slider and listbox coordinates are assigned only here, on each frame, from
			// the canvas size.
			screenWidth = canvas.getWidth();
			screenHeight = canvas.getHeight();
			formX = screenWidth/2 - formWidth/2;
			formY = screenHeight/2 - formHeight/2;
			canvas.drawBitmap(m_form_panel, formX, formY, null);
			canvas.drawText("Track settings", formX + 20, formY + 30, CommonPaints.OscilloscopePaint);
			 
			// Exit button.
			m_button_form_sound_exit.X = formX + formWidth - m_button_form_sound_exit.Width - padding;
		    m_button_form_sound_exit.Y = formY + formHeight - m_button_form_sound_exit.Height - padding;
		    Button.drawCanvasButton( m_button_form_sound_exit, canvas );
			// Done button.
		    m_button_form_sound_done.X = formX + formWidth - m_button_form_sound_exit.Width - padding - 40;
		    m_button_form_sound_done.Y = m_button_form_sound_exit.Y;
		    Button.drawCanvasButton( m_button_form_sound_done, canvas );
		    // Fx channel button
		    m_button_form_sound_fx_updown.X = formX + formWidth - m_button_form_sound_fx_updown.Width - padding;
		    m_button_form_sound_fx_updown.Y = formY + padding + 18;
		    ButtonScroll.drawCanvasButtonScroll(m_button_form_sound_fx_updown, canvas);
		    canvas.drawText( "FX: " + (m_fxChannel + 1), m_button_form_sound_fx_updown.X + 20, m_button_form_sound_fx_updown.Y + 22, CommonPaints.TextButton);
		    // Sliders
		    m_slider_attack.X = m_button_form_sound_done.X - 10;
		    m_slider_attack.Y = formY + 76;
		    canvas.drawText("Attack", m_slider_attack.X + 35, m_slider_attack.Y + 110, CommonPaints.TextSmall);
		    canvas.drawText( "" + m_attack, m_slider_attack.X + 35, m_slider_attack.Y + 120, CommonPaints.TextSmall);
		    Slider.drawCanvasSlider(m_slider_attack, canvas);
		    //
		    m_slider_release.X = m_slider_attack.X + 38;
		    m_slider_release.Y = m_slider_attack.Y;
		    canvas.drawText("Release", m_slider_release.X + 35, m_slider_release.Y + 110, CommonPaints.TextSmall);
		    canvas.drawText( "" + m_release, m_slider_release.X + 35, m_slider_release.Y + 120, CommonPaints.TextSmall);
		    Slider.drawCanvasSlider(m_slider_release, canvas);

			// Instruments listbox.
		    m_listbox_instruments.X = formX + padding;
		    m_listbox_instruments.Y = formY + padding + 20;
		    m_listbox_instruments.OnDraw(canvas);
		}
	}

}
