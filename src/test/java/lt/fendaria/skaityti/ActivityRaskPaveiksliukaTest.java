/*
 * Plays the find-the-picture task under Robolectric by reading the shown word, finding its picture
 * among three image views and tapping right or wrong on purpose. Each tap must colour that round's
 * dot, leave the next dot grey and open a popup with the word's picture or the wrong-answer
 * picture. Clicking the popup closes it. After ten rounds the activity must start the menu with
 * the score. The second test plays 200 rounds with all words and checks which pictures may appear
 * together. Word entries come from the zodziai_free resources: field 0 names the drawable, field 1
 * is the shown text, and field 4 is a comma list of other words.
 */
package lt.fendaria.skaityti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ws.readwords.kids.lite.R;

@RunWith(RobolectricTestRunner.class)
public class ActivityRaskPaveiksliukaTest {

    private static final int[] PAVEIKSLIUKAI = {R.id.imageViewRaskPaveiksliuka01, R.id.imageViewRaskPaveiksliuka02, R.id.imageViewRaskPaveiksliuka03};

    /**
     * The activity is started with the intent the menu itself builds for TableRow1.
     */
    @Test
    public void tenAnswersFromTheMenuBringTheScoreToRow1() {
        ActivityController<ActivityPagrindinisMenu> menuController = Robolectric.buildActivity(ActivityPagrindinisMenu.class).setup();
        ActivityPagrindinisMenu menu = menuController.get();
        menu.findViewById(R.id.TableRow1).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        ActivityRaskPaveiksliuka a = Robolectric.buildActivity(ActivityRaskPaveiksliuka.class, intent).setup().windowFocusChanged(true).get();

        for (int round = 0; round < 10; round++) {
            // Rounds 0, 3, 6 and 9 are answered wrong and the other six right, so the expected
            // score is 6.
            boolean right = round % 3 != 0;
            String[] zodis = zodis(a);
            int teisingas = 0;
            while (resId(a, PAVEIKSLIUKAI[teisingas]) != drawable(a, zodis[0])) teisingas++;
            // A wrong answer takes the next view, wrapping round: index 2 goes to 0.
            a.findViewById(PAVEIKSLIUKAI[right ? teisingas : (teisingas + 1) % 3]).performClick();
            // A tap on the right picture while the popup shows must change nothing, since the dot
            // check below still expects this round's first answer.
            a.findViewById(PAVEIKSLIUKAI[teisingas]).performClick(); // ignored while the popup shows
            assertEquals(right ? R.drawable.dot_green_on_black : R.drawable.dot_red_on_black, resId(a, dot(a, round)));
            if (round < 9) assertEquals(R.drawable.dot_grey_on_black, resId(a, dot(a, round + 1)));
            PopupWindow popup = popup();
            assertTrue(popup.isShowing());
            assertEquals(right ? drawable(a, zodis[0]) : R.drawable.wrong_answer,
                    shadowOf(((ImageView) popup.getContentView().findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId());
            popup.getContentView().performClick();
            assertFalse(popup.isShowing());
        }

        Intent back = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityPagrindinisMenu.class.getName(), back.getComponent().getClassName());
        // Slot 0 of the results is task 1, row 1.
        assertEquals(6, back.getIntArrayExtra(ActivityPagrindinisMenu.EXTRA_MESSAGE_GLOBALUS_REZULTATAI)[0]);
        assertEquals(1, back.getIntExtra(ActivityPagrindinisMenu.EXTRA_MESSAGE_UZDUOTIES_NR, 0));
        // The result goes to the menu that is already running, which must then show it in its
        // first score cell.
        menuController.newIntent(back);
        assertEquals("6", ((TextView) menu.findViewById(R.id.TextViewScore1_1)).getText().toString());
    }

    @Test
    public void threeDifferentPicturesWithTheWordsOwnAndNoneConflicting() {
        // The results extra here is 15 zeros, passed straight to the activity without the menu.
        new MySharedPreferences(RuntimeEnvironment.getApplication()).savesettingPazengusiems(true); // all words
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityRaskPaveiksliuka.class)
                .putExtra(ActivityPagrindinisMenu.EXTRA_MESSAGE_GLOBALUS_REZULTATAI, new int[15]);
        ActivityController<ActivityRaskPaveiksliuka> controller = Robolectric.buildActivity(ActivityRaskPaveiksliuka.class, intent).setup();
        ActivityRaskPaveiksliuka a = controller.get();

        for (int round = 0; round < 200; round++) {
            String[] zodis = zodis(a);
            Set<Integer> rodomi = new HashSet<>();
            for (int id : PAVEIKSLIUKAI) rodomi.add(resId(a, id));
            // All three pictures differ, and one of them is the shown word's own.
            assertEquals(3, rodomi.size());
            assertTrue(rodomi.contains(drawable(a, zodis[0])));
            for (String[] z : zodziai(a)) {
                // Another entry whose field 4 names the shown word (commas with any spaces around
                // them) must not have its picture among those shown.
                if (!z[0].equals(zodis[0]) && Arrays.asList(z[4].split("\\s*,\\s*")).contains(zodis[0])) {
                    assertFalse(zodis[1] + " with " + z[0], rodomi.contains(drawable(a, z[0])));
                }
            }
            a.findViewById(PAVEIKSLIUKAI[0]).performClick();
            popup().getContentView().performClick();
            // After each tenth round the same intent is delivered again, as after a finished set
            // of ten.
            if (round % 10 == 9) controller.newIntent(intent);
        }
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static int resId(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static int dot(Activity a, int nr) {
        return a.getResources().getIdentifier("imageViewGuess" + nr, "id", a.getPackageName());
    }

    private static int drawable(Activity a, String name) {
        return a.getResources().getIdentifier(name, "drawable", a.getPackageName());
    }

    private static List<String[]> zodziai(Activity a) {
        // Each item of the typed array is itself a string-array resource, one per word. The
        // TypedArray is recycled after reading.
        TypedArray ta = a.getResources().obtainTypedArray(R.array.zodziai_free);
        List<String[]> zodziai = new ArrayList<>();
        for (int i = 0; i < ta.length(); i++) zodziai.add(a.getResources().getStringArray(ta.getResourceId(i, 0)));
        ta.recycle();
        return zodziai;
    }

    // The shown word's entry
    private static String[] zodis(Activity a) {
        String tekstas = ((TextView) a.findViewById(R.id.TextViewRaskPaveiksliuka)).getText().toString();
        // Case is ignored when matching. Text that matches no entry fails the test and names the
        // text.
        for (String[] z : zodziai(a)) if (z[1].equalsIgnoreCase(tekstas)) return z;
        throw new AssertionError(tekstas);
    }
}
