/**
 * Stand-in for the native Rogue engine, which is not part of this project: it draws on the
 * surface, mixes sound and runs the game. It holds only what the Java side hands to the engine,
 * and each call logs one line under the tag "RogueNative" naming the call and its arguments.
 */
package com.melririx.rogue;

import android.util.Log;

import java.util.Arrays;

public class RogueNative
{
	static final String TAG = "RogueNative";
	static boolean s_bRenderAudioLogged = false;

	public static void OtherEvent(String sEvent)
	{
		Log.i(TAG, "OtherEvent(" + sEvent + ")");
	}

	public static void PaymentEvent(String sStore, String sEvent, String sData)
	{
		Log.i(TAG, "PaymentEvent(" + sStore + ", " + sEvent + ", " + sData + ")");
	}

	public static void SetHasInAppBilling(String sStore, boolean bHas, boolean bSandbox)
	{
		Log.i(TAG, "SetHasInAppBilling(" + sStore + ", " + bHas + ", " + bSandbox + ")");
	}

	public static void AdEvent(String sEvent, String sNetwork, String sKey, String sType, int nAmount)
	{
		Log.i(TAG, "AdEvent(" + sEvent + ", " + sNetwork + ", " + sKey + ", " + sType + ", " + nAmount + ")");
	}

	public static void AuthServiceConnectEvent(boolean bConnected, String sError, String sService, String sUserName, String sUserID, boolean bIsGuest, String sServiceData)
	{
		Log.i(TAG, "AuthServiceConnectEvent(" + bConnected + ", " + sError + ", " + sService + ", " + sUserName + ", " + sUserID + ", " + bIsGuest + ", " + sServiceData + ")");
	}

	public static void FirebaseCloudMessagingEvent(String sType, String sData)
	{
		Log.i(TAG, "FirebaseCloudMessagingEvent(" + sType + ", " + sData + ")");
	}

	public static void SetView(String sWindowData)
	{
		Log.i(TAG, "SetView(" + sWindowData + ")");
	}

	public static void TouchEvent(int nAction, int nX, int nY)
	{
		Log.i(TAG, "TouchEvent(" + nAction + ", " + nX + ", " + nY + ")");
	}

	// The engine mixes its sound here; with no engine the buffer is silence.
	public static void RenderAudio(short[] aSamples)
	{
		Arrays.fill(aSamples, (short) 0);
		if (!s_bRenderAudioLogged)
		{
			s_bRenderAudioLogged = true;
			Log.i(TAG, "RenderAudio(" + aSamples.length + ")");
		}
	}

	// There is no renderer, so there is never an EGL context.
	public static boolean HasEglContext()
	{
		Log.i(TAG, "HasEglContext() = false");
		return false;
	}
}
