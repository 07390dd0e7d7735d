/*
 * Runs the settings activity under Robolectric and checks the saved preferences, the rows each
 * setting shows or hides, and the pages its items open. Each checkbox click and spinner choice
 * must reach the preferences at once. A fresh start must show those values again. The feedback,
 * pro and social page items ask for confirmation first, and the social page falls back to its web
 * address when no app resolves its own link. The back key returns to the menu, carrying the
 * results array it was given.
 */
package lt.fendaria.skaityti;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import ws.readwords.kids.lite.R;

@RunWith(RobolectricTestRunner.class)
public class ActivitySettingsTest {

	private static final String REZULTATAI = ActivityPagrindinisMenu.EXTRA_MESSAGE_GLOBALUS_REZULTATAI;

	/**
	 * Results may be null. Idling afterwards lets the work posted during start-up run before the
	 * checks.
	 */
	private static ActivitySettings start(int[] rezultatai) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivitySettings.class).putExtra(REZULTATAI, rezultatai);
		ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return settings;
	}

	/**
	 * Clicks the item, confirms with the positive button and returns the intent that the
	 * confirmation started.
	 */
	private static Intent openAfterConfirmation(ActivitySettings settings, int item) {
		settings.findViewById(item).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(settings).getNextStartedActivity();
	}

	@Test
	public void eachSettingIsSavedAtOnceAndShownAgain() {
		ActivitySettings settings = start(null);
		assertEquals("v1.0", ((TextView) settings.findViewById(R.id.TV_SettingsVersionName)).getText().toString());
		// At the start, with no preferences saved yet, the dictionary and category rows are
		// hidden.
		assertEquals(View.GONE, settings.findViewById(R.id.menu_ll_nemokamosVersijosZodynas).getVisibility());
		assertEquals(View.GONE, settings.findViewById(R.id.menu_ll_kategorija).getVisibility());

		settings.findViewById(R.id.checkBoxPasunkinimas).performClick();
		// Checking this box brings up the category and syllable rows.
		settings.findViewById(R.id.checkBoxPazengusiems).performClick();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.menu_ll_kategorija).getVisibility());
		assertEquals(View.VISIBLE, settings.findViewById(R.id.menu_ll_skiemenys).getVisibility());
		// Unchecking sound hides the sound-dependent rows.
		settings.findViewById(R.id.checkBoxNaudotiGarsa).performClick();
		assertEquals(View.GONE, settings.findViewById(R.id.menu_ll_ovacijos).getVisibility());
		assertEquals(View.GONE, settings.findViewById(R.id.menu_ll_atsakymo_igarsinimas).getVisibility());
		((Spinner) settings.findViewById(R.id.spinner_kategorija)).setSelection(2);
		// The spinner's selection listener runs from the looper, so idling is needed before the
		// saved value is read.
		shadowOf(Looper.getMainLooper()).idle();

		MySharedPreferences saved = new MySharedPreferences(RuntimeEnvironment.getApplication());
		assertTrue(saved.getsettingPasunkinimas());
		assertTrue(saved.getsettingPazengusiems());
		assertFalse(saved.getsettingNaudotiGarsa());
		assertEquals(2, saved.getsettingKategorija());

		ActivitySettings again = start(null);
		assertTrue(((CheckBox) again.findViewById(R.id.checkBoxPasunkinimas)).isChecked());
		assertFalse(((CheckBox) again.findViewById(R.id.checkBoxNaudotiGarsa)).isChecked());
		// With sound off, a fresh start also hides the asked-word voicing row.
		assertEquals(View.GONE, again.findViewById(R.id.menu_ll_uzduoto_zodzio_igarsinimas).getVisibility());
		assertEquals(View.VISIBLE, again.findViewById(R.id.menu_ll_skiemenys).getVisibility());
		assertEquals(2, ((Spinner) again.findViewById(R.id.spinner_kategorija)).getSelectedItemPosition());
	}

	@Test
	public void feedbackTipsRatingProAndFacebookPages() {
		ActivitySettings settings = start(null);
		Intent chooser = openAfterConfirmation(settings, R.id.menu_ll_feedback);
		// Feedback is sent through a chooser that wraps the email intent with its address and its
		// subject built from the version name.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] {"info@readwords.ws"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Feedback on \"Kids Read Words\" v1.0", email.getStringExtra(Intent.EXTRA_SUBJECT));

		settings.findViewById(R.id.menu_ll_tips).performClick();
		assertEquals("Tips", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		settings.findViewById(R.id.menu_ll_rate_app).performClick();
		Dialog rating = ShadowDialog.getLatestDialog();
		((ViewGroup) ((ViewGroup) rating.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
		assertEquals(Uri.parse("market://details?id=ws.readwords.kids.lite"), shadowOf(settings).getNextStartedActivity().getData());
		assertFalse(rating.isShowing());

		// Buy opens the full app's store page, and the social page item first tries the app's own
		// link.
		assertEquals(Uri.parse("market://details?id=ws.readwords.kids"), openAfterConfirmation(settings, R.id.menu_ll_buy_app).getData());
		assertEquals(Uri.parse("fb://page/0"), openAfterConfirmation(settings, R.id.menu_ll_FBpage).getData());
		// No Facebook app: the web page
		Uri web = Uri.parse("http://www.facebook.com/readwords");
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
		// With checkActivities on, Robolectric throws on an intent no activity resolves. Only the
		// web URL has a resolver, so the web page is opened instead.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertEquals(web, openAfterConfirmation(settings, R.id.menu_ll_FBpage).getData());
	}

	@Test
	public void backKeyReturnsToTheMenuWithTheResults() {
		// Slots 0 and 5 are filled, row 1 of tasks 1 and 2; the menu intent must carry the array
		// unchanged.
		int[] rezultatai = {10, -1, -1, -1, -1, 8, -1, -1, -1, -1, -1, -1, -1, -1, -1};
		ActivitySettings settings = start(rezultatai);
		settings.onBackPressed();
		Intent menu = shadowOf(settings).getNextStartedActivity();
		assertEquals(ActivityPagrindinisMenu.class.getName(), menu.getComponent().getClassName());
		assertArrayEquals(rezultatai, menu.getIntArrayExtra(REZULTATAI));
	}
}
