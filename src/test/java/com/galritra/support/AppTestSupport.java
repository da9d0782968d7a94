package com.galritra.support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galritra.global.GalriTraCommon;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.backend.BackendServer;

/** What the job tests share: the backend stand-in (one per test JVM), waiting, and following started screens. */
public final class AppTestSupport {

	private static BackendServer backend;

	private AppTestSupport() {
	}

	/** Starts the stand-in once and points the app at it, as the start command does. */
	public static synchronized BackendServer backend() {
		if (backend == null) {
			try {
				backend = BackendServer.start();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		GalriTraCommon.getGalriTraInfo().setHost_ip(backend.baseUrl());
		return backend;
	}

	/** Signs the seeded user in through the real login screen and returns the main screen it opens. */
	public static Activity signIn(String name, String password) {
		backend();
		com.galritra.activity.login.LoginActivity login =
				Robolectric.buildActivity(com.galritra.activity.login.LoginActivity.class).setup().get();
		((android.widget.EditText) login.findViewById(com.galritra.R.id.username)).setText(name);
		((android.widget.EditText) login.findViewById(com.galritra.R.id.password)).setText(password);
		login.findViewById(com.galritra.R.id.loginButton).performClick();
		return open(nextStarted(login));
	}

	/** Runs the main looper (and lets background threads work) until the condition holds. */
	public static void waitFor(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting for " + what);
				}
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the latest toast shows the text. */
	public static void waitForToast(final String text) {
		waitFor("the toast " + text, () -> text.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
	}

	/** Waits until the view, laid out as on a phone's screen, shows the text in a visible text view. */
	public static void waitForText(final View root, final String text) {
		waitFor("the text " + text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
				root.layout(0, 0, 1080, 1920);
				return visibleTexts(root).contains(text);
			}
		});
	}

	/** Waits until the screen shows the text in a visible text view. */
	public static void waitForText(Activity screen, String text) {
		waitForText(screen.getWindow().getDecorView(), text);
	}

	/** Waits until the screen starts the expected one, and opens it as the system would. */
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = nextStarted(from);
		if (!expected.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("expected " + expected.getName() + " but " + next.getComponent().getClassName() + " was started");
		}
		return open(next);
	}

