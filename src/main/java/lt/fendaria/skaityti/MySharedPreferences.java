/*
 * Gives typed getters and setters over the app's default SharedPreferences, with one fixed key per
 * setting. Each getter supplies its own default when the key is absent. Each setter writes through
 * a single Editor made in the constructor and commits at once. The app-rating entries add a launch
 * counter that is incremented in place and a first-launch time that is written only once. Other
 * classes create instances as needed, and all of them read the same default store.
 */
package lt.fendaria.skaityti;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class MySharedPreferences {

	private SharedPreferences mySharedPrefs;
	/**
	 * One editor is reused for every write. Each save commits right away, so no change is left
	 * pending between calls.
	 */
	private SharedPreferences.Editor editor;

	public MySharedPreferences(Context context) {
		mySharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		editor = mySharedPrefs.edit();
	}


	public boolean getsettingTikPagrindinesZodziuFormos() {
		// A missing key reads as false.
		return mySharedPrefs.getBoolean("TikPagrindinesZodziuFormos", false);
	}
	public void savesettingTikPagrindinesZodziuFormos(boolean value) { 
		editor.putBoolean("TikPagrindinesZodziuFormos", value); 
		// commit writes to storage synchronously before it returns.
		editor.commit(); 
	}

	public boolean getsettingTikNemokamosVersijosZodynas() {
		return mySharedPrefs.getBoolean("TikNemokamosVersijosZodynas", false);
	}
	public void savesettingTikNemokamosVersijosZodynas(boolean value) { 
		editor.putBoolean("TikNemokamosVersijosZodynas", value); 
		editor.commit(); 
	}

	public boolean getsettingNaudotiTikZodzioRaides() {
		return mySharedPrefs.getBoolean("NaudotiTikZodzioRaides", false);
	}
	public void savesettingNaudotiTikZodzioRaides(boolean value) { 
		editor.putBoolean("NaudotiTikZodzioRaides", value); 
		editor.commit(); 
	}

	public boolean getsettingZenklintiRaidesTeisinguma() {
		return mySharedPrefs.getBoolean("ZenklintiRaidesTeisinguma", false);
	}
	public void savesettingZenklintiRaidesTeisinguma(boolean value) { 
		editor.putBoolean("ZenklintiRaidesTeisinguma", value); 
		editor.commit(); 
	}

	public boolean getsettingPasunkinimas() {
		return mySharedPrefs.getBoolean("Pasunkinimas", false);
	}
	public void savesettingPasunkinimas(boolean value) { 
		editor.putBoolean("Pasunkinimas", value); 
		editor.commit(); 
	}

	public boolean getsettingNaudotiGarsa() {
		// Defaults to true, so sound is on until it is saved as off.
		return mySharedPrefs.getBoolean("NaudotiGarsa", true);
	}
	public void savesettingNaudotiGarsa(boolean value) { 
		editor.putBoolean("NaudotiGarsa", value); 
		editor.commit(); 
	}

	public int getsettingSriftas() {
		// Integer settings default to 0 when the key is missing.
		return mySharedPrefs.getInt("Sriftas", 0);
	}
	public void savesettingSriftas(int value) { 
		editor.putInt("Sriftas", value); 
		editor.commit(); 
	}

	public boolean getsettingOvacijos() {
		// Defaults to true and gates the random correct and wrong sounds in MyPlaySound.
		return mySharedPrefs.getBoolean("Ovacijos", true);
	}
	public void savesettingOvacijos(boolean value) { 
		editor.putBoolean("Ovacijos", value); 
		editor.commit(); 
	}

	public boolean getsettingUzduotoZodzioIgarsinimas() {
		return mySharedPrefs.getBoolean("UzduotoZodzioIgarsinimas", true);
	}
	public void savesettingUzduotoZodzioIgarsinimas(boolean value) { 
		editor.putBoolean("UzduotoZodzioIgarsinimas", value); 
		editor.commit(); 
	}


	public boolean getsettingSpejimoVariantuIgarsinimas() {
		return mySharedPrefs.getBoolean("SpejimoVariantuIgarsinimas", false);
	}
	public void savesettingSpejimoVariantuIgarsinimas(boolean value) { 
		editor.putBoolean("SpejimoVariantuIgarsinimas", value); 
		editor.commit(); 
	}

	public boolean getsettingAtsakymoIgarsinimas() {
		return mySharedPrefs.getBoolean("AtsakymoIgarsinimas", true);
	}
	public void savesettingAtsakymoIgarsinimas(boolean value) { 
		editor.putBoolean("AtsakymoIgarsinimas", value); 
		editor.commit(); 
	}

	public boolean getsettingIsjungtiEkranoUzsklanda() {
		return mySharedPrefs.getBoolean("IsjungtiEkranoUzsklanda", true);
	}
	public void savesettingIsjungtiEkranoUzsklanda(boolean value) { 
		editor.putBoolean("IsjungtiEkranoUzsklanda", value); 
		editor.commit(); 
	}
	
	public boolean getsettingPazengusiems() {
		return mySharedPrefs.getBoolean("Pazengusiems", false);
	}
	public void savesettingPazengusiems(boolean value) { 
		editor.putBoolean("Pazengusiems", value); 
		editor.commit(); 
	}
	
	public int getsettingKategorija() {
		// Stored as an index into a string array. The default 0 selects the first entry when
		// MyFlurryParams looks up the label.
		return mySharedPrefs.getInt("Kategorija", 0);
	}
	public void savesettingKategorija(int value) { 
		editor.putInt("Kategorija", value); 
		editor.commit(); 
	}
	
	public int getsettingSkiemenys() {
		// Also an array index, with the same default of 0 for the first entry.
		return mySharedPrefs.getInt("Skiemenys", 0);
	}
	public void savesettingSkiemenys(int value) { 
		editor.putInt("Skiemenys", value); 
		editor.commit(); 
	}


	public boolean getStateActivitySudekZodiIsClicked() {
		// TextCell.allowDrag reads this flag and blocks dragging while it is true.
		return mySharedPrefs.getBoolean("StateActivitySudekZodiIsClicked", false);
	}
	public void saveStateActivitySudekZodiIsClicked(boolean value) { 
		editor.putBoolean("StateActivitySudekZodiIsClicked", value); 
		editor.commit(); 
	}


	public boolean getAppRatingDoNotShowagain() {
		return mySharedPrefs.getBoolean("AppRatingDoNotShowagain", false);
	}
	public void saveAppRatingDoNotShowagain(boolean value) { 
		editor.putBoolean("AppRatingDoNotShowagain", value); 
		editor.commit(); 
	}	
	
	public int getAppRatingLaunchCount() {
		return mySharedPrefs.getInt("AppRatingLaunchCount", 0);
	}
	public void saveAppRatingLaunchCountAdd(int value) { 
		// Adds value to the stored count, so a stored 4 with value 1 saves 5. An int past its
		// maximum wraps to a negative number.
		editor.putInt("AppRatingLaunchCount", getAppRatingLaunchCount() + value); 
		editor.commit(); 
	}
	
	public long getAppRatingDateFirstLaunch() {
		// The key string has no "App" prefix, unlike the method name. Use it exactly as written.
		return mySharedPrefs.getLong("RatingDateFirstLaunch", 0);
	}
	public void saveAppRatingDateFirstLaunch() {
		// A value of 0 stands for never saved, so only the first call records the time in
		// milliseconds since the epoch.
		if (getAppRatingDateFirstLaunch() == 0) {
			editor.putLong("RatingDateFirstLaunch", System.currentTimeMillis()); 
			editor.commit();
		}
	}
	
}
