package com.cyrelix.adlivo.androidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import com.jm.co.shallwead.sdk.Manager_Cache;
import com.jm.co.shallwead.sdk.ShallWeAdActivity;
import com.cyrelix.adlivo.type.ShowType;
import com.cyrelix.adlivo.util.TimeUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ShallWeAdActivityTest extends SdkTestBase {

	private ActivityController<ShallWeAdActivity> start(String adKey, String link) {
		Intent intent = new Intent(app, ShallWeAdActivity.class).putExtra("AdKey", adKey).putExtra("LinkURL", link);
		return Robolectric.buildActivity(ShallWeAdActivity.class, intent).setup();
	}

	private static AdLivoActivity screen(ShallWeAdActivity activity) {
		return (AdLivoActivity) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void linkAdOpensInTheWebViewAndReportsTheTimeSpent() throws Exception {
		assertTrue(ShowableFetchThread.loadShowable(ShowType.HTMLBanner));
		ActivityController<ShallWeAdActivity> controller = start("banner-1", "http://www.adlivo-cafe.example/coupon.html");
		AdLivoActivity screen = screen(controller.get());
		assertEquals("http://www.adlivo-cafe.example/coupon.html", shadowOf(screen.webView).getLastLoadedUrl());
		WebSettings settings = screen.webView.getSettings();
		assertFalse(settings.getPluginsEnabled());
		assertEquals(WebSettings.PluginState.OFF, settings.getPluginState());
		assertFalse(settings.getAllowFileAccess());

		shadowOf(screen.webView).getWebChromeClient().onProgressChanged(screen.webView, 40);
		assertEquals(View.VISIBLE, screen.cancelButton.getVisibility());
		assertEquals(View.GONE, screen.refreshButton.getVisibility());
		screen.cancelButton.performClick();
		shadowOf(screen.webView).getWebChromeClient().onProgressChanged(screen.webView, 100);
		assertEquals(View.GONE, screen.progressBar.getVisibility());
		screen.refreshButton.performClick();
		assertEquals(1, shadowOf(screen.webView).getReloadInvocations());
		screen.appButton.performClick();
		assertEquals("http://www.adnetwork.example:8080/mobile.html#APP_Ranking_Android", shadowOf(screen.webView).getLastLoadedUrl());

		shadowOf(screen.webView).pushEntryToHistory("http://www.adlivo-cafe.example/coupon.html");
		shadowOf(screen.webView).pushEntryToHistory("http://www.adlivo-cafe.example/menu.html");
		controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(screen.webView).getGoBackInvocations());
		assertFalse(controller.get().isFinishing());
		screen.exitButton.performClick();
		assertTrue(controller.get().isFinishing());
		controller.pause().stop().destroy();
		waitFor("the content view report", () -> stub.reportsOf("ContentViewRequest").size() == 1, 10000);
		assertTrue(stub.reportsOf("ContentViewRequest").get(0).contains("\"Call_AdKey\":\"banner-1\""));
	}

	@Test
	public void unknownKeyShowsAFullScreenImageAd() throws Exception {
		AdStore.setShowableTime(ShowType.Full, TimeUtil.now() + 3600000); // nothing fetched yet
		assertTrue(start("unknown", "").get().isFinishing());
		assertTrue(ShowableFetchThread.loadShowable(ShowType.Full));
		assertTrue(Manager_Cache.isFileExist(10, "full-1"));

		AdLivoActivity screen = screen(start("unknown", "").get());

		assertTrue(shadowOf(screen.webView).getLastLoadDataWithBaseURL().data.contains(Manager_Cache.getCacheKey(10, "full-1")));
		assertTrue("the page reads the cached image", screen.webView.getSettings().getAllowFileAccess());
		View toolbar = (View) screen.appButton.getParent().getParent();
		assertEquals(View.GONE, toolbar.getVisibility());
		assertFalse(shadowOf(screen.webView).getWebViewClient().shouldOverrideUrlLoading(screen.webView, "adlivo://GoToContent"));
		assertEquals("http://www.adlivo-travel.example/jeju.html", shadowOf(screen.webView).getLastLoadedUrl());
		assertFalse(screen.webView.getSettings().getAllowFileAccess());
		assertEquals(View.VISIBLE, toolbar.getVisibility());
	}

	@Test
	public void handleUrlSendsEachLinkWhereItBelongs() throws Exception {
		assertTrue(ShowableFetchThread.loadShowable(ShowType.HTMLBanner));
		ActivityController<ShallWeAdActivity> controller = start("banner-1", "http://www.adlivo-cafe.example/coupon.html");
		AdLivoActivity screen = screen(controller.get());
		String[][] elsewhere = {
				{ "market://details?id=com.adlivo.puzzle", Intent.ACTION_VIEW },
				{ "https://www.youtube.com/watch?v=adlivo", Intent.ACTION_VIEW },
				{ "https://play.google.com/store/apps/details?id=com.adlivo.puzzle", Intent.ACTION_VIEW },
				{ "tel:0212345678", Intent.ACTION_DIAL },
				{ "mailto:help@adlivo.example", Intent.ACTION_VIEW } };
		for (String[] link : elsewhere) {
			assertTrue(link[0], screen.handleUrl(link[0]));
			Intent opened = shadowOf(app).getNextStartedActivity();
			assertEquals(link[1], opened.getAction());
			assertEquals(link[0], opened.getDataString());
		}
		assertTrue(screen.handleUrl("https://www.adlivo-cafe.example/menu.html"));
		assertEquals("https://www.adlivo-cafe.example/menu.html", shadowOf(screen.webView).getLastLoadedUrl());
		assertEquals(null, shadowOf(app).getNextStartedActivity());

		assertFalse(screen.handleUrl("http://tstore.co.kr/userpoc/mp.jsp?pid=0000123"));
		assertEquals("http://tstore.co.kr/userpoc/mp.jsp?pid=0000123", shadowOf(app).getNextStartedActivity().getDataString());
		controller.pause().stop().destroy();
		waitFor("the content view report", () -> stub.reportsOf("ContentViewRequest").size() == 1, 10000);
		assertTrue(stub.reportsOf("ContentViewRequest").get(0).contains("\"Call_AdViewDuration\":3600001"));
	}
}
