/*
 * Runs a centred modal dialog that records audio through the sound tracker and shows the waveform
 * live, then from the stored capture. Two sliders set fade-in and fade-out lengths, preview plays
 * the faded result, and save copies it to a named WAV file. Show loads any earlier capture from
 * the temp folder. The record button starts a recorder thread plus a viewer thread that polls the
 * tracker and asks the panel to redraw; pressing it again stops the tracker and reloads the
 * capture. OnDraw places every control each frame, so the mouse handlers hit-test against the last
 * drawn layout, and all of them do nothing while Enable is false.
 */
package telrilix.application.Forms;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import telrilix.application.Application;
import telrilix.application.Conversions.WaveFormat;
import telrilix.application.FormComponents.Button;
import telrilix.application.FormComponents.PointerString;
import telrilix.application.FormComponents.Slider;
import telrilix.application.R;
import telrilix.application.SoundEngine.SoundFunctions;
import telrilix.application.helptools.Binary;
import telrilix.application.helptools.CommonPaints;
import telrilix.application.helptools.FolderHandler;

public class FormRecording {	
	Bitmap m_form_panel = null;
	Button m_button_form_sound_exit = null;
	Button m_button_form_sound_done = null;
	Button m_button_record = null;
	Button m_button_preview = null;
	Slider m_slider_start = null;
	Slider m_slider_stop = null;
	
	Paint	m_button_text = null;
	
	int instrumentType_index = 0;
	String[] instrumentTypes = new String[3];
	
	int instrument_octaves = 3;
	String[] instrument_octaves_recorded = new String[8];
	
	int drums_note = 1;
	String[] drums_notes_recorded = new String[8];
	
	/**
	 * Name of the raw capture inside StartupPath/.temp/, passed to the tracker's record call and
	 * read back by both loaders.
	 */
	String recordFilename = "_recorded";
	/**
	 * One byte per converted sample of the last capture, drawn while not recording; null until a
	 * capture is loaded and again after Close.
	 */
	byte[] recordedPreView = null;
	
	public boolean Enable = false;
	
	/**
	 * Volatile because the viewer thread compares it with itself after its loop, so only the
	 * newest viewer resets waveView and recToggle.
	 */
	private volatile Thread recordingViewThread = null;
	/**
	 * True from the record press until the stop press or the viewer finishing; OnDraw uses it to
	 * choose the live view over the stored preview.
	 */
	boolean recToggle = false;
	
	/**
	 * Fade-in and fade-out lengths in 227ths of the capture, set from the sliders and reset to 0
	 * by Close.
	 */
	float m_start = 0;
	float m_stop = 0;
	private boolean isPreviewPlaying = false;
	
	/**
	 * Receives the name typed on the virtual keyboard; the save callback reads it when copying.
	 */
	PointerString saveRecordedFileWithThisFileName = new PointerString();

	/**
	 * Latest live view from the tracker, replaced by the viewer thread about every 30 ms and read
	 * by OnDraw.
	 */
	byte[] waveView = null;

	float screenWidth = 0;
	float screenHeight = 0;
	
	float formWidth = 0;
	float formHeight = 0;
	
	float formX = 0;
	float formY = 0;
	
	float padding = 20;
	
	public FormRecording(Resources resources)
	{
		instrumentTypes[0] = "Instrument";
		instrumentTypes[1] = "Drums";
		instrumentTypes[2] = "Audio";
		
		m_form_panel = BitmapFactory.decodeResource(resources,R.drawable.form_base_400x400);
		
		// Panel size is taken from the bitmap and used to centre the form in OnDraw.
		formWidth = m_form_panel.getWidth(); 
		formHeight = m_form_panel.getHeight(); 
		
		m_button_form_sound_exit = new Button(BitmapFactory.decodeResource(resources,R.drawable.button_done),BitmapFactory.decodeResource(resources,R.drawable.button_done_pressed),-1,-1);
		m_button_form_sound_done = new Button(BitmapFactory.decodeResource(resources,R.drawable.button_save2),BitmapFactory.decodeResource(resources,R.drawable.button_save2_pressed),-1,-1);

		m_button_record = new Button(BitmapFactory.decodeResource(resources,R.drawable.button_recording),BitmapFactory.decodeResource(resources,R.drawable.button_recording_pressed),-1,-1);
		m_button_preview = new Button(BitmapFactory.decodeResource(resources,R.drawable.button_play),BitmapFactory.decodeResource(resources,R.drawable.button_play_pressed),-1,-1);
		
		m_slider_start = new Slider(BitmapFactory.decodeResource(resources,R.drawable.button_mix_small),null,-1,-1);
		m_slider_start.RenderTrack = true;
		// Both sliders start at position 90, the same value Close restores.
		m_slider_start.LengthVertical = 90; 
		m_slider_start.PositionVertical = 90; 
		m_slider_start.SliderVertical = true;
		
		m_slider_stop = new Slider(BitmapFactory.decodeResource(resources,R.drawable.button_mix_small),null,-1,-1);
		m_slider_stop.RenderTrack = true;
		m_slider_stop.LengthVertical = 90; 
		m_slider_stop.PositionVertical = 90; 
		m_slider_stop.SliderVertical = true;
		
		m_button_text = new Paint();
	}
	
