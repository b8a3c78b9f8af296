/*
 * Shows a centered dialog for editing the audio of one track reference: which sample file it uses,
 * fade-in and fade-out levels, and whether it plays reversed. Show copies the reference's current
 * values into the form's own fields and fills the listbox from the samples folder. Mouse handlers
 * edit only those copies. Pressing Done writes them back to the shared pattern, resizes every
 * reference that uses that pattern, notifies the engine and records an undo entry. OnDraw
 * recomputes every component position from the canvas size on each frame, and mouse hit tests use
 * those positions.
 */
package telrilix.application.Forms;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import telrilix.application.Application;
import telrilix.application.FormComponents.Button;
import telrilix.application.FormComponents.Listbox;
import telrilix.application.FormComponents.Slider;
import telrilix.application.R;
import telrilix.application.SoundEngine.Reference;
import telrilix.application.SoundEngine.Track;
import telrilix.application.UndoRedo;
import telrilix.application.helptools.CommonPaints;
import telrilix.application.helptools.EasyLog;
import telrilix.application.helptools.FolderHandler;

public class FormAudioSettings {

	//form components & images
	Bitmap m_form_panel = null;
	Button m_button_form_sound_exit = null;
	Button m_button_form_sound_done = null; 
	Button m_button_form_revers = null;
	Listbox m_listbox_instruments = null;
	Slider m_slider_attack = null;
	Slider m_slider_release = null;
	
	//other fields
	private Paint m_paint_text = new Paint();
	public boolean Enable = false;
	
	/**
	 * The reference being edited, set by Show. The Done branch writes the chosen values into its
	 * pattern, so Show must run before any input is handled.
	 */
	private Reference RefReference = null;
	/**
	 * Fade-in level, kept between Show and Done on the same 0..valueMax scale as the pattern's
	 * VolymeStart. Slider moves change only this copy, so Exit leaves the pattern untouched.
	 */
	private float m_volymeUp = 0.0f; 
	private float m_volymeDown = 0.0f; 
	/**
	 * Pending reverse flag, copied from the pattern in Show and written back only on Done.
	 */
	private boolean m_reversed = false;
	

	
	
	public FormAudioSettings(Resources res)
	{
		//form panel
		m_form_panel = BitmapFactory.decodeResource(res, R.drawable.form_base_400x400);
		// formWidth and formHeight are declared further down, but field initializers run before
		// the constructor body. These measured sizes are therefore not reset to 0.
		formWidth = m_form_panel.getWidth();
		formHeight = m_form_panel.getHeight();
		
		
		//buttons exit & done(choose)
		m_button_form_sound_exit = new Button(BitmapFactory.decodeResource(res, R.drawable.button_exit), BitmapFactory.decodeResource(res, R.drawable.button_exit_pressed), -1,-1);
		m_button_form_sound_done = new Button(BitmapFactory.decodeResource(res, R.drawable.button_done), BitmapFactory.decodeResource(res, R.drawable.button_done_pressed), -1,-1);

		//instruments listbox
		m_listbox_instruments = new Listbox();
		m_listbox_instruments.Width = 140;
		m_listbox_instruments.Height = 206;
		m_listbox_instruments.Enable = true;
		
		//revers button
		m_button_form_revers = new Button(BitmapFactory.decodeResource(res, R.drawable.button_reverse), BitmapFactory.decodeResource(res, R.drawable.button_reverse_pressed), -1,-1);

		
	}

