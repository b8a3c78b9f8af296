/*
 * Holds shared Paint objects for an oscilloscope trace, translucent highlight fills, dark
 * backgrounds and several text styles. All are public, static and mutable, and the static block
 * configures them once when the class is first used, so changing one changes every drawing that
 * uses it. Paints with no color set keep Paint's default color.
 */
package telrilix.application.helptools;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;

public class CommonPaints {
	
	public static Paint OscilloscopePaint = new Paint();
	public static Paint OscilloscopePaint2 = new Paint();
	public static Paint BLACK = new Paint();
	public static Paint GRAY = new Paint();
	public static Paint RED_SHINE = new Paint();
	public static Paint BLUE_SHINE = new Paint();
	public static Paint BLACK_SHINE = new Paint();
	public static Paint Dark_Blue = new Paint();
	public static Paint TextSmallGlass = new Paint();
	public static Paint TextGlass = new Paint();
	public static Paint TextGlassMono = new Paint();
	public static Paint TextAlertNotice = new Paint();
	public static Paint TextSmall = new Paint();
	public static Paint TextSmallMono = new Paint();
	public static Paint TextButton = new Paint();
	public static Paint TextButtonSliderLabel = new Paint();
	
	static {

		OscilloscopePaint.setColor(Color.rgb(190, 220, 255));
		OscilloscopePaint.setAntiAlias(true);
		
		// Same color as OscilloscopePaint but with a 1.3 pixel stroke, for line drawing.
		OscilloscopePaint2.setColor(Color.rgb(190, 220, 255));
		OscilloscopePaint2.setStrokeWidth(1.3f);
		OscilloscopePaint2.setAntiAlias(true);
		
		// An alpha of 30 out of 255 makes this about 12% opaque, a faint red tint; the other SHINE
		// paints use 60 and 25.
		RED_SHINE.setColor(Color.argb(30, 255, 0, 0));
		
		BLUE_SHINE.setColor(Color.argb(60, 180, 200, 255));
					
		BLACK_SHINE.setColor(Color.argb(25, 222, 240, 255));
		
		BLACK.setColor(Color.argb(255, 0,0,0));
			
		GRAY.setColor(Color.argb(255, 65, 78, 80));
		
		Dark_Blue.setColor(Color.rgb(20, 25, 30));
		
		TextSmallGlass.setColor(Color.GRAY);
		// Text sizes here are in pixels, so they do not scale with screen density.
		TextSmallGlass.setTextSize(9);
		TextSmallGlass.setAntiAlias(true);
		
		TextGlass.setColor(Color.WHITE);
		TextGlass.setTextSize(20);
		TextGlass.setAntiAlias(true);
		
		TextGlassMono.setColor(Color.WHITE);
		TextGlassMono.setTextSize(16);
		TextGlassMono.setAntiAlias(true);
		TextGlassMono.setTypeface(Typeface.MONOSPACE);
		
		TextAlertNotice.setColor(Color.rgb(190, 220, 255));
		TextAlertNotice.setFakeBoldText(true);
		TextAlertNotice.setAntiAlias(true);
		TextAlertNotice.setTextAlign (Align.CENTER);
		
		// No color is set, so this text draws in the default color.
		TextSmall.setAntiAlias(true);
		TextSmall.setTextAlign(Align.CENTER);
		TextSmall.setTextSize(8);
		
		
		TextSmallMono.setColor(Color.WHITE);
		TextSmallMono.setAntiAlias(true);
		TextSmallMono.setTextSize(6);
		TextSmallMono.setTypeface(Typeface.MONOSPACE);
		
		TextButton.setAntiAlias(true);
		TextButton.setTextSize(9);
		TextButton.setColor(Color.WHITE);
		TextButton.setFakeBoldText(true);
		TextButton.setTextAlign(Align.CENTER);
		
		TextButtonSliderLabel.setTextAlign(Align.CENTER);
		TextButtonSliderLabel.setAntiAlias(true);
		TextButtonSliderLabel.setColor(Color.rgb(0, 0, 0));
	
	}

}
