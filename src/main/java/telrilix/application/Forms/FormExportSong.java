/*
 * Runs the save-song form, where a file list, a file-name box and three mutually exclusive target
 * buttons choose whether the song is written as a project file, a rendered wave or a MIDI file.
 * Show marks the project target and fills the list from its folder; pressing another target clears
 * the other two and reloads the list from that target's folder. Releasing the done button builds
 * the target path from the typed name, routes through the shared question dialog when the file
 * exists, and Save then picks the writer from whichever target button is still pressed. Wave
 * export runs on two background threads, one rendering and one redrawing the panel until rendering
 * ends.
 */
package telrilix.application.Forms;

import ZenteRel.StopException;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import telrilix.application.Application;
import telrilix.application.Conversions.MidiFormat;
import telrilix.application.Conversions.MidiFormatTrackData;
import telrilix.application.Conversions.ProjectFormat;
import telrilix.application.FormComponents.Button;
import telrilix.application.FormComponents.Listbox;
import telrilix.application.FormComponents.TextBox;
import telrilix.application.R;
import telrilix.application.SoundEngine.Note;
import telrilix.application.SoundEngine.Pattern;
import telrilix.application.SoundEngine.Track;
import telrilix.application.helptools.CommonPaints;
import telrilix.application.helptools.FolderHandler;

public class FormExportSong
{
    //components
    Bitmap m_form_panel = null;
    Button m_button_form_sound_exit = null; //button exit
    Button m_button_form_sound_done = null; //button done

    /**
     * Items carry a one-character folder prefix ('p', 'w' or 'm') before the file name, cut off
     * with substring(1) wherever an item is read back.
     */
    Listbox m_listbox_files = null;
    TextBox m_txt_filename  = null;

    /**
     * The Pressed flags of these three buttons double as the chosen export format; MouseInput_up
     * and Save read them to decide what to write.
     */
    Button m_button_project = null;
    Button m_button_wave    = null;
    Button m_button_midi    = null;
    Paint  m_button_text    = null;

    public boolean Enable = false;

    //attributes
    float screenWidth = 0.0f, screenHeight = 0.0f;
    float formWidth = 0.0f, formHeight = 0.0f;
    float formX = 0.0f, formY = 0.0f;
    float padding = 20.0f;

    /**
     * Every control starts at -1,-1 and is placed by OnDraw; the list shows 11 items per page
     * inside 145 by 180 pixels.
     */
    public FormExportSong(Resources res)
    {
        m_form_panel = BitmapFactory.decodeResource(res, R.drawable.form_base_400x400);
        m_button_form_sound_exit = new Button(BitmapFactory.decodeResource(res, R.drawable.button_exit),
                                              BitmapFactory.decodeResource(res, R.drawable.button_exit_pressed),
                                              -1, -1);
        m_button_form_sound_done = new Button(BitmapFactory.decodeResource(res, R.drawable.button_done),
                                              BitmapFactory.decodeResource(res, R.drawable.button_done_pressed),
                                              -1, -1);
        m_button_project = new Button(BitmapFactory.decodeResource(res, R.drawable.button_big_black),
                                      BitmapFactory.decodeResource(res, R.drawable.button_big_black_pressed),
                                      -1, -1);
        m_button_project.Text = "Project";
        m_button_wave = new Button(BitmapFactory.decodeResource(res, R.drawable.button_big_black),
                                   BitmapFactory.decodeResource(res, R.drawable.button_big_black_pressed),
                                   -1, -1);
        m_button_wave.Text = "Wave";
        m_button_midi = new Button(BitmapFactory.decodeResource(res, R.drawable.button_big_black),
                                   BitmapFactory.decodeResource(res, R.drawable.button_big_black_pressed),
                                   -1, -1);
        m_button_midi.Text = "MIDI";
        m_button_text   = new Paint();
        m_listbox_files = new Listbox();
        m_listbox_files.SelectorVisible  = false;
        m_listbox_files.TextHorizontOffset = -6;
        m_txt_filename  = new TextBox("Save song file");
        formWidth  = m_form_panel.getWidth();
        formHeight = m_form_panel.getHeight();
        m_listbox_files.Width  = 145;
        m_listbox_files.Height = 180;
        m_listbox_files.Enable = true;
        m_listbox_files.MaxIndexViewPerPage = 11; //item count to show
        m_txt_filename.Width   = 145;
        m_txt_filename.Enable  = true;
    }

