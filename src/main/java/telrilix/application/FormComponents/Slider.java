/*
 * A bitmap thumb that touch drags along a vertical track, a horizontal track or both. Its pixel
 * offsets PositionVertical and PositionHorizont are clamped to 0..LengthVertical and
 * 0..LengthHorizont. Mouse_down starts a drag only on the thumb, Mouse_move adds each finger
 * delta, and Mouse_up ends the drag. GetValueV and GetValueH scale the offset to a caller-given
 * range, and drawCanvasSlider paints an optional track and then the thumb.
 */
package telrilix.application.FormComponents;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class Slider {
    /**
     * Thumb offsets in pixels from X and Y; hit tests and drawing both add them.
     */
    public int PositionVertical;
    public int PositionHorizont;

    public float Minimum;
    public float Maximum;

    public int SliderOffsetX = 0;
    public int SliderOffsetY = 0;

    /**
     * Track lengths in pixels, used as the clamp limit and as the divisor in GetValueV and
     * GetValueH.
     */
    public int LengthVertical = 1;
    public int LengthHorizont = 1;

    public float X;
    public float Y;
    public float Width;
    public float Height;
    public boolean SliderHorizont = false;
    public boolean SliderVertical = false;
    public boolean Pressed = false;
    public boolean RenderTrack = false;

    private boolean mouse_moving = false;

    private int mouse_start_y = 0;
    private int mouse_start_x = 0;
    private int current_y = 0;
    private int current_x = 0;

    public Bitmap bitmap;
    public Bitmap bitmap_pressed;

    /**
     * Width and Height come from the unpressed bitmap, so slider must not be null.
     */
    public Slider(Bitmap slider, Bitmap slider_pressed, float left, float top) {
        bitmap = slider;
        bitmap_pressed = slider_pressed;

        X = left;
        Y = top;
        Width = bitmap.getWidth();
        Height = bitmap.getHeight();
    }

    /**
     * Strict comparisons leave the thumb's edges out of the hit area.
     */
    public boolean IsPressed(float mouseX, float mouseY) {
        return (mouseX > X + PositionHorizont && mouseX < X + PositionHorizont + Width) && (mouseY > Y + PositionVertical && mouseY < Y + PositionVertical + Height) && Pressed;
    }

    public boolean IsMouseOver(float mouseX, float mouseY) {
        return (mouseX > X + PositionHorizont && mouseX < X + PositionHorizont + Width) && (mouseY > Y + PositionVertical && mouseY < Y + PositionVertical + Height);
    }

    public Bitmap RenderButton() {
        if (Pressed && bitmap_pressed != null)
            return bitmap_pressed;
        else
            return bitmap;
    }

    /**
     * Example: distanceArea 100, LengthVertical 200, PositionVertical 50. Not inverted, this gives
     * -(0.5*50)+100 = 75, so the top end yields the full range. Inverted, it gives 25.
     */
    public float GetValueV(float distanceArea, boolean invert) {
        if (!invert)
            return -(distanceArea / LengthVertical * PositionVertical) + distanceArea;
        return distanceArea / LengthVertical * PositionVertical;
    }

    public float GetValueH(float distanceArea, boolean invert) {
        if (!invert)
            return -(distanceArea / LengthHorizont * PositionHorizont) + distanceArea;
        return distanceArea / LengthHorizont * PositionHorizont;
    }

    /**
     * The track runs from the thumb's centre at offset 0 to its centre at full length. It is
     * widened by a few pixels and drawn with Common.PaintBlack.
     */
    public static void drawCanvasSlider(Slider slider, Canvas canvas) {
        if (slider.RenderTrack)
            canvas.drawRect(slider.X + slider.Width / 2 + 2, slider.Y + slider.Height / 2 - 1,
                    4 + (slider.X + slider.LengthHorizont + slider.Width / 2), slider.Y + slider.LengthVertical + slider.Height / 2 + 1, Common.PaintBlack);
        // SliderOffsetX and SliderOffsetY shift only the drawn bitmap, not the hit tests.
        canvas.drawBitmap(slider.RenderButton(), slider.X + slider.PositionHorizont + slider.SliderOffsetX, slider.Y + slider.PositionVertical + slider.SliderOffsetY, null);
    }

    /**
     * Only a press on the thumb where it currently sits starts a drag.
     */
    public void Mouse_down(int x, int y) {
        if (IsMouseOver(x, y)) {
            Pressed = true;
            mouse_moving = true;
            mouse_start_y = y;
            mouse_start_x = x;
        }
    }

    public void Mouse_move(int x, int y) {
        if (mouse_moving) {
            if (SliderVertical) {
                // The start point moves to the finger on every call, so each delta is added once.
                // Example: at 190 of 200, a 30-pixel move gives 220, which is clamped to 200.
                current_y = (y - mouse_start_y);
                PositionVertical += current_y;

                if (PositionVertical > LengthVertical) {
                    PositionVertical = LengthVertical;
                } else if (PositionVertical < 0) {
                    PositionVertical = 0;
                }

                mouse_start_y = y;
            }
            if (SliderHorizont) {
                current_x = x - mouse_start_x;
                PositionHorizont += current_x;
                if (PositionHorizont > LengthHorizont) {
                    PositionHorizont = LengthHorizont;
                } else if (PositionHorizont < 0) {
                    PositionHorizont = 0;
                }
                mouse_start_x = x;
            }
        }
    }

    /**
     * Releasing anywhere ends the drag and the pressed look.
     */
    public void Mouse_up(int x, int y) {
        mouse_moving = false;
        Pressed = false;
    }
}
