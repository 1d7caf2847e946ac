/*
 * Runs one in-app payment session for RogueActivity: a purchase of the offer name passed in, or,
 * when that name is null, a receipt refresh. Control is chained through callbacks. The constructor
 * requests the gamer UUID, OnGamerUUIDReceived lazily builds the shared RSA public key and then
 * goes to RequestProduct → RequestPurchase, or to RequestReceipts. A successful purchase also ends
 * in RequestReceipts. Outcomes reach the activity as PaymentEvent or QueuePaymentEvent calls, and
 * error, cancel and receipt completion also call OnOuyaPaymentFinished. The instance fields are
 * shared state that later callbacks read, so each step depends on the earlier ones having stored
 * their results.
 */
package com.melririx.rogue;

import android.os.Bundle;
import android.util.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

import tv.zalvetra.console.api.Product;
import tv.zalvetra.console.api.Receipt;
import tv.zalvetra.console.api.a_2;
import tv.zalvetra.console.api.b;
import tv.zalvetra.console.api.c;
import tv.zalvetra.console.api.d;
import tv.zalvetra.console.api.e;

class RogueOuyaPurchase
{
    public RogueActivity            m_pRogueActivity;
    /**
     * Null until the UUID callback succeeds; it is copied into every PaymentReceivedEvent payload
     * and into receipt transaction ids.
     */
    public String                   m_strGamerUUID  = null;
    /**
     * Null selects the receipt-only flow; non-null selects the purchase flow and also controls
     * whether PaymentErrorEvent reports a PaymentError event.
     */
    public String                   m_strCatalogItemOfferName = null;
    /**
     * Set only by RequestProduct's success callback; RequestPurchase and OuyaPurchaseListener
     * check it before going on.
     */
    public Product                  m_pProduct		= null;
    /**
     * Static, so it is built once by the first instance that reaches OnGamerUUIDReceived and then
     * reused by every later instance; it is used to encrypt the AES key and to check responses.
     */
    public static PublicKey         m_pPublicKey;


    
    
    public RogueOuyaPurchase(RogueActivity pRogueActivity, String strCatalogItemOfferName)
    {
        RogueActivity.Log_d( "[RogueOuyaPurchase] strCatalogItemOfferName = %s", strCatalogItemOfferName);
        m_pRogueActivity = pRogueActivity;
        m_strCatalogItemOfferName	= strCatalogItemOfferName;

        // The PaymentRequested event is sent before any asynchronous work, so the activity sees it
        // even if the UUID lookup later fails.
        if ( m_strCatalogItemOfferName != null)
        {
            PaymentRequestedEvent( );
        }
        
        // Starts the callback chain; nothing else happens until one of the two callbacks below
        // fires.
        fetchGamerUUID();
    }

    private void fetchGamerUUID() {

        c.a().b( new a_2<String>() {
            @Override
            public void onSuccess( String result ) {
                // Stored before OnGamerUUIDReceived so that later payloads can include it.
                m_strGamerUUID = result;
                RogueActivity.Log_d( "[RogueOuyaPurchase.fetchGamerUUID.onSuccess] Gamer UUID: %s", m_strGamerUUID );
                OnGamerUUIDReceived( );
            }

            @Override
            public void onFailure( int errorCode, String errorMessage, Bundle optionalData ) {
                RogueActivity.Log_d( "[RogueOuyaPurchase.fetchGamerUUID] fetch gamer UUID error (code " + errorCode + ": " + errorMessage + ")" );
                // In the receipt-only flow the offer name is null, so this only calls
                // OnOuyaPaymentFinished without a PaymentError event.
                PaymentErrorEvent( "Not signed in" );
            }
        } );
    }
		
