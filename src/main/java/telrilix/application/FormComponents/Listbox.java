/*
 * Draws a scrolling list of strings on a canvas and lets touch input scroll it and pick an item.
 * MouseInput_down records where a press starts inside the box. MouseInput_move scrolls by whole
 * 15-pixel rows while the press is held. MouseInput_up treats a short press as a tap and selects
 * the row under it. Next and Previous step the selection and step over an item that starts with
 * ".". OnDraw paints the visible rows, the scroll arrows and the selector band from the same
 * scroll offset and 15-pixel row height.
 */
package telrilix.application.FormComponents;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;

import java.util.ArrayList;

public class Listbox
{
	public boolean Enable = false;
	public float X = 0;
	public float Y = 0;
	public float Width = 0;
	public float Height = 0;
	public ArrayList<String> Items = new ArrayList<String>();
	/**
	 * Index into Items, or -1 when Next or Previous run on an empty list; GetSelectedItem reads
	 * Items at this index, so it must be in range first.
	 */
	public int SelectedItem = 0;
	public boolean SelectorVisible = true;
	/**
	 * Number of rows drawn at once, and also the item count above which dragging scrolls the list.
	 */
	public int MaxIndexViewPerPage = 13;
	/**
	 * Shifts only the item text to the right of X; the background and selector still start at X.
	 */
	public int TextHorizontOffset = 0;
	
	private Paint m_backcolor = new Paint();
	private Paint m_selectcolor = new Paint();
	private Paint m_textcolor = new Paint();
	
	public Listbox()
	{
		m_backcolor.setColor(Color.BLACK);
		m_textcolor.setColor(Color.argb(255, 0, 170, 255));
		m_selectcolor.setColor(Color.argb(100, 0, 170, 255));
		m_textcolor.setTextSize(10);
		m_textcolor.setAntiAlias(true);
		m_textcolor.setTypeface(Typeface.MONOSPACE);
	}
			
	public boolean IsMouseOver(int x, int y)
	{
		if(!Enable)
			return false;
		
	    return (x  >= X && x <= X + Width && y >= Y && y <= Y + Height);
	}
	
	public void ResetSelections()
	{
		m_list_offsetter = 0;
		SelectedItem = 0;
	}
	
	/**
	 * m_mouse_startY moves to the finger after each scroll step, while the absolute start stays at
	 * the press point for the tap test in MouseInput_up.
	 */
	private boolean m_mouseHolding = false;
	private float m_mouse_startX = 0;
	private float m_mouse_startY = 0;
	
	private float m_absolute_startX = 0;
	private float m_absolute_startY = 0;
	
	/**
	 * Index of the first drawn row; MouseInput_move keeps it between 0 and Items.size() -
	 * MaxIndexViewPerPage.
	 */
	private int m_list_offsetter = 0;
	
	public void MouseInput_down(int x, int y)
	{
		
		if(!Enable)
			return;
		
		if(x  >= X && x <= X + Width && y >= Y && y <= Y + Height)
		{
			m_mouseHolding = true;
			m_mouse_startX = x;
			m_mouse_startY = y;
			m_absolute_startX = x;
			m_absolute_startY = y;
		}
	}
	
	public void MouseInput_move(int x, int y)
	{
		if(!Enable)
			return;
		
		if(m_mouseHolding)
		{
			// Example: a drag 32 pixels upward gives -32/15 = -2.13, cast to -2 and negated to 2,
			// so the list scrolls 2 rows down. A move under 15 pixels gives 0 and leaves the start
			// point alone, so small moves add up.
			int move = -(int)((y - m_mouse_startY) / 15.0f);
			if(move != 0)
			{
				//Move;
				if(Items.size() > MaxIndexViewPerPage)
				{
					m_list_offsetter += move;
					
					if(m_list_offsetter < 0)
					{
						m_list_offsetter = 0;
					}else
					if(m_list_offsetter > Items.size() - MaxIndexViewPerPage)
					{
						m_list_offsetter = Items.size() - MaxIndexViewPerPage;
					}
				}
				// The start resets to the finger only after a step, so any leftover part of a row
				// is dropped (2 pixels in the 32-pixel example).
				m_mouse_startY = y;
			}
		}
		
	}
	
