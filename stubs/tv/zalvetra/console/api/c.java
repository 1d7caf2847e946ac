/**
 * Stand-in for the console SDK's facade. a(Context, String) connects it to the console's IAP
 * service (a new IapService for that Context, reached through its binder proxy) and keeps the
 * developer id that every request carries. Answers reach the listeners on the main thread.
 */
package tv.zalvetra.console.api;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public class c
{
	private static final c s_pInstance = new c();

	private tv.zalvetra.console.a.a_2 m_pService;
	private String m_sDeveloperId;

	public static c a()
	{
		return s_pInstance;
	}

	public void a(Context pContext, String sDeveloperId)
	{
		m_sDeveloperId = sDeveloperId;
		m_pService = tv.zalvetra.console.a.a_2.a_3.a(new IapService(pContext.getApplicationContext()));
	}

	/** The signed-in gamer's UUID. */
	public void b(a_2<String> pListener)
	{
		try
		{
			m_pService.b(m_sDeveloperId, new tv.zalvetra.console.a.f(pListener));
		}
		catch (RemoteException ex)
		{
			fail(pListener, ex);
		}
	}

	/** A product for each purchasable. */
	public void a(List<e> purchasables, final a_2<ArrayList<Product>> pListener)
	{
		d<List<Product>> pProducts = new d<List<Product>>()
		{
			public void onSuccess(List<Product> products)
			{
				pListener.onSuccess(new ArrayList<Product>(products));
			}

			public void onFailure(int nErrorCode, String sErrorMessage, Bundle pOptionalData)
			{
				pListener.onFailure(nErrorCode, sErrorMessage, pOptionalData);
			}

			public void onCancel()
			{
				pListener.onCancel();
			}
		};
		try
		{
			m_pService.a(m_sDeveloperId, purchasables, new tv.zalvetra.console.a.e(pProducts));
		}
		catch (RemoteException ex)
		{
			fail(pProducts, ex);
		}
	}

	/** Buys the purchasable; the answer is the encrypted purchase (see b). */
	public void a(e pPurchasable, d<String> pListener)
	{
		try
		{
			m_pService.a(m_sDeveloperId, pPurchasable, new tv.zalvetra.console.a.f(pListener));
		}
		catch (RemoteException ex)
		{
			fail(pListener, ex);
		}
	}

	/** The player's receipts; the answer is encrypted (see b). */
	public void a(d<String> pListener)
	{
		try
		{
			m_pService.a(m_sDeveloperId, new tv.zalvetra.console.a.f(pListener));
		}
		catch (RemoteException ex)
		{
			fail(pListener, ex);
		}
	}

	private static <T> void fail(d<T> pListener, RemoteException ex)
	{
		new tv.zalvetra.console.a.d<T>(pListener).a(2000, ex.toString(), Bundle.EMPTY);
	}
}