	/**
	 * Builds the RSA public key from RogueActivity.m_sOuyaApplicationKey, which holds Base64 text
	 * of an X.509 SubjectPublicKeyInfo encoding.
	 */
	public void InitPublicKey( )
	{
	    try
	    {
	        // Decode the Base64-encoded m_sOuyaApplicationKey string back to binary
	        byte[] abPublicKey = Base64.decode(RogueActivity.m_sOuyaApplicationKey, Base64.DEFAULT);
	        // Create the key from the binary value
	        X509EncodedKeySpec cPublicKeySpec = new X509EncodedKeySpec(abPublicKey);
	        // Convert the key spec to the DER-defined public key
	        KeyFactory cKeyFactory = KeyFactory.getInstance("RSA");
	        // Only assigned on success, so m_pPublicKey stays null after any failure and
	        // OnGamerUUIDReceived can test for that.
	        m_pPublicKey = cKeyFactory.generatePublic(cPublicKeySpec);
	    }
	    catch ( Exception e )
	    {
	        RogueActivity.Log_e(e, "[RogueOuyaPurchase.InitPublicKey] Exception generating Ouya Public Key" );
    		// The catch takes every exception, including the IllegalArgumentException from bad
    		// Base64 input, and reports it as an error with an empty message.
    		PaymentErrorEvent( "" );
	    }
	}

	public void OnGamerUUIDReceived( )
	{
		// Lazy initialisation; a second null check follows because InitPublicKey reports its own
		// failure and leaves the key null.
		if ( m_pPublicKey == null )
		{
		    InitPublicKey( );
		    if ( m_pPublicKey == null )
		    {
		        // The error and OnOuyaPaymentFinished have already been sent by InitPublicKey, so
		        // returning here just stops the chain.
		        return;
		    }
		}
		// Same selector as the constructor: null offer name means only refreshing receipts,
		// otherwise the product is looked up and bought.
		if ( m_strCatalogItemOfferName == null )
		{
			RequestReceipts( );
		}
		else
		{
			RequestProduct( );
		}
	}

    public void PaymentCancelledEvent( )
	{
		m_pRogueActivity.PaymentEvent( "ouya", "PaymentCancelled", "" );
		m_pRogueActivity.OnOuyaPaymentFinished( );
	}
  
    /**
     * Always calls OnOuyaPaymentFinished, but sends the PaymentError event only when a purchase
     * was requested, so receipt refresh failures end silently.
     */
    public void PaymentErrorEvent( final String sErrorMessage )
    {
        if ( m_strCatalogItemOfferName != null )
        {
            m_pRogueActivity.PaymentEvent( "ouya", "PaymentError", sErrorMessage );
        }
        m_pRogueActivity.OnOuyaPaymentFinished( );
    }

	/**
	 * Builds the JSON payload for a received payment; a JSONException drops the payment and ends
	 * the session through PaymentErrorEvent.
	 */
	public void PaymentReceivedEvent( String sTransactionId, String sProduct, String sType, String sDate, int nCents )
	{
		RogueActivity.Log_d( "[RogueOuyaPurchase.PaymentReceivedEvent] sTransactionId: %s, sProduct: %s", sTransactionId, sProduct );
		String sData;
		try
		{
			JSONObject obj = new JSONObject();
			obj.put( "gamer_uuid", m_strGamerUUID );
			obj.put( "transaction_id", sTransactionId );
			obj.put( "product_id", m_strCatalogItemOfferName );
			obj.put( "product_type", sType );
			obj.put( "purchase_date", sDate );
			obj.put( "price_in_cents", nCents );
			sData = obj.toString( );
		}
		catch ( JSONException e )
		{
			RogueActivity.Log_e(e, "[RogueActivity.OuyaInGameCashPurchase] Exception building JSON object" );
    		PaymentErrorEvent( "" );
			return;
		}
		// Sent through the queueing call with the transaction id as its first argument, unlike the
		// direct PaymentEvent calls used for requested, cancelled and error events.
		m_pRogueActivity.QueuePaymentEvent( sTransactionId, "ouya", "PaymentReceived", sData );
	}
	
