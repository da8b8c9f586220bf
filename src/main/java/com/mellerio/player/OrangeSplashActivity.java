/*
 * Launch screen that prepares the download folder, registers the device and loads remote settings
 * on a worker thread into SessionPrefs. The worker talks to the UI only through the handler:
 * message 1 opens the marketing screen, and message 2 closes the progress dialog. The first touch
 * anywhere reads the stored enablePlayer value and opens one of three main screens. That value may
 * come from an earlier run if the fetch has not finished or the network was down.
 */
package com.mellerio.player;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.activity.single.search.SingleSearchActivity;
import com.mellerio.player.stream.activity.MainStreamOrangeActivity;
import com.mellerio.player2.R;

import java.io.File;

import org.json.JSONObject;

import unnamed.AesDecryptor;
import unnamed.DeviceRegistration;
import unnamed.HttpUtils;
import unnamed.SessionPrefs;
import unnamed.NetworkUtils;
import unnamed.StoragePaths;

/**
 * Entry screen: fetches remote settings into SessionPrefs, may open the marketing screen, then
 * routes to a main screen on the first touch.
 */
public class OrangeSplashActivity extends Activity implements View.OnTouchListener {
	private int navigationState = 0;
	ProgressDialog progressDialog;
	private boolean touchEnabled = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);
		initialize();
	}

	private void initialize() {
		// Created here so later screens can write downloads into it without checking first.
		File dir = new File(StoragePaths.downloadDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		// Registered before the network check, so the screen can still be left by touch when
		// offline.
		findViewById(R.id.layoutRoot).setOnTouchListener(this);
		boolean network = NetworkUtils.isNetworkAvailable(this);
		if (network) {
			DeviceRegistration.registerDevice(this);
			fetchConfig();
		} else {
			Toast.makeText(this, "Network is not available!",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Runs the request off the main thread; results reach the UI only through the handler. An
	 * empty response or any parse error keeps the stored settings; the dialog goes either way.
	 */
	private void fetchConfig() {
		showProgressDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Remote settings for this package
				final String response = HttpUtils
						.fetchUrl(String.valueOf(AesDecryptor
								.decrypt("jKA6lxdINj0cmbE8ifF9qvcn7gIP0MLNzBOJzHzkaXLP1hFYsEbhqAUHUI9yZf73hhOglU2nxh3pvJXQM3nTdA=="))
								+ getPackageName());
				if (!TextUtils.isEmpty(response)) {
					try {
						// getInt and getString throw when a key is missing or has the wrong type.
						// Setters that ran before that key keep their new values, and the rest are
						// skipped, including the version check.
						JSONObject jAppSettings = new JSONObject(response);
						// Adsmob
						SessionPrefs.setShowAdmob(getApplicationContext(),
								jAppSettings.getInt("admobEnable"));
						SessionPrefs.setBannerId(getApplicationContext(),
								jAppSettings.getString("small"));
						SessionPrefs.setInterstitialId(getApplicationContext(),
								jAppSettings.getString("large"));

						// App
						SessionPrefs.setMorePackageName(
								getApplicationContext(),
								jAppSettings.getString("packageNameMarketing"));
						SessionPrefs.setLikePackageName(
								getApplicationContext(),
								jAppSettings.getString("developer"));
						SessionPrefs.setKeyYoutube(getApplicationContext(),
								jAppSettings.getString("strSeparatorYT"));
						SessionPrefs.setDownload(getApplicationContext(),
								jAppSettings.getInt("isDownload"));
						SessionPrefs.setParserOnline(getApplicationContext(),
								jAppSettings.getInt("isParserOnline"));
						SessionPrefs.setShowStore(getApplicationContext(),
								jAppSettings.getInt("isParserOnlineGD"));
						SessionPrefs.setYoutubeApiKey(getApplicationContext(),
								jAppSettings.getString("youtube_api_key"));
						SessionPrefs.setHd(getApplicationContext(),
								jAppSettings.getInt("isHD"));
						SessionPrefs.setEnablePlayer(getApplicationContext(),
								jAppSettings.getInt("isEnablePlayer"));

						SessionPrefs.setShowBanner(getApplicationContext(),
								jAppSettings.getInt("adspaceid"));
						SessionPrefs.setBackShow(getApplicationContext(),
								jAppSettings.getInt("publisherid"));

						String versionAppJson = jAppSettings
								.getString("versionApp");
						String versionApp = SessionPrefs
								.getVersionApp(getApplicationContext());
						// The first semicolon field is a version number, and the marketing screen
						// reads the later fields. With nothing stored, the remote string is saved
						// even when its number is 0, but the screen opens only for a non-zero
						// number. With "2;…" already stored, a remote "3;…" is saved and shown,
						// while "2;…" or "0;…" changes nothing.
						if (!TextUtils.isEmpty(versionAppJson)) {
							String[] cVersionApp = versionAppJson.split(";");
							if (TextUtils.isEmpty(versionApp)) {
								SessionPrefs.setVersionApp(
										getApplicationContext(),
										versionAppJson);
								// A non-numeric first field throws NumberFormatException, which
								// the catch below swallows.
								if (Integer.parseInt(cVersionApp[0]) != 0)
									handler.sendEmptyMessage(1);
							} else {
								String[] lVersionApp = versionApp.split(";");
								if (Integer.parseInt(cVersionApp[0]) != 0
										&& !cVersionApp[0]
												.equals(lVersionApp[0])) {
									SessionPrefs.setVersionApp(
											getApplicationContext(),
											versionAppJson);
									handler.sendEmptyMessage(1);
								}
							}
						}
					} catch (Exception e) {
					}
				}
				// Sent after any marketing message, so the dialog is dismissed whatever the answer.
				handler.sendEmptyMessage(2);
			}
		}).start();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// One-shot guard: later touches, including the rest of this gesture, do nothing once
		// navigation has started.
		if (touchEnabled) {
			touchEnabled = false;
			// 0 opens OrangeMainActivity, 1 the stream screen and 2 the single search screen. Any
			// other value opens nothing, but the splash still finishes.
			if (SessionPrefs.getEnablePlayer(this) == 0) {
				Intent main = new Intent(getApplicationContext(),
						OrangeMainActivity.class);
				startActivity(main);
			} else if (SessionPrefs.getEnablePlayer(this) == 1) {
				Intent main = new Intent(getApplicationContext(),
						MainStreamOrangeActivity.class);
				startActivity(main);
			} else if (SessionPrefs.getEnablePlayer(this) == 2) {
				Intent main = new Intent(getApplicationContext(),
						SingleSearchActivity.class);
				startActivity(main);
			}
			finish();
		}
		// Returning true consumes every touch event on the root layout.
		return true;
	}

	/**
	 * Built with no Looper, so it binds to the thread that creates the activity, the main thread.
	 * That is why the worker may start activities and dismiss the dialog through it.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 1) {
				navigationState = 1;
				Intent marketing = new Intent(getApplicationContext(),
						OrangeMarketingActivity.class);
				startActivity(marketing);
			} else if (msg.what == 2) {
				dismissProgressDialog();
			}
			return true;
		}
	});

	private void showProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading...");
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	private void dismissProgressDialog() {
		// Guards against a dialog that was never created or was already closed.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}
}
