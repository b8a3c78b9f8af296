/*
 * Delay effect plugin: holds four tunable settings, exposes them by attribute key as strings, and
 * on each render turns the delay setting and the global tempo into a sample offset for
 * SoundFunctions.Delay.
 */
package telrilix.application.SoundEngine.mVE_Plugins;

import telrilix.application.SoundEngine.SoundFunctions;
import telrilix.application.SoundEngine.SoundTracker;

public class Delay extends _mVE_base {
	/**
	 * Delay multiplier, parsed as an int; its slider maximum is 8.
	 */
	public int DelayTime = 3;
	public float Decay = 0.3f;
	public float freq_low = 0.6f;
	public float freq_high = 1f;
	public Delay(){
		super();
		EffectName = "Delay";
		Attributes.add("tDelayTime");
		Attributes.add("fDecay");
		Attributes.add("fLow");
		Attributes.add("fHigh");
		OriginalValues.add(DelayTime+"");
		OriginalValues.add(Decay+"");
		OriginalValues.add(freq_low+"");
		OriginalValues.add(freq_high+"");
	}
	@Override
	public void SetAttribute(String attribute, String value) {
		// Unknown keys change nothing; a malformed number throws NumberFormatException.
		if(attribute.equals("tDelayTime")){
			DelayTime = Integer.parseInt(value);
		}
		else if(attribute.equals("fDecay")){
			Decay = Float.parseFloat(value);
		}
		else if(attribute.equals("fLow")){
			freq_low = Float.parseFloat(value);
		}
		else if(attribute.equals("fHigh")){
			freq_high = Float.parseFloat(value);
		}
	}

	@Override
	public String GetAttribute(String attribute) {
		return (attribute.equals("tDelayTime") ? 
				DelayTime+"" : attribute.equals("fDecay") ? 
				Decay+"" : attribute.equals("fLow") ? 
						freq_low+"" : attribute.equals("fHigh") ? 
								freq_high+"" : "0");
	}

	@Override
	public String GetAttributeMaxValue(String attribute) {
		return (attribute.equals("tDelayTime") ? 
				"8" : attribute.equals("fDecay") ? 
				"0.5" : attribute.equals("fLow") ? 
						"1" : attribute.equals("fHigh") ? 
								"1" : "0");
	}
	/**
	 * The offset is 1024 × DelayTime × (int)(32 × Tempo); with DelayTime 3 and 32 × Tempo
	 * truncating to 16 it is 1024 × 3 × 16 = 49152, and DelayTime 0 gives 0.
	 */
	@Override
	public int[] GenerateSound(int[] sound, boolean reNewArray) {
		// delay length derived from the tempo and the DelayTime setting
		int _delayTime = 32 * 32 * DelayTime * (int)(32f * SoundTracker.Tempo);
		
		return SoundFunctions.Delay(sound, _delayTime,Decay, freq_low, freq_high,reNewArray);
	}

}