	/** Show form */
	public void Show(Reference ref)
	{
		Enable	= true;	
		RefReference = ref;
		
		//load wav table to listbox
		boolean found;
		m_listbox_instruments.Clear();
		LoadAudio();
		// Index 0 holds the ".Audio:" heading added by LoadAudio, so the first real sample is at
		// index 1.
		m_listbox_instruments.SelectedItem = 1;//(1 because 0 is directory title)
		
		
		//set the default index at list
		if(ref.RefPattern.AudioFile != null){
			int size , i; 
			size = m_listbox_instruments.Items.size();
			found = false;
			
			// Walks the list from index 1 and rebuilds each entry's full path to compare it with
			// the pattern's current AudioFile. The loop relies on Next moving SelectedItem forward
			// so that the next pass tests the following entry.
			for(i=1; i< size ; i++){
				String	audio;
				// substring(1) drops the one-character prefix that LoadAudio puts on every entry
				// ("d" for files), which leaves the bare file name.
				audio = FolderHandler.StartupPath + "Audio samples/" + m_listbox_instruments.Items.get(m_listbox_instruments.SelectedItem).substring(1);
				if(audio.equals(ref.RefPattern.AudioFile)){
					found = true;
					break;
				}
				m_listbox_instruments.Next();
			}

			// If no entry matches, for example because the file was removed from the folder, the
			// selection falls back to the first sample rather than staying where the walk stopped.
			if(!found)
				m_listbox_instruments.SelectedItem = 1;
		}
			
		//paint for the text
		m_paint_text.setAntiAlias(true);
		m_paint_text.setTextSize(9);
		m_paint_text.setColor(Color.WHITE);
		m_paint_text.setFakeBoldText(true);
		
		
		//set the sliders...
		m_volymeUp = ref.RefPattern.VolymeStart;
		m_volymeDown = ref.RefPattern.VolymeEnd;
		
		//reverse
		m_reversed = ref.RefPattern.Reversed;
		m_button_form_revers.Pressed = m_reversed;

		//create the Slider - up
        m_slider_attack = new Slider(BitmapFactory.decodeResource(Application.GetResources, R.drawable.button_mix_small), null, -1,-1);
		m_slider_attack.SliderVertical = true;
		m_slider_attack.LengthVertical = 50;
		// The first term is always 50, so the handle sits at 50 - 50*level/256. A level of 256
		// gives 0, 128 gives 25 and 0 gives 50, which puts louder values nearer the top of the
		// 50-pixel track.
		m_slider_attack.PositionVertical = (int) ((50.0f/valueMax * valueMax)-(50.0f/valueMax * m_volymeUp));
		m_slider_attack.RenderTrack = true;
		
	    //create the Slider - down
        m_slider_release = new Slider(BitmapFactory.decodeResource(Application.GetResources, R.drawable.button_mix_small), null, -1,-1);
        m_slider_release.SliderVertical = true;
        m_slider_release.LengthVertical = 50;
		m_slider_release.PositionVertical = (int) ((50.0f/valueMax * valueMax)-(50.0f/valueMax * m_volymeDown));
		m_slider_release.RenderTrack = true;

	}
	
	/** Close this form */
	public void Close()
	{
		Enable = false;
	}


	
	
	/** Load all audio file names and put them in listbox */
	private void LoadAudio()
	{
		// Heading row with a "." prefix; every file row gets a "d" prefix, and callers strip that
		// first character off.
		m_listbox_instruments.Add(".Audio:");
		
		//preset some values..
		String tempPath =  FolderHandler.StartupPath +  "Audio samples";

		//collect all audio samples from folder, skipping sub folders
		File f;
		String[] names;
		ArrayList<String> files = new ArrayList<String>();
		f = new File(tempPath);
		if(f != null)
			if(f.isDirectory())
			{
				int i;
				names = f.list();
				for(i=0; i<names.length; i++)
					if(!new File(tempPath + "/" + names[i]).isDirectory())
						files.add(names[i]);
				
				// Sorting gives the list a stable alphabetical order, whatever order the directory
				// listing returns.
				Collections.sort(files);
				
				for(i=0; i<files.size(); i++)
					m_listbox_instruments.Add("d" + files.get(i));
			}
	}
	
	
	/*****************************************************************
	 ****************************************************************/
	

