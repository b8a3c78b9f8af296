/*
 * Base for effect plugins: subclasses fill Attributes with keys and OriginalValues with defaults
 * in matching order, answer get, set and maximum queries by key as strings, and transform sample
 * arrays in GenerateSound.
 */
package telrilix.application.SoundEngine.mVE_Plugins;

import android.graphics.Canvas;

import java.util.ArrayList;

public abstract class _mVE_base {
	public ArrayList<String> Attributes = new ArrayList<String>();
	public ArrayList<String> OriginalValues = new ArrayList<String>();
	public abstract void SetAttribute(String attribute, String value);
	public abstract String GetAttribute(String attribute);
	public abstract String GetAttributeMaxValue(String attribute);
	public abstract int[] GenerateSound(int[] sound, boolean b);
	public String EffectName = "None";
	public void AdditionalDraw(Canvas c, float left, float top, float right, float bottom, ArrayList<String> SliderValue) {}
}
