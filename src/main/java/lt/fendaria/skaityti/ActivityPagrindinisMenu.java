/*
 * Runs the main menu screen. It loads the task list from resources, shows one row per task with a
 * grid of score cells, and marks scores of 8 to 10 with medals. Scores travel as one flat int
 * array in intent extras: onCreate and onNewIntent keep the incoming extras, repopulate takes the
 * array into globalusRezultatai and redraws the grid, and the same array is passed on whenever a
 * task or the settings screen is started. Settings switches are ViewAnimators whose visible child
 * mirrors a value in MySharedPreferences; onResume reloads them and each click saves one. Back
 * either shows a rating prompt or clears the scores and jumps to the home screen, and free builds
 * also show MoPub ads and log Flurry sessions.
 */
package lt.fendaria.skaityti;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.flurry.android.FlurryAgent;
import com.mopub.mobileads.MoPubView;

import ws.readwords.kids.lite.R;

public class ActivityPagrindinisMenu extends Activity {
               
	/**
	 * Key for the flat score array, used both when reading incoming extras and when starting the
	 * task and settings screens, so senders and this screen must agree on it.
	 */
	public final static String EXTRA_MESSAGE_GLOBALUS_REZULTATAI = "lt.fendaria.skaityti.MESSAGE_globalusRezultatai";
    /**
     * Key for the number of the task just played; it decides which row's first score cell gets the
     * medal animation.
     */
    public final static String EXTRA_MESSAGE_UZDUOTIES_NR = "lt.fendaria.skaityti.MESSAGE_uzduotiesNr";
    
  //App rating
	private final static int APPRATING_LAUNCHES_UNTIL_PROMPT = 7;
	/**
	 * onBackPressed considers the rating prompt only once the stored launch count exceeds the
	 * launch limit above and this many days have passed since the stored first-launch time; the
	 * dialog's third button subtracts the launch limit from the count to postpone it.
	 */
	private final static int APPRATING_DAYS_UNTIL_PROMPT = 7; // week
	
	private MoPubView mAdView;
			
	/**
	 * Held only while onCreate reads the task resource array; it is recycled there and not used
	 * afterwards.
	 */
	private TypedArray ta;
	/**
	 * One string array per task, indexed from 0; element 0 of each is the row label. Entries whose
	 * typed-array id is 0 stay null.
	 */
	private String[][] uzduotys;
	/**
	 * Extras of the last intent received, read by repopulate; callHomeScreen clears them so a
	 * later repopulate keeps the blank grid.
	 */
	private Bundle extras;
	private int[] message_globalusRezultatai;
	/**
	 * Stays 0 when the extra is absent, which selects no animation in onWindowFocusChanged.
	 */
	private int message_uzduotiesNr;
	
	/**
	 * Flat score grid with rezultatuVienojeEiluteje cells per task row, where -1 marks an empty
	 * cell; repopulate reassigns it to the array read from extras when one is present.
	 */
	private int[] globalusRezultatai;
	private int rezultatas;
	private String rezultatasStr;
	private MyPlaySound myPlaySound;
	private MySharedPreferences mySharedPreferences;
	
	/**
	 * These rows swap between the pressed background set by UzduotisClicked and the normal one
	 * restored by onNewIntent.
	 */
	private TableRow tableRow1;
	private TableRow tableRow2;
	private TableRow tableRow3;
	
	/**
	 * Each container's displayed child mirrors one preference; initSwitches sets it from storage
	 * and SwitchClicked advances it.
	 */
	private ViewAnimator mContainerGarsas;
	private ViewAnimator mContainerSriftas;
	private ViewAnimator mContainerPazengusiems;
	private ViewAnimator mContainerKategorija;

