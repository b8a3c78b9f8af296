/*
 * Drives the song editor canvas. It keeps the state of three rooms chosen by m_room: a piano roll
 * for the notes of one pattern, a track roll that places references on 16 tracks, and a 16-channel
 * mixer. It turns touch events into edits of that state and draws the active room in Render.
 * Touches flow through MouseInput_down, MouseInput_move and MouseInput_up, while the panel calls
 * the selection, move, resize and copy methods directly during a gesture; MouseInput_up first
 * commits any staged undo data. Note edits go into m_notes, which LoadPianoRollRoom points at the
 * open pattern's own list, and into that pattern's undo handler, while reference edits go into the
 * static Track.m_references and TrackUndoRedoInstance. StaticPlay and StaticRecord run background
 * threads that advance m_time and request redraws, and piano-roll drawing, pattern playback and
 * note editing all read m_referenceHolder, so LoadPianoRollRoom must run before them.
 */
package telrilix.application;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import telrilix.application.Conversions.ProjectFormat;
import telrilix.application.Conversions.WaveFormat;
import telrilix.application.FormComponents.Button;
import telrilix.application.FormComponents.Common;
import telrilix.application.FormComponents.Slider;
import telrilix.application.Forms.FormAudioSettings;
import telrilix.application.Forms.FormChangeEffect;
import telrilix.application.Forms.FormChooseEffect;
import telrilix.application.Forms.FormEffectPanel;
import telrilix.application.Forms.FormExportSong;
import telrilix.application.Forms.FormNoteSettings;
import telrilix.application.Forms.FormOpenSong;
import telrilix.application.Forms.FormRecording;
import telrilix.application.Forms.FormTrackSettings;
import telrilix.application.Forms.NoticeQuestion;
import telrilix.application.Forms.VirtualKeyboard;
import telrilix.application.SoundEngine.FXModule;
import telrilix.application.SoundEngine.Note;
import telrilix.application.SoundEngine.Pattern;
import telrilix.application.SoundEngine.Reference;
import telrilix.application.SoundEngine.SoundFile;
import telrilix.application.SoundEngine.SoundInfo;
import telrilix.application.SoundEngine.SoundManager;
import telrilix.application.SoundEngine.SoundTracker;
import telrilix.application.SoundEngine.Track;
import telrilix.application.helptools.CommonPaints;
import telrilix.application.helptools.EasyLog;
import telrilix.application.helptools.FolderHandler;

/**
 * One instance serves the whole canvas. The panel and forms reach it as
 * Application.This.m_panel.midiArea and read or write many public fields directly, so view state
 * such as scroll, zoom, selector and markers is shared with that code.
 */
public class MidiArea {
	
	/**
	 * Supplies drawable resources, the screen size, the view height and redraw requests; it is set
	 * once in the constructor.
	 */
	private Application.Panel m_panel = null;
	/**
	 * Plays the whole song or a single reference, reports the playback position that Render turns
	 * into m_time, and renders a reference to an audio file for ConvertToAudio.
	 */
	public SoundTracker m_soundTracker = new SoundTracker();
	
	//Forms
	public FormTrackSettings m_frmTrackSettings = null;
	/**
	 * Dialogs are created once in the constructor, and the touch handlers only call Show on them,
	 * for example the track settings form from a header button or the effect forms from mixer
	 * slots.
	 */
	public FormExportSong m_frmExportSong = null;
	public FormOpenSong m_frmOpenSong = null;
	public FormNoteSettings m_frmNoteSettings = null;
	public FormChooseEffect m_frmChooseEffect = null;
	public FormChangeEffect m_frmChangeEffect = null;
	public FormEffectPanel m_frmEffectPanel = null;
	public FormAudioSettings m_frmAudioSettings = null;
	public FormRecording m_frmRecording = null;
	public NoticeQuestion m_noticeQuestion = null;
	public VirtualKeyboard m_virtualKeyboard = null;
	
	// MidiArea Props
	public float Area_X = 99;
	/**
	 * Bounds of the editable area in screen pixels; left of Area_X sits the keyboard or track
	 * header column. AddNote, AddReference and the hit tests return -1 outside these bounds, and
	 * the move methods autoscroll within 40 pixels of them. Area_X2 and Area_Y2 start at 0, so
	 * until they get real values every touch right of Area_X is rejected.
	 */
	public float Area_Y = 33;
	public float Area_X2 = 0;
	public float Area_Y2 = 0;
	
    /**
     * Every branch of Render, the three touch handlers, zoom and snap selection test this value;
     * LoadPianoRollRoom sets it to 1.
     */
    public int m_room = 1; // [1] -> PianoRoll, [2] -> TrackRoll, [3] -> Mixer
	private int m_bg_color = 0;
	private Paint m_paint_track_text = new Paint();
	private Paint m_paint_mixer_text = new Paint();
	private Paint m_paint_reference_text = new Paint();
	private Paint m_paint_pattern_text = new Paint();
	
	// Paints
	private Paint m_paint_red = new Paint();
	private Paint m_paint_grids = new Paint();
	private Paint m_paint_grids2 = new Paint();
	private Paint m_paint_grids_marker = new Paint();
	private Paint m_paint_timeLine = new Paint();
	private Paint m_paint_note = new Paint();
	private Paint m_paint_note_selected = new Paint();
	/**
	 * Used for the note whose ID equals LastSelectedNote when that note is not itself selected;
	 * the selected colour takes precedence.
	 */
	private Paint m_paint_note_lastSelected = new Paint();
	private Paint m_paint_shine = new Paint();
	private Paint m_paint_selector = new Paint();
	private Paint m_paint_selectorSolid = new Paint();
	private Paint m_paint_gray = new Paint();
	
	//PianoRoll Properties
	private final int m_grind_space = 16;
	/**
	 * While true, Render resets PositionX to _lockedPositionXvalue every frame, so any scroll made
	 * meanwhile is discarded until LockPositionX(false).
	 */
	private boolean _lockPositionX = false;
	private int _lockedPositionXvalue = 0;
	/**
	 * Track-roll zoom; a touch at screen x maps to tick Zoom_TrackRoll * (x - TrackPositionX).
	 */
	public int Zoom_TrackRoll = 1;
	/**
	 * Piano-roll scroll in screen pixels: tick t is drawn at PositionX + t / Zoom_PianoRoll and
	 * pitch n at screenHeight - n*15/Zoom_PianoRoll + PositionY, so a touch at x maps back to tick
	 * Zoom_PianoRoll * (x - PositionX).
	 */
	public int PositionX = 0;
	public int PositionY = 0;
	public int Zoom_PianoRoll = 1;
	/**
	 * Track-roll scroll offsets, used like PositionX and PositionY but with Zoom_TrackRoll and the
	 * track row height.
	 */
	public int TrackPositionX = 0;
	public int TrackPositionY = 0;
	/**
	 * Snap steps in ticks for AttachPositionToGrid; SnapLevelNext cycles the piano-roll value
	 * through 2, 4, 8, 16, 32, 64 and the track value through 16, 32, 64.
	 */
	public int SnapLevel = 16;
	public int SnapLevel_forTracks = 16;
    /**
     * Keyboard bitmap scaled to the current zoom. Render rebuilds it, together with the four
     * key-marker bitmaps, only when oldZoomPiano differs from Zoom_PianoRoll; the start value -1
     * forces the first build.
     */
    Bitmap m_scaled_piano = null;
    int oldZoomPiano = -1;
    
	// MusicRoll Components
	private Bitmap synth_octave = null;
	
	// TrackRoll and Mixer components
	private Bitmap track_station = null;
	/**
	 * Per-track arrays of 16. Index i is the track id passed to Track.TrackChanged and also the
	 * mixer channel, and row i is drawn i rows above the bottom of the track roll.
	 * InitializeMixerButtons fills every slot.
	 */
	Button[] m_button_track_add = new Button[16];
	public Track[] m_track = new Track[16];
	public Button[] m_button_light = new Button[16];
	public Slider[] m_slider_volyme = new Slider[16];
	public Slider[] m_slider_pan = new Slider[16];
	Button[][] m_button_fx = new Button[16][4];
    public FXModule[] m_FXModules = new FXModule[16];
    /**
     * Horizontal scroll of the mixer strips in pixels, clamped to -2300..50 while dragging;
     * m_mixer_mouse_start_x holds the previous x so each move adds only the new delta.
     */
    float m_mixer_position = 0;
    int m_mixer_mouse_start_x = 0;
    boolean m_mixer_moving = false;
	Bitmap[] m_mix_panel = new Bitmap[16];
	
	// Tools
	Bitmap m_timeLinePointer = null;
	/**
	 * SelectorEnable is true only while a rubber band is being dragged; SelectorRenderable decides
	 * whether Render draws the rectangle.
	 */
	public boolean SelectorEnable = false;
	public boolean SelectorRenderable = false;
	/**
	 * Selector rectangle in content coordinates: x in ticks, y in pixels with the vertical scroll
	 * removed. After a selection ends, UpdateSelection or UpdateSelection_forTracks shrinks it to
	 * the bounding box of the selected items, and the move methods use it as the drag handle.
	 */
	public int SelectorX = 0, SelectorY = 0, SelectorX2 = 0, SelectorY2 = 0;
	/**
	 * IDs of the most recently selected note and reference, drawn with a lighter highlight;
	 * ResetAllShit sets them back to 0.
	 */
	public int LastSelectedNote = 0;
	public int LastSelectedReference = 0;
	
	// Notes
	public ArrayList<Note> m_notes = new ArrayList<Note>();

	// Undo Redo
	public UndoRedoHandler TrackUndoRedoInstance = new UndoRedoHandler();
	
	/**
	 * Start and end marker bitmaps, drawn 30 pixels from the top in both rolls.
	 */
	Bitmap m_starter = null, m_ender = null;
	/**
	 * Saved marker range of the roll not in view. SwitchMarkerToPianoRoll and
	 * SwitchMarkerToTrackRoll swap these with Starter_position and Ender_position, so each roll
	 * keeps its own range; -1 means unset.
	 */
	private int _track_starter = -1, _track_ender = -1, _piano_starter = -1, _piano_ender = -1;
	/**
	 * Active loop range in ticks, -1 when unset. The touch handlers keep 0 <= Starter_position <=
	 * Ender_position while dragging, and MouseInput_up clears both when the range is empty or only
	 * half set.
	 */
	public int Starter_position = -1, Ender_position = -1;
	public boolean Ender_moving = false, Starter_moving = false;
	/**
	 * Half width in pixels of the grab zone around a drawn marker.
	 */
	private final int MARKERAREA = 20;
	/**
	 * Pitches lit on the keyboard this frame, rebuilt in Render from the play position or from the
	 * selected notes; m_playedNotesByUser holds keys touched by the user until the touch ends.
	 */
	ArrayList<Integer> m_playedNotes = new ArrayList<Integer>();
	ArrayList<Integer> m_playedNotesByUser = new ArrayList<Integer>();
	private Bitmap m_octave_marker_a_ = null, m_octave_marker_b = null, m_octave_marker_c = null, m_octave_marker_d = null;
	private Bitmap m_scaled_octave_marker_a_ = null, m_scaled_octave_marker_b = null, m_scaled_octave_marker_c = null, m_scaled_octave_marker_d = null;
    /**
     * Tick at which the key pressed during record playback started, already including
     * Starter_position.
     */
    int _recordingStart = 0;
    /**
     * Note being recorded from a pressed key. NotePressed creates it, the record thread grows it,
     * and it is committed to undo history on touch up or when the loop wraps; access is guarded by
     * _lock.
     */
    Note _recordingNote = null;
    /**
     * Sound key of the last pressed keyboard key, stopped on touch up during record playback; -1
     * when none.
     */
    int _playedNoteSoundID = -1;
	/**
	 * Monitor shared by the UI thread and the record thread around _recordingNote and
	 * _recordingStart.
	 */
	Object _lock = new Object();
	
	// Track Roll Components
	Bitmap m_scaled_track = null;
	/**
	 * Zoom the scaled track header bitmap was built for; -1 forces the first build.
	 */
	int oldZoomTrack = -1;
	/**
	 * Screen size of the current and previous frame; a difference makes Render call
	 * OnScreenChanged.
	 */
	int screenWidth = 0, screenHeight = 0;
	int screenWidth_old = 0, screenHeight_old = 0;
	/**
	 * Track row height in pixels at the current zoom. Render sets it and the reference move
	 * methods read it, so those rely on at least one track-roll frame having been drawn.
	 */
	public int track_Height = 0;
	
	// Reference pointer is set to Piano Roll Room a default Reference
	// that we are editting currently.
	public Reference m_referenceHolder = null;
	
	// Time variables
	private int m_time = 0;
	
	/**
	 * Set by the play thread and cleared by StaticStop. The redraw loop of StaticPlay runs while
	 * it is true, and marker editing is refused meanwhile.
	 */
	boolean m_isPlaying = false;
	/**
	 * True while the clock thread of StaticRecord runs; clearing it ends that loop.
	 */
	private boolean _recordPlaying = false;
	
	private StringBuilder ret = new StringBuilder();
	/**
	 * Note added by AddNote and not yet written to undo history; MouseUpAndReleaseCurrentWorking
	 * commits it as ADDED on touch up.
	 */
	private Note CurrentAddingNote = null;
	/**
	 * Undo staging for drags. CurrentChangingNotes lists the notes a drag changed, and the
	 * parallel lists hold their values from before the drag at the same index; the volume and pan
	 * lists belong to PrepareHistoryNotes and SubmitHistoryNotes.
	 */
	private ArrayList<Note> CurrentChangingNotes = new ArrayList<Note>();
	private ArrayList<Integer> CurrentChangingNotes_Note = new ArrayList<Integer>();
	private ArrayList<Integer> CurrentChangingNotes_Start = new ArrayList<Integer>();
	private ArrayList<Integer> CurrentChangingNotes_Length = new ArrayList<Integer>();
	private ArrayList<Float> CurrentChangingNotes_Volyme = new ArrayList<Float>();
	private ArrayList<Float> CurrentChangingNotes_Pan = new ArrayList<Float>();
	
	/**
	 * Same staging for reference moves: the old start and old track position of each changed
	 * reference, at the same index.
	 */
	private ArrayList<Reference> CurrentChangingReference = new ArrayList<Reference>();
	private ArrayList<Integer> CurrentChangingReference_Start = new ArrayList<Integer>();
	private ArrayList<Integer> CurrentChangingReference_InTrack = new ArrayList<Integer>();	
	
	/**
	 * Screen x where AddNote placed the last note; ChangeNoteLength ignores moves within 10 pixels
	 * of it.
	 */
	private float _startPos = 0;
	/**
	 * Maps each note played through PlaySound to the key SoundManager returned, so StopSound can
	 * stop it. It is concurrent because the record thread and the UI thread both play and stop
	 * sounds.
	 */
	Map<Note, Integer> m_playingNotes = new ConcurrentHashMap<Note, Integer>();
	
	/**
	 * Tick under the finger when a left-edge resize starts; DrawSelectorLeft measures its delta
	 * from here.
	 */
	int start_left_mouse_x = 0;
	/**
	 * Copies of the selected notes, with the same IDs, taken when a resize starts. Each drag step
	 * is computed from the original start and length, so steps do not accumulate.
	 */
	ArrayList<Note> selectedNotesPre = new ArrayList<Note>();
	int start_right_mouse_x = 0;
	/**
	 * Notes being moved and, in offsetNotesY, each note's pitch distance below the selector's top
	 * row; both are set by StartMoveSelection.
	 */
	private ArrayList<Note> selectedNotes = new ArrayList<Note>();
	int[] offsetNotesY = null;
	/**
	 * References being moved and their track-row offsets, set by StartMoveSelection_forTracks.
	 */
	private ArrayList<Reference> selectedReferences = new ArrayList<Reference>();
	int[] offsetReferencesY = null;
	
	/**
	 * Clipboard of notes and the smallest Start among them; pasting subtracts that start so the
	 * group keeps its shape at the new place. The list holds the original Note objects rather than
	 * copies, so edits made after copying show up in a later paste.
	 */
	ArrayList<Note> m_copiedNotes = new ArrayList<Note>();
	int m_removeCopiedStartOffset = 0;
	/**
	 * Reference clipboard with the same scheme, keyed on the leftmost reference Start.
	 */
	ArrayList<Reference> m_copiedReferences =  new ArrayList<Reference>();
	int m_removeCopiedStartOffset_forTrack = 0;
	
	/**
	 * MidiArea Constructor
	 * @param panel
	 */
	public MidiArea(Application.Panel panel){
		Log.d("Robin", "Robin: MidiArea(Application.Panel panel)");
		
		// Effect plugins are set up before InitializeMixerButtons creates the FXModule of each
		// channel.
		FXModule.InitializeEffectsPlugins();
		
		//Init variables
		m_panel = panel;
		m_bg_color = Color.rgb(30, 35, 40);
		m_paint_red.setColor(Color.argb(255, 255, 0, 0));
		m_paint_red.setAntiAlias(true);
		m_paint_grids.setColor(Color.rgb(72, 95, 127));
		m_paint_grids2.setColor(Color.rgb(102, 121, 127));
		m_paint_grids_marker.setColor(Color.argb(120, 70, 80, 120));
		m_paint_timeLine.setColor(Color.argb(180, 200, 255, 200));
		m_paint_timeLine.setStrokeWidth(3);
		m_paint_note.setColor(Color.argb(170, 140, 255, 190));
		m_paint_note.setShadowLayer(4.0f, 0.0f, 0.0f, Color.argb(80, 0, 0, 0));
		m_paint_note_selected.setColor(Color.argb(170, 255, 210, 100));
		m_paint_note_selected.setShadowLayer(4.0f, 0.0f, 0.0f, Color.argb(80, 255, 0, 0));
		m_paint_note_lastSelected.setColor(Color.argb(170, 190, 240, 180));
		m_paint_note_lastSelected.setShadowLayer(4.0f, 0.0f, 0.0f, Color.argb(80, 0, 0, 0));
		m_paint_shine.setColor(Color.argb(60, 255, 255, 255));
		m_paint_gray.setColor(Color.rgb(50, 50, 50));
		m_paint_selector.setColor(Color.argb(90, 165, 215, 255));
		m_paint_selector.setShadowLayer(12.0f, 0.0f, 0.0f, Color.argb(100, 180, 220, 255));
		m_paint_selectorSolid.setColor(Color.argb(255, 165, 215, 255));
		m_paint_selectorSolid.setStyle(Paint.Style.STROKE);
		m_paint_selectorSolid.setStrokeWidth(2.0f);
		synth_octave = BitmapFactory.decodeResource(m_panel.getResources(), R.drawable.musicroom_octave);
		track_station = BitmapFactory.decodeResource(m_panel.getResources(), R.drawable.track_station);
		// Edit-button images that AddTrack swaps onto a track's header button once the track is
		// enabled.
		image_edit = BitmapFactory.decodeResource(m_panel.getResources(), R.drawable.button_edit);
		image_edit_pressed = BitmapFactory.decodeResource(m_panel.getResources(), R.drawable.button_edit_pressed);
		image_edit_dissable = BitmapFactory.decodeResource(m_panel.getResources(), R.drawable.button_edit_dissable);
		m_paint_track_text.setColor(Color.WHITE);
		m_paint_track_text.setAntiAlias(true);
		m_paint_reference_text.setColor(Color.argb(255, 190, 210, 240));
		m_paint_reference_text.setAntiAlias(true);
		m_paint_reference_text.setTextSize(10);
		m_paint_pattern_text.setColor(Color.argb(255, 190, 210, 240));
		m_paint_pattern_text.setAntiAlias(true);
		m_paint_pattern_text.setTextSize(8);
		m_paint_mixer_text.setColor(Color.argb(255, 190, 210, 240));
		m_paint_mixer_text.setAntiAlias(true);
		m_paint_mixer_text.setTextSize(9);
		m_paint_mixer_text.setTypeface(Typeface.MONOSPACE);
		m_timeLinePointer = BitmapFactory.decodeResource(m_panel.getResources(), R.drawable.arrow_down);
		m_octave_marker_a_ = BitmapFactory.decodeResource(m_panel.getResources(), R.drawable.musicroom_octave_marked_a_);
		m_octave_marker_b = BitmapFactory.decodeResource(m_panel.getResources(), R.drawable.musicroom_octave_marked_b);
		m_octave_marker_c = BitmapFactory.decodeResource(m_panel.getResources(), R.drawable.musicroom_octave_marked_c);
		m_octave_marker_d = BitmapFactory.decodeResource(m_panel.getResources(), R.drawable.musicroom_octave_marked_d);
		
		// Must run before any touch or draw, because it creates the 16 tracks, buttons, sliders
		// and effect modules that the rest of the class indexes without null checks.
		InitializeMixerButtons();

		// Forms initialize
		m_frmTrackSettings = new FormTrackSettings(m_panel.getResources());
		m_frmExportSong = new FormExportSong(m_panel.getResources());
		m_frmOpenSong = new FormOpenSong(m_panel.getResources());
		m_frmNoteSettings = new FormNoteSettings(m_panel.getResources());
		m_frmChooseEffect = new FormChooseEffect(m_panel.getResources());
		m_frmChangeEffect = new FormChangeEffect(m_panel.getResources());
		m_frmEffectPanel = new FormEffectPanel(m_panel.getResources());
		m_frmAudioSettings = new FormAudioSettings(m_panel.getResources());
		m_frmRecording = new FormRecording(m_panel.getResources());
		m_noticeQuestion = new NoticeQuestion(m_panel.getResources());
		m_virtualKeyboard = new VirtualKeyboard(m_panel.getResources());
		
		m_starter = BitmapFactory.decodeResource(m_panel.getResources(), R.drawable.track_min);
		m_ender = BitmapFactory.decodeResource(m_panel.getResources(), R.drawable.track_max);
		
		// Track undo history works on the static reference list shared with Track, so undo and
		// redo change the same list that Render draws.
		TrackUndoRedoInstance.SetReferences(Track.m_references);
	}
	