    public void PaymentRequestedEvent( )
    {
        m_pRogueActivity.PaymentEvent( "ouya", "PaymentRequested", "" );
    }

	/**
	 * Looks up the single offer name as a one-element request list; the success callback moves on
	 * to the purchase step.
	 */
	public void RequestProduct( )
	{
		final List<e> cRequests = Arrays.asList( new e( m_strCatalogItemOfferName ) );
		RogueActivity.Log_d( "[RogueOuyaPurchase.RequestProduct]" );
		c.a().a( cRequests, new a_2<ArrayList<Product>>()
				{
					@Override
					public void onSuccess(ArrayList<Product> products)
					{
						// An unexpected count is only logged; with two or more results the code
						// still goes on with the first one.
						if ( products.size( ) != 1 )
						{
							RogueActivity.Log_d( "[RogueOuyaPurchase.RequestProduct.onSuccess] %d Products in result!", products.size( ) );
						}
						// An empty list is the only case that stops the flow here, reported as
						// "Product not found".
						if ( products.isEmpty( ) )
						{
							PaymentErrorEvent( "Product not found" );
							return;
						}
						// Must be stored before RequestPurchase, which returns early when
						// m_pProduct is null.
						m_pProduct	= products.get( 0 );
						RequestPurchase( );
					}

					@Override
					public void onFailure(int errorCode, String errorMessage, Bundle optionalErrorData)
					{
						RogueActivity.Log_d( "[RogueOuyaPurchase.RequestProduct.onFailure] errorMessage: %s", errorMessage );
						PaymentErrorEvent( errorMessage );
					}
				}
			);
	}  

