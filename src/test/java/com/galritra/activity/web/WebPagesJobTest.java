/*
 * Robolectric tests for the in-app web pages and the JavaScript bridge objects they expose. A page
 * is reached either through the account screen's FAQ row or by building
 * ShowByGetUrlAndNameActivity directly from an intent carrying "url" and "name" extras. callPage
 * then invokes a bridge method, and the test checks what the app did: the intent it started, a
 * toast, a dialog or the URL loaded next. Each test signs in first. Tests that break the upload
 * endpoint with backend().fail release it in a finally block so later steps and tests can reach it
 * again.
 */
package com.galritra.activity.web;

import static com.galritra.support.AppTestSupport.backend;
import static com.galritra.support.AppTestSupport.callPage;
import static com.galritra.support.AppTestSupport.nextStarted;
import static com.galritra.support.AppTestSupport.open;
import static com.galritra.support.AppTestSupport.pageText;
import static com.galritra.support.AppTestSupport.pickInGallery;
import static com.galritra.support.AppTestSupport.signIn;
import static com.galritra.support.AppTestSupport.waitFor;
import static com.galritra.support.AppTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.galritra.AppTestRunner;
import com.galritra.R;
import com.galritra.activity.ShakeFriendActivity;
import com.galritra.activity.cominfo.CompInfoActivity;
import com.galritra.global.GalriTraCommon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** In-app web pages and the JS bridge their scripts call. */
@RunWith(AppTestRunner.class)
public class WebPagesJobTest {

	/** Me ▸ FAQ: the in-app page the app opens. */
	static ShowByGetUrlAndNameActivity openFaq(Activity main) {
		// The account tab is clicked first so the FAQ row is on screen. Robolectric only records
		// the started intent, so nextStarted reads it and open builds the real activity from it.
		main.findViewById(R.id.account_rb).performClick();
		main.findViewById(R.id.rl_faq).performClick();
		Intent faq = nextStarted(main);
		assertEquals(ShowByGetUrlAndNameActivity.class.getName(), faq.getComponent().getClassName());
		return open(faq);
	}

	/**
	 * ShareJobTest also uses this helper, together with openFaq, to reach the FAQ page's WebView.
	 */
	static WebView page(Activity activity) {
		return (WebView) activity.findViewById(R.id.MyWebView);
	}

	/**
	 * Skips the menus so a test can choose the page's host. Bridge objects differ by host, so
	 * portal.example and oc.shop.example pages behave differently below.
	 */
	private static ShowByGetUrlAndNameActivity openPage(String url) {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ShowByGetUrlAndNameActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("name", "Page");
		// setup() runs the create, start and resume steps, so the WebView has loaded the url and
		// its bridges are attached when this returns.
		return Robolectric.buildActivity(ShowByGetUrlAndNameActivity.class, intent).setup().get();
	}

