/*
 * Stereo splitter plugin with one separation setting from 0 to 1, stored by attribute key and
 * passed to SoundFunctions.StereoSplitter as a short.
 */
package telrilix.application.SoundEngine.mVE_Plugins;

import telrilix.application.SoundEngine.SoundFunctions;

public class StereoSplitters extends _mVE_base {
	public float Separator = 0f;
    public StereoSplitters(){
    	super();
    	EffectName = "StereoSplitters";
    	
    	Attributes.add("fSeparator");
		OriginalValues.add(Separator+"");
	}
	@Override
	public void SetAttribute(String attribute, String value) {
		if(attribute.equals("fSeparator")){
			Separator = Float.parseFloat(value);
		}
	}

	@Override
	public String GetAttribute(String attribute) {
		return (attribute.equals("fSeparator") ? 
				Separator+"" : "0");
	}

	@Override
	public String GetAttributeMaxValue(String attribute) {
		return (attribute.equals("fSeparator") ? 
				"1" : "0");
	}
	@Override
	public int[] GenerateSound(int[] sound, boolean reNewArray) {
		// Scaled by 1000 and truncated: 0.5 becomes 500, and the maximum of 1 becomes 1000.
		return SoundFunctions.StereoSplitter(sound, (short)(Separator * 1000f));
	}
}