    //Routines
    public void Show()
    {
        Enable = true; //on show

        m_listbox_files.Clear();

        m_button_text.setAntiAlias(true);
        m_button_text.setColor(Color.argb(255, 0, 170, 255));
        m_button_text.setTextAlign(Paint.Align.CENTER);

        // Pre-fills the box with the current project name; StartRender here pairs with StopRender
        // in Close.
        m_txt_filename.Text.PointerString = FolderHandler.ProjectFile;
        m_txt_filename.StartRender();

        // Project is the default target, so the first list shown comes from the Projects folder.
        m_button_project.Pressed = true; //mark by default
        LoadProjectFiles();
    }

    public void Close()
    {
        Enable = false;
        m_txt_filename.StopRender();
        // With all three targets cleared, none is chosen until the next Show marks the project
        // button again.
        m_button_project.Pressed = false;
        m_button_wave.Pressed    = false;
        m_button_midi.Pressed    = false;
    }

    public void MouseInput_down(int mx, int my)
    {
        if (Enable == false) return;
        // The selection highlight appears only once the user touches a non-empty list; the load
        // routines hide it again.
        if (m_listbox_files.IsMouseOver(mx, my) && m_listbox_files.Items.size() > 0)
        {
            m_listbox_files.SelectorVisible = true;
        }
        m_listbox_files.MouseInput_down(mx, my);
        if (m_txt_filename.Enable) m_txt_filename.MouseInput_down(mx, my);
        m_button_form_sound_exit.JustSelectIfMouseOver(mx, my);
        m_button_form_sound_done.JustSelectIfMouseOver(mx, my);
        // The if/else chain selects at most one target per press; the chosen one clears the other
        // two, drops the list selection and reloads the list from that target's folder.
        if (m_button_project.JustSelectIfMouseOver(mx, my))
        {
            m_button_wave.Pressed = false;
            m_button_midi.Pressed = false;
            m_listbox_files.ResetSelections();
            LoadProjectFiles();
        }
        else
        if (m_button_wave.JustSelectIfMouseOver(mx, my))
        {
            m_button_project.Pressed = false;
            m_button_midi.Pressed = false;
            m_listbox_files.ResetSelections();
            LoadWaveFiles();
        }
        else
        if (m_button_midi.JustSelectIfMouseOver(mx, my))
        {
            m_button_project.Pressed = false;
            m_button_wave.Pressed    = false;
            m_listbox_files.ResetSelections();
            LoadMidiFiles();
        }
    }

    public void MouseInput_move(int mx, int my)
    {
        if (Enable == false) return;
        m_listbox_files.MouseInput_move(mx, my);
        if (m_txt_filename.Enable) m_txt_filename.MouseInput_move(mx, my);
    }

    public void MouseInput_up(int mx, int my)
    {
        if (Enable == false) return;
        if (m_listbox_files.IsMouseOver(mx, my) && m_listbox_files.Items.size() > 0)
        {
            m_listbox_files.SelectorVisible = true;
        }
        m_listbox_files.MouseInput_up(mx, my);
        if (m_txt_filename.Enable) m_txt_filename.MouseInput_up(mx, my);
        // Runs after the list's own up handler, so the name copied into the box comes from the
        // selection it leaves; e.g. item "wsong.v2.wav" becomes "song.v2".
        if (m_listbox_files.IsMouseOver(mx, my) && m_listbox_files.Items.size() > 0)
        {
            m_txt_filename.Text.PointerString = GetOnlyFileName(m_listbox_files.GetSelectedItem().substring(1));
        }
        //buttons
        if (m_button_form_sound_exit.IsPressed(mx, my))
        {
            Close();
        }
        else if (m_button_form_sound_done.IsPressed(mx, my))
        {
            // Folder and extension follow the pressed target, e.g. name "demo" with the MIDI
            // target gives StartupPath + "Exported MIDIs/demo.mid".
            String path = "";
            if (m_button_project.Pressed)
                 path = FolderHandler.StartupPath + "Projects/" + m_txt_filename.Text.PointerString + ".mProject";
            else
            if (m_button_wave.Pressed)
                 path = FolderHandler.StartupPath + "Exported waves/" + m_txt_filename.Text.PointerString + ".wav";
            else
            if (m_button_midi.Pressed)
                 path = FolderHandler.StartupPath + "Exported MIDIs/" + m_txt_filename.Text.PointerString + ".mid";
            // Copied into a final local so the dialog callback below can capture it.
            final String filename = path;
            File file = new File(filename);
            // An existing file hands the save to a callback given to the shared question dialog;
            // otherwise the save happens at once.
            if (file.exists())
            {
                Application.This.m_panel.midiArea.m_noticeQuestion.Show(new Runnable()
                                                                        {
                                                                            @Override
                                                                            public void run()
                                                                            {
                                                                                // Before SaveAndClose, whose Close releases the target buttons.
                                                                                if (m_button_project.Pressed) FolderHandler.ProjectFile = m_txt_filename.Text.PointerString;
                                                                                Application.This.m_panel.midiArea.m_frmExportSong.SaveAndClose(filename);
                                                                                // The callback reaches the form through the panel's
                                                                                // own reference and then closes every other open
                                                                                // form as well.
                                                                                Application.This.CloseAllOtherForms();
                                                                            }
                                                                        }, "File already exists. Overwrite file?", "Overwrite file");
            }
            else
            {
                SaveAndClose(filename);
            }
        }
        else if (m_button_project.IsPressed(mx, my))
        {
        }
        else if (m_button_wave.IsPressed(mx, my))
        {
        }
        else if (m_button_midi.IsPressed(mx, my))
        {
        }
        // Exit and done lose their pressed look on every release, whichever branch ran.
        m_button_form_sound_exit.Pressed = false;
        m_button_form_sound_done.Pressed = false;
    }