	private TextView textView;
	/**
	 * Scratch view id reused by onCreate, repopulate and onWindowFocusChanged; it carries nothing
	 * between calls.
	 */
	private int id;
	private int textViewDefaultColor;
	/**
	 * Lets the medal animation run on the first focus gain after onCreate or onNewIntent only, not
	 * on every return of focus.
	 */
	private boolean readyToAnimateMedals = true;
	/**
	 * Built fresh by initAnimations each time before it is started.
	 */
	AnimationSet animationSetScore;
	private boolean isAppFullVersion;
	/**
	 * Number of tasks, taken from the length of the task resource array; together with
	 * rezultatuVienojeEiluteje it fixes the score array size.
	 */
	private int UzduociuSkaicius;
	private int rezultatuVienojeEiluteje;
	


	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		// Full version when the paid_version resource is "1"; this flag gates Flurry, while the ad
		// and menu code test the same resource for "0".
		isAppFullVersion = getResources().getString(R.string.paid_version).equals("1");
		
		myPlaySound = new MyPlaySound(getApplicationContext());
		mySharedPreferences = new MySharedPreferences(getApplicationContext());
		// Each onCreate adds one to the stored launch count, which both the tips dialog below and
		// the rating prompt read.
		mySharedPreferences.saveAppRatingLaunchCountAdd(1);
		mySharedPreferences.saveAppRatingDateFirstLaunch();
		
		ta = getResources().obtainTypedArray(R.array.uzduotys);
		UzduociuSkaicius = ta.length();
		uzduotys = new String[UzduociuSkaicius][];
		for (int i=0; i<uzduotys.length; ++i) {
			// getResourceId returns 0 for an entry that is not a resource reference; such tasks
			// are left null.
			int id = ta.getResourceId(i, 0);
			if(id > 0) {
				uzduotys[i] = getResources().getStringArray(id);
			}
		}
		// The typed array must be recycled after use, so all ids are read before this.
		ta.recycle();				
						
		// Cells per task row are stored as a string resource; Integer.valueOf throws
		// NumberFormatException if it is not an integer.
		rezultatuVienojeEiluteje = Integer.valueOf(getResources().getString(R.string.rezultatuVienojeEiluteje));
		
		//The extras (if there are any...)
    	extras = getIntent().getExtras();
    	
		//Fill globalus rezultatai if there is no data. (on initial program launch)
    	if (extras == null || extras.getIntArray(EXTRA_MESSAGE_GLOBALUS_REZULTATAI) == null) {
	    	// Built only when no score array arrives; otherwise globalusRezultatai stays null
	    	// until repopulate takes it from extras, so repopulate must run before anything reads
	    	// it. Example: 3 tasks with 5 cells each gives 15 entries, all -1.
	    	globalusRezultatai = new int[UzduociuSkaicius * rezultatuVienojeEiluteje]; 
			for (int i=0; i<globalusRezultatai.length; ++i) {
				globalusRezultatai[i]= -1; // Not used fields has -1
			}
    	}
		
		// Volume keys then adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		setContentView(R.layout.activity_pagrindinis_menu);

		//Set screen text
		LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout linearLayout;
		linearLayout = (LinearLayout)findViewById(R.id.uzduotys_place);
	    linearLayout.addView(layoutInflater.inflate(R.layout.layout_pagrindinis_menu_uzduotys_zodziai, (LinearLayout)findViewById(R.id.uzduotys)));		
	    
	    linearLayout = (LinearLayout)findViewById(R.id.main);
	    //Set Ads to screen 
	    linearLayout.addView(layoutInflater.inflate(R.string.add_layout,(LinearLayout)findViewById(R.id.add)));		
	    
	    mContainerGarsas = (ViewAnimator)findViewById(R.id.switchContainerGarsas);
	    
		mContainerSriftas = (ViewAnimator)findViewById(R.id.switchContainerSriftas);

		mContainerPazengusiems = (ViewAnimator)findViewById(R.id.switchContainerPazengusiems);
		
		mContainerKategorija = (ViewAnimator)findViewById(R.id.switchContainerKategorija);
				    
	    
	    //Score
        textView = (TextView)findViewById(R.id.TextViewScore1_1);
		// Captures the first score cell's colour before repopulate recolours anything, so scores 8
		// and 9 can return to that colour later.
		textViewDefaultColor = textView.getTextColors().getDefaultColor();
	            
