/*
 * Turns Android key codes into text and applies them to an editable string held in a
 * PointerString. getChar maps each supported key to a literal character (lowercase letters,
 * digits, a few symbols, space) or to a braced token for arrows, Enter and Backspace, and returns
 * null for any other key. StringPointHandler calls getChar and acts on the result: it appends
 * characters with shift applied through IsShiftSet, trims one character on Backspace, and reports
 * Enter to its caller.
 */
package telrilix.application.helptools;

import android.view.KeyEvent;

import telrilix.application.FormComponents.PointerString;

public class KeyboardUtility {

	/**
	 * event is not read here, so a given key code always yields the same result whatever modifiers
	 * are held.
	 */
	public static String getChar( int keyCode, KeyEvent event) {
	    String result = "";
	    
	    // Letters always come back lowercase and case is applied later from the meta state, so
	    // shift with "2" still gives "2", not a symbol.
	    switch (keyCode) {
	        case KeyEvent.KEYCODE_0:
	            result = "0";
	            break;
	        case KeyEvent.KEYCODE_POUND:
	        	result = "#";
	        	break;
	        case KeyEvent.KEYCODE_1:
	            result = "1";
	            break;
	        case KeyEvent.KEYCODE_2:
	            result = "2";
	            break;
	        case KeyEvent.KEYCODE_3:
	            result = "3";
	            break;
	        case KeyEvent.KEYCODE_4:
	            result = "4";
	            break;
	        case KeyEvent.KEYCODE_5:
	            result = "5";
	            break;
	        case KeyEvent.KEYCODE_6:
	            result = "6";
	            break;
	        case KeyEvent.KEYCODE_7:
	            result = "7";
	            break;
	        case KeyEvent.KEYCODE_8:
	            result = "8";
	            break;
	        case KeyEvent.KEYCODE_9:
	            result = "9";
	            break;
	        case KeyEvent.KEYCODE_A:
	            result = "a";
	            break;
	        case KeyEvent.KEYCODE_B:
	            result = "b";
	            break;
	        case KeyEvent.KEYCODE_C:
	            result = "c";
	            break;
	        case KeyEvent.KEYCODE_D:
	            result = "d";
	            break;
	        case KeyEvent.KEYCODE_E:
	            result = "e";
	            break;
	        case KeyEvent.KEYCODE_F:
	            result = "f";
	            break;
	        case KeyEvent.KEYCODE_G:
	            result = "g";
	            break;
	        case KeyEvent.KEYCODE_H:
	            result = "h";
	            break;
	        case KeyEvent.KEYCODE_I:
	            result = "i";
	            break;
	        case KeyEvent.KEYCODE_J:
	            result = "j";
	            break;
	        case KeyEvent.KEYCODE_K:
	            result = "k";
	            break;
	        case KeyEvent.KEYCODE_L:
	            result = "l";
	            break;
	        case KeyEvent.KEYCODE_M:
	            result = "m";
	            break;
	        case KeyEvent.KEYCODE_N:
	            result = "n";
	            break;
	        case KeyEvent.KEYCODE_O:
	            result = "o";
	            break;
	        case KeyEvent.KEYCODE_P:
	            result = "p";
	            break;
	        case KeyEvent.KEYCODE_Q:
	            result = "q";
	            break;
	        case KeyEvent.KEYCODE_R:
	            result = "r";
	            break;
	        case KeyEvent.KEYCODE_S:
	            result = "s";
	            break;
	        case KeyEvent.KEYCODE_T:
	            result = "t";
	            break;
	        case KeyEvent.KEYCODE_U:
	            result = "u";
	            break;
	        case KeyEvent.KEYCODE_V:
	            result = "v";
	            break;
	        case KeyEvent.KEYCODE_W:
	            result = "w";
	            break;
	        case KeyEvent.KEYCODE_X:
	            result = "x";
	            break;
	        case KeyEvent.KEYCODE_Y:
	            result = "y";
	            break;
	        case KeyEvent.KEYCODE_Z:
	            result = "z";
	            break;
	        case KeyEvent.KEYCODE_PERIOD:
	            result = ".";
	            break;
	        case KeyEvent.KEYCODE_COMMA:
	            result = ",";
	            break;
	        case KeyEvent.KEYCODE_AT:
	            result = "@";
	            break;
	        case KeyEvent.KEYCODE_SPACE:
	            result = " ";
	            break;
	        case KeyEvent.KEYCODE_DPAD_UP:
	        	result = "{UP}";
	            break;
	        case KeyEvent.KEYCODE_DPAD_DOWN:
	        	result = "{DOWN}";
	            break;
	        case KeyEvent.KEYCODE_DPAD_LEFT:
	        	result = "{LEFT}";
	            break;
	        case KeyEvent.KEYCODE_DPAD_RIGHT:
	        	result = "{RIGHT}";
	            break;
	        // Falls through, so the D-pad center and Enter both give "{ENTER}".
	        case KeyEvent.KEYCODE_DPAD_CENTER:
	        case KeyEvent.KEYCODE_ENTER:
	        	result = "{ENTER}";
	            break;
	        case KeyEvent.KEYCODE_DEL:
	            result = "{BKSP}";
	            break;
	        default: {
	            // null marks an unmapped key, and callers must check for it before using the
	            // result, as StringPointHandler does.
	            result = null;
	        }

	    }
	    
	    return result;
	    
	}
	
	/**
	 * True when any shift flag is set, whatever other flags come with it.
	 */
	private static boolean IsShiftSet(int META) {

	    // Example: a meta state with only the left-shift bit set masks to that bit, which is
	    // nonzero, so the result is true. Caps lock is not among the flags tested.
	    if ((META & (KeyEvent.META_SHIFT_LEFT_ON | KeyEvent.META_SHIFT_RIGHT_ON
	    		| KeyEvent.META_SHIFT_ON)) != 0) {
	        return true;
	    }

	    return false;
	}
	
	/**
	 * Applies one key press to str.PointerString in place. Returns true only for Enter. Every
	 * other key, an unmapped key or a null str returns false. Arrow keys change nothing.
	 */
	public static boolean StringPointHandler(PointerString str, int keyCode, KeyEvent event){
		if(str != null){
			String typed = getChar(keyCode, event);
			if(typed !=  null){
				
				if(typed.equals("{BKSP}")){
					// The guard keeps substring from receiving an end of -1 on an empty string:
					// "abc" becomes "ab", and "" stays "".
					if(str.PointerString.length() > 0){
						str.PointerString = str.PointerString.substring(0, str.PointerString.length() - 1);
					}
				}else if(typed.equals("{ENTER}")){
					return true;
				}else if(!typed.startsWith("{")){
					// Uppercasing only changes letters: "a" becomes "A", while digits, "#", "."
					// and space stay the same.
					if (IsShiftSet(event.getMetaState())) typed = typed.toUpperCase();
	                // Text is always appended at the end, since no cursor position is tracked.
	                str.PointerString += typed;
	                
				}
			}
			
		}
		
		return false;
		
	}
	
	
	
}
