/*
 * Sidechain plugin with one volume setting. Rendering passes it, with a period derived from the
 * global tempo, to SoundFunctions.Sidechaining, while AdditionalDraw previews the ramp shape from
 * the slider value being edited.
 */
package telrilix.application.SoundEngine.mVE_Plugins;

import android.graphics.Canvas;

import java.util.ArrayList;

import telrilix.application.SoundEngine.SoundFunctions;
import telrilix.application.SoundEngine.SoundTracker;
import telrilix.application.helptools.CommonPaints;

public class Sidechaining extends _mVE_base {
	public float Volyme = 0f;
    public Sidechaining(){
    	super();
    	EffectName = "Sidechaining";
    	
    	Attributes.add("fVolyme");
		OriginalValues.add(Volyme+"");
	}
	@Override
	public void SetAttribute(String attribute, String value) {
		if(attribute.equals("fVolyme")){
			Volyme = Float.parseFloat(value);
		}
	}

	@Override
	public String GetAttribute(String attribute) {
		return (attribute.equals("fVolyme") ? 
				Volyme+"" : "0");
	}

	@Override
	public String GetAttributeMaxValue(String attribute) {
		return (attribute.equals("fVolyme") ? 
				"1" : "0");
	}
	@Override
	public int[] GenerateSound(int[] sound, boolean reNewArray) {
		// The period is (int)(32 × Tempo) × 128; if 32 × Tempo truncates to 16 the period is 2048.
		return SoundFunctions.Sidechaining(sound, (int)(32f * SoundTracker.Tempo)*32*4, Volyme);
	}
	@Override
	public void AdditionalDraw(Canvas c, float left, float top, float right, float bottom, ArrayList<String> SliderValue) {
		float _volyme = Float.parseFloat(SliderValue.get(0));
		
		float os_x = left + 80;
		float os_y = top + 70;
		
		float w = 80;
		float h = 120;
		
    	c.drawRect(os_x, os_y, os_x + w, os_y + h, CommonPaints.BLACK);
    	for(int by = 0; by < h; by += 4){
    		c.drawLine(os_x, os_y+by, os_x + w, os_y + by, CommonPaints.BLUE_SHINE);
    	}
    	for(int bx = 0; bx < w; bx += 4){
    		c.drawLine(os_x+bx, os_y, os_x + bx, os_y + h, CommonPaints.BLUE_SHINE);
    	}
		
    	float xc = 1.0f / (h);
    	// ramp drawn from right to left, its slope shrinks as the volume rises
    	float oy = os_y + xc * 0 * (h * 1.5f *(1f-_volyme)) ;
    	for(int x = 0; x < w; x ++){
	    	// xc cancels the h factor, so y = os_y + 1.5 × x × (1 − volume); at volume 0 and x =
	    	// 79 it sits 118.5 pixels down, near the 120-pixel bottom, and at volume 1 the line
	    	// stays on the top edge.
	    	float y = os_y + xc * x * (h * 1.5f *(1f-_volyme)) ;
	    	// x counts leftward from the right edge, so the curve starts at the top right and
	    	// drops toward the left.
	    	c.drawLine( os_x + w - x, oy, os_x + w - x - 1, y, CommonPaints.OscilloscopePaint2);
	    	oy = y;
    		
    	}
	}
}