	public void Show()
	{
		Enable = true;	

		m_button_text.setAntiAlias(true);
		m_button_text.setColor(Color.argb(255, 0, 170, 255));
		m_button_text.setTextAlign(Paint.Align.CENTER);
		
		// Reloads the capture left in the temp folder, so a recording made before the form was
		// closed is shown again.
		_LoadRecordedFile();
	}
	
	public void Close()
	{
		Enable = false;
		// A running capture is stopped through Record, which spins until StoppedFinished; the
		// preview reload MouseInput_down would do is skipped because the buffers are cleared next.
		if(recToggle)
		{
			Record();
			m_button_record.Pressed = false;
		}
		isPreviewPlaying = false;
		m_button_preview.bitmap = BitmapFactory.decodeResource(Application.GetResources,R.drawable.button_play);
		m_button_preview.bitmap_pressed = BitmapFactory.decodeResource(Application.GetResources,R.drawable.button_play_pressed);
		
		waveView = null;
		recordedPreView = null;
		
		Application.This.m_panel.midiArea.m_soundTracker.StopFile();

		// Sliders and fade values are reset together so slider positions and m_start/m_stop agree
		// when the form reopens.
		m_slider_stop.PositionVertical = 90;
		m_slider_start.PositionVertical = 90;
		m_start = 0;
		m_stop = 0;
		
		Application.SetInputString(null);
	}
	
	public void ReleaseAll()
	{
		// Stops a running capture without reloading the preview, spinning until StoppedFinished is
		// set; the viewer loop exits once isRecording turns false.
		if(recToggle)
		{
			recToggle = false;
    		
    		Application.This.m_panel.midiArea.m_soundTracker.StopRecording();
			while(Application.This.m_panel.midiArea.m_soundTracker.StoppedFinished == false)
				{}
		}
	}
	
