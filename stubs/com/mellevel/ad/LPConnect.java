/*
 * Stand-in for the ad platform with its offer wall and points: there is no ad server here. Ads
 * are only logged, the platform is always on (so the pay overlay stays in force), and points are
 * read from the default SharedPreferences ("lp_points", 0 when unset): nothing here or in the app
 * awards points. Faking (recovery without root) is on unless "lp_need_faking" is false there.
 */
package com.mellevel.ad;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

public class LPConnect {

	private static final String TAG = "LPConnect";

	private static LPConnect connect = null;

	private static Context context = null;

	public static LPConnect getInstance(Context context_) {
		if (connect == null) {
			connect = new LPConnect();
		}
		context = context_;
		return connect;
	}

	public void initAll(String appId, String mediaToken) {
		Log.i(TAG, "init " + appId + " " + mediaToken);
	}

	public void registerDate(String date) {
		Log.i(TAG, "register date " + date);
	}

	public boolean isOn() {
		return true;
	}

	public boolean needFaking() {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("lp_need_faking", true);
	}

	public int getPoints() {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("lp_points", 0);
	}

	public void spend(int points) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putInt("lp_points", getPoints() - points).commit();
	}

	public void showSlidingAd() {
		Log.i(TAG, "sliding ad");
	}

	public void showPopAd() {
		Log.i(TAG, "pop ad");
	}

	public void showOfferDirect() {
		Log.i(TAG, "offer wall");
	}
}
