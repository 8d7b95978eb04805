package com.mellevel.image;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class Utils {

	/** Found by WelcomeActivity, by type; null when nothing was found. */
	private static HashMap<String, ArrayList<RecoveredFile>> recoveredFiles;

	/** The list handed to FilesListActivity. */
	private static ArrayList<RecoveredFile> files;

	public static void setRecoveredFiles(HashMap<String, ArrayList<RecoveredFile>> recoveredFiles_) {
		recoveredFiles = recoveredFiles_;
	}

	public static HashMap<String, ArrayList<RecoveredFile>> getRecoveredFiles() {
		return recoveredFiles;
	}

	public static void setFiles(ArrayList<RecoveredFile> files_) {
		files = files_;
	}

	public static ArrayList<RecoveredFile> getFiles() {
		return files;
	}

	/**
	 * "800 B" below 1 KB, whole KB below 1 MB ("16 KB", which MenuActivity parses as an integer),
	 * else MB with one decimal ("1.5 MB").
	 */
	public static String formatFileSize(long size) {
		if (size < 1024) {
			return size + " B";
		} else if (size < 1024 * 1024) {
			return (size / 1024) + " KB";
		} else {
			return String.format(Locale.ENGLISH, "%.1f MB", size / (1024.0 * 1024.0));
		}
	}

	public static int dip2px(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	/** True when no plain file lies anywhere below the folder. */
	public static boolean isFolderEmpty(File folder) {
		File[] children = folder.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isFile() || !isFolderEmpty(child)) {
					return false;
				}
			}
		}
		return true;
	}

	/** Deletes a file, or a folder with all below it. */
	public static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	/** False when the copy failed. */
	public static boolean copySdcardFile(String from, String to) {
		try (InputStream in = new FileInputStream(from);
				OutputStream out = new FileOutputStream(to)) {
			byte[] buffer = new byte[64 * 1024];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** True when an su binary exists in one of the places root tools install it. */
	public static boolean isRooted() {
		for (String dir : new String[] { "/system/bin/", "/system/xbin/", "/sbin/" }) {
			if (new File(dir + "su").exists()) {
				return true;
			}
		}
		return false;
	}
}
