/*
 * Hosts the Rogue engine on Android: a full-screen scaled surface view for drawing and touch, plus
 * a hidden edit box that catches soft-keyboard input. onCreate reads display and package details,
 * then runs systemInit, which builds the views, always creates the ad and RogueSkillzInterface
 * objects, and creates each store or messaging object only when its static flag is set. Store, ad,
 * auth and cloud-messaging results reach the engine through the static RogueNative methods.
 * Payment and cloud-messaging events may be queued from any thread into locked collections. They
 * are drained on the UI thread, and only once m_bRogueInitialized is set. A purchase chosen on the
 * web store page comes back through onActivityResult and PurchaseItem, which hands it to the store
 * the payment method names.
 */
package com.melririx.rogue;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;

import com.amazon.inapp.purchasing.v;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Java side of the Rogue engine. The game's launcher activity subclasses it, sets its
 * settings in its initializers, sets the content view and m_AbsLayoutViewRef in systemInit and
 * then calls this systemInit.
 */
public class RogueActivity extends Activity
{
	// Settings the launcher activity assigns
	public static String		m_sLogTag = "Rogue";
	public static String		m_sPackageName;
	/**
	 * Replaced in onCreate by the application's label.
	 */
	public static String		m_sConfigName = "";
	/**
	 * Replaced in onCreate by the package's versionName; it stays empty if the package info lookup
	 * fails.
	 */
	public static String		m_sBuild = "";
	public static boolean		ALLOW_OUTPUT_DEBUG_STRING = true;

	/**
	 * Read in onCreate: with it set, a screen whose size class is below large gets portrait, and
	 * every other screen gets landscape.
	 */
	public static boolean		m_bPortraitOnPhone;
	/**
	 * When set, onCreate leaves the requested orientation untouched.
	 */
	public static boolean		m_bSupportAllOrientations;
	public static boolean		m_bDPIAware;
	public static boolean		m_bRequireTegra;
	public static boolean		m_bEnableGoogleInAppStore;
	public static boolean		m_bEnableSamsungInAppStore;
	public static boolean		m_bEnableAmazonInAppStore;
	public static boolean		m_bEnableAmazonAds;
	public static boolean		m_bEnableAdColony;
	public static boolean		m_bEnableOuyaInAppStore;
	public static boolean		m_bWarnSmallScreens;
	public static boolean		m_bHaveOrientationUpdates;
	public static boolean		m_bHaveLocationUpdates;
	public static boolean		m_bEnableFirebaseCloudMessaging;
	public static boolean		m_bForceViewScalingOff;
	public static boolean		m_bEnableGoogleAnalytics;
	public static boolean		m_bEnableGooglePlayGames;
	public static boolean		m_bEnableFacebook;
	public static boolean		m_bLaunchHomeOnAbort;
	public static int			m_nForceViewScalingWidth;
	public static int			m_nForceViewScalingHeight;
	public static int			m_nR_xml_analytics;
	public static int			m_nR_string_GooglePlayServicesServerOAuthClientId;
	public static String		m_sOuyaDeveloperID;
	public static String		m_sOuyaApplicationKey;

	// The running activity, from onCreate until onDestroy
	public static RogueActivity	activity = null;
	/**
	 * Set in systemInit; it keeps no strong reference of its own, since the activity's m_pSkillz
	 * field holds the object.
	 */
	public static WeakReference<RogueSkillzInterface> s_pSkillz = null;

	// Views
	public WeakReference<AbsoluteLayout> m_AbsLayoutViewRef;
	/**
	 * Created in systemInit; onTouchEvent converts raw touch coordinates through its LOGICALX and
	 * LOGICALY before passing them on.
	 */
	public RogueScaledSurfaceView	m_SurfaceView;
	/**
	 * Sits at (-10000, -10000), so it can take focus and keyboard input without being seen.
	 */
	public OurEditTextBox		m_EditTextBox;
	/**
	 * ShowSoftKeyboard holds this and m_bIgnoreEditTextChanges true only around its own setText
	 * and setSelection calls, and clears both before the keyboard is shown.
	 */
	public boolean				m_bIgnoreSelectionChanges = false;
	public boolean				m_bIgnoreEditTextChanges = false;
	public boolean				m_bOurEditTextBoxHasFocus = false;

