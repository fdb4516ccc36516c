/*
 * Covers the viewer's share and blog-post menu entries and the blog account screen. Before each
 * test one Activity row is stored whose HTML points at a photo under CalculUtils.IMAGE_PATH and
 * that carries a map image and an address; both image files are written with a few bytes. pick
 * opens that row in ViewerActivity and drives the options menu by hand. Sharing is checked through
 * the chooser Intent. Posting is checked through the toast the viewer shows once its worker thread
 * answers, with a BlogServer on a free local port storing what it gets under a temporary folder.
 */
package com.AlvoVio.Viewer;

import static com.AlvoVio.MainMenuActivityTest.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.EditText;

import com.AlvoVio.BlogSetting.BlogSettingActivity;
import com.AlvoVio.DBAdapter.DBAdapter;
import com.AlvoVio.MainMenuActivity;
import com.AlvoVio.MainMenuActivityTest;
import com.AlvoVio.R;
import com.AlvoVio.Utils.CalculUtils;
import com.AlvoVio.Utils.FileManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import blogserver.BlogServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;

/** Sharing an item and posting it to the stand-in blog server, from the viewer's menu. */
@RunWith(RobolectricTestRunner.class)
public class ShareAndBlogTest {
	/**
	 * Item ids in the viewer's options menu; findItem looks them up by these values, so they must
	 * match the ids the viewer adds.
	 */
	private static final int OPTION_MENU_EMAIL = 5, OPTION_MENU_BLOG = 6;
	private final Context ctx = RuntimeEnvironment.getApplication();
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void item() throws Exception {
		write("photo1.jpg", new byte[] { 1, 2, 3 });
		write("map1.jpg", new byte[] { 4, 5 });
		ContentValues cv = new ContentValues();
		cv.put("GUIDKey", "item-1");
		// The leading newline and the second line let the test check that only "Trip notes"
		// becomes the posted heading.
		cv.put("Title", "\nTrip notes\nday one");
		// The img src points at the local IMAGE_PATH; the post test requires that path to be
		// replaced by the server's media URL.
		cv.put("Title_html", "<p>Trip notes<br><img src=\"" + CalculUtils.IMAGE_PATH + "photo1.jpg\"></p>");
		cv.put("PhotoName", "photo1.jpg");
		cv.put("MapAddress", "Seoul Station");
		cv.put("Map", "map1.jpg");
		cv.put("Category", 0);
		cv.put("ModifyTime", 1L);
		DBAdapter db = new DBAdapter(ctx, DBAdapter.m_PlannerDB);
		db.open();
		db.insert_fixGuid("Activity", null, cv);
		db.close();
	}

	/**
	 * Creates IMAGE_PATH if needed and writes the bytes; the post test later compares them byte
	 * for byte with what the server stored.
	 */
	private void write(String name, byte[] data) throws Exception {
		new File(CalculUtils.IMAGE_PATH).mkdirs();
		FileOutputStream out = new FileOutputStream(CalculUtils.IMAGE_PATH + name);
		out.write(data);
		out.close();
	}

	/** Opens the item in the viewer as the due-alarm list does, and picks a menu entry shown for it. */
	private ViewerActivity pick(int option) {
		Intent open = new Intent(ctx, ViewerActivity.class).putExtra("GUID", "item-1").putExtra("TYPE", 1)
				.putExtra("FROM_SEARCH", true);
		ViewerActivity viewer = Robolectric.buildActivity(ViewerActivity.class, open).setup().get();
		// Runs the main looper so work the viewer posted during setup is done before its menu is
		// built.
		idle(300);
		// The menu is created, then prepared, the order the framework uses; isVisible is read only
		// after preparation, so any hiding done there is taken into account.
		Menu menu = new RoboMenu(viewer);
		viewer.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		viewer.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		MenuItem item = menu.findItem(option);
		assertTrue(item.isVisible());
		viewer.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		return viewer;
	}