        //Uzduoties lentelei (visas table row) panaudojam table row foną
        tableRow1 = (TableRow)findViewById(R.id.TableRow1);
        tableRow2 = (TableRow)findViewById(R.id.TableRow2);
        tableRow3 = (TableRow)findViewById(R.id.TableRow3);       
        
        //Po vieną atnaujinam uzduoties tekstą
        for (int uzduotiesNr =1; uzduotiesNr<= UzduociuSkaicius; uzduotiesNr++) {
		    // Views are found by name: task N needs a view called TextViewUzduotisN in the layout,
		    // otherwise getIdentifier yields 0 and findViewById returns null.
		    id = getResources().getIdentifier("TextViewUzduotis" + uzduotiesNr, "id", getPackageName());
	        textView = (TextView)findViewById(id);
	        // The label is element 0 of that task's string array.
	        textView.setText(uzduotys[uzduotiesNr-1][0]);
        }
        
		if(getResources().getString(R.string.paid_version).equals("0")) {
			//Sukuriam reklamas
			mAdView = (MoPubView)findViewById(R.id.adview);
			mAdView.setAdUnitId(getString(R.string.MoPubAdUnitId));
			mAdView.loadAd();
		}
		
        // Fills the score grid from the extras or from the -1 defaults built above.
        repopulate();
                