	/**
	 * Toggles capture and returns the new state, which MouseInput_down stores in the button's
	 * Pressed flag and uses to decide whether to reload the preview.
	 */
	private boolean Record()
	{
		if(this.recToggle == false)
		{
			this.recToggle = true;

			recordingViewThread = new Thread(new Runnable() {
	            public void run() {
	            	try
					{						
	                	// The tracker's record call runs on its own thread so this viewer can poll
	                	// it: it first sleeps in 100 ms steps until isRecording turns true, then
	                	// copies the view and requests a redraw every 30 ms.
	                	Thread t = new Thread(new Runnable() {
				            public void run() {
				            	Application.This.m_panel.midiArea.m_soundTracker.record(recordFilename);
				            }
				        });
	                	t.start();
	                	
	                	while(Application.This.m_panel.midiArea.m_soundTracker.isRecording == false)
	            		{
	                		Thread.sleep(100);
	            		}
	                	
	                	while(Application.This.m_panel.midiArea.m_soundTracker.isRecording)
						{
	                		waveView = Application.This.m_panel.midiArea.m_soundTracker.GetRecordingView();
	                		Application.This.m_panel.RenderFromAnotherThread();
							Thread.sleep(30);
						}
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					
					// Runs however the loop ends, so the form drops back to preview mode, unless a
					// newer recording has started its own viewer.
					if(recordingViewThread == Thread.currentThread())
					{
						waveView = null;
						recToggle = false;
					}
	            }
	        });
			recordingViewThread.start();
		}
		else
		{
			// Cleared before stopping, so OnDraw leaves live mode at once. The spin wait blocks
			// the caller until StoppedFinished, so _LoadRecordedFile reads the capture only after
			// the stop has completed.
			recToggle = false;
			
			if(Application.This.m_panel.midiArea.m_soundTracker.isRecording)
			{
				Application.This.m_panel.midiArea.m_soundTracker.StopRecording();
				while(Application.This.m_panel.midiArea.m_soundTracker.StoppedFinished == false)
				{}
			}
		}
		return this.recToggle;
	}
	
	private void _LoadRecordedFile()
	{
		// If the file is missing, recordedPreView keeps whatever it held.
		String createdFilename = FolderHandler.StartupPath+".temp/"+recordFilename;
		File createdFile = new File(createdFilename);
		if(createdFile.exists())
		{
			try
			{
				FileInputStream tempFileReader = new FileInputStream(createdFilename);
				// The buffer is sized from available() and filled by a single read call.
				byte[] waveBuffer = new byte[tempFileReader.available()];
				tempFileReader.read(waveBuffer);
				tempFileReader.close();
				
				int[] waveBufferInts = WaveFormat.ConvertToInts(waveBuffer,waveBuffer.length);
				recordedPreView = new byte[waveBufferInts.length];
				
				for(int i=0;i<recordedPreView.length;i++)
				{
					// Each converted sample is divided by 256 to fit a byte; for 16-bit values,
					// 32767 becomes 127 and -32768 becomes -128.
					recordedPreView[i] = (byte)(waveBufferInts[i]/256);
				}
				
			}
			catch (FileNotFoundException e)
			{
				// Failures are reported through the notice dialog; OutOfMemoryError is caught
				// separately for captures too large to buffer.
				Application.This.m_panel.midiArea.m_noticeQuestion.Show(null,"Unexpected error occurred :(","Error");
				e.printStackTrace();
			}
			catch(java.lang.OutOfMemoryError e)
			{
				Application.This.m_panel.midiArea.m_noticeQuestion.Show(null,"Error OutOfMemoryError!","Error");
				e.printStackTrace();
			}
			catch(IOException e)
			{
				Application.This.m_panel.midiArea.m_noticeQuestion.Show(null,"Unexpected error occurred :(","Error");
				e.printStackTrace();
			}
		}
	}
	
	private void _PrepareRecordedFile()
	{
		String fileName = FolderHandler.StartupPath+".temp/"+recordFilename;
		File createdFile = new File(fileName);
		if(createdFile.exists())
		{
			try
			{
				FileInputStream tempFileReader = new FileInputStream(fileName);
				byte[] bytes = new byte[tempFileReader.available()];
				tempFileReader.read(bytes);
				tempFileReader.close();
				
				// Samples from the raw capture are written with a new header into __Recorded, the
				// file that preview plays and save copies.
				int[] samples = WaveFormat.ConvertToInts(bytes,bytes.length);
				WaveFormat wav = new WaveFormat(FolderHandler.StartupPath+".temp/__Recorded");
				wav.CreateWaveFile(2, 16, 44100, samples.length/2);
				
				// Fade lengths are samples.length/227 in integer division times the slider value:
				// 454000 samples give 2000 per step, so m_start 50 fades in over 100000 samples;
				// under 227 samples both lengths are 0.
				samples = SoundFunctions.FadeInOut(samples, (int)(samples.length/227*m_start), (int)(samples.length/227*m_stop));
				
				wav.Write(samples, 0, samples.length);
				wav.Close();
				
				// Flag and stop image are set so the next release on this button stops playback
				// instead of rebuilding the file.
				isPreviewPlaying = true;
				Application.This.m_panel.midiArea.m_soundTracker.PlayFile(FolderHandler.StartupPath+".temp/__Recorded");
				m_button_preview.bitmap = BitmapFactory.decodeResource(Application.GetResources,R.drawable.button_stop);
				m_button_preview.bitmap_pressed = BitmapFactory.decodeResource(Application.GetResources,R.drawable.button_stop_pressed);
			}
			catch (IOException e)
			{
				Application.This.m_panel.midiArea.m_noticeQuestion.Show(null,"Unexpected error occurred :(","Error");
				e.printStackTrace();
			} 
			catch(java.lang.OutOfMemoryError e)
			{
				Application.This.m_panel.midiArea.m_noticeQuestion.Show(null,"Error OutOfMemoryError!","Error");
				e.printStackTrace();
			}
		}
	}

	public void MouseInput_down(int x, int y)
	{
		if(Enable)
		{
			// Exit, save and preview are only highlighted here and act on release; record acts on
			// press.
			m_button_form_sound_exit.JustSelectIfMouseOver(x, y);
			m_button_form_sound_done.JustSelectIfMouseOver(x, y);
	        
			m_button_preview.JustSelectIfMouseOver(x, y);
			
			m_slider_start.Mouse_down(x, y);
			m_slider_stop.Mouse_down(x, y);
			
			if(m_button_record.IsMouseOver(x, y))
			{
				// Record returning false means capture just stopped, so the finished file is
				// reloaded into the preview.
				if((m_button_record.Pressed = Record()) == false)
				{
					_LoadRecordedFile();
				}
			}
		}
	}
	
	public void MouseInput_move(int x, int y)
	{
		if(Enable)
		{
			m_slider_start.Mouse_move(x, y);
			if(m_slider_start.Pressed)
				m_start = Math.round(m_slider_start.GetValueV(227, false));
			m_slider_stop.Mouse_move(x, y);
			if(m_slider_stop.Pressed)
				m_stop = Math.round(m_slider_stop.GetValueV(227, false));
		}
	}
	
	public void MouseInput_up(int x, int y)
	{
		if(Enable)
		{		
			// The else-if chain lets only one button act per release; the slider and Pressed
			// resets below run in every case.
			if(m_button_preview.IsPressed(x, y))
			{
				if(isPreviewPlaying == false)
				{
					_PrepareRecordedFile();
				}
				else
				{
					isPreviewPlaying = false;
					Application.This.m_panel.midiArea.m_soundTracker.StopFile();
					m_button_preview.bitmap = BitmapFactory.decodeResource(Application.GetResources,R.drawable.button_play);
					m_button_preview.bitmap_pressed = BitmapFactory.decodeResource(Application.GetResources,R.drawable.button_play_pressed);
				}
			}
			else
			if(m_button_form_sound_exit.IsPressed(x, y))
			{
				if(isPreviewPlaying)
				{
					isPreviewPlaying = false;
					Application.This.m_panel.midiArea.m_soundTracker.StopFile();
					m_button_preview.bitmap = BitmapFactory.decodeResource(Application.GetResources,R.drawable.button_play);
					m_button_preview.bitmap_pressed = BitmapFactory.decodeResource(Application.GetResources,R.drawable.button_play_pressed);
				}
				
				Close();
			}
			else
			if(m_button_form_sound_done.IsPressed(x, y))
			{
				// In this class __Recorded is written only by _PrepareRecordedFile, so save copies
				// the faded version last previewed.
				File createdFile = new File(FolderHandler.StartupPath+".temp/__Recorded");
				if(createdFile.exists())
					Application.This.m_panel.midiArea.m_virtualKeyboard.Show(saveRecordedFileWithThisFileName, "Recorded file",new Runnable() {
		   	            public void run() {
							File fRecSrc = new File(FolderHandler.StartupPath+".temp/__Recorded");
							File fRecDst = new File(FolderHandler.StartupPath+"Audio samples/"+saveRecordedFileWithThisFileName.PointerString+".wav");
							try
							{
								Binary.Copy(fRecSrc, fRecDst);
								Close();
							}
							catch (IOException e)
							{
								Application.This.m_panel.midiArea.m_noticeQuestion.Show(null,"Unexpected error occurred :(","Error");
								e.printStackTrace();
							}
		   	            }
		   			});
			}
		
			m_slider_start.Mouse_up(x, y);
			m_slider_stop.Mouse_up(x, y);
			
			m_button_preview.Pressed = false;
			m_button_form_sound_exit.Pressed = false;
			m_button_form_sound_done.Pressed = false;
		}
	}
	
	public void OnDraw(Canvas canvas)
	{
		if(Enable)
		{
			screenWidth = canvas.getWidth();
			screenHeight = canvas.getHeight();
			
			// The form is recentred every frame from the current canvas size.
			formX = screenWidth/2-formWidth/2;
			formY = screenHeight/2-formHeight/2;
			
			canvas.drawBitmap(m_form_panel, formX, formY, null);
			
			canvas.drawText("Recording",formX+20,formY+30,CommonPaints.OscilloscopePaint);
			
			final float oscilloScopeWidth = 227;
			float osc_x = formX+padding;
			float osc_y = formY+padding+20;
			float osc_x2 = formX+formWidth-padding;
			float osc_y2 = formY+padding+60;
			
			canvas.drawRect(osc_x,osc_y,osc_x2,osc_y2,CommonPaints.BLACK);
			if(recToggle)
			{
				// One read of the field: the viewer thread may clear it while this draws.
				byte[] waveView = this.waveView;
				if(waveView != null)
				{
					byte previousSample = 0;
					// One pixel per view entry, each segment joining the previous value to the
					// current one around the strip's middle line.
					for(int i=0;i<waveView.length;++i)
					{
						canvas.drawLine(osc_x+i   , (osc_y2-osc_y)/2+osc_y+previousSample/13, osc_x+i+1, (osc_y2-osc_y)/2+osc_y+waveView[i]/7, CommonPaints.OscilloscopePaint);
						previousSample = waveView[i];
					}
				}
				else
				{
					// With no view yet, a flat line marks silence across the strip.
					canvas.drawLine(osc_x,osc_y+(osc_y2-osc_y)/2,osc_x+oscilloScopeWidth,osc_y+(osc_y2-osc_y)/2,CommonPaints.OscilloscopePaint);
				}
			}
			else
			if(recordedPreView != null)
			{
				byte previousSample = 0;
				// Stepsize picks every n-th sample so about 227 segments fit: 454 samples give
				// step 2 and 227 segments.
				final int stepsize = (int)(recordedPreView.length/oscilloScopeWidth);
				for(int i=0;i<recordedPreView.length && i*stepsize<recordedPreView.length;++i)
				{
					canvas.drawLine(osc_x+i   , (osc_y2-osc_y)/2+osc_y+previousSample/13, osc_x+i+1, (osc_y2-osc_y)/2+osc_y+recordedPreView[i*stepsize]/7, CommonPaints.OscilloscopePaint);
					previousSample = recordedPreView[i*stepsize];
				}
				
				// 0.0044052863 times 227 is about 1, so the fade-in marker's top sits m_start
				// pixels right of osc_x and slants to the strip's bottom-left.
				canvas.drawLine(osc_x+oscilloScopeWidth*(0.0044052863f*m_start),osc_y,osc_x,osc_y2,CommonPaints.TextGlass);
				// The same factor puts the fade-out marker's top 227 - m_stop pixels from osc_x,
				// that is m_stop pixels from the right end.
				canvas.drawLine(osc_x+oscilloScopeWidth*(0.0044052863f*(oscilloScopeWidth-m_stop)),osc_y,osc_x+oscilloScopeWidth,osc_y2,CommonPaints.TextGlass);
			}
			else
			{
				canvas.drawLine(osc_x,osc_y+(osc_y2-osc_y)/2,osc_x+oscilloScopeWidth,osc_y+(osc_y2-osc_y)/2,CommonPaints.OscilloscopePaint);
			}
			
			// Positions set here are the ones the mouse handlers hit-test, so input before the
			// first draw uses the positions passed to the constructors.
			m_button_record.X = formX+formWidth-m_button_form_sound_exit.Width-padding-40;
			m_button_record.Y = osc_y2+5;
			m_button_record.drawCanvasButton(m_button_record, canvas);
			
			m_button_preview.X = formX+padding;
			m_button_preview.Y = formY+padding+63;
			m_button_preview.drawCanvasButton(m_button_preview, canvas);
			
			m_slider_start.Y = formY+100;
			m_slider_start.X = formX+10+50;
			m_slider_start.drawCanvasSlider(m_slider_start, canvas);
			canvas.drawText("Fade in",m_slider_start.X+25,m_slider_start.Y,CommonPaints.TextSmall);
			
			m_slider_stop.Y = m_slider_start.Y;
			m_slider_stop.X = m_slider_start.X+46;
			m_slider_stop.drawCanvasSlider(m_slider_stop, canvas);
			canvas.drawText("Fade out",m_slider_stop.X+25,m_slider_stop.Y,CommonPaints.TextSmall);

			m_button_form_sound_exit.X = formX+formWidth-m_button_form_sound_exit.Width-padding;
			m_button_form_sound_exit.Y = formY+formHeight-m_button_form_sound_exit.Height-padding;
			m_button_form_sound_exit.drawCanvasButton(m_button_form_sound_exit, canvas);
			
			m_button_form_sound_done.X = formX+formWidth-m_button_form_sound_exit.Width-padding-40;
			m_button_form_sound_done.Y = m_button_form_sound_exit.Y;
			m_button_form_sound_done.drawCanvasButton(m_button_form_sound_done, canvas);
		}
	}
}
