/**
 * Stand-in for the Amazon In-App Purchasing SDK: the purchasing observer base class. The store
 * stand-in (v) calls these on the main thread.
 */
package com.amazon.inapp.purchasing;

import android.content.Context;

public abstract class a_2
{
	final Context m_pContext;

	public a_2(Context pContext)
	{
		m_pContext = pContext;
	}

	public abstract void onSdkAvailable(boolean bSandboxMode);
	public abstract void onGetUserIdResponse(GetUserIdResponse response);
	public abstract void onItemDataResponse(ItemDataResponse response);
	public abstract void onPurchaseResponse(PurchaseResponse response);
	public abstract void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response);
}
