/*
 * Calls the listener given at construction for every broadcast, whatever the intent holds; a null
 * listener drops them. Which broadcasts arrive depends on how it is registered.
 */
package com.melririx.rogue.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Passes the store's "purchases updated" broadcast on to its listener.
public class IabBroadcastReceiver extends BroadcastReceiver
{
	public interface IabBroadcastListener
	{
		void receivedBroadcast();
	}

	IabBroadcastListener m_pListener;

	public IabBroadcastReceiver(IabBroadcastListener listener)
	{
		m_pListener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (m_pListener != null)
			m_pListener.receivedBroadcast();
	}
}