    public String GetOnlyFileName(String wholeFileName)
    {
        // Cuts at the last dot only: "song.v2.mid" gives "song.v2"; a name with no dot is returned
        // whole.
        int toDot = wholeFileName.lastIndexOf(".");
        if (toDot < 0) return wholeFileName;
        return wholeFileName.substring(0, toDot);
    }

    public void SaveAndClose(String filename)
    {
        Save(filename);
        Close();
    }

    public void Save(String filename)
    {
        // The filename argument is used only for projects; the wave and MIDI branches rebuild
        // their paths from the text box with the same folders and extensions.
        if (m_button_project.Pressed)
        {
            FolderHandler.ProjectFile = m_txt_filename.Text.PointerString;
            ProjectFormat project = new ProjectFormat(filename);
            project.Save();
        }
        else
        if (m_button_wave.Pressed)
        {
            // Started before the render thread so it is already waiting: it spins until the sound
            // tracker reports a generate process, then redraws the panel every 60 ms until that
            // process is gone.
            Thread redrawProcess = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        while (Application.This.m_panel.midiArea.m_soundTracker.GetGenerateProcess() == null);
                        while (Application.This.m_panel.midiArea.m_soundTracker.GetGenerateProcess() != null)
                        {
                            Application.This.m_panel.RenderFromAnotherThread();
                            Thread.sleep(60);
                        }
                    }
                    catch (InterruptedException e) { e.printStackTrace(); }
                }
            });
            redrawProcess.start();

            Thread waveProcess = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Buttons stay disabled for the whole render and are re-enabled afterwards
                    // even when Generate ends with a StopException, because that exception is
                    // caught in between.
                    Application.This.m_panel.DissableAllButtons();
                    try
                    {
                        Application.This.m_panel.midiArea.m_soundTracker.Generate(
                                Application.This.m_panel.midiArea.m_track,
                                FolderHandler.StartupPath + "Exported waves/" + m_txt_filename.Text.PointerString + ".wav"
                        );
                    } catch (StopException e) { e.printStackTrace(); }
                    Application.This.m_panel.EnableAllButtons();
                }
            });
            waveProcess.start();
        }
        else
        if (m_button_midi.Pressed)
        {
            MidiFormat midiFile = new MidiFormat();
            midiFile.SetBPM(MidiFormat.GetBPM_byUnit());
            // Each pattern becomes one MIDI track named after it.
            for (Pattern pattern : Track.m_patterns)
            {
                MidiFormatTrackData trackdata = new MidiFormatTrackData(pattern.Name);
                // Event times are deltas: each event gets the step gap since the previous event of
                // the same pattern, which this holds.
                int currentLastNoteOffset = 0;
                for (int i = 0; i < pattern.OriginalWidth; ++i)
                {
                    for (Note note : pattern.m_notes)
                    {
                        // A note starts at step i when Start / 4 equals i and ends when (Start +
                        // Length) / 4 does; e.g. Start 8, Length 4 gives note-on at step 2 and
                        // note-off at step 3 with delta 1.
                        if (note.Start / 4 == i) //note on
                        {
                            // Pitch is Note - 1 + 12 and velocity is Volyme times 127 truncated,
                            // e.g. Volyme 0.5 gives (int) 63.5 = 63.
                            trackdata.noteOn(i - currentLastNoteOffset, note.Note - 1 + 12, (int)(note.Volyme * 127));
                            currentLastNoteOffset = i;
                        }
                        if ((note.Start + note.Length) / 4 == i) //note off
                        {
                            trackdata.noteOff(i - currentLastNoteOffset, note.Note - 1 + 12);
                            currentLastNoteOffset = i;
                        }
                    }
                }
                midiFile.TrackDataEvents.add(trackdata); //add track data for all
            }
            // A failed write is reported through the same question dialog, passed no callback.
            try { midiFile.writeToFile(FolderHandler.StartupPath + "Exported MIDIs/" + m_txt_filename.Text.PointerString + ".mid"); }
            catch (IOException e) { Application.This.m_panel.midiArea.m_noticeQuestion.Show(null, "Unexpected error occurred :(", "Error"); e.printStackTrace(); }
        }
    }

    //routines
    private void LoadProjectFiles()
    {
        // Each load puts the selection back on the first item and hides the highlight before the
        // list is refilled.
        m_listbox_files.SelectedItem = 0;
        m_listbox_files.SelectorVisible = false;
        LoadFiles(FolderHandler.StartupPath + "Projects", "p");
    }

    private void LoadWaveFiles()
    {
        m_listbox_files.SelectedItem = 0;
        m_listbox_files.SelectorVisible = false;
        LoadFiles(FolderHandler.StartupPath + "Exported waves", "w");
    }

    private void LoadMidiFiles()
    {
        m_listbox_files.SelectedItem = 0;
        m_listbox_files.SelectorVisible = false;
        LoadFiles(FolderHandler.StartupPath + "Exported MIDIs", "m");
    }

    private void LoadFiles(String Folders, String ID)
    {
        m_listbox_files.Clear();
        File dir = new File(Folders);
        if (dir != null)
        {
            if (dir.exists())
            {
                String[] childNames = dir.list();
                ArrayList<String> children = new ArrayList<String>();
                for (int i = 0; i < childNames.length; ++i)
                {
                    File isFolder = new File(Folders + "/" + childNames[i]);
                    // Subfolders are skipped; only plain files are listed, in the order File.list
                    // returns them.
                    if (!isFolder.isDirectory()) children.add(childNames[i]);
                }
                for (int i = 0; i < children.size(); ++i)
                {
                    // The ID prefix records which folder an item came from.
                    m_listbox_files.Add(ID + children.get(i));
                }
            }
        }
    }

    public void OnDraw(Canvas canvas) //on draw
    {
        if (Enable == false) return;
        screenWidth  = canvas.getWidth();
        screenHeight = canvas.getHeight();
        formX = screenWidth / 2 - formWidth / 2;
        formY = screenHeight / 2 - formHeight / 2;
        //form background
        canvas.drawBitmap(m_form_panel, screenWidth / 2 - m_form_panel.getWidth() / 2, screenHeight / 2 - m_form_panel.getHeight() / 2, null);
        //validate of file name equals
        if (m_listbox_files.Items.size() > 0)
        {
            // Hides the highlight whenever the typed name stops matching the selected file's name
            // without prefix and extension, so the highlight stays only while both agree.
            if (!m_txt_filename.Text.PointerString.equals(GetOnlyFileName(m_listbox_files.GetSelectedItem().substring(1))))
            {
                m_listbox_files.SelectorVisible = false;
            }
        }
        //title
        canvas.drawText("Save song", formX + 20, formY + 30, CommonPaints.OscilloscopePaint);
        //buttons
        m_button_form_sound_exit.X = formX + formWidth  - m_button_form_sound_exit.Width  - padding;
        m_button_form_sound_exit.Y = formY  + formHeight - m_button_form_sound_exit.Height - padding;
        Button.drawCanvasButton(m_button_form_sound_exit, canvas);
        // Done sits 40 pixels left of exit, measured with the exit button's width.
        m_button_form_sound_done.X = formX + formWidth  - m_button_form_sound_exit.Width  - padding - 40;
        m_button_form_sound_done.Y = m_button_form_sound_exit.Y;
        Button.drawCanvasButton(m_button_form_sound_done, canvas);
        // The three target buttons are stacked one button height apart in a column two exit-button
        // widths in from the right edge.
        m_button_project.X = formX + formWidth - m_button_form_sound_exit.Width * 2 - padding - 2;
        m_button_project.Y = formY + padding * 2;
        Button.drawCanvasButton(m_button_project, canvas);
        m_button_wave.X = m_button_project.X;
        m_button_wave.Y = formY + padding * 2 + m_button_wave.Height;
        Button.drawCanvasButton(m_button_wave, canvas);
        m_button_midi.X = m_button_project.X;
        m_button_midi.Y = formY + padding * 2 + m_button_wave.Height * 2;
        Button.drawCanvasButton(m_button_midi, canvas);
        //draw items
        m_listbox_files.X = formX + padding;
        m_listbox_files.Y = formY + padding + 45;
        m_listbox_files.OnDraw(canvas);
        m_txt_filename.X  = formX + padding;
        m_txt_filename.Y  = formY + padding + 20;
        m_txt_filename.OnDraw(canvas);
    }

}
