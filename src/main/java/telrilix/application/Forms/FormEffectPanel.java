/*
 * Shows an editing form for one effect slot of an FXModule, with one vertical slider per effect
 * attribute. Show fills four parallel lists (names, current values, maximums and sliders) that
 * share indexes, and Close empties them again; the mouse handlers and OnDraw walk those lists with
 * one shared counter. Dragging a slider turns its position back into a value, writes it to the
 * effect as a string and notifies Track of the change. OnDraw re-centres the form every frame and
 * places the done button and sliders from that position.
 */
package telrilix.application.Forms;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.util.ArrayList;

import telrilix.application.Application;
import telrilix.application.FormComponents.Button;
import telrilix.application.FormComponents.Slider;
import telrilix.application.R;
import telrilix.application.SoundEngine.FXModule;
import telrilix.application.SoundEngine.Track;
import telrilix.application.helptools.CommonPaints;

public class FormEffectPanel
{
    //components
    Bitmap m_form_panel = null;
    Button m_button_form_done = null; //button done

    /**
     * Gates every input handler and OnDraw; Show sets it and Close clears it.
     */
    public boolean Enable = false;

    //attributes
    public ArrayList<String> SliderName  = new ArrayList<String>();
    public ArrayList<String> SliderValue = new ArrayList<String>();
    public ArrayList<String> SliderValueMax = new ArrayList<String>();
    public ArrayList<Slider> Sliders     = new ArrayList<Slider>();
    public FXModule Channel  = null;
    /**
     * Channel index passed to Track.TrackChanged after each edit, held apart from the Channel
     * reference itself.
     */
    private int fxmoduleIndex = -1;
    public int FXIndex       = -1;

    //attributes
    float screenWidth = 0.0f, screenHeight = 0.0f;
    float formWidth = 0.0f, formHeight = 0.0f;
    float formX = 0.0f, formY = 0.0f;
    float padding = 20.0f;

    /**
     * Form size comes from the background bitmap; the done button starts at -1,-1 and is only
     * positioned in OnDraw.
     */
    public FormEffectPanel(Resources res)
    {
        m_form_panel = BitmapFactory.decodeResource(res, R.drawable.form_base_400x400);
        formWidth  = m_form_panel.getWidth();
        formHeight = m_form_panel.getHeight();
        m_button_form_done = new Button(BitmapFactory.decodeResource(res, R.drawable.button_done),
                                         BitmapFactory.decodeResource(res, R.drawable.button_done_pressed),
                                         -1, -1);
    }

    //Routines
    public void Show(FXModule channel, int effectIndex, int indexOfChannel)
    {
        // Nothing here clears the lists, so each Show needs a Close before it, or the new
        // attribute rows are appended after the old ones.
        Channel = channel;
        FXIndex = effectIndex;
        fxmoduleIndex = indexOfChannel;
        Enable  = true;
        int i;
        int count = Channel.Effects[FXIndex].Attributes.size();
        for (i = 0; i < count; ++i)
        {
            String att = Channel.Effects[FXIndex].Attributes.get(i);
            float value = Float.valueOf(Channel.Effects[FXIndex].GetAttribute(att));
            float valueMax = Float.valueOf(Channel.Effects[FXIndex].GetAttributeMaxValue(att));
            SliderName.add(att);
            SliderValue.add(String.valueOf(value));
            SliderValueMax.add(String.valueOf(valueMax));
            Slider slider = new Slider(BitmapFactory.decodeResource(Application.GetResources, R.drawable.button_mix), null, -1, -1);
            slider.SliderVertical = true; //true: vertical slider
            slider.LengthVertical = 100;
            // Inverted mapping onto the 100-pixel track, about 100 - 100*value/max, so the maximum
            // sits at the top; e.g. max 4 and value 1 give 25*4 - 25*1 = 75.
            slider.PositionVertical = (int)( (100 / valueMax) * valueMax - ((100 / valueMax)) * value );
            slider.RenderTrack = true;
            Sliders.add(slider);
        }
    }

    public void Close()
    {
        Enable = false;
        SliderName.clear();
        SliderValue.clear();
        SliderValueMax.clear();
        Sliders.clear();
    }

    public void MouseInput_down(int mx, int my)
    {
        if (Enable == false) return;
        for (Slider slider : Sliders)
        {
            slider.Mouse_down(mx, my);
        }
        m_button_form_done.JustSelectIfMouseOver(mx, my);
    }

