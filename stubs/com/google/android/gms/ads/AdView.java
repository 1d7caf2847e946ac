// Stand-in for the ad network SDK (Google Mobile Ads): a banner ad view. loadAd "serves" a plain
// placeholder (a solid colour filling the slot) and reports onAdLoaded on the main thread; an ad
// unit id that is empty fails to load (error 1, invalid request).
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout
{
	private static final int PLACEHOLDER_COLOR = Color.rgb(0x40, 0x60, 0x80);

	private final Handler m_pHandler = new Handler(Looper.getMainLooper());
	private AdSize m_AdSize;
	private String m_sAdUnitId;
	private AdListener m_pListener;

	public AdView(Context context)
	{
		super(context);
	}

	public void setAdSize(AdSize size) { m_AdSize = size; }
	public void setAdUnitId(String sAdUnitId) { m_sAdUnitId = sAdUnitId; }
	public void setAdListener(AdListener listener) { m_pListener = listener; }

	public void loadAd(AdRequest request)
	{
		Log.i("Ads", "AdView.loadAd unit=" + m_sAdUnitId + " size=" + m_AdSize + " " + request);
		m_pHandler.post(new Runnable() {
			public void run() {
				AdListener listener = m_pListener;
				if (listener == null)
					return;
				if (m_sAdUnitId == null || m_sAdUnitId.isEmpty()) {
					listener.onAdFailedToLoad(1);
					return;
				}
				setBackgroundColor(PLACEHOLDER_COLOR);
				if (m_AdSize != null) {
					float fDensity = getResources().getDisplayMetrics().density;
					setMinimumWidth((int) (m_AdSize.m_nWidth * fDensity));
					setMinimumHeight((int) (m_AdSize.m_nHeight * fDensity));
				}
				listener.onAdLoaded();
			}
		});
	}

	// There is no refresh cycle to stop or restart.
	public void pause() {}
	public void resume() {}

	public void destroy()
	{
		m_pListener = null;
		m_pHandler.removeCallbacksAndMessages(null);
		setBackground(null);
	}
}