	public void MouseInput_up(int x, int y)
	{
		if(!Enable)
			return;
		
		float dx = x - m_absolute_startX;
		float dy = y - m_absolute_startY;
		
		// A press on the list moved under 10 pixels on both axes counts as a tap, not a drag.
		if(m_mouseHolding && dx < 10 && dx > -10 && dy < 10 && dy > -10)
		{
			// Converts the tap's height into a row index. Example: a tap 40 pixels below Y gives
			// 40/15 = 2.67, cast to 2, plus the scroll offset.
			int selected = (int)((y - Y) / 15.0f ) + m_list_offsetter;
			
			Log.d("hej", "Robin: x:" + dx + ", y:" + dy);
			
			// Starting at -1 makes the first Next land on 0. The loop runs at most Items.size()
			// times, and Next steps over "." items and clamps at the last item, so the result may
			// be the row after the tapped one or the last item.
			SelectedItem = -1;
			for (int i = 0, count = Items.size() ; i < count ; i++) 
			{
			     Next();
			     if(SelectedItem >= selected)
			    	 break;
			}
		}
		m_mouseHolding = false;
	}
	
	/**
	 * Example with items [a, .b] at index 0: the index goes to 1, ".b" pushes it to 2, which is
	 * past the end, so it drops back 2 to 0.
	 */
	public void Next()
	{
		SelectedItem++;
		if(SelectedItem > Items.size()-1)
		{
			SelectedItem = Items.size()-1;
		}
		
		if(Items.size() == 0)
		{
			SelectedItem = -1;
			return;
		}
		
		if(GetSelectedItem().startsWith("."))
		{
			SelectedItem++;
			if(SelectedItem > Items.size()-1)
				SelectedItem -= 2;
		}
	}
	
	/**
	 * Mirror of Next. Example with items [.a, b] at index 1: the index goes to 0, ".a" pushes it
	 * to -1, and adding 2 gives 1.
	 */
	public void Previous()
	{
		SelectedItem--;
		if(SelectedItem < 0)
		{
			SelectedItem = 0;
		}
		
		if(Items.size() == 0)
		{
			SelectedItem = -1;
			return;
		}
		
		if(GetSelectedItem().startsWith("."))
		{
			SelectedItem--;
			if(SelectedItem < 0)
				SelectedItem += 2;
		}
	}
	
	/**
	 * ArrayList.get throws IndexOutOfBoundsException when SelectedItem is -1 or past the end.
	 */
	public String GetSelectedItem()
	{
		return Items.get(SelectedItem);
	}
	
	public void Clear()
	{
		Items.clear();
	}

	public void Add(String item)
	{
		Items.add(item);
	}
	
	/**
	 * Looks for an exact match. On an empty list the loop does not run and the fallback gives
	 * min(1, -1) = -1. When nothing matches, the fallback is index 1, or 0 when there is a single
	 * item.
	 */
	public void TrySelect(String value)
	{
		if(value == null)
			return;
		
		boolean found = false;
		// The search starts at index 0 and steps with Next, so "." items are passed over.
		SelectedItem = 0;
		for (int i = 0, count = Items.size() ; i < count ; i++) 
		{
		     if(Items.get(SelectedItem).equals(value))
		     {
		    	 found = true;
		    	 break;
		     }
		     
		     Next();
		}
		
		if(!found)
		{
			SelectedItem = Math.min(1, Items.size() - 1);
		}
	}
	
