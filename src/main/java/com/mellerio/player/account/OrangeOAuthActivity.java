/*
 * Runs an OAuth sign-in in a WebView and turns the returned authorization code into tokens. The
 * page-finished callback watches each loaded URL. A "?code=" URL marks the result OK, stores the
 * code in default preferences and starts AuthTokenTask, which reads the code back and exchanges it
 * off the main thread. The access token is saved on a separate thread and the refresh token
 * through AccountManager. Back, the home-up button and a denied consent each send the cancel
 * broadcast and close the screen.
 */
package com.mellerio.player.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.mellerio.player2.R;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AccountManager;
import unnamed.ActionNames;
import unnamed.TokenExchanger;
import unnamed.TokenSaver;

public class OrangeOAuthActivity extends ActionBarActivity

{
	private ActionBar actionBar;
	SharedPreferences preferences;
	AccountManager tokenStore;

	private void setupActionBar() {
		setTitle("Login account");
		actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setBackgroundDrawable(getResources().getDrawable(
				R.color.red_of_app));
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ic_red_activity_oauth);
		// Any exit before a code arrives leaves the caller with RESULT_CANCELED.
		setResult(Activity.RESULT_CANCELED);
		setupActionBar();
		WebView webView;
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		tokenStore = new AccountManager(getApplicationContext());
		webView = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// The authorization request asks for a code with offline access, which lets the token
		// exchange below return a refresh token.
		String authenticationUrl = ActionNames.authUrl + "?redirect_uri="
				+ ActionNames.redirectUri + "&" + "response_type=code&"
				+ "access_type=offline&" + "client_id=" + ActionNames.CLIENT_ID
				+ "&" + "scope=" + ActionNames.scope;
		webView.loadUrl(authenticationUrl);

		webView.setWebViewClient(new WebViewClient() {
			String code;
			boolean authComplete = false;
			Intent resultIntent = new Intent();

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The match needs code to be the first query parameter; authComplete keeps a
				// reload of the same page from starting a second exchange.
				if (url.contains("?code=") && authComplete != true) {
					Uri uri = Uri.parse(url);
					code = uri.getQueryParameter("code");
					authComplete = true;
					resultIntent.putExtra("code", code);
					OrangeOAuthActivity.this.setResult(Activity.RESULT_OK, resultIntent);
					// commit writes synchronously, so the value is in place before AuthTokenTask's
					// onPreExecute reads it back.
					preferences.edit().putString("Code", code).commit();
					new AuthTokenTask().execute(new String[0]);
					// The task keeps running after finish; its callbacks use only the application
					// context and this activity's fields.
					finish();
				} else if (url.contains("error=access_denied")) {
					// code is still null here unless an earlier page set it.
					resultIntent.putExtra("code", code);
					authComplete = true;
					setResult(Activity.RESULT_CANCELED, resultIntent);
					Toast.makeText(getApplicationContext(), "Error Occured",
							Toast.LENGTH_SHORT).show();
					sendBroadcast(new Intent("wotube.intent.canceel.signin.account"));
					finish();
				}
			}
		});
		Toast.makeText(OrangeOAuthActivity.this, "Loading .. just wait",
				Toast.LENGTH_LONG).show();
	}

	public void saveToken(final String access_token) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				TokenSaver.save(getApplicationContext(),access_token);
			}
		}).start();
	}

	@Override
	public void setTitle(CharSequence title) {
		// Every title, including the one set in setupActionBar, is drawn white through HTML
		// markup.
		getSupportActionBar().setTitle(
				Html.fromHtml("<font color='#FFFFFF'>" + title + "</font>"));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Broadcast tells listeners the sign-in was cancelled; sent on back, the home-up button and
		// access_denied.
		sendBroadcast(new Intent("wotube.intent.canceel.signin.account"));
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret;
		switch (item.getItemId()) {
		case android.R.id.home:
			sendBroadcast(new Intent("wotube.intent.canceel.signin.account"));
			finish();
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	class AuthTokenTask extends AsyncTask<Object, Void, Object> {
		String authCode;

		@Override
		protected Object doInBackground(Object... params) {
			// execute was given a String[] as its whole varargs array, so the cast succeeds; the
			// parameters are not used, and the code comes from authCode.
			return requestTokens((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleTokenResponse((JSONObject) result);
		}

		private AuthTokenTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the main thread before doInBackground, so the code saved by onPageFinished
			// is read first.
			authCode = preferences.getString("Code", "");
		}

		protected JSONObject requestTokens(String... params) {
			JSONObject response = new TokenExchanger().exchange(
					ActionNames.tokenUrl, authCode, ActionNames.CLIENT_ID,
					ActionNames.CLIENT_SECRET, ActionNames.redirectUri,
					ActionNames.grantType);
			return response;
		}

		/**
		 * A null response means the exchange failed and shows "Network Error". A response missing
		 * either token is only logged, and nothing is stored. Otherwise the refresh token is
		 * stored before the access token is saved in the background.
		 */
		protected void handleTokenResponse(JSONObject response) {
			if (response != null) {
				try {
					String accessToken = response.getString("access_token");
					String refreshToken = response.getString("refresh_token");
					tokenStore.setRefreshAccessToken(refreshToken);
					saveToken(accessToken);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(getApplicationContext(),
						"Network Error", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
