/*
 * Runs a sample buffer through up to four effect slots in turn. EffectPlugins is a static list
 * shared by every module and is filled by InitializeEffectsPlugins. CalculateEffects takes the
 * slots in order 0 to 3. For each one it copies the slot's attribute values into the shared plugin
 * with the same name, then replaces the buffer with that plugin's GenerateSound result. The plugin
 * objects are shared, so each one keeps whatever values the last slot wrote into it.
 */
package telrilix.application.SoundEngine;

import java.util.ArrayList;

import telrilix.application.SoundEngine.mVE_Plugins.Delay;
import telrilix.application.SoundEngine.mVE_Plugins.Distortion;
import telrilix.application.SoundEngine.mVE_Plugins.Equalizer;
import telrilix.application.SoundEngine.mVE_Plugins.Reverb;
import telrilix.application.SoundEngine.mVE_Plugins.Sidechaining;
import telrilix.application.SoundEngine.mVE_Plugins.StereoSplitters;
import telrilix.application.SoundEngine.mVE_Plugins._mVE_base;

public class FXModule 
{
	public static ArrayList<_mVE_base> EffectPlugins = new ArrayList<_mVE_base>();
	
	public boolean Enable;
	public float Volyme = 1;
	public float VolymeOffset = 0;
	public float Pan = 1;
	public float PanOffset = 1;
	public EffectGenerator[] Effects = new EffectGenerator[4];
	
	public FXModule()
	{
		for(int i = 0; i < 4; i++)
			Effects[i] = new EffectGenerator();
	}
		
	public static void InitializeEffectsPlugins()
	{
		EffectPlugins.clear();
		EffectPlugins.add(new Reverb());
		EffectPlugins.add(new Delay());
		EffectPlugins.add(new Distortion());
		EffectPlugins.add(new Equalizer());
		EffectPlugins.add(new StereoSplitters());
		EffectPlugins.add(new Sidechaining());
	}
	
	public int[] CalculateEffects(int[] sound)
	{
		return CalculateEffects(sound, false);
	}
	
	/**
	 * When Enable is false the input array is returned untouched. A slot whose name matches no
	 * plugin adds nothing to the chain.
	 */
	public int[] CalculateEffects(int[] sound, boolean ReNewArray)
	{
		if(Enable)
		{
			for(int i = 0; i < 4; i++)
			{
				for(_mVE_base effect : EffectPlugins)
				{
					if(effect.EffectName.equals(Effects[i].RefEffectName))
					{
						int attIndex = 0;
						for(String att : Effects[i].Attributes)
						{
							effect.SetAttribute(att, Effects[i].Values.get(attIndex));
							attIndex++;
						}
						
						sound = effect.GenerateSound(sound, ReNewArray);
						break;
					}
				}
			}
			return sound;
		}
		return sound;
	}
	
	/**
	 * Maps value in 0..maxDiff to a factor: inverted gives value/maxDiff, otherwise 1 -
	 * value/maxDiff. With maxDiff 100 and value 25 this gives 0.25 or 0.75.
	 */
	public void SetVolyme(float value, float maxDiff, boolean invert)
	{
		if(invert)
			Volyme = (1.0f/maxDiff) * value;
		else
			Volyme = -((1.0f/maxDiff) * value) + 1;
	}
	
	/**
	 * The inverted form gives 2*value/maxDiff - 1, in -1..1. The other form gives 2 -
	 * 2*value/maxDiff, in 0..2. With maxDiff 100 and value 25 these are -0.5 and 1.5.
	 */
	public void SetPan(float value, float maxDiff, boolean invert)
	{
		if(invert)
			Pan = ((1.0f/maxDiff) * value) * 2 - 1;
		else
			Pan = -(((1.0f/maxDiff) * value) * 2 - 1) + 1;
	}
	
	public float GetVolymeWidthOffset()
	{
		return Volyme * VolymeOffset;
	}
}
