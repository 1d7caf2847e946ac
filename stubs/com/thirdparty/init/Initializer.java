/**
 * Stand-in for a third-party SDK that the launcher initializes: it logs the call and keeps the
 * name it was given.
 */
package com.thirdparty.init;

import android.app.Activity;
import android.util.Log;

public class Initializer
{
	public static String s_sName = null;

	public static void initialize(Activity activity, String sName)
	{
		s_sName = sName;
		Log.i("Initializer", "initialize(" + activity.getClass().getName() + ", " + sName + ")");
	}
}