	/**
	 * Locking saves the current PositionX, and unlocking writes the saved value back, so a scroll
	 * made while locked is undone. NotePressed locks it so that playing keys does not shift the
	 * view.
	 */
	public void LockPositionX(boolean lock){
		_lockPositionX = lock;
		if(lock){
			_lockedPositionXvalue = this.PositionX;
		}else{
			this.PositionX = _lockedPositionXvalue;
			_lockedPositionXvalue = 0;
		}
	}
	
	public boolean IsPositionXLocked(){
		return _lockPositionX;
	}
	
	/**
	 * Disables every add or edit button in the track header column.
	 */
	public void DissableAllTrackButtons(){
		for(int i = 0;i < m_button_track_add.length;i++){
			m_button_track_add[i].Dissable(true, true);
		}
	}
	
	public void EnableAllTrackButtons(){
		for(int i = 0;i < m_button_track_add.length;i++){
			m_button_track_add[i].Dissable(false);
		}
	}
	
	/**
	 * Reloads the add images, undoing the edit images that AddTrack put on this track's button.
	 */
	public void ResetTrackButton(int trackID){
		m_button_track_add[trackID].bitmap = BitmapFactory.decodeResource(m_panel.getResources(), R.drawable.button_add);
		m_button_track_add[trackID].bitmap_pressed = BitmapFactory.decodeResource(m_panel.getResources(), R.drawable.button_add_pressed);
		m_button_track_add[trackID].bitmap_dissabled = BitmapFactory.decodeResource(m_panel.getResources(), R.drawable.button_add_dissable);	
	}
	
	/**
	 * Clears both rolls' saved ranges and the active range, and stops any marker drag.
	 */
	public void ResetMarkers(){
		_track_starter = -1;
		_track_ender = -1;
		_piano_starter = -1;
		_piano_ender = -1;
		
		Starter_position = -1;
        Ender_position = -1;
        Starter_moving = false;
        Ender_moving = false;
	}
	
	
	/**
	 * Builds all 16 channel strips and tracks. The light button starts pressed, matching Enable =
	 * true on the channel's effect module.
	 */
	public void InitializeMixerButtons(){
		for(int i = 0; i < 16;i++){
			m_button_light[i] = new Button(BitmapFactory.decodeResource(m_panel.getResources(), R.drawable.light_off), 
						BitmapFactory.decodeResource(m_panel.getResources(), R.drawable.light_on), -1, -1);
			m_button_light[i].Pressed = true;
			
			m_slider_volyme[i] = new Slider(BitmapFactory.decodeResource(m_panel.getResources(), R.drawable.button_mix), null, -1, -1);
			m_slider_volyme[i].SliderVertical = true;
			m_slider_volyme[i].LengthVertical = 150;
			// The volume slider runs 150 pixels vertically and starts 25 pixels in; the pan slider
			// below runs 46 pixels horizontally and starts at 23, its middle, which matches Pan =
			// 0.
			m_slider_volyme[i].PositionVertical = 25;
			
			m_slider_pan[i] = new Slider(BitmapFactory.decodeResource(m_panel.getResources(), R.drawable.button_mix2), null, -1, -1);			
			m_slider_pan[i].SliderHorizont = true;
			m_slider_pan[i].LengthHorizont = 46;
			m_slider_pan[i].PositionHorizont = 23;
			
			for(int j = 0;j < 4;j++){
				m_button_fx[i][j] = new Button(BitmapFactory.decodeResource(m_panel.getResources(), R.drawable.button_big_gray),
						BitmapFactory.decodeResource(m_panel.getResources(), R.drawable.button_big_black_pressed), -1, -1);
			}
		}
		
		for(int i = 0; i < 16;i++){
			m_mix_panel[i] = BitmapFactory.decodeResource(m_panel.getResources(), R.drawable.mix_panel);
			m_FXModules[i] = new FXModule();
			m_FXModules[i].Pan = 0;
			// Initial volume and its offset multiply to about 1.0.
			m_FXModules[i].Volyme = 0.8333333f;
			m_FXModules[i].VolymeOffset = 1.2f;
			m_FXModules[i].Enable = true;
			
			m_button_track_add[i] = new Button(BitmapFactory.decodeResource(m_panel.getResources(), R.drawable.button_add),
					BitmapFactory.decodeResource(m_panel.getResources(), R.drawable.button_add_pressed),
					BitmapFactory.decodeResource(m_panel.getResources(), R.drawable.button_add_dissable), 0, 0);
			m_track[i] = new Track(i);
		}
	}
	
	/**
	 * Plays a one-tick note of the given pitch through PlaySound and lights the key until touch
	 * up. During record playback it also starts a recorded note at the current tick, m_time * (4 /
	 * Tempo) * 4 plus the range start. For example, m_time 3000 at Tempo 120 gives 400 ticks, or
	 * 464 with Starter_position 64. The note goes straight into m_notes so it is drawn while it
	 * grows.
	 */
	public void NotePressed(int note){
		MidiArea.this.LockPositionX(true);
		
		Note fakeNote = new Note(0, 0, 1, 0, note);
		_playedNoteSoundID = MidiArea.this.PlaySound(fakeNote);
		MidiArea.this.m_playedNotesByUser.add(note);
		if(_recordPlaying){
			synchronized(_lock){
				_recordingNote = fakeNote; 
				_recordingStart = (int) (m_time * (4.0f / SoundTracker.Tempo) * 4);
				if(Starter_position > -1)
					_recordingStart += Starter_position;
				_recordingNote.Start = _recordingStart;
				MidiArea.this.m_notes.add(_recordingNote);
			}
		}
	}
	
	/**
	 * Touch down handling for all rooms
	 * @param x
	 * @param y
	 */
	public void MouseInput_down(int x, int y){
		// Keyboard keys respond only at zoom 1. For each of 8 octaves, each one keyboard bitmap
		// tall, y bands are tested from the bottom, and the pitch is i*12 plus the key's offset in
		// the octave. The first five branches use the narrow strip x 40..70 for offsets 2, 4, 7, 9
		// and 11, and they are tested before the full-width bands, so a touch on a narrow key wins
		// over the wider key beneath it.
		if(m_room == 1){ //PianoRoom
			
			if(Zoom_PianoRoll == 1){
				int synthRight = synth_octave.getWidth()+40;
				int synthHeight = synth_octave.getHeight();
				for(int i = 0;i < 8;i++){
					if(x >= 40 && x <= 70 && y >= PositionY + screenHeight-33 - synthHeight * i && y <= PositionY + screenHeight-14 - synthHeight * i){
						NotePressed(i*12+2);
					}else if(x >= 40 && x <= 70 && y >= PositionY + screenHeight-63 - synthHeight * i && y <= PositionY + screenHeight-44 - synthHeight * i){
						NotePressed(i*12+4);
					}else if(x >= 40 && x <= 70 && y >= PositionY + screenHeight-108 - synthHeight * i && y <= PositionY + screenHeight-87 - synthHeight * i){
						NotePressed(i*12+7);
					}else if(x >= 40 && x <= 70 && y >= PositionY + screenHeight-138 - synthHeight * i && y <= PositionY + screenHeight-117 - synthHeight * i){
						NotePressed(i*12+9);
					}else if(x >= 40 && x <= 70 && y >= PositionY + screenHeight-169 - synthHeight * i && y <= PositionY + screenHeight-148 - synthHeight * i){
						NotePressed(i*12+11);
					}else if(x >= 40 && x <= synthRight && y >= PositionY + screenHeight-24 - synthHeight * i && y <= PositionY + screenHeight-0 - synthHeight * i){
						NotePressed(i*12+1);
					}else if(x >= 40 && x <= synthRight && y >= PositionY + screenHeight-54 - synthHeight * i && y <= PositionY + screenHeight-24 - synthHeight * i){
						NotePressed(i*12+3);
					}else if(x >= 40 && x <= synthRight && y >= PositionY + screenHeight-77 - synthHeight * i && y <= PositionY + screenHeight-54 - synthHeight * i){
						NotePressed(i*12+5);
					}else if(x >= 40 && x <= synthRight && y >= PositionY + screenHeight-98 - synthHeight * i && y <= PositionY + screenHeight-77 - synthHeight * i){
						NotePressed(i*12+6);
					}else if(x >= 40 && x <= synthRight && y >= PositionY + screenHeight-129 - synthHeight * i && y <= PositionY + screenHeight-98 - synthHeight * i){
						NotePressed(i*12+8);
					}else if(x >= 40 && x <= synthRight && y >= PositionY + screenHeight-158 - synthHeight * i && y <= PositionY + screenHeight-129 - synthHeight * i){
						NotePressed(i*12+10);
					}else if(x >= 40 && x <= synthRight && y >= PositionY + screenHeight-180 - synthHeight * i && y <= PositionY + screenHeight-158 - synthHeight * i){
						NotePressed(i*12+12);
					}
				}
			}
			
			// A marker can be grabbed within MARKERAREA pixels of its drawn x and inside the y
			// band 30..70, only while stopped and with neither the pen nor the pointer tool
			// active. The end marker is tested first, so when both overlap the end is grabbed.
			if(x > PositionX + Ender_position / Zoom_PianoRoll - MARKERAREA && x < PositionX + Ender_position / Zoom_PianoRoll + MARKERAREA && y > 30 && y < 70 
					&& !Application.This.m_panel.m_button_musicroom_pen.Pressed 
					&& !Application.This.m_panel.m_button_musicroom_pointer.Pressed
					&& !this.m_isPlaying){
				Ender_moving = true;
			}else if(x > PositionX + Starter_position / Zoom_PianoRoll - MARKERAREA && x < PositionX + Starter_position / Zoom_PianoRoll + MARKERAREA && y > 30 && y < 70 
					&& !Application.This.m_panel.m_button_musicroom_pen.Pressed 
					&& !Application.This.m_panel.m_button_musicroom_pointer.Pressed
					&& !this.m_isPlaying){
				Starter_moving = true;
			}
			
			// With no range set, a touch in the marker band starts one: x becomes tick Zoom*(x -
			// PositionX), clamped to 0 and snapped down, and the end marker is then dragged from
			// there. For example, zoom 2, PositionX -100 and x 150 give tick 500, which SnapLevel
			// 16 snaps to 496.
			if(Ender_position == -1 && Starter_position == -1 && y > 30 && y < 70 
					&& !Application.This.m_panel.m_button_musicroom_pen.Pressed 
					&& !Application.This.m_panel.m_button_musicroom_pointer.Pressed
					&& x > Application.This.m_panel.midiArea.Area_X && x < Application.This.m_panel.midiArea.Area_X2
					&& !this.m_isPlaying){
				Starter_position = Zoom_PianoRoll*x-PositionX*Zoom_PianoRoll;
				if(Starter_position < 0) Starter_position = 0;
				Starter_position = AttachPositionToGrid(Starter_position, SnapLevel);
				Ender_moving = true;
			}
			
		}
		// Same marker logic for the track roll, using TrackPositionX, Zoom_TrackRoll and
		// SnapLevel_forTracks.
		if(m_room == 2){ //TrackRoom
			if(x > TrackPositionX + Ender_position / Zoom_TrackRoll - MARKERAREA && x < TrackPositionX + Ender_position / Zoom_TrackRoll + MARKERAREA && y > 30 && y < 70 
					&& !Application.This.m_panel.m_button_musicroom_pen.Pressed
					&& !Application.This.m_panel.m_button_musicroom_pointer.Pressed
					&& !this.m_isPlaying){
				Ender_moving = true;
			}else if(x > TrackPositionX + Starter_position / Zoom_TrackRoll - MARKERAREA && x < TrackPositionX + Starter_position / Zoom_TrackRoll + MARKERAREA && y > 30 && y < 70 
					&& !Application.This.m_panel.m_button_musicroom_pen.Pressed 
					&& !Application.This.m_panel.m_button_musicroom_pointer.Pressed
					&& !this.m_isPlaying){
				Starter_moving = true;
			}

			if(Ender_position == -1 && Starter_position == -1 && y > 30 && y < 70 
					&& !Application.This.m_panel.m_button_musicroom_pen.Pressed
					&& !Application.This.m_panel.m_button_musicroom_pointer.Pressed
					&& x > Application.This.m_panel.midiArea.Area_X && x < Application.This.m_panel.midiArea.Area_X2
					&& !this.m_isPlaying){
				Starter_position = Zoom_TrackRoll*x-TrackPositionX*Zoom_TrackRoll;
				if(Starter_position < 0) Starter_position = 0;
				Starter_position = AttachPositionToGrid(Starter_position, SnapLevel_forTracks);
				Ender_moving = true;
			}

			// Header buttons are positioned and drawn only at zoom 1, so they are only hit-tested
			// then.
			if(Zoom_TrackRoll == 1){
				for(int i = 0;i < m_button_track_add.length;i++){
					m_button_track_add[i].SelectIfMouseOver(x, y);
				}
			}
		}else if(m_room == 3){ //Mix Room
			// Any touch starts scrolling the strips, and touching a control cancels that. Controls
			// respond only while nothing plays or renders and x lies between 55 and Area_X2.
			m_mixer_moving = true;
			m_mixer_mouse_start_x = x;
			if(x > 55 && x < Area_X2 && !this.m_isPlaying && !m_soundTracker.isGenerating){
				for(int i = 0;i < 16;i++){
					for(int j = 0;j < 4;j++){
						if(m_button_fx[i][j].SelectIfMouseOver(x, y)){
							m_mixer_moving = false;
						}
					}
					
					if(m_button_light[i].IsMouseOver(x, y)){
						m_mixer_moving = false;
						// Toggling the light flips the channel's Enable and shows the new state on
						// the button at once.
						m_button_light[i].Pressed = m_FXModules[i].Enable = !m_FXModules[i].Enable;
						Track.TrackChanged(i);
					}
					
					m_slider_volyme[i].Mouse_down(x, y);
					m_slider_pan[i].Mouse_down(x, y);
					
					if(m_slider_volyme[i].Pressed) m_mixer_moving = false;
					if(m_slider_pan[i].Pressed) m_mixer_moving = false;
					
				}
			}
		}
		
	}
	
	/**
	 * Touch move handling for all rooms
	 * @param x
	 * @param y
	 */
	public void MouseInput_move(int x, int y){
		// Marker drags are recomputed from the absolute finger position on each move and snapped
		// down. They are clamped so the end never passes left of the start and the start stays
		// between 0 and the end.
		if(m_room == 1){
			if(Ender_moving && !this.m_isPlaying){
				Ender_position = Zoom_PianoRoll*x-PositionX*Zoom_PianoRoll;
				Ender_position = AttachPositionToGrid(Ender_position, SnapLevel);
				if(Ender_position <= Starter_position) Ender_position = Starter_position;
			}
			
			if(Starter_moving && !this.m_isPlaying){
				Starter_position = Zoom_PianoRoll*x-PositionX*Zoom_PianoRoll;
				Starter_position = AttachPositionToGrid(Starter_position, SnapLevel);
				if(Starter_position < 0) Starter_position = 0;
				if(Starter_position >= Ender_position) Starter_position = Ender_position;
			}
		}
		else if(m_room == 2){
			if(Ender_moving && !m_isPlaying){
				Ender_position = Zoom_TrackRoll*x-TrackPositionX*Zoom_TrackRoll;
				Ender_position = AttachPositionToGrid(Ender_position, SnapLevel_forTracks);
				if(Ender_position <= Starter_position) Ender_position = Starter_position;
			}
			
			if(Starter_moving && !m_isPlaying){
				Starter_position = Zoom_TrackRoll*x-TrackPositionX*Zoom_TrackRoll;
				Starter_position = AttachPositionToGrid(Starter_position, SnapLevel_forTracks);
				if(Starter_position < 0) Starter_position = 0;
				if(Starter_position >= Ender_position) Starter_position = Ender_position;
			}
		}
		else if(m_room == 3){
			if(m_mixer_moving){
				// Adds only the x change since the previous event, then clamps the strip offset.
				m_mixer_position += (x-m_mixer_mouse_start_x);
				m_mixer_mouse_start_x = x;
				if(m_mixer_position > 50){
					m_mixer_position = 50;	
				}else if(m_mixer_position < -2300){
					m_mixer_position = -2300;
				}
			}else{
				// Each pressed slider pushes its position into the channel's effect module and
				// marks that track changed.
				for(int i = 0;i < 16;i++){
					m_slider_volyme[i].Mouse_move(x, y);
					if(m_slider_volyme[i].Pressed){
						m_FXModules[i].SetVolyme(m_slider_volyme[i].PositionVertical, m_slider_volyme[i].LengthVertical, false);
						Track.TrackChanged(i);
					}
					
					m_slider_pan[i].Mouse_move(x, y);
					if(m_slider_pan[i].Pressed){
						m_FXModules[i].SetPan(m_slider_pan[i].PositionHorizont, m_slider_pan[i].LengthHorizont, true);
						Track.TrackChanged(i);
					}
				}
			}
			
		}
	}
	
	/**
	 * Touch up handling for all rooms
	 * @param x
	 * @param y
	 */
	public void MouseInput_up(int x, int y){
		// Staged undo data is committed before anything else, so a drag that ends here is recorded
		// once.
		MouseUpAndReleaseCurrentWorking();
		if(m_room == 1){
			// During record playback only the pressed key's sound stops, because notes started by
			// the record thread must keep sounding; otherwise every sound tracked in
			// m_playingNotes stops.
			if(_recordPlaying){
				if(_playedNoteSoundID > -1){
					SoundManager.StopSound(_playedNoteSoundID);
					_playedNoteSoundID = -1;
				}
			}else{
				StopAllSound();
			}
			if(_recordingNote != null){
				synchronized(_lock){
					// A recorded note is committed with a length of at least 2 and added to the
					// open pattern's undo history.
					if(_recordingNote.Length < 2) _recordingNote.Length = 2;
					m_referenceHolder.RefPattern.UndoRedoInstance.SetActions(
								new UndoRedo[] {
										new UndoRedo("ADDED", "NOTE", _recordingNote.ID, new String[] {
											    "id=" + _recordingNote.ID,
												"start=" + _recordingNote.Start,
												"length=" + _recordingNote.Length,
												"volyme=" + _recordingNote.Volyme,
												"pan=" + _recordingNote.Pan,
												"note=" + _recordingNote.Note
										})
								});
					_recordingNote = null;
				}
			}
			m_playedNotesByUser.clear();
			
			if(!this.m_isPlaying){
				Ender_moving = false;
		        Starter_moving = false;
		        
		        // An empty range, or one with only one end set, goes back to unset.
		        if(Ender_position == Starter_position || Ender_position == -1 || Starter_position == -1){
		           Ender_position = -1;
		           Starter_position = -1;
		        }
			}
		}
		else if(m_room == 2){
			if(!m_isPlaying){
				Ender_moving = false;
				Starter_moving = false;
	        
	        if(Ender_position == Starter_position || Ender_position == -1 || Starter_position == -1){
	           Ender_position = -1;
	           Starter_position = -1;
	        }
			}
			// Pressing a header button on an unused track enables it with the name Track 16-i,
			// matching the label Render draws for row i, and opens its settings; on a used track
			// it only opens the settings form. The pressed state is cleared for every button
			// afterwards.
			if(Zoom_TrackRoll == 1){
				for(int i = 0;i < m_button_track_add.length;i++){
					if(m_button_track_add[i].IsPressed(x, y)){
						if(!m_track[i].Enable){
							AddTrack(i, "Track " + (16-i), true);
							Track.TrackChanged(i);
						}else{
							m_frmTrackSettings.Show(m_track[i]);
						}
					}
					m_button_track_add[i].Pressed = false;
				}
			}
		}else if(m_room == 3){
			m_mixer_moving = false;
			if(!this.m_isPlaying && !m_soundTracker.isGenerating){
				for(int i = 0;i < 16;i++){
					for(int j = 0;j < 4;j++){
						// An empty effect slot opens the chooser, and a filled slot opens the
						// change form for that module, slot and channel.
						if(m_button_fx[i][j].IsPressed(x, y)){
							if(m_FXModules[i].Effects[j].RefEffectName == null){
								m_frmChooseEffect.Show(m_FXModules[i], j, i);
							}else{
								m_frmChangeEffect.Show(m_FXModules[i], j, i);
							}
						}
						m_button_fx[i][j].Pressed = false;
					}
					m_slider_volyme[i].Mouse_up(x, y);
					m_slider_pan[i].Mouse_up(x, y);
				}
			}
		}
	}

	Bitmap image_edit;
	Bitmap image_edit_pressed;
	Bitmap image_edit_dissable;
	/**
	 * Names and enables the track, optionally opens its settings form, and swaps the header button
	 * to the edit images.
	 */
	public void AddTrack(int trackIndex, String trackName, boolean showTrackSettings){
		m_track[trackIndex].TrackName = trackName;
		m_track[trackIndex].Enable = true;

		if(showTrackSettings)
			m_frmTrackSettings.Show(m_track[trackIndex]);

		m_button_track_add[trackIndex].bitmap = image_edit;
		m_button_track_add[trackIndex].bitmap_pressed = image_edit_pressed;
		m_button_track_add[trackIndex].bitmap_dissabled = image_edit_dissable;
	}
	
	/**
	 * Recomputes the selector rectangle, whose y values depend on screenHeight, then lets the
	 * panel update its view position and redraw.
	 */
	private void OnScreenChanged(){
		if(m_room == 1) UpdateSelection();
		else if(m_room == 2) UpdateSelection_forTracks();
		Application.This.m_panel.UpdateViewPosition();
		Application.This.m_panel.invalidate();
	}
	
