/**
 * Stand-in for the console's IAP service (another app on a real console), which c reaches through
 * the a_2 binder proxy. Its state is the app's SharedPreferences "tv.zalvetra.console.iap": a
 * signed-in gamer's UUID (made once per install), and what only a test's own call sets with the
 * static methods below, before or after the activity starts: the developer's private key, the
 * receipts the player owns and the purchases the player will make. Unpaid by default: a purchase is
 * cancelled and there are no receipts. Without the private key the service cannot encrypt, so it
 * answers receipts and allowed purchases in plain JSON (which the game rejects).
 */
package tv.zalvetra.console.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IapService extends tv.zalvetra.console.a.a_2.a_3
{
	private final Context m_pContext;

	IapService(Context pContext)
	{
		m_pContext = pContext;
	}

	/** Only a test's own call: the RSA private key that pairs with the game's application key. */
	public static void setPrivateKey(Context pContext, PrivateKey pKey)
	{
		prefs(pContext).edit().putString("private_key", Base64.encodeToString(pKey.getEncoded(), Base64.NO_WRAP)).commit();
	}

	/** Only a test's own call: the player owns this product, bought at that price and date. */
	public static void addReceipt(Context pContext, String sIdentifier, int nPriceInCents, Date pDate) throws JSONException
	{
		JSONArray aReceipts = new JSONArray(prefs(pContext).getString("receipts", "[]"));
		aReceipts.put(new JSONObject().put("identifier", sIdentifier).put("priceInCents", nPriceInCents).put("purchaseDate", b.dateFormat().format(pDate)));
		prefs(pContext).edit().putString("receipts", aReceipts.toString()).commit();
	}

	/**
	 * Only a test's own call: the next purchase of this offer goes through (the player pays) and the
	 * product becomes a receipt at this price, dated now.
	 */
	public static void allowNextPurchase(Context pContext, String sOfferName, int nPriceInCents)
	{
		prefs(pContext).edit().putInt("purchase:" + sOfferName, nPriceInCents).commit();
	}

	private static SharedPreferences prefs(Context pContext)
	{
		return pContext.getSharedPreferences("tv.zalvetra.console.iap", Context.MODE_PRIVATE);
	}

	@Override
	public IBinder asBinder()
	{
		return this;
	}

	@Override
	public void a()
	{
	}

	/** The gamer UUID. */
	@Override
	public void b(String sDeveloperId, tv.zalvetra.console.a.c pCallback) throws RemoteException
	{
		SharedPreferences pPrefs = prefs(m_pContext);
		String sUUID = pPrefs.getString("gamer_uuid", null);
		if (sUUID == null)
		{
			sUUID = UUID.randomUUID().toString();
			pPrefs.edit().putString("gamer_uuid", sUUID).commit();
		}
		pCallback.a(sUUID);
	}

	/** A product for each purchasable asked for. */
	@Override
	public void a(String sDeveloperId, List<e> purchasables, tv.zalvetra.console.a.b pCallback) throws RemoteException
	{
		List<Product> products = new ArrayList<Product>();
		for (e pPurchasable : purchasables)
			products.add(new Product(pPurchasable.m_sOfferName));
		pCallback.a(products);
	}

	/** The receipts, encrypted with the private key when the service has it. */
	@Override
	public void a(String sDeveloperId, tv.zalvetra.console.a.c pCallback) throws RemoteException
	{
		SharedPreferences pPrefs = prefs(m_pContext);
		try
		{
			String sPayload = new JSONObject().put("receipts", new JSONArray(pPrefs.getString("receipts", "[]"))).toString();
			PrivateKey pKey = privateKey(pPrefs);
			pCallback.a(pKey == null ? sPayload : encrypt(sPayload, pKey));
		}
		catch (JSONException | GeneralSecurityException | IOException ex)
		{
			pCallback.a(3000, ex.toString(), Bundle.EMPTY);
		}
	}

	/**
	 * A purchase: cancelled unless allowNextPurchase named its offer. The answer is {"uuid",
	 * "identifier"} read from the request decrypted with the private key, and encrypted with it;
	 * without the private key it is a plain {"identifier"}.
	 */
	@Override
	public void a(String sDeveloperId, e pPurchasable, tv.zalvetra.console.a.c pCallback) throws RemoteException
	{
		SharedPreferences pPrefs = prefs(m_pContext);
		String sAllowed = "purchase:" + pPurchasable.m_sOfferName;
		if (!pPrefs.contains(sAllowed))
		{
			pCallback.a();
			return;
		}
		try
		{
			JSONObject pPurchase = new JSONObject().put("identifier", pPurchasable.m_sOfferName);
			PrivateKey pKey = privateKey(pPrefs);
			if (pKey != null)
			{
				Cipher pRsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				pRsa.init(Cipher.DECRYPT_MODE, pKey);
				byte[] abKey = pRsa.doFinal(Base64.decode(pPurchasable.m_sKey, Base64.DEFAULT));
				Cipher pAes = Cipher.getInstance("AES/CBC/PKCS5Padding");
				pAes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(abKey, "AES"), new IvParameterSpec(Base64.decode(pPurchasable.m_sIv, Base64.DEFAULT)));
				JSONObject pRequest = new JSONObject(new String(pAes.doFinal(Base64.decode(pPurchasable.m_sBlob, Base64.DEFAULT)), "UTF-8"));
				pPurchase.put("uuid", pRequest.getString("uuid")).put("identifier", pRequest.getString("identifier"));
			}
			int nPriceInCents = pPrefs.getInt(sAllowed, 0);
			pPrefs.edit().remove(sAllowed).commit();
			addReceipt(m_pContext, pPurchase.getString("identifier"), nPriceInCents, new Date());
			pCallback.a(pKey == null ? pPurchase.toString() : encrypt(pPurchase.toString(), pKey));
		}
		catch (JSONException | GeneralSecurityException | IOException ex)
		{
			pCallback.a(3000, ex.toString(), Bundle.EMPTY);
		}
	}

	private static PrivateKey privateKey(SharedPreferences pPrefs) throws GeneralSecurityException
	{
		String sKey = pPrefs.getString("private_key", null);
		return sKey == null ? null : KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(sKey, Base64.DEFAULT)));
	}

	/** As b decrypts it: a fresh AES key encrypted with the private key, and the payload in AES/CBC. */
	private static String encrypt(String sPayload, PrivateKey pKey) throws JSONException, GeneralSecurityException, IOException
	{
		SecureRandom pRandom = new SecureRandom();
		byte[] abKey = new byte[16];
		byte[] abIv = new byte[16];
		pRandom.nextBytes(abKey);
		pRandom.nextBytes(abIv);
		Cipher pAes = Cipher.getInstance("AES/CBC/PKCS5Padding");
		pAes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(abKey, "AES"), new IvParameterSpec(abIv));
		Cipher pRsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		pRsa.init(Cipher.ENCRYPT_MODE, pKey);
		return new JSONObject()
			.put("key", Base64.encodeToString(pRsa.doFinal(abKey), Base64.NO_WRAP))
			.put("iv", Base64.encodeToString(abIv, Base64.NO_WRAP))
			.put("blob", Base64.encodeToString(pAes.doFinal(sPayload.getBytes("UTF-8")), Base64.NO_WRAP))
			.toString();
	}
}
