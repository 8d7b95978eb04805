/*
 * Shows the start screen with three buttons: one opens MenuActivity for recovery, one starts a
 * feedback email with a preset subject, and one calls LPConnect's showSlidingAd. Session start and
 * end are reported to the analytics agent in onResume and onPause.
 */
package com.mellevel.image;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.mellevel.ad.LPConnect;
import com.umeng.analytics.MobclickAgent;

public class MainActivity extends Activity implements View.OnClickListener{

	private ImageButton recoverBtn;
	private ImageButton contactBtn;
	private ImageButton recommendBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main);
		
		recoverBtn = (ImageButton)findViewById(R.id.recover_btn);
		contactBtn = (ImageButton)findViewById(R.id.contact_btn);
		recommendBtn = (ImageButton)findViewById(R.id.recommend_btn);
		
		recommendBtn.setOnClickListener(this);
		recoverBtn.setOnClickListener(this);
		contactBtn.setOnClickListener(this);
		
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recover_btn:
			Intent intent = new Intent(this, MenuActivity.class);
			startActivity(intent);
			break;
		case R.id.contact_btn:
			// ACTION_SENDTO with a mailto URI targets only email apps; if none can take it,
			// startActivity throws and a toast asks the user to install an email client.
			Intent i = new Intent(Intent.ACTION_SENDTO);
			i.putExtra(Intent.EXTRA_SUBJECT, "[照片恢复] 意见反馈");
			i.setData(Uri.parse("mailto:feedback@mail.example"));
	        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
	        
	        try{
	        	startActivity(i);
	        }catch(ActivityNotFoundException e){
	        	Toast.makeText(this, "抱歉，请先在设备上安装邮件客户端", 
	 			       Toast.LENGTH_SHORT).show();
	        }
			break;
		case R.id.recommend_btn:
			LPConnect.getInstance(this).showSlidingAd();
			break;
		default:
			break;
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume(); 
		// Paired with the onPause report below so the analytics agent can mark when this screen is
		// visible.
		MobclickAgent.onResume(this);
		} 
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
