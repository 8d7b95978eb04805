/*
 * Displays one image decoded from the path in the "file" extra, and reports each resume and pause
 * to Umeng's MobclickAgent for analytics.
 */
package com.mellevel.image;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;

/**
 * Shows the image file whose path comes as the extra "file".
 */
public class ImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image);

		ImageView imageView = (ImageView) findViewById(R.id.image_view);
		// decodeFile returns null for a null path or an undecodable file, which leaves the view
		// without an image.
		imageView.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("file")));
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
