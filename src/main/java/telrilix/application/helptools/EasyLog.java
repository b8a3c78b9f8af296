/*
 * Sends debug messages to Android's log under the fixed tag EasyLog.
 */
package telrilix.application.helptools;

import android.util.Log;

public class EasyLog {
	public static void D(String message){
		Log.d("EasyLog", message);
	}
}
