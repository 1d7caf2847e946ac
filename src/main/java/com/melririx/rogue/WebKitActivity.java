package com.melririx.rogue;

import android.app.Activity;
import android.content.Intent;
import android.net.UrlQuerySanitizer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.melririx.solitaire_iv.R;

import java.net.URI;
import java.net.URISyntaxException;

public class WebKitActivity extends Activity
{
	private WebView			m_WebView;
	private OurWebViewClient	m_WebViewClient;

	/**
	 * RESULT_FIRST_USER is the first result code free for app use, so the purchase code sits one
	 * above it; the caller reads the purchase details from the result intent's extras.
	 */
	public static final int	RESULT_BUY_ITEM	= RESULT_FIRST_USER + 1;

	/**
	 * Steps back one page in history and leaves the screen only once there is no earlier page to
	 * show.
	 */
	public void backHandler(View v)
	{
		if (m_WebView.canGoBack())
		{
			m_WebView.goBack();
		} else
		{
			returnToGame();
		}
	}

	@Override
	public void onBackPressed()
	{
		// Unlike backHandler, the hardware back key ignores page history and always leaves with
		// RESULT_OK.
		returnToGame();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// A window feature has to be requested before setContentView, or Android throws, so this
		// order must stay.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.webbrowser);

		setProgressBarVisibility(true);

		final Activity activity = this;

		m_WebViewClient = new OurWebViewClient();

		m_WebView = findViewById(R.id.webview);
		m_WebView.getSettings().setJavaScriptEnabled(true);
		m_WebView.getSettings().setBuiltInZoomControls(true);
		m_WebView.getSettings().setUseWideViewPort(true);
		m_WebView.getSettings().setLoadWithOverviewMode(true);

		m_WebView.setWebChromeClient(new WebChromeClient());
		m_WebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress)
			{
				// WebView reports progress from 0 to 100, while the window progress bar runs from
				// 0 to 10000, so a page at 45 percent sets 4500.
				activity.setProgress(progress * 100);
			}
		});

		String strUserAgent = m_WebView.getSettings().getUserAgentString();
		// Newlines are stripped so the appended config name and build number stay on a single
		// header line, giving "<default agent> <config name> Build <build>".
		strUserAgent = strUserAgent.replaceAll("\n", "");
		strUserAgent = strUserAgent + " " + RogueActivity.m_sConfigName + " Build " + RogueActivity.m_sBuild;
		m_WebView.getSettings().setUserAgentString(strUserAgent);

		m_WebView.setWebViewClient(m_WebViewClient);
		m_WebView.getSettings().setPluginState(WebSettings.PluginState.ON);

		// No defaults are supplied for these extras, so a caller must pass all three.
		String url = getIntent().getStringExtra("url");
		String sReturnToGameLabel = getIntent().getStringExtra("sReturnToGameLabel");
		String sBackLabel = getIntent().getStringExtra("sBackLabel");

		Button returnToGame = findViewById(R.id.ReturnToGameButton);
		returnToGame.setText(sReturnToGameLabel);

		Button backButton = findViewById(R.id.BackButton);
		backButton.setText(sBackLabel);

		m_WebView.loadUrl(url);
	}

	public void returnToGame()
	{
		Intent result = new Intent();
		// The empty intent means the caller sees RESULT_OK with no extras, which tells it apart
		// from a purchase result.
		setResult(RESULT_OK, result);
		finish();
	}

	public void returnToGameClickHandler(View v)
	{
		returnToGame();
	}

	// Handles rogue:// commands from the page; all other URLs load in this view.
	private class OurWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Returning true means this method has handled the load; other URLs are loaded here by
			// hand, so links stay in this view instead of opening elsewhere.
			if (url.startsWith("rogue://"))
			{
				URI uri;
				try
				{
					uri = new URI(url);
				}
				catch (URISyntaxException e)
				{
					// An unparsable rogue link is logged and swallowed, so the page neither
					// navigates nor ends the activity.
					RogueActivity.Log_e(e, "[OurWebViewClient] Error parsing URL");
					return true;
				}
				String uriHost = uri.getHost();

				if (uriHost.equals("InAppPurchase"))
				{
					// A parameter that is missing from the query gives null, and that null goes
					// into the result extra as it is.
					UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(url);
					String sPaymentMethod = sanitizer.getValue("payment_method");
					String sCatalogItemOfferName = sanitizer.getValue("catalog_item_offer_name");
					String sUserID = sanitizer.getValue("user_id");
					String sCatalogEdition = sanitizer.getValue("catalog_edition");
					RogueActivity.Log_d("[OurWebViewClient] payment_method: %s", sPaymentMethod);
					RogueActivity.Log_d("[OurWebViewClient] catalog_item_offer_name: %s", sCatalogItemOfferName);
					RogueActivity.Log_d("[OurWebViewClient] user_id: %s", sUserID);
					RogueActivity.Log_d("[OurWebViewClient] catalog_edition: %s", sCatalogEdition);

					Intent result = new Intent();
					result.putExtra("PaymentMethod", sPaymentMethod);
					result.putExtra("CatalogItemOfferName", sCatalogItemOfferName);
					result.putExtra("UserID", sUserID);
					result.putExtra("CatalogEdition", sCatalogEdition);

					setResult(RESULT_BUY_ITEM, result);
					finish();
				}
				else if (uriHost.equals("ReturnToGame"))
				{
					returnToGame();
				}
				// A rogue link with any other host is consumed and does nothing.
				return true;
			} else
			{
				view.loadUrl(url);
				return true;
			}
		}
	}
}
