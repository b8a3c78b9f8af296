/*
 * Places a pattern on a track at a start position with a width. Its unique ID comes from a static
 * counter that starts at -1, so the first reference gets 0. After SetHighestID(n), the next
 * reference gets n+1.
 */
package telrilix.application.SoundEngine;

public class Reference {
	private static int uniqID = -1;
	public Track RefTrack;
	public int ID ;
	public int Start ;
	public int Width = 64;
	public boolean Selected ;
	public Pattern RefPattern ;
	public int prio = 0;
	public int _prepareWidth = 64;
	public int ColorAlpha = 0xFFFFFFFF;
	
	public int refGeneratedSoundLength = 0;
	
	public Reference(Track refTrack)
	{
		uniqID++;
		this.ID = uniqID;
		this.RefTrack = refTrack;
	}
	
	public static void SetHighestID(int highestRefID)
	{
		uniqID = highestRefID;
	}
	public static int GetHighestID()
	{
		return uniqID;
	}
}