    public void RequestPurchase( )
    {
        RogueActivity.Log_d( "[RogueOuyaPurchase.RequestPurchase]" );
        // Reached only from RequestProduct, so a null here means that step did not store a
        // product; it returns without sending any event.
        if ( m_pProduct == null )
        {
            RogueActivity.Log_d( "[RogueOuyaPurchase.RequestPurchase] m_pProduct is null!" );
            return;
        }

        String sTransactionId;
        SecureRandom rand;
        try
        {
            rand = SecureRandom.getInstance( "SHA1PRNG" );
            // The id is the prefix plus the hex form of a random long without leading zeros, so
            // its hex part has 1 to 16 digits. For example, 255 gives "ouyaff" and -1 gives "ouya"
            // followed by sixteen f characters.
            sTransactionId = "ouya" + Long.toHexString(rand.nextLong());
        }
        catch ( GeneralSecurityException e )
        {
            RogueActivity.Log_e(e, "[RogueActivity.OuyaInGameCashPurchase] Exception creating SecureRandom object" );
            PaymentErrorEvent( "" );
            return;
        }
        RogueActivity.Log_d( "[RogueOuyaPurchase.RequestPurchase] sTransactionId = %s", sTransactionId );

        // Create a JSONObject from the transactionID and offerID
        String sJsonString;
    	try
    	{
    		JSONObject cJsonObject = new JSONObject();
    		cJsonObject.put( "uuid", sTransactionId );
    		// The plaintext that gets encrypted: the random transaction id paired with the
    		// requested offer name.
    		cJsonObject.put( "identifier", m_strCatalogItemOfferName );
    		sJsonString = cJsonObject.toString();
    	}
    	catch ( JSONException e )
    	{
    		RogueActivity.Log_e(e, "[RogueActivity.OuyaInGameCashPurchase] Exception building JSON object" );
    		PaymentErrorEvent( "" );
    		return;
    	}

    	// Generate a one-time random 128-bit AES key
    	byte[] abAESSymmetricKey = new byte[16];
    	// The same SecureRandom instance seeds both the key and the IV, so the SHA1PRNG lookup
    	// above must succeed before any of these steps run.
    	rand.nextBytes( abAESSymmetricKey );
    	SecretKeySpec cSecretKeySpec = new SecretKeySpec( abAESSymmetricKey, "AES" );

    	// Generate a random one-time IV
    	byte[] abInitializationVector = new byte[16];
    	rand.nextBytes( abInitializationVector );
    	IvParameterSpec cInitializationVectorSpec = new IvParameterSpec( abInitializationVector );

    	// Encrypt the JSON string
    	byte[] abCipherText;
    	try
    	{
    		// Create a cipher using the AES "key"
    		Cipher cSymmetricCipher = Cipher.getInstance( "AES/CBC/PKCS5Padding", "BC" );
    		// CBC with PKCS5 padding always adds 1 to 16 bytes. A 40-byte JSON string becomes 48
    		// bytes of ciphertext, and a 48-byte string becomes 64.
    		cSymmetricCipher.init( Cipher.ENCRYPT_MODE, cSecretKeySpec, cInitializationVectorSpec );
    		// Use the cipher to encrypt the JSON data
    		abCipherText = cSymmetricCipher.doFinal( sJsonString.getBytes( "UTF-8" ) );
    	}
    	catch ( GeneralSecurityException e )
    	{
    		RogueActivity.Log_e(e, "[RogueActivity.OuyaInGameCashPurchase] Exception encrypting JSON data" );
    		PaymentErrorEvent( "" );
    		return;
    	}
    	catch ( UnsupportedEncodingException e )
    	{
    		RogueActivity.Log_e(e, "[RogueActivity.OuyaInGameCashPurchase] Exception encoding JSON data" );
    		PaymentErrorEvent( "" );
    		return;
    	}

    	// Encrypt the AES key
    	byte[] abCipherKey;
    	try
    	{
    		// Create a cipher using the RSA public key
    		Cipher cAsymmetricCipher = Cipher.getInstance( "RSA/ECB/PKCS1Padding", "BC" );
    		// RSA with PKCS1 padding gives output as long as the key modulus, so a 2048-bit key
    		// turns the 16-byte AES key into 256 bytes. If the "BC" provider is missing,
    		// getInstance throws a GeneralSecurityException and the catch below ends the session.
    		cAsymmetricCipher.init( Cipher.ENCRYPT_MODE, m_pPublicKey );
    		// Use the cipher to encrypt the symmetric key
    		abCipherKey = cAsymmetricCipher.doFinal( abAESSymmetricKey );
    	}
    	catch ( GeneralSecurityException e )
    	{
    		RogueActivity.Log_e(e, "[RogueActivity.OuyaInGameCashPurchase] Exception encrypting JSON key" );
    		PaymentErrorEvent( "" );
    		return;
    	}

    	// Create a new Purchasable object with the key and iv
    	e pPurchaseRequest =
    		new e(m_strCatalogItemOfferName,
    				Base64.encodeToString( abCipherKey, Base64.NO_WRAP ),
    				Base64.encodeToString( abInitializationVector, Base64.NO_WRAP ),
    				Base64.encodeToString( abCipherText, Base64.NO_WRAP ) );

    	// The request gets the encrypted key, IV and ciphertext as Base64 without line breaks, and
    	// the listener keeps its own reference to the product that was current at request time.
    	c.a().a( pPurchaseRequest, new OuyaPurchaseListener( m_pProduct ) );
    }

    /**
     * Starts the receipt fetch; every outcome is handled by OuyaReceiptListener, which also ends
     * the session.
     */
    public void RequestReceipts( )
    {
        RogueActivity.Log_d( "[RogueOuyaPurchase.RequestReceipts]" );
        c.a().a( new OuyaReceiptListener( ) );
    }

    private class OuyaPurchaseListener implements d<String> {
        /**
         * Product captured when the purchase was sent, compared later with m_pProduct to detect a
         * change between request and response.
         */
        private Product mProduct;

        OuyaPurchaseListener( Product product ) {
            mProduct = product;
        }