	// State
	public boolean				m_bRogueInitialized = false;
	/**
	 * Computed in onCreate; it is false only for a phone-sized screen when m_bPortraitOnPhone is
	 * set.
	 */
	public boolean				m_bAndroidDisplayLandscape = true;
	/**
	 * Replaced in onCreate by the display density, for example 2.0 on a 320 dpi screen.
	 */
	public float				m_fAndroidScreenDensityScale = 1.0f;

	// Services the engine reaches
	public RogueAd				m_pAd;
	public RogueSkillzInterface	m_pSkillz;
	/**
	 * Null unless m_bEnableGoogleInAppStore was set when systemInit ran; onActivityResult,
	 * PurchaseItem and onDestroy all check for null.
	 */
	public RogueGooglePlayBilling m_pGooglePlayBilling;
	/**
	 * Null unless m_bEnableGooglePlayGames was set when systemInit ran.
	 */
	public RogueGooglePlayGames	m_pGooglePlayGames;
	public AmazonPurchasingObserver m_pAmazonPurchasingObserver;
	/**
	 * Replaced by every purchase PurchaseItem routes to it, and cleared by OnOuyaPaymentFinished.
	 */
	RogueOuyaPurchase			m_pOuyaPurchase;
	/**
	 * Names the private SharedPreferences file in which PurchaseItem keeps an Amazon request's
	 * user, catalog and offer.
	 */
	String						m_sCurrentAmazonUser;

	// Events waiting for the engine: payment events keyed by transaction id, and cloud messages
	private final Map<String, String[]> m_PaymentEvents = new LinkedHashMap<String, String[]>();
	/**
	 * Kept in arrival order, and repeated entries are all kept, unlike payment events, which are
	 * keyed by transaction id.
	 */
	private final List<String[]>	m_FirebaseEvents = new ArrayList<String[]>();

	/**
	 * onActivityResult starts a purchase only when this code comes back with
	 * WebKitActivity.RESULT_BUY_ITEM.
	 */
	static final int			REQUEST_WEBKIT = 5000;

	/**
	 * Formats only when arguments are given, so a message holding a percent sign and no arguments
	 * is logged as is; for example, Log_d("100%") logs 100%.
	 */
	public static void Log_d(String sFormat, Object... args)
	{
		Log.d(m_sLogTag, args.length == 0 ? sFormat : String.format(sFormat, args));
	}

