/*
 * Shows a promotion for another app, built from the version string stored in SessionPrefs: the
 * string is split on semicolons and its fields fill the title, the scrolling description and the
 * artwork. The install button opens that app's store page and closes this screen.
 */
package com.mellerio.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellerio.player2.R;

import unnamed.ImageLoader;
import unnamed.SessionPrefs;

public class OrangeMarketingActivity extends Activity implements View.OnClickListener{
	private String[] appInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_marketing);
		initViews();
	}

	private void initViews() {
		findViewById(R.id.btnInstall).setOnClickListener(this);
		ImageView imgArtwork = (ImageView) findViewById(R.id.imageView);
		TextView tvDescription = (TextView) findViewById(R.id.tvDescription);
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		ImageLoader imageLoader = new ImageLoader(this, -1);
		String version = SessionPrefs.getVersionApp(this);
		// Fields are read by position (1 package id, 2 title, 3 description, 4 image address), so
		// the stored string needs at least five fields; for example "3;a.b;T;D;U" shows title "T"
		// and links to id "a.b".
		appInfo = version.split(";");
		tvTitle.setText(appInfo[2]);
		tvDescription.setMovementMethod(new ScrollingMovementMethod());
		tvDescription.setText(appInfo[3]);
		imageLoader.displayImage(appInfo[4], imgArtwork, false);
	}

	@Override
	public void onClick(View v) {
		// appInfo was filled in onCreate, so it is set before any click arrives.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri
				.parse("https://play.google.com/store/apps/details?id=" + appInfo[1])));
		finish();		
	}

}
