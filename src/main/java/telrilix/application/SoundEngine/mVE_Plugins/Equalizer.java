/*
 * Three-band equalizer plugin: each band gain defaults to 1 with a maximum of 2 and is stored and
 * read back by attribute key. Rendering hands the three gains, with fixed constant parameters, to
 * SoundFunctions.Equalizer.
 */
package telrilix.application.SoundEngine.mVE_Plugins;

import telrilix.application.SoundEngine.SoundFunctions;

public class Equalizer extends _mVE_base {
	public float band1_gain = 1f;
	public float band2_gain = 1f;
	public float band3_gain = 1f;
	
	public Equalizer(){
		super();
		EffectName = "Equalizer";
		Attributes.add("fBand1");
		Attributes.add("fBand2");
		Attributes.add("fBand3");
		OriginalValues.add(band1_gain+"");
		OriginalValues.add(band2_gain+"");
		OriginalValues.add(band3_gain+"");
		
	}
	@Override
	public void SetAttribute(String attribute, String value) {
		// Keys other than the three band names are ignored; a malformed number throws
		// NumberFormatException.
		if(attribute.equals("fBand1")){
			band1_gain = Float.parseFloat(value);
		}
		else if(attribute.equals("fBand2")){
			band2_gain = Float.parseFloat(value);
		}
		else if(attribute.equals("fBand3")){
			band3_gain = Float.parseFloat(value);
		}
	}

	@Override
	public String GetAttribute(String attribute) {
		return (attribute.equals("fBand1") ? 
				band1_gain+"" : attribute.equals("fBand2") ? 
						band2_gain+"" : attribute.equals("fBand3") ? 
								band3_gain+"" : "0");
	}

	@Override
	public String GetAttributeMaxValue(String attribute) {
		return (attribute.equals("fBand1") ? 
				"2" : attribute.equals("fBand2") ? 
						"2" : attribute.equals("fBand3") ? 
								"2" : "0");
	}
	
	@Override
	public int[] GenerateSound(int[] sound, boolean reNewArray) {
		// Only the three gains vary between calls; the other numeric arguments are the same every
		// time.
		return SoundFunctions.Equalizer(sound, 5080, 20000, 480000, band1_gain, band2_gain, band3_gain);
	}

}