	/**
	 * Shortens a sample file name to a key label: drop one leading digit, keep at most 5
	 * characters, cut at the last dot, then cut at the first underscore. For "3A#_x.wav" the steps
	 * give "A#_x.wav", "A#_x.", "A#_x" and finally "A#". An empty name throws, because charAt(0)
	 * is read first.
	 */
	private String GetNoteFileName(String file){
		char f = file.charAt(0); // Remove numbers at start
		if(f == '0' || f == '1' || f == '2' || f == '3' || f == '4' || f == '5' || f == '6' || f == '7' || f == '8' || f == '9'){
			file = file.substring(1);
		}
		if(file.length() > 5) file = file.substring(0, 5);
		int dotIndex = file.lastIndexOf('.');
	    if(dotIndex > -1) file = file.substring(0, dotIndex); // Remove extension
	    int underscoreIndex = file.indexOf('_');
	    if(underscoreIndex > -1) file = file.substring(0, underscoreIndex); //Remove "_"
		
		return file;
	}
	
	/**
	 * Basic Rendering Function
	 * @param canvas
	 */
	public void Render(Canvas canvas){
		// While playing, the tracker position is divided by 512 to get m_time. Render writes
		// m_time only here, so record playback sets it from its own thread.
		if(m_isPlaying){
			int position = m_soundTracker.GetPosition();
			m_time = position / 16 / 32;
		}
				
		// Screen size is read each frame and stored before OnScreenChanged runs, so the selector
		// is rebuilt with the new height.
		screenWidth = m_panel.ScreenWidth;
		screenHeight = m_panel.ScreenHeight;
		if(screenWidth != screenWidth_old || screenHeight != screenHeight_old){
			OnScreenChanged();
		}
		screenWidth_old = screenWidth;
		screenHeight_old = screenHeight;
		
		if(m_room == 1){ //PianoRoll Room!
			
			if(this._lockPositionX){
				PositionX = _lockedPositionXvalue;
			}
			
			// Height of one octave of the keyboard bitmap at this zoom; octave i is drawn i of
			// these above the bottom.
			int synth_Height = synth_octave.getHeight() / this.Zoom_PianoRoll;
			
			// Loop bound for the grid loops, growing with scroll and zoom; for example, PositionX
			// -320 at zoom 1 gives 20 + 256 = 276. The loops also stop once they pass Area_X2.
			int vGrids = -PositionX / 16 * Zoom_PianoRoll + Zoom_PianoRoll*256;
			
			canvas.drawColor(m_bg_color);
			
			//Lines
			if(Zoom_PianoRoll < 3){
				// At zoom 1 and 2, five darker stripes per octave mark the rows 30, 60, 105, 135
				// and 165 pixels (divided by zoom) above the octave base. An octave is striped
				// only when its span overlaps the screen.
				for(int i = 0;i < 9;i++){
					float stripeY = PositionY + screenHeight-(30 / Zoom_PianoRoll) - synth_Height * i;
					float lastY = PositionY + screenHeight-(165 / Zoom_PianoRoll) - synth_Height * i;
					if(stripeY > 0 && lastY < screenHeight){
						canvas.drawRect(Area_X, stripeY, 
								screenWidth, stripeY+ 15/Zoom_PianoRoll, CommonPaints.Dark_Blue);
						stripeY = PositionY + screenHeight-(60 / Zoom_PianoRoll) - synth_Height * i;
						canvas.drawRect(Area_X, stripeY, 
								screenWidth, stripeY+ 15/Zoom_PianoRoll, CommonPaints.Dark_Blue);
						stripeY = PositionY + screenHeight-(105 / Zoom_PianoRoll) - synth_Height * i;
						canvas.drawRect(Area_X, stripeY, 
								screenWidth, stripeY+ 15/Zoom_PianoRoll, CommonPaints.Dark_Blue);
						stripeY = PositionY + screenHeight-(135 / Zoom_PianoRoll) - synth_Height * i;
						canvas.drawRect(Area_X, stripeY, 
								screenWidth, stripeY+ 15/Zoom_PianoRoll, CommonPaints.Dark_Blue);
						canvas.drawRect(Area_X, lastY, 
								screenWidth, lastY+ 15/Zoom_PianoRoll, CommonPaints.Dark_Blue);
					}
				}
			}
			// Rendering Markers (Experimental)
			for(int i = 0;i < vGrids / 32;i++){
				// Shaded bands 256 ticks wide every 512 ticks, clipped to the editing area.
				float X = PositionX + 512 / Zoom_PianoRoll * i;
				float X2 = X + 256 / Zoom_PianoRoll;
				if(X2 > Area_X && X < Area_X2){
					if(X2 > Area_X2) X2 = Area_X2;
					if(X < Area_X) X = Area_X;
					canvas.drawRect(X, 0, X2, screenHeight, m_paint_grids_marker);
				}
				if(X > Area_X2){
					break;
				}
			}
			
			for(int i = 0;i < 97;i++){
				float Y = PositionY + screenHeight - i * 15 / Zoom_PianoRoll;
				if(Y > 0 && Y < screenHeight){
					canvas.drawLine(PositionX, Y, screenWidth, Y, m_paint_grids);
				}
				if(Y < 0) break;
			}			
			
			float rSnap = 0;
			if(Zoom_PianoRoll == 2 && SnapLevel == 2){
				rSnap = 0.25f;
			}else if(Zoom_PianoRoll == 4 && SnapLevel <= 4){
				rSnap = 0.5f;
			}else{
				rSnap = (float)SnapLevel/(float)m_grind_space;	
			}
			
			// The bound is only a ceiling; the loop ends when x passes Area_X2.
			for(int i = 0;i < vGrids*9000;i++){
				float X = PositionX + i * m_grind_space * (rSnap) / Zoom_PianoRoll;
				if(X > 0 && X < Area_X2){
					canvas.drawLine(X, 0, X, screenHeight, m_paint_grids);			
				}
				if(X > Area_X2) break;
			}
			
			
			// Brighter lines every 64 ticks.
			for(int i = 0;i < vGrids / 4;i++){
				float X = PositionX + 4 * 16 * i / Zoom_PianoRoll;
				if(X > 0 && X < Area_X2){
					canvas.drawLine(X, 0, X, screenHeight, m_paint_grids2);
				}
				if(X > Area_X2) break;
			}
			
			// Black masks cover everything below the lowest octave and above the eighth; the first
			// expression reduces to PositionY + screenHeight + 1.
			float bY = PositionY + screenHeight-synth_Height + synth_Height+1;
			if(bY < screenHeight) canvas.drawRect(0, bY, screenWidth, screenHeight, CommonPaints.BLACK);
			bY = PositionY + screenHeight-synth_Height - synth_Height*7;
			if(bY > 0) canvas.drawRect(0, 0, screenWidth, bY, CommonPaints.BLACK);
			
			// During playback the lit keys are rebuilt each frame from the notes under the play
			// position.
			if(m_isPlaying || this._recordPlaying){
				m_playedNotes.clear();
			}
			
			m_playedNotes.addAll(m_playedNotesByUser);
			
			int noteSize = m_notes.size(); 
			for(int i = 0;i < noteSize;i++){
				Note note = m_notes.get(i);
				// Note geometry: y is the top of the pitch row, start is the screen x of Start,
				// and length holds the end tick divided by zoom, to which PositionX is added when
				// drawing.
				float y = screenHeight-note.Note*15/Zoom_PianoRoll + PositionY;
				float length = (note.Start + note.Length) / Zoom_PianoRoll;
				float start = PositionX + note.Start / Zoom_PianoRoll;
				
				if(length - start < 1) length += 1; //Fix Zooming
				
				// Fill colour priority is selected, then last selected, then normal; each note
				// also gets a light shine over its upper part.
				if(note._selected){
					canvas.drawRect(start , y + 1, PositionX + length,
							y + 14/Zoom_PianoRoll, m_paint_note_selected);
					canvas.drawRect(start , y + 1, PositionX + length,
							y + 6/Zoom_PianoRoll, m_paint_shine);
				}else{
					if(note.ID == LastSelectedNote){
						canvas.drawRect(start , y + 1, PositionX + length,
								y + 14/Zoom_PianoRoll, m_paint_note_lastSelected);
						canvas.drawRect(start , y + 1, PositionX + length,
								y + 6/Zoom_PianoRoll, m_paint_shine);
					}else{
						canvas.drawRect(start , y + 1, PositionX + length,
								y + 14/Zoom_PianoRoll, m_paint_note);
						canvas.drawRect(start , y + 1, PositionX + length,
								y + 6/Zoom_PianoRoll, m_paint_shine);
					}
				}
				
				if(m_isPlaying || this._recordPlaying){ // Caclulate Played Notes!!!
					// Play position in ticks, using the same conversion as NotePressed plus the
					// range start. A note is active from Start up to, but not including, Start +
					// Length.
					float ti = m_time * (4.0f / SoundTracker.Tempo)*4 + Starter_position;
					if(ti >= note.Start && ti < note.Start+note.Length){
						if(!m_playedNotes.contains(note.Note))
							m_playedNotes.add(note.Note);
					}
				}
			}
			
			if(SelectorRenderable){
				if(SelectorX < 0) SelectorX = -1;
				if(SelectorX2 < 0) SelectorX2 = -1;
				canvas.drawRect(SelectorX / this.Zoom_PianoRoll + PositionX, SelectorY + PositionY, SelectorX2 / Zoom_PianoRoll + PositionX, 
						SelectorY2 + PositionY, m_paint_selector);
				canvas.drawRect(SelectorX / this.Zoom_PianoRoll + PositionX, SelectorY + PositionY, SelectorX2 / Zoom_PianoRoll + PositionX, 
						SelectorY2 + PositionY, m_paint_selectorSolid);
			}
			
			// Timeline Print
			canvas.drawLine(PositionX + (m_time * (4.0f / SoundTracker.Tempo)) * 4 / this.Zoom_PianoRoll + Starter_position / Zoom_PianoRoll, 0,
					PositionX + (m_time * (4.0f / SoundTracker.Tempo)) * 4 / this.Zoom_PianoRoll + Starter_position / Zoom_PianoRoll, screenHeight, m_paint_timeLine);
			// Play-head pointer bitmap centred on the play line.
			canvas.drawBitmap(m_timeLinePointer, PositionX + (m_time * (4.0f / SoundTracker.Tempo)) * 4 / this.Zoom_PianoRoll + Starter_position / Zoom_PianoRoll - m_timeLinePointer.getWidth() / 2, 30, null);
			
			if(Starter_position != -1 && Ender_position != -1){
				float starter = PositionX + Starter_position / Zoom_PianoRoll;
				float ender = PositionX + Ender_position / Zoom_PianoRoll;
				// Range shading is clipped to the screen, and the end bitmap is drawn to the left
				// of the end x.
				if(starter < 0) starter = 0;
				if(ender > screenWidth) ender = screenWidth;
				canvas.drawBitmap(m_starter, starter, 30, null);
				canvas.drawBitmap(m_ender, ender - m_ender.getWidth(), 30, null);
				canvas.drawRect(starter, 0, ender, screenHeight, CommonPaints.RED_SHINE);
			}
			
			//Rendering left area!
			canvas.drawRect(0, 0, Area_X, screenHeight, CommonPaints.GRAY);

			for(int i = 0;i < 8;i++){
				// Scaled bitmaps are rebuilt on the first pass after a zoom change only, because
				// oldZoomPiano is updated at once.
				if(oldZoomPiano != Zoom_PianoRoll){
					m_scaled_piano = Bitmap.createScaledBitmap(synth_octave, synth_octave.getWidth(), synth_octave.getHeight() / Zoom_PianoRoll, true);
					
					m_scaled_octave_marker_a_ = Bitmap.createScaledBitmap(m_octave_marker_a_, m_octave_marker_a_.getWidth(), m_octave_marker_a_.getHeight() / Zoom_PianoRoll, true);
					m_scaled_octave_marker_b = Bitmap.createScaledBitmap(m_octave_marker_b, m_octave_marker_b.getWidth(), m_octave_marker_b.getHeight() / Zoom_PianoRoll, true);
					m_scaled_octave_marker_c = Bitmap.createScaledBitmap(m_octave_marker_c, m_octave_marker_c.getWidth(), m_octave_marker_c.getHeight() / Zoom_PianoRoll, true);
					m_scaled_octave_marker_d = Bitmap.createScaledBitmap(m_octave_marker_d, m_octave_marker_d.getWidth(), m_octave_marker_d.getHeight() / Zoom_PianoRoll, true);
					oldZoomPiano = Zoom_PianoRoll;
				}
                float sY = PositionY + screenHeight-synth_Height - synth_Height * i;
				if(sY < screenHeight && synth_Height + sY > 0)
					canvas.drawBitmap(m_scaled_piano, 40, sY, null);
			}
			
			// When stopped, the lit keys show the pitches of the selected notes instead.
			if(!m_isPlaying && !_recordPlaying){
				m_playedNotes.clear();
				for(int i = 0;i < noteSize;i++){
					Note note = m_notes.get(i);
					if(note._selected){
						if(!m_playedNotes.contains(note.Note))
							m_playedNotes.add(note.Note);
					}
				}
			}
			
			//Playing few notes from user
			m_playedNotes.addAll(m_playedNotesByUser);
			
			// For each lit pitch, the whole row is tinted and a marker bitmap is laid over its
			// key. The offset within the octave picks one of four bitmap shapes and a small upward
			// nudge, and offsets 2, 4, 7, 9 and 11 share one shape.
			if(m_playedNotes.size() > 0){
				int notePlayedSize = m_playedNotes.size();
				for(int k = 0;k < notePlayedSize;k++){
					int pressedNote = m_playedNotes.get(k);
					canvas.drawRect(Area_X, PositionY + screenHeight-pressedNote*15/Zoom_PianoRoll, screenWidth, PositionY + screenHeight-pressedNote*15/Zoom_PianoRoll + 15/Zoom_PianoRoll, CommonPaints.BLUE_SHINE);
					for(int i = 0;i < 8;i++){
						if(pressedNote == i*12 + 1){ // C
							canvas.drawBitmap(m_scaled_octave_marker_c, 40, PositionY + screenHeight-pressedNote*15/Zoom_PianoRoll - 8/Zoom_PianoRoll, null);
						}else if(pressedNote == i*12 + 2){ // C#
							canvas.drawBitmap(m_scaled_octave_marker_a_, 40, PositionY + screenHeight-pressedNote*15/Zoom_PianoRoll - 3/Zoom_PianoRoll, null);
						}else if(pressedNote == i*12 + 3){ // D
							canvas.drawBitmap(m_scaled_octave_marker_d, 40, PositionY + screenHeight-pressedNote*15/Zoom_PianoRoll - 8/Zoom_PianoRoll, null);
						}else if(pressedNote == i*12 + 4){ // D#
							canvas.drawBitmap(m_scaled_octave_marker_a_, 40, PositionY + screenHeight-pressedNote*15/Zoom_PianoRoll - 3/Zoom_PianoRoll, null);
						}else if(pressedNote == i*12 + 5){ // E
							canvas.drawBitmap(m_scaled_octave_marker_b, 40, PositionY + screenHeight-pressedNote*15/Zoom_PianoRoll - 2/Zoom_PianoRoll, null);
						}else if(pressedNote == i*12 + 6){ // F
							canvas.drawBitmap(m_scaled_octave_marker_c, 40, PositionY + screenHeight-pressedNote*15/Zoom_PianoRoll - 8/Zoom_PianoRoll, null);
						}else if(pressedNote == i*12 + 7){ // F#
							canvas.drawBitmap(m_scaled_octave_marker_a_, 40, PositionY + screenHeight-pressedNote*15/Zoom_PianoRoll - 3/Zoom_PianoRoll, null);
						}else if(pressedNote == i*12 + 8){ // G
							canvas.drawBitmap(m_scaled_octave_marker_d, 40, PositionY + screenHeight-pressedNote*15/Zoom_PianoRoll - 9/Zoom_PianoRoll, null);
						}else if(pressedNote == i*12 + 9){ // G#
							canvas.drawBitmap(m_scaled_octave_marker_a_, 40, PositionY + screenHeight-pressedNote*15/Zoom_PianoRoll - 3/Zoom_PianoRoll, null);
						}else if(pressedNote == i*12 + 10){ // A
							canvas.drawBitmap(m_scaled_octave_marker_d, 40, PositionY + screenHeight-pressedNote*15/Zoom_PianoRoll - 8/Zoom_PianoRoll, null);
						}else if(pressedNote == i*12 + 11){ // A#
							canvas.drawBitmap(m_scaled_octave_marker_a_, 40, PositionY + screenHeight-pressedNote*15/Zoom_PianoRoll - 3/Zoom_PianoRoll, null);
						}else if(pressedNote == i*12 + 12){ // B
							canvas.drawBitmap(m_scaled_octave_marker_b, 40, PositionY + screenHeight-pressedNote*15/Zoom_PianoRoll - 1/Zoom_PianoRoll, null);
						}
					}
				}
			}
			
			// Octave numbers
			for(int i = 0;i < 8;i++){
				// Octave labels C1..C8 are drawn at each octave base unless the open track's sound
				// data has Type 1. This sets the text size on a shared static paint, and
				// m_referenceHolder must be non-null here.
				if( (m_referenceHolder.RefTrack.soundData != null && m_referenceHolder.RefTrack.soundData.Type != 1) 
						 || m_referenceHolder.RefTrack.soundData == null){
					Common.PaintBlack_size16.setTextSize(16 / Zoom_PianoRoll);
					canvas.drawText("C" + (i+1), 78, PositionY + screenHeight - (synth_Height) * i - 6 / Zoom_PianoRoll, Common.PaintBlack_size16);
				}
			}
			
			// Music wave notes Paders
			if(m_referenceHolder.RefTrack.soundData != null && m_referenceHolder.RefTrack.soundData.Type == 1){
				 // For Type 1 sound data each key is labelled with the short name of its sample
				 // file. Offsets 1, 3, 6, 8 and 10 use white text at x 50, the others black text
				 // at x 76, and the first missing sample ends the whole labelling loop.
				 Common.PaintBlack_size16.setTextSize(8 / Zoom_PianoRoll);
				 Common.PaintWhite_size16.setTextSize(8 / Zoom_PianoRoll);
				 for(int i = 0;i < 9;i++){
					 SoundFile s = m_referenceHolder.RefTrack.GetOctaveWave(0+i*12);
					 if(s == null) break;
					 canvas.drawText(GetNoteFileName(s.getName()), 76, PositionY + screenHeight-(0+i*12)*15/Zoom_PianoRoll - 6 / Zoom_PianoRoll, Common.PaintBlack_size16);
					 s = m_referenceHolder.RefTrack.GetOctaveWave(1+i*12);
					 if(s == null) break;
					 canvas.drawText(GetNoteFileName(s.getName()), 50, PositionY + screenHeight-(1+i*12)*15/Zoom_PianoRoll - 6 / Zoom_PianoRoll, Common.PaintWhite_size16);
					 s = m_referenceHolder.RefTrack.GetOctaveWave(2+i*12);
					 if(s == null) break;
					 canvas.drawText(GetNoteFileName(s.getName()), 76, PositionY + screenHeight-(2+i*12)*15/Zoom_PianoRoll - 6 / Zoom_PianoRoll, Common.PaintBlack_size16);
					 s = m_referenceHolder.RefTrack.GetOctaveWave(3+i*12);
					 if(s == null) break;
					 canvas.drawText(GetNoteFileName(s.getName()), 50, PositionY + screenHeight-(3+i*12)*15/Zoom_PianoRoll - 6 / Zoom_PianoRoll, Common.PaintWhite_size16);
					 s = m_referenceHolder.RefTrack.GetOctaveWave(4+i*12);
					 if(s == null) break;
					 canvas.drawText(GetNoteFileName(s.getName()), 76, PositionY + screenHeight-(4+i*12)*15/Zoom_PianoRoll - 6 / Zoom_PianoRoll, Common.PaintBlack_size16);
					 s = m_referenceHolder.RefTrack.GetOctaveWave(5+i*12);
					 if(s == null) break;
					 canvas.drawText(GetNoteFileName(s.getName()), 76, PositionY + screenHeight-(5+i*12)*15/Zoom_PianoRoll - 6 / Zoom_PianoRoll, Common.PaintBlack_size16);
					 s = m_referenceHolder.RefTrack.GetOctaveWave(6+i*12);
					 if(s == null) break;
					 canvas.drawText(GetNoteFileName(s.getName()), 50, PositionY + screenHeight-(6+i*12)*15/Zoom_PianoRoll - 6 / Zoom_PianoRoll, Common.PaintWhite_size16);
					 s = m_referenceHolder.RefTrack.GetOctaveWave(7+i*12);
					 if(s == null) break;
					 canvas.drawText(GetNoteFileName(s.getName()), 76, PositionY + screenHeight-(7+i*12)*15/Zoom_PianoRoll - 6 / Zoom_PianoRoll, Common.PaintBlack_size16);

					 s = m_referenceHolder.RefTrack.GetOctaveWave(8+i*12);
					 if(s == null) break;
					 canvas.drawText(GetNoteFileName(s.getName()), 50, PositionY + screenHeight-(8+i*12)*15/Zoom_PianoRoll - 6 / Zoom_PianoRoll, Common.PaintWhite_size16);
					 s = m_referenceHolder.RefTrack.GetOctaveWave(9+i*12);
					 if(s == null) break;
					 canvas.drawText(GetNoteFileName(s.getName()), 76, PositionY + screenHeight-(9+i*12)*15/Zoom_PianoRoll - 6 / Zoom_PianoRoll, Common.PaintBlack_size16);
					 s = m_referenceHolder.RefTrack.GetOctaveWave(10+i*12);
					 if(s == null) break;
					 canvas.drawText(GetNoteFileName(s.getName()), 50, PositionY + screenHeight-(10+i*12)*15/Zoom_PianoRoll - 6 / Zoom_PianoRoll, Common.PaintWhite_size16);
					 s = m_referenceHolder.RefTrack.GetOctaveWave(11+i*12);
					 if(s == null) break;
					 canvas.drawText(GetNoteFileName(s.getName()), 76, PositionY + screenHeight-(11+i*12)*15/Zoom_PianoRoll - 6 / Zoom_PianoRoll, Common.PaintBlack_size16);
				 }	
			}
			
			// END PianoRoll Room!
		}
		else if(m_room == 2){ //TrackRoom Room!
			
			// Row height for this frame, also read by the reference move methods.
			this.track_Height = track_station.getHeight() / Zoom_TrackRoll;
			
			// Disabled tracks background
			for(int i = 0;i < 16;i++){
				// Rows of disabled tracks get a gray background.
				if(!this.m_track[i].Enable){
					int posY = TrackPositionY + (screenHeight - track_Height - track_Height * i);
					if(track_Height + posY > 0 && posY < screenHeight)
						canvas.drawRect(0, posY, screenWidth, track_Height + posY, m_paint_gray);
				}
			}
			
			// Loop bound, computed as in the piano roll.
			int vGrids = -TrackPositionX / 16 * Zoom_TrackRoll + Zoom_TrackRoll*256;
			
			//Lines
			for(int i = 0;i < 16;i++){
				float tY = TrackPositionY + (screenHeight - track_Height * i);
				if(tY > 0 && tY < screenHeight)
					canvas.drawLine(TrackPositionX, tY, screenWidth, tY, m_paint_grids);
			}
			
			// Lines every 64 ticks.
			for(int i = 0;i < vGrids / 4;i++){
				int p = TrackPositionX + 4 * 16 * i / Zoom_TrackRoll;
				if(p > Area_X) 
					canvas.drawLine(p, 0, p, screenHeight, m_paint_grids2);
			}
			
			// Shaded bands 256 ticks wide every 512 ticks.
			for(int i = 0;i < vGrids / 32;i++){
				int p = TrackPositionX + 32 * 16 * i / Zoom_TrackRoll;
				int p2 = TrackPositionX + 32 * 16 * i / Zoom_TrackRoll + 256 / Zoom_TrackRoll;
				if(p2 > Area_X)
					canvas.drawRect(p, 0, p2, screenHeight, CommonPaints.BLACK_SHINE);
			}
			
			// Black masks below track 0 and above track 15.
			canvas.drawRect(0, TrackPositionY + (screenHeight - track_Height + track_Height) + 1, screenWidth, screenHeight, CommonPaints.BLACK);
			canvas.drawRect(0, 0, screenWidth, (TrackPositionY + (screenHeight - track_Height - track_Height * 15)), CommonPaints.BLACK);

			// Render All References!
			int rSize = Track.m_references.size();			
			for(int r = 0;r < rSize;r++){
				Reference ref = Track.m_references.get(r);
				
				// Row from the reference's track position, counted up from the bottom.
				int posY = TrackPositionY + (screenHeight - track_Height - track_Height * ref.RefTrack.TrackPosition);
				int posx = TrackPositionX + ref.Start / Zoom_TrackRoll;
				
				float add = 1;
				
				// The width of an audio pattern is divided by Tempo/10 and padded up to whole
				// multiples of 64 to get the drawn length. For example, Width 960 at Tempo 120
				// gives 80, padded to 128, which is drawn 64 pixels wide at zoom 2.
				if(ref.RefPattern.PatternType == 1)
					add = (SoundTracker.Tempo / 10.0f);
				
				float length = ref.Width / add;
				
				length = AutoPadOutPatterns(length) / Zoom_TrackRoll;
				
				// At least 2 pixels, so short references stay visible at high zoom.
				if(length < 2) length = 2; // Fix Zoom
				
				float Y2 = (64 / Zoom_TrackRoll) + posY;
				length += posx;
				
				// Skips references entirely outside the editing area.
				if(length > Area_X && posx < Area_X2 && posY < screenHeight && Y2 > Area_Y)
				{
					// Rendering MAIN reference Pattern!
					
					Paint color = ref.RefPattern.PaintColor;
					
					// The pattern's Paint is shared by every reference to it, so its alpha and
					// colour are saved before the per-reference alpha override and restored after;
					// ColorAlpha -1 means no override.
					int alphaOriginal = color.getAlpha();
					int originalColor = ref.RefPattern.PaintColor.getColor();
					
					if(ref.ColorAlpha != -1) color.setAlpha(ref.ColorAlpha);
					if(ref.Selected){
						canvas.drawRect(posx, posY, length, (64 / Zoom_TrackRoll) + posY,
								this.m_paint_note_selected);				
					}else{
						canvas.drawRect(posx, posY, length, (64 / Zoom_TrackRoll) + posY,
								color);					

						canvas.drawRect(posx+0, posY, length, (32 / Zoom_TrackRoll) + posY,
									m_paint_shine);
						
						if(ref.ID == LastSelectedReference){
							canvas.drawRect(posx, posY, length, (64 / Zoom_TrackRoll) + posY,
									m_paint_shine);
						}
					}
					
					color.setAlpha(alphaOriginal);
					color.setColor(originalColor);
					
					
					// Rendering audio wave of pattern
					if(Zoom_TrackRoll < 2 && ref.RefPattern.PatternType == 1){
						// The waveform is drawn only at zoom 1 for audio patterns that have data:
						// one vertical line per pixel, sampling m_audio_osc in steps of
						// Tempo/10*Zoom, spanning half the sample value above and below the
						// middle. Reversed patterns are drawn from the padded end leftward.
						if(ref.RefPattern.m_audio_osc != null){
							float oscPos = 0;
					        for(int i = 0;!(oscPos >= ref.RefPattern.m_audio_osc.length);i++){

					        	float realPosX = posx;
								if(ref.RefPattern.Reversed){
									int wave = ref.RefPattern.m_audio_osc[(int)oscPos] / 2 / Zoom_TrackRoll;
									float lineX = 0;
									if(Zoom_TrackRoll == 1 ){
										lineX = realPosX + AutoPadOutPatterns(ref.Width / (SoundTracker.Tempo/10.0f)) - i;
									}else{
										lineX = realPosX + AutoPadOutPatterns(ref.Width / (SoundTracker.Tempo/10.0f)) - ref.Width / 2 - i;										
									}
									canvas.drawLine(lineX,
											(32 / Zoom_TrackRoll) + posY + wave,
											lineX,
											(32 / Zoom_TrackRoll) + posY - wave,
												m_paint_shine);
								}else{
									int wave = ref.RefPattern.m_audio_osc[(int)oscPos] / 2 / Zoom_TrackRoll;
									canvas.drawLine(realPosX + i,
											(32 / Zoom_TrackRoll) + posY + wave,
											realPosX + i,
											(32 / Zoom_TrackRoll) + posY - wave,
												m_paint_shine);
								}
									
					        	// The sample index advances in float steps and is truncated when
					        	// read, so the loop ends when it reaches the array length.
					        	oscPos += (SoundTracker.Tempo / 10.0f) * Zoom_TrackRoll;
					        }
						}
					}
					
					// Rendering Notes of Pattern
					if(Zoom_TrackRoll == 1 && ref.RefPattern.PatternType == 0){
						// At zoom 1 a note pattern previews its notes. Pattern ticks are four
						// times finer than track ticks, so Start and end are divided by 4 and
						// clipped to the reference width; pitch 0 lies 62 pixels and pitch 96 lies
						// 2 pixels below the row top.
						int nSize = ref.RefPattern.m_notes.size(); 
						for(int n = 0;n < nSize;n++){
							Note note = ref.RefPattern.m_notes.get(n);
							if(note.Start < ref.Width * 4){
								int noteEndX = (note.Start + note.Length) / 4 / Zoom_TrackRoll;
								if(noteEndX > ref.Width / Zoom_TrackRoll) noteEndX = ref.Width / Zoom_TrackRoll;
								float notePos = posY + 62 - (float)note.Note / 1.6f / Zoom_TrackRoll;
								canvas.drawLine(note.Start / 4/Zoom_TrackRoll  + posx, notePos, 
										posx + noteEndX, 
										notePos,m_paint_note_selected);
							}
						}
					}
					// Rendering Ttex Name of Reference
					if(this.Zoom_TrackRoll < 3){
						// Audio patterns get an extra label telling whether audio data exists.
						if(ref.RefPattern.PatternType == 1){
							if(ref.RefPattern.m_audio_osc != null)
								canvas.drawText("Audio", posx + 5, 18/Zoom_TrackRoll + posY + 35/Zoom_TrackRoll, m_paint_reference_text);
							else
								canvas.drawText("Audio (Emty)", posx + 5, 18/Zoom_TrackRoll + posY + 35/Zoom_TrackRoll, m_paint_reference_text);
						}
						
						m_paint_reference_text.setTextSize( 10 / Zoom_TrackRoll);
						canvas.drawText(ref.RefPattern.Name, posx + 5, 18/Zoom_TrackRoll + posY, m_paint_reference_text);
					}
				}

			}
			
			// The track-roll play line uses m_time*(4/Tempo) without the extra factor 4 of the
			// piano roll, matching the 4:1 tick ratio between pattern and track.
			canvas.drawLine(TrackPositionX + (m_time * (4.0f / SoundTracker.Tempo)) / this.Zoom_TrackRoll + Starter_position / Zoom_TrackRoll, 0,
					TrackPositionX + (m_time * (4.0f / SoundTracker.Tempo)) / this.Zoom_TrackRoll + Starter_position / Zoom_TrackRoll, screenHeight, m_paint_timeLine);
			canvas.drawBitmap(m_timeLinePointer, TrackPositionX + (m_time * (4.0f / SoundTracker.Tempo)) / this.Zoom_TrackRoll + Starter_position / Zoom_TrackRoll - m_timeLinePointer.getWidth() / 2, 30, null);

			if(Starter_position != -1 && Ender_position != -1){
				float starter = TrackPositionX + Starter_position / Zoom_TrackRoll;
				float ender = TrackPositionX + Ender_position / Zoom_TrackRoll;
				if(starter < 0) starter = 0;
				if(ender > screenWidth) ender = screenWidth;
				canvas.drawBitmap(m_starter, starter, 30, null);
				canvas.drawBitmap(m_ender, ender - m_ender.getWidth(), 30, null);
				canvas.drawRect(starter, 0, ender, screenHeight, CommonPaints.RED_SHINE);
			}
			
			
			
			if(SelectorRenderable){
				// Negative x corners are clamped to 0 in place, which changes the stored selector
				// as well.
				if(SelectorX < 0) SelectorX = 0;
				if(SelectorX2 < 0) SelectorX2 = 0;
				float Y = SelectorY + TrackPositionY;
				float Y2 = SelectorY2 + TrackPositionY;
				canvas.drawRect(SelectorX / this.Zoom_TrackRoll + this.TrackPositionX, Y, SelectorX2 / Zoom_TrackRoll + this.TrackPositionX, 
						Y2, m_paint_selector);
				canvas.drawRect(SelectorX / this.Zoom_TrackRoll + this.TrackPositionX, Y, SelectorX2 / Zoom_TrackRoll + this.TrackPositionX, 
						Y2, m_paint_selectorSolid);
				
			}
			
			// Rendering left area for tracks!
			canvas.drawRect(0, 0, Area_X, screenHeight, CommonPaints.GRAY);
			
			for(int i = 0;i < 16;i++){
				int posY = TrackPositionY + (screenHeight - track_Height - track_Height * i);
				// The scaled header bitmap is rebuilt once per zoom change.
				if(oldZoomTrack != Zoom_TrackRoll){
					m_scaled_track = Bitmap.createScaledBitmap(track_station, track_station.getWidth(), track_station.getHeight() / Zoom_TrackRoll, true);
					oldZoomTrack = Zoom_TrackRoll;
				}
				if(track_Height + posY > 0 && posY < screenHeight){
					canvas.drawBitmap(m_scaled_track, 40, posY, null);
					// Row i is labelled Track 16-i, so the top row reads Track 1.
					canvas.drawText("Track " + (16-i), 50, posY+18, m_paint_track_text);
					if(this.Zoom_TrackRoll < 3){
						// The instrument name drops its first character; a name longer than 14
						// characters becomes its first 11 characters plus a tilde.
						if(this.m_track[i].Instrument != null && this.m_track[i].Instrument.length() > 1){
							String txt = m_track[i].Instrument.substring(1); // Remove _ character
							if(txt.length() > 14){
								txt = txt.substring(0, 11) + "~";
							}
							canvas.drawText(txt, 50, posY +24, CommonPaints.TextSmallMono);
						}
						// The effect module number is shown counting from 1.
						canvas.drawText("FX: " + (m_track[i].FXModuleID + 1), 50, posY +30, CommonPaints.TextSmallMono);
					}					
				}

				// Button positions are refreshed each frame, and the touch handlers hit-test
				// against these positions.
				if(Zoom_TrackRoll == 1){
					m_button_track_add[i].X = 50;
					m_button_track_add[i].Y = posY + 38;
					Button.drawCanvasButton(m_button_track_add[i], canvas);
				}
				
			}

			// END TrackRoll Room!
		}else if(m_room == 3){ // Mixer Room
			
			// Strips sit mix_width apart, shifted by m_mixer_position and centred vertically 20
			// pixels above the middle. Every control takes its position from its strip each frame,
			// and the mixer hit tests use these positions.
			int mix_width = m_mix_panel[0].getWidth();
			float posY = (screenHeight/2 - m_mix_panel[0].getHeight()/2) - 20;
			for(int i = 0;i < 16;i++){
				canvas.drawBitmap(m_mix_panel[i], mix_width * i + 45 + m_mixer_position, 35 + (posY), null);
				
				m_button_light[i].X = mix_width * i + 154+m_mixer_position;
				m_button_light[i].Y = 28+posY;
				Button.drawCanvasButton(m_button_light[i], canvas);
				
				m_slider_pan[i].X = mix_width * i + 49+m_mixer_position;
				m_slider_pan[i].Y = 50+posY;
				Slider.drawCanvasSlider(m_slider_pan[i], canvas);
				
				
				m_slider_volyme[i].X = mix_width * i + 51+m_mixer_position;
				m_slider_volyme[i].Y = 85+posY;
				Slider.drawCanvasSlider(m_slider_volyme[i], canvas);
				
				//Draw positions and States
				canvas.drawText("CHANNEL "+(i+1), mix_width * i + 127+m_mixer_position, 70+posY, m_paint_mixer_text);
				// Volume is shown as a rounded percentage of the offset-adjusted value, and pan as
				// a percentage.
				canvas.drawText("VOL: "+Math.round(m_FXModules[i].GetVolymeWidthOffset()*100) + "%", mix_width * i + 127+m_mixer_position, 80+posY, m_paint_mixer_text);
				canvas.drawText("PAN: "+Math.round(m_FXModules[i].Pan*100) + "%", mix_width * i + 127+m_mixer_position, 90+posY, m_paint_mixer_text);
				
				for(int j = 0;j < 4;j++){
					m_button_fx[i][j].X = mix_width * i + 157 - 36+m_mixer_position;
					m_button_fx[i][j].Y = 110+(m_button_fx[i][j].Height+2)*j+posY;
					
					// Slot buttons carry the effect name, or no text when the slot is empty.
					if(m_FXModules[i].Effects[j].RefEffectName != null){
						m_button_fx[i][j].Text = m_FXModules[i].Effects[j].RefEffectName;
					}else{
						m_button_fx[i][j].Text = null;
					}
					
					Button.drawCanvasButton(m_button_fx[i][j], canvas);
				}
			}

			
		}
	}
	
