/*
 * Configures the shared RogueActivity base for this game by setting its fields before the base
 * uses them. The static block sets the log tag and package name once, when the class loads. The
 * instance initializer sets the feature flags and resource ids during construction, before any
 * lifecycle callback runs. systemInit installs the main layout and records its root view, then
 * hands over to the base.
 */
package com.melririx.solitaire_iv;

import android.widget.AbsoluteLayout;

import com.thirdparty.init.Initializer;
import com.melririx.rogue.RogueActivity;

import java.lang.ref.WeakReference;

public class HardwoodSolitaireIV extends RogueActivity
{
	static
	{
		m_sLogTag		= "HardwoodSolitaireIV";
		m_sPackageName	= "com.melririx.solitaire_iv";
	}

	{
		m_bPortraitOnPhone				= false;
		m_bSupportAllOrientations		= false;
		m_bDPIAware						= true;
		m_bRequireTegra					= false;
		m_bEnableGoogleInAppStore		= true;
		m_bEnableSamsungInAppStore		= false;
		m_bEnableAmazonInAppStore		= false;
		m_bEnableAmazonAds				= false;
		m_bEnableAdColony 				= false;
		m_bEnableOuyaInAppStore			= false;
		m_bWarnSmallScreens				= false;
		m_bHaveOrientationUpdates		= false;
		m_bHaveLocationUpdates			= false;

		m_sOuyaDeveloperID = "YOUR_OUYA_DEVELOPER_ID";
		m_sOuyaApplicationKey = "YOUR_OUYA_APPLICATION_KEY";

		m_bEnableFirebaseCloudMessaging = true;

		m_bForceViewScalingOff			= false;
		m_nForceViewScalingWidth		= 0;
		m_nForceViewScalingHeight		= 0;
		m_bEnableGoogleAnalytics		= true;
		m_bEnableGooglePlayGames		= true;
		m_bEnableFacebook				= true;
		
		m_bLaunchHomeOnAbort			= true;

		m_nR_xml_analytics = R.xml.analytics;
		m_nR_string_GooglePlayServicesServerOAuthClientId = R.string.google_play_services_server_oauth_client_id;

		// This runs during construction, after every flag above has been set.
		Initializer.initialize(this, "HardwoodSolitaireIV");
	}

	@Override
	protected boolean systemInit()
	{
		Log_d("systemInit");

		setContentView(R.layout.main);

		// A weak reference lets the base class refer to the layout without keeping it alive; the
		// view only exists after setContentView above.
		m_AbsLayoutViewRef = new WeakReference<AbsoluteLayout>(findViewById(R.id.mainLayout));

		return(super.systemInit());
		
	}

}
