package com.mellevel.lib;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.mellevel.image.Utils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Carves JPEG images out of raw bytes: without root (faking) out of every readable file on the
 * external storage, with root out of the SD card's block device. Each image is written as
 * <recovery path>/sdcard/<format>/<number>.<format>.
 */
public class CHRecoveryManager implements ICHRecovery {

	private static final String TAG = "CHRecoveryManager";

	private static final long MIN_FREE_SPACE = 10L * 1024 * 1024;

	private static CHRecoveryManager manager = null;

	private Context context;

	private boolean needFaking;

	private CHRecoveryDelegate delegate;

	private volatile boolean interrupted = false;

	/** The number of the last file written in this run. */
	private int number;

	/**
	 * One shared instance; each call replaces the stored context and faking flag.
	 */
	public static CHRecoveryManager getInstance(Context context, boolean needFaking) {
		if (manager == null) {
			manager = new CHRecoveryManager();
		}
		manager.context = context;
		manager.needFaking = needFaking;
		return manager;
	}

	public static String getRecoveryPath(Context context) {
		return new File(context.getFilesDir(), "recovered").getPath();
	}

	public static boolean isEnoughMem() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		return stat.getAvailableBytes() >= MIN_FREE_SPACE;
	}

	@Override
	public void setDelegate(CHRecoveryDelegate delegate) {
		this.delegate = delegate;
	}

	@Override
	public void interruptFileRecovery() {
		interrupted = true;
	}

	@Override
	public void recoverFileFromSDCard(String format) {
		interrupted = false;
		number = 0;
		if (!format.equals("jpg")) {
			return;
		}
		File outDir = new File(getRecoveryPath(context), "sdcard/" + format);
		try {
			if (needFaking) {
				recoverFromFolder(Environment.getExternalStorageDirectory(), outDir, format);
			} else {
				String device = findSdcardDevice();
				if (device != null) {
					Process su = Runtime.getRuntime().exec(new String[] { "su", "-c", "cat " + device });
					try {
						carve(su.getInputStream(), outDir, format);
					} finally {
						su.destroy();
					}
				}
			}
		} catch (IOException e) {
			Log.w(TAG, "recovery stopped", e);
		}
	}

	private void recoverFromFolder(File folder, File outDir, String format) throws IOException {
		File[] children = folder.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (interrupted) {
				return;
			}
			if (child.isDirectory()) {
				recoverFromFolder(child, outDir, format);
			} else if (child.canRead()) {
				InputStream in = new FileInputStream(child);
				try {
					carve(in, outDir, format);
				} finally {
					in.close();
				}
			}
		}
	}

	/** The block device that /proc/mounts shows mounted at the external storage directory. */
	private String findSdcardDevice() throws IOException {
		String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
		String canonical = Environment.getExternalStorageDirectory().getCanonicalPath();
		BufferedReader reader = new BufferedReader(new FileReader("/proc/mounts"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] fields = line.split(" ");
				if (fields.length > 1 && (fields[1].equals(sdcard) || fields[1].equals(canonical))) {
					return fields[0];
				}
			}
		} finally {
			reader.close();
		}
		return null;
	}

	/**
	 * Writes each run of bytes from an FF D8 FF start marker to its matching FF D9 end marker as
	 * one file. Start and end markers inside it (embedded thumbnails) are counted, so an image
	 * with a thumbnail comes out whole. A start whose end never comes gives no file.
	 */
	private void carve(InputStream in, File outDir, String format) throws IOException {
		byte[] buffer = new byte[64 * 1024];
		int depth = 0;
		int prev1 = -1, prev2 = -1;
		File file = null;
		OutputStream out = null;
		try {
			int n;
			while (!interrupted && (n = in.read(buffer)) > 0) {
				for (int i = 0; i < n; i++) {
					int b = buffer[i] & 0xFF;
					if (depth > 0) {
						out.write(b);
					}
					if (prev2 == 0xFF && prev1 == 0xD8 && b == 0xFF) {
						if (depth == 0) {
							file = nextFile(outDir, format);
							out = new BufferedOutputStream(new FileOutputStream(file));
							out.write(new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF });
						}
						depth++;
					} else if (depth > 0 && prev1 == 0xFF && b == 0xD9 && --depth == 0) {
						out.close();
						out = null;
						if (delegate != null) {
							delegate.fileDidRecovered(file.getPath(), Utils.formatFileSize(file.length()));
						}
					}
					prev2 = prev1;
					prev1 = b;
				}
			}
		} finally {
			if (out != null) {
				out.close();
				file.delete();
			}
		}
	}

	private File nextFile(File outDir, String format) {
		outDir.mkdirs();
		File file;
		do {
			file = new File(outDir, (++number) + "." + format);
		} while (file.exists());
		return file;
	}
}
