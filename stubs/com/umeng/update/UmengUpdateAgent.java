/*
 * Stand-in for the update service's client: there is no update server here, so it only logs that
 * no update is known. Only the member the app calls.
 */
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {

	public static void update(Context context) {
		Log.i("UmengUpdateAgent", "no update known");
	}
}
