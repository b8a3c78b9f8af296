/*
 * Reverb plugin exposing wet volume, decay and delay sample count by attribute key. ReverbTime has
 * no key here, so it stays at 50 and reaches SoundFunctions.ReverbAdvance as a fixed value.
 */
package telrilix.application.SoundEngine.mVE_Plugins;

import telrilix.application.SoundEngine.SoundFunctions;

public class Reverb extends _mVE_base{
	public float ReverbTime = 50f;
	public float Decay = .8f;
	public int DelaySamples = 15;
	public float ReverbVolyme = .15f;

    public Reverb(){
    	super();
    	EffectName = "Reverb";
    	Attributes.add("fReverb");
		Attributes.add("fDecay");
		Attributes.add("iSamples");
		// Defaults are stored in the same order as Attributes, so index i of OriginalValues
		// belongs to index i of Attributes.
		OriginalValues.add(ReverbVolyme+"");
		OriginalValues.add(Decay+"");
		OriginalValues.add(DelaySamples+"");
	}
	@Override
	public void SetAttribute(String attribute, String value) {
		if(attribute.equals("fReverb")){
			ReverbVolyme = Float.parseFloat(value);
		}
		else if(attribute.equals("fDecay")){
			Decay = Float.parseFloat(value);
		}
		else if(attribute.equals("fDry")){
			// fDry is accepted but ignored
		}
		else if(attribute.equals("iSamples")){
			DelaySamples = Integer.parseInt(value);
		}
	}

	@Override
	public String GetAttribute(String attribute) {
		// fDry reads back as "0" and reports a maximum of "0", matching SetAttribute ignoring it.
		return (attribute.equals("fReverb") ? 
				ReverbVolyme+"" : attribute.equals("fDry") ? 
						0+"" : attribute.equals("fDecay") ? 
								Decay+"" : attribute.equals("iSamples") ? 
										DelaySamples+"" : "0");
	}

	@Override
	public String GetAttributeMaxValue(String attribute) {
		// Slider ceilings: wet volume 0.15, decay 0.85, delay samples 30.
		return (attribute.equals("fReverb") ? 
				"0.15" : attribute.equals("fDry") ? 
						"0" : attribute.equals("fDecay") ? 
								"0.85" : attribute.equals("iSamples") ? 
										"30" : "0");
	}
	@Override
	public int[] GenerateSound(int[] sound, boolean reNewArray) {
		return SoundFunctions.ReverbAdvance(sound, ReverbTime, Decay, DelaySamples, ReverbVolyme, reNewArray);
	}
}
