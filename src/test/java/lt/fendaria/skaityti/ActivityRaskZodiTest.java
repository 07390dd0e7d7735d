/*
 * Plays the find-the-word task under Robolectric after starting it from menu row 2: a tap on one
 * of three words opens a popup naming the answer and colours that round's dot. Time is driven by
 * hand, with a one-second frame delay and two seconds of looper time after each step. The tests
 * check the score carried back to the menu and the back-key dialog that returns the 15-slot
 * results. They also check that the offered words follow the saved word settings, and that the
 * harder setting offers words sharing the answer's first letter.
 */
package lt.fendaria.skaityti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import ws.readwords.kids.lite.R;

@RunWith(RobolectricTestRunner.class)
public class ActivityRaskZodiTest {

	private static final String REZULTATAI = ActivityPagrindinisMenu.EXTRA_MESSAGE_GLOBALUS_REZULTATAI;

	private ActivityController<ActivityPagrindinisMenu> menu;
	private ActivityController<ActivityRaskZodi> controller;
	private ActivityRaskZodi activity;
	private final int[] words = {R.id.TextViewRaskZodi01, R.id.TextViewRaskZodi02, R.id.TextViewRaskZodi03};

	private void startFromMenu() {
		// Each idle below runs two seconds of looper time, longer than this frame delay, so frames
		// and delayed posts have run before the checks.
		ShadowChoreographer.setFrameDelay(Duration.ofSeconds(1));
		menu = Robolectric.buildActivity(ActivityPagrindinisMenu.class).setup();
		menu.get().findViewById(R.id.TableRow2).performClick();
		Intent intent = shadowOf(menu.get()).getNextStartedActivity();
		assertEquals(ActivityRaskZodi.class.getName(), intent.getComponent().getClassName());
		controller = Robolectric.buildActivity(ActivityRaskZodi.class, intent).setup().windowFocusChanged(true);
		activity = controller.get();
		// Lets the start-up steps finish before the first tap.
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps the word in the given row and returns the popup that says right or wrong. */
	private PopupWindow tap(int row) {
		// The popup returned is the latest one the application created, and it must be showing.
		activity.findViewById(words[row]).performClick();
		idle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup;
	}

	private static String answer(PopupWindow popup) {
		return ((TextView) popup.getContentView().findViewById(R.id.TextViewPoSpejimo)).getText().toString();
	}

	private int dot(int i) {
		int id = activity.getResources().getIdentifier("imageViewGuess" + i, "id", activity.getPackageName());
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void tenAnswersGoBackToTheMenuWithTheScoreInRowTwo() {
		startFromMenu();
		PopupWindow popup = tap(0);
		// The first tap on row 0 may be right or wrong; the popup's answer decides which.
		boolean right = text(words[0]).equals(answer(popup));
		assertEquals(right ? R.drawable.dot_green_on_black : R.drawable.dot_red_on_black, dot(0));
		int score = right ? 1 : 0;
		for (int i = 1; i < 10; i++) {
			popup.getContentView().performClick();
			idle();
			assertFalse(popup.isShowing());
			// The closed popup's text view is read as the current round's answer.
			String expected = answer(popup);
			int row = 0;
			// This looks for a row whose match with the answer equals the wanted outcome. Rounds
			// 3, 6 and 9 are meant to be wrong, so they skip the matching row.
			while (text(words[row]).equals(expected) != (i % 3 != 0)) {
				row++;
			}
			tap(row);
			assertEquals(i % 3 != 0 ? R.drawable.dot_green_on_black : R.drawable.dot_red_on_black, dot(i));
			score += i % 3 != 0 ? 1 : 0;
		}
		// Closing the tenth popup makes the activity start the menu.
		popup.getContentView().performClick();
		Intent back = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivityPagrindinisMenu.class.getName(), back.getComponent().getClassName());
		assertEquals(2, back.getIntExtra(ActivityPagrindinisMenu.EXTRA_MESSAGE_UZDUOTIES_NR, 0));
		menu.newIntent(back);
		// The menu already running gets the result and must show the counted score in task 2's
		// first row.
		assertEquals(String.valueOf(score), ((TextView) menu.get().findViewById(R.id.TextViewScore2_1)).getText().toString());
	}

	@Test
	public void backKeyAsksThenReturnsTheResults() {
		startFromMenu();
		activity.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent back = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivityPagrindinisMenu.class.getName(), back.getComponent().getClassName());
		// The returned results are the full 15-slot array, one slot per task row.
		assertEquals(15, back.getIntArrayExtra(REZULTATAI).length);
	}

	@Test
	public void wordsFollowTheWordSettings() {
		MySharedPreferences settings = new MySharedPreferences(RuntimeEnvironment.getApplication());
		settings.savesettingPazengusiems(true);
		// Together these settings limit the words to cat, dog and fish, which each of the six
		// rounds below checks on every row.
		settings.savesettingKategorija(1);
		settings.savesettingSkiemenys(1);
		settings.savesettingTikPagrindinesZodziuFormos(true);
		settings.savesettingSriftas(1);
		startFromMenu();
		PopupWindow popup = tap(0);
		List<String> answers = new ArrayList<>();
		for (int i = 0; i < 6; i++) {
			answers.add(answer(popup));
			for (int row = 0; row < 3; row++) {
				assertTrue(text(words[row]), Arrays.asList("cat", "dog", "fish").contains(text(words[row])));
			}
			popup.getContentView().performClick();
			idle();
			tap(0);
		}
		// Only the first three answers must all differ.
		assertEquals(3, new HashSet<>(answers.subList(0, 3)).size());
	}

	@Test
	public void tallyOffersTheWordsWithTheSameFirstLetter() {
		// The harder setting is on for this test.
		new MySharedPreferences(RuntimeEnvironment.getApplication()).savesettingPasunkinimas(true);
		startFromMenu();
		Intent again = activity.getIntent();
		for (int i = 0; i < 30; i++) {
			PopupWindow popup = tap(0);
			List<String> choices = Arrays.asList(text(words[0]), text(words[1]), text(words[2]));
			// Whenever the answer starts with "C", both CAT and CUP must be among the three
			// choices.
			if (answer(popup).startsWith("C")) {
				assertTrue(choices.toString(), choices.contains("CAT") && choices.contains("CUP"));
			}
			popup.getContentView().performClick();
			idle();
			if (i % 10 == 9) {
				// Every tenth round the activity's own intent is delivered again so it goes on
				// past ten rounds.
				controller.newIntent(again);
				idle();
			}
		}
	}
}
