package com.cyrelix.adlivo.androidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.cyrelix.adlivo.data.AdCommand;
import com.cyrelix.adlivo.data.AdInfo;
import com.cyrelix.adlivo.data.CommandType;
import com.cyrelix.adlivo.request.ShortCutRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class ShortcutAdTest extends SdkTestBase {
	private final List<DialogInterface> dismissed = new ArrayList<DialogInterface>();
	private final DialogInterface.OnDismissListener listener = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			dismissed.add(dialog);
		}
	};

	@Test
	public void confirmedShortcutAdInstallsItsShortcut() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdLivo.requestShortCutAd(activity, listener);

		waitFor("the shortcut dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("추천 무료 app", shadowOf(dialog).getTitle().toString());
		final ShortcutDialogView view = (ShortcutDialogView) shadowOf(dialog).getView();
		waitFor("the ad image", () -> view.imageView.getDrawable() != null, 10000);
		waitFor("the view report", () -> stub.reportsOf("ShowAdRequest").size() == 1, 10000);
		assertTrue(stub.reportsOf("ShowAdRequest").get(0).contains("\"mAdKey\":\"shortcut-1\""));

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		Intent install = broadcasts.get(broadcasts.size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
		assertEquals("AdLivo Puzzle", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertNotNull(install.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
		Intent shortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals("http://www.adlivo-puzzle.example/", shortcut.getDataString());
		assertEquals("http://www.adlivo-puzzle.example/", shadowOf(app).getNextStartedActivity().getDataString());
		waitFor("the content view report", () -> stub.reportsOf("ContentViewRequest").size() == 1, 10000);
		assertTrue(stub.reportsOf("ContentViewRequest").get(0).contains("\"Call_AdViewDuration\":3600031"));
		assertTrue(dismissed.isEmpty());
	}

	private static AdInfo ad(String key, CommandType rule, String packageName) {
		AdInfo ad = new AdInfo();
		ad.mAdKey = key;
		AdCommand command = new AdCommand();
		command.action = rule;
		command.packageName = packageName;
		ad.getCommands().add(command);
		return ad;
	}

	@Test
	public void commandsPickTheFirstAdThatFitsTheInstalledApps() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		install("com.adlivo.present");
		ShortCutRequest request = new ShortCutRequest();
		request.Reply_ShortCutAds.add(ad("needs-missing", CommandType.InstalledOnly, "com.adlivo.missing"));
		request.Reply_ShortCutAds.add(ad("avoids-present", CommandType.NotInstalledOnly, "com.adlivo.present"));

		new ShortcutAdHandler(null, activity, listener).onAdsDownloaded(request);
		assertEquals(1, dismissed.size());
		assertEquals(null, ShadowDialog.getLatestDialog());

		install("com.adlivo.missing");
		new ShortcutAdHandler(null, activity, listener).onAdsDownloaded(request);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("needs-missing", ((ShortcutDialogView) shadowOf((AlertDialog) dialog).getView()).ad.mAdKey);
		assertEquals(1, dismissed.size());
	}

	@Test
	public void secondRequestWithinThreeMinutesOnlyDismisses() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdLivo.requestShortCutAd(activity, listener);
		AdLivo.requestShortCutAd(activity, listener);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(1, dismissed.size());
		waitFor("the first request's dialog", () -> ShadowDialog.getLatestDialog() != null, 10000);
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}
}