	/** Mouse press down */
	public void MouseInput_down(int X, int Y)
	{
		if(Enable)
		{
			m_listbox_instruments.MouseInput_down(X, Y);
			
			m_button_form_sound_exit.SelectIfMouseOver(X,Y);
			m_button_form_sound_done.SelectIfMouseOver(X,Y);
			
			//revers button
			if(m_button_form_revers.IsMouseOver(X, Y)){
				// The reverse button toggles on press rather than on release. It flips only the
				// pending flag and the button's look.
				m_reversed = !m_reversed;
				m_button_form_revers.Pressed = m_reversed;
			}
			
			m_slider_attack.Mouse_down(X, Y);
			m_slider_release.Mouse_down(X, Y);
		}
	}


	/** Mouse move */
	public void MouseInput_move(int X, int Y)
	{
		if(Enable)
		{
			m_listbox_instruments.MouseInput_move(X, Y);
			
			//fade in slider
			m_slider_attack.Mouse_move(X, Y);
			// Only a slider being dragged updates its value. Math.round stores a whole number, so
			// the label drawn in OnDraw shows values such as 128.0.
			if(m_slider_attack.Pressed)
				m_volymeUp = Math.round(m_slider_attack.GetValueV(valueMax, false));
			
			//fade out slider
			m_slider_release.Mouse_move(X, Y);
			if(m_slider_release.Pressed)
				m_volymeDown = Math.round(m_slider_release.GetValueV(valueMax, false));
		}
	}

	


	/** Mouse release */
	public void MouseInput_up(int X , int Y)
	{
		if(Enable)
		{
			// The listbox handles the release before the buttons are checked, so the Done branch
			// reads the selection as it stands after this release.
			m_listbox_instruments.MouseInput_up(X, Y);
			
			// Exit closes the form without writing anything, and the edited copies are simply
			// dropped.
			if(m_button_form_sound_exit.IsPressed(X,Y))
			{
				Close();
			}
			else
			if(m_button_form_sound_done.IsPressed(X,Y))
			{
				// Only the heading row exists when the folder is missing or holds no files, so
				// Done does nothing in that case.
				if(m_listbox_instruments.Items.size() > 1)
				{
					String old_audio;
					int old_width;
					boolean old_reverse;
					
					// Captures the current values before CreateAudio and the assignments below
					// overwrite them. The undo entry needs both the old and the new state.
					old_audio = RefReference.RefPattern.AudioFile;
					old_width = RefReference.Width;
					old_reverse = RefReference.RefPattern.Reversed;
					
					RefReference.RefPattern.CreateAudio(FolderHandler.StartupPath + "Audio samples/" + m_listbox_instruments.GetSelectedItem().substring(1));
					
					// CreateAudio sets OriginalWidth for the new sample, and the edited reference
					// takes that width. The loop below then applies the same width to every other
					// reference sharing this pattern.
					RefReference.Width = RefReference.RefPattern.OriginalWidth;
					
					RefReference.RefPattern.VolymeStart = m_volymeUp;
					RefReference.RefPattern.VolymeEnd = m_volymeDown;
					RefReference.RefPattern.Reversed = m_reversed;
					
					// Adjust references width
					for(Reference r : Track.m_references)
						if(r.RefPattern.equals(RefReference.RefPattern))
							r.Width = RefReference.RefPattern.OriginalWidth;

					//notify the engine
					Track.TrackChanged(RefReference.RefPattern);
					
					// A missing previous file is recorded as the text "null", so the undo entry
					// and the log always carry a value.
					if(old_audio == null) old_audio = "null";
					
					EasyLog.D("REFERENCE_AUDIO old_audio: " + old_audio);
					EasyLog.D("REFERENCE_AUDIO audio: " + RefReference.RefPattern.AudioFile);
					
					//notify undo menu
					Application.This.m_panel.midiArea.TrackUndoRedoInstance.SetActions(new UndoRedo[] {
							new UndoRedo("CHANGED_AUDIO", "REFERENCE", RefReference.ID,
							new String[]{
							"old_audio=" + old_audio,
							"old_width=" + old_width,
							"old_reverse=" + old_reverse,
							"id=" + RefReference.ID,
							"patid=" + RefReference.RefPattern.GetID(),
							"audio=" + RefReference.RefPattern.AudioFile,
							"reverse=" + RefReference.RefPattern.Reversed,
							"start=" + RefReference.Start,
							"width=" + RefReference.Width,
							"intrack=" + RefReference.RefTrack.TrackPosition})
					});
					
					
					
					Application.This.m_panel.midiArea.UpdateSelection_forTracks();
					
					Close();
				}
			}
			
			
			//fade in slider mouse up
			m_slider_attack.Mouse_up(X, Y);
			
			//fade out slider mouse up
			m_slider_release.Mouse_up(X, Y);

			
			//reset buttons
			m_button_form_sound_exit.Pressed = false;
			// Cleared on every release, so a button pressed but released elsewhere does not stay
			// drawn as pressed.
			m_button_form_sound_done.Pressed = false;
		}
	}


