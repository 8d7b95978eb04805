/*
 * Robolectric tests for app start: the launcher activity scans the recovery folder into Utils'
 * type map, then hands off to MainActivity after a delay, and MainActivity's recover, feedback and
 * recommend buttons each act. Files are planted with TestFiles.write under
 * CHRecoveryManager.getRecoveryPath, in the same sdcard/<format>/ layout the carver writes.
 */
package com.mellevel.image;

import static com.mellevel.image.TestFiles.logged;
import static com.mellevel.image.TestFiles.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.mellevel.lib.CHRecoveryManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/** The start from the manifest's launcher and the main screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void noScanYet() {
		// The map lives in a static field of Utils and outlives a single test, so each test starts
		// from null.
		Utils.setRecoveredFiles(null);
	}

	private Activity launch() throws Exception {
		// The start class is read from the manifest's launch intent rather than named, so the test
		// follows whatever activity the manifest declares.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> start = Class.forName(launcher.getComponent().getClassName())
				.asSubclass(Activity.class);
		// setup() runs create, start, post-create, resume and visible, so the splash's onCreate
		// scan has finished when this returns.
		return Robolectric.buildActivity(start, launcher).setup().get();
	}

	private void recovered(String format, String name) throws Exception {
		// 2048 zero bytes: formatFileSize gives 2048 / 1024 = "2 KB", which the splash test
		// checks.
		write(new File(CHRecoveryManager.getRecoveryPath(app), "sdcard/" + format + "/" + name), new byte[2048]);
	}

	/** The README's start command: the splash, then the main screen. */
	@Test
	public void splashScansTheRecoveryFolderThenOpensTheMainScreen() throws Exception {
		recovered("jpg", "1.jpg");
		recovered("pdf", "2.pdf");
		Activity splash = launch();
		// One jpg and one pdf folder give exactly the images and documents keys, with no keys for
		// empty types.
		assertEquals(Set.of("images", "documents"), Utils.getRecoveredFiles().keySet());
		assertEquals("2 KB", Utils.getRecoveredFiles().get("images").get(0).getSize());
		// Nothing has been started yet, so the switch to the main screen is delayed.
		assertNull(shadowOf(splash).getNextStartedActivity());

		// A first 2 s wait, then up to 50 polls at 100 ms, about 5 s more, for the started intent.
		Thread.sleep(2000);
		Intent next = null;
		for (int i = 0; i < 50 && next == null; i++) {
			Thread.sleep(100);
			next = shadowOf(splash).getNextStartedActivity();
		}
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// isFinishing shows the splash finished itself after starting MainActivity.
		assertTrue(splash.isFinishing());
		// The main screen is built from the exact intent the splash sent.
		Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertTrue(main.findViewById(R.id.recover_btn).isShown());
	}

	@Test
	public void aRecoveryFolderWithoutFilesHandsOnNoMap() throws Exception {
		// A format folder with no files counts as nothing found, so the map stays null rather than
		// empty.
		new File(CHRecoveryManager.getRecoveryPath(app), "sdcard/jpg").mkdirs();
		launch();
		assertNull(Utils.getRecoveredFiles());
	}

	@Test
	public void formatFoldersMapToTypesInAnyCase() throws Exception {
		// Folder names match in any case: JPG and gif go under images, MOV under videos, wma under
		// audios, Docx under documents, and the unknown xyz under others.
		recovered("JPG", "a");
		recovered("gif", "b");
		recovered("MOV", "c");
		recovered("wma", "d");
		recovered("Docx", "e");
		recovered("xyz", "f");
		launch();
		HashMap<String, ArrayList<RecoveredFile>> found = Utils.getRecoveredFiles();
		assertEquals(2, found.get("images").size());
		assertEquals(1, found.get("videos").size());
		assertEquals(1, found.get("audios").size());
		assertEquals(1, found.get("documents").size());
		assertEquals(1, found.get("others").size());
	}

	@Test
	public void recoverOpensTheMenu() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.recover_btn).performClick();
		assertEquals(MenuActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void feedbackSendsAMailOrToastsWithoutAMailApp() {
		// checkActivities(true) makes startActivity fail when no activity resolves the intent, so
		// the first click takes the no-mail-app toast path.
		shadowOf(app).checkActivities(true);
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.contact_btn).performClick();
		assertEquals("抱歉，请先在设备上安装邮件客户端", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		// Registers a fake composer that answers ACTION_SENDTO with a mailto URI, so the second
		// click resolves and the sent intent can be inspected.
		ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("mailto");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, filter);
		main.findViewById(R.id.contact_btn).performClick();
		Intent sent = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sent.getAction());
		assertEquals("mailto", sent.getData().getScheme());
		assertEquals("[照片恢复] 意见反馈", sent.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void recommendShowsTheSlidingAd() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.recommend_btn).performClick();
		// The ad call is checked through TestFiles.logged with the LPConnect tag and the sliding
		// ad text.
		assertTrue(logged("LPConnect", "sliding ad"));
	}
}