        @Override
        public void onSuccess( final String result )  {
            try
            {
                RogueActivity.Log_d( "[RogueOuyaPurchase.OuyaPurchaseListener.onSuccess] result: %s", result );
                b parser = new b();
                JSONObject json = new JSONObject(result);
                // Only a response with both "key" and "iv" is processed; any other response is
                // rejected as invalid.
                if (json.has("key") && json.has("iv"))
                {
                    String decryptedId;
                    // The decrypted value is used as the transaction id for the PaymentReceived
                    // event.
                    decryptedId = parser.b(json, m_pPublicKey );
                    RogueActivity.Log_d( "[RogueOuyaPurchase.OuyaPurchaseListener.onSuccess] Decrypted ID: %s", decryptedId );
                    // The a() values of the current and captured products must match; a null
                    // m_pProduct or a mismatch is turned into failure code 3004.
                    if ( m_pProduct != null &&
                            m_pProduct.a( ).equals( mProduct.a( ) ) )
                    {
                        // Reports the purchase with type "consumable", an empty date and 0 cents;
                        // only the receipt flow fills in a real date and price.
                        PaymentReceivedEvent( decryptedId, m_pProduct.a( ), "consumable", "", 0 );
                    }
                    else
                    {
                        // Returning after onFailure skips the receipt refresh at the end of the
                        // method, so a failed purchase never triggers RequestReceipts.
                        onFailure( 3004,
                                "Purchased product is not the same as purchase request product",
                                Bundle.EMPTY );
                        return;
                    }
              }
                else
                {
                    RogueActivity.Log_d( "[RogueOuyaPurchase.OuyaPurchaseListener.onSuccess] Unencrypted result: %s", result );
                    PaymentErrorEvent( "Invalid result" );
                    return;
                }
            }
            catch ( ParseException e )
            {
                // Every exception from parsing or decryption is mapped to the same code 3004 with
                // the exception message, which then goes to PaymentErrorEvent.
                onFailure( 3004, e.getMessage(), Bundle.EMPTY);
                return;
            }
            catch ( JSONException e )
            {
                onFailure( 3004, e.getMessage(), Bundle.EMPTY);
                return;
            }
            catch ( IOException e )
            {
                onFailure( 3004, e.getMessage(), Bundle.EMPTY);
                return;
            }
            catch ( GeneralSecurityException e )
            {
                onFailure( 3004, e.getMessage(), Bundle.EMPTY);
                return;
            }

            // Refresh receipts
            RequestReceipts( );
        }

        @Override
        public void onFailure( int errorCode, String errorMessage, Bundle optionalData )  {
            RogueActivity.Log_d( "[RogueOuyaPurchase.OuyaPurchaseListener.onFailure] errorMessage: %s", errorMessage );
            PaymentErrorEvent( errorMessage );
        }

        @Override
        public void onCancel( )  {
            RogueActivity.Log_d( "[RogueOuyaPurchase.OuyaPurchaseListener.onCancel]" );
            PaymentCancelledEvent( );
        }
    };

    /**
     * Handles the receipt response, sends one PaymentReceived event per receipt and then ends the
     * session.
     */
    private class OuyaReceiptListener implements d<String> {

