/*
 * Holds shared Paint objects set up once when the class loads: a black 3-pixel stroke, and black
 * and white anti-aliased text at size 16.
 */
package telrilix.application.FormComponents;

import android.graphics.Color;
import android.graphics.Paint;

public final class Common {
	public static Paint PaintBlack = new Paint();
	public static Paint PaintBlack_size16 = new Paint();
	public static Paint PaintWhite_size16 = new Paint();
	static {
		PaintBlack.setColor(Color.rgb(0, 0, 0));
		// Only PaintBlack gets a stroke width. The two size16 paints are for text.
		PaintBlack.setStrokeWidth(3f);
		PaintBlack_size16.setColor(Color.rgb(0, 0, 0));
		PaintBlack_size16.setAntiAlias(true);
		PaintBlack_size16.setTextSize(16f);
		
		PaintWhite_size16.setColor(Color.rgb(255, 255, 255));
		PaintWhite_size16.setAntiAlias(true);
		PaintWhite_size16.setTextSize(16f);
	}
}
