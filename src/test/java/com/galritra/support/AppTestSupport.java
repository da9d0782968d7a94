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