	/**
	 * Stores the server URL, id and password in the settings file, then picks the blog entry. The
	 * loop waits at most 200 × 50 ms = 10 s, idling the main looper each round so the handler's
	 * message can show the toast; if none comes, null is returned and the caller's assertion
	 * fails.
	 */
	private String postAndWaitForToast(String server) throws Exception {
		FileManager settings = new FileManager(ctx);
		settings.setSettingFile("BlogServer", server);
		settings.setSettingFile("BlogId", "me");
		settings.setSettingFile("BlogPassword", "secret");
		// Clears toasts from earlier work, so an old toast cannot end the wait at once.
		ShadowToast.reset();
		pick(OPTION_MENU_BLOG);
		for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(50); // the post runs on its own thread and answers through the viewer's handler
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void shareSendsTheTextWithImagesAndMapAttached() {
		ViewerActivity viewer = pick(OPTION_MENU_EMAIL);
		// The share goes through a chooser; the wrapped Intent carries HTML text plus the photo
		// and then the map as stream URIs, in that order.
		Intent chooser = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		assertEquals("text/html", send.getType());
		ArrayList<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(Uri.fromFile(new File(CalculUtils.IMAGE_PATH + "photo1.jpg")), files.get(0));
		assertEquals(Uri.fromFile(new File(CalculUtils.IMAGE_PATH + "map1.jpg")), files.get(1));
		String text = send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(text, text.contains("Trip notes") && text.contains("Seoul Station"));
		assertFalse(text, text.contains("\uFFFC")); // the images go as attachments, not inline
	}

	@Test
	public void blogAccountIsSetFromTheMenuAndReset() {
		// Opens the main menu from the package's launch Intent and runs its looper, so the setting
		// icon is in place before it is tapped.
		MainMenuActivity main = Robolectric.buildActivity(MainMenuActivity.class,
				ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName())).setup().get();
		idle(2000);
		Intent toBlog = MainMenuActivityTest.tap(main, R.id.main_icon_setting_5);
		BlogSettingActivity screen = MainMenuActivityTest.open(BlogSettingActivity.class, toBlog);
		((EditText) screen.findViewById(R.id.blog_setting_url_edittext)).setText("http://127.0.0.1:8081/");
		((EditText) screen.findViewById(R.id.blog_setting_id_edittext)).setText("me");
		((EditText) screen.findViewById(R.id.blog_setting_password_edittext)).setText("secret");
		// Saving must finish the screen and write the values into FileManager's settings file
		// under the keys the post code reads.
		screen.findViewById(R.id.blog_setting_save_btn).performClick();
		assertTrue(screen.isFinishing());
		FileManager settings = new FileManager(ctx);
		assertEquals("http://127.0.0.1:8081/", settings.getSettingFile("BlogServer"));
		assertEquals("secret", settings.getSettingFile("BlogPassword"));

		// A second screen built from the same Intent must load the saved id; reset then clears the
		// field and also the stored id and server.
		screen = MainMenuActivityTest.open(BlogSettingActivity.class, toBlog);
		EditText id = screen.findViewById(R.id.blog_setting_id_edittext);
		assertEquals("me", id.getText().toString());
		screen.findViewById(R.id.blog_setting_reset_btn).performClick();
		assertEquals("", id.getText().toString());
		assertEquals("", settings.getSettingFile("BlogId"));
		assertEquals("", settings.getSettingFile("BlogServer"));
	}

	@Test
	public void postUploadsTheImagesThenThePostWithTheirUrls() throws Exception {
		// Port 0 lets BlogServer take a free port, reported by getPort; the credentials match the
		// ones postAndWaitForToast stores, and finally stops the server even when an assertion
		// fails.
		File folder = tmp.newFolder();
		BlogServer server = new BlogServer(0, folder, "me", "secret");
		try {
			String base = "http://127.0.0.1:" + server.getPort();
			assertEquals(ctx.getString(R.string.st_toast_blog_posting_complete), postAndWaitForToast(base + "/xmlrpc"));
			for (String name : new String[] { "photo1.jpg", "map1.jpg" }) // as the viewer left them on show
				assertArrayEquals(Files.readAllBytes(new File(CalculUtils.IMAGE_PATH + name).toPath()),
						Files.readAllBytes(new File(folder, "media/" + name).toPath()));
			// The first post is stored as posts/1.html; its image links must use the server's
			// /media URLs and no longer the local path.
			String post = new String(Files.readAllBytes(new File(folder, "posts/1.html").toPath()), "UTF-8");
			assertTrue(post, post.startsWith("<h1>Trip notes</h1>"));
			assertTrue(post, post.contains(base + "/media/photo1.jpg") && post.contains(base + "/media/map1.jpg"));
			assertTrue(post, post.contains("Seoul Station") && !post.contains(CalculUtils.IMAGE_PATH));
		} finally {
			server.stop();
		}
	}

	@Test
	public void postToAnUnreachableServerTellsItsError() throws Exception {
		// Binding port 0 and closing at once gives a local port with no listener, so the post's
		// connection fails.
		ServerSocket free = new ServerSocket(0);
		free.close();
		String toast = postAndWaitForToast("http://127.0.0.1:" + free.getLocalPort() + "/xmlrpc");
		String failed = ctx.getString(R.string.st_toast_blog_posting_error);
		// The toast must be the error text followed by more characters, the failure's own message.
		assertTrue(toast, toast.startsWith(failed) && toast.length() > failed.length());
	}
}
