/*
 * Drives the main menu activity under Robolectric and checks what it shows and starts. It covers
 * the tips dialog on first launch, the switches and the preferences they save, the score table
 * with its medals, the options menu, and the back key with its rating dialog. The results travel
 * as a 15-slot int array extra. A slot's index is (task - 1) * 5 + (row - 1), and -1 shows as an
 * empty cell. The helpers build an activity from such an extra, find score cells by composed id
 * names, and read drawables back through Robolectric shadows.
 */
package lt.fendaria.skaityti;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewAnimator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import ws.readwords.kids.lite.R;

@RunWith(RobolectricTestRunner.class)
public class ActivityPagrindinisMenuTest {

	private static final String REZULTATAI = ActivityPagrindinisMenu.EXTRA_MESSAGE_GLOBALUS_REZULTATAI;

	/**
	 * With null results no extras are added, which stands for a plain launch. setup runs the
	 * activity up to resumed, and window focus is then given before the activity is handed back.
	 */
	private static ActivityPagrindinisMenu start(int[] rezultatai, int uzduotiesNr) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPagrindinisMenu.class);
		if (rezultatai != null) {
			intent.putExtra(REZULTATAI, rezultatai).putExtra(ActivityPagrindinisMenu.EXTRA_MESSAGE_UZDUOTIES_NR, uzduotiesNr);
		}
		ActivityController<ActivityPagrindinisMenu> controller = Robolectric.buildActivity(ActivityPagrindinisMenu.class, intent).setup();
		controller.windowFocusChanged(true);
		return controller.get();
	}

	private static TextView score(ActivityPagrindinisMenu menu, int uzduotis, int nr) {
		// The id is looked up by name: task 2, row 4 gives "TextViewScore2_4".
		return menu.findViewById(menu.getResources().getIdentifier("TextViewScore" + uzduotis + "_" + nr, "id", menu.getPackageName()));
	}

	private static int medal(TextView score) {
		// Index 1 of the compound drawables is the top one. It gives 0 when there is no medal,
		// else the resource the drawable was created from.
		return score.getCompoundDrawables()[1] == null ? 0 : shadowOf(score.getCompoundDrawables()[1]).getCreatedFromResId();
	}

	private static int shown(ActivityPagrindinisMenu menu, int container) {
		// A switch's state is read as the id of the child its ViewAnimator currently shows.
		return ((ViewAnimator) menu.findViewById(container)).getCurrentView().getId();
	}

	private static void clickPositive() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work posted by the click before the caller checks what
		// was started.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startShowsTheTasksEmptyScoresSwitchesAdAndTipsOnTheFirstLaunchOnly() {
		// Null results leave all 15 cells (3 tasks x 5 rows) empty.
		ActivityPagrindinisMenu menu = start(null, 0);
		assertEquals("Find the picture", ((TextView) menu.findViewById(R.id.TextViewUzduotis1)).getText().toString());
		assertEquals("Find the word", ((TextView) menu.findViewById(R.id.TextViewUzduotis2)).getText().toString());
		assertEquals("Compose the word", ((TextView) menu.findViewById(R.id.TextViewUzduotis3)).getText().toString());
		for (int uzduotis = 1; uzduotis <= 3; uzduotis++) {
			for (int nr = 1; nr <= 5; nr++) {
				assertEquals("", score(menu, uzduotis, nr).getText().toString());
			}
		}
		assertEquals(View.VISIBLE, menu.findViewById(R.id.switchContainerGarsas).getVisibility());
		assertNotNull(menu.findViewById(R.id.adview));
		AlertDialog tips = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(tips.isShowing());
		assertEquals("Tips", shadowOf(tips).getTitle().toString());

		// Preferences persist within one test, so this second start is no longer a first launch.
		// The latest dialog still being the same object proves that no new tips dialog opened.
		start(null, 0);
		assertSame(tips, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void switchesSaveTheirSettingAndShowItOnTheNextStart() {
		ActivityPagrindinisMenu menu = start(null, 0);
		assertEquals(R.id.switchItemSoundOn, shown(menu, R.id.switchContainerGarsas));
		assertEquals(R.id.switchItemPazengusiemsOff, shown(menu, R.id.switchContainerPazengusiems));
		assertEquals(View.INVISIBLE, menu.findViewById(R.id.switchContainerKategorija).getVisibility());

		// Sound goes off, the font container moves to 1, and the advanced switch turns on. That
		// makes the category container visible, and two clicks on it bring its setting from 0 to
		// 2.
		menu.findViewById(R.id.switchVGGarsas).performClick();
		menu.findViewById(R.id.switchContainerSriftas).performClick();
		menu.findViewById(R.id.switchVGPazengusiems).performClick();
		assertEquals(View.VISIBLE, menu.findViewById(R.id.switchContainerKategorija).getVisibility());
		menu.findViewById(R.id.switchContainerKategorija).performClick();
		menu.findViewById(R.id.switchContainerKategorija).performClick();

		MySharedPreferences settings = new MySharedPreferences(RuntimeEnvironment.getApplication());
		assertFalse(settings.getsettingNaudotiGarsa());
		assertEquals(1, settings.getsettingSriftas());
		assertTrue(settings.getsettingPazengusiems());
		assertEquals(2, settings.getsettingKategorija());

		// A fresh activity must read the saved values back and show the matching switch items.
		ActivityPagrindinisMenu again = start(null, 0);
		assertEquals(R.id.switchItemSoundOff, shown(again, R.id.switchContainerGarsas));
		assertEquals(R.id.switchItemSriftasMazosios, shown(again, R.id.switchContainerSriftas));
		assertEquals(R.id.switchItemPazengusiemsOn, shown(again, R.id.switchContainerPazengusiems));
		assertEquals(R.id.switchItemValgoma, shown(again, R.id.switchContainerKategorija));
		assertEquals(View.VISIBLE, again.findViewById(R.id.switchContainerKategorija).getVisibility());
	}

	@Test
	public void aTaskOpensWithTheResultsSoFar() {
		int[] rezultatai = new int[15];
		Arrays.fill(rezultatai, -1);
		// Index 5 is task 2, row 1; the array must reach the next activity unchanged.
		rezultatai[5] = 7;
		ActivityPagrindinisMenu menu = start(rezultatai, 2);
		// TableRow3 is the third task, which opens ActivitySudekZodi.
		menu.findViewById(R.id.TableRow3).performClick();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(ActivitySudekZodi.class.getName(), intent.getComponent().getClassName());
		assertArrayEquals(rezultatai, intent.getIntArrayExtra(REZULTATAI));
	}

	@Test
	public void aNewScoreShowsFirstWithItsMedalAndIsAnimated() {
		int[] rezultatai = new int[15];
		Arrays.fill(rezultatai, -1);
		rezultatai[0] = 10;
		rezultatai[1] = 9;
		rezultatai[2] = 8;
		rezultatai[3] = 7;
		// Task number 1 marks task 1 as the one just played. Its slots 0..3 fill rows 1..4 in
		// order, and slot 4 (-1) leaves row 5 empty.
		ActivityPagrindinisMenu menu = start(rezultatai, 1);
		assertEquals("10", score(menu, 1, 1).getText().toString());
		assertEquals(R.drawable.medal_gold_transparent, medal(score(menu, 1, 1)));
		assertEquals(R.drawable.medal_silver_transparent, medal(score(menu, 1, 2)));
		assertEquals(R.drawable.medal_bronze_transparent, medal(score(menu, 1, 3)));
		assertEquals(0, medal(score(menu, 1, 4)));
		assertEquals("7", score(menu, 1, 4).getText().toString());
		assertEquals("", score(menu, 1, 5).getText().toString());
		// Only the first row of the played task is animated; task 2's first row is not.
		assertNotNull(score(menu, 1, 1).getAnimation());
		assertNull(score(menu, 2, 1).getAnimation());
	}

	@Test
	public void optionsMenuOpensSettingsAndTheProStorePage() {
		ActivityPagrindinisMenu menu = start(null, 0);
		shadowOf(menu).clickMenuItem(R.id.menu_settings);
		assertEquals(ActivitySettings.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

		shadowOf(menu).clickMenuItem(R.id.menu_pro);
		// The pro item asks for confirmation first, and only the positive button starts the store
		// link.
		clickPositive();
		assertEquals(Uri.parse("market://details?id=ws.readwords.kids"), shadowOf(menu).getNextStartedActivity().getData());

		// No store app: the web page
		Uri web = Uri.parse("http://play.google.com/store/apps/details?id=ws.readwords.kids");
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
		// With checkActivities on, Robolectric throws on an intent that no activity resolves. Only
		// the web URL has a resolver here, so the store link fails and the web page is what gets
		// started.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(menu).clickMenuItem(R.id.menu_pro);
		clickPositive();
		assertEquals(web, shadowOf(menu).getNextStartedActivity().getData());
	}

	@Test
	public void backKeyGoesHomeWithTheResultsClearedOrAsksForARating() {
		int[] rezultatai = new int[15];
		Arrays.fill(rezultatai, -1);
		rezultatai[0] = 10;
		ActivityPagrindinisMenu menu = start(rezultatai, 1);
		// Back starts the home screen and clears the shown results, so row 1 of task 1 is empty
		// afterwards.
		menu.onBackPressed();
		assertTrue(shadowOf(menu).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertEquals("", score(menu, 1, 1).getText().toString());

		// More than 7 launches and 7 days: the rating dialog; "later" waits 7 more launches
		MySharedPreferences settings = new MySharedPreferences(RuntimeEnvironment.getApplication());
		settings.saveAppRatingLaunchCountAdd(7);
		// A first-launch time of 1 ms since the epoch puts the first launch far enough in the past
		// for the day rule.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putLong("RatingDateFirstLaunch", 1).commit();
		menu.onBackPressed();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// While the rating dialog shows, nothing else is started.
		assertNull(shadowOf(menu).getNextStartedActivity());
		// The dialog's content holds one ViewGroup whose children are its buttons; child 3 is
		// "later" and child 1 is rate.
		ViewGroup buttons = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		buttons.getChildAt(3).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(shadowOf(menu).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		// Right after "later" the count has not yet grown by 7, so back goes straight home.
		menu.onBackPressed();
		assertTrue(shadowOf(menu).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

		// Rate: the store page, and the dialog is not shown again
		settings.saveAppRatingLaunchCountAdd(7);
		menu.onBackPressed();
		dialog = ShadowDialog.getLatestDialog();
		buttons = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		buttons.getChildAt(1).performClick();
		assertEquals(Uri.parse("market://details?id=ws.readwords.kids.lite"), shadowOf(menu).getNextStartedActivity().getData());
		// Once rated, even with the count added again, back goes home with no dialog.
		menu.onBackPressed();
		assertTrue(shadowOf(menu).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}
}
