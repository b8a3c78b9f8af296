/*
 * Runs a music editor whose whole interface is one custom View, Panel, driven by raw touch events.
 * onCreate stores static handles to the Activity, Context and Resources, prepares content folders,
 * builds the Panel and then initializes tracks; Panel's bitmap fields decode through the static
 * Resources, so that order matters. Each touch passes through MouseDown, MouseMove and MouseUp,
 * where the first enabled modal form takes it; otherwise the toolbars, the floating selector
 * buttons and MidiArea handle it. midiArea.m_room picks the editing room (1 uses the piano-roll
 * zoom and offsets, 2 the track-roll ones, 3 is set by Mixer), while the back key and options menu
 * switch rooms and open forms.
 */
package telrilix.application;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.InputStreamReader;

import telrilix.application.Conversions.MidiFormat;
import telrilix.application.FormComponents.Button;
import telrilix.application.FormComponents.PointerString;
import telrilix.application.FormComponents.Slider;
import telrilix.application.SoundEngine.Note;
import telrilix.application.SoundEngine.Reference;
import telrilix.application.SoundEngine.SoundManager;
import telrilix.application.SoundEngine.SoundTracker;
import telrilix.application.SoundEngine.Track;
import telrilix.application.helptools.CommonPaints;
import telrilix.application.helptools.FolderHandler;
import telrilix.application.helptools.KeyboardUtility;

public class Application extends Activity
{
	/**
	 * Static handles filled in by onCreate so other classes reach the Activity, its Context and
	 * its Resources without being passed a reference. They stay null until onCreate runs, and
	 * Panel's bitmap fields decode through GetResources, so no Panel may be built earlier.
	 */
	public static Resources GetResources = null;
	public static Context GetContext = null;
	public static Application This = null;
	public static int SoundChoice = 0;
	/**
	 * Text target of the soft keyboard. While it is non-null, onKeyDown feeds every key to it;
	 * ShowKeyboard sets it, and HideKeyboard or a finished edit clears it.
	 */
	static PointerString _string = null;  
	
	View m_view;
	public Panel m_panel = null;
	/**
	 * Read by onDraw to print used and maximum heap in megabytes.
	 */
	Runtime s_runtime = Runtime.getRuntime();	
	public boolean Created = false;
	/**
	 * Assigned by ShowKeyboard and dereferenced by HideKeyboard, so ShowKeyboard has to run at
	 * least once before HideKeyboard is called.
	 */
	InputMethodManager imm = null;
	EditText e = null;
	InputStreamReader in = null;	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The statics are set before InitializeComponents because constructing Panel runs field
		// initializers that call BitmapFactory.decodeResource with GetResources.
		This = this;
		
		GetResources = this.getResources();
		GetContext = this;
		
		s_runtime = Runtime.getRuntime();		
		FolderHandler.InitializeContentFolders();
		FolderHandler.InitializeStatics();
		
		InitializeComponents();	
		
