/*
 * Robolectric tests for the recovered-images list and the image viewer. Before each test, three
 * JPEGs of 16 KB, 20 KB and 2 MB are written into the recovery folder and handed over through
 * Utils.setFiles. The activity edits that same static list, so checks on Utils.getFiles see its
 * deletions and moves. The tests click the row check boxes, the select-all box and the copy and
 * delete buttons. They then check storage, the list, and the result sent back on a back press.
 */
package com.mellevel.image;

import static com.mellevel.image.TestFiles.jpeg;
import static com.mellevel.image.TestFiles.text;
import static com.mellevel.image.TestFiles.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mellevel.lib.CHRecoveryManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.imageio.ImageIO;

/** The list of recovered images as the menu opens it, and the image viewer. */
@RunWith(RobolectricTestRunner.class)
public class FilesListActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Indexed like the list rows: files[i] is row i, named (i + 1).jpg.
	 */
	private final File[] files = new File[3];

	@Before
	public void recoveredImages() throws Exception {
		ArrayList<RecoveredFile> list = new ArrayList<RecoveredFile>();
		// Through formatFileSize, 16384 gives "16 KB", 20480 gives "20 KB", and 2097152 / 1048576
		// = 2.0 gives "2.0 MB".
		int[] sizes = { 16 * 1024, 20 * 1024, 2 * 1024 * 1024 };
		for (int i = 0; i < files.length; i++) {
			files[i] = write(new File(CHRecoveryManager.getRecoveryPath(app), "sdcard/jpg/" + (i + 1) + ".jpg"),
					jpeg(sizes[i]));
			list.add(new RecoveredFile(files[i].getPath(), Utils.formatFileSize(sizes[i])));
		}
		Utils.setFiles(list);
	}

	private FilesListActivity open(String type) {
		Intent intent = new Intent(app, FilesListActivity.class);
		intent.putExtra("type", type);
		// Tests vary only "type", which sets the title and, as onlyImagesOpenInTheViewer shows,
		// decides whether a row opens the viewer.
		intent.putExtra("type_english", "images");
		return Robolectric.buildActivity(FilesListActivity.class, intent).setup().get();
	}

	private View row(Activity activity, int position) {
		// Idles the main looper so pending adapter updates and layout have run; getChildAt counts
		// visible children, which match positions while all three rows fit on screen.
		shadowOf(Looper.getMainLooper()).idle();
		return ((ListView) activity.findViewById(R.id.files_list)).getChildAt(position);
	}

	private void check(Activity activity, int position) {
		row(activity, position).findViewById(R.id.check_box).performClick();
	}

	private boolean buttonsEnabled(Activity activity) {
		// Copy and delete are asserted to be enabled together, so each call also checks they never
		// drift apart.
		assertEquals(activity.findViewById(R.id.copy_btn).isEnabled(), activity.findViewById(R.id.delete_btn).isEnabled());
		return activity.findViewById(R.id.copy_btn).isEnabled();
	}

	@Test
	public void listShowsTheFilesAndSelectionDrivesTheButtons() {
		FilesListActivity list = open("已恢复的图片");
		assertEquals("已恢复的图片", text(list, R.id.title_text));
		assertEquals("1.jpg", ((TextView) row(list, 0).findViewById(R.id.name)).getText().toString());
		// The info line is a prefix plus RecoveredFile.getSize, here "2.0 MB" for the third file.
		assertEquals("大小： 2.0 MB", ((TextView) row(list, 2).findViewById(R.id.info)).getText().toString());
		assertFalse(buttonsEnabled(list));

		check(list, 1);
		assertTrue(buttonsEnabled(list));
		check(list, 1);
		assertFalse(buttonsEnabled(list));

		// findViewById on the activity finds the select-all box, not a row's box; one click
		// selects every RecoveredFile in Utils.getFiles, and a second click clears them all.
		list.findViewById(R.id.check_box).performClick();
		assertTrue(((CheckBox) row(list, 2).findViewById(R.id.check_box)).isChecked());
		assertTrue(Utils.getFiles().stream().allMatch(RecoveredFile::isSelected));
		assertTrue(buttonsEnabled(list));
		list.findViewById(R.id.check_box).performClick();
		assertFalse(((CheckBox) row(list, 0).findViewById(R.id.check_box)).isChecked());
		assertFalse(buttonsEnabled(list));

		list.onBackPressed();
		// Back returns RESULT_OK with fileCount, the number of files still listed, which is 3
		// here.
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		assertEquals(3, shadowOf(list).getResultIntent().getIntExtra("fileCount", -1));

		// With a null list, the select-all click and the back press must not fail, and fileCount
		// comes back as 0.
		Utils.setFiles(null);
		FilesListActivity none = open("已恢复的图片");
		none.findViewById(R.id.check_box).performClick();
		none.onBackPressed();
		assertEquals(0, shadowOf(none).getResultIntent().getIntExtra("fileCount", -1));
	}

	@Test
	public void deleteRemovesTheCheckedFilesFromStorageAndList() {
		FilesListActivity list = open("已恢复的图片");
		check(list, 0);
		check(list, 2);
		// Deleting rows 0 and 2 removes their files from storage and from Utils' list, so 2.jpg
		// moves up to row 0; with no selection left, both buttons turn off.
		list.findViewById(R.id.delete_btn).performClick();
		assertFalse(files[0].exists());
		assertFalse(files[2].exists());
		assertTrue(files[1].exists());
		assertEquals(1, Utils.getFiles().size());
		assertEquals("2.jpg", ((TextView) row(list, 0).findViewById(R.id.name)).getText().toString());
		assertFalse(buttonsEnabled(list));
	}

	@Test
	public void moveTakesTheCheckedFilesToTheSdCard() throws Exception {
		// Copying needs mounted external storage; moveWithoutAMountedSdCardOnlyTellsSo covers the
		// unmounted case.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Read before the move, because the source file is gone afterwards.
		byte[] bytes = Files.readAllBytes(files[1].toPath());
		// a folder in the way of 3.jpg: its copy fails, and the file stays
		new File(Environment.getExternalStorageDirectory(), "recoveredFiles/images/3.jpg").mkdirs();
		FilesListActivity list = open("已恢复的图片");
		check(list, 1);
		check(list, 2);
		list.findViewById(R.id.copy_btn).performClick();
		// The move runs off the UI thread: poll up to 100 times at 50 ms for 2.jpg's source to
		// vanish, then wait 200 ms more for the results to be posted.
		for (int i = 0; i < 100 && files[1].exists(); i++) {
			Thread.sleep(50);
		}
		Thread.sleep(200);
		// laid out, as a scroll does, before the thread's messages reach the UI thread
		ListView listView = list.findViewById(R.id.files_list);
		listView.layout(listView.getLeft(), listView.getTop(), listView.getRight(), listView.getBottom() - 1);
		// Each pass idles the main looper so posted messages run, until a toast appears or about 5
		// s pass.
		for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		File target = new File(Environment.getExternalStorageDirectory(), "recoveredFiles/images/2.jpg");
		// The toast names the target folder, recoveredFiles/images under external storage, with a
		// trailing slash.
		assertEquals("文件拷贝成功,已拷贝至：" + target.getParent() + "/", ShadowToast.getTextOfLatestToast());
		assertArrayEquals(bytes, Files.readAllBytes(target.toPath()));
		// Only the moved file leaves: the failed copy of 3.jpg keeps that file in storage and in
		// Utils' list, so 2 of the 3 remain.
		assertFalse(files[1].exists());
		assertTrue(files[0].exists());
		assertTrue(files[2].exists());
		assertEquals(2, Utils.getFiles().size());
		// The latest dialog is no longer showing once the move has ended.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void moveWithoutAMountedSdCardOnlyTellsSo() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		FilesListActivity list = open("已恢复的图片");
		check(list, 1);
		list.findViewById(R.id.copy_btn).performClick();
		assertEquals("设备SD卡没有挂载，无法进行拷贝", ShadowToast.getTextOfLatestToast());
		assertTrue(files[1].exists());
		// Nothing is created on external storage: no recoveredFiles folder appears, and the source
		// stays where it was.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "recoveredFiles").exists());
	}

	@Test
	public void onlyImagesOpenInTheViewer() {
		FilesListActivity images = open("已恢复的图片");
		ListView listView = images.findViewById(R.id.files_list);
		// Clicking position 1 opens the viewer with files[1]'s path in the "file" extra, the key
		// ImageActivity reads.
		listView.performItemClick(row(images, 1), 1, 0);
		Intent viewer = shadowOf(images).getNextStartedActivity();
		assertEquals(ImageActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(files[1].getPath(), viewer.getStringExtra("file"));

		FilesListActivity videos = open("已恢复的视频");
		listView = videos.findViewById(R.id.files_list);
		listView.performItemClick(row(videos, 1), 1, 0);
		// The same click under a non-image title starts nothing and shows a dialog whose
		// message_text says to move the file to the SD card first.
		assertEquals(null, shadowOf(videos).getNextStartedActivity());
		assertEquals("无法打开该文件，请转存至SD卡之后再使用相关软件打开",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message_text)).getText().toString());
	}

	@Test
	public void viewerShowsTheImageFile() throws Exception {
		File photo = new File(app.getFilesDir(), "photo.jpg");
		// A real 40×30 JPEG from ImageIO, so ImageActivity's decodeFile yields a bitmap whose
		// width can be checked.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		Intent intent = new Intent(app, ImageActivity.class).putExtra("file", photo.getPath());
		ImageActivity viewer = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
		BitmapDrawable shown = (BitmapDrawable) ((ImageView) viewer.findViewById(R.id.image_view)).getDrawable();
		assertNotNull(shown.getBitmap());
		assertEquals(40, shown.getBitmap().getWidth());
	}
}