	/**
	 * Full scale for both fade sliders. The Show formula and GetValueV both use it, so the handle
	 * position and the stored level stay on the same scale.
	 */
	float valueMax = 256.0f;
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
			
			// Centers the panel: a 400-wide panel on an 1280-wide canvas gives formX = 640 - 200 =
			// 440.
			formX = (screenWidth/2f) - (formWidth/2f);
			formY = (screenHeight/2f) - (formHeight/2f);
			
			//paint form
			canvas.drawBitmap(m_form_panel,formX,formY,null);
			canvas.drawText("Audio settings", formX + padding,formY + 30, CommonPaints.OscilloscopePaint);

			
			
			//paint buttons exit & done
			m_button_form_sound_exit.X = formX +formWidth -m_button_form_sound_exit.Width - padding;
			m_button_form_sound_exit.Y = formY + formHeight - m_button_form_sound_exit.Height - padding;
			Button.drawCanvasButton(m_button_form_sound_exit,canvas);
			// The Done button sits 40 pixels to the left of the Exit button, on the same row. Both
			// are offset by the Exit button's width.
			m_button_form_sound_done.X = formX +formWidth -m_button_form_sound_exit.Width - padding  - 40;
			m_button_form_sound_done.Y = m_button_form_sound_exit.Y;
			Button.drawCanvasButton(m_button_form_sound_done,canvas);

			//Revers button
			m_button_form_revers.X = formX +formWidth -m_button_form_revers.Width - padding;
			m_button_form_revers.Y = formY + padding +18;
			Button.drawCanvasButton(m_button_form_revers,canvas);
			
			//fade in slider
			m_slider_attack.X = m_button_form_revers.X - m_button_form_revers.Width - 3;
			m_slider_attack.Y = formY + 82;
			canvas.drawText("Fade in", m_slider_attack.X + 25,m_slider_attack.Y + 104, CommonPaints.TextSmall);
			canvas.drawText("" + m_volymeUp, m_slider_attack.X + 25,m_slider_attack.Y + 114, CommonPaints.TextSmall);
			Slider.drawCanvasSlider(m_slider_attack,canvas);
			
			//fade out slider
			m_slider_release.X = m_slider_attack.X + 38;
			m_slider_release.Y = m_slider_attack.Y;
			canvas.drawText("Fade out", m_slider_release.X + 25,m_slider_release.Y + 104, CommonPaints.TextSmall);
			canvas.drawText("" + m_volymeDown, m_slider_release.X + 25,m_slider_release.Y + 114, CommonPaints.TextSmall);
			Slider.drawCanvasSlider(m_slider_release,canvas);
			
			//paint form components
			m_listbox_instruments.X = formX +  padding;
			m_listbox_instruments.Y = formY + padding + 20;
			m_listbox_instruments.OnDraw(canvas);

		}
	}
	
	
}