		// Track.Initialize runs last, after the Panel and its MidiArea exist.
		Track.Initialize();
	}
	
	public static void SetInputString(PointerString pointerString)
	{
		_string = pointerString;
	}
	
	/**
	 * Opens the soft keyboard through the input method service and makes pointerString the target
	 * of the following key presses, which onKeyDown routes through KeyboardUtility.
	 */
	public void ShowKeyboard(PointerString pointerString)
	{
		imm = (InputMethodManager) This.getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 1);
		SetInputString(pointerString);
	}
	
	public void HideKeyboard()
	{
		// Hides the keyboard using the Panel's window token, then drops the text target so later
		// keys are no longer written into it.
		imm.hideSoftInputFromWindow(m_panel.getApplicationWindowToken(), 0);
		SetInputString(null);
	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
  	  Log.d("Morgan", "Morgan: Keydown: "+keyCode);
  	  // While a text target is active, each key goes to KeyboardUtility.StringPointHandler, which
  	  // edits the string; a true result ends the edit. An edit that leaves an empty string gets
  	  // "Untitled", so a finished name is never empty, and the keyboard is then hidden.
  	  if(_string != null)
  	  {
  		  if(KeyboardUtility.StringPointHandler(_string, keyCode, event))
  		  {
  			if(_string.PointerString.length() < 1)
  			{
  				_string.PointerString = "Untitled";
  			}
  			_string = null;
  			Log.d("Morgan", "Morgan: key enter");
  			HideKeyboard();
  		  }  		  
  		  // Redraw after every key so the edited text appears at once.
  		  m_panel.invalidate();
  	  }
  	// The back key is examined even after text editing, so a back press while typing both reaches
  	// the handler above and triggers the room logic below.
  	if (keyCode == KeyEvent.KEYCODE_BACK) 
	{   
		// In room 2 back asks for confirmation. The Runnable handed to the notice releases the
		// recording form, the sound tracker, SoundManager and temporary files before calling
		// finish(), so audio resources are let go before the Activity closes. From any other room
		// back returns to room 2 through BackToTrackRoll.
		if(m_panel.midiArea.m_room == 2)
		{  				
			m_panel.midiArea.m_noticeQuestion.Show(
                    new Runnable() {
                        public void run() {
                              m_panel.midiArea.m_frmRecording.ReleaseAll();
                              m_panel.midiArea.m_soundTracker.ReleaseAll();
                              SoundManager.Release();
                              FolderHandler.ClearTempFiles();
                              This.finish();
                        }
                   }, "Are you sure you want to quit?",
                    "Quit?"
            );
		}
		else if(m_panel.midiArea.m_room == 1)
		{				        	   		
			BackToTrackRoll();
    	}
		else
		{				
			BackToTrackRoll();
		}
    }
  	
		  // false is returned for every key, including the ones handled above.
		  return false;
	}
	/**
	 * Builds five menu items. New, Save and Open act only when GetViewTextContext returns null, so
	 * file actions are ignored while the sound tracker reports a generation process; Track roll
	 * and Mixer have no such guard. Every listener returns false, and the method returns true so
	 * the menu is shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
			MenuItem item = menu.add("New");
			item.setIcon(R.drawable.button_new_document);
			item.setOnMenuItemClickListener(new OnMenuItemClickListener() 
			{
				@Override
				public boolean onMenuItemClick(MenuItem item) 
				{
					if(GetViewTextContext() == null)
					{
						// Pending notices are closed first so the question opened below is the one
						// the touch chain routes to.
						CloseAllNotices();
						m_panel.midiArea.m_noticeQuestion.Show(
								new Runnable() 
							    {
			                       public void run()
			                       {
			                    	   // The confirmed reset closes every other form before
			                    	   // MidiArea.NewFile, so no form stays enabled across the
			                    	   // reset.
			                    	   CloseAllOtherForms();		            
			                    	   m_panel.midiArea.NewFile();	               	      
			                       }
								}, 
								"Are you sure you want to reset to a new file?", 
								"New file");
										           	
					    m_panel.invalidate();
					}
					return false;
				}
			});
			item = menu.add("Save");
			item.setIcon(R.drawable.button_save);
			item.setOnMenuItemClickListener(new OnMenuItemClickListener() 
			{
				@Override
				public boolean onMenuItemClick(MenuItem item) 
				{
					if(GetViewTextContext() == null)
					{
						// Only one form should be enabled at a time: MouseDown serves the first
						// enabled form in its fixed order, so a form left open earlier in that
						// chain would take the touches meant for the export form.
						CloseAllOtherForms();					
						m_panel.midiArea.m_frmExportSong.Show();						
						m_panel.invalidate();
					}	
					return false;
				}
			});
		   item = menu.add("Open");
			item.setIcon(R.drawable.button_open);
			item.setOnMenuItemClickListener(new OnMenuItemClickListener() 
			{
				@Override
				public boolean onMenuItemClick(MenuItem item) 
				{
					if(GetViewTextContext() == null)
					{
						// As with Save, the other forms are closed first so the open form receives
						// the touches.
						CloseAllOtherForms();
						m_panel.midiArea.m_frmOpenSong.Show();						
						m_panel.invalidate();
					}		
					return false;
				}
			});			
			item = menu.add("Track roll");
			item.setIcon(R.drawable.button_trackrolll);
			item.setOnMenuItemClickListener(new OnMenuItemClickListener() 
			{
				@Override
				public boolean onMenuItemClick(MenuItem item) 
				{
					BackToTrackRoll();
					return false;
				}
			});
			item = menu.add("Mixer");
			item.setIcon(R.drawable.button_mixer);
			item.setOnMenuItemClickListener(new OnMenuItemClickListener() 
			{
				@Override
				public boolean onMenuItemClick(MenuItem item) 
				{
					// Leaving room 1 for the mixer repeats BackToTrackRoll's exit steps: playback
					// and recording stop, the marker switches to the track roll, notes are
					// unselected and the piano-roll contents are saved before the room changes to
					// 3.
					if(m_panel.midiArea.m_room == 1)
					{
						m_panel.midiArea.StaticStop(); 
						m_panel.midiArea.StaticStopRecord();
						m_panel.midiArea.SwitchMarkerToTrackRoll();
						m_panel.midiArea.UnselectAllNote();
						m_panel.midiArea.SavePianoRollRoomContents();
					}
					m_panel.midiArea.m_room = 3;
					// m_currentRoom 1 keeps onDraw drawing the editor view; room 3 only hides the
					// tool, edit, zoom and record buttons there.
					m_panel.m_currentRoom = 1;
					m_panel.invalidate();
					return false;
				}
			});
			return true;	
	}
	
	/**
	 * Switches to room 2 from any room. Only when leaving room 1 does it stop playback and
	 * recording, switch the marker, unselect notes and save the piano-roll contents, in that
	 * order. The selector is then disabled and hidden, and the track selection is recomputed
	 * before a redraw.
	 */
	public void BackToTrackRoll()
	{
		if(m_panel.midiArea.m_room == 1)
		{ 	        	 
        	 m_panel.midiArea.StaticStop(); 
        	 m_panel.midiArea.StaticStopRecord();
        	 m_panel.midiArea.SwitchMarkerToTrackRoll();
        	 m_panel.midiArea.UnselectAllNote();
        	 m_panel.midiArea.SavePianoRollRoomContents();
        }  		   
		m_panel.midiArea.m_room = 2;
		m_panel.m_currentRoom = 1;
		m_panel.midiArea.SelectorEnable = false;
		m_panel.midiArea.SelectorRenderable = false;
		m_panel.midiArea.UpdateSelection_forTracks();
		m_panel.invalidate();
	}	
	
	/**
	 * Closes only the question notice, leaving every other form as it is.
	 */
	public void CloseAllNotices()
	{
		if(m_panel.midiArea.m_noticeQuestion.Enable) {m_panel.midiArea.m_noticeQuestion.Close();}
	}
	
	/**
	 * Closes each enabled form and then the question notice; the virtual keyboard is not in this
	 * list, so it keeps its state.
	 */
	public void CloseAllOtherForms()
	{
		if(m_panel.midiArea.m_frmExportSong.Enable) {m_panel.midiArea.m_frmExportSong.Close();}
		if(m_panel.midiArea.m_frmOpenSong.Enable) {m_panel.midiArea.m_frmOpenSong.Close();}
		if(m_panel.midiArea.m_frmNoteSettings.Enable) {m_panel.midiArea.m_frmNoteSettings.Close();}
		if(m_panel.midiArea.m_frmTrackSettings.Enable) {m_panel.midiArea.m_frmTrackSettings.Close();}
		if(m_panel.midiArea.m_frmChangeEffect.Enable) {m_panel.midiArea.m_frmChangeEffect.Close();}
		if(m_panel.midiArea.m_frmChooseEffect.Enable) {m_panel.midiArea.m_frmChooseEffect.Close();}
		if(m_panel.midiArea.m_frmEffectPanel.Enable) {m_panel.midiArea.m_frmEffectPanel.Close();}
		if(m_panel.midiArea.m_frmAudioSettings.Enable) {m_panel.midiArea.m_frmAudioSettings.Close();}
		if(m_panel.midiArea.m_frmRecording.Enable) {m_panel.midiArea.m_frmRecording.Close();}
		if(m_panel.midiArea.m_noticeQuestion.Enable) {m_panel.midiArea.m_noticeQuestion.Close();}
	}
	
	/**
	 * Makes the window fullscreen without a title bar and installs a new Panel as the whole
	 * content. requestWindowFeature has to come before setContentView, or Android throws an
	 * AndroidRuntimeException.
	 */
	public void InitializeComponents()
	{		
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        m_panel = new Panel(this);        
        setContentView(m_panel);
	}

	/**
	 * Draws the editor and dispatches touches. Its bitmaps and buttons are decoded once at
	 * construction from the static GetResources; each Button gets a normal image, a pressed image
	 * and usually a disabled one. MidiArea holds the song, selection, zoom levels and all forms,
	 * and Panel copies its own scroll offsets into it on every draw.
	 */
	public class Panel extends View
	{

		Bitmap m_panel_left = BitmapFactory.decodeResource(GetResources, R.drawable.main_panel_left);
		Bitmap m_panel_right = BitmapFactory.decodeResource(GetResources, R.drawable.main_panel_right);
	
		Button m_button_exit = 	new Button(BitmapFactory.decodeResource(GetResources, R.drawable.button_exit),
								BitmapFactory.decodeResource(GetResources, R.drawable.button_exit_pressed), 2, 4);
		
		Bitmap m_panel_glass = BitmapFactory.decodeResource(GetResources, R.drawable.glass);
		Bitmap m_mainIcon = BitmapFactory.decodeResource(GetResources, R.drawable.icon_logo);
	
		Button m_button_musicroom_play = 	new Button(BitmapFactory.decodeResource(GetResources, R.drawable.button_play),
											 BitmapFactory.decodeResource(GetResources, R.drawable.button_play_pressed),
											 BitmapFactory.decodeResource(GetResources, R.drawable.button_play_dissable), 2, 0);
	
		Button m_button_musicroom_stop = 	new Button(BitmapFactory.decodeResource(GetResources, R.drawable.button_stop),
											 BitmapFactory.decodeResource(GetResources, R.drawable.button_stop_pressed),
											 BitmapFactory.decodeResource(GetResources, R.drawable.button_stop_dissable), 2, 40);
		
		Button m_button_musicroom_zoomIn = 	new Button(BitmapFactory.decodeResource(GetResources, R.drawable.button_zoomin),
											 BitmapFactory.decodeResource(GetResources, R.drawable.button_zoomin_pressed),
											 BitmapFactory.decodeResource(GetResources, R.drawable.button_zoomin_dissable), 2, 85);
		
		Button m_button_musicroom_zoomOut = 	new Button(BitmapFactory.decodeResource(GetResources, R.drawable.button_zoomout),
												 BitmapFactory.decodeResource(GetResources, R.drawable.button_zoomout_pressed),
												 BitmapFactory.decodeResource(GetResources, R.drawable.button_zoomout_dissable), 2, 125);
	
		Button m_button_musicroom_snapLevel = 	new Button(BitmapFactory.decodeResource(GetResources, R.drawable.button_small),
												BitmapFactory.decodeResource(GetResources, R.drawable.button_small_pressed),
												BitmapFactory.decodeResource(GetResources, R.drawable.button_small_dissable_black), 2, 170);
		
		Button m_button_musicroom_record = 	new Button(BitmapFactory.decodeResource(GetResources, R.drawable.button_record),
											 BitmapFactory.decodeResource(GetResources, R.drawable.button_record_pressed),
											 BitmapFactory.decodeResource(GetResources, R.drawable.button_record_dissable), 2, 210);
	
		/**
		 * pen, pointer and panning are the three tool modes: MouseDown makes exactly one of them
		 * pressed, MouseUp leaves them unchanged, and panning is the default chosen by the
		 * constructor and ResetToolsButton.
		 */
		public Button m_button_musicroom_pen = 	new Button(BitmapFactory.decodeResource(GetResources, R.drawable.button_pen),
											BitmapFactory.decodeResource(GetResources, R.drawable.button_pen_pressed),
											BitmapFactory.decodeResource(GetResources, R.drawable.button_pen_dissable), 2, 0);
	
		/**
		 * Set when play or record starts while pen (or, for the second flag, pointer) is the
		 * active tool; EnableAllButtons reads it to restore that tool and then clears it.
		 */
		private boolean remember_pen_pressed_whenPlaying = false;
		public Button m_button_musicroom_pointer = 	new Button(BitmapFactory.decodeResource(GetResources, R.drawable.button_pointer),
											BitmapFactory.decodeResource(GetResources, R.drawable.button_pointer_pressed),
											BitmapFactory.decodeResource(GetResources, R.drawable.button_pointer_dissable), 2, 40);
	
		private boolean remember_pointer_pressed_whenPlaying = false;
		public Button m_button_musicroom_panning = 	new Button(BitmapFactory.decodeResource(GetResources, R.drawable.button_panning),
												 BitmapFactory.decodeResource(GetResources, R.drawable.button_panning_pressed),
												 BitmapFactory.decodeResource(GetResources, R.drawable.button_move_dissable), 2, 80);
	
		Button m_button_musicroom_copy = 	new Button(BitmapFactory.decodeResource(GetResources, R.drawable.button_copy_2),
											 BitmapFactory.decodeResource(GetResources, R.drawable.button_copy_2_pressed),
											 BitmapFactory.decodeResource(GetResources, R.drawable.button_copy_2_dissable), 2, 120);
		
		Button m_button_musicroom_paste = 	new Button(BitmapFactory.decodeResource(GetResources, R.drawable.button_paste),
											 BitmapFactory.decodeResource(GetResources, R.drawable.button_paste_pressed),
											 BitmapFactory.decodeResource(GetResources, R.drawable.button_paste_dissable), 2, 160);
		
		Button m_button_musicroom_recycle = new Button(BitmapFactory.decodeResource(GetResources, R.drawable.button_recycle_bin),
												 BitmapFactory.decodeResource(GetResources, R.drawable.button_recycle_bin_pressed),
												 BitmapFactory.decodeResource(GetResources, R.drawable.button_recycle_bin_dissable), 2, 200);
		
		/**
		 * onDraw pins undo and redo to the bottom-right corner on every frame, 80 and 40 pixels
		 * above the bottom edge.
		 */
		Button m_button_musicroom_undo = new Button(BitmapFactory.decodeResource(GetResources, R.drawable.button_undo),
												 BitmapFactory.decodeResource(GetResources, R.drawable.button_undo_pressed),
												 BitmapFactory.decodeResource(GetResources, R.drawable.button_undo_dissable), 2, 284);
		
		Button m_button_musicroom_redo = new Button(BitmapFactory.decodeResource(GetResources, R.drawable.button_redo),
												 BitmapFactory.decodeResource(GetResources, R.drawable.button_redo_pressed),
												 BitmapFactory.decodeResource(GetResources, R.drawable.button_redo_dissable), 2, -1);
		
		/**
		 * Selector buttons float next to the current selection; onDraw recomputes their positions
		 * from the selection on each frame while the selector is shown.
		 */
		Button m_button_musicroom_selector_move = new Button(BitmapFactory.decodeResource(GetResources, R.drawable.button_move),
												 BitmapFactory.decodeResource(GetResources, R.drawable.button_move_pressed),
												 BitmapFactory.decodeResource(GetResources, R.drawable.button_move_dissable), 2, -1);
		
		Button m_button_musicroom_selector_resizeleft = new Button(BitmapFactory.decodeResource(GetResources, R.drawable.button_resize_left),
												 BitmapFactory.decodeResource(GetResources, R.drawable.button_resize_left_pressed),
												 BitmapFactory.decodeResource(GetResources, R.drawable.button_resize_left_dissable), 2, -1);
		
		Button m_button_musicroom_selector_resizeright = new Button(BitmapFactory.decodeResource(GetResources, R.drawable.button_resize_right),
																	BitmapFactory.decodeResource(GetResources, R.drawable.button_resize_right_pressed),
																	BitmapFactory.decodeResource(GetResources, R.drawable.button_resize_right_dissable), 2, -1);
		
		Button m_button_musicroom_selector_pianoroll = new Button(BitmapFactory.decodeResource(GetResources, R.drawable.button_musicroom),
																	BitmapFactory.decodeResource(GetResources, R.drawable.button_musicroom_pressed),
																	BitmapFactory.decodeResource(GetResources, R.drawable.button_musicroom_dissable), 2, -1);
		
		Button m_button_musicroom_selector_makeUniq = new Button(BitmapFactory.decodeResource(GetResources, R.drawable.button_unique),
																	BitmapFactory.decodeResource(GetResources, R.drawable.button_unique_pressed),
																	BitmapFactory.decodeResource(GetResources, R.drawable.button_unique_dissable), 2, -1);
		
		Button m_button_musicroom_selector_noteSettings = new Button(BitmapFactory.decodeResource(GetResources, R.drawable.button_notesettings),
																	BitmapFactory.decodeResource(GetResources, R.drawable.button_notesettings_pressed),
																	BitmapFactory.decodeResource(GetResources, R.drawable.button_notesettings_dissable), 2, -1);
		
		Button m_button_musicroom_selector_new = new Button(BitmapFactory.decodeResource(GetResources, R.drawable.button_new),
																	BitmapFactory.decodeResource(GetResources, R.drawable.button_new_pressed),
																	BitmapFactory.decodeResource(GetResources, R.drawable.button_new_dissable), 2, -1);
		
		Button m_button_musicroom_selector_convertToAudio = new Button(BitmapFactory.decodeResource(GetResources, R.drawable.button_converttoaudio),
																	BitmapFactory.decodeResource(GetResources, R.drawable.button_converttoaudio_pressed),
																	BitmapFactory.decodeResource(GetResources, R.drawable.button_converttoaudio_dissable), 2, -1);
	
		Button m_button_musicroom_selector_switchToAudio = new Button(BitmapFactory.decodeResource(GetResources, R.drawable.button_switchtoaudio),
																	BitmapFactory.decodeResource(GetResources, R.drawable.button_switchtoaudio_pressed),
																	BitmapFactory.decodeResource(GetResources, R.drawable.button_switchtoaudio_dissable), 2, -1);
		
		Button m_button_musicroom_selector_switchToNotes = new Button(BitmapFactory.decodeResource(GetResources, R.drawable.button_switchtonotes),
																	BitmapFactory.decodeResource(GetResources, R.drawable.button_switchtonotes_pressed),
																	BitmapFactory.decodeResource(GetResources, R.drawable.button_switchtonotes_dissable), 2, -1);
		
		Button m_button_musicroom_selector_audioSettings = new Button(BitmapFactory.decodeResource(GetResources, R.drawable.button_notesettings),
																	BitmapFactory.decodeResource(GetResources, R.drawable.button_notesettings_pressed),
																	BitmapFactory.decodeResource(GetResources, R.drawable.button_notesettings_dissable), 2, -1);
	
		Button m_button_musicroom_selector_copy = new Button(BitmapFactory.decodeResource(GetResources, R.drawable.button_copy),
																	BitmapFactory.decodeResource(GetResources, R.drawable.button_copy_pressed),
																	BitmapFactory.decodeResource(GetResources, R.drawable.button_copy_dissable), 2, -1);
		
		Button m_button_musicroom_selector_autoGrid = new Button(BitmapFactory.decodeResource(GetResources, R.drawable.button_autosnap),
																	BitmapFactory.decodeResource(GetResources, R.drawable.button_autosnap_pressed),
																	BitmapFactory.decodeResource(GetResources, R.drawable.button_autosnap_dissable), 2, -1);
		
	
		/**
		 * Tempo slider: the constructor makes it horizontal with a 50-pixel track,
		 * UpdateTempoController maps Tempo onto its position, and MouseMove maps a drag back to
		 * Tempo.
		 */
		Slider m_slider_tempo = new Slider(BitmapFactory.decodeResource(GetResources, R.drawable.button_mix2_small) , null, 95, 2);
		Bitmap m_bar_top = BitmapFactory.decodeResource(GetResources, R.drawable.main_panel_top);
	
		/**
		 * Value 1 draws and handles the editor view; with any other value onDraw draws only the
		 * forms, and the touch handlers skip the toolbar and selector logic.
		 */
		int m_currentRoom = 0;
		public int m_currentForm = -1;
		private Paint m_paint1 = new Paint();
		
		/**
		 * Built with this Panel after all the button fields, since Java runs field initializers in
		 * text order.
		 */
		public MidiArea midiArea = new MidiArea(this);
		@SuppressWarnings("deprecation")
		public Panel(Context context)
		{
			super(context);
	
			// Panning starts pressed, so a first drag on the editor scrolls the view.
			m_button_musicroom_panning.Pressed = true;
		
			// A second finger's down and up events carry their own action codes, so they match
			// none of the branches; only the first finger starts and ends a gesture, and moves
			// always read pointer 0. Returning true keeps the View receiving the rest of the
			// gesture, and every event ends in invalidate.
			setOnTouchListener(new View.OnTouchListener() 
			{	
				@Override
				public boolean onTouch(View v, MotionEvent event) 
				{
					if(event.getAction() == MotionEvent.ACTION_DOWN)
					{		
						MouseDown(0, event);
					}
					else if(event.getAction() == MotionEvent.ACTION_MOVE)
					{		
						MouseMove(0, event);
					}
					else if(event.getAction() == MotionEvent.ACTION_UP)
					{		
						MouseUp(0, event);					
					}
					invalidate();
					return true;
				}
			});
			m_paint1.setColor(Color.BLUE);
		
		
			// The slider is configured before UpdateTempoController, whose computed position
			// overwrites the start value 23.
			m_slider_tempo.SliderHorizont = true;
			m_slider_tempo.RenderTrack = true;
			m_slider_tempo.LengthHorizont = 50;
			m_slider_tempo.PositionHorizont = 23;
			UpdateTempoController();
		
			// The editor opens in room 2 with the editor view active.
			m_currentRoom = 1;	
			midiArea.m_room = 2;
		}
		
		/**
		 * Restores the default tool: pen and pointer released, panning pressed, and both
		 * remembered-tool flags cleared so EnableAllButtons will not bring back an older tool.
		 */
		public void ResetToolsButton()
		{			
			m_button_musicroom_pen.Pressed = false;
	    	m_button_musicroom_pointer.Pressed = false;
	    	m_button_musicroom_panning.Pressed = true;
	    	remember_pen_pressed_whenPlaying = false;
	    	remember_pointer_pressed_whenPlaying = false;
		}
		
		public void DissableSomeButtons()
		{
			DissableAllButtons();
		}
		
		/**
		 * Puts the controls in their disabled state. Play is disabled, record only while in room
		 * 1, and every tool, selector and edit button follows, plus the track buttons in MidiArea;
		 * stop is not in this list.
		 */
		public void DissableAllButtons()
		{
			m_button_musicroom_play.Dissable(true);
			if(midiArea.m_room == 1)
				m_button_musicroom_record.Dissable(true);
			m_button_musicroom_pen.Dissable(true, true);
			m_button_musicroom_pointer.Dissable(true, true);
			m_button_musicroom_panning.Dissable(true, true);
			
			m_button_musicroom_selector_copy.Dissable(true, true);
			m_button_musicroom_selector_autoGrid.Dissable(true, true);
		
			m_button_musicroom_recycle.Dissable(true, true);
			m_button_musicroom_copy.Dissable(true, true);
			m_button_musicroom_paste.Dissable(true, true);
			m_button_musicroom_undo.Dissable(true, true);
			m_button_musicroom_redo.Dissable(true, true);
			m_button_musicroom_selector_audioSettings.Dissable(true, true);
			m_button_musicroom_selector_convertToAudio.Dissable(true, true);
			m_button_musicroom_selector_makeUniq.Dissable(true, true);
			m_button_musicroom_selector_move.Dissable(true, true);
			m_button_musicroom_selector_new.Dissable(true, true);
			m_button_musicroom_selector_noteSettings.Dissable(true, true);
			m_button_musicroom_selector_pianoroll.Dissable(true, true);
			m_button_musicroom_selector_resizeleft.Dissable(true, true);
			m_button_musicroom_selector_resizeright.Dissable(true, true);
			m_button_musicroom_selector_switchToAudio.Dissable(true, true);
			m_button_musicroom_selector_switchToNotes.Dissable(true, true);
			midiArea.DissableAllTrackButtons();	
	
			m_slider_tempo.SliderOffsetX = 4;
		}
		
		/**
		 * Reverses DissableAllButtons and then restores the tool: pen if it was remembered, else
		 * pointer, else panning, clearing the flag it used. The pen check comes first, so pen wins
		 * when both flags are set. postInvalidate is used, which a View allows from threads other
		 * than the UI thread.
		 */
		public void EnableAllButtons()
		{
			m_button_musicroom_play.Dissable(false);
			m_button_musicroom_stop.Dissable(false);
			if(midiArea.m_room == 1)
				m_button_musicroom_record.Dissable(false);
			m_button_musicroom_pen.Dissable(false);
			m_button_musicroom_pointer.Dissable(false);
			m_button_musicroom_panning.Dissable(false);
			
			m_button_musicroom_selector_copy.Dissable(false);
			m_button_musicroom_selector_autoGrid.Dissable(false);
			
			m_button_musicroom_recycle.Dissable(false);
			m_button_musicroom_copy.Dissable(false);
			m_button_musicroom_paste.Dissable(false);
			m_button_musicroom_undo.Dissable(false);
			m_button_musicroom_redo.Dissable(false);
			m_button_musicroom_selector_audioSettings.Dissable(false);
			m_button_musicroom_selector_convertToAudio.Dissable(false);
			m_button_musicroom_selector_makeUniq.Dissable(false);
			m_button_musicroom_selector_move.Dissable(false);
			m_button_musicroom_selector_new.Dissable(false);
			m_button_musicroom_selector_noteSettings.Dissable(false);
			m_button_musicroom_selector_pianoroll.Dissable(false);
			m_button_musicroom_selector_resizeleft.Dissable(false);
			m_button_musicroom_selector_resizeright.Dissable(false);
			m_button_musicroom_selector_switchToAudio.Dissable(false);
			m_button_musicroom_selector_switchToNotes.Dissable(false);
			
	    	if(remember_pen_pressed_whenPlaying)
	    	{
	    		m_button_musicroom_pen.Pressed = true;
	    		remember_pen_pressed_whenPlaying = false;
	    	}
	    	else
	    	if(remember_pointer_pressed_whenPlaying)
	    	{
	    		m_button_musicroom_pointer.Pressed = true;
	    		remember_pointer_pressed_whenPlaying = false;
	    	}
	    	else
	    	{
	    		m_button_musicroom_panning.Pressed = true;
	    	}

			midiArea.EnableAllTrackButtons();
			postInvalidate();
		}
	
		/**
		 * Returns both views to their start offsets, the same values as the field initializers,
		 * clears the drag offsets and then clamps through UpdateViewPosition, so the start values
		 * can be lowered for a short song or a tall screen.
		 */
		public void ResetPositions()
		{
			image_x2 = 110;
			image_y2 = 397;
	
			mouse_offset_x2 = 0;
			mouse_offset_y2 = 0;
	
			image_x = 110;
			image_y = 1082;
	
			mouse_x = 0;
			mouse_y = 0;
			mouse_offset_x = 0;
			mouse_offset_y = 0;
			
			UpdateViewPosition();
		}
		
		/**
		 * Clamps both scroll offsets. X is only capped at 110 and has no lower limit. Y is first
		 * raised to at least -128 and then capped at a content-based limit; the cap comes last, so
		 * it wins when it is below -128. The piano-roll cap is 1530/zoom + (zoom-1)*20 - height +
		 * 40: at zoom 1 on a 480-pixel view, 1530 - 480 + 40 = 1090. The track cap uses the track
		 * count; for example, 16 tracks at zoom 1 give 16*90 - 480 + 40 = 1000. getHeight() is 0
		 * before layout, which raises both caps.
		 */
		public void UpdateViewPosition()
		{
			if(image_x2 > 110) image_x2 = 110;
			if(image_y2 < -128) image_y2 = -128;
			if(image_y2 > (1530 / ((midiArea.Zoom_PianoRoll))) + (midiArea.Zoom_PianoRoll - 1) * 20 - getHeight() + 40) 
							image_y2 = (1530 / ((midiArea.Zoom_PianoRoll))) + (midiArea.Zoom_PianoRoll - 1) * 20 - getHeight() + 40;
			
			if(image_x > 110) image_x = 110;
			if(image_y < -128) image_y = -128;
			
			if(image_y > (midiArea.m_track.length) * (90 / midiArea.Zoom_TrackRoll) + (midiArea.Zoom_TrackRoll - 1) * 20 - getHeight() + 40)
									image_y =  (midiArea.m_track.length) * (90 / midiArea.Zoom_TrackRoll) + (midiArea.Zoom_TrackRoll - 1) * 20 - getHeight() + 40; 
		}
		
		/**
		 * Piano-roll scroll offsets (room 1) and their drag grab offsets; onDraw copies the
		 * offsets into midiArea.PositionX and PositionY.
		 */
		int image_x2 = 110;
		int image_y2 = 397;
		int mouse_offset_x2 = 0;
		int mouse_offset_y2 = 0;
		
		/**
		 * No clamping happens here; the next UpdateViewPosition applies the limits.
		 */
		public void SetPositionX(int positionX)
		{
			image_x2 = positionX;
		}
		
		public void SetPositionY(int positionY)
		{
			image_y2 = positionY;
		}
		
		/**
		 * Track-roll scroll offsets (room 2), kept as float and cast to int when onDraw copies
		 * them into midiArea.TrackPositionX and TrackPositionY.
		 */
		float image_x = 110;
		float image_y = 1082;
		
		public void SetPositionX_forTrack(int positionX)
		{
			image_x = positionX;
		}
		
		public void SetPositionY_forTrack(int positionY)
		{
			image_y = positionY;
		}
	
		/**
		 * Rescales the current room's offsets for a doubled zoom by doubling them and shifting by
		 * part of the screen. Example in room 1 at zoom 1 on an 800x480 screen: image_x2 110
		 * becomes 220 - 400 = -180, and image_y2 397 becomes 794 + 240 = 1034. ScreenWidth and
		 * ScreenHeight come from the last onDraw and are 0 before it, so the shift then vanishes.
		 * Nothing happens in room 3.
		 */
		public void PrepareZoomIn()
		{
			if(midiArea.m_room == 1)
			{
				if(midiArea.Zoom_PianoRoll != 2)
				{
					image_x2 = image_x2 * 2 - ScreenWidth / midiArea.Zoom_PianoRoll / 2;
					image_y2 = image_y2 * 2 + ScreenHeight / midiArea.Zoom_PianoRoll / 2;
				}
				else
				{
					image_x2 = image_x2 * 2 - ScreenWidth / midiArea.Zoom_PianoRoll / 1;
					image_y2 = image_y2 * 2 + ScreenHeight / midiArea.Zoom_PianoRoll / 1;
				}
			}
			else
			if(midiArea.m_room == 2)
			{
				if(midiArea.Zoom_TrackRoll != 2)
				{
					image_x = image_x * 2 - ScreenWidth / midiArea.Zoom_TrackRoll / 2;
					image_y = image_y * 2 + ScreenHeight / midiArea.Zoom_TrackRoll / 2;
				}
				else
				{
					image_x = image_x * 2 - ScreenWidth / midiArea.Zoom_TrackRoll / 1;
					image_y = image_y * 2 + ScreenHeight / midiArea.Zoom_TrackRoll / 1;
				}
			}
		}
		
		/**
		 * Reverse of PrepareZoomIn. At zoom 4 the shift uses the full screen size divided by zoom
		 * instead of half of it. Integer halving of image_x2 truncates toward zero, for example
		 * -181 / 2 = -90.
		 */
		public void PrepareZoomOut()
		{
			if(midiArea.m_room == 1)
			{
				if(midiArea.Zoom_PianoRoll != 4)
				{
					image_x2 = image_x2 / 2 + ScreenWidth / midiArea.Zoom_PianoRoll / 2;
					image_y2 = image_y2 / 2 - ScreenHeight / midiArea.Zoom_PianoRoll / 2;
				}
				else
				{
					image_x2 = image_x2 / 2 + ScreenWidth / midiArea.Zoom_PianoRoll / 1;
					image_y2 = image_y2 / 2 - ScreenHeight / midiArea.Zoom_PianoRoll / 1;
				}
			}
			else
			if(midiArea.m_room == 2)
			{
				if(midiArea.Zoom_TrackRoll != 4)
				{
					image_x = image_x / 2 + ScreenWidth / midiArea.Zoom_TrackRoll / 2;
					image_y = image_y / 2 - ScreenHeight / midiArea.Zoom_TrackRoll / 2;
				}
				else
				{
					image_x = image_x / 2 + ScreenWidth / midiArea.Zoom_TrackRoll / 1;
					image_y = image_y / 2 - ScreenHeight / midiArea.Zoom_TrackRoll / 1;
				}
			}
		}
		
		/**
		 * Maps Tempo onto the slider: value = Tempo/10*0.8 - 0.5, and position = 50 - 50*value -
		 * 4, with valueMax being 1 and cancelling. Tempo 10 gives a value of about 0.3 and a
		 * position near 50 - 15 - 4 = 31; the int cast truncates, so float rounding can give one
		 * less.
		 */
		public void UpdateTempoController()
		{
			float valueMax = 1.0f;
			float value = ((SoundTracker.Tempo / 10.0f) * 0.8f) - 0.5f;
			m_slider_tempo.PositionHorizont = (int)(((50 / valueMax) * valueMax) - ((50 / valueMax) * (value))) - 4;
		}
		
		
		int mouse_x = 0;
		int mouse_y = 0;
		int mouse_offset_x = 0;
		int mouse_offset_y = 0;
		
		public int ScreenWidth = 0;
		public int ScreenHeight = 0;
	
		/**
		 * Gesture start and end points; MouseUp compares them with the edit area to decide whether
		 * a release may finish a selection.
		 */
		float down_x = 0;
		float down_y = 0;
		float up_x = 0;
		float up_y = 0;
		
		boolean m_notesMovable = false;
		
		/**
		 * Length given to the next note or reference. It changes when a new note is stretched,
		 * when a resize returns a note, and when a note is tapped into the selection; it becomes
		 * 64 when a reference is tapped.
		 */
		private int m_lastLength = 32;
		private int m_start_mouse_x = -1;
		private int m_start_mouse_y = -1;
		/**
		 * ID of the note added by the current pen touch, or -1. MouseMove stretches that note and
		 * MouseUp resets the ID. The reference ID is set when the pen adds a reference.
		 */
		private int m_currentCreatedNoteID = -1;
		private int m_currentCreatedReferenceID = -1;
		
		/**
		 * Marks a touch as taken by a toolbar or selector button. While it is true, MouseDown
		 * skips midiArea.MouseInput_down and MouseUp skips UpdateEndSelections; it is cleared only
		 * at the end of MouseUp's editor branch.
		 */
		boolean selectorButtonsIsTrigged = false;
	
		/**
		 * Handles the press. The three handlers are synchronized on the Panel, so they never run
		 * at the same time. The press goes to the first enabled form in the fixed order: notice,
		 * virtual keyboard, track settings, export, open, note settings, choose effect, change
		 * effect, effect panel, audio settings, recording. Only when no form is enabled do the
		 * slider, tool buttons, toolbar, selector buttons and MidiArea see it.
		 */
		@SuppressWarnings("deprecation")
		private synchronized void MouseDown(int id, MotionEvent event)
		{

			m_start_mouse_x = java.lang.Math.round(event.getX(id));
			m_start_mouse_y = java.lang.Math.round(event.getY(id));
			down_x = m_start_mouse_x;
			down_y = m_start_mouse_y;
			if(midiArea.m_noticeQuestion.Enable) midiArea.m_noticeQuestion.MouseInput_down(m_start_mouse_x, m_start_mouse_y);
			else if(midiArea.m_virtualKeyboard.Enable) midiArea.m_virtualKeyboard.MouseInput_down(m_start_mouse_x, m_start_mouse_y);
			else if(midiArea.m_frmTrackSettings.Enable) midiArea.m_frmTrackSettings.MouseInput_down(m_start_mouse_x, m_start_mouse_y);
			else if(midiArea.m_frmExportSong.Enable) midiArea.m_frmExportSong.MouseInput_down(m_start_mouse_x, m_start_mouse_y);
			else if(midiArea.m_frmOpenSong.Enable) midiArea.m_frmOpenSong.MouseInput_down(m_start_mouse_x, m_start_mouse_y);
			else if(midiArea.m_frmNoteSettings.Enable) midiArea.m_frmNoteSettings.MouseInput_down(m_start_mouse_x, m_start_mouse_y);
			else if(midiArea.m_frmChooseEffect.Enable) midiArea.m_frmChooseEffect.MouseInput_down(m_start_mouse_x, m_start_mouse_y);
			else if(midiArea.m_frmChangeEffect.Enable) midiArea.m_frmChangeEffect.MouseInput_down(m_start_mouse_x, m_start_mouse_y);
			else if(midiArea.m_frmEffectPanel.Enable) midiArea.m_frmEffectPanel.MouseInput_down(m_start_mouse_x, m_start_mouse_y);
			else if(midiArea.m_frmAudioSettings.Enable) midiArea.m_frmAudioSettings.MouseInput_down(m_start_mouse_x, m_start_mouse_y);
			else if(midiArea.m_frmRecording.Enable) midiArea.m_frmRecording.MouseInput_down(m_start_mouse_x, m_start_mouse_y);
			else
			{
				// The tempo slider ignores presses during playback or generation, so the tempo
				// cannot be dragged then.
				if(!midiArea.m_isPlaying && !midiArea.m_soundTracker.isGenerating)
				{			
					m_slider_tempo.Mouse_down(m_start_mouse_x, m_start_mouse_y);
				}
				if(m_currentRoom != 0)
				{
					if(m_currentRoom == 1)
					{
						// Touching a tool button makes it the only pressed tool, except in room 3,
						// where those buttons are not drawn and touches over their spots change
						// nothing.
						if(m_button_musicroom_pen.IsMouseOver(m_start_mouse_x, m_start_mouse_y))
						{
							if(midiArea.m_room != 3)
							{
								m_button_musicroom_pen.Pressed = true;
								m_button_musicroom_pointer.Pressed = false;
								m_button_musicroom_panning.Pressed = false;
							}
						}
						if(m_button_musicroom_pointer.IsMouseOver(m_start_mouse_x, m_start_mouse_y))
						{
							if(midiArea.m_room != 3)
							{
								m_button_musicroom_pen.Pressed = false;
								m_button_musicroom_pointer.Pressed = true;
								m_button_musicroom_panning.Pressed = false;
							}
							
						}
						if(m_button_musicroom_panning.IsMouseOver(m_start_mouse_x, m_start_mouse_y))
						{
							if(midiArea.m_room != 3)
							{
								m_button_musicroom_pen.Pressed = false;
								m_button_musicroom_pointer.Pressed = false;
								m_button_musicroom_panning.Pressed = true;
							}							
						}
						
						// Pressing pen unselects the notes (room 1) or references (room 2) and
						// marks the touch as taken; choosing pointer only releases pen.
						if(m_button_musicroom_pen.IsPressed(m_start_mouse_x, m_start_mouse_y) && midiArea.m_room != 3)
						{
							m_button_musicroom_pointer.Pressed = false;
							if(midiArea.m_room == 1)
							{
								midiArea.UnselectAllNote();
								midiArea.UpdateSelection();
							}
							else
							if(midiArea.m_room == 2)
							{
								midiArea.UnselectAllReferences();
								midiArea.UpdateSelection_forTracks();
							}
							selectorButtonsIsTrigged = true;
						}
						else
						if(m_button_musicroom_pointer.IsPressed(m_start_mouse_x, m_start_mouse_y) && midiArea.m_room != 3)
						{
							m_button_musicroom_pen.Pressed = false;
							selectorButtonsIsTrigged = true;
						}				
						// The grab offset is the distance from the view origin to the finger, and
						// MouseMove sets the origin to the finger position minus this offset.
						// Example: pressing at x 300 with image_x2 at 110 stores 190, and a move
						// to 250 sets image_x2 to 60.
						if(id == 0)
						{
							if(midiArea.m_room == 1)
							{
								mouse_offset_x2 = m_start_mouse_x - image_x2;
								mouse_offset_y2 = m_start_mouse_y - image_y2;
							}
							else
							if(midiArea.m_room == 2)
							{
								mouse_offset_x = (int) (m_start_mouse_x - image_x);
								mouse_offset_y = (int) (m_start_mouse_y - image_y);
							}
						}
				
						// highlight the first toolbar button under the touch
						if(m_button_musicroom_play.SelectIfMouseOver(m_start_mouse_x, m_start_mouse_y))
						{
				
						}
						else if(m_button_musicroom_stop.SelectIfMouseOver(m_start_mouse_x, m_start_mouse_y))
						{
				
						}
						else if(m_button_musicroom_record.SelectIfMouseOver(m_start_mouse_x, m_start_mouse_y) && midiArea.m_room != 3)
						{
				
						}
						else if(m_button_musicroom_snapLevel.SelectIfMouseOver(m_start_mouse_x, m_start_mouse_y) && midiArea.m_room != 3)
						{
				
						}
						else if(m_button_musicroom_zoomIn.SelectIfMouseOver(m_start_mouse_x, m_start_mouse_y) && midiArea.m_room != 3)
						{
				
						}
						else if(m_button_musicroom_zoomOut.SelectIfMouseOver(m_start_mouse_x, m_start_mouse_y) && midiArea.m_room != 3)
						{
				
						}			
						else if(m_button_musicroom_recycle.SelectIfMouseOver(m_start_mouse_x, m_start_mouse_y) && midiArea.m_room != 3)
						{
				
						}
						else if(m_button_musicroom_copy.SelectIfMouseOver(m_start_mouse_x, m_start_mouse_y) && midiArea.m_room != 3)
						{
				
						}
						else if(m_button_musicroom_paste.SelectIfMouseOver(m_start_mouse_x, m_start_mouse_y) && midiArea.m_room != 3)
						{
				
						}
						else if(m_button_musicroom_undo.SelectIfMouseOver(m_start_mouse_x, m_start_mouse_y) && midiArea.m_room != 3)
						{
							
						}
						else if(m_button_musicroom_redo.SelectIfMouseOver(m_start_mouse_x, m_start_mouse_y))
						{
							// SelectIfMouseOver runs before each room test in this chain, so the
							// button under the finger is selected even in room 3; the room test
							// only decides whether the chain stops there. The redo branch checks
							// the room inside its body, which is empty either way.
							if(midiArea.m_room != 3)
							{
								
							}
						}
					
						
						// Starts true; hitting any selector button clears it, so the same press
						// does not also begin a new rubber-band selection. Selector buttons count
						// only with the pointer tool and a press between Area_X and Area_X2, and
						// several are tied to a room: note settings to room 1; piano roll, new,
						// convert, switch and audio settings to room 2.
						boolean drawSelector = true;
						if(midiArea.SelectorRenderable)
						{
							if(m_button_musicroom_pointer.Pressed && m_start_mouse_x > midiArea.Area_X && m_start_mouse_x < midiArea.Area_X2)
							{
								if(m_button_musicroom_selector_resizeleft.SelectIfMouseOver(m_start_mouse_x, m_start_mouse_y))
								{
									drawSelector = false;
									selectorButtonsIsTrigged = true;
								}
								else
								if(m_button_musicroom_selector_move.SelectIfMouseOver(m_start_mouse_x, m_start_mouse_y))
								{
									drawSelector = false;
									selectorButtonsIsTrigged = true;
								}
								else
								if(m_button_musicroom_selector_resizeright.SelectIfMouseOver(m_start_mouse_x, m_start_mouse_y))
								{
									drawSelector = false;
									selectorButtonsIsTrigged = true;
								}
								else
								if(m_button_musicroom_selector_makeUniq.SelectIfMouseOver(m_start_mouse_x, m_start_mouse_y))
								{
									drawSelector = false;
									selectorButtonsIsTrigged = true;
								}						
								else
								if(m_button_musicroom_selector_noteSettings.SelectIfMouseOver(m_start_mouse_x, m_start_mouse_y) && midiArea.m_room == 1)
								{
									drawSelector = false;
									selectorButtonsIsTrigged = true;
								}
								else
								if(m_button_musicroom_selector_pianoroll.SelectIfMouseOver(m_start_mouse_x, m_start_mouse_y) && midiArea.m_room == 2)
								{
									drawSelector = false;
									selectorButtonsIsTrigged = true;
								} 
								else
								if(m_button_musicroom_selector_new.SelectIfMouseOver(m_start_mouse_x, m_start_mouse_y) && midiArea.m_room == 2)
								{
									drawSelector = false;
									selectorButtonsIsTrigged = true;
								} 
								else
								if(m_button_musicroom_selector_convertToAudio.SelectIfMouseOver(m_start_mouse_x, m_start_mouse_y) && midiArea.m_room == 2)
								{
									drawSelector = false;
									selectorButtonsIsTrigged = true;
								} 
								else
								if(m_button_musicroom_selector_switchToAudio.SelectIfMouseOver(m_start_mouse_x, m_start_mouse_y) && midiArea.m_room == 2)
								{
									drawSelector = false;
									selectorButtonsIsTrigged = true;
								} 
								else
								if(m_button_musicroom_selector_switchToNotes.SelectIfMouseOver(m_start_mouse_x, m_start_mouse_y) && midiArea.m_room == 2)
								{
									drawSelector = false;
									selectorButtonsIsTrigged = true;
								} 
								else
								if(m_button_musicroom_selector_audioSettings.SelectIfMouseOver(m_start_mouse_x, m_start_mouse_y) && midiArea.m_room == 2)
								{
									drawSelector = false;
									selectorButtonsIsTrigged = true;
								} 
								
								// Copy and auto-grid form a separate chain, so they are tested
								// even after an earlier selector button matched.
								if(m_button_musicroom_selector_copy.SelectIfMouseOver(m_start_mouse_x, m_start_mouse_y))
								{
									drawSelector = false;
									selectorButtonsIsTrigged = true;
								} 
								else
								if(m_button_musicroom_selector_autoGrid.SelectIfMouseOver(m_start_mouse_x, m_start_mouse_y))
								{
									drawSelector = false;
									selectorButtonsIsTrigged = true;
								} 
							}					
						}
						// The editing band reaches 50 pixels left of Area_X. MouseMove uses the
						// same band, and MouseUp treats x left of it as the left toolbar and x
						// beyond Area_X2 as the right one.
						if(m_start_mouse_x > midiArea.Area_X - 50 && m_start_mouse_x < midiArea.Area_X2)
						{
							if(m_button_musicroom_pen.Pressed)
							{	
								if(midiArea.m_room == 1)
								{
									// AddNote returns -1 when no note is placed; otherwise the ID
									// is kept so MouseMove can stretch the new note, and it
									// becomes the last selected note.
									int n = midiArea.AddNote(m_start_mouse_x, m_start_mouse_y, m_lastLength);
									if(n > -1) 
										{m_currentCreatedNoteID = n;midiArea.LastSelectedNote = m_currentCreatedNoteID;}
								}
								else
								if(midiArea.m_room == 2)
								{
									// A new reference goes on the track under the finger and
									// receives the last selected reference as an argument; a valid
									// ID becomes the new last selected reference.
									int n = midiArea.AddReference(m_start_mouse_x, m_start_mouse_y, m_lastLength, midiArea.GetTrackFromMousePosition(m_start_mouse_y), midiArea.LastSelectedReference);
									if(n > -1)
									{
										m_currentCreatedReferenceID = n;
										midiArea.LastSelectedReference = m_currentCreatedReferenceID;
									}
								}
								
							}
							else if(m_button_musicroom_pointer.Pressed)
							{
								if(midiArea.m_room == 1)
								{
									// In room 1 a rubber band starts only if no selector button
									// took the press and the X position is not locked; room 2
									// ignores the lock.
									if(drawSelector)
									if(!midiArea.IsPositionXLocked())
										midiArea.DrawSelectorBegin(m_start_mouse_x, m_start_mouse_y);
								}
								else
								if(midiArea.m_room == 2)
								{
									if(drawSelector)
									midiArea.DrawSelectorBegin_forTracks(m_start_mouse_x, m_start_mouse_y);
								}
							}
							// A selector mode that is already pressed starts its operation on this
							// same press. In room 1, move calls PlaySelectedNoteSound before
							// StartMoveSelection, and the resize modes prime the left or right
							// edge; in room 2 the resize modes only mark the touch as taken.
							if(m_button_musicroom_selector_move.Pressed)
							{
								if(midiArea.m_room == 1)
								{
									midiArea.PlaySelectedNoteSound();
									midiArea.StartMoveSelection(m_start_mouse_x, m_start_mouse_y);
									selectorButtonsIsTrigged = true;
								}
								else
								if(midiArea.m_room == 2)
								{
									midiArea.StartMoveSelection_forTracks(m_start_mouse_x, m_start_mouse_y);
									selectorButtonsIsTrigged = true;
								}
							}
							else
							if(m_button_musicroom_selector_resizeleft.Pressed)
							{
								if(midiArea.m_room == 1)
								{
									midiArea.DrawSelectorLeftPre(m_start_mouse_x);
									selectorButtonsIsTrigged = true;
								}
								else
								if(midiArea.m_room == 2)
								{
									selectorButtonsIsTrigged = true;
								}
							}
							else
							if(m_button_musicroom_selector_resizeright.Pressed)
							{
								if(midiArea.m_room == 1)
								{
									midiArea.DrawSelectorRightPre(m_start_mouse_x);
									selectorButtonsIsTrigged = true;
								}
								else
								if(midiArea.m_room == 2)
								{
									selectorButtonsIsTrigged = true;
								}
							}
							
						}
					}
				}
				
				// MidiArea receives the press only when no button claimed it.
				if(!selectorButtonsIsTrigged)
				{
					midiArea.MouseInput_down(m_start_mouse_x, m_start_mouse_y);
				}
			}
		}
		
		/**
		 * Handles a drag with the same form priority as MouseDown. Without a form, the tempo
		 * slider may rewrite Tempo. Then, if no momentary button or the slider is held, MidiArea
		 * gets the move, and the active tool decides between panning, stretching a new note,
		 * drawing the rubber band, or moving and resizing the selection.
		 */
		private synchronized void MouseMove(int id, MotionEvent event)
		{
			int x = java.lang.Math.round(event.getX(id));
			int y = java.lang.Math.round(event.getY(id));
	
			if(midiArea.m_noticeQuestion.Enable) midiArea.m_noticeQuestion.MouseInput_move(x, y);
			else if(midiArea.m_virtualKeyboard.Enable) midiArea.m_virtualKeyboard.MouseInput_move(x, y);
			else if(midiArea.m_frmTrackSettings.Enable) midiArea.m_frmTrackSettings.MouseInput_move(x, y);
			else if(midiArea.m_frmExportSong.Enable) midiArea.m_frmExportSong.MouseInput_move(x, y);
			else if(midiArea.m_frmOpenSong.Enable) midiArea.m_frmOpenSong.MouseInput_move(x, y);
			else if(midiArea.m_frmNoteSettings.Enable) midiArea.m_frmNoteSettings.MouseInput_move(x, y);
			else if(midiArea.m_frmChooseEffect.Enable) midiArea.m_frmChooseEffect.MouseInput_move(x, y);
			else if(midiArea.m_frmChangeEffect.Enable) midiArea.m_frmChangeEffect.MouseInput_move(x, y);
			else if(midiArea.m_frmEffectPanel.Enable) midiArea.m_frmEffectPanel.MouseInput_move(x, y);
			else if(midiArea.m_frmAudioSettings.Enable) midiArea.m_frmAudioSettings.MouseInput_move(x, y);
			else if(midiArea.m_frmRecording.Enable) midiArea.m_frmRecording.MouseInput_move(x, y);
			else 
			{
				if(!midiArea.m_isPlaying && !midiArea.m_soundTracker.isGenerating)
				{
					m_slider_tempo.Mouse_move(x, y);
					if(m_slider_tempo.Pressed)
					{
						// Tempo comes from the slider value plus 50, divided by 10 and rounded.
						// Each of the 16 track indices is then marked changed, and in room 2 the
						// track selection is refreshed.
						SoundTracker.Tempo = Math.round((m_slider_tempo.GetValueH(120, false) + 50) / 10);
						if(midiArea.m_room == 2) midiArea.UpdateSelection_forTracks();
						for(int i = 0; i < 16; i++) Track.TrackChanged(i);
					}
				}
				
				// MidiArea sees the move only when none of these buttons or the slider is held, so
				// dragging after pressing one of them neither scrolls nor edits.
				if(!m_button_musicroom_play.Pressed && !m_button_musicroom_record.Pressed && !m_button_musicroom_snapLevel.Pressed && !m_button_musicroom_stop.Pressed && !m_button_musicroom_zoomIn.Pressed && 
						!m_button_musicroom_zoomOut.Pressed && !m_button_musicroom_recycle.Pressed && !m_button_musicroom_undo.Pressed && !m_button_musicroom_redo.Pressed && !m_slider_tempo.Pressed && !m_button_exit.Pressed)
				{
						midiArea.MouseInput_move(x, y);
					if(m_currentRoom != 0)
					{
						if(m_currentRoom == 1)
						{
							m_notesMovable = false;
							// Panning runs only with neither pen nor pointer active, and while
							// neither Starter_moving nor Ender_moving is set. In room 1 a locked X
							// leaves only Y scrolling; both rooms clamp through
							// UpdateViewPosition.
							if(!m_button_musicroom_pen.Pressed && !m_button_musicroom_pointer.Pressed && !midiArea.Starter_moving && !midiArea.Ender_moving)
							{				
								if(midiArea.m_room == 1)
								{
									if(!midiArea.IsPositionXLocked())
									{
										image_x2 = x - mouse_offset_x2;
									}
									image_y2 = y - mouse_offset_y2;
									UpdateViewPosition();
								}
								else
								if(midiArea.m_room == 2)
								{
									image_x = x - mouse_offset_x;
									image_y = y - mouse_offset_y;
									UpdateViewPosition();
								}
							}
							
							if(x < midiArea.Area_X2 && x > midiArea.Area_X - 50)
							{
								if(m_button_musicroom_pen.Pressed)
								{	
									if(midiArea.m_room == 1)
									{
										// ChangeNoteLength returns -1 when nothing changed; any
										// other value becomes the length of the next note.
										int returnLength = midiArea.ChangeNoteLength(m_currentCreatedNoteID, x, y);
										if(returnLength != -1)
										{
											m_lastLength = returnLength;
										}										
									}
									else
									if(midiArea.m_room == 2)
									{
										
									}
									
								}
								else if(m_button_musicroom_pointer.Pressed && m_button_musicroom_pointer.Pressed && midiArea.SelectorEnable)
								{
									// The rubber band follows the finger only while SelectorEnable
									// is set; room 1 again respects the X lock.
									if(midiArea.m_room == 1)
									{
										if(!midiArea.IsPositionXLocked()) midiArea.DrawSelector(x, y);
									}
									else
									if(midiArea.m_room == 2)
									{
										midiArea.DrawSelector_forTracks(x, y);
									}
								}
								
								// With a visible selection and the pointer tool, the selector mode
								// pressed at MouseDown decides what the drag does. A room-1 resize
								// that returns a note passes that note's length and ID on as the
								// defaults for the next note; in room 2, resizing does nothing
								// here.
								if(midiArea.SelectorRenderable && m_button_musicroom_pointer.Pressed)
								{
									if(m_button_musicroom_selector_move.Pressed)
									{
										if(midiArea.m_room == 1)
										{
											midiArea.MoveSelection(x, y);
										}
										else
										if(midiArea.m_room == 2)
										{
											midiArea.MoveSelection_forTracks(x, y);
										}
									}
									else
									if(m_button_musicroom_selector_resizeleft.Pressed)
									{
										if(midiArea.m_room == 1)
										{
											Note oneSelectedNote = midiArea.DrawSelectorLeft(x);
											if(oneSelectedNote != null)
												 {m_lastLength = oneSelectedNote.Length;midiArea.LastSelectedNote = oneSelectedNote.ID;}
										}
										else
										if(midiArea.m_room == 2)
										{
											
										}
									}
									else
									if(m_button_musicroom_selector_resizeright.Pressed)
									{
										if(midiArea.m_room == 1)
										{
											Note oneSelectedNote = midiArea.DrawSelectorRight(x);
											if(oneSelectedNote != null)
												 {m_lastLength = oneSelectedNote.Length;midiArea.LastSelectedNote = oneSelectedNote.ID;}
										}
										else
										if(midiArea.m_room == 2)
										{
											
										}
									}
									
									
								}
							}
						}				
						
					}
				}			
			}
		}
		
		
		/**
		 * Handles the release. Forms get it first, as in MouseDown; otherwise MidiArea and the
		 * slider always see it. An x beyond Area_X2 hits the right column (recycle, copy, paste,
		 * undo, redo), an x left of Area_X - 50 hits the left column (play, stop, record, snap,
		 * zoom), and anything in between reaches the selector buttons when pointer is active.
		 * Buttons act on release.
		 */
		private synchronized void MouseUp(int id, MotionEvent event)
		{
			int x = java.lang.Math.round(event.getX(id));
			int y = java.lang.Math.round(event.getY(id));
	
			up_x = x;
			up_y = y;
			if(midiArea.m_noticeQuestion.Enable) midiArea.m_noticeQuestion.MouseInput_up(x, y);
			else if(midiArea.m_virtualKeyboard.Enable) midiArea.m_virtualKeyboard.MouseInput_up(x, y);
			else if(midiArea.m_frmTrackSettings.Enable) midiArea.m_frmTrackSettings.MouseInput_up(x, y);
			else if(midiArea.m_frmExportSong.Enable) midiArea.m_frmExportSong.MouseInput_up(x, y);
			else if(midiArea.m_frmOpenSong.Enable) midiArea.m_frmOpenSong.MouseInput_up(x, y);
			else if(midiArea.m_frmNoteSettings.Enable) midiArea.m_frmNoteSettings.MouseInput_up(x, y);
			else if(midiArea.m_frmChooseEffect.Enable) midiArea.m_frmChooseEffect.MouseInput_up(x, y);
			else if(midiArea.m_frmChangeEffect.Enable) midiArea.m_frmChangeEffect.MouseInput_up(x, y);
			else if(midiArea.m_frmEffectPanel.Enable) midiArea.m_frmEffectPanel.MouseInput_up(x, y);
			else if(midiArea.m_frmAudioSettings.Enable) midiArea.m_frmAudioSettings.MouseInput_up(x, y);
			else if(midiArea.m_frmRecording.Enable) midiArea.m_frmRecording.MouseInput_up(x, y);
			else 
			{		
				midiArea.MouseInput_up(x, y);	
				
				m_slider_tempo.Mouse_up(x, y);
				if(m_currentRoom != 0)
				{
					if(m_currentRoom == 1)
					{
						if(x > midiArea.Area_X2)
						{
							if(m_button_musicroom_recycle.IsPressed(x, y))
							{
								if(midiArea.m_room == 1)
								{
									midiArea.RemoveSelectedNotes();		
									midiArea.UpdateSelection();				
								}
								else
								if(midiArea.m_room == 2)
								{
									midiArea.RemoveSelectedReferences();	
									midiArea.UpdateSelection_forTracks();
								}
								selectorButtonsIsTrigged = true;
							}
							else
							if(m_button_musicroom_copy.IsPressed(x, y))
							{
								if(midiArea.m_room == 1)
								{
									midiArea.CopySelectedNotes();	
								}
								else
								if(midiArea.m_room == 2)
								{
									midiArea.CopySelectedReferences();
								}
								selectorButtonsIsTrigged = true;
							}
							else
							if(m_button_musicroom_paste.IsPressed(x, y))
							{
								if(midiArea.m_room == 1)
								{
									midiArea.PasteCopiedNotes();	
								}
								else
								if(midiArea.m_room == 2)
								{
									midiArea.PasteCopiedReferences();	
								}
								selectorButtonsIsTrigged = true;
							}
							else
							if(m_button_musicroom_undo.IsPressed(x, y))
							{
								if(midiArea.m_room == 1)
								{
									// Room-1 undo works on the pattern of the reference loaded in
									// the piano roll and marks it changed only when Undo reports
									// success; room 2 uses the track-level undo history.
									if(midiArea.m_referenceHolder.RefPattern.UndoRedoInstance.Undo())
									{
										Track.TrackChanged(midiArea.m_referenceHolder.RefPattern);
									}
								}
								else
								if(midiArea.m_room == 2)
								{
									midiArea.TrackUndoRedoInstance.Undo();
								}						
								
								selectorButtonsIsTrigged = true;
							}
							else
							if(m_button_musicroom_redo.IsPressed(x, y))
							{
								if(midiArea.m_room == 1)
								{
									if(midiArea.m_referenceHolder.RefPattern.UndoRedoInstance.Redo())
									{
										Track.TrackChanged(midiArea.m_referenceHolder.RefPattern);
									}
								}
								else
								if(midiArea.m_room == 2)
								{
									midiArea.TrackUndoRedoInstance.Redo();
								}	
								
								selectorButtonsIsTrigged = true;
							}
						}
						else if(x < midiArea.Area_X - 50)
						{											
							if(m_button_musicroom_play.IsPressed(x, y))
							{
								// The active tool is remembered before StaticPlay, so
								// EnableAllButtons can restore it later.
								if(m_button_musicroom_pen.Pressed)
								{
									remember_pen_pressed_whenPlaying = true;
								}
								if(m_button_musicroom_pointer.Pressed)
								{
									remember_pointer_pressed_whenPlaying = true;
								}			
								
								midiArea.StaticPlay();
								selectorButtonsIsTrigged = true;
							}
							else if(m_button_musicroom_stop.IsPressed(x, y))
							{
								// Stop ends both playback and recording.
								midiArea.StaticStop();	
								midiArea.StaticStopRecord();
								
								selectorButtonsIsTrigged = true;
							}
							else if(m_button_musicroom_record.IsPressed(x, y))
							{
								// In room 2, record opens the recording form. In room 1 it first
								// shows a notice, and the notice's Runnable checks m_room again,
								// since the room can change before it runs.
								if(midiArea.m_room == 2)
								{					
									midiArea.m_frmRecording.Show();	
									selectorButtonsIsTrigged = true;
								}
								else
								if(midiArea.m_room == 1)
								{
									midiArea.m_noticeQuestion.Show(
						                   new Runnable() {
						                        public void run() {
						                        	if(midiArea.m_room == 1)
						    						{
						                        		if(m_button_musicroom_pen.Pressed)
														{
															remember_pen_pressed_whenPlaying = true;
														}
														if(m_button_musicroom_pointer.Pressed)
														{
															remember_pointer_pressed_whenPlaying = true;
														}			
														
														midiArea.StaticRecord();
						                              }						                        		
						                        }
						                   	}, new String[]{
										   "This part of the recording runs very",
										   "out-of-sync at the moment. And will play",
										   "notes in realtime without effects,",
										   "attack/release and so on during recording."}, "Recording");
									
								}
							}
							else if(m_button_musicroom_snapLevel.IsPressed(x, y))
							{					
								midiArea.SnapLevelNext();
								selectorButtonsIsTrigged = true;
							}
							else if(m_button_musicroom_zoomIn.IsPressed(x, y))
							{
								// The zoom call changes the limits that UpdateViewPosition uses,
								// so the offsets are clamped right after it.
								midiArea.TrackRoll_zoomin();
								UpdateViewPosition();
								selectorButtonsIsTrigged = true;
							}
							else if(m_button_musicroom_zoomOut.IsPressed(x, y))
							{
								midiArea.TrackRoll_zoomout();
								UpdateViewPosition();
								selectorButtonsIsTrigged = true;
							}
							
						}
						else
						if(m_button_musicroom_pointer.Pressed)
						{							
							if(m_button_musicroom_selector_noteSettings.IsPressed(x, y) && midiArea.m_room == 1)
							{
								// Note settings open only when at least one note is selected, and
								// the pattern is marked changed right after Show.
								if(Application.This.m_panel.midiArea.GetAllSelectedNotes().size() > 0)
								{
									Application.This.m_panel.midiArea.m_frmNoteSettings.Show(Application.This.m_panel.midiArea.GetAllSelectedNotes());
									Track.TrackChanged(midiArea.m_referenceHolder.RefPattern);
								}	
								selectorButtonsIsTrigged = true;
							}
							else if(m_button_musicroom_selector_resizeleft.IsPressed(x, y) && midiArea.m_room == 1)
							{
								
								
								// Releasing on a resize or move selector button only marks the
								// touch as taken, so the tap does not alter the selection in
								// UpdateEndSelections.
								selectorButtonsIsTrigged = true;
							}
							else if(m_button_musicroom_selector_resizeleft.IsPressed(x, y) && midiArea.m_room == 2)
							{
								
								
								selectorButtonsIsTrigged = true;
							}
							else if(m_button_musicroom_selector_resizeright.IsPressed(x, y) && midiArea.m_room == 1)
							{
								
								
								selectorButtonsIsTrigged = true;
							}
							else if(m_button_musicroom_selector_resizeright.IsPressed(x, y) && midiArea.m_room == 2)
							{
								
								
								selectorButtonsIsTrigged = true;
							}
							else if(m_button_musicroom_selector_move.IsPressed(x, y) && midiArea.m_room == 1)
							{
								
								
								selectorButtonsIsTrigged = true;
							}
							else if(m_button_musicroom_selector_move.IsPressed(x, y) && midiArea.m_room == 2)
							{
								
								
								selectorButtonsIsTrigged = true;
							}
							else if(m_button_musicroom_selector_copy.IsPressed(x, y))
							{
								if(midiArea.m_room == 1)
								{
									midiArea.CopySelection();
									midiArea.UpdateSelection();
								}
								else
								if(midiArea.m_room == 2)
								{
									midiArea.CopySelection_forReferences();
									midiArea.UpdateSelection_forTracks();
								}								
								selectorButtonsIsTrigged = true;
							}
							else if(m_button_musicroom_selector_autoGrid.IsPressed(x, y))
							{
								if(midiArea.m_room == 1)
								{
									midiArea.AutoSnapSelectedNotes();							
								}
							}
							else
							if(m_button_musicroom_selector_pianoroll.IsPressed(x, y) && midiArea.m_room == 2)
							{
								// The reference actions below need exactly one selected reference;
								// with none or several, the press is taken and nothing happens.
								if(midiArea.GetAllSelectedReferences().size() == 1)
								{
									Reference _ref = (Reference) midiArea.GetAllSelectedReferences().get(0);
									// Opening a reference in the piano roll loads it, keeps the
									// editor view active and hides the selector; m_room is not set
									// here.
									Application.This.m_panel.midiArea.LoadPianoRollRoom(_ref);
									Application.This.m_panel.m_currentRoom = 1;
									Application.This.m_panel.midiArea.UnselectAllReferences();
									Application.This.m_panel.midiArea.SelectorEnable = false;
									Application.This.m_panel.midiArea.SelectorRenderable = false;
									Application.This.m_panel.invalidate();
								}	
								selectorButtonsIsTrigged = true;
							}
							else
							if(m_button_musicroom_selector_makeUniq.IsPressed(x, y) && midiArea.m_room == 2)
							{
								if(midiArea.GetAllSelectedReferences().size() == 1)
								{
									Reference _ref = (Reference) midiArea.GetAllSelectedReferences().get(0);
									Application.This.m_panel.midiArea.MakeReferenceUnique(_ref);
									Application.This.m_panel.midiArea.UnselectAllReferences();
								}									
								selectorButtonsIsTrigged = true;
							}
							else
							if(m_button_musicroom_selector_new.IsPressed(x, y) && midiArea.m_room == 2)
							{
								if(midiArea.GetAllSelectedReferences().size() == 1)
								{
									Reference _ref = (Reference) midiArea.GetAllSelectedReferences().get(0);
									midiArea.ReNewPattern(_ref);
								}									
								selectorButtonsIsTrigged = true;
							}
							else
							if(m_button_musicroom_selector_convertToAudio.IsPressed(x, y) && midiArea.m_room == 2)
							{
								if(midiArea.GetAllSelectedReferences().size() == 1)
								{
									Reference _ref = (Reference) midiArea.GetAllSelectedReferences().get(0);
									midiArea.ConvertToAudio(_ref);
								}									
								selectorButtonsIsTrigged = true;
							} 
							else
							if(m_button_musicroom_selector_switchToAudio.IsPressed(x, y) && midiArea.m_room == 2)
							{
								if(midiArea.GetAllSelectedReferences().size() == 1)
								{
									Reference _ref = (Reference) midiArea.GetAllSelectedReferences().get(0);
									midiArea.SwitchToAudio(_ref);
								}									
								selectorButtonsIsTrigged = true;
							} 
							else
							if(m_button_musicroom_selector_switchToNotes.IsPressed(x, y) && midiArea.m_room == 2)
							{
								if(midiArea.GetAllSelectedReferences().size() == 1)
								{
									Reference _ref = (Reference) midiArea.GetAllSelectedReferences().get(0);
									midiArea.SwitchToNotes(_ref);
								}									
								selectorButtonsIsTrigged = true;
							} 
							else
							if(m_button_musicroom_selector_audioSettings.IsPressed(x, y) && midiArea.m_room == 2)
							{
								if(midiArea.GetAllSelectedReferences().size() == 1)
								{
									Reference _ref = (Reference) midiArea.GetAllSelectedReferences().get(0);
									midiArea.m_frmAudioSettings.Show(_ref);
								}									
								selectorButtonsIsTrigged = true;
							} 
						}
						// After a move, both notes and references are sorted, whichever room is
						// active.
						if(m_button_musicroom_selector_move.Pressed)
						{
							midiArea.SortNotes();
							midiArea.SortReferences();
						}
						
						// Every momentary and selector button is released; pen, pointer and
						// panning keep their state because they are modes.
						m_button_musicroom_play.Pressed = false;
						m_button_musicroom_stop.Pressed = false;			
						m_button_musicroom_record.Pressed = false;
						m_button_musicroom_snapLevel.Pressed = false;
						m_button_musicroom_zoomIn.Pressed = false;
						m_button_musicroom_zoomOut.Pressed = false;
						m_button_musicroom_recycle.Pressed = false;
						m_button_musicroom_copy.Pressed = false;
						m_button_musicroom_paste.Pressed = false;
						m_button_musicroom_undo.Pressed = false;
						m_button_musicroom_redo.Pressed = false;
						m_button_musicroom_selector_move.Pressed = false;
						m_button_musicroom_selector_resizeleft.Pressed = false;
						m_button_musicroom_selector_resizeright.Pressed = false;
						m_button_musicroom_selector_noteSettings.Pressed = false;
						m_button_musicroom_selector_pianoroll.Pressed = false;
						m_button_musicroom_selector_makeUniq.Pressed = false;
						m_button_musicroom_selector_new.Pressed = false;
						m_button_musicroom_selector_convertToAudio.Pressed = false;
						m_button_musicroom_selector_switchToAudio.Pressed = false;
						m_button_musicroom_selector_switchToNotes.Pressed = false;
						m_button_musicroom_selector_audioSettings.Pressed = false;
						m_button_musicroom_selector_copy.Pressed = false;
						m_button_musicroom_selector_autoGrid.Pressed = false;
							
						// Clearing the created note ID stops later drags from stretching that
						// note.
						m_currentCreatedNoteID = -1;
						
						
						if(!selectorButtonsIsTrigged)
						{
							// A gesture that started or ended outside the editing band, or above
							// Area_Y, finishes a selection only in room 2. Example with Area_X at
							// 100: a press at x 30 lies left of 50, so in room 1 the release
							// leaves the selection untouched.
							if(down_x < midiArea.Area_X - 50 || up_x < midiArea.Area_X - 50 || down_x > midiArea.Area_X2 || up_x > midiArea.Area_X2 
									|| down_y < midiArea.Area_Y || up_y < midiArea.Area_Y)
							{
								if(midiArea.m_room == 2)
								{
									UpdateEndSelections(x, y);
								}
							}
							else
							{
								UpdateEndSelections(x, y);
							}
						}
						
						// The selection display is refreshed after every release in the editor
						// view.
						if(midiArea.m_room == 1)
						{
							midiArea.UpdateSelection();
						}			
						else
						if(midiArea.m_room == 2)
						{
							midiArea.UpdateSelection_forTracks();
						}	
						selectorButtonsIsTrigged = false;
					}
				}

				// Every release outside the forms unlocks the X position.
				midiArea.LockPositionX(false);
			}
		}


		
		/**
		 * Finishes a pointer gesture. A rubber band wider and taller than 10 pixels is closed as a
		 * region selection; anything smaller is a tap that toggles the note or reference under the
		 * finger. Example: a 40x8 drag counts as a tap. Selecting a note takes its length as the
		 * next length, and deselecting it still makes it the last selected note. Selecting a
		 * reference sets the length to 64 and makes it the last selected one; deselecting a
		 * reference leaves that unchanged.
		 */
		private void UpdateEndSelections(int x, int y)
		{
			if(m_button_musicroom_pointer.Pressed)	
			{			
				if(midiArea.SelectorEnable && (java.lang.Math.abs(midiArea.SelectorX2 - midiArea.SelectorX) > 10 && java.lang.Math.abs(midiArea.SelectorY2 - midiArea.SelectorY) > 10))
				{
					if(midiArea.m_room == 1)
					{
						midiArea.DrawSelectorEnd();
					}
					else
					if(midiArea.m_room == 2)
					{
						midiArea.DrawSelectorEnd_forTracks();
					}
				}
				else							
				{	
					if(!m_button_musicroom_selector_move.Pressed
							&& !m_button_musicroom_selector_resizeleft.Pressed
							&& !m_button_musicroom_selector_resizeright.Pressed
							&& !m_button_musicroom_selector_noteSettings.Pressed
							&& !m_button_musicroom_selector_pianoroll.Pressed
							&& !m_button_musicroom_selector_makeUniq.Pressed
							&& !m_button_musicroom_selector_new.Pressed
							&& !m_button_musicroom_selector_convertToAudio.Pressed
							&& !m_button_musicroom_selector_switchToAudio.Pressed
							&& !m_button_musicroom_selector_switchToNotes.Pressed
							&& !m_button_musicroom_selector_audioSettings.Pressed
							)
					{
						if(midiArea.m_room == 1)
						{
							int noteID = midiArea.IsNoteMouseOvered(x, y);
							if(noteID > -1)
							{
								if(midiArea.GetNote(noteID)._selected)
								{
									 Note lastNote = midiArea.GetNote(noteID);
									 lastNote._selected = false;
									 midiArea.LastSelectedNote = lastNote.ID;
								}
								else
								{
									Note note = midiArea.GetNote(noteID);
									note._selected = true; 
									m_lastLength = note.Length;
									midiArea.LastSelectedNote = note.ID;
								}
								midiArea.DrawSelectorEnd();
								midiArea.UpdateSelection();
							}
							else
							{
								midiArea.DrawSelectorEnd();
								midiArea.UpdateSelection();
							}
						}
						else
						if(midiArea.m_room == 2)
						{
							int refID = midiArea.IsReferenceMouseOvered(x, y);
							if(refID > -1)
							{
								if(midiArea.GetReference(refID).Selected)
								{
									 Reference ref = midiArea.GetReference(refID);
									 ref.Selected = false;
								}
								else
								{
									Reference ref = midiArea.GetReference(refID);
									ref.Selected = true; 
									m_lastLength = 64;
									midiArea.LastSelectedReference = refID;
								}
								midiArea.DrawSelectorEnd_forTracks();
								midiArea.UpdateSelection_forTracks();
							}
							else
							{
								midiArea.DrawSelectorEnd_forTracks();
								midiArea.UpdateSelection_forTracks();
							}
						}
					}
				}
			}
		}
	

		/**
		 * invalidate must be called on the UI thread. Use RenderFromAnotherThread from any other
		 * thread.
		 */
		public void Render()
		{
			invalidate();
		}
		
		public void RenderFromAnotherThread()
		{
			postInvalidate();
		}
		
 

		/**
		 * Reads the canvas size on each frame; the zoom code and the toolbar layout use this size.
		 * With the editor view active it draws MidiArea, the floating selector buttons, the top
		 * bar, the side panels, the status displays, the slider and the toolbars. Forms always
		 * come last, with the notice and virtual keyboard on top.
		 */
		@Override
		public void onDraw(Canvas canvas)
		{
			ScreenWidth = canvas.getWidth();
			ScreenHeight = canvas.getHeight();
	        
			// Area_X2 and Area_Y2 are overwritten here on every frame, 42 pixels in from the right
			// edge, so the touch handlers work with the last drawn size.
			midiArea.Area_X2 = ScreenWidth - 42;
			midiArea.Area_Y2 = ScreenHeight;
			
			if(m_currentRoom != 0)
			if(m_currentRoom == 1)
			{		
				if(midiArea.m_room == 1)
				{
					// Scroll offsets reach MidiArea only here, so a pan from MouseMove shows on
					// the next draw.
					midiArea.PositionX = image_x2;
					midiArea.PositionY = image_y2;
				}
				else
				if(midiArea.m_room == 2)
				{
					midiArea.TrackPositionX = (int) image_x;
					midiArea.TrackPositionY = (int) image_y;
				}
				
				midiArea.Render(canvas);			
				
				// The floating buttons centre under the selection: x = view offset + selection
				// midpoint / zoom - half the move button's width, and y = view offset + SelectorY2
				// + 5. Example: PositionX 110, SelectorX 200, SelectorX2 400, zoom 2 and width 32
				// give 110 + 150 - 16 = 244.
				if(midiArea.SelectorRenderable && !midiArea.IsPositionXLocked())
				{
					float x = 0;
				if(midiArea.m_room == 1)
					x = midiArea.PositionX + (midiArea.SelectorX + ((midiArea.SelectorX2 - midiArea.SelectorX) / 2)) / midiArea.Zoom_PianoRoll - m_button_musicroom_selector_move.Width / 2.0f;
				else
				if(midiArea.m_room == 2)
				{
					x = midiArea.TrackPositionX + (midiArea.SelectorX + ((midiArea.SelectorX2 - midiArea.SelectorX) / 2)) / midiArea.Zoom_TrackRoll - m_button_musicroom_selector_move.Width / 2.0f;
				}
					
					
					float y = 0;
					if(midiArea.m_room == 1)
						y = midiArea.PositionY + midiArea.SelectorY2 + 5;
					else
					if(midiArea.m_room == 2)
						y = midiArea.TrackPositionY + midiArea.SelectorY2 + 5;
					
					// Resize-left and resize-right flank the move button, each one button width
					// plus 5 pixels away. A second row holds piano roll, note settings and audio
					// settings in one slot, the convert and switch buttons in the slot to its
					// left, and make-unique and new to its right.
					m_button_musicroom_selector_resizeleft.X = x - m_button_musicroom_selector_resizeleft.Width - 5;
					m_button_musicroom_selector_resizeleft.Y = y;
					
					m_button_musicroom_selector_move.X = x;
					m_button_musicroom_selector_move.Y = y;
					
					m_button_musicroom_selector_resizeright.X = x + m_button_musicroom_selector_resizeright.Width + 5;
					m_button_musicroom_selector_resizeright.Y = y;
					
					m_button_musicroom_selector_pianoroll.X = x;
					m_button_musicroom_selector_pianoroll.Y = y + m_button_musicroom_selector_pianoroll.Height + 5;
					
					m_button_musicroom_selector_noteSettings.X = x;
					m_button_musicroom_selector_noteSettings.Y = m_button_musicroom_selector_pianoroll.Y;
	
					m_button_musicroom_selector_audioSettings.X = m_button_musicroom_selector_noteSettings.X;
					m_button_musicroom_selector_audioSettings.Y = m_button_musicroom_selector_noteSettings.Y;
					
					m_button_musicroom_selector_makeUniq.X = x + m_button_musicroom_selector_resizeleft.Width + 5;
					m_button_musicroom_selector_makeUniq.Y = m_button_musicroom_selector_pianoroll.Y;
					
					m_button_musicroom_selector_new.X = m_button_musicroom_selector_makeUniq.X + m_button_musicroom_selector_resizeleft.Width + 5;
					m_button_musicroom_selector_new.Y = m_button_musicroom_selector_makeUniq.Y;
					
					m_button_musicroom_selector_convertToAudio.X = m_button_musicroom_selector_noteSettings.X - m_button_musicroom_selector_noteSettings.Width - 5;
					m_button_musicroom_selector_convertToAudio.Y = m_button_musicroom_selector_pianoroll.Y;
	
					m_button_musicroom_selector_switchToAudio.X = m_button_musicroom_selector_convertToAudio.X;
					m_button_musicroom_selector_switchToAudio.Y = m_button_musicroom_selector_convertToAudio.Y;
					
					m_button_musicroom_selector_switchToNotes.X = m_button_musicroom_selector_convertToAudio.X;
					m_button_musicroom_selector_switchToNotes.Y = m_button_musicroom_selector_convertToAudio.Y;
					
					if(midiArea.m_room == 1)
					{
						Button.drawCanvasButton(m_button_musicroom_selector_resizeleft, canvas);
						Button.drawCanvasButton(m_button_musicroom_selector_resizeright, canvas);
						Button.drawCanvasButton(m_button_musicroom_selector_move, canvas);		
						Button.drawCanvasButton(m_button_musicroom_selector_noteSettings, canvas);
					}
					else
					if(midiArea.m_room == 2)
					{
						Button.drawCanvasButton(m_button_musicroom_selector_move, canvas);
	
						// With exactly one reference selected, the buttons depend on its pattern.
						// Type 0 shows piano roll plus either convert-to-audio when the pattern
						// has notes or switch-to-audio when it has none. Any other type shows
						// switch-to-notes, and only when AudioFile is null. Each shown button
						// copies the move button's disabled state, so DissableAllButtons greys
						// these out too.
						if(midiArea.GetAllSelectedReferences().size() == 1)
						{
							Reference ref = (Reference) midiArea.GetAllSelectedReferences().get(0);
							Button.drawCanvasButton(m_button_musicroom_selector_audioSettings, canvas);
							Button.drawCanvasButton(m_button_musicroom_selector_makeUniq, canvas);
							Button.drawCanvasButton(m_button_musicroom_selector_new, canvas);
							
							// Disabling first means the piano roll button stays disabled for any
							// non-zero pattern type.
							m_button_musicroom_selector_pianoroll.Dissable(true);
							if(ref.RefPattern.PatternType == 0)
							{
								if(m_button_musicroom_selector_move.IsDissabled())
									m_button_musicroom_selector_pianoroll.Dissable(true);
								else
									m_button_musicroom_selector_pianoroll.Dissable(false);
								
								Button.drawCanvasButton(m_button_musicroom_selector_pianoroll, canvas);
								
								m_button_musicroom_selector_switchToNotes.Dissable(true);
								m_button_musicroom_selector_convertToAudio.Dissable(true);
								m_button_musicroom_selector_switchToAudio.Dissable(true);
								if(ref.RefPattern.m_notes.size() > 0)
								{
									if(m_button_musicroom_selector_move.IsDissabled())
										m_button_musicroom_selector_convertToAudio.Dissable(true);
									else
										m_button_musicroom_selector_convertToAudio.Dissable(false);
									
									Button.drawCanvasButton(m_button_musicroom_selector_convertToAudio, canvas);
								}					
								else
								{
									if(m_button_musicroom_selector_move.IsDissabled())
										m_button_musicroom_selector_switchToAudio.Dissable(true);
									else
										m_button_musicroom_selector_switchToAudio.Dissable(false);
									
									Button.drawCanvasButton(m_button_musicroom_selector_switchToAudio, canvas);
								}					
							}
							else
							{
								
								m_button_musicroom_selector_convertToAudio.Dissable(true);
								m_button_musicroom_selector_switchToAudio.Dissable(true);
								m_button_musicroom_selector_switchToNotes.Dissable(true);
								if(ref.RefPattern.AudioFile == null)
								{
									if(m_button_musicroom_selector_move.IsDissabled())
										m_button_musicroom_selector_switchToNotes.Dissable(true);
									else
										m_button_musicroom_selector_switchToNotes.Dissable(false);
									
									Button.drawCanvasButton(m_button_musicroom_selector_switchToNotes, canvas);
								}					
							}
						}
						
						
						
					}
					
					// Copy sits below the move button, one row further down when a second row is
					// shown (room 1, or room 2 with one selected reference); auto-grid sits to its
					// right and is drawn only in room 1.
					m_button_musicroom_selector_copy.X = m_button_musicroom_selector_move.X;
					m_button_musicroom_selector_autoGrid.X = m_button_musicroom_selector_copy.X + m_button_musicroom_selector_copy.Width + 5;
					
					if(midiArea.m_room == 2)
					{
						if(midiArea.GetAllSelectedReferences().size() == 1)
						{
							m_button_musicroom_selector_copy.Y = m_button_musicroom_selector_move.Y + m_button_musicroom_selector_move.Height * 2 + 10;
						}
						else
						{
							m_button_musicroom_selector_copy.Y = m_button_musicroom_selector_move.Y + m_button_musicroom_selector_move.Height + 5;
						}
					}					
					else
					if(midiArea.m_room == 1)
					{
						m_button_musicroom_selector_copy.Y = m_button_musicroom_selector_move.Y + m_button_musicroom_selector_move.Height * 2 + 10;
						m_button_musicroom_selector_autoGrid.Y = m_button_musicroom_selector_copy.Y;
						Button.drawCanvasButton(m_button_musicroom_selector_autoGrid, canvas);
					}
						
					Button.drawCanvasButton(m_button_musicroom_selector_copy, canvas);
					
					
				}	
	
				// The top bar bitmap is drawn p1_width times, each copy one bitmap width further
				// right, covering p1_width*p1_width pixels. The side panels below repeat the same
				// scheme vertically, with the right panel at ScreenWidth - 50.
				int p1_width = m_bar_top.getWidth();
				
				for( int i = 0; i < p1_width; i++ )
				{
					canvas.drawBitmap(m_bar_top, i * p1_width, 0, null);
				}
				
				canvas.drawRect(0f, 5f, Application.This.m_panel.ScreenWidth ,26, CommonPaints.BLACK_SHINE);	
				canvas.drawBitmap(m_mainIcon, 55, 1, null);
				canvas.drawText("1.21", 83, 13, CommonPaints.TextSmallGlass);
	
				
				int p2_height = (int) m_panel_left.getHeight();
				
				for( int i = 0; i < p2_height; i++ )
				{
					canvas.drawBitmap(m_panel_left, 0, i*p2_height, null);
					canvas.drawBitmap(m_panel_right, ScreenWidth - 50, i*p2_height, null);
				}
	
				canvas.drawBitmap(m_panel_glass, ScreenWidth - 110 - 42, 1, null);		
				
				// The status display shows the generation text when there is one, otherwise the
				// song time.
				String ViewTime = GetViewTextContext();
				if(ViewTime == null)
				{
					ViewTime = Application.This.m_panel.midiArea.GetTime();
				}
				canvas.drawText(ViewTime, ScreenWidth - 100 - 42, 23, CommonPaints.TextGlass);	
				
				// 80 samples are requested on each frame for the trace.
				byte[] osc = midiArea.m_soundTracker.GetOsc(80);
				
				// The trace display appears only while it clears the tempo slider's right end by
				// more than 6 pixels. While playing with more than 20 samples, it draws a line
				// from x = ScreenWidth - 240 with each sample at y = value/13 + 16, so a byte from
				// -128 to 127 lands between 7 and 25, and the line closes back to 16. Otherwise it
				// draws a flat 80-pixel line at 16.
				if(ScreenWidth - 210 - 42 > m_slider_tempo.X + m_slider_tempo.LengthHorizont + 6)
				{
					canvas.drawBitmap(m_panel_glass, ScreenWidth - 210 - 42, 1, null);
					if(midiArea.m_soundTracker.isPlaying)
					{
						float previousY = 0;
						if(osc.length > 20)
						{
							for(int i = 0; i < osc.length; i++)
							{
								canvas.drawLine(ScreenWidth - 240 + i, previousY /  13 + 16, ScreenWidth - 240 + i + 1, osc[i] / 13 + 16, CommonPaints.OscilloscopePaint);
								previousY = osc[i];
							}
							canvas.drawLine(ScreenWidth - 240 + osc.length, previousY /  13 + 16, ScreenWidth - 240 + osc.length + 1, 16, CommonPaints.OscilloscopePaint);
						}
						else
						{
							canvas.drawLine(ScreenWidth - 240 + 0, 16, ScreenWidth - 240 + 80, 16, CommonPaints.OscilloscopePaint);
						}		
					}
					else
					{
						canvas.drawLine(ScreenWidth - 240 + 0, 16, ScreenWidth - 240 + 80, 16, CommonPaints.OscilloscopePaint);
					}
				}
				
				// The memory and tempo display needs 100 more pixels of free width. Heap sizes
				// come from Runtime in megabytes, cast to short, and the tempo is
				// MidiFormat.GetBPM_byUnit, rounded.
				if(ScreenWidth - 310 - 42 > m_slider_tempo.X + m_slider_tempo.LengthHorizont + 6)
				{
					short memory_total = (short) (s_runtime.maxMemory() / 1024 / 1024);
					short memory_used = (short) ((s_runtime.totalMemory() - s_runtime.freeMemory()) / 1024 / 1024);
				
					canvas.drawBitmap(m_panel_glass, ScreenWidth - 310 - 42, 1, null);
					canvas.drawText("Mem: " + memory_used + "Mb/" + memory_total + "Mb", ScreenWidth - 300 - 42, 15, CommonPaints.TextSmallGlass);	
					canvas.drawText("Tempo: " + Math.round(MidiFormat.GetBPM_byUnit()) + " bpm", ScreenWidth - 300 - 42, 23, CommonPaints.TextSmallGlass);	
				}				
				
				Slider.drawCanvasSlider(m_slider_tempo, canvas);
	
				Button.drawCanvasButton(m_button_musicroom_play, canvas);
				Button.drawCanvasButton(m_button_musicroom_stop, canvas);
		
				// Play and stop are always drawn; room 3 hides record, zoom, snap, the tools, the
				// edit buttons and undo/redo.
				if(midiArea.m_room != 3)
				{
					Button.drawCanvasButton(m_button_musicroom_record, canvas);
					

					
					Button.drawCanvasButton(m_button_musicroom_zoomIn, canvas);
					Button.drawCanvasButton(m_button_musicroom_zoomOut, canvas);
			
					// The snap button's label is refreshed from MidiArea on every frame.
					m_button_musicroom_snapLevel.Text = midiArea.GetSnapText();
					Button.drawCanvasButton(m_button_musicroom_snapLevel, canvas);
					
					// The right column's X and the undo/redo corner are recomputed from the
					// current width and height on every draw, so they follow size changes.
					m_button_musicroom_pen.X = ScreenWidth - 40;
					Button.drawCanvasButton(m_button_musicroom_pen, canvas);
					
					m_button_musicroom_pointer.X = m_button_musicroom_pen.X;
					Button.drawCanvasButton(m_button_musicroom_pointer, canvas);
					
					m_button_musicroom_panning.X =  m_button_musicroom_pen.X;
					Button.drawCanvasButton(m_button_musicroom_panning, canvas);
					
					m_button_musicroom_recycle.X =  m_button_musicroom_pen.X;
					Button.drawCanvasButton(m_button_musicroom_recycle, canvas);
					
					m_button_musicroom_copy.X =  m_button_musicroom_pen.X;
					Button.drawCanvasButton(m_button_musicroom_copy, canvas);
					
					m_button_musicroom_paste.X =  m_button_musicroom_pen.X;
					Button.drawCanvasButton(m_button_musicroom_paste, canvas);
					
					m_button_musicroom_undo.X =  canvas.getWidth() - 40;
					m_button_musicroom_undo.Y = canvas.getHeight() - 80;
					Button.drawCanvasButton(m_button_musicroom_undo, canvas);

					m_button_musicroom_redo.X =  canvas.getWidth() - 40;
					m_button_musicroom_redo.Y = canvas.getHeight() - 40;
					Button.drawCanvasButton(m_button_musicroom_redo, canvas);
				}
			}
			
			// Forms are drawn regardless of m_currentRoom, in an order that leaves the notice and
			// the virtual keyboard on top.
			midiArea.m_frmTrackSettings.OnDraw(canvas);
			midiArea.m_frmExportSong.OnDraw(canvas);
			midiArea.m_frmOpenSong.OnDraw(canvas);
			midiArea.m_frmNoteSettings.OnDraw(canvas);
			midiArea.m_frmChooseEffect.OnDraw(canvas);
			midiArea.m_frmChangeEffect.OnDraw(canvas);
			midiArea.m_frmEffectPanel.OnDraw(canvas);
			midiArea.m_frmAudioSettings.OnDraw(canvas);
			midiArea.m_frmRecording.OnDraw(canvas);
			midiArea.m_noticeQuestion.OnDraw(canvas);
			midiArea.m_virtualKeyboard.OnDraw(canvas);
		}
	
	}	
	
	/**
	 * Returns the sound tracker's generation text. Callers treat null as "no generation in
	 * progress" and use it both as a guard for file actions and to replace the time display.
	 */
	public String GetViewTextContext()
	{
		String ViewTime = m_panel.midiArea.m_soundTracker.GetGenerateProcess();
	
		
		return ViewTime;
	}
}
