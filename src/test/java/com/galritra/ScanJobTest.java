/*
 * Drives the QR scanner under Robolectric. openScanner declares a camera, silences the ringer,
 * taps the home screen's scan icon and raises the preview surface. showToCamera then feeds one
 * NV21 frame through the camera's preview callback, so the real decoding path runs. The other
 * tests skip the camera and pass text straight to handle2DCodeResult, checking which screen each
 * kind of text starts. decode reads a QR bitmap back with ZXing so the app's own card can be
 * compared with its link, and openScanner must run before showToCamera.
 */
package com.galritra;

import static com.galritra.support.AppTestSupport.nextStarted;
import static com.galritra.support.AppTestSupport.open;
import static com.galritra.support.AppTestSupport.signIn;
import static com.galritra.support.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;

import com.galritra.activity.SweepToChat;
import com.galritra.activity.cominfo.CompInfoActivity;
import com.galritra.activity.join.ChooseStoreTopActivity;
import com.galritra.activity.web.ShowByGetUrlAndNameActivity;
import com.galritra.camera.CameraManager;
import com.galritra.global.GalriTraCommon;
import com.galritra.util.BitmapHelper;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

/** Scan a QR code with the camera, and show my own QR card. */
@RunWith(AppTestRunner.class)
public class ScanJobTest {

