/*
 * Distortion plugin with drive and output level settings. Rendering passes them to
 * SoundFunctions.Distortion, while AdditionalDraw plots the tanh transfer curve over a grid, using
 * the slider values being edited rather than the stored fields.
 */
package telrilix.application.SoundEngine.mVE_Plugins;

import android.graphics.Canvas;

import java.util.ArrayList;

import telrilix.application.SoundEngine.SoundFunctions;
import telrilix.application.helptools.CommonPaints;

public class Distortion extends _mVE_base {
	public float Dist = 4f;
	public float Output = 0.6f;
	public Distortion(){
		super();
		EffectName = "Distortion";
		Attributes.add("fDist");
		Attributes.add("fOutput");
		OriginalValues.add(Dist+"");
		OriginalValues.add(Output+"");
	}
	@Override
	public void SetAttribute(String attribute, String value) {
		if(attribute.equals("fDist")){
			Dist = Float.parseFloat(value);
		}
		else if(attribute.equals("fOutput")){
			Output = Float.parseFloat(value);
		}
	}

	@Override
	public String GetAttribute(String attribute) {
		return (attribute.equals("fDist") ? 
				Dist+"" : attribute.equals("fOutput") ? 
				Output+"" : "0");
	}

	@Override
	public String GetAttributeMaxValue(String attribute) {
		return (attribute.equals("fDist") ? 
				"20" : attribute.equals("fOutput") ? 
				"1" : "0");
	}
	@Override
	public int[] GenerateSound(int[] sound, boolean reNewArray) {
		return SoundFunctions.Distortion(sound, Dist, Output);
	}
	@Override
	public void AdditionalDraw(Canvas c, float left, float top, float right, float bottom, ArrayList<String> SliderValue) {
		
		// Slider values are read by position, in the same order as Attributes: index 0 is drive,
		// index 1 is output.
		float _dist = Float.parseFloat(SliderValue.get(0));
		float _output = Float.parseFloat(SliderValue.get(1));
		float os_x = left + 115;
		float os_y = top + 80;
		float w = 100;
		float h = 50;
    	c.drawRect(os_x, os_y, os_x + w, os_y + h, CommonPaints.BLACK);
    	// Grid lines every 4 pixels inside the 100 by 50 box.
    	for(int by = 0; by < h; by += 4){
    		c.drawLine(os_x, os_y+by, os_x + w, os_y + by, CommonPaints.BLUE_SHINE);
    	}
    	for(int bx = 0; bx < w; bx += 4){
    		c.drawLine(os_x+bx, os_y, os_x + bx, os_y + h, CommonPaints.BLUE_SHINE);
    	}
		// lp times xc equals 1 / w, so the tanh input is x × drive / 100; with drive 4, x = 25
		// gives tanh(1) ≈ 0.76 and the curve sits 0.76 × 50 × output pixels above the bottom.
		float lp = h / w;
    	float xc = 1.0f / (h);
    	
    	// tanh transfer curve of the distortion
    	float oy = os_y + h - (float)Math.tanh(xc * lp * 0 * _dist) * h * _output;
    	for(int x = 0; x < w; x ++){
	    	float y = os_y + h - (float)Math.tanh(xc * lp * x * _dist) * h * _output;
	    	c.drawLine(x + os_x, oy, x + os_x + 2, y, CommonPaints.OscilloscopePaint2);
	    	oy = y;
    	}
	}
}
