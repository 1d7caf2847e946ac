// Stand-in for the Google Play services Tasks API: OnCompleteListener.
package com.google.android.gms.tasks;

public interface c<T>
{
	void onComplete(Task<T> task);
}
