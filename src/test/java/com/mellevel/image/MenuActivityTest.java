/*
 * Robolectric tests for MenuActivity. They cover how its message follows the recovery folder's
 * state, the pay overlay that guards start, a full faking recovery run over external storage, and
 * the root check. They also cover stopping a run, clearing the folder and opening the file list.
 * Each test starts with no recovered-files map, ample free internal storage for
 * CHRecoveryManager.isEnoughMem, and a paused choreographer with 16 ms frames. The main looper
 * therefore moves only when settle() is called.
 */
package com.mellevel.image;

import static com.mellevel.image.TestFiles.jpeg;
import static com.mellevel.image.TestFiles.logged;
import static com.mellevel.image.TestFiles.text;
import static com.mellevel.image.TestFiles.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.mellevel.lib.CHRecoveryManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/** The menu screen as MainActivity opens it. */
@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * The same root under which CHRecoveryManager writes carved images, as
	 * sdcard/jpg/<number>.jpg.
	 */
	private final String recoveryPath = CHRecoveryManager.getRecoveryPath(app);

	@Before
	public void freshStart() {
		// The map is a static field of Utils and survives between tests, so it is reset first.
		Utils.setRecoveredFiles(null);
		// internal storage with room to spare
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
		// MenuActivity's pre-draw listener asks for a new layout at every frame: frames come
		// with the clock, as on a device, and not all at once
		ShadowChoreographer.setPaused(true);
		// With 16 ms frames, each settle() call advances exactly one frame.
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
	}

	private ActivityController<MenuActivity> open() {
		// setup() drives the activity to resumed and visible, so its views are filled before a
		// test reads them.
		return Robolectric.buildActivity(MenuActivity.class, new Intent(app, MenuActivity.class)).setup();
	}

	private void click(MenuActivity menu, int id) {
		menu.findViewById(id).performClick();
	}

	/** A kept image in the recovery folder, handed on as WelcomeActivity's scan does. */
	private File keptImage() throws Exception {
		// 20 KB is above the size cut-off that the recovery test checks, and it matches the "20
		// KB" size string below.
		File file = write(new File(recoveryPath, "sdcard/jpg/1.jpg"), jpeg(20 * 1024));
		HashMap<String, ArrayList<RecoveredFile>> found = new HashMap<String, ArrayList<RecoveredFile>>();
		found.put("images", new ArrayList<RecoveredFile>(Arrays.asList(new RecoveredFile(file.getPath(), "20 KB"))));
		// The file on disk and the map together give the state the splash scan would leave behind.
		Utils.setRecoveredFiles(found);
		return file;
	}

	/** Runs the next frame and what is due: a pending layout holds back the queue until then. */
	private void settle() {
		// One 16 ms step runs the single frame that is due, then the tasks it unblocks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
	}

	private void awaitEnd(MenuActivity menu) throws InterruptedException {
		// Polls up to 200 times at 100 ms, about 20 s, settling a frame each time so posted
		// progress reaches the message view.
		for (int i = 0; i < 200 && !text(menu, R.id.message_view).startsWith("数据恢复完成"); i++) {
			Thread.sleep(100);
			settle();
		}
	}

	@Test
	public void menuModeFollowsTheRecoveryFolder() throws Exception {
		MenuActivity menu = open().get();
		// With no recovery folder, the message is in tip mode and names recoveryPath, and the
		// check button says there are no images.
		assertTrue(text(menu, R.id.message_view).startsWith("友情提示"));
		assertTrue(text(menu, R.id.message_view).contains(recoveryPath));
		assertEquals("暂无恢复图片", text(menu, R.id.check_file_btn));

		// An empty sdcard/jpg folder still gives tip mode, since no plain file lies below it.
		new File(recoveryPath, "sdcard/jpg").mkdirs();
		assertTrue(text(open().get(), R.id.message_view).startsWith("友情提示"));

		keptImage();
		menu = open().get();
		assertTrue(text(menu, R.id.message_view).startsWith("请先清除设备内置存储上"));
		// The button shows the count from the images list in Utils' map, 1 here.
		assertEquals("已恢复图片1张 >", text(menu, R.id.check_file_btn));
	}

	@Test
	public void payOverlayGuardsStartUntilPointsUnlockIt() {
		MenuActivity menu = open().get();
		// Without pro, start shows the pay overlay with the get button visible and unlock hidden.
		click(menu, R.id.start_btn);
		assertEquals(View.VISIBLE, menu.findViewById(R.id.get_btn).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.unlock_btn).getVisibility());
		click(menu, R.id.get_btn);
		assertTrue(logged("LPConnect", "offer wall"));
		click(menu, R.id.close_btn);
		// Close removes the overlay from the view tree, so pay_message is gone rather than hidden.
		assertNull(menu.findViewById(R.id.pay_message));

		click(menu, R.id.start_btn);
		// Back while the overlay is up removes it instead of finishing the activity.
		menu.onBackPressed();
		assertNull(menu.findViewById(R.id.pay_message));
		assertFalse(menu.isFinishing());

		// With 50 points stored in lp_points, the get button is hidden; unlocking sets pro and
		// spends all 50, leaving 0.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("lp_points", 50).commit();
		click(menu, R.id.start_btn);
		assertEquals(View.GONE, menu.findViewById(R.id.get_btn).getVisibility());
		click(menu, R.id.unlock_btn);
		assertNull(menu.findViewById(R.id.pay_message));
		assertTrue(CHUserDefaults.getInstance(app).isPro());
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("lp_points", -1));
	}

	@Test
	public void recoveryKeepsImagesOver15KBAndSwitchesToClearMode() throws Exception {
		CHUserDefaults.getInstance(app).pro();
		File sdcard = Environment.getExternalStorageDirectory();
		// The sizes straddle the cut-off: 16384 and 1572864 bytes are kept, 16383 and 800 are
		// dropped, and the text file yields nothing.
		write(new File(sdcard, "DCIM/a.jpg"), jpeg(16 * 1024));
		write(new File(sdcard, "b.jpg"), jpeg(1536 * 1024));
		write(new File(sdcard, "DCIM/c.jpg"), jpeg(16 * 1024 - 1));
		write(new File(sdcard, "d.jpg"), jpeg(800));
		write(new File(sdcard, "note.txt"), "no image".getBytes());
		MenuActivity menu = open().get();
		click(menu, R.id.start_btn);
		// The message changes at once while the run continues in the background.
		assertEquals("数据恢复中...", text(menu, R.id.message_view));

		awaitEnd(menu);
		assertTrue(text(menu, R.id.message_view).contains("总共为您恢复文件2个"));
		assertTrue(text(menu, R.id.message_view).contains("请先清除设备内置存储上已经恢复的文件"));
		long[] kept = Arrays.stream(new File(recoveryPath, "sdcard/jpg").listFiles())
				.mapToLong(File::length).sorted().toArray();
		// Only the two kept images remain in the folder, each with its full source length.
		assertEquals("[16384, 1572864]", Arrays.toString(kept));
		assertTrue(logged("LPConnect", "pop ad"));
		// Up to 100 frames give the count refresh on check_file_btn time to run.
		for (int frame = 0; frame < 100; frame++) {
			settle();
		}
		assertEquals("已恢复图片2张 >", text(menu, R.id.check_file_btn));
	}

	@Test
	public void withoutFakingAnUnrootedPhoneIsTurnedAway() {
		CHUserDefaults.getInstance(app).pro();
		// lp_need_faking false makes the run need root; with no su found, start is refused with a
		// toast and tip mode remains.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("lp_need_faking", false).commit();
		MenuActivity menu = open().get();
		click(menu, R.id.start_btn);
		assertEquals(app.getString(R.string.message_not_rooted), ShadowToast.getTextOfLatestToast());
		assertTrue(text(menu, R.id.message_view).startsWith("友情提示"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Positive on the not-rooted dialog shows the sliding ad; negative on a second such dialog
		// finishes the menu.
		settle();
		assertTrue(logged("LPConnect", "sliding ad"));

		click(menu, R.id.start_btn);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		assertTrue(menu.isFinishing());
	}

	@Test
	public void startDuringARunStopsIt() throws Exception {
		CHUserDefaults.getInstance(app).pro();
		MenuActivity menu = open().get();
		click(menu, R.id.start_btn);
		// After 3 s the run is still going; a second start stops it, and the finished text and an
		// enabled start button show at once.
		Thread.sleep(3000);
		click(menu, R.id.start_btn);
		assertTrue(text(menu, R.id.message_view).startsWith("数据恢复完成"));
		assertTrue(menu.findViewById(R.id.start_btn).isEnabled());

		// the stopped run's end timer (5 s after its engine returned, here at once) leaves the next run going
		click(menu, R.id.start_btn);
		// 3.5 s is more than the 3 s the earlier run was given, yet the new run still shows as in
		// progress.
		Thread.sleep(3500);
		settle();
		assertEquals("数据恢复中...", text(menu, R.id.message_view));
	}

	@Test
	public void clearDeletesTheRecoveryFolderAfterConfirming() throws Exception {
		CHUserDefaults.getInstance(app).pro();
		keptImage();
		MenuActivity menu = open().get();
		click(menu, R.id.start_btn);
		// With a kept image, start first asks to clear; confirming deletes the whole recovery
		// folder and returns to tip mode with no images.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		assertFalse(new File(recoveryPath).exists());
		assertEquals("已成功清除设备内置存储中已恢复的数据", ShadowToast.getTextOfLatestToast());
		assertTrue(text(menu, R.id.message_view).startsWith("友情提示"));
		assertEquals("暂无恢复图片", text(menu, R.id.check_file_btn));
	}

	@Test
	public void recoveredImagesOpenTheFileListWhoseResultRereadsTheFolder() throws Exception {
		MenuActivity empty = open().get();
		// With no images, the check button starts nothing.
		click(empty, R.id.check_file_btn);
		assertNull(shadowOf(empty).getNextStartedActivity());

		File image = keptImage();
		MenuActivity menu = open().get();
		click(menu, R.id.check_file_btn);
		Intent list = shadowOf(menu).getNextStartedActivity();
		assertEquals(FilesListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("已恢复的图片", list.getStringExtra("type"));
		assertEquals("images", list.getStringExtra("type_english"));
		// Opening the list hands the images list over through Utils.setFiles, carrying the kept
		// file's path.
		assertEquals(image.getPath(), Utils.getFiles().get(0).getPath());

		image.delete();
		// The file and the list are emptied before the result arrives, so the button text must
		// come from rereading the folder.
		Utils.getFiles().clear();
		shadowOf(menu).receiveResult(list, android.app.Activity.RESULT_OK, new Intent());
		assertEquals("暂无恢复图片", text(menu, R.id.check_file_btn));
	}
}
