/*
 * Shows a centred dialog for setting the volume and pan of a list of notes through two vertical
 * sliders. Show hands the notes to the MIDI area's history, then places the sliders from a single
 * note or at defaults. While Enable is set, the mouse handlers pass input to the sliders and
 * buttons, and a drag copies slider positions into m_volyme and m_pan. Releasing on Done writes
 * both values to every note and submits the history; releasing on Exit clears the history and
 * leaves the notes unchanged. OnDraw works out the layout on every frame, so hit testing uses the
 * positions from the last draw.
 */
package telrilix.application.Forms;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

import telrilix.application.Application;
import telrilix.application.FormComponents.Button;
import telrilix.application.FormComponents.Slider;
import telrilix.application.R;
import telrilix.application.SoundEngine.Note;
import telrilix.application.helptools.CommonPaints;

public class FormNoteSettings {

	
	Bitmap m_form_panel = null;
	Button m_button_form_sound_exit = null;
	Button m_button_form_sound_done = null;
	Slider m_slider_volyme = null;
	Slider m_slider_pan = null;
	private Paint m_paint_text = new Paint();
	/**
	 * Slider position, where 0 is the top of the track. Show maps note volume 1 to 0 and volume 0
	 * to 110, so 0.5 gives 55.
	 */
	private float m_volyme = 0; //0-110
	/**
	 * Slider position in the same 0-110 range, where 0 (top) is full right. Show maps note Pan 1
	 * to 0, Pan 0 to 55 and Pan -1 to 110.
	 */
	private float m_pan = 0; //0-110
	
	public boolean Enable = false;
	
	private ArrayList<Note> m_notes = new ArrayList<Note>();
	
	float screenWidth = 0;
	float screenHeight = 0;
	float formWidth = 0;
	float formHeight = 0;
	float formX = 0;
	float formY = 0;
	float padding = 20;
	
	public FormNoteSettings(Resources res)
	{
		m_form_panel = BitmapFactory.decodeResource(res, R.drawable.form_base_400x400);
		formWidth = m_form_panel.getWidth();
		formHeight = m_form_panel.getHeight();
		
		m_button_form_sound_exit = new Button(BitmapFactory.decodeResource(res, R.drawable.button_exit), BitmapFactory.decodeResource(res, R.drawable.button_exit_pressed), -1, -1);
		m_button_form_sound_done = new Button(BitmapFactory.decodeResource(res, R.drawable.button_done), BitmapFactory.decodeResource(res, R.drawable.button_done_pressed), -1, -1);
		
		m_slider_volyme = new Slider(BitmapFactory.decodeResource(res, R.drawable.button_mix), null, -1, -1);
		m_slider_volyme.SliderVertical = true;
		m_slider_volyme.LengthVertical = 110;
		m_slider_volyme.PositionVertical = 0;
		m_slider_volyme.RenderTrack = true;
		m_slider_pan = new Slider(BitmapFactory.decodeResource(res, R.drawable.button_mix), null, -1, -1);
		m_slider_pan.SliderVertical = true;
		m_slider_pan.LengthVertical = 110;
		m_slider_pan.PositionVertical = 55;
		m_slider_pan.RenderTrack = true;
		
	}
	
	public void Show(ArrayList<Note> notes)
	{
		m_notes = notes;
		Enable = true;
		
		m_paint_text.setAntiAlias(true);
		m_paint_text.setTextSize(10);
		
	
		// A single note starts the sliders at its own values. Two or more notes, or none, start at
		// full volume (0) and centred pan (55), and Done then writes those values to every note.
		if(m_notes.size() == 1)
		{
			Note aNote = m_notes.get(0);
			
			m_volyme = 110-aNote.Volyme*110;
			m_pan = 110-(aNote.Pan + 1) * 55;

			m_slider_volyme.PositionVertical = (int) m_volyme;
			m_slider_pan.PositionVertical = (int) m_pan;
		
		}
		else
		{
			m_volyme = 0;
			m_pan = 55;
			m_slider_volyme.PositionVertical = 0;
			m_slider_pan.PositionVertical = (int) m_pan;
		}
		
		
		// Paired with SubmitHistoryNotes when Done is pressed and ClearHistoryBecauseWeWant when
		// Exit is pressed, so every path that closes through the buttons settles the history entry
		// opened here.
		Application.This.m_panel.midiArea.PrepareHistoryNotes(m_notes);
	}
	public void Close()
	{
		Enable = false;
	}
	
