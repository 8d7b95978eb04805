/*
 * Keeps unlock and pro-upgrade flags in the default shared preferences behind one lazily made
 * instance; each getInstance call replaces the stored context, so reads and writes use the most
 * recent one.
 */
package com.mellevel.image;

import android.content.Context;
import android.preference.PreferenceManager;

public class CHUserDefaults {
	
	public final static int UNLOCK_POINTS = 50;
	public final static int UPGRADE_MONEY = 6;
	
	private static CHUserDefaults defaults = null;
	
	private static Context context = null;
	
	public static CHUserDefaults getInstance(Context context_){
		if(defaults == null){
			defaults = new CHUserDefaults();
		}
		
		context = context_;
		return defaults;
	}
	
	/**
	 * Pro overrides every per-type flag; otherwise a type with no stored key counts as locked,
	 * because the default is true.
	 */
	public boolean isLocked(int typeId){
		if(isPro()){
			return false;
		}else{
			return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ch_type_"+typeId, true);
		}
	}
	
	public void unLocked(int typeId){
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("ch_type_"+typeId, false).commit();
	}
	
	public boolean isPro(){
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ch_pro", false);
	}
	
	public void pro(){
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("ch_pro", true).commit();
	}
}
