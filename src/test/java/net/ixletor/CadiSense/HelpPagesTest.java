/*
 * Checks that the help icons and the login screen's legal links open the in-app WebView screen on
 * their page, and that Done returns to the screen the link was tapped from. The open helper
 * remembers the current screen's class, taps the link, reads the last URL the WebView loaded, taps
 * Done and checks the screen came back. The next link is then tapped from that restored screen.
 */
package net.ixletor.CadiSense;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The help icons and the login screen's legal links open their pages. */
@RunWith(AppTestRunner.class)
public class HelpPagesTest {
	@Test
	public void loginScreenLinksOpenTheirPages() {
		AppTestSupport.freshInstall();
		AppDriver app = new AppDriver().launch(SplashScreen.class);

		assertEquals("http://www.vendor.example/Help.html#login", open(app, "imgHelp"));
		assertEquals("http://www.vendor.example/PrivacyPolicy.html", open(app, "btnProxy"));
		assertEquals("http://www.vendor.example/TermsOfUse.html", open(app, "btnTerm"));

		// The power button opens no in-app page: it hands an ACTION_VIEW intent to an outside app,
		// which the driver records in external, and the app stays on LogoScreen.
		app.tap("btnPower");
		Intent browser = app.external.get(0);
		assertEquals(Intent.ACTION_VIEW + " http://www.vendor.example", browser.getAction() + " " + browser.getData());
		assertEquals(LogoScreen.class, app.screen().getClass());
	}

	@Test
	public void helpIconsOfTheTabsOpenTheirPages() {
		AppDriver app = AppTestSupport.signedIn();

		assertEquals("http://www.help.example/help.html", open(app, "imgHelp"));
		assertEquals("http://www.vendor.example/Monitoring.html", open(app.tab(1), "imgHelp"));
		assertEquals("http://www.help-site.example/Help.html", open(app.tab(2), "imgHelp"));
		assertEquals(ReminderScreen.class, app.screen().getClass());
	}

	/** Taps the link, reads the page that the WebView screen loads, and closes it with Done. */
	private static String open(AppDriver app, String link) {
		Class<?> from = app.screen().getClass();
		app.tap(link);
		assertEquals(WebView.class, app.screen().getClass());
		// The shadow reports the URL the screen asked the WebView to load, so no page is fetched.
		String page = shadowOf((android.webkit.WebView) app.view("web")).getLastLoadedUrl();
		app.tap("btnDone");
		assertEquals(from, app.screen().getClass());
		return page;
	}
}
