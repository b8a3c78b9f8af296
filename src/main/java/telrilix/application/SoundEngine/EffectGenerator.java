/*
 * Holds the settings of one effect slot: a name matched against FXModule.EffectPlugins and three
 * lists of attribute names, current values and maximum values that share one index. CreateEffect
 * fills the lists from the first plugin whose EffectName matches. The getters and the setter look
 * an attribute up by its name and use that position in the other lists. AdditionalDraw passes
 * drawing on to the matching plugin.
 */
package telrilix.application.SoundEngine;

import android.graphics.Canvas;

import java.util.ArrayList;

import telrilix.application.SoundEngine.mVE_Plugins._mVE_base;

public class EffectGenerator 
{
	public String RefEffectName = null;
	public ArrayList<String> Attributes = new ArrayList<String>();
	public ArrayList<String> Values = new ArrayList<String>();
	
	private ArrayList<String> m_maxValues = new ArrayList<String>();
	
	/**
	 * Clear runs first, so a name that matches no plugin leaves all three lists empty while
	 * RefEffectName still holds the name.
	 */
	public void CreateEffect(String refEffectName)
	{
		Clear();
		RefEffectName = refEffectName;
		
		for(_mVE_base fx : FXModule.EffectPlugins)
		{
			if(fx.EffectName.equals(RefEffectName))
			{
				Attributes.addAll(fx.Attributes);
				final int size = fx.Attributes.size();
				for (int i = 0; i < size; i++) 
				{
					Values.add(fx.OriginalValues.get(i));
					m_maxValues.add(fx.GetAttributeMaxValue(Attributes.get(i)));
				}
				
				break;
			}
		}
	}
	
	public void Clear()
	{
		RefEffectName = null;
		Attributes.clear();
		Values.clear();
		m_maxValues.clear();
	}
	
	/**
	 * Every entry with the given name is updated, so duplicate names all get the value; an unknown
	 * name changes nothing.
	 */
	public void SetAttribute(String attribute, String value)
	{
		int i = 0;
		for(String att : Attributes)
		{
			if(att.equals(attribute))
				Values.set(i, value);
			i++;
		}
	}
	
	/**
	 * Returns the value at the first matching position, or null when no attribute has that name.
	 */
	public String GetAttribute(String attribute)
	{
		int i = 0;
		for(String att : Attributes)
		{
			if(att.equals(attribute))
				return Values.get(i);
			
			i++;
		}
		
		return null;
	}
	
	public String GetAttributeMaxValue(String attribute)
	{
		int i = 0;
		for(String att : Attributes)
		{
			if(att.equals(attribute))
				return m_maxValues.get(i);
			i++;
		}
		
		return null;
	}
	
	public void AdditionalDraw(Canvas canvas, float left, float top, float right, float bottom, ArrayList<String> sliderValue)
	{
		for(_mVE_base fx : FXModule.EffectPlugins)
		{
			if(fx.EffectName.equals(RefEffectName))
			{
				fx.AdditionalDraw(canvas, left, top, right, bottom, sliderValue);
				break;
			}
		}
	}
}
