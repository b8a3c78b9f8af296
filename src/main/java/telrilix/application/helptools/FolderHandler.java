/*
 * Builds the app's folder tree on external storage and fills it with bundled raw resources.
 * InitializeContentFolders sets RootPath and StartupPath from the external storage directory,
 * creates the top folder and its subfolders, then copies a demo project and instrument and drum
 * samples into them. Any file already on disk is skipped. CreateFolderIfNotExist and
 * CopyFileIfNotExist both resolve their relative paths against RootPath, so
 * InitializeContentFolders must run before either is used. ClearTempFiles removes the .temp folder
 * under StartupPath through the recursive DeleteFile, and InitializeStatics resets ProjectFile.
 */
package telrilix.application.helptools;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import telrilix.application.Application;
import telrilix.application.R;

public class FolderHandler {
	
	/**
	 * Absolute external storage path ending in "/", and null until InitializeContentFolders runs.
	 * Every relative path in this class is appended to it directly, so it must keep its trailing
	 * slash.
	 */
	public static String RootPath = null;
	/**
	 * Reset to "Untitled" by InitializeStatics; nothing else in this class reads or writes it.
	 */
	public static String ProjectFile = "Untitled";//the oppened project file without extention
	
	/**
	 * The app's top folder: RootPath, then the folder name, then "/". It is set together with
	 * RootPath, and ClearTempFiles relies on the trailing slash to reach the .temp child.
	 */
	public static String StartupPath = null;
	
	/**
	 * Deletes the whole .temp folder, not only its contents, so the folder is absent until
	 * InitializeContentFolders creates it again. Call this after InitializeContentFolders, because
	 * StartupPath is null before then.
	 */
	public static void ClearTempFiles(){
		File toDel = new File(StartupPath + ".temp");
		// The result of DeleteFile is ignored, so a partial delete is not reported to the caller.
		if(toDel.exists()){
			FolderHandler.DeleteFile(toDel);
		}
	}
	
