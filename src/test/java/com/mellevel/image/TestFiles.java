package com.mellevel.image;

import android.app.Activity;
import android.widget.TextView;

import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

/** Shared by the tests: files on the fake storage, JPEG-like bytes, views' texts, logged lines. */
public class TestFiles {

	public static File write(File file, byte[] bytes) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), bytes);
		return file;
	}

	/** size bytes from an FF D8 FF start marker to an FF D9 end marker. */
	public static byte[] jpeg(int size) {
		byte[] bytes = new byte[size];
		Arrays.fill(bytes, (byte) 0x11);
		bytes[0] = (byte) 0xFF;
		bytes[1] = (byte) 0xD8;
		bytes[2] = (byte) 0xFF;
		bytes[size - 2] = (byte) 0xFF;
		bytes[size - 1] = (byte) 0xD9;
		return bytes;
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static boolean logged(String tag, String message) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.equals(message));
	}
}