	/**
	 * Call when entering the piano roll: it keeps the track range and restores the piano range.
	 * Both switch methods also end any marker drag, so they must be called in step with room
	 * changes.
	 */
	public void SwitchMarkerToPianoRoll(){
		_track_starter = Starter_position;
		_track_ender = Ender_position;
		Starter_position = _piano_starter;
		Ender_position = _piano_ender;
		Starter_moving = false;
		Ender_moving = false;
	}
	
	/**
	 * Counterpart of SwitchMarkerToPianoRoll, used when entering the track roll.
	 */
	public void SwitchMarkerToTrackRoll(){
		_piano_starter = Starter_position;
		_piano_ender = Ender_position;
		Starter_position = _track_starter;
		Ender_position = _track_ender;
		Starter_moving = false;
		Ender_moving = false;
	}
	
	/**
	 * Opens a reference in the piano roll. It resets the sound manager, swaps in the piano range,
	 * points m_notes at the pattern's own note list so edits land in the pattern, and loads the
	 * track's sounds. A disabled track, or one without sound data, loads nothing.
	 */
	public void LoadPianoRollRoom(Reference openReference){
		SoundManager.Initialize();
		SwitchMarkerToPianoRoll();
		m_room = 1; // Change Room to PianoRoll
		m_referenceHolder = openReference; // Change Reference Holder to our Reference
		m_notes = m_referenceHolder.RefPattern.m_notes; // LoadNotes pointer link
		
		if(openReference.RefTrack.soundData != null && openReference.RefTrack.Enable){
			// Type 1 sound data maps sample n-1 to sound id n for n 1..95, matching PlaySound,
			// which plays note.Note directly as the id.
			if(openReference.RefTrack.soundData.Type == 1){
				for(int i = 1;i < 96;i++){
					SoundFile sound = openReference.RefTrack.GetOctaveWave(i - 1);
					if(sound != null){
						SoundManager.AddSound(i, sound.FileAddress);
					}
				}
				return;
			}
		}else{
			return; // No track sounds to load
		}
		 
		SoundFile lastWorkedSound = null;
		int addedPadStep = 1;
		// Other sound data loads one sample per octave slot 0..7. A missing slot is generated from
		// the last loaded sample through SoundInfo.SetSound with a pad step that doubles for each
		// missing slot and is never reset. For example, with slots 4 and 5 missing, slot 4 uses
		// step 2 and slot 5 uses step 4, both from slot 3.
		for(int i = 0;i < 8;i++){
			SoundFile sound = openReference.RefTrack.GetOctaveWave(i);
			if(sound != null){
				SoundManager.AddSound(i, openReference.RefTrack.GetOctaveWave(i).FileAddress);
				lastWorkedSound = sound;  
			}else{
				// Need to generate padded sound!
				try {
					SoundInfo wa = new SoundInfo();
					addedPadStep *= 2;
					wa.SetSound(lastWorkedSound, addedPadStep, -1, false);
					
					// Left and right channels are interleaved into one buffer, so its length is
					// twice the frame count written to the header.
					int[] waveBuffer = new int[wa.SoundDataShort_left.length * 2];
					
					int k = 0;
					for(int j = 0;j < wa.SoundDataShort_left.length;j++){
						waveBuffer[k++] = wa.SoundDataShort_left[j];
						waveBuffer[k++] = wa.SoundDataShort_right[j];
					}
					
					String addedPadFile = FolderHandler.StartupPath + ".temp/synth_padding_"+i;
					
					Log.d("aef", "Robin: add Pad sound: " + addedPadFile);
					
					WaveFormat wav = new WaveFormat(addedPadFile);
					// Stereo, 16 bits, 44100 Hz; the last argument is the number of frames.
					wav.CreateWaveFile(2, 16, 44100, waveBuffer.length / 2);
					wav.Write(waveBuffer, 0, waveBuffer.length);
					wav.Close();
					
					SoundManager.AddSound(i, addedPadFile);
				} catch (Exception e) {
					// On failure the slot is left without a sound and loading goes on with the
					// next slot.
					e.printStackTrace();
				}
				
			}
		}
	}
	
	/**
	 * Leaves the piano roll. It sizes the reference to its notes, copies that width to every
	 * reference of the same pattern, stores the prepare width, and releases the sounds loaded by
	 * LoadPianoRollRoom.
	 */
	public void SavePianoRollRoomContents(){
		if(m_referenceHolder == null){ return; }
		if(m_referenceHolder.RefPattern == null){ return; }
		if(m_referenceHolder.RefPattern.m_notes == null){ return; }
		
		// The width counts 64 track units per 256 note ticks, rounded up from the last occupied
		// tick. For example, a last tick of 300 gives (300/256 + 1) * 64 = 128, and an empty
		// pattern gives 64.
		int highest = 0;
		for(Note note : m_notes){
			if((note.Start + note.Length - 1) > highest)
				highest = note.Start + note.Length - 1;
		}
		
		m_referenceHolder.Width = ((highest / 256) + 1) * 64;
		m_referenceHolder.RefPattern.OriginalWidth = m_referenceHolder.Width; // Need to change also Pattern size!
		
		for(Reference reference : Track.m_references){
			if(reference.RefPattern.equals(m_referenceHolder.RefPattern)){
				reference.Width = m_referenceHolder.RefPattern.OriginalWidth;
			}
		}
		
		PreparePianoRollRoomContents();
		
		SoundManager.Release();
	}
	
	/**
	 * Uses the same width rule as SavePianoRollRoomContents but takes the end tick itself, so a
	 * note ending exactly at 256 gives 128 here and 64 there. Playback and the record clock read
	 * _prepareWidth.
	 */
	public void PreparePianoRollRoomContents(){
		int highest = 0;
		
		int size = m_notes.size();
		for(int i = 0;i < size;i++){
			Note note = m_notes.get(i);
			if( (note.Start + note.Length) > highest)
				highest = note.Start + note.Length;
		}
		m_referenceHolder._prepareWidth = ((highest / 256) + 1) * 64;
	}
	