        @Override
        public void onSuccess( String result )  {
            RogueActivity.Log_d( "[RogueOuyaPurchase.OuyaReceiptListener.onSuccess]" );

            // Parse receipts
            b receiptParser = new b( );
            final List<Receipt> receipts;

            try
            {
                // Attempt to parse the response as a full JSON object
                JSONObject receiptResponseObject = new JSONObject(result);
                if ( receiptResponseObject.has( "key" ) && receiptResponseObject.has( "iv" ) )
                {
                    // The response carries a key and IV, so it is decrypted with the public key
                    receipts = receiptParser.a(receiptResponseObject, m_pPublicKey );
                }
                else
                {
                    // Otherwise the response cannot be verified and is rejected
                    RogueActivity.Log_d( "[RogueOuyaPurchase.OuyaReceiptListener.onSuccess] Unencrypted result: %s", result );
                    // This is also reached after a successful purchase, since that path calls
                    // RequestReceipts, so an unencrypted receipt response ends the session with an
                    // error.
                    PaymentErrorEvent( "Invalid result" );
                    return;
                }
            }
            catch (final ParseException e )
            {
                RogueActivity.Log_e(e, "[RogueOuyaPurchase.OuyaReceiptListener.onSucces] ParseException processing response" );
                PaymentErrorEvent( "Exception processing receipts" );
                return;
            }
            catch (final JSONException e )
            {
                RogueActivity.Log_e(e, "[RogueOuyaPurchase.OuyaReceiptListener.onSucces] JSONException processing response" );
                PaymentErrorEvent( "Exception processing receipts" );
                return;
            }
            catch (final GeneralSecurityException e )
            {
                RogueActivity.Log_e(e, "[RogueOuyaPurchase.OuyaReceiptListener.onSucces] GeneralSecurityException processing response" );
                PaymentErrorEvent( "Exception processing receipts" );
                return;
            }
            catch (final IOException e )
            {
                RogueActivity.Log_e(e, "[RogueOuyaPurchase.OuyaReceiptListener.onSucces] IOException processing response" );
                PaymentErrorEvent( "Exception processing receipts" );
                return;
            }

            // Newest receipts first
            Collections.sort(receipts, new Comparator<Receipt>() {
                @Override
                public int compare(Receipt lhs, Receipt rhs) {
                    // Arguments are swapped (rhs before lhs), so the order is descending and a
                    // later Date sorts before an earlier one.
                    return rhs.c().compareTo(lhs.c());
                }
            });

            // The loop over receipts and the final OnOuyaPaymentFinished run on the activity's UI
            // thread, in that order, after sorting is done.
            m_pRogueActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RogueActivity.Log_d( "[RogueOuyaPurchase.OuyaReceiptListener.onSuccess] %d receipts received", receipts.size( ) );
                    for ( Receipt receipt : receipts )
                    {
                        String purchaseid = receipt.a( );
                        Date purchaseTimestamp = receipt.c( );
                        int priceInCents = receipt.b( );
                        // A new formatter is made for each receipt; the pattern has whole-second
                        // precision and uses the device's default time zone.
                        SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
                        String purchaseDateString = sdf.format(purchaseTimestamp);
                        RogueActivity.Log_d( "[RogueOuyaPurchase.OuyaReceiptListener.onSuccess] Receipt: ID: %s, Date: %s, Price (cents): %d",
                                purchaseid, purchaseDateString, priceInCents );
                        // The receipt id is built from the prefix, the gamer UUID, an underscore
                        // and the formatted purchase date, so it can be rebuilt the same way each
                        // time receipts are fetched.
                        String sTransactionId = "ouya" + m_strGamerUUID + "_" + purchaseDateString;

                        PaymentReceivedEvent( sTransactionId, purchaseid, "entitlement", purchaseDateString, priceInCents );
                    }
                    // Called once after all receipts, including when the list is empty, so an
                    // empty receipt response still ends the session.
                    m_pRogueActivity.OnOuyaPaymentFinished( );
                }
            });
        }

        @Override
        public void onFailure( int errorCode, String errorMessage, Bundle optionalData )  {
            RogueActivity.Log_d( "[RogueOuyaPurchase.OuyaReceiptListener.onFailure] %s", errorMessage );
            // Same ending as the purchase listener; with a null offer name this only calls
            // OnOuyaPaymentFinished.
            PaymentErrorEvent( errorMessage );
        }

        @Override
        public void onCancel( )  {
            RogueActivity.Log_d( "[RogueOuyaPurchase.OuyaReceiptListener.onCancel]" );
            // Cancellation is always reported as a PaymentCancelled event, whether or not a
            // purchase was requested, unlike the error path.
            PaymentCancelledEvent( );
        }
    };

}