	/** Opens the scanner from the home screen's scan icon and lets its preview surface come up. */
	private static CaptureActivity openScanner(Activity main) {
		// The camera feature is declared before the tap so the scanner finds a device with a
		// camera.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
		// the phone is on silent, so the scanner plays no beep
		((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
				.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		main.findViewById(R.id.btn_to_scan).performClick();
		CaptureActivity capture = open(nextStarted(main));
		SurfaceView preview = (SurfaceView) capture.findViewById(R.id.preview_view);
		// Robolectric makes no real surface, so the test takes the fake holder behind the preview
		// and calls each registered surfaceCreated itself; scanner setup that waits for the
		// surface runs only then.
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) org.robolectric.shadow.api.Shadow
				.extract(preview)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		return capture;
	}

	/** Shows the picture to the camera: one NV21 preview frame with the picture in its middle. */
	private static void showToCamera(Bitmap picture) {
		// The camera comes from CameraManager's private field, so it must already be set by the
		// surface callbacks openScanner fired.
		Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		int w = size.width, h = size.height;
		// NV21 holds w*h luma bytes followed by w*h/2 interleaved chroma bytes, hence 3/2; a
		// 640×480 preview needs 460800 bytes.
		byte[] frame = new byte[w * h * 3 / 2];
		java.util.Arrays.fill(frame, (byte) 0xff);
		// Luma stays 0xff, a white background, and every chroma byte is 128, the neutral value, so
		// the frame has no colour.
		java.util.Arrays.fill(frame, w * h, frame.length, (byte) 128);
		// The picture is centred: a 640×480 preview and a 240-pixel code give left 200 and top
		// 120; the picture must fit inside the preview or the indexes below leave the luma plane.
		int left = (w - picture.getWidth()) / 2, top = (h - picture.getHeight()) / 2;
		for (int y = 0; y < picture.getHeight(); y++) {
			for (int x = 0; x < picture.getWidth(); x++) {
				// Only the low byte of each ARGB pixel, its blue channel, becomes luma; for a
				// black-and-white code that is 0 or 255.
				frame[(top + y) * w + left + x] = (byte) (picture.getPixel(x, y) & 0xff);
			}
		}
		// The frame reaches the callback the scanner registered, as if the camera had delivered
		// it.
		shadowOf(camera).invokePreviewCallback(frame);
	}

	/**
	 * Turns the ARGB pixels into a luminance source, binarizes it and decodes it as a QR code;
	 * ZXing throws when it finds no code, which fails the test.
	 */
	private static String decode(Bitmap picture) throws Exception {
		int[] pixels = new int[picture.getWidth() * picture.getHeight()];
		picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(picture.getWidth(), picture.getHeight(), pixels)))).getText();
	}

	@Test
	public void scanningASuppliersCodeOpensTheCompanyAndMyCardReadsBackAsMyLink() throws Exception {
		Activity main = signIn("alice", "alice123");
		CaptureActivity capture = openScanner(main);
		// The supplier link goes through the camera path; the scanner must start the company
		// screen for 1002 and finish itself.
		showToCamera(BitmapHelper.createQRCodeBitmap("oc.galritra.com/supplier/home/1002", 240));
		Intent company = nextStarted(capture);
		assertEquals(CompInfoActivity.class.getName(), company.getComponent().getClassName());
		assertEquals("1002", company.getStringExtra("userid"));
		assertTrue(capture.isFinishing());

		// Me ▸ QR button shows my card; its code reads back as my link
		main.findViewById(R.id.account_rb).performClick();
		main.findViewById(R.id.btn_go_qr).performClick();
		Intent cardIntent = nextStarted(main);
		assertEquals(SweepToChat.class.getName(), cardIntent.getComponent().getClassName());
		final SweepToChat card = open(cardIntent);
		// The wait for the categories on mycat makes sure the card has loaded before its QR image
		// is read.
		waitFor("the categories on the card", () -> ((android.widget.TextView) card.findViewById(R.id.mycat)).length() > 0);
		Bitmap code = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.qr_code)).getDrawable()).getBitmap();
		// The expected link carries user id 501001 in hex, 7a509, and the English flag.
		assertEquals("http://app.example/Login/UserRegister?uid=" + Integer.toHexString(501001) + "&flan=en", decode(code));
	}

	@Test
	public void eachKindOfScannedTextLeadsToItsScreen() {
		Activity main = signIn("alice", "alice123");
		final CaptureActivity capture = openScanner(main);

		// Text handed straight to handle2DCodeResult needs no frame; each started screen is taken
		// off with nextStarted before the next call.
		capture.handle2DCodeResult("http://oc.galritra.com/app/download?supplier=1002");
		Intent i = nextStarted(capture);
		assertEquals(CompInfoActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("1002", i.getStringExtra("userid"));

		capture.handle2DCodeResult("http://oc.galritra.com/product/productdetails?id=3002");
		i = nextStarted(capture);
		assertEquals(ChooseStoreTopActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("3002", i.getStringExtra("productID"));

		capture.handle2DCodeResult("http://news.galritra.com/news/7");
		i = nextStarted(capture);
		assertEquals(ShowByGetUrlAndNameActivity.class.getName(), i.getComponent().getClassName());
		// A news link opens the in-app web screen with app, platform and version parameters
		// appended and the scanner flag set.
		assertTrue(i.getStringExtra("url"), i.getStringExtra("url").startsWith("http://news.galritra.com/news/7?app=galritra&plat=android&version="));
		assertTrue(i.getBooleanExtra("iscapture", false));

		capture.handle2DCodeResult("http://news.galritra.com/weblogin/clientlogin?key=k1");
		i = nextStarted(capture);
		// A web-login link gets the signed-in uid 1001 and the language appended to its query.
		assertEquals("http://news.galritra.com/weblogin/clientlogin?key=k1&uid=1001&lang=en", i.getStringExtra("url"));

		capture.handle2DCodeResult("https://elsewhere.example/page");
		i = nextStarted(capture);
		// Any other link goes to the system as ACTION_VIEW with the text as its data.
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("https://elsewhere.example/page", i.getDataString());

		// a printed sample code: the server names its product
		capture.handle2DCodeResult("880002");
		i = nextStarted(capture);
		assertEquals(ChooseStoreTopActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("3003", i.getStringExtra("productID"));

		// a product's own barcode (EAN-13, past the int range) is no sample code: its number names the product
		CaptureActivity barcode = openScanner(main);
		// 6901234567892 exceeds 2147483647, so the product id expected is the scanned number
		// itself.
		barcode.handle2DCodeResult("6901234567892");
		i = nextStarted(barcode);
		assertEquals(ChooseStoreTopActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("6901234567892", i.getStringExtra("productID"));

		// other text is a user name: unknown ones are shown, known ones open their company
		final CaptureActivity again = openScanner(main);
		again.handle2DCodeResult("nobody-here");
		// The name lookup answers later, so the test polls until the latest toast shows the
		// scanned text.
		waitFor("the unknown name shown", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "nobody-here".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// A known name opens the company screen keyed by userName rather than userid.
		again.handle2DCodeResult("bob");
		i = nextStarted(again);
		assertEquals(CompInfoActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("bob", i.getStringExtra("userName"));
	}

	@Test
	public void aScannedNumberOrNameThatCannotBeLookedUpSaysSoAndStaysOpen() {
		Activity main = signIn("alice", "alice123");
		CaptureActivity capture = openScanner(main);
		GalriTraCommon.getGalriTraInfo().setHost_ip("http://127.0.0.1:1/"); // the server can't be reached
		String failed = capture.getString(R.string.network_error);
		for (String scanned : new String[] { "880002", "bob" }) {
			// Clearing the toasts keeps the first scan's failure text from satisfying the second
			// wait.
			ShadowToast.reset();
			capture.handle2DCodeResult(scanned);
			waitFor("the failure shown for " + scanned, () -> failed.equals(ShadowToast.getTextOfLatestToast()));
		}
		// Neither failure finishes the scanner.
		assertFalse(capture.isFinishing());
	}
}
