/*
 * Robolectric tests of the word-building screen, reached the way a user reaches it: open() starts
 * the main menu, clicks its third row and builds the screen from the intent the menu started. Each
 * test then drags letter tiles onto the word with synthetic touch events sent to the activity. In
 * the grid, the first row of getNumColumns() children holds the word and the later rows hold the
 * tiles. The helpers find cells by child index, so open() must run first, because it sets the
 * shared menu, activity and grid fields and idles the looper so the grid has its children.
 */
package lt.fendaria.skaityti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import ws.readwords.kids.lite.R;

@RunWith(RobolectricTestRunner.class)
public class ActivitySudekZodiTest {

    /**
     * Kept after open() so the test can hand the screen's result intent back to this same menu
     * through newIntent.
     */
    private ActivityController<ActivityPagrindinisMenu> menu;
    private ActivitySudekZodi activity;
    private GridView grid;

    private void open() {
        menu = Robolectric.buildActivity(ActivityPagrindinisMenu.class).setup();
        menu.get().findViewById(R.id.TableRow3).performClick();
        Intent intent = shadowOf(menu.get()).getNextStartedActivity();
        ActivityController<ActivitySudekZodi> controller = Robolectric.buildActivity(ActivitySudekZodi.class, intent).setup();
        // Gives the window focus as a real start would, before any touch is dispatched.
        controller.windowFocusChanged(true);
        activity = controller.get();
        grid = activity.findViewById(R.id.gridViewSudekZodi);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends one event at the centre of v in screen coordinates to the whole activity, so the
     * activity's own touch routing picks the target; for example, a 40x60 view at (100, 200) is
     * touched at (120, 230). Every event of one gesture must share the same downTime.
     */
    private void touch(long downTime, int action, View v) {
        int[] p = new int[2];
        v.getLocationOnScreen(p);
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action,
                p[0] + v.getWidth() / 2, p[1] + v.getHeight() / 2, 0);
        activity.dispatchTouchEvent(e);
        // The event comes from the MotionEvent pool and goes back to it once it has been
        // dispatched.
        e.recycle();
    }

    // Press and hold on "from", move over "to", let go
    private void drag(View from, View to) {
        long t = SystemClock.uptimeMillis();
        touch(t, MotionEvent.ACTION_DOWN, from);
        // Holding for a second before moving makes the press count as a press-and-hold; without
        // the wait the gesture is only a tap, which shows a hint instead of dragging.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(t, MotionEvent.ACTION_MOVE, to);
        touch(t, MotionEvent.ACTION_UP, to);
        idle();
    }

    /**
     * Only first-row cells whose isWordBody() is true are returned; other cells in that row, such
     * as child 0 in the third test, sit outside the word.
     */
    private List<TextCell> wordCells() {
        List<TextCell> cells = new ArrayList<>();
        for (int i = 0; i < grid.getNumColumns(); i++) {
            TextCell cell = (TextCell) grid.getChildAt(i);
            if (cell.isWordBody()) cells.add(cell);
        }
        return cells;
    }

    /**
     * Empty tiles are skipped, so each drop shrinks the list and shifts its indices; callers fetch
     * tiles() again after each drag rather than reusing old positions.
     */
    private List<TextCell> tiles() {
        List<TextCell> cells = new ArrayList<>();
        for (int i = grid.getNumColumns(); i < grid.getChildCount(); i++) {
            TextCell cell = (TextCell) grid.getChildAt(i);
            if (!cell.isEmpty()) cells.add(cell);
        }
        return cells;
    }

    /**
     * With same true this returns the first tile showing letter, and with same false the first
     * tile showing any other letter, which is used to drop a wrong letter on purpose; if no tile
     * fits, the test fails.
     */
    private TextCell tile(String letter, boolean same) {
        for (TextCell cell : tiles()) {
            if (text(cell).equals(letter) == same) return cell;
        }
        throw new AssertionError("no tile for " + letter);
    }

    private static String text(TextView v) {
        // A fixed locale keeps upper-casing independent of the machine's default locale.
        return v.getText().toString().toUpperCase(Locale.ENGLISH);
    }

    private static int resId(Drawable d) {
        // Resolves a drawable to the resource id it was loaded from, so it can be compared with
        // R.drawable constants.
        return shadowOf(d).getCreatedFromResId();
    }

    private View ok() {
        return activity.findViewById(R.id.SudekZodiButtonGerai);
    }