    public void MouseInput_move(int mx, int my)
    {
        if (Enable == false) return;
        int i = 0;
        for (Slider slider : Sliders)
        {
            slider.Mouse_move(mx, my);
            // Only a slider being dragged writes back; i advances with the loop so it addresses
            // the matching name and maximum.
            if (slider.Pressed)
            {
                float value = slider.GetValueV(Float.valueOf(SliderValueMax.get(i)), false);
                // A name with none of the three prefixes keeps this "-1", and that string is still
                // written to the effect.
                String sValue = "-1";
                if (SliderName.get(i).startsWith("f")) //float effect slot
                {
                    sValue = String.valueOf(value);
                }
                else
                if (SliderName.get(i).startsWith("i")) //integer effect slot
                {
                    // Integer and time attributes are truncated, e.g. 3.8 is stored as "3".
                    sValue = String.valueOf((int)value);
                }
                else
                if (SliderName.get(i).startsWith("t")) //time effect value
                {
                    sValue = String.valueOf((int)value);
                }
                Channel.Effects[FXIndex].SetAttribute(SliderName.get(i), sValue);
                SliderValue.set(i, sValue);
                // Every drag step notifies the track again with the stored channel index.
                Track.TrackChanged(fxmoduleIndex);
            }
            ++i;
        }

    }

    public void MouseInput_up(int mx, int my)
    {
        if (Enable == false) return;
        if (m_button_form_done.IsPressed(mx, my))
        {
            // Close empties Sliders, so when Done is released the loop below reaches no slider.
            Close();
        }
        for (Slider slider : Sliders)
        {
            slider.Mouse_up(mx, my);
        }
        m_button_form_done.Pressed = false;
    }

    public void OnDraw(Canvas canvas) //on draw
    {
        if (Enable == false) return;
        screenWidth = canvas.getWidth();
        screenHeight = canvas.getHeight();
        // Centring is recomputed each frame from the canvas size, so every later position follows
        // screen changes.
        formX = screenWidth / 2 - formWidth / 2;
        formY = screenHeight / 2 - formHeight / 2;
        //form background
        canvas.drawBitmap(m_form_panel, screenWidth / 2 - m_form_panel.getWidth() / 2, screenHeight / 2 - m_form_panel.getHeight() / 2, null);
        canvas.drawText("Effect: " + Channel.Effects[FXIndex].RefEffectName, formX + 20, formY + 30, CommonPaints.OscilloscopePaint);
        //effect custom draw
        Channel.Effects[FXIndex].AdditionalDraw(
                canvas,
                formX + padding,
                formY + padding,
                formX + formWidth - padding,
                formY + formHeight - padding,
                SliderValue  //values
        );
        //button
        m_button_form_done.X = formX + formWidth  - m_button_form_done.Width  - padding;
        m_button_form_done.Y = formY + formHeight - m_button_form_done.Height - padding;
        Button.drawCanvasButton(m_button_form_done, canvas);
        //attribute slider
        int i = 0;
        for (Slider slider : Sliders)
        {
            // Sliders sit 46 pixels apart starting 15 pixels inside the form, e.g. the third one
            // (i = 2) at formX + 107.
            slider.X = formX + 46*i + 15;
            slider.Y = formY + 60.0f;
            Slider.drawCanvasSlider(slider, canvas);
            String sName = SliderName.get(i);
            canvas.drawText(sName.substring(1), slider.X 	+35, slider.Y - 10, CommonPaints.TextButtonSliderLabel);
            String sValue = "null";
            if (sName.charAt(0) == 'f')
            {
                // Rounds to two decimals: 0.456 * 100 = 45.6, rounded to 46, divided back to 0.46.
                sValue = new StringBuilder().append(Math.round(Float.parseFloat(SliderValue.get(i)) * 100f) / 100f).toString();
            }
            else
            if (sName.charAt(0) == 'i')
            {
                sValue = new StringBuilder().append((int) (Float.parseFloat(SliderValue.get(i)))).toString();
            }
            else
            if (sName.charAt(0) == 't')
            {
                sValue = new StringBuilder().append((int) (Float.parseFloat(SliderValue.get(i)))).toString();
            }
            canvas.drawText(sValue, slider.X + 30, slider.Y + slider.LengthVertical + 60.0f, CommonPaints.TextButtonSliderLabel);
            ++i;
        }
        //end for
    }

}