	/**
	 * Follows the same formatting rule as Log_d, and attaches the throwable's stack trace to the
	 * log entry.
	 */
	public static void Log_e(Throwable e, String sFormat, Object... args)
	{
		Log.e(m_sLogTag, args.length == 0 ? sFormat : String.format(sFormat, args), e);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Published first, so the field is already set while systemInit runs.
		activity = this;
		Log_d("[RogueActivity] onCreate");

		m_fAndroidScreenDensityScale = getResources().getDisplayMetrics().density;
		// Screen size classes below large (small, normal and undefined) count as a phone.
		boolean bPhone = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE;
		// For example, with m_bPortraitOnPhone set, a normal-size screen gives bPhone true and so
		// portrait, while a large tablet stays landscape.
		m_bAndroidDisplayLandscape = !(m_bPortraitOnPhone && bPhone);
		// The SENSOR variants let the device turn between the two landscape or the two portrait
		// directions.
		if (!m_bSupportAllOrientations)
			setRequestedOrientation(m_bAndroidDisplayLandscape ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

		m_sConfigName = getApplicationInfo().loadLabel(getPackageManager()).toString();
		try
		{
			m_sBuild = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log_e(e, "[RogueActivity] No package info");
		}

		// The engine keeps its files in <dataDir>/Data
		new File(getApplicationInfo().dataDir, "Data").mkdirs();

		// If a subclass's systemInit returns false, the activity finishes with m_bRogueInitialized
		// still false, so queued events are never delivered.
		if (!systemInit())
		{
			finish();
			return;
		}
		// Must be set before the two drains below, since both return without doing anything while
		// it is false. Events queued during systemInit, such as the messaging token, wait until
		// here.
		m_bRogueInitialized = true;
		// A recreated activity (saved state present) skips the launch intent, so its notification
		// data isn't queued a second time.
		if (savedInstanceState == null)
			QueueNotificationIntent(getIntent());
		ProcessPaymentEvents();
		ProcessFirebaseCloudMessagingEvents();
	}

	/**
	 * Needs m_AbsLayoutViewRef to be set first, since the layout is used without a null check. The
	 * surface view goes in first, then the edit box with its listeners, then the service objects.
	 * The base version always returns true.
	 */
	protected boolean systemInit()
	{
		AbsoluteLayout pLayout = m_AbsLayoutViewRef.get();

		m_SurfaceView = new RogueScaledSurfaceView(this);
		// Added before the edit box, so the edit box is drawn above it.
		pLayout.addView(m_SurfaceView, new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, AbsoluteLayout.LayoutParams.MATCH_PARENT, 0, 0));

		m_EditTextBox = new OurEditTextBox(this);
		// The edit box and both of its listeners each get a back-reference to this activity.
		m_EditTextBox.m_Activity = this;
		OurEditTextBoxListener pTextListener = new OurEditTextBoxListener();
		pTextListener.m_Activity = this;
		OurEditTextBoxFocusListener pFocusListener = new OurEditTextBoxFocusListener();
		pFocusListener.m_Activity = this;
		m_EditTextBox.addTextChangedListener(pTextListener);
		m_EditTextBox.setOnFocusChangeListener(pFocusListener);
		// A 400 by 100 box placed at (-10000, -10000): fully off screen, yet still a focusable
		// view an input method can attach to.
		pLayout.addView(m_EditTextBox, new AbsoluteLayout.LayoutParams(400, 100, -10000, -10000));

		m_pAd = new RogueAdMob();

		m_pSkillz = new RogueSkillzInterface(this);
		s_pSkillz = new WeakReference<RogueSkillzInterface>(m_pSkillz);

		if (m_bEnableGoogleInAppStore)
			m_pGooglePlayBilling = new RogueGooglePlayBilling();

		if (m_bEnableGooglePlayGames)
			m_pGooglePlayGames = new RogueGooglePlayGames();

		if (m_bEnableAmazonInAppStore)
		{
			m_pAmazonPurchasingObserver = new AmazonPurchasingObserver(this);
			v.a(m_pAmazonPurchasingObserver);
		}

		if (m_bEnableOuyaInAppStore)
		{
			tv.zalvetra.console.api.c.a().a(this, m_sOuyaDeveloperID);
			m_pOuyaPurchase = new RogueOuyaPurchase(this, null);
		}

		if (m_bEnableFirebaseCloudMessaging)
		{
			String sToken = FirebaseInstanceId.a().d();
			// Queued before m_bRogueInitialized is set, so the token waits in m_FirebaseEvents
			// until onCreate drains it. Nothing is queued when the token is null.
			if (sToken != null)
				QueueFirebaseCloudMessagingEvent("token_refresh", sToken);
		}
		return true;
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this newest intent.
		setIntent(intent);
		QueueNotificationIntent(intent);
	}