	/**
	 * Works depth-first, removing every child before the directory itself, because File.delete
	 * only removes empty directories. It returns false at the first child that fails, leaving
	 * later siblings and the parent in place; children already deleted stay deleted. For a plain
	 * file the loop is skipped and the result is that of delete.
	 */
	static boolean DeleteFile(File file) {
        if (file.isDirectory()) {
            String[] children = file.list();
            for (int i=0; i<children.length; i++) {
                boolean success = DeleteFile(new File(file, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return file.delete();
    }
	
	/**
	 * The two paths are set first because every helper call below builds on RootPath. The method
	 * can be run again: existing folders and files are left as they are, so only missing ones are
	 * restored.
	 */
	public static void InitializeContentFolders(){
		RootPath = Environment.getExternalStorageDirectory() + "/";
		StartupPath = RootPath + "Zquence Studio/";
		// mkdir creates only the last path segment, so each parent must exist before its children.
		// That is why the top folder comes first and each sample subfolder is created just before
		// its files are copied.
		CreateFolderIfNotExist("Zquence Studio");
		CreateFolderIfNotExist("Zquence Studio/Drums");
		CreateFolderIfNotExist("Zquence Studio/Instruments");
		CreateFolderIfNotExist("Zquence Studio/Instruments looped");
		CreateFolderIfNotExist("Zquence Studio/Audio samples");
		CreateFolderIfNotExist("Zquence Studio/Projects");
		CreateFolderIfNotExist("Zquence Studio/Exported waves");
		CreateFolderIfNotExist("Zquence Studio/Exported MIDIs");
		CreateFolderIfNotExist("Zquence Studio/.temp");
		
		// The resource stream is opened while evaluating the argument, even when the target
		// already exists. CopyFileIfNotExist closes it in both cases, so every resource opened
		// here has to be passed through that method.
		CopyFileIfNotExist("Zquence Studio/Projects/demo song.mProject"
				, Application.GetResources.openRawResource(R.raw.demo_song));
		
		// File drops the trailing "/", so this resolves to the same folder as the path without it.
		CreateFolderIfNotExist("Zquence Studio/Instruments looped/Bass lead/");
		CopyFileIfNotExist("Zquence Studio/Instruments looped/Bass lead/c1.wav"
				, Application.GetResources.openRawResource(R.raw.bass_leadc1));
		CopyFileIfNotExist("Zquence Studio/Instruments looped/Bass lead/c2.wav"
				, Application.GetResources.openRawResource(R.raw.bass_leadc2));
		CopyFileIfNotExist("Zquence Studio/Instruments looped/Bass lead/c3.wav"
				, Application.GetResources.openRawResource(R.raw.bass_leadc3));
		CopyFileIfNotExist("Zquence Studio/Instruments looped/Bass lead/c4.wav"
				, Application.GetResources.openRawResource(R.raw.bass_leadc4));
		CopyFileIfNotExist("Zquence Studio/Instruments looped/Bass lead/c5.wav"
				, Application.GetResources.openRawResource(R.raw.bass_leadc5));
		CopyFileIfNotExist("Zquence Studio/Instruments looped/Bass lead/c6.wav"
				, Application.GetResources.openRawResource(R.raw.bass_leadc6));
		CopyFileIfNotExist("Zquence Studio/Instruments looped/Bass lead/c7.wav"
				, Application.GetResources.openRawResource(R.raw.bass_leadc7));
		CopyFileIfNotExist("Zquence Studio/Instruments looped/Bass lead/c8.wav"
				, Application.GetResources.openRawResource(R.raw.bass_leadc8));
		CopyFileIfNotExist("Zquence Studio/Instruments looped/Bass lead/c9.wav"
				, Application.GetResources.openRawResource(R.raw.bass_leadc9));
		
		
		CreateFolderIfNotExist("Zquence Studio/Instruments looped/Cello/");
		CopyFileIfNotExist("Zquence Studio/Instruments looped/Cello/c1.wav"
				, Application.GetResources.openRawResource(R.raw.celloc1));
		CopyFileIfNotExist("Zquence Studio/Instruments looped/Cello/c2.wav"
				, Application.GetResources.openRawResource(R.raw.celloc2));
		CopyFileIfNotExist("Zquence Studio/Instruments looped/Cello/c3.wav"
				, Application.GetResources.openRawResource(R.raw.celloc3));
		
		
		CreateFolderIfNotExist("Zquence Studio/Instruments/Guitar acoustic/");
		CopyFileIfNotExist("Zquence Studio/Instruments/Guitar acoustic/c1.wav"
				, Application.GetResources.openRawResource(R.raw.guitar_acousticc1));
		CopyFileIfNotExist("Zquence Studio/Instruments/Guitar acoustic/c2.wav"
				, Application.GetResources.openRawResource(R.raw.guitar_acousticc2));
		CopyFileIfNotExist("Zquence Studio/Instruments/Guitar acoustic/c3.wav"
				, Application.GetResources.openRawResource(R.raw.guitar_acousticc3));
		CopyFileIfNotExist("Zquence Studio/Instruments/Guitar acoustic/c4.wav"
				, Application.GetResources.openRawResource(R.raw.guitar_acousticc4));
		
		
		CreateFolderIfNotExist("Zquence Studio/Instruments/Piano/");
		CopyFileIfNotExist("Zquence Studio/Instruments/Piano/c1.wav"
				, Application.GetResources.openRawResource(R.raw.pianoc1));
		CopyFileIfNotExist("Zquence Studio/Instruments/Piano/c2.wav"
				, Application.GetResources.openRawResource(R.raw.pianoc2));
		CopyFileIfNotExist("Zquence Studio/Instruments/Piano/c3.wav"
				, Application.GetResources.openRawResource(R.raw.pianoc3));
		CopyFileIfNotExist("Zquence Studio/Instruments/Piano/c4.wav"
				, Application.GetResources.openRawResource(R.raw.pianoc4));
		CopyFileIfNotExist("Zquence Studio/Instruments/Piano/c5.wav"
				, Application.GetResources.openRawResource(R.raw.pianoc5));
		CopyFileIfNotExist("Zquence Studio/Instruments/Piano/c6.wav"
				, Application.GetResources.openRawResource(R.raw.pianoc6));
		CopyFileIfNotExist("Zquence Studio/Instruments/Piano/c7.wav"
				, Application.GetResources.openRawResource(R.raw.pianoc7));
		
		
		CreateFolderIfNotExist("Zquence Studio/Instruments/Saw filtered/");
		CopyFileIfNotExist("Zquence Studio/Instruments/Saw filtered/c1.wav"
				, Application.GetResources.openRawResource(R.raw.saw_filtredc1));
		CopyFileIfNotExist("Zquence Studio/Instruments/Saw filtered/c2.wav"
				, Application.GetResources.openRawResource(R.raw.saw_filtredc2));
		CopyFileIfNotExist("Zquence Studio/Instruments/Saw filtered/c3.wav"
				, Application.GetResources.openRawResource(R.raw.saw_filtredc3));
		CopyFileIfNotExist("Zquence Studio/Instruments/Saw filtered/c4.wav"
				, Application.GetResources.openRawResource(R.raw.saw_filtredc4));
		CopyFileIfNotExist("Zquence Studio/Instruments/Saw filtered/c5.wav"
				, Application.GetResources.openRawResource(R.raw.saw_filtredc5));
		CopyFileIfNotExist("Zquence Studio/Instruments/Saw filtered/c6.wav"
				, Application.GetResources.openRawResource(R.raw.saw_filtredc6));
		CopyFileIfNotExist("Zquence Studio/Instruments/Saw filtered/c7.wav"
				, Application.GetResources.openRawResource(R.raw.saw_filtredc7));
		
		
		// The name on disk comes from the first argument, not from the resource name, so renaming
		// a resource does not change the name of the copied file.
		CreateFolderIfNotExist("Zquence Studio/Drums/Real/");
		CopyFileIfNotExist("Zquence Studio/Drums/Real/1kick.wav"
				, Application.GetResources.openRawResource(R.raw.real_drums1kick));
		CopyFileIfNotExist("Zquence Studio/Drums/Real/1kick_2.wav"
				, Application.GetResources.openRawResource(R.raw.real_drums1kick_2));
		CopyFileIfNotExist("Zquence Studio/Drums/Real/1kick_3.wav"
				, Application.GetResources.openRawResource(R.raw.real_drums1kick_3));
		CopyFileIfNotExist("Zquence Studio/Drums/Real/1kick_4.wav"
				, Application.GetResources.openRawResource(R.raw.real_drums1kick_4));
		
		CopyFileIfNotExist("Zquence Studio/Drums/Real/2snare.wav"
				, Application.GetResources.openRawResource(R.raw.real_drums2snare));
		CopyFileIfNotExist("Zquence Studio/Drums/Real/2snare_2.wav"
				, Application.GetResources.openRawResource(R.raw.real_drums2snare_2));
		CopyFileIfNotExist("Zquence Studio/Drums/Real/2snare_3.wav"
				, Application.GetResources.openRawResource(R.raw.real_drums2snare_3));
		CopyFileIfNotExist("Zquence Studio/Drums/Real/2snare_4.wav"
				, Application.GetResources.openRawResource(R.raw.real_drums2snare_4));
		
		CopyFileIfNotExist("Zquence Studio/Drums/Real/3hihat.wav"
				, Application.GetResources.openRawResource(R.raw.real_drums3hihat));
		CopyFileIfNotExist("Zquence Studio/Drums/Real/3hihat_2.wav"
				, Application.GetResources.openRawResource(R.raw.real_drums3hihat_2));
		CopyFileIfNotExist("Zquence Studio/Drums/Real/3hihat_3.wav"
				, Application.GetResources.openRawResource(R.raw.real_drums3hihat_3));
		CopyFileIfNotExist("Zquence Studio/Drums/Real/3hihat_4.wav"
				, Application.GetResources.openRawResource(R.raw.real_drums3hihat_4));
		CopyFileIfNotExist("Zquence Studio/Drums/Real/3hihat_5.wav"
				, Application.GetResources.openRawResource(R.raw.real_drums3hihat_5));
		CopyFileIfNotExist("Zquence Studio/Drums/Real/3hihat_6.wav"
				, Application.GetResources.openRawResource(R.raw.real_drums3hihat_6));
		
		CopyFileIfNotExist("Zquence Studio/Drums/Real/4hi.wav"
				, Application.GetResources.openRawResource(R.raw.real_drums4hi));
		CopyFileIfNotExist("Zquence Studio/Drums/Real/4hi_2.wav"
				, Application.GetResources.openRawResource(R.raw.real_drums4hi_2));
		CopyFileIfNotExist("Zquence Studio/Drums/Real/4hi_3.wav"
				, Application.GetResources.openRawResource(R.raw.real_drums4hi_3));
		CopyFileIfNotExist("Zquence Studio/Drums/Real/4hi_4.wav"
				, Application.GetResources.openRawResource(R.raw.real_drums4hi_4));
		
		CopyFileIfNotExist("Zquence Studio/Drums/Real/5hihat_open.wav"
				, Application.GetResources.openRawResource(R.raw.real_drums5hihat_open));
		
		CopyFileIfNotExist("Zquence Studio/Drums/Real/6tomb.wav"
				, Application.GetResources.openRawResource(R.raw.real_drums6tomb));
		CopyFileIfNotExist("Zquence Studio/Drums/Real/6tomb_2.wav"
				, Application.GetResources.openRawResource(R.raw.real_drums6tomb_2));
		CopyFileIfNotExist("Zquence Studio/Drums/Real/6tomb_3.wav"
				, Application.GetResources.openRawResource(R.raw.real_drums6tomb_3));
		CopyFileIfNotExist("Zquence Studio/Drums/Real/6tomb_4.wav"
				, Application.GetResources.openRawResource(R.raw.real_drums6tomb_4));
		
		
		
		CreateFolderIfNotExist("Zquence Studio/Drums/Trance/");
		CopyFileIfNotExist("Zquence Studio/Drums/Trance/1kick.wav"
				, Application.GetResources.openRawResource(R.raw.trance_drums1kick));
		CopyFileIfNotExist("Zquence Studio/Drums/Trance/1kick_2.wav"
				, Application.GetResources.openRawResource(R.raw.trance_drums1kick_2));
		CopyFileIfNotExist("Zquence Studio/Drums/Trance/1kick_3.wav"
				, Application.GetResources.openRawResource(R.raw.trance_drums1kick_3));
		CopyFileIfNotExist("Zquence Studio/Drums/Trance/1kick_4.wav"
				, Application.GetResources.openRawResource(R.raw.trance_drums1kick_4));
		
		CopyFileIfNotExist("Zquence Studio/Drums/Trance/2snare.wav"
				, Application.GetResources.openRawResource(R.raw.trance_drums2snare));
		CopyFileIfNotExist("Zquence Studio/Drums/Trance/2snare_2.wav"
				, Application.GetResources.openRawResource(R.raw.trance_drums2snare_2));
		CopyFileIfNotExist("Zquence Studio/Drums/Trance/2snare_3.wav"
				, Application.GetResources.openRawResource(R.raw.trance_drums2snare_3));
		CopyFileIfNotExist("Zquence Studio/Drums/Trance/2snare_4.wav"
				, Application.GetResources.openRawResource(R.raw.trance_drums2snare_4));
		
		CopyFileIfNotExist("Zquence Studio/Drums/Trance/3hihat.wav"
				, Application.GetResources.openRawResource(R.raw.trance_drums3hihat));
		CopyFileIfNotExist("Zquence Studio/Drums/Trance/3hihat_2.wav"
				, Application.GetResources.openRawResource(R.raw.trance_drums3hihat_2));
		CopyFileIfNotExist("Zquence Studio/Drums/Trance/3hihat_3.wav"
				, Application.GetResources.openRawResource(R.raw.trance_drums3hihat_3));
		CopyFileIfNotExist("Zquence Studio/Drums/Trance/3hihat_4.wav"
				, Application.GetResources.openRawResource(R.raw.trance_drums3hihat_4));
		
	}

	/**
	 * The path is relative to RootPath. The copy happens only when the target is absent, so an
	 * existing file is never overwritten, even if it differs from the resource. The stream is
	 * closed either way.
	 */
	private static void CopyFileIfNotExist(String FileToCreate, InputStream ResourseStream){
		// RootPath is prefixed with no separator added, so FileToCreate must not start with "/".
		File FileTest = new File(RootPath + FileToCreate);
		// Only existence is checked, so a zero-length or partial file left by an earlier failed
		// copy counts as present and is never replaced.
		if(!FileTest.exists()){
	        try {
				Binary.CopyResourceFileToGivenPath(FileTest, ResourseStream);
			} catch (IOException e) {
				// A failed copy is only logged, and initialization continues with the next file.
				e.printStackTrace();
			}
		}
		try {
			ResourseStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Creates a single folder level under RootPath. The mkdir result is ignored, so if the parent
	 * is missing the folder is not created, and later copies into it fail with an IOException that
	 * CopyFileIfNotExist logs.
	 */
	public static void CreateFolderIfNotExist(String foldername){

		File Folder = new File(RootPath + foldername);
		if(!Folder.exists()) Folder.mkdir();

	}
	
	/**
	 * Resets ProjectFile to its starting value without touching the paths, so it does not depend
	 * on the folders existing.
	 */
	public static void InitializeStatics(){
		ProjectFile = "Untitled";//the oppened project file without extention
	}
}
