/*
 * Shows a splash screen, starts analytics, the update check and the ad SDK, then scans the
 * recovery directory and starts MainActivity. onCreate runs the scan on the main thread and then
 * waits out whatever remains of two seconds, so the splash time is the longer of the scan and two
 * seconds. getRecoveredFiles walks a two-level tree of subdirectories and then per-format
 * directories, filling recoveredFiles by category. The result goes to Utils, which gets null
 * instead of an empty map when nothing was found.
 */
package com.mellevel.image;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.mellevel.ad.LPConnect;
import com.mellevel.lib.CHRecoveryManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class WelcomeActivity extends Activity {

	/**
	 * Keys are "images", "videos", "audios", "documents" or "others"; a list is created only when
	 * its first file is added, so every present key maps to a non-empty list.
	 */
	private HashMap<String, ArrayList<RecoveredFile>> recoveredFiles;

	public WelcomeActivity() {
		recoveredFiles = new HashMap<String, ArrayList<RecoveredFile>>();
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
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// set content view
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		// umeng online config
		MobclickAgent.updateOnlineConfig(this);
		UmengUpdateAgent.update(this);
		// ad platform init
		final Context context = this;
		LPConnect.getInstance(context).initAll("YOUR_APP_ID",
				"YOUR_MEDIA_TOKEN");
		LPConnect.getInstance(context).registerDate("2015-01-07");
		// get recovered files
		long startMilliSeconds = SystemClock.elapsedRealtime();
		if (getRecoveredFiles()) {
			Utils.setRecoveredFiles(recoveredFiles);
		} else {
			Utils.setRecoveredFiles(null);
		}
		// keep the splash screen visible for at least two seconds
		long endMilliSeconds = SystemClock.elapsedRealtime();
		long duration = (endMilliSeconds - startMilliSeconds);
		// For example, a scan taking 500 ms schedules the switch 1500 ms later, while a 2500 ms
		// scan switches at once.
		if (duration < 2000) {
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Runs on the Timer's own thread, not the UI thread.
					startActivity(new Intent(WelcomeActivity.this,
							MainActivity.class));
					finish();
					// The timer's thread ends with its only task.
					timer.cancel();
				}
			}, 2000 - duration);
		} else {
			startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
			finish();
		}
	}

	/**
	 * The negative button closes this activity, and the positive button's listener does nothing.
	 */
	private void notRooted() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您好，彩虹数据恢复只能运行在已经root的手机上，该手机未root，暂时无法恢复，请先将该手机root。");
		builder.setPositiveButton("查看辅助工具",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private boolean getRecoveredFiles() {
		String dirPath = CHRecoveryManager.getRecoveryPath(WelcomeActivity.this);
		File dir = new File(dirPath);
		if (!dir.exists()) {
			return false;
		}
		File[] subDirs = dir.listFiles();
		// listFiles returns null when the path is not a readable directory, so null and empty both
		// mean no results.
		if (subDirs == null || subDirs.length == 0) {
			return false;
		}
		for (File subDir : subDirs) {
			if (subDir.isDirectory()) {
				File[] formatDirs = subDir.listFiles();
				for (File formatDir : formatDirs) {
					if (formatDir.isDirectory()) {
						// the directory name is the file format; map it to a file type
						String format = formatDir.getName().toLowerCase(
								Locale.ENGLISH);
						// The match is on the lowercased name, so a directory named "PNG" becomes
						// "png" and files under it are filed as images; any unlisted format falls
						// to "others".
						String type;
						if (format.equals("jpg") || format.equals("png")
								|| format.equals("bmp") || format.equals("gif")) {
							type = "images";
						} else if (format.equals("avi") || format.equals("wmv")
								|| format.equals("mpg") || format.equals("mov")) {
							type = "videos";
						} else if (format.equals("wav")
								|| format.equals("wma")) {
							type = "audios";
						} else if (format.equals("pdf") || format.equals("doc")
								|| format.equals("docx")
								|| format.equals("ppt")
								|| format.equals("pptx")
								|| format.equals("xls")
								|| format.equals("xlsx")) {
							type = "documents";
						} else {
							type = "others";
						}
						// Only regular files are recorded, each with its path and a size string
						// formatted by Utils.
						File[] files = formatDir.listFiles();
						for (File file : files) {
							if (file.isFile()) {
								if (recoveredFiles.get(type) == null) {
									recoveredFiles.put(type,
											new ArrayList<RecoveredFile>());
								}
								recoveredFiles.get(type).add(
										new RecoveredFile(file.getPath(),
												Utils.formatFileSize(file
														.length())));
							}
						}
					}
				}
			}
		}
		// Format directories without files add no keys, so an empty map means no file was found
		// anywhere.
		if (recoveredFiles.size() == 0) {
			return false;
		} else {
			return true;
		}
	}
}