	@Test
	public void aPageOpensTheAppsScreensThroughItsBridge() {
		Activity main = signIn("alice", "alice123");
		ShowByGetUrlAndNameActivity faq = openFaq(main);
		WebView web = page(faq);
		assertEquals("http://portal.example/help/faq?lang=en", shadowOf(web).getLastLoadedUrl());
		assertTrue(pageText(web).contains("<title>help faq</title>"));

		callPage(web, "htmlApi", "showByUrl", "portal.example/help/contact", "Contact us");
		Intent next = nextStarted(faq);
		assertEquals(ShowByGetUrlAndNameActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("http://portal.example/help/contact", next.getStringExtra("url"));
		ShowByGetUrlAndNameActivity contact = open(next);
		assertEquals("Contact us", ((android.widget.TextView) contact.findViewById(R.id.nav_header_title)).getText().toString());

		// The friend link uses its own bridge object, "toFriend". The name passed is handed to
		// CompInfoActivity unchanged as the "userName" extra.
		callPage(web, "toFriend", "tofriend", "bob");
		next = nextStarted(faq);
		assertEquals(CompInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("bob", next.getStringExtra("userName"));

		callPage(web, "htmlApi", "toShakeView");
		assertEquals(ShakeFriendActivity.class.getName(), nextStarted(faq).getComponent().getClassName());
	}

	@Test
	public void onlyTheAppsOwnPagesGetTheOverviewBridge() throws Exception {
		signIn("alice", "alice123");
		// A portal.example page gets only the general and error-page bridges. The oc.shop.example
		// page below also gets overviewApi and getCamera.
		WebView other = page(openPage("http://portal.example/help/faq"));
		assertNotNull(shadowOf(other).getJavascriptInterface("htmlApi"));
		assertNotNull(shadowOf(other).getJavascriptInterface("errHtmlApi"));
		assertNull(shadowOf(other).getJavascriptInterface("overviewApi"));
		assertNull(shadowOf(other).getJavascriptInterface("getCamera"));

		ShowByGetUrlAndNameActivity own = openPage("http://oc.shop.example/showroom/index");
		WebView web = page(own);
		// The number goes into a tel: URI as given, spaces included, and the action is DIAL, so a
		// dialer opens but no call is placed.
		callPage(web, "overviewApi", "call", "+86 10 1234");
		Intent dial = nextStarted(own);
		assertEquals("android.intent.action.DIAL", dial.getAction());
		assertEquals("tel:+86 10 1234", dial.getDataString());

		// the error page the app ships offers "try again" and the settings, and takes the screen's message
		String errorPage = new String(own.getAssets().open("404.html").readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
		// Only the asset's text is checked here. Its scripts are not run.
		assertTrue(errorPage.contains("errHtmlApi.refresh()") && errorPage.contains("errHtmlApi.setting()")
				&& errorPage.contains("function setHtml(text)"));
		// its "try again" loads the page again
		web.loadUrl(WebBaseActivity.ERROR_HTML);
		// After the error page has loaded, refresh reloads the page's own url rather than the
		// error page, so the showroom index is the last URL loaded again.
		callPage(web, "errHtmlApi", "refresh");
		assertEquals("http://oc.shop.example/showroom/index", shadowOf(web).getLastLoadedUrl());

		// a friend link without a user name says there is no one to show
		callPage(web, "htmlApi", "tofriend", "");
		// An empty name opens nothing: a no_manager toast is shown and no intent is recorded.
		assertEquals(own.getString(R.string.no_manager), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(own).getNextStartedActivity());
	}

	@Test
	public void chattingAboutAProductThatCannotBeFetchedTakesTheProgressAway() {
		Activity main = signIn("alice", "alice123");
		ShowByGetUrlAndNameActivity faq = openFaq(main);
		// the stand-in serves no product look-up: the chat cannot be opened
		callPage(page(faq), "htmlApi", "chat", "bob", "3001");
		// The product look-up runs asynchronously, so the toast is polled for. After the failure
		// the progress dialog must be gone and the page left open.
		waitForToast(faq.getString(R.string.operate_failed));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(faq.isFinishing());
	}

	@Test
	public void theLoginLinksCarryTheWholeUserName() {
		signIn("alice", "alice123");
		android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
		com.galritra.entity.Login login = GalriTraCommon.getLoginResult(app);
		// '&', '+' and a space each need encoding in a query value, so the links must carry the
		// whole name rather than cutting it at '&'.
		login.userName = "a&b+c d";
		GalriTraCommon.saveLoginResult(app, login);
		// Expected form: '&' becomes %26, '+' becomes %2B and the space becomes %20 (not '+'). The
		// trailing '&' is the next parameter's separator, which proves the value ended where it
		// should.
		String name = "a%26b%2Bc%20d&";
		assertTrue(GalriTraCommon.buildMobileSiteUrl(app, "/Product/Detail/7").contains("userName=" + name));
		// returnUrl is the last parameter and keeps its path unencoded.
		assertTrue(GalriTraCommon.buildMobileSiteUrl(app, "/Product/Detail/7").endsWith("&returnUrl=/Product/Detail/7"));
		// The posting page and the overview page both embed the same encoded name after "?name=".
		ShowNewGalritraMainActivity post = Robolectric.buildActivity(ShowNewGalritraMainActivity.class).setup().get();
		assertTrue(shadowOf((WebView) post.findViewById(R.id.fabu_web)).getLastLoadedUrl().contains("?name=" + name));

		com.galritra.activity.OverviewActivity overview = Robolectric.buildActivity(com.galritra.activity.OverviewActivity.class).setup().get();
		assertTrue(shadowOf((WebView) overview.findViewById(R.id.MyWebView)).getLastLoadedUrl().contains("?name=" + name));
	}

	@Test
	public void aCompanyPageOpenedWithoutALinkCloses() {
		signIn("alice", "alice123");
		// The intent carries no "url" extra, so the activity finishes during setup.
		CompanyShareWeb page = Robolectric.buildActivity(CompanyShareWeb.class,
				new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CompanyShareWeb.class)).setup().get();
		assertTrue(page.isFinishing());
	}

	/** Opens a page's gallery holding one picture (picked and uploaded for another page first) and ticks the picture. */
	private static GalleryMoreActivity galleryWithAPickedPicture() throws Exception {
		// The first page's gallery uploads shelf.png, so the second gallery opened below lists it
		// in its first row.
		ShowByGetUrlAndNameActivity first = openPage("http://oc.shop.example/showroom/index");
		callPage(page(first), "getCamera", "submit", 2, 0);
		pickInGallery(first, nextStarted(first), "shelf.png");
		ShowByGetUrlAndNameActivity own = openPage("http://oc.shop.example/showroom/index");
		callPage(page(own), "getCamera", "submit", 2, 0);
		GalleryMoreActivity gallery = open(nextStarted(own));
		((ListView) gallery.findViewById(R.id.gridview)).getChildAt(0).findViewById(R.id.a).findViewById(R.id.imageView1).performClick();
		return gallery;
	}

	/** A page's gallery picture that fails to upload: the gallery says so and stays, and the next try hands the page its address. */
	@Test
	public void aPagesPictureThatFailsToUploadIsNotHandedToThePage() throws Exception {
		signIn("alice", "alice123");
		GalleryMoreActivity gallery = galleryWithAPickedPicture();
		// With the endpoint failing, the gallery must show network_error, dismiss its progress
		// dialog and stay open.
		backend().fail("service/uploadmultiplefiles");
		try {
			gallery.findViewById(R.id.button1).performClick();
			waitForToast(gallery.getString(R.string.network_error));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertFalse(gallery.isFinishing());
		} finally {
			backend().release("service/uploadmultiplefiles");
		}
		// The retry only works because the finally block released the endpoint. The gallery then
		// finishes, and the first entry in its result is an http address, not a local path.
		gallery.findViewById(R.id.button1).performClick();
		waitFor("the upload", gallery::isFinishing);
		assertTrue(shadowOf(gallery).getResultIntent().getStringArrayExtra("GALLERYMOREACTIVITY_IMAGE_URL_ARRAY")[0].startsWith("http"));
	}

	/** A page's camera photo that fails to upload: the gallery says so and stays, handing the page no local path. */
	@Test
	public void aPagesCameraPhotoThatFailsToUploadIsNotHandedToThePage() throws Exception {
		signIn("alice", "alice123");
		ShowByGetUrlAndNameActivity own = openPage("http://oc.shop.example/showroom/index");
		callPage(page(own), "getCamera", "submit", 2, 0);
		GalleryMoreActivity gallery = open(nextStarted(own));
		// the camera (which cannot run here) took a photo at the path the gallery gave it
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// A real 8x8 JPEG is written so the gallery has a decodable file where the camera would
		// have saved the photo.
		java.io.File photo = new java.io.File(gallery.getCacheDir(), "IMG_20160801_100000.jpg");
		try (java.io.OutputStream out = new java.io.FileOutputStream(photo)) {
			android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 100, out);
		}
		// Sets the path on the adapter, the field the gallery reads when the camera returns.
		ReflectionHelpers.setField(ReflectionHelpers.getField(gallery, "imageAdapter"), "mPhotoPath", photo.getPath());
		backend().fail("service/uploadmultiplefiles");
		try {
			// Called by reflection as the camera's return: request code 1, RESULT_OK and no data.
			ReflectionHelpers.callInstanceMethod(gallery, "onActivityResult", ClassParameter.from(int.class, 1),
					ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, null));
			waitForToast(gallery.getString(R.string.network_error));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertFalse(gallery.isFinishing());
		} finally {
			backend().release("service/uploadmultiplefiles");
		}
	}

	/** The preview of the ticked pictures swiped away, which hands back no result: the gallery stays with the pick. */
	@Test
	public void aPreviewLeftWithoutAResultKeepsTheGallery() throws Exception {
		signIn("alice", "alice123");
		GalleryMoreActivity gallery = galleryWithAPickedPicture();
		gallery.findViewById(R.id.photo_preview).performClick();
		// The preview returns RESULT_CANCELED with no data. The gallery must ignore this, keep the
		// ticked picture and leave button1 enabled.
		shadowOf(gallery).receiveResult(nextStarted(gallery), Activity.RESULT_CANCELED, null);
		assertFalse(gallery.isFinishing());
		assertTrue(gallery.findViewById(R.id.button1).isEnabled());
	}
}
