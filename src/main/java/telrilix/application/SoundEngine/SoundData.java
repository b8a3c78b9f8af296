/*
 * Loads a folder of WAV files as a sound bank. The first character of the argument picks the
 * folder and the Type: i, l or d. Each file is parsed with SoundFile.Generate and added to
 * Children, and Children is then sorted by path through File's ordering.
 */
package telrilix.application.SoundEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import telrilix.application.helptools.FolderHandler;

public class SoundData {
	
	// 0 = instrument
	// 1 = one shot
	// 2 = loop
	public byte Type = 0;
	
	public ArrayList<SoundFile> Children = new ArrayList<SoundFile>();
	
	public SoundData() 
	{
		
	}
	
	public boolean LoadSoundBank(String FolderPath)
	{
		try 
		{
			File dir = null;
			
			if(FolderPath.startsWith("i"))
			{
				dir = new SoundFile(FolderHandler.StartupPath + "Instruments/" + FolderPath.substring(1));
				Type = 0;
			}
			else if(FolderPath.startsWith("l"))
			{
				dir = new SoundFile(FolderHandler.StartupPath + "Instruments looped/" + FolderPath.substring(1));
				Type = 2;
			}
			else if(FolderPath.startsWith("d"))
			{
				dir = new SoundFile(FolderHandler.StartupPath + "Drums/" + FolderPath.substring(1));
				Type = 1;
			}
			
			// Any other first character leaves dir null, and the exception from this call returns
			// false. Children is never cleared, so files from earlier calls, or from a call that
			// failed partway, stay in the list.
			File[] files = dir.listFiles();
			
			SoundFile[] soundFiles = new SoundFile[files.length];
			
			for(int i = 0; i < files.length; i++)
			{
				soundFiles[i] = new SoundFile(files[i].getPath());
				// A file that fails to parse only gets Success set to false, and it is still added
				// to the bank.
				soundFiles[i].Generate();
				Children.add(soundFiles[i]);
			}
			
			Collections.sort(Children);
			
			return true;
		} catch(Exception e)
		{
			return false;
		}
	}
}