	// A tapped notification opens the game with the message's data as string extras
	void QueueNotificationIntent(Intent intent)
	{
		Bundle extras = intent != null ? intent.getExtras() : null;
		// Nothing is queued when messaging is disabled or the intent carries no extras.
		if (!m_bEnableFirebaseCloudMessaging || extras == null || extras.isEmpty())
			return;
		try
		{
			JSONObject jsonData = new JSONObject();
			for (String sKey : extras.keySet())
			{
				// Only String extras are copied. For example, extras {title: "Hi", count: 3} give
				// {"title":"Hi"}, and extras with no strings queue nothing.
				if (extras.get(sKey) instanceof String)
					jsonData.put(sKey, extras.getString(sKey));
			}
			if (jsonData.length() > 0)
				QueueFirebaseCloudMessagingEvent("message", jsonData.toString(4));
		}
		catch (JSONException e)
		{
			Log_e(e, "[RogueActivity.QueueNotificationIntent] Exception generating JSONObject");
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (m_pAd != null)
			m_pAd.onResume();
		if (m_pGooglePlayGames != null)
			m_pGooglePlayGames.OnResume();
	}

	@Override
	protected void onPause()
	{
		// Ads are paused before the superclass call, and onResume resumes them after its
		// superclass call.
		if (m_pAd != null)
			m_pAd.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		if (m_pAd != null)
			m_pAd.onDestroy();
		if (m_pGooglePlayBilling != null)
			m_pGooglePlayBilling.dispose();
		super.onDestroy();
		// Cleared only if it still points at this instance, so a newer activity created before
		// this one is destroyed keeps its reference.
		if (activity == this)
			activity = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log_d("[RogueActivity.onActivityResult] requestCode: %d, resultCode: %d", requestCode, resultCode);
		// 3000 goes to Play billing and 4000 to Play Games sign-in, each only if its object
		// exists. REQUEST_WEBKIT goes to PurchaseItem only with a buy result and data. Everything
		// else, including those cases when they don't match, goes to the superclass.
		if (requestCode == 3000 && m_pGooglePlayBilling != null)
			m_pGooglePlayBilling.handleActivityResult(requestCode, resultCode, data);
		else if (requestCode == 4000 && m_pGooglePlayGames != null)
			m_pGooglePlayGames.OnSignInResult(requestCode, resultCode, data);
		else if (requestCode == REQUEST_WEBKIT && resultCode == WebKitActivity.RESULT_BUY_ITEM && data != null)
			PurchaseItem(data.getStringExtra("PaymentMethod"), data.getStringExtra("CatalogItemOfferName"), data.getStringExtra("UserID"), data.getStringExtra("CatalogEdition"));
		else
			super.onActivityResult(requestCode, resultCode, data);
	}

	// Starts a purchase from the web store page with the store that sPaymentMethod names
	void PurchaseItem(String sPaymentMethod, String sOfferName, String sUserID, String sCatalog)
	{
		Log_d("[RogueActivity.PurchaseItem] %s: %s", sPaymentMethod, sOfferName);
		// The store names that SetHasGoogleInAppBilling and SetHasAmazonInAppBilling report to the
		// engine pick the branch here. A disabled or unknown store falls through to the error
		// event at the end.
		if ("android_market".equals(sPaymentMethod) && m_pGooglePlayBilling != null)
		{
			try
			{
				// The payload carries the web store's user, catalog and offer through the Play
				// purchase.
				JSONObject jsonPayload = new JSONObject();
				jsonPayload.put("plaza_user_id", sUserID);
				jsonPayload.put("catalog", sCatalog);
				jsonPayload.put("offer_name", sOfferName);
				m_pGooglePlayBilling.RequestPurchase(sOfferName, jsonPayload.toString());
			}
			catch (JSONException e)
			{
				Log_e(e, "[RogueActivity.PurchaseItem] Exception generating JSONObject");
				PaymentEvent(sPaymentMethod, "PaymentError", "");
			}
		}
		else if ("amazon_appstore".equals(sPaymentMethod) && m_bEnableAmazonInAppStore)
		{
			String sRequestId = v.a(sOfferName);
			// sRequestId keys the saved details: for example, id r1 stores r1_UserID, r1_Catalog
			// and r1_OfferName. commit writes synchronously, so the details are on disk before
			// this method returns.
			getSharedPreferencesForCurrentAmazonUser().edit()
				.putString(sRequestId + "_UserID", sUserID)
				.putString(sRequestId + "_Catalog", sCatalog)
				.putString(sRequestId + "_OfferName", sOfferName)
				.commit();
		}
		else if ("ouya".equals(sPaymentMethod) && m_bEnableOuyaInAppStore)
		{
			// Replaces any earlier purchase object.
			m_pOuyaPurchase = new RogueOuyaPurchase(this, sOfferName);
		}
		else
		{
			// An unknown or disabled method sends the engine PaymentError with empty data.
			PaymentEvent(sPaymentMethod, "PaymentError", "");
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// The action and logical coordinates go to the engine; returning true consumes every touch
		// event.
		RogueNative.TouchEvent(event.getActionMasked(), m_SurfaceView.LOGICALX((int) event.getX()), m_SurfaceView.LOGICALY((int) event.getY()));
		return true;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// Calls from the engine
	////////////////////////////////////////////////////////////////////////////////////////////////

	public void ShowSoftKeyboard(final String sText, final int nInputType)
	{
		// All view work is posted to the UI thread, so the engine may call this from any thread.
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				// The engine's own text sends no events
				m_bIgnoreEditTextChanges = true;
				m_bIgnoreSelectionChanges = true;
				m_EditTextBox.setInputType(nInputType);
				m_EditTextBox.setText(sText);
				// Puts the caret after the last character, for example at position 3 for "abc".
				m_EditTextBox.setSelection(m_EditTextBox.getText().length());
				MoveEditTextObjectOffScreen();
				m_EditTextBox.requestFocus();
				m_bIgnoreSelectionChanges = false;
				m_bIgnoreEditTextChanges = false;

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// SHOW_FORCED asks the input method to show even though the user didn't request
				// it.
				imm.showSoftInput(m_EditTextBox, InputMethodManager.SHOW_FORCED);
			}
		});
	}

