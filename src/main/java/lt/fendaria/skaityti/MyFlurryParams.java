/*
 * Builds a map of labelled setting values to send as parameters with an event for one activity.
 * getParams always fills four entries and adds more only when the activity name exactly matches
 * one of two strings. Each value comes from a stored preference read through MySharedPreferences,
 * or from an app resource. Category and complexity look up a label by a stored index, but only
 * when the getsettingPazengusiems flag is on.
 */
package lt.fendaria.skaityti;

import android.content.Context;
import android.content.res.TypedArray;

import java.util.HashMap;
import java.util.Map;

import ws.readwords.kids.lite.R;

public class MyFlurryParams {

	private final MySharedPreferences mSharedPreferences;
	private final Context mContext;
	private final String mActivityName;
	
	public MyFlurryParams(Context context, String activityName) {
		// Preferences are opened with the application context, while mContext is kept for resource
		// lookups.
		mSharedPreferences = new MySharedPreferences(context.getApplicationContext());
		mContext = context;
		mActivityName = activityName;
	}
	
	public Map<String, String> getParams() {
		Map<String, String> flurryEvenetParams = new HashMap<String, String>();
		
		flurryEvenetParams.put("Category", valueCategory());
		flurryEvenetParams.put("Complexity", valueComplexity());
		flurryEvenetParams.put("Main Forms Only", valueMainFormsOnly());
		flurryEvenetParams.put("Store Type", valueStoreType());
		
		// The match is exact and case-sensitive, so any other activity name gets only the four
		// common entries.
		if (mActivityName.equals("ActivityRaskZodi")) {
			flurryEvenetParams.put("Tally", valueTally());	
		}
		
		if (mActivityName.equals("ActivitySudekZodi")) {
			flurryEvenetParams.put("Word's letters only", valueWordsLettersOnly());
			flurryEvenetParams.put("Instant Highlight", valueInstantHighligh());
		}

		return flurryEvenetParams;
	}
	
	public String valueCategory() {
		String result;
		// With the flag off, the fixed label "Simple" is used and the stored index is not read.
		if (!mSharedPreferences.getsettingPazengusiems()) {
			result = "Simple";	
		} else {
			TypedArray ta_kategorija = mContext.getResources().obtainTypedArray(R.array.spinner_kategorija);                                               
			// The stored index picks the array entry, so index 2 returns the third label of
			// R.array.spinner_kategorija.
			result = ta_kategorija.getString(mSharedPreferences.getsettingKategorija());
			// Recycling hands the TypedArray back to the resources, so it must not be read after
			// this line.
			ta_kategorija.recycle();
		}
		return result;
	}
	
	public String valueComplexity() {
		String result;
		if (!mSharedPreferences.getsettingPazengusiems()) {
			// With the flag off, complexity is reported as "N/A" and the stored index is ignored.
			result = "N/A";	
		} else {
			TypedArray ta_skiemenys = mContext.getResources().obtainTypedArray(R.array.spinner_skiemenys);                                               
			result = ta_skiemenys.getString(mSharedPreferences.getsettingSkiemenys());
			ta_skiemenys.recycle();
		}
		return result;
	}
	
	/**
	 * Boolean settings are reported as "Y" or "N" rather than true or false.
	 */
	public String valueTally() {
		return mSharedPreferences.getsettingPasunkinimas() ? "Y" : "N";
	}
	
	public String valueWordsLettersOnly() {
		return mSharedPreferences.getsettingNaudotiTikZodzioRaides() ? "Y" : "N";
	}
	
	public String valueMainFormsOnly() {
		return mSharedPreferences.getsettingTikPagrindinesZodziuFormos() ? "Y" : "N";
	}
	
	public String valueInstantHighligh() {
		return mSharedPreferences.getsettingZenklintiRaidesTeisinguma() ? "Y" : "N";
	}
	
	public String valueStoreType() {
		return mContext.getResources().getString(R.string.store_type);
	}
	
}
