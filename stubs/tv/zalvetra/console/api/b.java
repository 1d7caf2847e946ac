/**
 * Stand-in for the console SDK's encryption helper. A store response is {"key", "iv", "blob"}
 * (Base64): the key is the AES key encrypted with the developer's RSA private key, so the
 * application's public key recovers it, and the blob is the JSON payload in AES/CBC. A purchase's
 * payload is {"uuid", "identifier"}; the receipts' is {"receipts": [{"identifier",
 * "priceInCents", "purchaseDate"}]} with dates as b.dateFormat() writes them.
 */
package tv.zalvetra.console.api;

import android.util.Base64;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class b
{
	/** The id (the request's "uuid") of a purchase response. */
	public String b(JSONObject pResponse, PublicKey pKey) throws ParseException, JSONException, GeneralSecurityException, IOException
	{
		return new JSONObject(decrypt(pResponse, pKey)).getString("uuid");
	}

	/** The receipts of a receipts response. */
	public List<Receipt> a(JSONObject pResponse, PublicKey pKey) throws ParseException, JSONException, GeneralSecurityException, IOException
	{
		JSONArray aReceipts = new JSONObject(decrypt(pResponse, pKey)).getJSONArray("receipts");
		SimpleDateFormat pFormat = dateFormat();
		List<Receipt> receipts = new ArrayList<Receipt>();
		for (int i = 0; i < aReceipts.length(); i++)
		{
			JSONObject pReceipt = aReceipts.getJSONObject(i);
			receipts.add(new Receipt(pReceipt.getString("identifier"), pReceipt.getInt("priceInCents"), pFormat.parse(pReceipt.getString("purchaseDate"))));
		}
		return receipts;
	}

	static SimpleDateFormat dateFormat()
	{
		SimpleDateFormat pFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		pFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		return pFormat;
	}

	private static String decrypt(JSONObject pResponse, PublicKey pKey) throws JSONException, GeneralSecurityException, IOException
	{
		Cipher pRsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		pRsa.init(Cipher.DECRYPT_MODE, pKey);
		byte[] abKey = pRsa.doFinal(Base64.decode(pResponse.getString("key"), Base64.DEFAULT));
		Cipher pAes = Cipher.getInstance("AES/CBC/PKCS5Padding");
		pAes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(abKey, "AES"), new IvParameterSpec(Base64.decode(pResponse.getString("iv"), Base64.DEFAULT)));
		return new String(pAes.doFinal(Base64.decode(pResponse.getString("blob"), Base64.DEFAULT)), "UTF-8");
	}
}