	public void HideSoftKeyboard()
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden through the edit box's window token before the box gives
				// up focus.
				imm.hideSoftInputFromWindow(m_EditTextBox.getWindowToken(), 0);
				m_EditTextBox.clearFocus();
			}
		});
	}

	public void MoveEditTextObjectOffScreen()
	{
		AbsoluteLayout.LayoutParams pParams = (AbsoluteLayout.LayoutParams) m_EditTextBox.getLayoutParams();
		// setLayoutParams, which triggers a new layout pass, runs only when the position actually
		// differs.
		if (pParams.x != -10000 || pParams.y != -10000)
		{
			pParams.x = -10000;
			pParams.y = -10000;
			m_EditTextBox.setLayoutParams(pParams);
		}
	}

	public void LaunchWebKitActivity(String sUrl, String sReturnToGameLabel, String sBackLabel)
	{
		Intent intent = new Intent(this, WebKitActivity.class);
		intent.putExtra("url", sUrl);
		intent.putExtra("sReturnToGameLabel", sReturnToGameLabel);
		intent.putExtra("sBackLabel", sBackLabel);
		// The result comes back to onActivityResult under REQUEST_WEBKIT.
		startActivityForResult(intent, REQUEST_WEBKIT);
	}

	public boolean IsTv()
	{
		UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
		// Returns false when the service can't be obtained.
		return uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
	}

	public boolean HasEglContext()
	{
		return RogueNative.HasEglContext();
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// Events to the engine
	////////////////////////////////////////////////////////////////////////////////////////////////

	public void OtherEvent(String sEvent)
	{
		RogueNative.OtherEvent(sEvent);
	}

	public void PaymentEvent(String sStore, String sEvent, String sData)
	{
		RogueNative.PaymentEvent(sStore, sEvent, sData);
	}

	public void AdEvent(String sEvent, String sNetwork, String sKey, String sType, int nAmount)
	{
		RogueNative.AdEvent(sEvent, sNetwork, sKey, sType, nAmount);
	}

	public void OnAuthServiceConnectEvent(boolean bConnected, String sError, String sService, String sUserName, String sUserID, boolean bIsGuest, String sServiceData)
	{
		RogueNative.AuthServiceConnectEvent(bConnected, sError, sService, sUserName, sUserID, bIsGuest, sServiceData);
	}

	public void OnSetView(String sWindowData)
	{
		RogueNative.SetView(sWindowData);
	}

	public void SetHasGoogleInAppBilling(boolean bHas)
	{
		// Google billing is always reported as not being a sandbox.
		RogueNative.SetHasInAppBilling("android_market", bHas, false);
	}

	public void SetHasAmazonInAppBilling(boolean bHas, boolean bSandbox)
	{
		RogueNative.SetHasInAppBilling("amazon_appstore", bHas, bSandbox);
	}

	public static void RenderAudio(short[] aSamples)
	{
		RogueNative.RenderAudio(aSamples);
	}

	// Any thread: the event is kept under its transaction id and sent from the UI thread
	public void QueuePaymentEvent(String sTransactionId, String sStore, String sEvent, String sData)
	{
		// The lock is needed because any thread may add to the map while the UI thread drains it.
		synchronized (m_PaymentEvents)
		{
			// A later event with the same transaction id replaces the earlier one but keeps its
			// place, because a LinkedHashMap keeps insertion order on re-insert. For example,
			// queuing t1, t2 and then t1 again delivers t1's newer event first, then t2.
			m_PaymentEvents.put(sTransactionId, new String[] { sStore, sEvent, sData });
		}
		// Each queue call posts one drain; a drain that finds the map already emptied sends
		// nothing.
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				ProcessPaymentEvents();
			}
		});
	}

	public void ProcessPaymentEvents()
	{
		// Before initialization the events stay queued, and onCreate drains them once the engine
		// is initialized.
		if (!m_bRogueInitialized)
			return;
		List<String[]> events;
		synchronized (m_PaymentEvents)
		{
			// The map is copied and cleared under the lock, and the events are sent after the lock
			// is released. Native calls therefore never run with the lock held, and events queued
			// meanwhile wait for the next drain.
			events = new ArrayList<String[]>(m_PaymentEvents.values());
			m_PaymentEvents.clear();
		}
		for (String[] event : events)
			PaymentEvent(event[0], event[1], event[2]);
	}

	// Any thread: the message is sent from the UI thread once the engine is initialized
	public void QueueFirebaseCloudMessagingEvent(String sType, String sData)
	{
		synchronized (m_FirebaseEvents)
		{
			m_FirebaseEvents.add(new String[] { sType, sData });
		}
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				ProcessFirebaseCloudMessagingEvents();
			}
		});
	}

	void ProcessFirebaseCloudMessagingEvents()
	{
		// Same rule as ProcessPaymentEvents: messages stay queued until the engine is initialized.
		if (!m_bRogueInitialized)
			return;
		List<String[]> events;
		synchronized (m_FirebaseEvents)
		{
			// Copied and cleared under the lock, then sent outside it in arrival order.
			events = new ArrayList<String[]>(m_FirebaseEvents);
			m_FirebaseEvents.clear();
		}
		for (String[] event : events)
			RogueNative.FirebaseCloudMessagingEvent(event[0], event[1]);
	}

	public void OnOuyaPaymentFinished()
	{
		Log_d("[RogueActivity] OnOuyaPaymentFinished");
		// Drops the purchase object, then drains the payment events queued so far.
		m_pOuyaPurchase = null;
		ProcessPaymentEvents();
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// Amazon user
	////////////////////////////////////////////////////////////////////////////////////////////////

	public String getCurrentAmazonUser()
	{
		return m_sCurrentAmazonUser;
	}

	public void setCurrentAmazonUser(String sUser)
	{
		m_sCurrentAmazonUser = sUser;
	}

	public SharedPreferences getSharedPreferencesForCurrentAmazonUser()
	{
		// Each Amazon user gets a private preferences file named after the stored user id.
		return getApplicationContext().getSharedPreferences(m_sCurrentAmazonUser, Context.MODE_PRIVATE);
	}
}