	public void MouseInput_down(int X, int Y)
	{
		if(Enable) {
			m_slider_volyme.Mouse_down(X, Y);
			m_slider_pan.Mouse_down(X, Y);
			m_button_form_sound_exit.SelectIfMouseOver(X, Y);
			m_button_form_sound_done.SelectIfMouseOver(X, Y);
		}
	}
	public void MouseInput_move(int X, int Y)
	{
		if(Enable) {
			m_slider_volyme.Mouse_move(X, Y);
			if(m_slider_volyme.Pressed)
			{
				// The value is copied only while the slider is held, so moves that started
				// elsewhere leave the stored value as it was.
				m_volyme = m_slider_volyme.PositionVertical;
			}
			
			m_slider_pan.Mouse_move(X, Y);
			if(m_slider_pan.Pressed)
			{
				m_pan = m_slider_pan.PositionVertical;
			}
		}
	}
	public void MouseInput_up(int X, int Y)
	{
		if(Enable) 
		{
			m_slider_volyme.Mouse_up(X, Y);
			m_slider_pan.Mouse_up(X, Y);
			
			// Exit clears the history and closes without touching the notes, which discards any
			// slider changes.
			if(m_button_form_sound_exit.IsPressed(X, Y))
			{
				Application.This.m_panel.midiArea.ClearHistoryBecauseWeWant();
				Close();
			}
			else if(m_button_form_sound_done.IsPressed(X, Y))
			{
	
				// Save changes here
				for(Note aNote : m_notes)
				{
					aNote.SetVolyme(m_volyme, m_slider_volyme.LengthVertical, false);
					// Pan is inverted before it is stored, so top (Right) becomes the high end.
					// For example m_pan 0 gives p = 110, and m_pan 55 gives p = 55.
					float p = m_slider_pan.LengthVertical - m_pan;
					aNote.SetPan(p, m_slider_pan.LengthVertical, true);
				}
				
				Application.This.m_panel.midiArea.SubmitHistoryNotes(m_notes);
				Close();
			}
			
			// Both buttons are released on every mouse-up, even when the release lands off them.
			m_button_form_sound_exit.Pressed = false;
			m_button_form_sound_done.Pressed = false;
		}
	}
	
	
	public void OnDraw(Canvas canvas)
	{
		if(Enable)
		{
			// The form is re-centred on each draw, so slider and button hit areas follow canvas
			// size changes.
			screenWidth = canvas.getWidth();
			screenHeight = canvas.getHeight();
			formX = (screenWidth/2) - (formWidth/2);
			formY = (screenHeight/2) - (formHeight/2);
			
			canvas.drawBitmap(m_form_panel, formX, formY, null);
			canvas.drawText("Note settings", formX + 20, formY + 30, CommonPaints.OscilloscopePaint);
			
			
			
			canvas.drawText("Volyme", formX + 15 + 32, formY + 55, CommonPaints.TextAlertNotice);
			m_slider_volyme.X = formX + 15;
			m_slider_volyme.Y = formY + 55;
			Slider.drawCanvasSlider(m_slider_volyme, canvas);
			
			// slider position 0-110 mapped to 100-0 percent
			float percent = 100 - 0.90909094f * m_volyme;
			// For example m_volyme 55 gives 100 - 50 = 50%, and 110 gives 0%.
			canvas.drawText((Math.round(percent)) +"%", formX + 15 + 32, formY + 240, CommonPaints.TextAlertNotice);
			
			
			
			// L/R settings
			canvas.drawText("Right", formX + 157, formY + 101, CommonPaints.TextAlertNotice);
			canvas.drawText("Left", formX + 157, formY + 195, CommonPaints.TextAlertNotice);
			canvas.drawText("Pan", formX + 85 + 32, formY + 55, CommonPaints.TextAlertNotice);
			m_slider_pan.X = formX + 85;
			m_slider_pan.Y = formY + 55;
			Slider.drawCanvasSlider(m_slider_pan, canvas);
			
			percent = 100 - 0.90909094f * m_pan;
			// The 100-0 value is rescaled to -100..100, with positive meaning right. m_pan 0 gives
			// 100%, 55 gives 0% and 110 gives -100%.
			percent = (percent - 50)*2;
			canvas.drawText(Math.round(percent)+"%", formX + 85 + 32, formY + 240, CommonPaints.TextAlertNotice);
			
			m_button_form_sound_exit.X = formX + formWidth - m_button_form_sound_exit.Width - padding;
			m_button_form_sound_exit.Y = formY + formHeight - m_button_form_sound_exit.Height - padding;
			Button.drawCanvasButton(m_button_form_sound_exit, canvas);	
			
			// Done sits 40 px left of Exit and uses Exit's width for the offset. Its Y is copied
			// from Exit, so Exit must be placed first.
			m_button_form_sound_done.X = formX + formWidth - m_button_form_sound_exit.Width - padding-40;
			m_button_form_sound_done.Y = m_button_form_sound_exit.Y;
			Button.drawCanvasButton(m_button_form_sound_done, canvas);	
		}
	}
	
}
