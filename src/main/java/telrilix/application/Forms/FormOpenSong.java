/*
 * Shows a centred dialog that lists the plain files in the Projects folder under
 * FolderHandler.StartupPath and loads the one the user picks. Show clears the list and refills it,
 * prefixing each name with "p" to mark it as a project entry. Releasing on Done while the list has
 * items calls Open, which stops playback, loads the file through ProjectFormat and records its
 * name without the extension as the current project. OnDraw centres the panel and places the
 * buttons and listbox on every frame; input then hits those positions.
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

import telrilix.application.Application;
import telrilix.application.Conversions.ProjectFormat;
import telrilix.application.FormComponents.Button;
import telrilix.application.FormComponents.Listbox;
import telrilix.application.R;
import telrilix.application.helptools.CommonPaints;
import telrilix.application.helptools.FolderHandler;

public class FormOpenSong {

	Bitmap m_form_panel = null;
	Button m_button_form_sound_exit = null;
	Button m_button_form_sound_done = null;
	
	Listbox m_listbox_files = null;
	
	Paint m_button_text = null;
	
	public boolean Enable = false;
	
	float screenWidth = 0;
	float screenHeight = 0;
	float formWidth = 0;
	float formHeight = 0;
	float formX = 0;
	float formY = 0;
	float padding = 20;
	
	public FormOpenSong(Resources res)
	{
		m_form_panel = BitmapFactory.decodeResource(res, R.drawable.form_base_400x400);
		m_button_form_sound_exit = new Button(BitmapFactory.decodeResource(res, R.drawable.button_exit), BitmapFactory.decodeResource(res, R.drawable.button_exit_pressed), -1, -1);
		m_button_form_sound_done = new Button(BitmapFactory.decodeResource(res, R.drawable.button_done), BitmapFactory.decodeResource(res, R.drawable.button_done_pressed), -1, -1);
		
		m_button_text = new Paint();
		m_listbox_files = new Listbox();
		
		formWidth = m_form_panel.getWidth();
		formHeight = m_form_panel.getHeight();

		m_listbox_files.Width = 145;
		m_listbox_files.Height = 205;
		
		m_listbox_files.Enable = true;
		m_listbox_files.TextHorizontOffset = -6;
	}
	
	public void Show()
	{
		Enable = true;
		// LoadFiles clears the list again, so an empty or missing folder still leaves no stale
		// entries.
		m_listbox_files.Clear();
		
		m_button_text.setAntiAlias(true);
		m_button_text.setColor(Color.argb(255, 0, 170, 255));
		m_button_text.setTextAlign(Paint.Align.CENTER);
	
		LoadProjectFiles();

	}
	public void Close()
	{
		Enable = false;
	}
	
	public void MouseInput_down(int X, int Y)
	{
		if(Enable) 
		{	
			m_listbox_files.MouseInput_down(X, Y);
			m_button_form_sound_exit.SelectIfMouseOver(X, Y);
			m_button_form_sound_done.SelectIfMouseOver(X, Y);
		}
	}
	public void MouseInput_move(int X, int Y)
	{
		if(Enable) 
		{	
			m_listbox_files.MouseInput_move(X, Y);
		}
	}
	public void MouseInput_up(int X, int Y)
	{
		if(Enable) 
		{
			m_listbox_files.MouseInput_up(X, Y);
			
			if(m_button_form_sound_exit.IsPressed(X, Y))
			{
				Close();
			}
			else if(m_button_form_sound_done.IsPressed(X, Y))
			{
				// Open runs only when the list holds at least one entry; with an empty list Done
				// does nothing and the form stays open.
				if(m_listbox_files.Items.size() > 0)
				{
					Open();
					Close();
				}
			}
			m_button_form_sound_exit.Pressed = false;
			m_button_form_sound_done.Pressed = false;
		}
	}
	
	public void Open()
	{
		// Panel buttons are re-enabled and the sound tracker is stopped before the new project
		// replaces the current one.
		Application.This.m_panel.EnableAllButtons();
		Application.This.m_panel.midiArea.m_soundTracker.Stop();
		
		String Selected = m_listbox_files.GetSelectedItem();
		// Load project file/files
		if(Selected.startsWith("p"))
		{
			ProjectFormat pf = new ProjectFormat(FolderHandler.StartupPath + "Projects/" + Selected.substring(1));
			pf.Load();
			
			FolderHandler.ProjectFile = Selected.substring(1, Selected.lastIndexOf("."));
		}
		
	}
	
	private void LoadProjectFiles()
	{
		LoadFiles(FolderHandler.StartupPath +"Projects", "p");
	}
	
	private void LoadFiles(String Folders, String ID)
	{
		m_listbox_files.Clear();
		
		File dir = new File(Folders);
		if(dir != null)
		{
			
			// When the folder does not exist, the listbox stays empty and Done has no effect.
			if(dir.exists())
			{	
				// File.list gives no guaranteed order, so the listbox shows entries in whatever
				// order the file system returns them.
				String names[] = dir.list();
				
				ArrayList<String> children = new ArrayList<String>();
				
				// remove folders
				for(int i = 0; i < names.length; i++)
				{
					// Subfolders are left out, so only plain files can be opened.
					File file = new File(Folders + "/" + names[i]);
					if(!file.isDirectory())
					{
						children.add(names[i]);
					}
				}
				
				// add to list; prepend with project id:
				for (int i = 0; i < children.size(); i++)
				{
					m_listbox_files.Add(ID + children.get(i));
				}
			}	
		}
	}

	
	public void OnDraw(Canvas canvas)
	{
		if(Enable)
		{	
			screenWidth = canvas.getWidth();
			screenHeight = canvas.getHeight();
			formX = (screenWidth/2) - (formWidth/2);
			formY = (screenHeight/2) - (formHeight/2);
			
			// Draws the panel at the same centred point as formX/formY, computed here from the
			// bitmap size.
			canvas.drawBitmap(m_form_panel, (screenWidth/2) - (m_form_panel.getWidth()/2),(screenHeight/2) - (m_form_panel.getHeight()/2), null);
			canvas.drawText("Open song", formX + 20, formY + 30, CommonPaints.OscilloscopePaint);
			
			m_button_form_sound_exit.X = formX + formWidth - m_button_form_sound_exit.Width - padding;
			m_button_form_sound_exit.Y = formY + formHeight - m_button_form_sound_exit.Height - padding;
			Button.drawCanvasButton(m_button_form_sound_exit, canvas);	
			
			m_button_form_sound_done.X = formX + formWidth - m_button_form_sound_exit.Width - padding-40;
			m_button_form_sound_done.Y = m_button_form_sound_exit.Y;
			Button.drawCanvasButton(m_button_form_sound_done, canvas);	
			
			
			// draw list with files
			m_listbox_files.X = formX + padding;
			// The extra 20 px keeps the list below the "Open song" title.
			m_listbox_files.Y = formY + padding + 20;
			m_listbox_files.OnDraw(canvas);
		}
	}
	
}
