/*
 * Starts every screen with start(), which passes an array of 15 zero ints as the results extra
 * that the screens take. It checks sounds by recording each MediaPlayer that is created, the
 * keep-screen-on flag on each window, and the analytics lines logged under the FlurryAgent tag.
 * Settings saved through MySharedPreferences earlier in a test apply to screens started later in
 * the same test.
 */
package lt.fendaria.skaityti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import ws.readwords.kids.lite.R;

/** Sounds, keep the screen on and analytics, which every screen shares. */
@RunWith(RobolectricTestRunner.class)
public class ThroughoutTest {

	private static final List<Class<? extends Activity>> SCREENS = List.of(ActivityPagrindinisMenu.class,
			ActivityRaskPaveiksliuka.class, ActivityRaskZodi.class, ActivitySudekZodi.class, ActivitySettings.class);

	private static Activity start(Class<? extends Activity> screen) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
				.putExtra(ActivityPagrindinisMenu.EXTRA_MESSAGE_GLOBALUS_REZULTATAI, new int[15]);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * One URI form both registers media info and matches a player's recorded data source, so the
	 * two compare as equal.
	 */
	private static DataSource raw(int id) {
		return DataSource.toDataSource("android.resource://ws.readwords.kids.lite/" + id);
	}

	@Test
	public void soundsPlayOnlyWhenTheirSettingIsOn() throws Exception {
		// Reflection over R.raw registers every raw sound with a 100 ms duration and no
		// preparation delay, because the shadow player fails on a data source it has no info for.
		for (Field f : R.raw.class.getFields()) {
			ShadowMediaPlayer.addMediaInfo(raw(f.getInt(null)), new ShadowMediaPlayer.MediaInfo(100, 0));
		}
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Players are recorded in the order they are created, so indices 0, 1 and 2 match the cat,
		// correct and wrong calls.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		MySharedPreferences settings = new MySharedPreferences(RuntimeEnvironment.getApplication());
		MyPlaySound sound = new MyPlaySound(RuntimeEnvironment.getApplication());

		sound.playRawFile("cat");
		sound.playRandomCorrectSound();
		sound.playRandomWrongSound();
		sound.playRawFile("no_such_sound");
		// An unknown sound name creates no player, so three calls give three players.
		assertEquals(3, players.size());
		assertEquals(raw(R.raw.cat), players.get(0).getDataSource());
		assertTrue(List.of(raw(R.raw.correct_1), raw(R.raw.correct_2)).contains(players.get(1).getDataSource()));
		assertEquals(raw(R.raw.wrong_1), players.get(2).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

		// With savesettingOvacijos off, the next correct sound creates no player.
		settings.savesettingOvacijos(false);
		sound.playRandomCorrectSound();
		assertEquals(3, players.size());

		// The main menu's sound switch: off is silent, on again clicks
		Activity menu = start(ActivityPagrindinisMenu.class);
		// The first click turns sound off; clicking another switch must then stay silent, and the
		// next click turns sound back on, which plays switch_hit as the fourth player.
		menu.findViewById(R.id.switchVGGarsas).performClick();
		menu.findViewById(R.id.switchContainerSriftas).performClick();
		assertEquals(3, players.size());
		menu.findViewById(R.id.switchVGGarsas).performClick();
		assertEquals(raw(R.raw.switch_hit), players.get(3).getDataSource());
	}

	/**
	 * The flag is on by default on every screen; after the setting is saved as false, each screen
	 * started later lacks it, because it is read when the screen is created.
	 */
	@Test
	public void everyScreenKeepsTheScreenOnByTheSetting() {
		for (Class<? extends Activity> screen : SCREENS) {
			assertTrue(screen.getName(), (start(screen).getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		}
		new MySharedPreferences(RuntimeEnvironment.getApplication()).savesettingIsjungtiEkranoUzsklanda(false);
		for (Class<? extends Activity> screen : SCREENS) {
			assertEquals(screen.getName(), 0, start(screen).getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	@Test
	public void analyticsLogsSessionsAndEventsWithTheirParameters() {
		MySharedPreferences settings = new MySharedPreferences(RuntimeEnvironment.getApplication());
		settings.savesettingPazengusiems(true);
		settings.savesettingKategorija(1);
		settings.savesettingSkiemenys(2);
		for (Class<? extends Activity> screen : SCREENS) {
			start(screen);
		}
		List<String> logs = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
			logs.add(item.msg);
		}
		assertTrue(logs.toString(), logs.contains("session start ActivityPagrindinisMenu FLURRY_APP_ID"));
		assertTrue(logs.toString(), logs.contains("event Activity Settings"));
		// With the settings saved above, these are the parameter strings expected on each game
		// screen's event.
		String common = "Category=Animals, Complexity=Up to 4 syllables, Main Forms Only=N, Store Type=Google";
		for (String event : List.of("Activity Rask Paveiksliuka", "Activity Rask Zodi", "Activity Sudek Zodi")) {
			// Picks the first line logged for that event with parameters, which the map prints
			// starting with a brace; if there is none, the empty string fails the checks below.
			String logged = logs.stream().filter(l -> l.startsWith("event " + event + " {")).findFirst().orElse("");
			for (String param : common.split(", ")) {
				assertTrue(logged, logged.contains(param));
			}
			// Each check holds both ways: Tally=N appears only on Rask Zodi, and the letters-only
			// and highlight parameters appear only on Sudek Zodi.
			assertEquals(logged, event.equals("Activity Rask Zodi"), logged.contains("Tally=N"));
			assertEquals(logged, event.equals("Activity Sudek Zodi"), logged.contains("Word's letters only=N") && logged.contains("Instant Highlight=N"));
		}
	}
}