	/** Waits until the activity starts another screen, and returns that intent. */
	public static Intent nextStarted(final Activity from) {
		final Intent[] started = new Intent[1];
		waitFor("a screen started by " + from.getClass().getSimpleName(), new Callable<Boolean>() {
			@Override
			public Boolean call() {
				started[0] = shadowOf(from).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return started[0];
	}

	/** Creates, starts and resumes the screen that the intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) {
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> controller = Robolectric.buildActivity(type, intent);
			return controller.setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Picks pictures in the gallery screen that the caller started, as a user would: the device's media store holds
	 * them (small PNGs of the given names, on mounted storage), the user ticks each and taps Send, and the gallery's
	 * result goes back to the caller. Returns the paths the gallery returned.
	 */
	public static List<String> pickInGallery(Activity caller, Intent gallery, String... names) throws IOException {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		android.content.ContentResolver media = caller.getContentResolver();
		for (int i = 0; i < names.length; i++) {
			android.content.ContentValues picture = new android.content.ContentValues();
			picture.put(android.provider.MediaStore.Images.Media.DISPLAY_NAME, names[i]);
			picture.put(android.provider.MediaStore.Images.Media.MIME_TYPE, "image/png");
			android.net.Uri stored = media.insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture);
			android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(android.graphics.Color.rgb(40 * i, 0, 255 - 40 * i));
			java.io.File file;
			try (android.database.Cursor row = media.query(stored, new String[] {android.provider.MediaStore.Images.Media.DATA}, null, null, null)) {
				row.moveToFirst();
				file = new java.io.File(new java.io.File(row.getString(0)).getParentFile(), names[i]);
			}
			picture.put(android.provider.MediaStore.Images.Media.DATA, file.getPath());
			media.update(stored, picture, null, null);
			file.getParentFile().mkdirs();
			try (java.io.OutputStream out = new java.io.FileOutputStream(file)) {
				bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		final Activity screen = open(gallery);
		android.widget.ListView grid = (android.widget.ListView) screen.findViewById(com.galritra.R.id.gridview);
		int[] slots = {com.galritra.R.id.a, com.galritra.R.id.b, com.galritra.R.id.c, com.galritra.R.id.d};
		for (int i = 0; i < names.length; i++) {
			grid.getChildAt(i / 4).findViewById(slots[i % 4]).findViewById(com.galritra.R.id.imageView1).performClick();
		}
		screen.findViewById(com.galritra.R.id.button1).performClick();
		waitFor("the gallery's result", screen::isFinishing);
		Intent result = shadowOf(screen).getResultIntent();
		shadowOf(caller).receiveResult(gallery, shadowOf(screen).getResultCode(), result);
		return result.getStringArrayListExtra("pathlist");
	}

	/**
	 * Does the system's part for the services the app started (Robolectric only records them): creates and starts
	 * each one asked for since the last call (one instance a service), and connects the app's bindings to it.
	 * Returns the services made.
	 */
	public static List<android.app.Service> startServices() {
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		List<android.app.Service> made = new ArrayList<android.app.Service>();
		List<String> names = new ArrayList<String>();
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null;) {
			android.content.ComponentName name = started.getComponent();
			if (names.contains(name.getClassName())) continue;
			names.add(name.getClassName());
			try {
				Class<? extends android.app.Service> type = Class.forName(name.getClassName()).asSubclass(android.app.Service.class);
				android.app.Service service = Robolectric.buildService(type, started).create().startCommand(0, 1).get();
				android.os.IBinder binder = service.onBind(started);
				if (binder != null) {
					shadowOf(app).setComponentNameAndServiceForBindService(name, binder);
					// the app bound before the service existed: the system connects it once the service runs
					for (android.content.ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
						connection.onServiceConnected(name, binder);
					}
				}
				made.add(service);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		return made;
	}

	/** The texts of the visible text views under the view, in layout order. */
	public static List<String> visibleTexts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			CharSequence hint = ((TextView) view).getHint();
			if (text != null && text.length() > 0) {
				texts.add(text.toString());
			} else if (hint != null && hint.length() > 0) {
				texts.add("(" + hint + ")");
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	/** The page the web view was last told to load, fetched as the web view would (Robolectric's fetches nothing). */
	public static String pageText(android.webkit.WebView page) {
		String url = shadowOf(page).getLastLoadedUrl();
		try (java.io.InputStream in = new java.net.URL(url).openStream()) {
			return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new AssertionError("the page " + url + " did not load: " + e);
		}
	}

	/**
	 * Calls a method of a JS bridge object of the page as the page's script would (a page's bridges ignore
	 * calls less than a second apart by the wall clock, so a second passes first). Returns nothing; the bridge answers by
	 * starting screens or posting to the page's handler.
	 */
	public static void callPage(android.webkit.WebView page, String bridge, String method, Object... args) {
		Object api = shadowOf(page).getJavascriptInterface(bridge);
		if (api == null) {
			throw new AssertionError("the page has no bridge " + bridge);
		}
		try {
			Thread.sleep(1100);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		for (java.lang.reflect.Method m : api.getClass().getMethods()) {
			if (m.getName().equals(method) && m.getParameterTypes().length == args.length
					&& m.isAnnotationPresent(android.webkit.JavascriptInterface.class)) {
				try {
					m.setAccessible(true);
					m.invoke(api, args);
				} catch (java.lang.reflect.InvocationTargetException e) {
					throw new IllegalStateException(e.getCause());
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("the bridge " + bridge + " has no method " + method + "/" + args.length);
	}
}