	/**
	 * Same search as TrySelect, but it matches the first reached item that contains value as a
	 * substring.
	 */
	public void TrySelectContained(String value)
	{
		if(value == null)
			return;
		
		boolean found = false;
		SelectedItem = 0;
		for (int i = 0, count = Items.size() ; i < count ; i++) 
		{
		     if(Items.get(SelectedItem).contains(value))
		     {
		    	 found = true;
		    	 break;
		     }
		     
		     Next();
		}
		
		if(!found)
		{
			SelectedItem = Math.min(1, Items.size() - 1);
		}
	}

	public void OnDraw(Canvas canvas) 
	{
		if(!Enable)
			return;
		
		//Draw background
		canvas.drawRect(X, Y, X + Width, Y + Height, m_backcolor);
		
		//Draw items with selected
		// Draws only the rows from the offset up to MaxIndexViewPerPage of them. Row i's baseline
		// is 14 pixels below its row top, and its row top is (i - offset)*15 pixels below Y.
		for (int i = m_list_offsetter, count = Items.size() ; (i < count) && (i < MaxIndexViewPerPage + m_list_offsetter);  i++) 
		{
			String item = Items.get(i);
			
			// A leading "." is dropped. A leading i, d, l, p, m or w is replaced by two spaces,
			// which indents the row.
			if(item.startsWith("."))
			{
				item = item.substring(1);
			}else
			if(item.startsWith("i") || item.startsWith("d") || item.startsWith("l") || item.startsWith("p") || item.startsWith("m") || item.startsWith("w"))
			{
				item = "  " + item.substring(1); 
			}
			
			// The extension check ignores case. It removes 4 characters for .wav and .mid and 9
			// for .mproject.
			if(item.toLowerCase().endsWith(".wav"))
				item = item.substring(0, item.length()-4); 
			else if(item.toLowerCase().endsWith(".mproject"))
				item = item.substring(0, item.length()-9); 
			else if(item.toLowerCase().endsWith(".mid"))
				item = item.substring(0, item.length()-4); 
			
			String renderText = item;
			
			// Text longer than 20 characters is cut to 20 and marked with "~".
			if(renderText.length() > 20)
				renderText = renderText.substring(0, 20) + "~";
			
			// Example: row 5 with offset 3 gets its baseline at Y + 14 + 30.
			canvas.drawText(renderText, TextHorizontOffset + X + 1, Y + 14 + i*15 - m_list_offsetter*15, m_textcolor);
		}
		
		// Draws a small upward triangle at the top right when rows above are hidden.
		if(m_list_offsetter > 0)
		{
			canvas.drawLine(X + Width - 5, Y + 5, X + Width - 8 , Y + 10, m_textcolor);
			canvas.drawLine(X + Width - 5, Y + 5, X + Width - 2 , Y + 10, m_textcolor);
			canvas.drawLine(X + Width - 2, Y + 10, X + Width - 8 , Y + 10, m_textcolor);
		}
		
		// Draws a downward triangle at the bottom right when rows remain below the page.
		if(m_list_offsetter + MaxIndexViewPerPage < Items.size())
		{
			canvas.drawLine(X + Width - 5, Y + Height - 5, X + Width - 8 , Y + Height - 10, m_textcolor);
			canvas.drawLine(X + Width - 5, Y + Height - 5, X + Width - 2 , Y + Height - 10, m_textcolor);
			canvas.drawLine(X + Width - 2, Y + Height - 10, X + Width - 8 , Y + Height - 10, m_textcolor);
		}
		
		
		//Draw selector
		
		if(SelectorVisible)
		{
			
			// The band runs from 3 to 18 pixels below the row top. Example: item 2 with offset 0
			// covers Y+33 to Y+48. It is drawn only when it lies fully inside the box, so a
			// selection scrolled out of view shows no band.
			float  selectorTop = Y + (SelectedItem*15) + 3  - (m_list_offsetter*15);
			float  selectorBottom = Y + (SelectedItem*15) + 18  - (m_list_offsetter*15);
			
			if( selectorTop >= Y  && selectorBottom  <= Y +  Height)
			{
				canvas.drawRect(X, selectorTop,
								X + Width, selectorBottom,
								m_selectcolor);
			}
		}
	}
}
