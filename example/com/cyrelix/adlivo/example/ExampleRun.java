/*
 * Starts AdServerStub on the stubs/data directory with a fresh temporary reports log and calls its
 * proxyThisJvm, then runs this class's single Robolectric test through JUnitCore and exits with
 * the result. The test drives ExampleActivity the way a user would: wait for the banner, tap it,
 * open the shortcut dialog, then press the full-screen button. It prints each thing seen through
 * step. Robolectric's main looper only runs when the test advances it, so waitFor idles the looper
 * in 50 ms slices while polling a condition. find and texts walk the view tree to reach the views
 * the ads put on screen.
 */
package com.cyrelix.adlivo.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.jm.co.shallwead.sdk.ShallWeAdActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.AdServerStub;

/**
 * Runs ExampleActivity under Robolectric, the Android host here, against the stand-in serving stubs/data,
 * and prints what a user sees, step by step.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

	public static void main(String[] args) throws Exception {
		// createTempFile makes a new, empty, uniquely named reports file on every run, so reports
		// from an earlier run are not mixed in.
		AdServerStub stub = new AdServerStub(0, new File("stubs/data"), File.createTempFile("reports", ".log"));
		stub.start();
		stub.proxyThisJvm();
		// JUnitCore runs the @Test methods under the RobolectricTestRunner named by @RunWith,
		// which supplies the Android environment ExampleActivity needs.
		Result result = JUnitCore.runClasses(ExampleRun.class);
		for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
		// The exit code is 0 only if every test passed and 1 otherwise; System.exit also ends the
		// JVM even while other threads are still running.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	private static void step(String text) {
		System.out.println("==> " + text);
	}

	/**
	 * Polls found until it returns non-null, for up to 90 seconds of real time. Each round first
	 * advances the paused main looper by 50 ms so posted and delayed messages run, then sleeps 50
	 * ms so background threads can progress. An exception thrown by found ends the wait at once.
	 */
	private static <T> T waitFor(Callable<T> found) throws Exception {
		for (long end = System.currentTimeMillis() + 90000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			T value = found.call();
			if (value != null) return value;
		}
		throw new IllegalStateException("nothing came in 90 seconds");
	}

	/**
	 * Depth-first search that checks the view itself before its children, and the children from
	 * last to first, so a later-added child wins. A matching view counts unless it is GONE, so
	 * INVISIBLE views still match, and a GONE group's children are still searched.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view) && view.getVisibility() != View.GONE) return type.cast(view);
		if (view instanceof ViewGroup) {
			for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}

	/**
	 * Joins, in child order and with " | ", the text of every TextView reached through VISIBLE
	 * views only, turning newlines into spaces; an invisible or gone view hides its whole subtree.
	 * Empty texts add no separator, so TextViews "Ad", "" and "Loading" give "Ad | Loading".
	 */
	private static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE) return "";
		if (view instanceof TextView) return ((TextView) view).getText().toString().replace('\n', ' ');
		String texts = "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			String text = texts(((ViewGroup) view).getChildAt(i));
			if (text.length() > 0) texts += (texts.length() > 0 ? " | " : "") + text;
		}
		return texts;
	}

	/**
	 * Takes the HTML last passed to loadDataWithBaseURL, replaces each tag with a space, collapses
	 * whitespace runs and trims: "<p>Hi</p>\n<b>there</b>" becomes " Hi  \n there ", then "Hi
	 * there".
	 */
	private static String htmlText(WebView web) {
		return shadowOf(web).getLastLoadDataWithBaseURL().data.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
	}

	@Test
	public void run() throws Exception {
		// setup() takes the activity through create, start and resume, so its views exist before
		// the test reads them.
		final ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
		step("ExampleActivity is on screen: a banner, '" + activity.shortcutButton.getText() + "' and '" + activity.fullScreenButton.getText() + "'");

		// A one-element array, because the lambda below may only capture effectively final locals;
		// it holds the last banner text printed, so each new text is printed once.
		final String[] shown = { "" };
		WebView bannerAd = waitFor(() -> {
			WebView web = find(activity.banner, WebView.class);
			// Polling ends once the banner holds a non-GONE WebView that has had HTML loaded into
			// it; until then any changed banner text is printed as an intermediate step.
			if (web != null && shadowOf(web).getLastLoadDataWithBaseURL() != null) return web;
			String texts = texts(activity.banner);
			if (texts.length() > 0 && !texts.equals(shown[0])) step("The banner shows: " + (shown[0] = texts));
			return null;
		});
		step("The banner shows an HTML banner ad: \"" + htmlText(bannerAd) + "\"");

		// The same 1.1-second pause comes before every banner tap in the tests as well.
		Thread.sleep(1100);
		activity.banner.onClick(activity.banner);
		// Robolectric records started activities instead of launching them, so the intent is taken
		// from the application's queue and the ad screen is built from it by hand.
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ShallWeAdActivity adScreen = Robolectric.buildActivity(ShallWeAdActivity.class, opened).setup().get();
		step("A tap on the banner opens " + opened.getComponent().getShortClassName() + ": its web view loads "
				+ shadowOf(find(adScreen.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
		adScreen.finish();

		activity.shortcutButton.performClick();
		// getLatestAlertDialog stays null until a dialog has been shown, which keeps waitFor
		// polling.
		AlertDialog dialog = waitFor(() -> ShadowAlertDialog.getLatestAlertDialog());
		View content = shadowOf(dialog).getView();
		// Polling goes on while the dialog's ImageView, the last non-GONE one found, still has no
		// drawable.
		waitFor(() -> find(content, android.widget.ImageView.class).getDrawable());
		step("'" + activity.shortcutButton.getText() + "' opens the dialog \"" + shadowOf(dialog).getTitle() + "\": the ad's image, \""
				+ find(content, TextView.class).getText() + "\", [" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText()
				+ "] [" + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]");
		// Pressing the negative button dismisses the dialog; idling the looper runs the dismissal
		// and whatever it posts before the next step.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Each round taps the full-screen button and builds the activity it started. If that
		// screen finishes itself during setup, the step text treats it as having no full-screen ad
		// yet. The round then sleeps a second and tries again, within waitFor's 90 seconds.
		ShallWeAdActivity imageScreen = waitFor(() -> {
			activity.fullScreenButton.performClick();
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			ShallWeAdActivity screen = Robolectric.buildActivity(ShallWeAdActivity.class, started).setup().get();
			if (!screen.isFinishing()) return screen;
			step("'" + activity.fullScreenButton.getText() + "' finds no full-screen ad yet: the screen closes while the SDK fetches them");
			Thread.sleep(1000);
			return null;
		});
		WebView image = find(imageScreen.getWindow().getDecorView(), WebView.class);
		// The regex keeps only the path after "./" in the img tag: "<html><img
		// src=\"./ad.png\"></html>" becomes "the image ad.png from the SDK's cache".
		step("'" + activity.fullScreenButton.getText() + "' opens ShallWeAdActivity with a full-screen image ad: "
				+ shadowOf(image).getLastLoadDataWithBaseURL().data.replaceAll(".*<img src=\"\\./([^\"]+)\".*", "the image $1 from the SDK's cache"));
		// Robolectric's WebView runs no page content, so the GoToContent URL is handed straight to
		// the page's WebViewClient; getLastLoadedUrl then shows the page the client loaded in
		// response.
		shadowOf(image).getWebViewClient().shouldOverrideUrlLoading(image, "adlivo://GoToContent");
		step("A tap on the image loads the ad's page: " + shadowOf(image).getLastLoadedUrl());
		imageScreen.finish();
		activity.finish();
	}
}
