/*
 * Tests ActionResolverAndroid under Robolectric on an AndroidLauncher activity that is built but
 * not created. For dialogs, each test idles the main looper after opening one before taking the
 * latest AlertDialog from ShadowAlertDialog, and idles again after clicks or cancel so the
 * callbacks run. For the rate page, intent resolution is controlled by registering an activity
 * with a VIEW intent filter in the shadow package manager and then reading the activity the
 * launcher started.
 */
package nubs.imakegames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import utils.IActionResolver;

/** The Android side of the platform bridge, on the launcher Activity as Robolectric builds it. */
@RunWith(RobolectricTestRunner.class)
public class ActionResolverAndroidTest {
	private AndroidLauncher launcher;
	private ActionResolverAndroid ar;
	/**
	 * Names of the callbacks in the order they ran.
	 */
	private final List<String> picked = new ArrayList<>();

	@Before
	public void setUp() {
		// Built but not created: onCreate would start the game's rendering.
		launcher = Robolectric.buildActivity(AndroidLauncher.class).get();
		ar = new ActionResolverAndroid(launcher);
	}

	private IActionResolver.IDialogCB pick(final String name) {
		return () -> picked.add(name);
	}

	private AlertDialog showTwoWay() {
		// "No" is option A with callback A and "Yes" is option B; the test shows A on the negative
		// button and B on the positive one.
		ar.openTwoWayDialog("Delete?", "Slot 1", "No", pick("A"), "Yes", pick("B"), pick("cancel"));
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void twoWayDialogRunsTheCallbackOfEachButtonAndOfCancel() {
		AlertDialog dialog = showTwoWay();
		assertEquals("Delete?", shadowOf(dialog).getTitle().toString());
		assertEquals("Slot 1", shadowOf(dialog).getMessage().toString());
		assertEquals("No", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Each showTwoWay opens a new dialog, so each button and the cancel are tried on their own
		// dialog.
		showTwoWay().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		showTwoWay().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("A", "B", "cancel"), picked);
	}

	@Test
	public void twoWayDialogToleratesMissingCallbacks() {
		// All callbacks are null; the test passes if clicking and cancelling throw nothing and the
		// dialog closes.
		ar.openTwoWayDialog("T", "M", "A", null, "B", null, null);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		dialog.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(false, dialog.isShowing());
	}

	@Test
	public void informationDialogShowsTitleMessageAndButton() {
		ar.openInformationDialog("Purchase failed", "Try again later.", "OK");
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Purchase failed", shadowOf(dialog).getTitle().toString());
		assertEquals("Try again later.", shadowOf(dialog).getMessage().toString());
		assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
	}

	/** Lets the app named by the component answer VIEW intents of the scheme, and only those. */
	private void installViewer(String scheme, ComponentName app) throws Exception {
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme(scheme);
		shadowOf(launcher.getPackageManager()).addActivityIfNotPresent(app);
		shadowOf(launcher.getPackageManager()).addIntentFilterForActivity(app, filter);
		// With activity checks on, an intent that no registered activity answers is not started.
		shadowOf(launcher.getApplication()).checkActivities(true);
	}

	@Test
	public void ratePageOpensTheStoreAppWhenOneAnswers() throws Exception {
		installViewer("market", new ComponentName("store.app", "store.app.Details"));
		ar.openRatePage();
		Intent started = shadowOf(launcher).getNextStartedActivity();
		// The store URI carries the launcher's own package name.
		assertEquals("market://details?id=" + launcher.getPackageName(), started.getDataString());
	}

	@Test
	public void ratePageFallsBackToTheWebStoreWithoutAStoreApp() throws Exception {
		installViewer("http", new ComponentName("web.browser", "web.browser.Main"));
		ar.openRatePage();
		Intent started = shadowOf(launcher).getNextStartedActivity();
		assertEquals("http://play.google.com/store/apps/details?id=" + launcher.getPackageName(), started.getDataString());
		// Only the web fallback was started; the store intent, which no activity answers, left no
		// record.
		assertNull(shadowOf(launcher).getNextStartedActivity());
	}

	@Test
	public void deviceIdentifierIsAndroidIdOrTheFallback() {
		// A set ANDROID_ID is returned as is; with it cleared the resolver returns its fixed
		// fallback string.
		Settings.Secure.putString(launcher.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
		assertEquals("a1b2", ar.getDeviceIdentifier());
		Settings.Secure.putString(launcher.getContentResolver(), Settings.Secure.ANDROID_ID, null);
		assertEquals("asd896as7dbasd8asd", ar.getDeviceIdentifier());
	}
}
