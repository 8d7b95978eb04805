/*
 * Runs the recovery engine against fake external storage and checks what it carves out and
 * reports. engine() wires a delegate that records each reported file's name and size into
 * recovered. Each test writes raw bytes, runs recoverFileFromSDCard, then compares the reported
 * entries and the files saved under the recovery path.
 */
package com.mellevel.lib;

import static com.mellevel.image.TestFiles.jpeg;
import static com.mellevel.image.TestFiles.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The carving rules of the recovery engine, without root (the ad platform's faking). */
@RunWith(RobolectricTestRunner.class)
public class CHRecoveryManagerTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private final List<String> recovered = new ArrayList<String>();

	private CHRecoveryManager engine(final boolean interruptOnFirst) {
		final CHRecoveryManager manager = CHRecoveryManager.getInstance(app, true);
		manager.setDelegate(new ICHRecovery.CHRecoveryDelegate() {
			@Override
			public void fileDidRecovered(String file, String file_size) {
				// Only the file name is kept, so the expected strings stay independent of where
				// the recovery path lives.
				recovered.add(new File(file).getName() + " " + file_size);
				if (interruptOnFirst) {
					manager.interruptFileRecovery();
				}
			}

			@Override
			public void smsDidRecovered(String sms_json) {
			}
		});
		return manager;
	}

	private static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts) {
			out.write(part, 0, part.length);
		}
		return out.toByteArray();
	}

	@Test
	public void carvesWholeImagesWithTheirThumbnailsAndDropsUnfinishedOnes() throws Exception {
		byte[] head = jpeg(1000);
		// The 300-byte thumbnail sits at offsets 500–799, so its FF D9 comes well before the outer
		// end marker. The carved file must still span all 1300 bytes.
		byte[] withThumbnail = concat(Arrays.copyOf(head, 500), jpeg(300), Arrays.copyOfRange(head, 500, 1000));
		byte[] plain = jpeg(2048);
		// Cutting 600 bytes to 598 removes the FF D9 end marker, so this image never finishes and
		// must not be saved.
		byte[] unfinished = Arrays.copyOf(jpeg(600), 598);
		write(new File(Environment.getExternalStorageDirectory(), "raw.bin"),
				concat(new byte[100], withThumbnail, new byte[7], plain, new byte[3], unfinished));

		engine(false).recoverFileFromSDCard("jpg");
		// 1300 bytes is reported as 1 KB and 2048 bytes as 2 KB.
		assertEquals(List.of("1.jpg 1 KB", "2.jpg 2 KB"), recovered);
		File folder = new File(CHRecoveryManager.getRecoveryPath(app), "sdcard/jpg");
		assertArrayEquals(withThumbnail, Files.readAllBytes(new File(folder, "1.jpg").toPath()));
		assertArrayEquals(plain, Files.readAllBytes(new File(folder, "2.jpg").toPath()));
		assertEquals(2, folder.list().length);

		engine(false).recoverFileFromSDCard("png");
		// recovered is shared across both runs, so a size still at 2 means the png run reported
		// nothing.
		assertEquals(2, recovered.size());
	}

	@Test
	public void anInterruptStopsTheRunAtTheNextFile() throws Exception {
		write(new File(Environment.getExternalStorageDirectory(), "a.jpg"), jpeg(900));
		write(new File(Environment.getExternalStorageDirectory(), "b.jpg"), jpeg(900));
		engine(true).recoverFileFromSDCard("jpg");
		// Only the first of the two files is reported. A size under 1024 is shown in bytes.
		assertEquals(List.of("1.jpg 900 B"), recovered);
	}
}