		//Jeigu tai paleidziama pirmą kart (nuo installavimo) parodom patarimų dialog'ą
		if(mySharedPreferences.getAppRatingLaunchCount() == 1) 
		{
			// The tips dialog appears only when the stored launch count equals 1 after this
			// launch's increment; its button just closes it.
			AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
			dlgAlert.setTitle(R.string.tipsTitle);
			dlgAlert.setMessage(R.string.tipsText);
			dlgAlert.setCancelable(true);
			dlgAlert.setPositiveButton(getResources().getString(R.string.tips_button_text),
				        new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int which) {
				            }
				        }
				   );

			dlgAlert.create().show();			
		}	        	        
	}
	
	@Override
	public void onDestroy(){		
		super.onDestroy();
		
		//Destroy ad
		if(getResources().getString(R.string.paid_version).equals("0")) {
			// Only free builds loaded an ad, so the same resource test guards its release.
			mAdView.destroy();
		}
		
	}
	
	@Override
	public void onResume(){		
		super.onResume();
		
		// A fresh helper is built on each resume before reading the keep-screen-on setting and the
		// switch states.
		mySharedPreferences = new MySharedPreferences(getApplicationContext());
				
		//Ekrano užsklanda nuo galimybės išsijungti
		if (mySharedPreferences.getsettingIsjungtiEkranoUzsklanda()) {
			// The window flag keeps the display awake only while this activity's window is
			// visible.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		
		// Re-reads every switch from preferences, so values changed elsewhere are shown when the
		// menu comes back to the front.
		initSwitches();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		//End flurry session only for free version
		if (!isAppFullVersion) {
			// Ends the analytics session opened in onStart; both calls are skipped for the full
			// version.
			FlurryAgent.onEndSession(this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
			
	}	

	@Override
	public void onStart() {
		super.onStart();
		
		//Start flurry session only for free version
		if (!isAppFullVersion) {
			//Parašom savo sesijos pradžią
			FlurryAgent.onStartSession(this, getResources().getString(R.string.FlurryAppId));
		}
	}

	
    @Override
    public void onNewIntent(Intent intent) {
		
		super.onNewIntent(intent);
		
		// Task rows got the pressed background in UzduotisClicked; coming back here restores the
		// normal background on all three.
		tableRow1.setBackgroundResource(R.drawable.my_menu_line_background);
        tableRow2.setBackgroundResource(R.drawable.my_menu_line_background);
        tableRow3.setBackgroundResource(R.drawable.my_menu_line_background);
					
		// Only the new intent's extras are kept; getIntent still returns the intent that created
		// the activity.
		extras = intent.getExtras();
				
		//Set Animation Ready TRUE
		readyToAnimateMedals = true;
        
		// Redraws scores from the new extras; the flag set above lets the next focus gain play the
		// medal animation.
		repopulate();
	}	
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
		
		super.onWindowFocusChanged(hasFocus);
			
		// Runs once per repopulate cycle: the flag is cleared at the end, so later focus changes
		// do not replay the animation.
		if (hasFocus && readyToAnimateMedals) {
		
			initAnimations();
			
			// Maps the task number from extras to its first score cell; for example 2 selects
			// TextViewScore2_1, while 0 (no extra) or any other value animates nothing.
			switch(message_uzduotiesNr) {
			case 1:
				id = R.id.TextViewScore1_1;
				break;
			case 2:
				id = R.id.TextViewScore2_1;
				break;
			case 3:
				id = R.id.TextViewScore3_1;
				break;
			default:
				id = 0;
				break;					
		}
		if (id != 0) {
		    textView = (TextView) findViewById(id);
			textView.startAnimation(animationSetScore);
		}
	
		//Set Animation Ready FALSE		
		readyToAnimateMedals = false;
		}
	}
    
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

    /**
     * Takes the score array and last task number from extras when present, then writes text,
     * colour and medal icon into every cell. Cells are looked up by the name
     * TextViewScore<task>_<cell>, both counted from 1.
     */
    private void repopulate() {
        //get extras
        if (extras != null) {
        	message_globalusRezultatai = extras.getIntArray(EXTRA_MESSAGE_GLOBALUS_REZULTATAI);
        	// A missing array keeps the current one, so an intent without scores does not wipe the
        	// grid.
        	if (message_globalusRezultatai != null) globalusRezultatai = message_globalusRezultatai;
        	
        	// getInt yields 0 when the key is absent.
        	message_uzduotiesNr = extras.getInt(EXTRA_MESSAGE_UZDUOTIES_NR);
        }
        
        //Užpildom uzduočių rezultatus: raskPaveiksliuka, raskZodi ir sudekZodi
        for (int uzduotiesNr =1; uzduotiesNr<= UzduociuSkaicius; uzduotiesNr++) {
        	for (int rezultatoNr=1; rezultatoNr<= rezultatuVienojeEiluteje; rezultatoNr++) {
		        id = getResources().getIdentifier("TextViewScore" + uzduotiesNr + "_" + rezultatoNr, "id", getPackageName());
		        textView = (TextView)findViewById(id);
		        		         		        
		        //Rezultatas (globalus)
		        rezultatas = globalusRezultatai[(uzduotiesNr-1)* rezultatuVienojeEiluteje + rezultatoNr-1]; //neturim rezultato - grąžinam -1
		        // The value was read from index (task-1)*cells+(cell-1): with 5 cells per row,
		        // task 2 cell 3 reads index 1*5+2 = 7. A value of -1 leaves the text empty.
		        rezultatasStr = "";
		        if(rezultatas!=-1) {
		        	rezultatasStr = rezultatas + "";
		        }
	        	
		        textView.setText(rezultatasStr);
	
		        // 8, 9 and 10 get bronze, silver and gold medals above the number, and 10 is also
		        // coloured SeaGreen. Any other value, -1 included, is black with no icon, which
		        // clears icons left from an earlier pass.
		        switch(rezultatas) {
		        	case 8:
			        	textView.setTextColor(textViewDefaultColor);
			        	textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.medal_bronze_transparent , 0, 0);
			        	break;
		        	case 9:
			        	textView.setTextColor(textViewDefaultColor);
			        	textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.medal_silver_transparent, 0, 0);
			        	break;
		        	case 10:
			        	textView.setTextColor(getResources().getColor(R.color.SeaGreen));
			        	textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.medal_gold_transparent, 0, 0);
			        	break;
		        	default:
			        	textView.setTextColor(getResources().getColor(R.color.Black));
			        	textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			        	break;            		        	    	
		        }
	
        	}
        }
    }
           
	/**
	 * Builds the medal animation: a linear scale from 0 to 2 about the view centre, then a second
	 * scale from 2 back to 1 whose own start offset is set to the duration. Both take their length
	 * from the durationMedalScaleAnimation resource.
	 */
	private void initAnimations() {
        
		//Take some settings before calling animation
		int duration = getResources().getInteger(R.integer.durationMedalScaleAnimation);

		LinearInterpolator linearInterplator = new LinearInterpolator();

		//Create score animation
        ScaleAnimation mScaleAnimationUp = new ScaleAnimation(0, 2, 0, 2,
        			Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mScaleAnimationUp.setDuration(duration);
        mScaleAnimationUp.setInterpolator(linearInterplator);
        mScaleAnimationUp.setFillAfter(true); //tam kad paskutinis amimacijos vaizdas nedingtu
        
        ScaleAnimation mScaleAnimationDown = new ScaleAnimation(2, 1, 2, 1,
    			Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mScaleAnimationDown.setDuration(duration);                
        mScaleAnimationDown.setStartOffset(duration);                
        mScaleAnimationDown.setInterpolator(linearInterplator);
        
        // false lets each child keep its own interpolator instead of sharing the set's.
        animationSetScore = new AnimationSet(false); 
		animationSetScore.addAnimation(mScaleAnimationUp);
		animationSetScore.addAnimation(mScaleAnimationDown);
		// The set itself is also delayed by one duration before it starts.
		animationSetScore.setStartOffset(duration);                
                        	    
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		//Inflate button images from menu
		if(getResources().getString(R.string.paid_version).equals("0")) {
			// The menu resource depends on the paid_version string; any value other than "0" gets
			// the pro menu.
			getMenuInflater().inflate(R.menu.activity_pagrindinis_menu, menu);
		}
		else {
			getMenuInflater().inflate(R.menu.activity_pagrindinis_menu_pro, menu);
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	    case R.id.menu_settings:
            // The settings screen receives the current scores; REORDER_TO_FRONT brings an existing
            // instance forward instead of creating another.
            Intent intentSettings = new Intent(this, ActivitySettings.class);
            
    		//paduodam rezultatus
            intentSettings.putExtra(EXTRA_MESSAGE_GLOBALUS_REZULTATAI, globalusRezultatai);
            //reuse the existing activity instance if there is one
            intentSettings.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            
    		startActivity(intentSettings);
	        return true;
	    case R.id.menu_pro:
            
			// Confirmation dialog: only the positive button opens a store page, and the negative
			// one just closes it.
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.confirmation_pro_title).setMessage(R.string.confirmation_pro_message).setPositiveButton(getResources().getString(R.string.confirmation_yes_button),
			new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) { 
		        	
		        	//Flurry only for free version
					if (!isAppFullVersion) {
						FlurryAgent.logEvent("Inspect Pro Version");
					}
		        	
		        	// The store_type resource picks the link. Each branch tries the store app's
		        	// URI first and, if no activity handles it, falls back to a web page, except
		        	// the Samsung branch, which only shows a toast.
		        	if(getResources().getString(R.string.store_type).equals("Amazon")) {
		        		try {
		        		    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p=" + getResources().getString(R.string.pro_package_name))));
		        		} catch (android.content.ActivityNotFoundException anfe) {
		        		    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + getResources().getString(R.string.pro_package_name))));
		        		}
		        	}
		        	else if (getResources().getString(R.string.store_type).equals("Samsung")) {
		        		try {
		        		    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("samsungapps://ProductDetail/?p=" + getResources().getString(R.string.pro_package_name))));
		        		} catch (android.content.ActivityNotFoundException anfe) {
		        			Toast.makeText(getApplicationContext(), "Unable to launch SamsungApps. Please search for \"Kids Read Words Pro\" app on internet", Toast.LENGTH_LONG).show();
		        		}
		        	}
		        	else {
		        		try {
		        		    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getResources().getString(R.string.pro_package_name))));
		        		} catch (android.content.ActivityNotFoundException anfe) {
		        		    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getResources().getString(R.string.pro_package_name))));
		        		}
		        	}
	            }
			}).setNegativeButton(getResources().getString(R.string.confirmation_no_button), null).show();

	        return true;
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}
	
	@Override
	public void onBackPressed() {
		// The rating prompt is considered only when it was not turned off and the stored launch
		// count exceeds 7. For example, at launch 8 with the first launch 7 days back, the dialog
		// appears. Otherwise, and for Amazon and Samsung builds, back clears the scores and goes
		// home.
		if (!mySharedPreferences.getAppRatingDoNotShowagain() && mySharedPreferences.getAppRatingLaunchCount() > APPRATING_LAUNCHES_UNTIL_PROMPT) {
			// The delay is computed in int milliseconds: 7 * 86,400,000 = 604,800,000, which fits
			// in an int. Until it elapses, back goes straight home.
			if (System.currentTimeMillis() >= mySharedPreferences.getAppRatingDateFirstLaunch() + (APPRATING_DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
		    	if(getResources().getString(R.string.store_type).equals("Amazon") || getResources().getString(R.string.store_type).equals("Samsung")) {
					 callHomeScreen();
		    	}
		    	else {
		    		showAppRateDialog();
		    	}
	    	}
			else {
				 callHomeScreen();
			}
		}
		else {
			 callHomeScreen();
		}
	}
    
    private void initSwitches() {
    	
    	Animation inAnim = new AlphaAnimation(0, 1);
	    // Both fades last 200 ms, and the same two animation objects are shared by all four
	    // switches.
	    inAnim.setDuration(200);
	    Animation outAnim = new AlphaAnimation(1, 0);
	    outAnim.setDuration(200);
         		
		//Naudoti garsą
		int viewID;

		if (mySharedPreferences.getsettingNaudotiGarsa()) {			
			viewID = R.id.switchItemSoundOn;
		}
		else {
			viewID = R.id.switchItemSoundOff;
		}
	    mContainerGarsas.setDisplayedChild(mContainerGarsas.indexOfChild(findViewById(viewID)));
	    // Set our custom animations.
	    mContainerGarsas.setInAnimation(inAnim);
	    // On the first call the animations are attached only after the child is chosen, so the
	    // stored state appears without a fade.
	    mContainerGarsas.setOutAnimation(outAnim);
		
		//Sriftas
	    int sriftas = mySharedPreferences.getsettingSriftas();
		// 0 and any unexpected value show the first font item; 1 shows the other.
		if (sriftas == 0) {
			viewID = R.id.switchItemSriftasDidziosios;
		} else if (sriftas == 1) {
			viewID = R.id.switchItemSriftasMazosios;
		} else {
			viewID = R.id.switchItemSriftasDidziosios;
		}
		mContainerSriftas.setDisplayedChild(mContainerSriftas.indexOfChild(findViewById(viewID)));
	    // Set our custom animations.
		mContainerSriftas.setInAnimation(inAnim);
		mContainerSriftas.setOutAnimation(outAnim);	    
		
		//Pažengusiems
	    if (mySharedPreferences.getsettingPazengusiems()) {
	    	// The category switch is shown only when this setting is on; INVISIBLE keeps its space
	    	// in the layout.
	    	viewID = R.id.switchItemPazengusiemsOn;
	    	
	    	View myView = findViewById(R.id.switchContainerKategorija);
	    	myView.setVisibility(View.VISIBLE); // Or GONE
	    } else {
	    	viewID = R.id.switchItemPazengusiemsOff;

	    	View myView = findViewById(R.id.switchContainerKategorija);
	    	myView.setVisibility(View.INVISIBLE); // Or GONE
	    }
	    mContainerPazengusiems.setDisplayedChild(mContainerPazengusiems.indexOfChild(findViewById(viewID)));
	    // Set our custom animations.
	    mContainerPazengusiems.setInAnimation(inAnim);
	    mContainerPazengusiems.setOutAnimation(outAnim);
	     
	    int kategorija = mySharedPreferences.getsettingKategorija();
	    // 0 and unknown values fall back to the first category item; 1 and 2 select the others.
	    if (kategorija == 0) {
	    	viewID = R.id.switchItemVisiZodziai;
	    } else if (kategorija == 1) {
	    	viewID = R.id.switchItemGyvunai;
	    } else if (kategorija == 2) {
	    	viewID = R.id.switchItemValgoma;
	    } else {
	    	viewID = R.id.switchItemVisiZodziai;
	    }
	    mContainerKategorija.setDisplayedChild(mContainerKategorija.indexOfChild(findViewById(viewID)));
	    // Set our custom animations.
	    mContainerKategorija.setInAnimation(inAnim);
	    mContainerKategorija.setOutAnimation(outAnim);
	}
	
	/**
	 * Click handler for the four switches. The clicked view's id picks the container, showNext
	 * moves to its next child (wrapping to the first), and the id of the child now shown decides
	 * which preference is written. Unknown ids fall back to the sound switch, and the click sound
	 * plays after saving.
	 */
	public void SwitchClicked(View v) {
		ViewAnimator mContainer;
		if (v.getId() == R.id.switchVGGarsas) {
			mContainer = mContainerGarsas; 
		}
		else if (v.getId() == R.id.switchContainerSriftas) {
			mContainer = mContainerSriftas;
		}
		else if (v.getId() == R.id.switchVGPazengusiems) {
			mContainer = mContainerPazengusiems;
		}
		else if (v.getId() == R.id.switchContainerKategorija) {
			mContainer = mContainerKategorija;
		}
		else {
			mContainer = mContainerGarsas;
		}
		
		mContainer.showNext();
		View currentView = mContainer.getCurrentView();
		
		switch(currentView.getId()) {
		case R.id.switchItemSoundOn:						
			mySharedPreferences.savesettingNaudotiGarsa(true);
			break;
		case R.id.switchItemSoundOff:						
			mySharedPreferences.savesettingNaudotiGarsa(false);
			break;
		case R.id.switchItemSriftasDidziosios:						
			mySharedPreferences.savesettingSriftas(0);
			break;
		case R.id.switchItemSriftasMazosios:						
			mySharedPreferences.savesettingSriftas(1);
			break;
		case R.id.switchItemPazengusiemsOn:													
			mySharedPreferences.savesettingPazengusiems(true);
			// Turning this setting on or off also shows or hides the category switch, matching
			// initSwitches.
			View myView = findViewById(R.id.switchContainerKategorija);
	    	myView.setVisibility(View.VISIBLE); // Or GONE
			break;
		case R.id.switchItemPazengusiemsOff:						
			mySharedPreferences.savesettingPazengusiems(false);
			myView = findViewById(R.id.switchContainerKategorija);
	    	myView.setVisibility(View.INVISIBLE); // Or GONE
			break;
		case R.id.switchItemVisiZodziai:						
			mySharedPreferences.savesettingKategorija(0);
			break;
		case R.id.switchItemGyvunai:						
			mySharedPreferences.savesettingKategorija(1);
			break;
		case R.id.switchItemValgoma:						
			mySharedPreferences.savesettingKategorija(2);
			break;
		}
		
		myPlaySound.playRawFile("switch_hit");		
		}

	
	/**
	 * Each task row opens its own activity with the current scores; the pressed background stays
	 * until onNewIntent restores it. An id that is not one of the three rows throws.
	 */
	public void UzduotisClicked(View v) {
        v.setBackgroundResource(R.drawable.my_menu_line_background_pressed);

        Intent intent1;
		switch (v.getId()) {
		case R.id.TableRow1:
            intent1 = new Intent(this, ActivityRaskPaveiksliuka.class);
			break;
		case R.id.TableRow2:
	        intent1 = new Intent(this, ActivityRaskZodi.class);
			break;
		case R.id.TableRow3:
	        intent1 = new Intent(this, ActivitySudekZodi.class);
			break;
		default:
			throw new RuntimeException("Unknow button ID");
		}
		intent1.putExtra(EXTRA_MESSAGE_GLOBALUS_REZULTATAI, globalusRezultatai);
		//reuse the existing activity instance if there is one
		intent1.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent1);
	}
  	
	public void showAppRateDialog() {
    // Builds the rating dialog in code, with a text and buttons stacked vertically in one
    // LinearLayout.
    final Dialog dialog = new Dialog(this);
    dialog.setTitle(getResources().getString(R.string.AppRating_dialog_name));

    LinearLayout ll = new LinearLayout(this);

    ll.setOrientation(LinearLayout.VERTICAL);

    TextView tv = new TextView(this);
    tv.setText(getResources().getString(R.string.AppRating_dialog_text));
    tv.setWidth(240);
    tv.setPadding(4, 0, 4, 10);
    ll.addView(tv);

    Button b1 = new Button(this);
    b1.setText(getResources().getString(R.string.AppRating_dialog_b1));
    b1.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
        	
        	// Do-not-show is saved before the store is opened, so the prompt stays off even if
        	// that fails. The dialog closes only when the market activity started; otherwise a
        	// toast explains and the dialog stays open.
        	mySharedPreferences.saveAppRatingDoNotShowagain(true);
        	
        	boolean isErr = false;
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, 
                		Uri.parse("market://details?id=" + getApplicationContext().getPackageName())));
            } catch (ActivityNotFoundException anfe) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.AppRating_prisijungtimo_klaida), Toast.LENGTH_LONG).show();
                isErr = true;
            }        
            if (!isErr) {
            	dialog.dismiss();
            }
        }
    });        
    ll.addView(b1);

    Button b2 = new Button(this);
    b2.setText(getResources().getString(R.string.AppRating_dialog_b2));
    b2.setOnClickListener(new View.OnClickListener() {
        
    	public void onClick(View v) {
            	// Refusing also turns the prompt off for good, then leaves the way a normal back
            	// press does.
            	mySharedPreferences.saveAppRatingDoNotShowagain(true);        		            	
                dialog.dismiss();
                callHomeScreen();
        
        }
    });        
    ll.addView(b2);

        dialog.setContentView(ll);
        dialog.show();

    Button b3 = new Button(this);
    b3.setText(getResources().getString(R.string.AppRating_dialog_b3));
    b3.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
        	// Postpones the prompt: a count of 8 drops to 1, so 7 more launches are needed before
        	// it exceeds 7 again. The first-launch time is unchanged, so only the launch condition
        	// holds it back.
        	mySharedPreferences.saveAppRatingLaunchCountAdd(-APPRATING_LAUNCHES_UNTIL_PROMPT);
            dialog.dismiss();
            callHomeScreen();
        }
    });        
    ll.addView(b3);
    }	  
	
	/**
	 * Leaves for the home screen without finishing the activity. Scores are reset to -1, the score
	 * extra is removed from the launch intent and the stored extras are cleared, then repopulate
	 * blanks the grid, so a later return shows empty cells.
	 */
	private void callHomeScreen() {
		for (int i=0; i<globalusRezultatai.length; ++i) {
			globalusRezultatai[i]= -1; // Not used fields has -1
		}
		getIntent().removeExtra(ActivityPagrindinisMenu.EXTRA_MESSAGE_GLOBALUS_REZULTATAI);			
		if (extras!= null) extras.clear();
	    
		repopulate();
		
	    Intent i = new Intent();
	    i.setAction(Intent.ACTION_MAIN);
	    i.addCategory(Intent.CATEGORY_HOME);
	    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    startActivity(i);
    
	}
}