    private PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Over ten rounds, round 0 expects a red dot and every later round a green one, and a final
     * score of 9 on the menu. Each round the grid must hold exactly three rows, and OK stays
     * hidden until the last letter is placed.
     */
    @Test
    public void composesTenWordsByTouchFromTheMenu() {
        open();
        for (int round = 0; round < 10; round++) {
            List<TextCell> word = wordCells();
            assertEquals(3 * grid.getNumColumns(), grid.getChildCount());
            for (int i = 0; i < word.size(); i++) {
                assertEquals(View.INVISIBLE, ok().getVisibility());
                // The first word is composed wrong: each cell gets the next cell's letter
                String letter = word.get(round == 0 ? (i + 1) % word.size() : i).mWordLetter;
                // For a three-letter word in round 0, cells 0, 1 and 2 receive the letters of
                // cells 1, 2 and 0; the tile used must be empty after the drop.
                TextCell from = tile(letter, true);
                drag(from, word.get(i));
                assertEquals(letter, text(word.get(i)));
                assertTrue(from.isEmpty());
            }
            assertEquals(View.VISIBLE, ok().getVisibility());
            ok().performClick();
            assertTrue(popup().isShowing());
            // Dots are looked up by name, so round 3 checks the view with id imageViewGuess3.
            ImageView dot = activity.findViewById(activity.getResources().getIdentifier(
                    "imageViewGuess" + round, "id", activity.getPackageName()));
            assertEquals(round == 0 ? R.drawable.dot_red_on_black : R.drawable.dot_green_on_black,
                    resId(dot.getDrawable()));
            // Clicking the popup's content closes it and moves on to the next word; the idle lets
            // that change finish before the next round.
            popup().getContentView().performClick();
            idle();
        }
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityPagrindinisMenu.class.getName(), result.getComponent().getClassName());
        // The menu is already running, so the result comes back as a new intent rather than a new
        // activity.
        menu.newIntent(result);
        assertEquals("9", ((TextView) menu.get().findViewById(R.id.TextViewScore3_1)).getText().toString());
    }

    /**
     * At xhdpi one dp is two pixels. getDimension already returns pixels, so the exact match with
     * zero delta shows the cells apply those pixels once, for both the word row (adapter position
     * 0) and the first tile (position getNumColumns()).
     */
    @Test
    @Config(qualifiers = "xhdpi")
    public void cellsTakeTheDimensionsPixelsOnADenseScreen() {
        open();
        assertEquals(activity.getResources().getDimension(R.dimen.textSize_tile_word),
                ((TextView) grid.getAdapter().getView(0, null, grid)).getTextSize(), 0);
        assertEquals(activity.getResources().getDimension(R.dimen.textSize_tile),
                ((TextView) grid.getAdapter().getView(grid.getNumColumns(), null, grid)).getTextSize(), 0);
    }

    @Test
    public void dropRulesHighlightLettersOnlyAndNoDragUnderThePopup() {
        // Both settings are saved before open() so the screen reads them when it starts.
        MySharedPreferences prefs = new MySharedPreferences(RuntimeEnvironment.getApplication());
        prefs.savesettingZenklintiRaidesTeisinguma(true);
        prefs.savesettingNaudotiTikZodzioRaides(true);
        open();
        List<TextCell> word = wordCells();

        // Word's letters only: the tiles hold exactly the word's letters
        StringBuilder zodis = new StringBuilder();
        for (TextCell cell : word) zodis.append(cell.mWordLetter);
        StringBuilder raides = new StringBuilder();
        for (TextCell cell : tiles()) raides.append(text(cell));
        char[] a = zodis.toString().toCharArray();
        char[] b = raides.toString().toCharArray();
        // Sorting both sides compares them as multisets of letters, for example CAT and TAC both
        // become ACT.
        Arrays.sort(a);
        Arrays.sort(b);
        assertEquals(new String(a), new String(b));

        // A tap only shows the hint
        TextCell other = tiles().get(0);
        long t = SystemClock.uptimeMillis();
        touch(t, MotionEvent.ACTION_DOWN, other);
        touch(t, MotionEvent.ACTION_UP, other);
        // The UP came right after DOWN, so this is a tap; idling a second lets the hint toast
        // appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(activity.getString(R.string.sudek_zodi_press_and_hold), ShadowToast.getTextOfLatestToast());

        // Instant highlight marks a wrong letter
        TextCell first = word.get(0);
        // A tile whose letter differs from the cell's expected letter must turn the cell's
        // background to the wrong-letter drawable straight away.
        drag(tile(first.mWordLetter, false), first);
        assertEquals(R.drawable.my_letter_target_background_wrong, resId(first.getBackground()));

        // A filled cell and a cell outside the word refuse the letter, which stays
        String firstText = text(first);
        // Fetched again because the previous drop emptied a tile and shifted the list.
        other = tiles().get(0);
        String otherText = text(other);
        drag(other, first);
        assertEquals(firstText, text(first));
        assertEquals(otherText, text(other));
        TextCell outside = (TextCell) grid.getChildAt(0);
        assertFalse(outside.isWordBody());
        drag(other, outside);
        assertEquals("", text(outside));
        assertEquals(otherText, text(other));

        // No drag while the popup shows
        for (int i = 1; i < word.size(); i++) {
            drag(tiles().get(0), word.get(i));
        }
        ok().performClick();
        assertTrue(popup().isShowing());
        // Checked empty first, so that if it is still empty after the drag, the drag was refused.
        TextCell empty = (TextCell) grid.getChildAt(grid.getNumColumns());
        assertTrue(empty.isEmpty());
        drag(first, empty);
        assertEquals(firstText, text(first));
        assertTrue(empty.isEmpty());
    }
}