	/**
	 * Starts playback on a new thread after stopping any current one. Nothing plays unless some
	 * reference sits on an enabled track; the track and mixer rooms play all tracks, while the
	 * piano roll plays only the open reference after refreshing its width. The thread then
	 * requests a redraw every 30 ms until StaticStop clears m_isPlaying, and if playback could not
	 * start, a forced stop resets the state and the buttons.
	 */
	public void StaticPlay(){
		if(m_isPlaying){
			StaticStop();
		}
		Thread playThread = new Thread(new Runnable() {
			public void run() {
				
				boolean trackIsOpen = false;
				for(Reference ref : Track.m_references){
					if(ref.RefTrack.Enable) trackIsOpen = true;
				}
				
				boolean wasPlaying = false;
				if(trackIsOpen && Track.m_references.size() > 0){
					Application.This.m_panel.DissableSomeButtons();
					m_isPlaying = true;
					if(m_room == 2 || m_room == 3){
				        wasPlaying = m_soundTracker.play(m_track);
					}else if(m_room == 1){
						PreparePianoRollRoomContents();
						wasPlaying = m_soundTracker.play(m_referenceHolder);
					}					
				}
				if(!wasPlaying){
					StaticStop(true);
				}else{
					try {
						while(m_isPlaying){ // Redraw while playing
							m_panel.postInvalidate();
							Thread.sleep(30);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
						StaticStop(true);
						Application.This.m_panel.midiArea.m_noticeQuestion.Show(null, "Unexpected error occurred :(", "Error");
					}catch(IllegalStateException e){
						e.printStackTrace();
						StaticStop(true);
						Application.This.m_panel.midiArea.m_noticeQuestion.Show(null, "Error IllegalStateException!", "Error");
					}	
				}
			}
		});
		playThread.start();
	}
	
	public void StaticStop(){
		StaticStop(false);
	}
	
	/**
	 * Stops when the player reports playing or when forced, resetting the clock and re-enabling
	 * the buttons. If nothing was stopped but audio is being generated, only the generation flag
	 * and m_isPlaying are cleared. An IllegalStateException from the player is handled as a stop.
	 */
	public void StaticStop(boolean forceStop){
		
		boolean stopped = false;
		try{
			if(m_soundTracker.mPlayer.isPlaying() || forceStop){
				stopped = true;
				m_isPlaying = false;
		        m_soundTracker.Stop();
		        m_time = 0;
		        Application.This.m_panel.EnableAllButtons();
			}
			
			if(!stopped && m_soundTracker.isGenerating){
				m_soundTracker.isGenerating = false;
				m_isPlaying = false;
			}
		}catch(IllegalStateException e){
			e.printStackTrace();
			m_isPlaying = false;
	        m_soundTracker.Stop();
	        m_time = 0;
	        Application.This.m_panel.EnableAllButtons();
		}

	}
	
	/**
	 * Plays the open pattern in real time from a wall-clock timer instead of the tracker, so keys
	 * pressed meanwhile can be recorded into m_notes. The background thread loops every 10 ms
	 * until StaticStopRecord clears _recordPlaying.
	 */
	public void StaticRecord(){
		this.PreparePianoRollRoomContents();
		Thread recordThread = new Thread(new Runnable() {
			
			// Clock state of the thread: time is the loop length in sample units, and end is its
			// duration in milliseconds.
			float time = 0;
			int starter = 0, ender = 0;
			int start = 0, now = 0, end = 0;
			int timeToRender = 0, timeToRenderStart = 0;
			int currentTime = 0, realTime = 0;
			
			// The loop length is _prepareWidth*4*Tempo*32, or (end-start)*Tempo*32 when a range is
			// set, and the duration follows at 44.1 units per millisecond. For example, width 64
			// at Tempo 120 gives 983040 units, about 22291 ms.
			private void CalculateTime(){
				PreparePianoRollRoomContents();
				time = (int)( m_referenceHolder._prepareWidth * (4.0f * SoundTracker.Tempo * 32.0f));
				
				starter = Starter_position;
				ender = Ender_position;
				if(starter != -1 && ender != -1)	time = (int)((ender - starter) * (1.0f * SoundTracker.Tempo * 32.0f));

				start = (int) System.currentTimeMillis();
				end = (int)(time / 44.1f);
				timeToRenderStart = start;
			}
			
			/** 
			 * Real Time Playing!
			 */
			public void run() {
				_recordPlaying = true;
				
				// Notes this thread has started and not yet stopped.
				ArrayList<Note> playingNotes = new ArrayList<Note>();

				Application.This.m_panel.DissableSomeButtons();
				CalculateTime();
				try {
					while(_recordPlaying){
						Thread.sleep(10);
						
						// Moving a marker during playback restarts the clock for the new range.
						if(starter != Starter_position || ender != Ender_position){
							CalculateTime();
						}
				        synchronized(_lock){
				        	if(_recordingNote != null){
								// The recorded note grows to the current tick minus its start.
								_recordingNote.Length = (int) (m_time*(4.0f/SoundTracker.Tempo)*4 - _recordingStart);
							}
					        currentTime = (int) System.currentTimeMillis();
					        // Past the loop end the clock wraps. A recorded note is stretched to
					        // the pattern end minus 2 (at least 2) and committed to undo history,
					        // and the list of started notes is emptied.
					        if(now > end){	        	
					        	if(_recordingNote != null){
						        	_recordingNote.Length =  m_referenceHolder.Width * 4 - _recordingNote.Start - 2;
									if(_recordingNote.Length < 2) _recordingNote.Length = 2;
									
									m_referenceHolder.RefPattern.UndoRedoInstance.SetActions(
											new UndoRedo[] {
													new UndoRedo("ADDED", "NOTE", _recordingNote.ID, new String[] {
														    "id=" + _recordingNote.ID,
															"start=" + _recordingNote.Start,
															"length=" + _recordingNote.Length,
															"volyme=" + _recordingNote.Volyme,
															"pan=" + _recordingNote.Pan,
															"note=" + _recordingNote.Note
													})
											});
					        	}
								_recordingNote = null;
								playingNotes.clear();
								
								start = currentTime;
					        }
							// Adds the range start back, because _recordingStart includes
							// Starter_position while the clock tick does not.
							if(_recordingNote != null){
								if(Starter_position > -1)
									_recordingNote.Length += Starter_position;
							}
					        now = currentTime - start;
					        // Position in sample units, 44.1 per elapsed millisecond. Dividing it
					        // by 512 gives m_time on the same scale Render uses for the tracker.
					        float position = (time / end) * now;
							m_time = (int) (position / 16 / 32);
							
							timeToRender = currentTime - timeToRenderStart;
							
							// About every 10 ms, notes whose span contains the current tick are
							// started once and notes whose end has passed are stopped; the scan
							// holds the m_notes monitor.
							if(timeToRender > 10){

						        // Calculate played notes!
								realTime = (int) (m_time * (4.0f / SoundTracker.Tempo)*4);
								if(Starter_position > -1)
								realTime += Starter_position;
								
								synchronized (m_notes) {
									int size = m_notes.size();
									for(int i = 0;i < size;i++){
										Note note = m_notes.get(i);
										
										if(playingNotes.indexOf(note) == -1 && realTime > note.Start && realTime < note.Start + note.Length){
											playingNotes.add(note);
											PlaySound(note);
										}
										
										if(playingNotes.indexOf(note) > -1 && realTime > note.Start + note.Length){
											playingNotes.remove(note);
											StopSound(note);
										}
									}
								}
								
								timeToRenderStart = currentTime;
								m_panel.postInvalidate();
							}
				        }
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The play head returns to 0 once recording stops.
				m_time = 0;
			}
		});
		recordThread.start();
	}
	
	public void StaticStopRecord(){
		// Does nothing unless recording; clearing the flag ends the clock thread within one 10 ms
		// sleep.
		if(_recordPlaying){
			m_time = 0;
			_recordPlaying = false;
			// The recorded notes are new in the pattern, so its cached render is dropped.
			Track.TrackChanged(m_referenceHolder.RefPattern);
			this.StopAllSound();
			Application.This.m_panel.EnableAllButtons();
		}
	}
	
	/**
	 * Formats the play position as bar:beat:step, each counted from 1, with 64 ticks per bar, 16
	 * per beat and 4 per step. The marker start (0 when unset) is added to the clock first. A tick
	 * value of 150 gives bar 3, beat 2, step 2, printed as "003:02:02".
	 */
	public String GetTime(){
		int[] time = new int[3];
		// An unset range start counts as 0.
		int starter = Math.max(0, Starter_position);
        time[0] = (int)(m_time*(4.0f/SoundTracker.Tempo) + starter) / 4 / 16;
        time[1] = (int)(m_time*(4.0f/SoundTracker.Tempo) -time[0] * 4 * 16 + starter) / 16;
        time[2] = (int)(m_time*(4.0f/SoundTracker.Tempo) -time[0] * 4 * 16 -time[1] * 16 + starter) / 4;
        // Each field counts from 1.
        time[0]++; time[1]++; time[2]++;
        
        ret = new StringBuilder();
        ret.append(GetStaticStringLength("0000", time[0] + ":"));
        ret.append(GetStaticStringLength("000", time[1] + ":"));
        ret.append(GetStaticStringLength("00", time[2] + ""));

        String r = ret.toString();
        
        if(r.length() > 9){ // Limit to 9 characters
        	r = r.substring(0, 9);
        }
        
        return r;
	}
	
	/**
	 * Left-pads Value with the first characters of StaticString up to its length; a Value that
	 * long or longer comes back unchanged. For example, ("0000", "3:") gives "003:" and ("000",
	 * "12:") gives "12:".
	 */
	public String GetStaticStringLength(String StaticString, String Value){
		int s = StaticString.length() - Value.length();
		return s < 1 ? Value : StaticString.substring(0, s) + Value;
	}
	
	/**
	 * Turns the staged state of a finished gesture into undo entries: an added note becomes ADDED,
	 * and moved or resized notes and moved references become CHANGED. Entry i uses the snapshots
	 * at index i, which holds because both lists come from the selected items in the same order.
	 * These gestures leave volume, pan and width alone, so their old values equal the new ones.
	 */
	private void MouseUpAndReleaseCurrentWorking(){ // Used for saving current working actions
		
		if(CurrentAddingNote != null){
			m_referenceHolder.RefPattern.UndoRedoInstance.SetActions(
						new UndoRedo[] {
								new UndoRedo("ADDED", "NOTE", CurrentAddingNote.ID, new String[] {
									    "id=" + CurrentAddingNote.ID,
										"start=" + CurrentAddingNote.Start,
										"length=" + CurrentAddingNote.Length,
										"volyme=" + CurrentAddingNote.Volyme,
										"pan=" + CurrentAddingNote.Pan,
										"note=" + CurrentAddingNote.Note
								})
						});
			CurrentAddingNote = null;
		}
		
		if(CurrentChangingNotes.size() > 0){
			
			ArrayList<UndoRedo> undoRedoActions = new ArrayList<UndoRedo>();
			int size = CurrentChangingNotes.size();
			for(int i = 0;i < size;i++){
				Note note = this.CurrentChangingNotes.get(i);
				int oldStart = (int) CurrentChangingNotes_Start.get(i);
				int oldLength = (int) CurrentChangingNotes_Length.get(i);
				int oldNote = (int) CurrentChangingNotes_Note.get(i);
				
				undoRedoActions.add(new UndoRedo("CHANGED", "NOTE", note.ID, new String[] {
					    "id=" + note.ID,
						"start=" + note.Start,
						"length=" + note.Length,
						"volyme=" + note.Volyme,
						"pan=" + note.Pan,
						"note=" + note.Note,
					    "old_id=" + note.ID,
						"old_start=" + oldStart,
						"old_length=" + oldLength,
						"old_volyme=" + note.Volyme,
						"old_pan=" + note.Pan,
						"old_note=" + oldNote
				}));
			}
			
			
			CurrentChangingNotes.clear();
			CurrentChangingNotes_Start.clear();
			CurrentChangingNotes_Note.clear();
			m_referenceHolder.RefPattern.UndoRedoInstance.SetActions(undoRedoActions);
		}
		
		// Reference changes go to the track-level history, while note changes go to the open
		// pattern's history.
		if(CurrentChangingReference.size() > 0){
			ArrayList<UndoRedo> undoRedoActions = new ArrayList<UndoRedo>();
			int size = CurrentChangingReference.size();
			for(int i = 0;i < size;i++){
				int oldStart = (int) CurrentChangingReference_Start.get(i);
				int oldInTrack = (int) CurrentChangingReference_InTrack.get(i);
				Reference ref = this.CurrentChangingReference.get(i);
				undoRedoActions.add(new UndoRedo("CHANGED", "REFERENCE",  ref.ID, new String[] {
					    "id=" + ref.ID,
					    "patid=" + ref.RefPattern.GetID(),
						"start=" + ref.Start,
						"width=" + ref.Width,
						"intrack=" + ref.RefTrack.TrackPosition,
					    "old_id=" + ref.ID,
					    "old_patid=" + ref.RefPattern.GetID(),
						"old_start=" + oldStart,
						"old_width=" + ref.Width,
						"old_intrack=" + oldInTrack,
				}));
			}
			
			
			CurrentChangingReference.clear();
			CurrentChangingReference_InTrack.clear();
			CurrentChangingReference_Start.clear();
			
			TrackUndoRedoInstance.SetActions(undoRedoActions);
		}
	}
	
	/**
	 * Adds a note under a touch and returns its ID, or -1 outside the area. Rows are found from
	 * the bottom, row i spanning 15/Zoom pixels down from screenHeight - i*15/Zoom; for example,
	 * zoom 1, height 600, no scroll and y 560 fall in 555..570, pitch 3. Pitches are clamped to
	 * 1..96, and a touch below every row gives pitch 1. Start is the touched tick, clamped to 0
	 * and snapped down; the list is then re-sorted, the key sounds, and the note stays staged for
	 * undo until touch up.
	 */
	public int AddNote(float mouseX, float mouseY, int length){
		if(mouseY < Area_Y) return -1;
		if(mouseX < Area_X) return -1;
		if(mouseX > Area_X2) return -1;
		
		// The row search uses the panel's view height rather than the screenHeight field.
		float screenHeight = m_panel.getHeight();
		_startPos = mouseX;
		
		mouseX *= Zoom_PianoRoll;
		
        // Creating new note
		boolean NoNoteAdded = true;
		Note newNote = null;
        for(int i = 0;i < 120;i++){
        	float height = screenHeight - i*15 / Zoom_PianoRoll;
        	if(mouseY - PositionY >= height && mouseY - PositionY <= height + (15/Zoom_PianoRoll))
        	{
        		int noteID = i;
        		if(noteID < 1){
        			noteID = 1;
        		}else if(noteID > 96){
        			noteID = 96;
        		}
        		
        		newNote = new Note(Math.round(mouseX - PositionX * Zoom_PianoRoll), length, 1, 0, noteID);
    			m_notes.add(newNote);
        		
        		NoNoteAdded = false;
        		break;
        	}
        }
    	
        if(NoNoteAdded){ // First bar!
        	newNote = new Note(Math.round(mouseX - PositionX * Zoom_PianoRoll), length, 1, 0, 1);
    		m_notes.add(newNote);
    	}
		
        // New Note Added?
    	if(newNote != null){
	        
	    	if(newNote.Start < 0) newNote.Start = 0;
	    	// The Note object is already in the list, so snapping it here updates the stored note.
	    	newNote.Start = AttachPositionToGrid(newNote.Start, this.SnapLevel); // After store in list
	        
			Track.TrackChanged(m_referenceHolder.RefPattern);
			
			SortNotes();
			
			NotePressed(newNote.Note);
			CurrentAddingNote = newNote;
			return newNote.ID;
    	}
    	return -1;
	}
	
	/**
	 * Resizes the note with the given ID so it ends at the touched tick and returns the new
	 * length. It returns -1 when the ID is -1, when no note has the ID, or when the finger is
	 * within 10 pixels of where the note was added. The length is snapped down and kept at least
	 * 2; for example, Start 64 at zoom 1 with no scroll and x 150 gives 86, snapped to 80 with
	 * SnapLevel 16.
	 */
	public int ChangeNoteLength(int noteID, float mouseX, float mouseY){
		if(noteID == -1) return -1;
		
		if(mouseX > this._startPos - 10 && mouseX < this._startPos + 10) return -1;
		
	        mouseX *= Zoom_PianoRoll;
	        Note thisNote = Note.findNote(noteID, m_notes);
	        
	        if(thisNote != null){
	        	thisNote.Length = Math.round(mouseX - PositionX * Zoom_PianoRoll) - thisNote.Start;
	            //Position Attach  
	            thisNote.Length = AttachPositionToGrid(thisNote.Length, SnapLevel);
	            if(thisNote.Length < 2){
	            	thisNote.Length = 2; // Fix Zoom
	            }
	        }else{ // note does not exist
	        	return -1;
	        }

	        Track.TrackChanged(m_referenceHolder.RefPattern);
			return thisNote.Length;
	}
	
	/**
	 * Starts a sound for the note and returns the key SoundManager gave, or -1 when the open track
	 * is disabled or has no sound data. Type 1 data plays the pitch as the sound id loaded by
	 * LoadPianoRollRoom, and other data plays the octave slot at the note's frequency. The key is
	 * remembered for StopSound.
	 */
	public int PlaySound(Note note){ //Real Play
		Log.d("heaf", "Robin: PlaySound()");
		int key = -1;
		if(m_referenceHolder.RefTrack.Enable && m_referenceHolder.RefTrack.soundData != null){
			if(m_referenceHolder.RefTrack.soundData.Type == 1){
				key = SoundManager.PlaySound(note.Note, 1, 1);
			}else{
				key = SoundManager.PlaySound(note.NoteOctave - 1, note.NoteFreq, 1); //Octave base is 0, so "-1"
			}
			m_playingNotes.put(note, key);
		}
		return key;
	}
	
	/**
	 * Stops the sound last started for this note, if any; the map entry stays until StopAllSound
	 * clears it.
	 */
	public void StopSound(Note note){ //Real Stop
		Log.d("heaf", "Robin: StopSound()");
		if(m_referenceHolder.RefTrack.Enable && m_referenceHolder.RefTrack.soundData != null){
			if(m_referenceHolder.RefTrack.soundData.Type == 1){
				if(m_playingNotes.containsKey(note)){
					int value = m_playingNotes.get(note).intValue();
					SoundManager.StopSound(value);
				}
			}else{
				if(m_playingNotes.containsKey(note)){
					int value = m_playingNotes.get(note).intValue();
					SoundManager.StopSound(value);
				}
			}
		}
	}
	
	public void StopAllSound(){
		Log.d("Hej", "Robin: Stoped sound!");
		// The concurrent map allows this iteration while the record thread adds entries.
		for (Map.Entry<Note, Integer> entry : m_playingNotes.entrySet()) {
			StopSound(entry.getKey());
		}
		m_playingNotes.clear();
	}
	
	/**
	 * Playing sound for selected notes (at most six sounds)
	 */
	public void PlaySelectedNoteSound(){
		// The check runs before counting, so at most six selected notes sound.
		int maxShots = 0;
		int size = m_notes.size();
		for(int i = 0;i < size;i++){
			Note note = m_notes.get(i);
			if(maxShots > 5) break;
			if(note._selected){
				maxShots++;
				PlaySound(note);
			}
		}
	}
	
	public void SortNotes(){
		SortNotes(false);
	}
	
	/**
	 * Orders m_notes by Start ascending with a swap loop over every pair, then swaps notes that
	 * share a Start by comparing Length. With selectedLast, the selected notes are moved to the
	 * end in their current order, so Render draws them on top and IsNoteMouseOvered, which scans
	 * from the end, hits them first.
	 */
	public void SortNotes(boolean selectedLast){
		int size = m_notes.size();
		for(int i = 0;i < size;i++){
			for(int j = 0;j < size;j++){
				Note r1 = this.m_notes.get(i);
				Note r2 = this.m_notes.get(j);
				if(r1.Start < r2.Start){
					Collections.swap(this.m_notes, i, j);
	        	}
			}
		}
		
		size = m_notes.size();
		for(int i = 0;i < size;i++){
			for(int j = 0;j < size;j++){
				Note r1 = this.m_notes.get(i);
				Note r2 = this.m_notes.get(j);
				if(r1.Start == r2.Start){
					if(r1.Length > r2.Length)
						Collections.swap(this.m_notes, i, j);
	        	}
			}
		}

		ArrayList<Note> sortedNotes = new ArrayList<Note>();
		if(selectedLast){
			sortedNotes.clear();
			for(int i = 0;i < size;i++){
				int size2 = m_notes.size();
				int selected_ind = -1;
				for(int j = 0;j < size2;j++){
					Note n1 = this.m_notes.get(j);
					if(n1._selected)
					{
						selected_ind = j;
						break;
					}
				}
				if(selected_ind > -1){
					sortedNotes.add( this.m_notes.get(selected_ind) );
					this.m_notes.remove(selected_ind);
				}
			}
			if(sortedNotes.size() > 0) this.m_notes.addAll(sortedNotes);
		}
	}
	
	public void SortReferences(){
		SortReferences(false);
	}
	
	/**
	 * Same scheme for Track.m_references: ties are decided by ID, and with selectedLast the
	 * selected references are moved to the end.
	 */
	public void SortReferences(boolean selectedLast){
		int size = Track.m_references.size();
		
		for(int i = 0;i < size;i++){
			for(int j = 0;j < size;j++){
				Reference r1 = Track.m_references.get(i);
				Reference r2 = Track.m_references.get(j);
				
				if(r1.Start < r2.Start)
					Collections.swap(Track.m_references, i, j);
			}
		}
		
		size = Track.m_references.size();
		
		for(int i = 0;i < size;i++){
			for(int j = 0;j < size;j++){
				Reference r1 = Track.m_references.get(i);
				Reference r2 = Track.m_references.get(j);
				
				if(r1.Start == r2.Start){
					if(r1.ID < r2.ID)
						Collections.swap(Track.m_references, i, j);
				}
			}
		}
		
		ArrayList<Reference> sortedReferences = new ArrayList<Reference>();
		if(selectedLast){
			sortedReferences.clear();
			for(int i = 0;i < size;i++){
				int size2 = Track.m_references.size();
				int selected_ind = -1;
				for(int j = 0;j < size2;j++){
					Reference n1 = Track.m_references.get(j);
					if(n1.Selected)
					{
						selected_ind = j;
						break;
					}
				}
				if(selected_ind > -1){
					sortedReferences.add( Track.m_references.get(selected_ind) );
					Track.m_references.remove(selected_ind);
				}
			}
			if(sortedReferences.size() > 0) Track.m_references.addAll(sortedReferences);
		}
	}
	
	/**
	 * Places a reference on the track under the finger at the touched tick, snapped down to a
	 * multiple of 64. It returns what Track.AddReference returns, or -1 outside the area. If
	 * fromReference names an existing reference, the new one shares its pattern and width;
	 * otherwise a new pattern is registered in Track.m_patterns and the width is 64.
	 */
	public int AddReference(float mouseX, float mouseY, int length, int inTrack, int fromReference){
		if(mouseY < Area_Y) return -1;
		if(mouseX < Area_X) return -1;
		if(mouseX > Area_X2) return -1;
		
		mouseX *= Zoom_TrackRoll;
	
		int trackID = GetTrackFromMousePosition(mouseY);
		
		Reference gotReference = null;
		for(Reference ref : Track.m_references){
			if(ref.ID == fromReference){
				gotReference = ref;
			}
		}
		
		
		int position = (int)(mouseX - this.TrackPositionX * Zoom_TrackRoll);
		if(position < 0) position = 0;
		
		if(gotReference != null){
			return m_track[trackID].AddReference(AttachPositionToGrid(position, 64), m_track[trackID], gotReference.RefPattern, gotReference.Width);
		}else{
			 Pattern newPattern = new Pattern();
			 Track.m_patterns.add(newPattern);
			 return m_track[trackID].AddReference(AttachPositionToGrid(position, 64), m_track[trackID], newPattern, 64);
		}

	}
	
	/**
	 * Snaps a tick down to the previous multiple of gridScale, leaving exact multiples as they
	 * are, by searching i from -256 upward for gridScale*(i-1) < position < gridScale*i. For
	 * example, 500 with grid 16 gives 496, and -5 gives -16. Values outside the searched range, or
	 * any value when gridScale is 0, come back unchanged.
	 */
	public int AttachPositionToGrid(int position, int gridScale){
        for(int i = -256;i < 32768;i++){
        	if(position < (gridScale*i) && position > (gridScale*i) - gridScale){
        		position = Math.round(gridScale)*i - Math.round(gridScale);
        		break;
        	}
        }
        return position;
	}
	
	/**
	 * Returns the list index, not the ID, of the topmost note under the touch, or -1. The scan
	 * runs from the end of the list, so notes drawn last win; x is converted to ticks and y is
	 * compared with the pitch row.
	 */
	public int IsNoteMouseOvered(float x, float y){
		if(y < Area_Y) return -1;
		if(x < Area_X) return -1;
		if(x > Area_X2) return -1;
		
		x *= Zoom_PianoRoll;
		
		for(int i = m_notes.size()-1;i >= 0;i--){
			Note note = m_notes.get(i);
			if(x > PositionX * Zoom_PianoRoll + note.Start &&
					x < PositionX * Zoom_PianoRoll + note.Start + note.Length &&
				y > screenHeight-note.Note*15/Zoom_PianoRoll + PositionY &&
				y < screenHeight-note.Note*15/Zoom_PianoRoll + 15/Zoom_PianoRoll + PositionY)
			{
				return i; //Mouse over this note
			}
		}
		return -1; // No note selected
	}
	

	public Note GetNote(int noteIndex){
		return m_notes.get(noteIndex);
	}
	
	/**
	 * Deletes every selected note and records one DELETED entry per note with its old values;
	 * nothing is recorded or marked changed when no note is selected.
	 */
	public void RemoveSelectedNotes(){
		ArrayList<UndoRedo> undoRedoActions = new ArrayList<UndoRedo>();
		ArrayList<Note> notesToDelete = new ArrayList<Note>();
		
		int size = m_notes.size();
		for(int i = 0;i < size;i++){
			Note note = m_notes.get(i);
			if(note._selected){
				notesToDelete.add(note);
				undoRedoActions.add(new UndoRedo("DELETED", "NOTE", note.ID, new String[] {
					    "old_id=" + note.ID,
						"old_start=" + note.Start,
						"old_length=" + note.Length,
						"old_volyme=" + note.Volyme,
						"old_pan=" + note.Pan,
						"old_note=" + note.Note
				}));
			}
		}
		
		if(notesToDelete.size() < 1) return;
		if(notesToDelete.size() > 0) m_notes.removeAll(notesToDelete);
		
		m_referenceHolder.RefPattern.UndoRedoInstance.SetActions(undoRedoActions);
		Track.TrackChanged(m_referenceHolder.RefPattern);
	}
	
	/**
	 * Deletes the selected references from the shared list after recording DELETED entries for
	 * them; their patterns stay in Track.m_patterns.
	 */
	public void RemoveSelectedReferences(){
		ArrayList<UndoRedo> undoRedoActions = new ArrayList<UndoRedo>();
		ArrayList<Reference> listReferencesPerTrackMabyToDelete = new ArrayList<Reference>();
		
		int size = Track.m_references.size();
		for(int i = 0;i < size;i++){
			Reference ref = Track.m_references.get(i);
			if(ref.Selected){
				listReferencesPerTrackMabyToDelete.add(ref);
				undoRedoActions.add(new UndoRedo("DELETED", "REFERENCE", ref.ID, new String[] {
					    "old_id=" + ref.ID,
					    "old_patid=" + ref.RefPattern.GetID(),
						"old_start=" + ref.Start,
						"old_width=" + ref.Width,
						"old_intrack=" + ref.RefTrack.TrackPosition
				}));
			}
		}

		TrackUndoRedoInstance.SetActions(undoRedoActions);

		if(listReferencesPerTrackMabyToDelete.size() > 0) Track.m_references.removeAll(listReferencesPerTrackMabyToDelete);
	}
	
	/**
	 * Duplicates the selected notes 32 ticks later. The originals are deselected and the copies
	 * selected, so repeating the call keeps shifting the newest group.
	 */
	public void CopySelection(){
		ArrayList<UndoRedo> undoRedoActions = new ArrayList<UndoRedo>();
		ArrayList<Note> notesToCopy = new ArrayList<Note>();
		
		int size = m_notes.size();
		for(int i = 0;i < size;i++){
			Note note = m_notes.get(i);
			if(note._selected){
				Note copiedNote = new Note(note.Start + 32, note.Length, note.Volyme, note.Pan, note.Note);
				copiedNote.Volyme = note.Volyme;
				copiedNote.Pan = note.Pan;
				notesToCopy.add(copiedNote);
			}
			note._selected = false;
		}
		
		size = notesToCopy.size();
		
		if(size < 1) return;
		
		for(int i = 0;i < size;i++){
			 Note copiedNote = notesToCopy.get(i);
			 copiedNote._selected = true;
			 
			m_notes.add(copiedNote);			
			undoRedoActions.add(new UndoRedo("ADDED", "NOTE", copiedNote.ID, new String[] {
				    "id=" + copiedNote.ID,
					"start=" + copiedNote.Start,
					"length=" + copiedNote.Length,
					"volyme=" + copiedNote.Volyme,
					"pan=" + copiedNote.Pan,
					"note=" + copiedNote.Note
			}));
		}
		
		m_referenceHolder.RefPattern.UndoRedoInstance.SetActions(undoRedoActions);
		Track.TrackChanged(m_referenceHolder.RefPattern);
		SortNotes();
	}
	
	/**
	 * Duplicates the selected references 64 ticks later on the same track, sharing their patterns;
	 * the copies become the selection.
	 */
	public void CopySelection_forReferences(){
		ArrayList<UndoRedo> undoRedoActions = new ArrayList<UndoRedo>();
		ArrayList<Reference> referenceToCopy = new ArrayList<Reference>();
		ArrayList<Reference> selectedReferences = this.GetAllSelectedReferences();
		
		int size = selectedReferences.size();
		for(int i = 0;i < size;i++){
			Reference ref = selectedReferences.get(i);
			Reference newRef = new Reference(ref.RefTrack);
			newRef.RefPattern = ref.RefPattern;
			newRef.Start = ref.Start + 64;
			newRef.Width = ref.Width;
			referenceToCopy.add(newRef);
			ref.Selected = false;
		}
		
		size = referenceToCopy.size();
		for(int i = 0;i < size;i++){
			Reference copiedRef = referenceToCopy.get(i);
			copiedRef.Selected = true;
			Track.m_references.add(copiedRef);			
			undoRedoActions.add(new UndoRedo("ADDED", "REFERENCE", copiedRef.ID, new String[] {
				    "id=" + copiedRef.ID,
				    "patid=" + copiedRef.RefPattern.GetID(),
					"start=" + copiedRef.Start,
					"width=" + copiedRef.Width,
					"intrack=" + copiedRef.RefTrack.TrackPosition
			}));
		}
		
		TrackUndoRedoInstance.SetActions(undoRedoActions);
		SortReferences();
	}
	
	/**
	 * Returns the ID, not the index, of the topmost reference under the touch, or -1. A reference
	 * matches when x lies within its drawn length (audio widths converted as in Render) and its
	 * track equals the track under the finger.
	 */
	public int IsReferenceMouseOvered(float x, float y){
		if(y < Area_Y) return -1;
		if(x < Area_X) return -1;
		if(x > Area_X2) return -1;
		
		int trackHeight = track_station.getHeight() / Zoom_TrackRoll;
		
		int mouseOverTrackID = GetTrackFromMousePosition(y);
		
		x *= Zoom_TrackRoll;
		
		int allRefSize = Track.m_references.size();
		for(int i = allRefSize-1;i >= 0;i--){
			Reference ref = Track.m_references.get(i);
			
			for(int j = 0;j < 17;j++){ // For each track height
				if(ref.RefPattern.PatternType == 0){
					if(x > TrackPositionX * Zoom_TrackRoll + ref.Start &&
							x < TrackPositionX * Zoom_TrackRoll + (ref.Start + ref.Width) &&
							y > screenHeight - j*trackHeight + TrackPositionY &&
							y < screenHeight - j*trackHeight + trackHeight + TrackPositionY &&
							ref.RefTrack.TrackPosition == mouseOverTrackID)
					{
						return ref.ID; //Mouse over this Reference
					}					
				}else if(ref.RefPattern.PatternType == 1){
					if(x > TrackPositionX * Zoom_TrackRoll + ref.Start &&
							x < TrackPositionX * Zoom_TrackRoll + (ref.Start + AutoPadOutPatterns(ref.Width / (SoundTracker.Tempo/10.0f))) &&
							y > screenHeight - j*trackHeight + TrackPositionY &&
							y < screenHeight - j*trackHeight + trackHeight + TrackPositionY &&
							ref.RefTrack.TrackPosition == mouseOverTrackID)
					{
						return ref.ID; //Mouse over this Reference
					}					
				}
			}	
		}
		return -1; // No reference selected
	}
	
	/**
	 * Linear search by ID; returns null when no reference has it.
	 */
	public Reference GetReference(int referenceID){
		Reference ref;
		
		int refSize =  Track.m_references.size();
		for(int i = 0;i < refSize;i++){
			ref =  Track.m_references.get(i);
			if(ref.ID == referenceID)
				return ref;
		}
		
		return null; // Reference not found!
	}
	
	/**
	 * Starts a rubber band unless the touch is above y 30. Coordinates are stored in content
	 * space, so scrolling during the drag does not move its origin.
	 */
	public void DrawSelectorBegin(int mouseX, int mouseY){
		if(mouseY < 30) return;
		SelectorEnable = true;
		SelectorRenderable = true;
		SelectorX = Zoom_PianoRoll*mouseX-PositionX*Zoom_PianoRoll;
		SelectorY = mouseY-PositionY;
		SelectorX2 = SelectorX;
		SelectorY2 = SelectorY;
	}
	
	public void DrawSelector(float mouseX, float mouseY){
        SelectorX2 = Math.round(Zoom_PianoRoll*mouseX-PositionX*Zoom_PianoRoll);
        SelectorY2 = Math.round(mouseY-PositionY);
	}
	
	/**
	 * Normalises the corners, then adds to the selection every note lying strictly inside the
	 * rectangle in both time and pitch row; notes already selected stay selected. The rectangle
	 * then becomes the bounding box of the selection.
	 */
	public void DrawSelectorEnd(){
        SelectorEnable = false;
        SelectorRenderable = true;
        
        if(SelectorX2 < SelectorX){
        	int saved = SelectorX;
        	SelectorX = SelectorX2;
        	SelectorX2 = saved;
        }
        
        if(SelectorY2 < SelectorY){
        	int saved = SelectorY;
        	SelectorY = SelectorY2;
        	SelectorY2 = saved;
        }
        
        int size = m_notes.size();
        for(int i = 0;i < size;i++){
        	Note note = m_notes.get(i);
        	if(note.Start > SelectorX && note.Start + note.Length < SelectorX2 
        			&& (screenHeight-note.Note*15/Zoom_PianoRoll) > SelectorY &&
        			(screenHeight-note.Note*15/Zoom_PianoRoll + 15/Zoom_PianoRoll) < SelectorY2){
        		note._selected = true;
        	}
        }
        
        UpdateSelection();        
	}
	
	/**
	 * Track-roll version of DrawSelectorBegin, using TrackPositionX, TrackPositionY and
	 * Zoom_TrackRoll.
	 */
	public void DrawSelectorBegin_forTracks(int mouseX, int mouseY){
		if(mouseY < 30) return;
		SelectorEnable = true;
		SelectorRenderable = true;
		SelectorX = Zoom_TrackRoll*mouseX-TrackPositionX*Zoom_TrackRoll;
		SelectorY = mouseY-TrackPositionY;
		SelectorX2 = SelectorX;
		SelectorY2 = SelectorY;
	}
	
	public void DrawSelector_forTracks(float mouseX, float mouseY){
        SelectorX2 = Math.round(Zoom_TrackRoll*mouseX-TrackPositionX*Zoom_TrackRoll);
        SelectorY2 = Math.round(mouseY-TrackPositionY);
	}
	
	/**
	 * Normalises the corners, maps the rectangle's top and bottom to track ids, and selects the
	 * references on those tracks that lie strictly inside it horizontally.
	 */
	public void DrawSelectorEnd_forTracks(){
        SelectorEnable = false;
        SelectorRenderable = true;
        
        if(SelectorX2 < SelectorX){
        	int saved = SelectorX;
        	SelectorX = SelectorX2;
        	SelectorX2 = saved;
        }
        
        if(SelectorY2 < SelectorY){
        	int saved = SelectorY;
        	SelectorY = SelectorY2;
        	SelectorY2 = saved;
        }
        
		
        int trackHeight = track_station.getHeight() / Zoom_TrackRoll;
        
        int selectorOvertrackID = -1;
        int selector2OvertrackID = -1;
        
        // Row j covers screenHeight - j*h up to screenHeight - (j-1)*h and is track j-1; for
        // example, height 600, h 64 and y 580 give track 0. The bottom edge gives the lower track
        // id, so tracks from selector2OvertrackID up to selectorOvertrackID are taken, and an edge
        // that matches no row stays -1.
        for(int j = 0;j < 20;j++){
        	if(SelectorY > screenHeight - j*trackHeight
        			&& SelectorY < screenHeight - j*trackHeight + trackHeight){
        		selectorOvertrackID = j - 1;
        	}
        	if(SelectorY2 > screenHeight - j*trackHeight
        			&& SelectorY2 < screenHeight - j*trackHeight + trackHeight){
        		selector2OvertrackID = j - 1;
        	}
        }

        int allRefSize = Track.m_references.size();
		for(int i = 0;i < allRefSize;i++){
			Reference ref = Track.m_references.get(i);
			
			if(ref.RefTrack.TrackPosition >= selector2OvertrackID && ref.RefTrack.TrackPosition <= selectorOvertrackID){
				if(ref.RefPattern.PatternType == 0){
				    if(SelectorX - 1 < ref.Start && SelectorX2 > ref.Start + ref.Width){
				    	ref.Selected = true;
				    }
				}else if(ref.RefPattern.PatternType == 1){
					if(SelectorX - 1 < ref.Start && SelectorX2 > ref.Start +
							AutoPadOutPatterns(ref.Width / (SoundTracker.Tempo/10.0f))){
				    	ref.Selected = true;
				    }
				}
			}
		}
        
        UpdateSelection_forTracks();
	}
	
	/**
	 * Volume/pan edits are recorded in two steps: Prepare before the edit and Submit after it.
	 * Both calls must get the same notes in the same order.
	 */
	public void PrepareHistoryNotes(ArrayList<Note> prepareNotes){
		// Only volume and pan are saved here; start, length and pitch are read from the notes at
		// submit time.
		CurrentChangingNotes_Volyme.clear();
		CurrentChangingNotes_Pan.clear();
		
		for(Note note : prepareNotes){
			CurrentChangingNotes_Volyme.add(note.Volyme);
			CurrentChangingNotes_Pan.add(note.Pan);			
		}
	}
	
	/**
	 * Records one CHANGED entry per note, pairing note i with the i-th snapshot, and gives old
	 * values only for volume and pan. The snapshot is cleared afterwards, so each Prepare supports
	 * one Submit.
	 */
	public void SubmitHistoryNotes(ArrayList<Note> SubmitNotes){
		CurrentChangingNotes.clear();
		for(Note note : SubmitNotes){
			CurrentChangingNotes.add(note);
		}
		
		ArrayList<UndoRedo> undoRedoActions = new ArrayList<UndoRedo>();
		
		int size = CurrentChangingNotes.size();
		for(int i = 0;i < size;i++){
			 Note note = CurrentChangingNotes.get(i);
			 float oldVolyme = CurrentChangingNotes_Volyme.get(i).floatValue();
			 float oldPan = CurrentChangingNotes_Pan.get(i).floatValue();

			undoRedoActions.add(new UndoRedo("CHANGED", "NOTE", note.ID, new String[] {
				    "id=" + note.ID,
					"start=" + note.Start,
					"length=" + note.Length,
					"volyme=" + note.Volyme,
					"pan=" + note.Pan,
					"note=" + note.Note,
				    "old_id=" + note.ID,
					"old_start=" + note.Start,
					"old_length=" + note.Length,
					"old_volyme=" + oldVolyme,
					"old_pan=" + oldPan,
					"old_note=" + note.Note
			}));

		}
		
		
		CurrentChangingNotes.clear();
		CurrentChangingNotes_Volyme.clear();		
		CurrentChangingNotes_Pan.clear();
		
		m_referenceHolder.RefPattern.UndoRedoInstance.SetActions(undoRedoActions);
	}
	
	/**
	 * Drops a snapshot taken by PrepareHistoryNotes without recording an undo entry.
	 */
	public void ClearHistoryBecauseWeWant(){
		CurrentChangingNotes.clear();
		CurrentChangingNotes_Volyme.clear();		
		CurrentChangingNotes_Pan.clear();
	}
	
	/**
	 * Prepares a left-edge resize. It stores the finger tick and, for each selected note, its old
	 * start, length and pitch for undo, plus a copy that keeps the same ID.
	 */
	public void DrawSelectorLeftPre(int mouseX){

		int i = mouseX*Zoom_PianoRoll;
		CurrentChangingNotes_Start.clear();
		CurrentChangingNotes_Length.clear();
		CurrentChangingNotes_Note.clear();
		selectedNotesPre.clear();
		
		start_left_mouse_x = i;
        int size = m_notes.size();
        for(int i1 = 0;i1 < size;i1++){
        	Note note = m_notes.get(i1);
        	if(note._selected){
        		CurrentChangingNotes_Start.add(Integer.valueOf(note.Start));
        		CurrentChangingNotes_Length.add(Integer.valueOf(note.Length));
        		CurrentChangingNotes_Note.add(Integer.valueOf(note.Note));
        		Note n = new Note(note.Start, note.Length, note.Volyme, note.Pan, note.Note);
        		n.ID = note.ID;
        		selectedNotesPre.add(n);
        	}
        }

	}
	
	/**
	 * Moves the left edge of every selected note by the snapped finger delta while the end stays
	 * fixed. If the length falls under 2, the note keeps length 2 ending at its old end; a start
	 * below 0 becomes 0 and the length shrinks by the same amount. For example, Start 64 and
	 * Length 32 with delta 16 give 80 and 16, while delta 40 snaps to 32, leaving length 0, so the
	 * note becomes Start 94, Length 2. Returns the note when exactly one was selected, else null.
	 */
	public Note DrawSelectorLeft(int mouseX){
		CurrentChangingNotes.clear();
		
		int i = AttachPositionToGrid(mouseX*Zoom_PianoRoll - start_left_mouse_x, SnapLevel);
		
        int size = m_notes.size();
        
        Note oldNote = null;
        Note retNote = null;
        for(int i1 = 0;i1 < size;i1++){
        	Note note = m_notes.get(i1);
        	// Each selected note needs a snapshot from DrawSelectorLeftPre, so the selection must
        	// not change between the two calls.
        	if(note._selected){
            	int size2 = selectedNotesPre.size();
            	for(int j = 0;j < size2;j++){
            		Note savedNote = selectedNotesPre.get(j);
            		if(note.ID == savedNote.ID){
            			oldNote = savedNote;
            			break;
            		}
            	}
        		
            	int rem = oldNote.Start+oldNote.Length-2;
        		
            	note.Length = oldNote.Length - i;
            	if(note.Length < 2) {    //Fix Zoom
            		note.Length = 2;	
            		note.Start = rem;
            	}else{
            		note.Start = oldNote.Start + i;
            	}

            	int vStart = note.Start; // Limit Start to 0
            	if(vStart < 0){
            		note.Start = 0;
            		note.Length += vStart;
            	}
            	
            	CurrentChangingNotes.add(note);
        	}
        }
        
        if(selectedNotesPre.size() == 1)
        for(int i1 = 0;i1 < m_notes.size();i1++){
        	Note note = m_notes.get(i1);
        	if(note.ID == selectedNotesPre.get(0).ID)
        		retNote = note;
        }

        Track.TrackChanged(m_referenceHolder.RefPattern);
        UpdateSelection();
        
        return retNote;
	}
	
	
	/**
	 * Prepares a right-edge resize like DrawSelectorLeftPre. A snapshot length of 2, the minimum,
	 * is stored as 0, so dragging from it gives exact grid lengths: 0 + 16 = 16 rather than 18.
	 */
	public void DrawSelectorRightPre(int mouseX){

		int i = mouseX*Zoom_PianoRoll;
		CurrentChangingNotes_Start.clear();
		CurrentChangingNotes_Length.clear();
		CurrentChangingNotes_Note.clear();
		selectedNotesPre.clear();
		
		start_right_mouse_x = i;
        int size = m_notes.size();
        for(int i1 = 0;i1 < size;i1++){
        	Note note = m_notes.get(i1);
        	if(note._selected){
        		CurrentChangingNotes_Start.add(Integer.valueOf(note.Start));
        		CurrentChangingNotes_Length.add(Integer.valueOf(note.Length));
        		CurrentChangingNotes_Note.add(Integer.valueOf(note.Note));
        		Note n = new Note(note.Start, note.Length, note.Volyme, note.Pan, note.Note);
        		n.ID = note.ID;
        		if(n.Length == 2) n.Length = 0;
        		selectedNotesPre.add(n);
        	}
        }

	}
	
	/**
	 * Sets each selected note's length to its snapshot length plus the snapped delta, at least 2,
	 * keeping Start. Returns the note when exactly one was selected, and any exception is shown as
	 * a short toast with null returned.
	 */
	public Note DrawSelectorRight(int mouseX){
		CurrentChangingNotes.clear();
		try{

		int i = AttachPositionToGrid(mouseX*Zoom_PianoRoll - start_right_mouse_x, SnapLevel);
		
        int size = m_notes.size();
        
        Note oldNote = null;
        Note retNote = null;
        for(int i1 = 0;i1 < size;i1++){
        	Note note = m_notes.get(i1);
        	if(note._selected){
            	int size2 = selectedNotesPre.size();
            	for(int j = 0;j < size2;j++){
            		Note savedNote = selectedNotesPre.get(j);
            		if(note.ID == savedNote.ID){
            			oldNote = savedNote;
            			break;
            		}
            	}

            	note.Length = oldNote.Length + i;
            	if(note.Length < 2) {    //Fix Zoom
            		note.Length = 2;	
            	}
            	
            	CurrentChangingNotes.add(note);
        	}
        }
        
        if(selectedNotesPre.size() == 1)
        for(int i1 = 0;i1 < m_notes.size();i1++){
        	Note note = m_notes.get(i1);
        	if(note.ID == selectedNotesPre.get(0).ID)
        		retNote = note;
        }
        
        Track.TrackChanged(m_referenceHolder.RefPattern);
        UpdateSelection();
        
        return retNote;
        }catch(Exception E){
			Exception e1 = E;
			while(true){
				Toast.makeText(Application.GetContext, "Error: " + e1.getMessage(), Toast.LENGTH_SHORT).show();
				try{
					return null;
				}catch(Exception e2){
					e1 = e2;
				}
			}
        }
	}
	
	/**
	 * Fits the selector to the selected notes in content space: x runs from the smallest Start to
	 * the largest end tick, and y from the top of the highest pitch row to the bottom of the
	 * lowest. With nothing selected the rectangle is hidden but its values are kept.
	 */
	public void UpdateSelection(){
		int selectorInUseX = 0, selectorInUseY = 0, selectorInUseX2 = 0, selectorInUseY2 = 0;
		boolean selected = false;
		SelectorRenderable = false;
        float noteHeight = 15.0f/Zoom_PianoRoll;
        boolean once = true;
        int size = m_notes.size();
		for(int i = 0;i < size;i++){
			Note note = m_notes.get(i);
            if(note._selected){
            	if(once){
	            	once = false;
	            	selectorInUseX = note.Start;
	            	selectorInUseX2 = note.Start;
	            	selectorInUseY = Math.round(screenHeight - note.Note * noteHeight);
	            	selectorInUseY2 = Math.round(screenHeight - note.Note * noteHeight);
            	}
            	SelectorRenderable = true;
            	selected = true;
            	
            	if(selectorInUseX > note.Start) selectorInUseX = note.Start;
            	if(selectorInUseX2 < note.Start + note.Length) selectorInUseX2 = note.Start + note.Length;
            	if(selectorInUseY > Math.round(screenHeight - note.Note * noteHeight)) selectorInUseY = Math.round(screenHeight - note.Note * noteHeight);
            	if(selectorInUseY2 < Math.round(screenHeight - note.Note * noteHeight + noteHeight)) selectorInUseY2 = Math.round(screenHeight - note.Note * noteHeight + noteHeight);
            }
		}
		if(selected){
        	SelectorX = selectorInUseX;
        	SelectorX2 = selectorInUseX2;
        	SelectorY = selectorInUseY;
        	SelectorY2 = selectorInUseY2;
		}
	}
	
	/**
	 * Track-roll version of UpdateSelection. x spans the references' starts to their ends (audio
	 * widths converted as in Render), and y spans the rows of the tracks involved, row t having
	 * its top at screenHeight - (t+1)*h.
	 */
	public void UpdateSelection_forTracks(){
		int selectorInUseX = 0, selectorInUseY = 0, selectorInUseX2 = 0, selectorInUseY2 = 0;
		boolean selected = false;
		SelectorRenderable = false;
		Log.d("Robin", "Robin: " + "1" );
        int trackHeight = track_station.getHeight() / Zoom_TrackRoll;

		Log.d("Robin", "Robin: " + "2" );

        boolean once = true;
        
        for(Reference ref : Track.m_references){
        	Log.d("Robin", "Robin: " + "2_" + ref.ID );

            if(ref.Selected){
            	if(once){
	            	once = false;
	            	selectorInUseX = ref.Start;
	            	selectorInUseX2 = ref.Start;
	            	selectorInUseY = screenHeight - ((ref.RefTrack.TrackPosition +1) * trackHeight);
	            	selectorInUseY2 = screenHeight - ((ref.RefTrack.TrackPosition +1) * trackHeight);
            	}
            	SelectorRenderable = true;
            	selected = true;
            	
            	if(selectorInUseX > ref.Start) selectorInUseX = ref.Start;
            	if(ref.RefPattern != null){
	            	if(ref.RefPattern.PatternType == 0){
	            		if(selectorInUseX2 < ref.Start + ref.Width) selectorInUseX2 = ref.Start + ref.Width;
	            	}else if(ref.RefPattern.PatternType == 1){
	            		if(selectorInUseX2 < ref.Start + 
	            				AutoPadOutPatterns(ref.Width/ (SoundTracker.Tempo / 10.0f))
	            				) 
	            			selectorInUseX2 = ref.Start + 
	            			AutoPadOutPatterns(ref.Width/ (SoundTracker.Tempo / 10.0f));
	            	}            	
            	}

            	if(selectorInUseY > screenHeight - ((ref.RefTrack.TrackPosition +1) * trackHeight)) selectorInUseY = screenHeight - (ref.RefTrack.TrackPosition+1) * trackHeight;
            	if(selectorInUseY2 < screenHeight - ((ref.RefTrack.TrackPosition +1) * trackHeight) + trackHeight) selectorInUseY2 = screenHeight - ((ref.RefTrack.TrackPosition +1)*trackHeight) + trackHeight;
            	
            }
		}
		Log.d("Robin", "Robin: " + "3" );

		if(selected){
        	SelectorX = selectorInUseX;
        	SelectorX2 = selectorInUseX2;
        	SelectorY = selectorInUseY;
        	SelectorY2 = selectorInUseY2;
		}
	}
	
	
	/**
	 * Clears the selected flag of every note; the selector rectangle waits for the next update.
	 */
	public void UnselectAllNote(){
		SelectorEnable = false;
		int size = m_notes.size();
		for(int i = 0;i < size;i++){
			Note note = m_notes.get(i);
			note._selected = false;
		}
	}
	
	public void UnselectAllReferences(){
		SelectorEnable = false;
		
		for(Reference ref : Track.m_references){
			ref.Selected = false;
		}
	}
	
	/**
	 * Prepares a move. It records the selected notes with their old start, length and pitch for
	 * undo, finds the pitch row holding the selector top, and stores each note's pitch distance
	 * below it; for example, height 600, zoom 1 and SelectorY 540 fall in row 4 (540..555). The
	 * selected notes then move to the end of the list so they draw on top.
	 */
	public void StartMoveSelection(int mouseX, int mouseY){
		float noteHeight = 15.0f / Zoom_PianoRoll;
		
		CurrentChangingNotes_Start.clear();
		CurrentChangingNotes_Length.clear();
		CurrentChangingNotes_Note.clear();
		selectedNotes.clear();


		int size = m_notes.size();
		for(int i = 0;i < size;i++){
			Note note = m_notes.get(i);
			if(note._selected){
				selectedNotes.add(note);
				CurrentChangingNotes_Start.add(Integer.valueOf(note.Start));
				CurrentChangingNotes_Length.add(Integer.valueOf(note.Length));
				CurrentChangingNotes_Note.add(Integer.valueOf(note.Note));
			}
		}
		
		//Calculate current note position
		int selectorNotePosition = -1;
		
		for(int k = 0;k < 120;k++){
        	float pHeight = screenHeight - k * noteHeight;
        	if(SelectorY >= pHeight && SelectorY <= pHeight + noteHeight){
        		selectorNotePosition = k;
        		break;
        	}
        }
		
		//Load offset for notes Y
		offsetNotesY = new int[selectedNotes.size()];
		int i = 0;
		
		int size2 = selectedNotes.size();
		for(int j = 0;j < size2;j++){
			Note note = selectedNotes.get(j);
			offsetNotesY[i] = selectorNotePosition - note.Note;
			i++;
		}
		
		this.SortNotes(true);
	}
	
	/**
	 * Moves the selection so the finger sits at the rectangle's horizontal centre, 25 pixels below
	 * its bottom, snapping x to the grid and y to pitch rows. Each note keeps its offset from the
	 * rectangle's left edge and its pitch distance below the top row, and changed pitches are
	 * replayed, at most five per call. Near an area edge the view scrolls by 10 pixels per call.
	 */
	public void MoveSelection(int mouseX, int mouseY){
		CurrentChangingNotes.clear();
		
        int count = selectedNotes.size();
        int[] offsetNotesX = new int[count];
        
	    int i = mouseX*Zoom_PianoRoll;
	    float noteHeight = 15.0f / Zoom_PianoRoll;
	    int i1 = 0;
        
	    //Load offset for notes X
        int size = selectedNotes.size();
		for(int j = 0;j < size;j++){
			Note note = selectedNotes.get(j);
			offsetNotesX[i1] = note.Start - SelectorX;
			i1 ++;
		}
	    
	    int width = SelectorX2 - SelectorX;
	    int height = SelectorY2 - SelectorY;
	    int offsetX = width / 2;
	    // Placing the finger 25 pixels below the rectangle keeps the moved notes visible above it.
	    int offsetY = height + 25;
	    int current_mouse_distance_x = i - offsetX;
	    current_mouse_distance_x = AttachPositionToGrid(current_mouse_distance_x, this.SnapLevel);
	    
	    int current_mouse_distance_y = mouseY - offsetY;
	    int selectorNotePosition = -1;
		for(int k = 0;k < 120;k++){
        	float pHeight = screenHeight - k * noteHeight;
        	if(current_mouse_distance_y - PositionY >= pHeight && current_mouse_distance_y - PositionY <= pHeight + noteHeight){
        		current_mouse_distance_y = (int) pHeight + PositionY;
        		selectorNotePosition = k;
        		break;
        	}
        }
		
		// The top row is capped at pitch 96, and the rectangle is kept from going below the bottom
		// row.
		float pHeightMax = screenHeight - 96 * noteHeight;
		if(current_mouse_distance_y - PositionY <= pHeightMax){
			current_mouse_distance_y = (int) pHeightMax + PositionY;
			selectorNotePosition = 96;
		}
		
		float pHeightMin = screenHeight - 0 * noteHeight;
		if(current_mouse_distance_y - PositionY >= pHeightMin - height){
			current_mouse_distance_y = (int) pHeightMin + PositionY;
			selectorNotePosition = Math.round(0 + height / noteHeight);
		}
		
		// rest is the part of the scroll that does not fill a whole grid step. Adding it keeps
		// snapped positions on the grid lines of the scrolled view. A step under one pixel
		// (snap 1/8 at zoom 4) leaves no rest.
		int rest = (int)((this.PositionX) % Math.max(1, SnapLevel / Zoom_PianoRoll));
		
		// A position at or left of tick 0 pins the rectangle to 0.
		if(current_mouse_distance_x - PositionX * Zoom_PianoRoll + rest < 1){
	    	this.SelectorX = 0;
	    	this.SelectorX2 = width;
	    }else{
	    	this.SelectorX = current_mouse_distance_x - PositionX * Zoom_PianoRoll + rest;
	    	this.SelectorX2 = current_mouse_distance_x - PositionX * Zoom_PianoRoll + width + rest;
	    }
	    this.SelectorY = current_mouse_distance_y - PositionY;
	    this.SelectorY2 = current_mouse_distance_y - PositionY + height;
	    
	    this.SelectorX = this.AttachPositionToGrid(SelectorX, this.SnapLevel);
	    i1 = 0;
	    
	    int currentPlays = 0;
	    size = selectedNotes.size();
		for(int j = 0;j < size;j++){
			Note note = selectedNotes.get(j);
			note.Start = this.SelectorX + offsetNotesX[i1];
			
			int newNotePosition =  selectorNotePosition - offsetNotesY[i1];
			
			boolean play = false;
			if(note.Note != newNotePosition) play = true;
			
			note.Note = newNotePosition;
			note = Note.refreshNoteFreqByNote(note);
			i1 ++;
			
			if(play && currentPlays < 5){
				PlaySound(note);
				currentPlays ++;
			}
			CurrentChangingNotes.add(note);
		}
	    
	    Track.TrackChanged(m_referenceHolder.RefPattern);


		// Autoscroll compares the finger's screen x (ticks divided by zoom) with the area edges,
		// and the panel is told the new scroll each time.
		int mousePos = i / Zoom_PianoRoll;
		if(mousePos > Area_X2 - 40){
			this.PositionX -= 10;
			Application.This.m_panel.SetPositionX(this.PositionX);
		}else if(mousePos < Area_X + 40){
			this.PositionX += 10;
			Application.This.m_panel.SetPositionX(this.PositionX);
		}
		
		if(mouseY > Area_Y2 - 40){
			this.PositionY -= 10;
			Application.This.m_panel.SetPositionY(this.PositionY);
		}else if(mouseY < Area_Y + 40){
			this.PositionY += 10;
			Application.This.m_panel.SetPositionY(this.PositionY);
		}
		
		Application.This.m_panel.UpdateViewPosition();
	    
		UpdateSelection();
	}
	
	
	/**
	 * Track-roll version of StartMoveSelection. It saves each selected reference's start and track
	 * for undo, finds the row under the selector top using track_Height, stores each reference's
	 * row distance, and moves the selected references last.
	 */
	public void StartMoveSelection_forTracks(int mouseX, int mouseY){
		selectedReferences.clear();
		int size;
		
		selectedReferences = GetAllSelectedReferences();
		
		CurrentChangingReference_Start.clear();
		CurrentChangingReference_InTrack.clear();
		ArrayList<Reference> selectedReferences = GetAllSelectedReferences();
		size = selectedReferences.size();
		for(int i = 0;i < size;i++){
			Reference ref = selectedReferences.get(i);
			CurrentChangingReference_Start.add(Integer.valueOf(ref.Start));
			CurrentChangingReference_InTrack.add(Integer.valueOf(ref.RefTrack.TrackPosition));
		}
		
		int selectorReferencePosition = -1;
		
		for(int k = 0;k < 17;k++){
        	float pHeight = screenHeight - track_Height * k;
        	if(SelectorY >= pHeight && SelectorY <= pHeight + track_Height){
        		selectorReferencePosition = k;
        		break;
        	}
        }
		
		//Load offset for references Y
		this.offsetReferencesY = new int[selectedReferences.size()];
		int i = 0;
		
		for(Reference ref : selectedReferences){
			offsetReferencesY[i] = selectorReferencePosition - ref.RefTrack.TrackPosition;
			i++;
		}
		
		this.SortReferences(true);
		
	}
	
	/**
	 * Moves the selected references as MoveSelection moves notes, snapping x to
	 * SnapLevel_forTracks and y to whole track rows. The leftover scroll is taken modulo 64/Zoom
	 * and scaled back to ticks.
	 */
	public void MoveSelection_forTracks(int mouseX, int mouseY){
		CurrentChangingReference.clear();
		
	    int i = mouseX*Zoom_TrackRoll;
        int count = selectedReferences.size();
        int[] offsetReferencesX = new int[count];
	    int i1 = 0;
        
	    //Load offset for references X
		for(Reference ref : selectedReferences){
			offsetReferencesX[i1] = ref.Start - SelectorX;
			i1 ++;
		}
	    
	    int width = SelectorX2 - SelectorX;
	    int height = SelectorY2 - SelectorY;
	    int offsetX = width / 2;
	    int offsetY = height + 25;
	    
	    int current_mouse_distance_x = i - offsetX;
	    current_mouse_distance_x = AttachPositionToGrid(current_mouse_distance_x, this.SnapLevel_forTracks);
	    
	    int current_mouse_distance_y = mouseY - offsetY;
	    int selectorReferencePosition = -1;
	    
		for(int k = 0;k < 17;k++){
        	int pHeight = screenHeight - track_Height * k;
        	if(current_mouse_distance_y - TrackPositionY >= pHeight && current_mouse_distance_y - TrackPositionY <= pHeight + track_Height){
        		current_mouse_distance_y = pHeight + TrackPositionY;
        		selectorReferencePosition = k;
        		break;
        	}
        }
		
		int pHeightMax = screenHeight - track_Height * 16;
		if(current_mouse_distance_y - TrackPositionY <= pHeightMax){
			current_mouse_distance_y = pHeightMax + TrackPositionY;
			selectorReferencePosition = 16;
		}
		
		int pHeightMin = screenHeight - ((height / track_Height) * track_Height);
		if(current_mouse_distance_y - TrackPositionY >= pHeightMin){
			current_mouse_distance_y = pHeightMin + TrackPositionY;
			selectorReferencePosition = (height / track_Height);
		}
		
		int rest = (int)((TrackPositionX) % (64 / Zoom_TrackRoll));
		
		if(current_mouse_distance_x - TrackPositionX * Zoom_TrackRoll + rest < 1){
			SelectorX = 0;
			SelectorX2 = width;
		}else{
			SelectorX = current_mouse_distance_x - TrackPositionX * Zoom_TrackRoll + (Zoom_TrackRoll*rest);
			SelectorX2 = current_mouse_distance_x - TrackPositionX * Zoom_TrackRoll + width + (Zoom_TrackRoll*rest);
			if(SelectorX < 1){
				SelectorX = 0;
				SelectorX2 = width;
			}
		}
	    SelectorY = current_mouse_distance_y - TrackPositionY;
	    SelectorY2 = current_mouse_distance_y - TrackPositionY + height;
	    
	    i1 = 0;
	    
	    for(Reference ref : selectedReferences){
	    	ref.Start = SelectorX + offsetReferencesX[i1];
			
			int newTrackID =  selectorReferencePosition - offsetReferencesY[i1];
			
			// The target track is clamped to 0..15, and assigning RefTrack moves the reference
			// onto that m_track entry.
			if(newTrackID > 15){
				newTrackID = 15;
			}else if(newTrackID < 0){
				newTrackID = 0;
			}
			
			ref.RefTrack = m_track[newTrackID];
			i1 ++;
			
			CurrentChangingReference.add(ref);
	    }
	    

		int mousePos = i / Zoom_TrackRoll;
		if(mousePos > Area_X2 - 40){
			this.TrackPositionX -= 10;
			Application.This.m_panel.SetPositionX_forTrack(this.TrackPositionX);
		}else if(mousePos < Area_X + 40){
			this.TrackPositionX += 10;
			Application.This.m_panel.SetPositionX_forTrack(this.TrackPositionX);
		}
		
		if(mouseY > Area_Y2 - 40){
			this.TrackPositionY -= 10;
			Application.This.m_panel.SetPositionY_forTrack(this.TrackPositionY);
		}else if(mouseY < Area_Y + 40){
			this.TrackPositionY += 10;
			Application.This.m_panel.SetPositionY_forTrack(this.TrackPositionY);
		}
		
		Application.This.m_panel.UpdateViewPosition();
	}
	

	/**
	 * Maps a screen y to a track id: row j spans upward by h from screenHeight - j*h +
	 * TrackPositionY and is track j-1. For example, height 600, h 64, no scroll and y 500 fall in
	 * j = 2, track 1. A miss gives 0, and results are clamped to 0..15.
	 */
	public int GetTrackFromMousePosition(float y){
		int trackHeight = track_station.getHeight() / Zoom_TrackRoll;
		
		int trackIndex = 0;
		
        for(int j = 0;j < 30;j++){
        	if(y > screenHeight - (j+0)*trackHeight + TrackPositionY
        			&& y < screenHeight - (j+0)*trackHeight + trackHeight + TrackPositionY){
        		trackIndex = j - 1;
        		break;
        	}
        }
		
		if(trackIndex < 0) trackIndex = 0;
		else if(trackIndex > 15) trackIndex = 15;
		
		return trackIndex;
	}
	
	public Track GetTrackByID(int trackID){
		return m_track[trackID];
	}
	
	/**
	 * Fresh list of the selected notes in list order.
	 */
	public ArrayList<Note> GetAllSelectedNotes(){
		ArrayList<Note> selectedNotes = new ArrayList<Note>();
		int size = m_notes.size();
		for(int i = 0;i < size;i++){
			Note note = m_notes.get(i);
			if(note._selected){
				selectedNotes.add(note);
			}			
		}
		return selectedNotes;
	}
	
	public ArrayList<Reference> GetAllSelectedReferences(){
		ArrayList<Reference> AllSelectedRefs = new ArrayList<Reference>();
		
		int refSize = Track.m_references.size(); 
		for(int i = 0;i < refSize;i++){
			Reference ref = Track.m_references.get(i);
			if(ref.Selected){
				AllSelectedRefs.add(ref);
			}
		}
		return AllSelectedRefs;
	}
	
	/**
	 * Gives a reference its own copy of its pattern so later edits stop affecting other
	 * references. Notes are copied with their pitch data, and for audio patterns the waveform
	 * array, file, direction and volume envelope are copied as well. The old pattern id is read
	 * before the switch so the undo entry can restore it, and unused patterns are pruned
	 * afterwards.
	 */
	public void MakeReferenceUnique(Reference reference){
		Track inTrack = reference.RefTrack;
		Pattern newPattern = new Pattern();
		for(Note note : reference.RefPattern.m_notes){
			Note newNote = new Note(note.Start, note.Length, note.Volyme, note.Pan, note.Note);
			newNote.NoteFreq = note.NoteFreq;
			newNote.NoteOctave = note.NoteOctave;
			newPattern.m_notes.add(newNote);
		}
		newPattern.PatternType = reference.RefPattern.PatternType;
		
		if(reference.RefPattern.AudioFile != null){
			if(reference.RefPattern.m_audio_osc != null){
				newPattern.m_audio_osc = (byte[]) reference.RefPattern.m_audio_osc.clone();
			}
			newPattern.AudioFile = reference.RefPattern.AudioFile;
			newPattern.Reversed = reference.RefPattern.Reversed;
			newPattern.VolymeStart  = reference.RefPattern.VolymeStart;
			newPattern.VolymeEnd = reference.RefPattern.VolymeEnd;
		}
		
		Track.AddPatternWithReference(newPattern, inTrack, false);
		int old_patid = reference.RefPattern.GetID();
		newPattern.OriginalWidth = reference.RefPattern.OriginalWidth;
		
		reference.RefPattern = newPattern;
		Application.This.m_panel.midiArea.TrackUndoRedoInstance.SetActions(new UndoRedo[] {
				new UndoRedo("CHANGED_UNIQUE", "REFERENCE", reference.ID, new String[] {
					    "old_patid=" + old_patid,
					    "id=" + reference.ID,
					    "patid=" + reference.RefPattern.GetID(),
						"start=" + reference.Start,
						"width=" + reference.Width,
						"intrack=" + reference.RefTrack.TrackPosition,
				})
		});
		
		DeleteAllUnusedPatterns();
	}
	
	/**
	 * Removes patterns that no reference uses and whose ID appears in no track undo entry, so
	 * patterns that undo can bring back are kept. Removal happens after the scan so the list is
	 * not changed while it is iterated.
	 */
	private void DeleteAllUnusedPatterns(){
		ArrayList<Pattern> patternToRemove = new ArrayList<Pattern>();
		for(Pattern pattern : Track.m_patterns){
			boolean isUsed = false;
			for(Reference ref : Track.m_references){
				if(ref.RefPattern.equals(pattern)){
					isUsed = true;
				}
			}
			if(TrackUndoRedoInstance.PatternID_Exists(pattern.GetID())){
				isUsed = true;
			}
			if(!isUsed){
				EasyLog.D("Pattern does not used by any reference: " + pattern.Name);
				patternToRemove.add(pattern);
			}
		}
		if(patternToRemove.size() > 0){
			Track.m_patterns.removeAll(patternToRemove);
			patternToRemove.clear();
		}
	}
	
	/**
	 * Zoom takes the values 1, 2 and 4, and a larger value shows more ticks per pixel. Zooming in
	 * halves it and stops at 1 without calling PrepareZoomIn.
	 */
	public void TrackRoll_zoomin(){
		if(m_room == 1){
			Zoom_PianoRoll /= 2;
			if(Zoom_PianoRoll < 1) Zoom_PianoRoll = 1;
			else
			Application.This.m_panel.PrepareZoomIn();
			UpdateSelection();
		}else if(m_room == 2){
			Zoom_TrackRoll /= 2;
			if(Zoom_TrackRoll < 1) Zoom_TrackRoll = 1;
			else
			Application.This.m_panel.PrepareZoomIn();
			UpdateSelection_forTracks();
		}
	}
	
	/**
	 * Doubles the zoom up to 4. PrepareZoomOut runs only when the value actually changed, and the
	 * selector is then refit to the new scale.
	 */
	public void TrackRoll_zoomout(){
		if(m_room == 1){
			Zoom_PianoRoll *= 2;
			if(Zoom_PianoRoll > 4) Zoom_PianoRoll = 4;
			else
			Application.This.m_panel.PrepareZoomOut();
			UpdateSelection();
		}else if(m_room == 2){
			Zoom_TrackRoll *= 2;
			if(Zoom_TrackRoll > 4) Zoom_TrackRoll = 4;
			else
			Application.This.m_panel.PrepareZoomOut();
			UpdateSelection_forTracks();
		}
	}
	
	/**
	 * Gives the reference a new empty pattern of the same type, with width 64, or 64*Tempo/10 for
	 * audio (768 at Tempo 120). It records the old pattern and width for undo and prunes unused
	 * patterns.
	 */
	public void ReNewPattern(Reference reference){
		int old_width = reference.Width;
		Track inTrack = reference.RefTrack;
		Pattern newPattern = new Pattern();
		newPattern.PatternType = reference.RefPattern.PatternType;
		Track.AddPatternWithReference(newPattern, inTrack, false);
		int old_patid = reference.RefPattern.GetID();
		
		newPattern.m_audio_osc = null;
		newPattern.AudioFile = null;
		
		reference.RefPattern = newPattern;
		reference.Width = 64;
		if(reference.RefPattern.PatternType == 1){
			reference.RefPattern.OriginalWidth = (int) (64 * ((SoundTracker.Tempo / 10.0f)));
			reference.Width = reference.RefPattern.OriginalWidth;
		}

		Application.This.m_panel.midiArea.TrackUndoRedoInstance.SetActions(new UndoRedo[] {
				new UndoRedo("CHANGED_RENEW", "REFERENCE", reference.ID, new String[] {
					    "old_patid=" + old_patid,
					    "old_width=" + old_width,
					    "id=" + reference.ID,
					    "patid=" + reference.RefPattern.GetID(),
						"start=" + reference.Start,
						"width=" + reference.Width,
						"intrack=" + reference.RefTrack.TrackPosition,
				})
		});
		
		DeleteAllUnusedPatterns();
		UpdateSelection_forTracks();
	}
	
	/**
	 * Renders a reference to a wave file and swaps in an audio pattern built from it; this needs
	 * an enabled track with an instrument. The file name is the pattern name, an underscore and
	 * the instrument, and when that file exists, counters are appended cumulatively, so P_i
	 * becomes P_i1, then P_i12. On failure only the selector is refreshed.
	 */
	public void ConvertToAudio(Reference reference){
		if(!reference.RefTrack.Enable || reference.RefTrack.Instrument == null) return;
		
		int old_width = reference.Width; 
		String FileName = reference.RefPattern.Name + "_" + reference.RefTrack.Instrument;
		String inputAudio = FolderHandler.StartupPath + "Audio samples/" + FileName + ".wav";
		File file = new File(inputAudio);
		int i = 1;
		while(file.exists()){
			FileName += "" + i;	
			inputAudio = FolderHandler.StartupPath + "Audio samples/" + FileName + ".wav";
			file = new File(inputAudio);
			i ++;	
		}
		
		boolean success = m_soundTracker.GenerateReference(reference, inputAudio);
		if(success){
			Track inTrack = reference.RefTrack;
			Pattern newPattern = new Pattern();
			//Inserting notes to new pattern
			for(Note note : reference.RefPattern.m_notes){
				Note newNote = new Note(note.Start, note.Length, note.Volyme, note.Pan, note.Note);
				newNote.NoteFreq = note.NoteFreq;
				newNote.NoteOctave = note.NoteOctave;
				newPattern.m_notes.add(newNote);
			}
			
			Track.AddPatternWithReference(newPattern, inTrack, false);
			int old_patid = reference.RefPattern.GetID();
			reference.RefPattern = newPattern;
			// CreateAudioToReference loads the file, sets the width and clears the copied notes;
			// the old pattern is left untouched.
			this.CreateAudioToReference(reference, inputAudio);
			
			Application.This.m_panel.midiArea.TrackUndoRedoInstance.SetActions(new UndoRedo[] {
					new UndoRedo("CHANGED_RENEW", "REFERENCE", reference.ID, new String[] {
						    "old_patid=" + old_patid,
						    "old_width=" + old_width,
						    "id=" + reference.ID,
						    "patid=" + reference.RefPattern.GetID(),
							"start=" + reference.Start,
							"width=" + reference.Width,
							"intrack=" + reference.RefTrack.TrackPosition,
					})
			});
			
			DeleteAllUnusedPatterns();
		}
		UpdateSelection_forTracks();
	}
	
	public void CreateAudioToReference(Reference referenceToCreateAudio, String withAudioFile){
		referenceToCreateAudio.RefPattern.CreateAudio(withAudioFile);
		// The width is read after CreateAudio, so it takes the pattern's width as that call leaves
		// it.
		referenceToCreateAudio.Width = referenceToCreateAudio.RefPattern.OriginalWidth;
		referenceToCreateAudio.RefPattern.m_notes.clear(); // Notes are no longer needed once audio is created
	}
	
	public void SwitchToAudio(Reference reference){
		SwitchToAudio(reference, true);
	}
	
	/**
	 * Turns a note pattern into an audio pattern by multiplying OriginalWidth by Tempo/10, so 64
	 * becomes 768 at Tempo 120, and every reference to the pattern gets that width. Passing
	 * insertHistory false skips the undo entry.
	 */
	public void SwitchToAudio(Reference reference, boolean insertHistory){
		int old_width = reference.Width;
		
		reference.RefPattern.PatternType = 1;
		reference.RefPattern.OriginalWidth = (int) (reference.RefPattern.OriginalWidth * (SoundTracker.Tempo / 10.0f));
		
		if(insertHistory){
			Application.This.m_panel.midiArea.TrackUndoRedoInstance.SetActions(new UndoRedo[] {
					new UndoRedo("CHANGED_SWITCHTOAUDIO", "REFERENCE",  reference.ID, new String[] {
						"patid=" + reference.RefPattern.GetID(),
						"old_width=" + old_width,
						"width=" + reference.RefPattern.OriginalWidth,
					})
			});			
		}
		
		// Update each reference with this Pattern
		for(Reference ref : Track.m_references){
			if(ref.RefPattern.equals(reference.RefPattern)){
				ref.Width = reference.RefPattern.OriginalWidth;
			}
		}
		
		Track.TrackChanged(reference.RefPattern);
	}
	
	public void SwitchToNotes(Reference reference){
		SwitchToNotes(reference, true);
	}
	
	/**
	 * Turns the pattern back into a note pattern, giving it and every reference to it width 64.
	 */
	public void SwitchToNotes(Reference reference, boolean insertHistory){
		int old_width = reference.Width;
		
		reference.RefPattern.PatternType = 0;
		reference.RefPattern.OriginalWidth = 64;
		
		if(insertHistory){
			Application.This.m_panel.midiArea.TrackUndoRedoInstance.SetActions(new UndoRedo[] {
					new UndoRedo("CHANGED_SWITCHTONOTES", "REFERENCE",  reference.ID, new String[] {
						"patid=" + reference.RefPattern.GetID(),
						"old_width=" + old_width,
						"width=" + reference.RefPattern.OriginalWidth,
					})
			});			
		}
		
		// Update each reference with this Pattern
		for(Reference ref : Track.m_references){
			if(ref.RefPattern.equals(reference.RefPattern)){
				ref.Width = reference.RefPattern.OriginalWidth;
			}
		}
		
		Track.TrackChanged(reference.RefPattern);
	}
	
	/**
	 * Rounds a length up to a whole multiple of 64 after dropping its fraction: 80.7 gives 128, 64
	 * stays 64, and 0 gives 0.
	 */
	public int AutoPadOutPatterns(float Length){
		int length = (int)Length;
		int bars = length / 64;
		bars = bars * 64;
		if(length % 64 > 0){
			bars += 64;
		}
		length = bars;
		return length;
	}
	
	/**
	 * Resets the project and empties both clipboards.
	 */
	public void NewFile(){
		ProjectFormat.ResetProject();
		ResetCopyPaste();
	}
	
	/**
	 * Returns view and editing state to its defaults: selection, markers, scroll, zoom and snap,
	 * the track undo history, the panel's positions and tools, and the ID counters of references,
	 * patterns and notes.
	 */
	public void ResetAllShit(){
		this.SelectorEnable = false;
		selectedNotes.clear();
		selectedNotesPre.clear();
		selectedReferences.clear();
		
		this.SelectorRenderable = false;
		this.SelectorX = 0;
		this.SelectorX2 = 0;
		this.SelectorY = 0;
		this.SelectorY2 = 0;
		
		this.ResetMarkers();

		this.Zoom_TrackRoll = 1;
		this.PositionX = 0;
		this.PositionY = 0;
		this.LastSelectedNote = 0;
		this.LastSelectedReference = 0;

		this.Zoom_PianoRoll = 1;
		this.TrackPositionX = 0;
		this.TrackPositionY = 0;
		
		this.SnapLevel = 16;
		this.SnapLevel_forTracks = 16;
		
		this.TrackUndoRedoInstance.Clear();
		
		Application.This.m_panel.ResetPositions();
		Application.This.m_panel.ResetToolsButton();
		
		// ======= Important! =========
		Reference.SetHighestID(0);
		Pattern.SetHighestID(0);
		Note.SetHighestID(0);
	}
	
	/**
	 * The piano roll cycles 2, 4, 8, 16, 32, 64 and back to 2; the track and mixer rooms cycle 16,
	 * 32, 64 and back to 16.
	 */
	public void SnapLevelNext(){
		if(m_room == 1){
			SnapLevel *= 2;
			if(SnapLevel > 64){
				SnapLevel = 2;
			}
		}else{
			SnapLevel_forTracks *= 2;
			if(SnapLevel_forTracks > 64){
				SnapLevel_forTracks = 16;
			}			
		}
	}
	
	/**
	 * Label for the current snap level; any value outside the listed ones gives "e*".
	 */
	public String GetSnapText(){
		if(m_room == 1){
			if(SnapLevel == 64){
				return "4/1";
			}else if(SnapLevel == 32){
				return "2/1";
			}else if(SnapLevel == 16){
				return "1/1";
			}else if(SnapLevel == 8){
				return "1/2";
			}else if(SnapLevel == 4){
				return "1/4";
			}else if(SnapLevel == 2){
				return "1/8";
			}
		}
		if(m_room == 2 || m_room == 3){
			if(SnapLevel_forTracks == 16){
				return "Beat";
			}else if(SnapLevel_forTracks == 32){
				return "Bar/2";
			}else if(SnapLevel_forTracks == 64){
				return "Bar";
			}
		}
		return "e*";
	}
	
	/**
	 * Snaps every selected note's start down to SnapLevel and records a CHANGED entry for each,
	 * including notes that did not move.
	 */
	public void AutoSnapSelectedNotes(){
		ArrayList<UndoRedo> undoRedoActions = new ArrayList<UndoRedo>();
		
		ArrayList<Note> selectedNotes = this.GetAllSelectedNotes();
		int size = selectedNotes.size();
		for(int i = 0;i < size;i++){
			Note note = selectedNotes.get(i);
			int oldStart = note.Start;
			note.Start = this.AttachPositionToGrid(note.Start, this.SnapLevel);
			undoRedoActions.add(new UndoRedo("CHANGED", "NOTE", note.ID, new String[] {
				    "id=" + note.ID,
					"start=" + note.Start,
					"length=" + note.Length,
					"volyme=" + note.Volyme,
					"pan=" + note.Pan,
					"note=" + note.Note,
				    "old_id=" + note.ID,
					"old_start=" + oldStart,
					"old_length=" + note.Length,
					"old_volyme=" + note.Volyme,
					"old_pan=" + note.Pan,
					"old_note=" + note.Note
			}));
		}
		
		m_referenceHolder.RefPattern.UndoRedoInstance.SetActions(undoRedoActions);
		Track.TrackChanged(m_referenceHolder.RefPattern);
	}
	
	/**
	 * Stores the selected notes and their smallest Start; an empty selection leaves the clipboard
	 * empty.
	 */
	public void CopySelectedNotes(){
		m_copiedNotes.clear();
		m_copiedNotes.addAll(this.GetAllSelectedNotes());
		if(m_copiedNotes.size() < 1) return;
		
		int leftest = 0;
		
		leftest = m_copiedNotes.get(0).Start;
		
		for(Note note : m_copiedNotes){
			if(note.Start < leftest) leftest = note.Start;
		}
		
		m_removeCopiedStartOffset = leftest;
	}
	
	/**
	 * Adds copies of the clipboard notes as the new selection. Each copy keeps its distance from
	 * the leftmost copied note, which lands on the snapped tick under screen x 128; for example,
	 * PositionX -200 at zoom 1 gives 328, snapped to 320, so notes at 500 and 532 paste at 320 and
	 * 352. Starts below 0 become 0, and the list is not re-sorted here.
	 */
	public void PasteCopiedNotes(){
		ArrayList<UndoRedo> undoRedoActions = new ArrayList<UndoRedo>();
		
		for(Note note : m_notes){
			note._selected = false;
		}
		
		for(Note note : m_copiedNotes){
			Note copiedNote = new Note(note.Start, note.Length, note.Volyme, note.Pan, note.Note);
			copiedNote._selected = true;
			copiedNote.Start -= m_removeCopiedStartOffset;
			copiedNote.Start += this.AttachPositionToGrid((-PositionX + 128) * Zoom_PianoRoll, SnapLevel);
			if(copiedNote.Start < 0) copiedNote.Start = 0;
			m_notes.add(copiedNote);
			undoRedoActions.add(new UndoRedo("ADDED", "NOTE", copiedNote.ID, new String[] {
					"id=" + copiedNote.ID,
					"start=" + copiedNote.Start,
					"length=" + copiedNote.Length,
					"volyme=" + copiedNote.Volyme,
					"pan=" + copiedNote.Pan,
					"note=" + copiedNote.Note
			}));
		}
	
		if(undoRedoActions.size() > 0) {
			Track.TrackChanged(m_referenceHolder.RefPattern);
			m_referenceHolder.RefPattern.UndoRedoInstance.SetActions(undoRedoActions);			
		}
	}
	
	public void CopySelectedReferences(){
		m_copiedReferences.clear();
		m_copiedReferences.addAll(this.GetAllSelectedReferences());
		if(m_copiedReferences.size() < 1) return;
		
		int leftest = 0;
		
		leftest = m_copiedReferences.get(0).Start;
		
		for(Reference ref : m_copiedReferences){
			if(ref.Start < leftest) leftest = ref.Start;
		}
		
		m_removeCopiedStartOffset_forTrack = leftest;
		
	}
	
	/**
	 * Pastes references the same way, on their original tracks and patterns, with the leftmost
	 * landing on the tick under screen x 128 snapped to a multiple of 64.
	 */
	public void PasteCopiedReferences(){
		ArrayList<UndoRedo> undoRedoActions = new ArrayList<UndoRedo>();
		
		for(Reference ref : Track.m_references){
			ref.Selected = false;
		}
		
		for(Reference ref : m_copiedReferences){
			Reference newRef = new Reference(ref.RefTrack);
			newRef.RefPattern = ref.RefPattern;
			newRef.Start = ref.Start;
			newRef.Width = ref.Width;
			newRef.Selected = true;
			
			newRef.Start -= m_removeCopiedStartOffset_forTrack;
			newRef.Start += this.AttachPositionToGrid((-TrackPositionX + 128) * Zoom_TrackRoll, 64);
			if(newRef.Start < 0) newRef.Start = 0;
			
			Track.m_references.add(newRef);
			
			undoRedoActions.add(new UndoRedo("ADDED", "REFERENCE", newRef.ID, new String[] {
				    "id=" + newRef.ID,
				    "patid=" + newRef.RefPattern.GetID(),
					"start=" + newRef.Start,
					"width=" + newRef.Width,
					"intrack=" + newRef.RefTrack.TrackPosition
			}));
		}
		
		if(undoRedoActions.size() > 0) {
			this.TrackUndoRedoInstance.SetActions(undoRedoActions);			
		}
		
	}
	
	public void ResetCopyPaste(){
		m_copiedNotes.clear();
		m_copiedReferences.clear();
	}
}
