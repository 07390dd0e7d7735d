/*
 * Runs a picture-to-word quiz where each round shows a picture and three words, one of which names
 * it. initZodziuMasyvas filters the word table by the user's settings. repopulate picks the target
 * and two distractors and loads the pictures in background tasks. ItemClick starts slide
 * animations whose end calls showPopupWindowPoSpejimo to score the choice, and tapping the popup
 * runs itemPoSpejimoClicked, which starts the next round or, once myGuesses reports fulfilled,
 * stores the score and returns to the menu. The steps share isClicked, the chosen slot nr and the
 * target index atsitiktinisZodisNr, and animations and the first round start in
 * onWindowFocusChanged because they need laid-out view sizes.
 */
package lt.fendaria.skaityti;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.flurry.android.FlurryAgent;
import com.mopub.mobileads.MoPubView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import ws.readwords.kids.lite.R;

/**
 * Keeps all round state in fields; one instance lives across rounds and can start a fresh session
 * through onNewIntent without being recreated.
 */
public class ActivityRaskZodi extends Activity {

    /**
     * Intent extra keys: the flat results array travels under the first in both directions, and
     * the second carries the 1-based task number sent along with a finished score.
     */
    private final static String EXTRA_MESSAGE_GLOBALUS_REZULTATAI = "lt.fendaria.skaityti.MESSAGE_globalusRezultatai";
    private final static String EXTRA_MESSAGE_UZDUOTIES_NR = "lt.fendaria.skaityti.MESSAGE_uzduotiesNr";

    /**
     * Counts answers across rounds; within this class it is reset only in onNewIntent, so rounds
     * accumulate until it reports fulfilled.
     */
    private MyGuesses myGuesses;
    private PopupWindow popUpPoSpejimo;
    /**
     * One slide-up and one slide-down per answer row, rebuilt by initAnimations from the rows'
     * current positions.
     */
    private TranslateAnimation mSlideDownAnimation[];
    private TranslateAnimation mSlideUpAnimation[];
    private Animation.AnimationListener mSlideUpAnimationListener[];
    private ImageView imageViewRaskZodi;
    private TextView textViewZodisSkaitymui01;
    private TextView textViewZodisSkaitymui02;
    private TextView textViewZodisSkaitymui03;
    private LinearLayout llRowRaskZodi01;
    private LinearLayout llRowRaskZodi02;
    private LinearLayout llRowRaskZodi03;
    private LinearLayout ll;
    private int durationSlideUpAnimation;
    private int durationSlideDownAnimation;
    private ViewFlipper viewFlipperSmileCorrect;
    private ViewFlipper viewFlipperSmileWrong;
    private RelativeLayout relativeLayoutPoSpejimoBordered;
    private ImageView imageViewPoSpejimo;
    private TextView TextViewPoSpejimo;
    private View viewPoSpejimo;
    private TypedArray ta_uzduotys;
    /**
     * 1-based slot (1 to 3) of the word the user tapped, written by ItemClick and read by
     * showPopupWindowPoSpejimo.
     */
    private int nr;
    /**
     * True from a tap on an answer until the popup is tapped; while set it blocks further answer
     * taps, the picture's sound and the long-press sounds.
     */
    private boolean isClicked = false;
    /**
     * Lets only the first onWindowFocusChanged build a round; later focus gains only rebuild
     * animations.
     */
    private boolean isActivityInitilized = false;
    /**
     * Scratch values used by the row lookup loop in initAnimations.
     */
    private int id;

    private MyPlaySound myPlaySound;
    private MySharedPreferences mySharedPreferences;
    /**
     * Fixed 40% opacity with no fade, applied to the action layout while the popup is showing.
     */
    private final AlphaAnimation alphaAnimation = new AlphaAnimation(0.4f, 0.4f);
    private LinearLayout layoutAction;
    private MyFlurryParams myFlurryParams;

    /**
     * One String array per word row, indexed like the resource array; columns used here are 0
     * picture drawable name, 1 displayed text, 3, 5, 6 and 7 flags compared with "0", 4
     * comma-separated conflicting drawable names, 8 an integer compared with 3 and 4, and 9 the
     * sound name passed to playRawFile.
     */
    private String[][] zodziai;
    /**
     * Indexes into zodziai of rows that pass the settings filter; nepanaudotiZodziaiList starts as
     * a copy and loses each target once it has been asked.
     */
    private ArrayList<Integer> naudotiniZodziaiList;
    /**
     * Index of the current target; while repopulate runs it still holds the previous target, and
     * it starts at 0.
     */
    private int atsitiktinisZodisNr;
    private int zodziuSkaicius;
    private ArrayList<Integer> nepanaudotiZodziaiList;
    /**
     * Static, so every instance of the activity draws from one generator.
     */
    private static final Random rgenerator = new Random();
    /**
     * The three words on screen in slot order; repopulate places the target text in one slot at
     * random.
     */
    private String[] tekstasTextToDisplay;
    /**
     * Flat results table taken from the Intent, rezultatuVienojeEiluteje entries per task; null
     * when the extra is absent, as getIntArrayExtra returns null then.
     */
    private int[] message_globalusRezultatai;

    private boolean isAppFullVersion;

    private MoPubView mAdView;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        myPlaySound = new MyPlaySound(getApplicationContext());
        myGuesses = new MyGuesses(this);
        myFlurryParams = new MyFlurryParams(getApplicationContext(), "ActivityRaskZodi");
        mySharedPreferences = new MySharedPreferences(getApplicationContext());

        // "1" marks the full version; Flurry events and sessions run only when this is false.
        isAppFullVersion = getResources().getString(R.string.paid_version).equals("1");
        if (!isAppFullVersion) {
            FlurryAgent.logEvent("Activity Rask Zodi", myFlurryParams.getParams());
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Must follow the isAppFullVersion assignment, because initZodziuMasyvas chooses the full
        // or free word array from it.
        initZodziuMasyvas();

        readExtras(getIntent());

        // Views are only found here; their sizes stay 0 until layout, so the first round waits for
        // window focus.
        setContentView(R.layout.activity_rask_zodi);

        imageViewRaskZodi = (ImageView) findViewById(R.id.imageViewRaskZodi);
        textViewZodisSkaitymui01 = (TextView) findViewById(R.id.TextViewRaskZodi01);
        textViewZodisSkaitymui02 = (TextView) findViewById(R.id.TextViewRaskZodi02);
        textViewZodisSkaitymui03 = (TextView) findViewById(R.id.TextViewRaskZodi03);
        llRowRaskZodi01 = (LinearLayout) findViewById(R.id.LLRowRaskZodi01);
        llRowRaskZodi02 = (LinearLayout) findViewById(R.id.LLRowRaskZodi02);
        llRowRaskZodi03 = (LinearLayout) findViewById(R.id.LLRowRaskZodi03);
        layoutAction = (LinearLayout) findViewById(R.id.layoutActionRZ);
        durationSlideUpAnimation = getResources().getInteger(R.integer.durationSlideUpAnimation);
        durationSlideDownAnimation = getResources().getInteger(R.integer.durationSlideDownAnimation);
        // 80,000,000 ms is about 22 hours, so the 0.4 alpha effectively holds until clearAnimation
        // is called.
        alphaAnimation.setDuration(80000000);

        LayoutInflater inflater = getLayoutInflater();
        // The popup content is inflated once and reused every round; only its texts, images,
        // smiley and border change.
        viewPoSpejimo = inflater.inflate(R.layout.activity_po_spejimo, null);
        relativeLayoutPoSpejimoBordered = (RelativeLayout) viewPoSpejimo.findViewById(R.id.RelativeLayoutPoSpejimoBordered);
        imageViewPoSpejimo = (ImageView) viewPoSpejimo.findViewById(R.id.imageView);
        viewFlipperSmileCorrect = (ViewFlipper) viewPoSpejimo.findViewById(R.id.viewFlipperSmileCorrect);
        viewFlipperSmileWrong = (ViewFlipper) viewPoSpejimo.findViewById(R.id.viewFlipperSmileWrong);
        TextViewPoSpejimo = (TextView) viewPoSpejimo.findViewById(R.id.TextViewPoSpejimo);

        // The ad view is set up only when paid_version is "0"; mAdView stays null otherwise, which
        // is why onDestroy repeats the same test.
        if (getResources().getString(R.string.paid_version).equals("0")) {
            mAdView = (MoPubView) findViewById(R.id.adview);
            mAdView.setAdUnitId(getString(R.string.MoPubAdUnitId));
            mAdView.loadAd();
        }

        popUpPoSpejimo = new PopupWindow(this);
        popUpPoSpejimo.setContentView(viewPoSpejimo);
        popUpPoSpejimo.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popUpPoSpejimo.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popUpPoSpejimo.setBackgroundDrawable(null);

        // Tapping the popup ends the round; see itemPoSpejimoClicked.
        relativeLayoutPoSpejimoBordered.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                itemPoSpejimoClicked();
            }
        });
    }

    public void onResume() {
        super.onResume();
        // Keep-screen-on follows the setting on every resume, so a change made elsewhere takes
        // effect on return.
        if (mySharedPreferences.getsettingIsjungtiEkranoUzsklanda()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The Flurry session is tied to start and stop, and only outside the full version.
        if (!isAppFullVersion) FlurryAgent.onStartSession(this, getResources().getString(R.string.FlurryAppId));
    }

    @Override
    public void onStop() {
        super.onStop();
        if (!isAppFullVersion) FlurryAgent.onEndSession(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Same paid_version test as in onCreate, the only place mAdView is assigned.
        if (getResources().getString(R.string.paid_version).equals("0")) {
            mAdView.destroy();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (!isAppFullVersion) FlurryAgent.logEvent("Activity Rask Zodi", myFlurryParams.getParams());
        // The activity is reused for a new session: leftover fill-after transforms are cleared,
        // the results array is re-read, the word list is rebuilt under the current settings, the
        // guess count is reset and a new round is built. isActivityInitilized stays true, so the
        // next focus gain does not build a second round.
        llRowRaskZodi01.clearAnimation();
        llRowRaskZodi02.clearAnimation();
        llRowRaskZodi03.clearAnimation();
        imageViewRaskZodi.clearAnimation();
        this.setIntent(intent);
        readExtras(intent);
        initZodziuMasyvas();
        myGuesses.reset();
        repopulate();

        // Unblocks taps in case the previous session was left in the middle of an answer.
        isClicked = false;

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Animation offsets come from getBottom and getHeight, which are valid only after layout,
        // so they are rebuilt on every focus gain to match the current positions.
        if (hasFocus) {
            initAnimations();
            if (!isActivityInitilized) {
                repopulate();
                isActivityInitilized = true;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onBackPressed() {

        // Back asks for confirmation first; on yes the menu receives the results array as it
        // arrived, so answers from the unfinished session are not stored.
        final Intent intent = new Intent(this, ActivityPagrindinisMenu.class);

        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.confirmation_title)
                .setMessage(R.string.confirmation_message)
                .setPositiveButton(getResources().getString(R.string.confirmation_yes_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // A showing popup is dismissed and the dimming cleared before leaving.
                        if (popUpPoSpejimo.isShowing()) {
                            popUpPoSpejimo.dismiss();
                            layoutAction.clearAnimation();
                            isClicked = false;
                        }
                        intent.putExtra(EXTRA_MESSAGE_GLOBALUS_REZULTATAI, message_globalusRezultatai);
                        // With both flags, a menu instance already in the task is brought forward
                        // and gets onNewIntent, and the activities above it, this one included,
                        // are finished.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.confirmation_no_button), null)
                .show();
    }

    private void readExtras(Intent intent) {
        message_globalusRezultatai = intent.getIntArrayExtra(EXTRA_MESSAGE_GLOBALUS_REZULTATAI);
    }

    private void initZodziuMasyvas() {
        // The list is rebuilt from scratch on each call; rows whose resource id is 0 are skipped
        // and left null in zodziai.
        naudotiniZodziaiList = new ArrayList<>();

        TypedArray ta_zodziai;
        // The full dictionary is used only in the full version with the free-only setting off;
        // every other case uses the free array.
        if (isAppFullVersion && !mySharedPreferences.getsettingTikNemokamosVersijosZodynas()) {
            ta_zodziai = getResources().obtainTypedArray(R.array.zodziai);
        }
        else {
            ta_zodziai = getResources().obtainTypedArray(R.array.zodziai_free);
        }

        zodziuSkaicius = ta_zodziai.length();
        zodziai = new String[zodziuSkaicius][];
        int formaTinka;
        int tinkamas;
        for (int i = 0; i < zodziuSkaicius; i++) {
            int id = ta_zodziai.getResourceId(i, 0);
            if (id > 0) {
                zodziai[i] = getResources().getStringArray(id);

                // 0 excludes rows marked "0" in column 3 while the basic-forms-only setting is on.
                formaTinka = (zodziai[i][3].equals("0") && mySharedPreferences.getsettingTikPagrindinesZodziuFormos()) ? 0 : 1;

                // Each factor is 1 or 0, and & keeps a row only when all are 1. Column 5 "0" rows
                // need the advanced setting. With advanced on, category 1 drops column 6 "0" rows,
                // category 2 drops column 7 "0" rows, syllable setting 1 drops column 8 values
                // above 3, and setting 2 drops values above 4. Example: advanced on, syllable
                // setting 1, columns 3, 5, 6 and 7 all "1" and column 8 "4": 4 > 3 gives 0, so the
                // row is dropped.
                tinkamas = formaTinka &
                        ((!zodziai[i][5].equals("0") || mySharedPreferences.getsettingPazengusiems()) ? 1 : 0) &
                        ((!zodziai[i][6].equals("0") || !mySharedPreferences.getsettingPazengusiems() || (mySharedPreferences.getsettingKategorija() != 1)) ? 1 : 0) &
                        ((!zodziai[i][7].equals("0") || !mySharedPreferences.getsettingPazengusiems() || (mySharedPreferences.getsettingKategorija() != 2)) ? 1 : 0) &
                        ((!(Integer.valueOf(zodziai[i][8]) > 3) || !mySharedPreferences.getsettingPazengusiems() || (mySharedPreferences.getsettingSkiemenys() != 1)) ? 1 : 0) &
                        ((!(Integer.valueOf(zodziai[i][8]) > 4) || !mySharedPreferences.getsettingPazengusiems() || (mySharedPreferences.getsettingSkiemenys() != 2)) ? 1 : 0);

                if (tinkamas != 0) {
                    naudotiniZodziaiList.add(i);
                }
            }
        }

        // Typed arrays must be recycled after use; the string rows have already been copied out.
        ta_zodziai.recycle();

        // A fresh unused pool on every rebuild, so a new session restarts the no-repeat cycle.
        nepanaudotiZodziaiList = new ArrayList<>(naudotiniZodziaiList);
    }


    /**
     * Builds one round: picks a target, picks two distractors whose pictures differ from the
     * target's, places the target in a random slot, starts both picture decodes, sets texts and
     * long-press sounds, and sizes the popup picture. It reads view sizes, so it runs only after
     * layout. It needs at least one eligible word, because with none nextInt(0) throws.
     */
    private void repopulate() {

        int drawableId;

        mySharedPreferences = new MySharedPreferences(getApplicationContext());
        final List<Integer> tmpZodziaiList;
        // Unused words are preferred; once all have been asked, every round draws from all
        // eligible words, since only initZodziuMasyvas refills the unused pool.
        if (!nepanaudotiZodziaiList.isEmpty()) {
            tmpZodziaiList = new ArrayList<>(nepanaudotiZodziaiList);
        } else {
            tmpZodziaiList = new ArrayList<>(naudotiniZodziaiList);
        }
        // Drops the previous target so it is not asked twice in a row; on the very first round the
        // field still holds 0, so row 0 is left out instead. Integer.valueOf makes this a removal
        // by value, not by position.
        if (tmpZodziaiList.size() > 1) {
            tmpZodziaiList.remove(Integer.valueOf(atsitiktinisZodisNr));
        }
        // Words sharing the previous word's picture
        List<Integer> tmpList = new ArrayList<>();
        for (Integer i : naudotiniZodziaiList) {
            if (i != atsitiktinisZodisNr && zodziai[i][0].equals(zodziai[atsitiktinisZodisNr][0])) {
                tmpList.add(i);
            }
        }

        // Those words are dropped only if at least one candidate would remain. For example, 5
        // candidates with 2 picture-mates leave 3, but 2 candidates with 2 keep both. Each i is an
        // Integer, so remove deletes by value.
        if (tmpZodziaiList.size() > tmpList.size()) {
            for (Integer i : tmpList) {
                tmpZodziaiList.remove(i);
            }
        }

        int rnd = rgenerator.nextInt(tmpZodziaiList.size());
        atsitiktinisZodisNr = tmpZodziaiList.get(rnd);
        // The chosen target leaves the unused pool, again removed by value.
        nepanaudotiZodziaiList.remove(Integer.valueOf(atsitiktinisZodisNr));

        final String atsitiktinisZodisDrawableName = zodziai[atsitiktinisZodisNr][0];

        // The listener reads atsitiktinisZodisNr when pressed, so it speaks the current target; it
        // is replaced each round.
        relativeLayoutPoSpejimoBordered.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                if (mySharedPreferences.getsettingAtsakymoIgarsinimas()) {
                    myPlaySound.playRawFile(zodziai[atsitiktinisZodisNr][9]);
                }
                return true;
            }
        });

        // Both maps go from text to drawable name. An eligible word qualifies when its column 4
        // conflict list does not name the target's picture and its own picture differs from the
        // target's; the first word with a given text wins. The second map also needs the same
        // first letter as the target's text, e.g. target "cat" puts "car" in both maps and "dog"
        // only in the first.
        Map<String, String> naudotiniTextToDisplayBeKonfliktuMap = new HashMap<>();
        Map<String, String> naudotiniTextToDisplayBeKonfliktuPasunkintaMap = new HashMap<>();
        for (Integer i : naudotiniZodziaiList) {
            String iDrawableName = zodziai[i][0];
            String iTextToDisplay = zodziai[i][1];
            // Splits on commas, ignoring whitespace around them.
            List<String> konfliktuojantysDrawableNameList = Arrays.asList(zodziai[i][4].split("\\s*,\\s*"));
            if (!konfliktuojantysDrawableNameList.contains(atsitiktinisZodisDrawableName)) {
                if (!naudotiniTextToDisplayBeKonfliktuMap.containsKey(iTextToDisplay)) {
                    if (!iDrawableName.equals(atsitiktinisZodisDrawableName)) {
                        naudotiniTextToDisplayBeKonfliktuMap.put(iTextToDisplay, iDrawableName);
                        if (!naudotiniTextToDisplayBeKonfliktuPasunkintaMap.containsKey(iTextToDisplay)) {
                            if (iTextToDisplay.charAt(0) == zodziai[atsitiktinisZodisNr][1].charAt(0)) {
                                naudotiniTextToDisplayBeKonfliktuPasunkintaMap.put(iTextToDisplay, iDrawableName);
                            }
                        }
                    }
                }
            }
        }
        List<String> naudotiniTextToDisplayBeKonfliktuList = new ArrayList<>(naudotiniTextToDisplayBeKonfliktuMap.keySet());
        List<String> naudotiniTextToDisplayBeKonfliktuPasunkintaList = new ArrayList<>(naudotiniTextToDisplayBeKonfliktuPasunkintaMap.keySet());

        // Working copy from which chosen distractors are removed.
        List<String> nepanaudotiTextToDisplayBeKonfliktuList = new ArrayList<>(naudotiniTextToDisplayBeKonfliktuList);

        tekstasTextToDisplay = new String[3];

        int pasirinktasIndex;
        String iTextToDisplay;
        String iDrawableName;
        // Picks two distractors. With the harder setting on, same-first-letter candidates are used
        // first; otherwise, or once they run out, any candidate is used. When none remain, the
        // target's own text fills the slot, so the correct word can then appear more than once.
        for (int i = 0; i < 2; i++) {
            if (mySharedPreferences.getsettingPasunkinimas() && !naudotiniTextToDisplayBeKonfliktuPasunkintaList.isEmpty()) {
                pasirinktasIndex = rgenerator.nextInt(naudotiniTextToDisplayBeKonfliktuPasunkintaList.size());
                iTextToDisplay = naudotiniTextToDisplayBeKonfliktuPasunkintaList.get(pasirinktasIndex);
                iDrawableName = naudotiniTextToDisplayBeKonfliktuPasunkintaMap.get(iTextToDisplay);
            } else {
                if (!nepanaudotiTextToDisplayBeKonfliktuList.isEmpty()) {
                    pasirinktasIndex = rgenerator.nextInt(nepanaudotiTextToDisplayBeKonfliktuList.size());
                    iTextToDisplay = nepanaudotiTextToDisplayBeKonfliktuList.get(pasirinktasIndex);
                    iDrawableName = naudotiniTextToDisplayBeKonfliktuMap.get(iTextToDisplay);
                } else {
                    if (!naudotiniTextToDisplayBeKonfliktuList.isEmpty()) {
                        pasirinktasIndex = rgenerator.nextInt(naudotiniTextToDisplayBeKonfliktuList.size());
                        iTextToDisplay = naudotiniTextToDisplayBeKonfliktuList.get(pasirinktasIndex);
                        iDrawableName = naudotiniTextToDisplayBeKonfliktuMap.get(iTextToDisplay);
                    } else {
                        iTextToDisplay = zodziai[atsitiktinisZodisNr][1];
                        iDrawableName = zodziai[atsitiktinisZodisNr][0];
                    }
                }
            }

            // After each pick, every candidate with the chosen picture is removed from all lists
            // and maps, so the second draw cannot reuse the first one's picture. The harder map
            // only holds keys of the main map, so scanning the main map covers both.
            List<String> iKeysToRemoveList = new ArrayList<>();

            for (Map.Entry<String, String> entry : naudotiniTextToDisplayBeKonfliktuMap.entrySet()) {
                if (entry.getValue().equals(iDrawableName)) {
                    iKeysToRemoveList.add(entry.getKey());
                }
            }

            for (String s : iKeysToRemoveList) {
                naudotiniTextToDisplayBeKonfliktuPasunkintaMap.remove(s);
                naudotiniTextToDisplayBeKonfliktuPasunkintaList.remove(s);
                naudotiniTextToDisplayBeKonfliktuMap.remove(s);
                naudotiniTextToDisplayBeKonfliktuList.remove(s);
                nepanaudotiTextToDisplayBeKonfliktuList.remove(s);
            }

            tekstasTextToDisplay[i] = iTextToDisplay;
        }

        // Shift the wrong answers to make room for the correct one at a random position
        rnd = rgenerator.nextInt(3);
        // Moves slots rnd to 1 right by one. With rnd 0, [a,b,-] becomes [a,a,b] and then [T,a,b].
        // With rnd 1, it becomes [a,b,b] and then [a,T,b]. With rnd 2, the loop does not run and
        // the target goes to slot 2.
        for (int i = 1; i >= rnd; i--) {
            tekstasTextToDisplay[i + 1] = tekstasTextToDisplay[i];
        }

        tekstasTextToDisplay[rnd] = zodziai[atsitiktinisZodisNr][1];

        // Hidden until the new picture finishes decoding, when BitmapWorkerTask.onPostExecute
        // shows it again; the old bitmap is cleared so the previous picture is not shown
        // meanwhile.
        layoutAction.setVisibility(View.INVISIBLE);
        imageViewRaskZodi.setImageBitmap(null);
        // Resolves the picture from its column 0 name; the same id feeds both decodes below.
        drawableId = getResources().getIdentifier(zodziai[atsitiktinisZodisNr][0], "drawable", getPackageName());
        // Decodes scaled toward the main picture view's current size.
        BitmapWorkerTask bitmapWorkerTask = new BitmapWorkerTask(imageViewRaskZodi, imageViewRaskZodi.getWidth(), imageViewRaskZodi.getHeight());
        bitmapWorkerTask.execute(drawableId);

        // Tapping the picture speaks the target, unless an answer is in progress.
        imageViewRaskZodi.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isClicked) {
                    if (mySharedPreferences.getsettingUzduotoZodzioIgarsinimas()) {
                        myPlaySound.playRawFile(zodziai[atsitiktinisZodisNr][9]);
                    }
                }
            }
        });

        // Setting 1 shows lower case using English rules; 0 and any other value show the text as
        // stored.
        switch (mySharedPreferences.getsettingSriftas()) {
            case 0:
                textViewZodisSkaitymui01.setText(tekstasTextToDisplay[0]);
                textViewZodisSkaitymui02.setText(tekstasTextToDisplay[1]);
                textViewZodisSkaitymui03.setText(tekstasTextToDisplay[2]);
                break;
            case 1:
                textViewZodisSkaitymui01.setText(tekstasTextToDisplay[0].toLowerCase(Locale.ENGLISH));
                textViewZodisSkaitymui02.setText(tekstasTextToDisplay[1].toLowerCase(Locale.ENGLISH));
                textViewZodisSkaitymui03.setText(tekstasTextToDisplay[2].toLowerCase(Locale.ENGLISH));
                break;
            default:
                textViewZodisSkaitymui01.setText(tekstasTextToDisplay[0]);
                textViewZodisSkaitymui02.setText(tekstasTextToDisplay[1]);
                textViewZodisSkaitymui03.setText(tekstasTextToDisplay[2]);
                break;
        }

        // Row index per slot for speaking the options. The whole table is scanned, so when a text
        // appears in several rows the last one wins, and -1 means no row matched and no sound is
        // played. It is final so the listeners can capture it.
        final int[] tekstoIndeksai = {-1, -1, -1};
        for (int i = 0; i < zodziai.length; i++) {
            if (zodziai[i][1].equals(tekstasTextToDisplay[0])) {
                tekstoIndeksai[0] = i;
            }
            if (zodziai[i][1].equals(tekstasTextToDisplay[1])) {
                tekstoIndeksai[1] = i;
            }
            if (zodziai[i][1].equals(tekstasTextToDisplay[2])) {
                tekstoIndeksai[2] = i;
            }
        }

        // A long press on either the word or its row speaks that option, but only while no answer
        // is in progress and the setting is on; returning true consumes the press.
        textViewZodisSkaitymui01.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                if (!isClicked) {
                    if (tekstoIndeksai[0] >= 0) {
                        if (mySharedPreferences.getsettingSpejimoVariantuIgarsinimas()) {
                            myPlaySound.playRawFile(zodziai[tekstoIndeksai[0]][9]);
                        }
                    }
                }
                return true;
            }
        });

        llRowRaskZodi01.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                if (!isClicked) {
                    if (tekstoIndeksai[0] >= 0) {
                        if (mySharedPreferences.getsettingSpejimoVariantuIgarsinimas()) {
                            myPlaySound.playRawFile(zodziai[tekstoIndeksai[0]][9]);
                        }
                    }
                }
                return true;
            }
        });

        textViewZodisSkaitymui02.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                if (!isClicked) {
                    if (tekstoIndeksai[1] >= 0) {
                        if (mySharedPreferences.getsettingSpejimoVariantuIgarsinimas()) {
                            myPlaySound.playRawFile(zodziai[tekstoIndeksai[1]][9]);
                        }
                    }
                }
                return true;
            }
        });

        llRowRaskZodi02.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                if (!isClicked) {
                    if (tekstoIndeksai[1] >= 0) {
                        if (mySharedPreferences.getsettingSpejimoVariantuIgarsinimas()) {
                            myPlaySound.playRawFile(zodziai[tekstoIndeksai[1]][9]);
                        }
                    }
                }
                return true;
            }
        });

        textViewZodisSkaitymui03.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                if (!isClicked) {
                    if (tekstoIndeksai[2] >= 0) {
                        if (mySharedPreferences.getsettingSpejimoVariantuIgarsinimas()) {
                            myPlaySound.playRawFile(zodziai[tekstoIndeksai[2]][9]);
                        }
                    }
                }
                return true;
            }
        });

        llRowRaskZodi03.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                if (!isClicked) {
                    if (tekstoIndeksai[2] >= 0) {
                        if (mySharedPreferences.getsettingSpejimoVariantuIgarsinimas()) {
                            myPlaySound.playRawFile(zodziai[tekstoIndeksai[2]][9]);
                        }
                    }
                }
                return true;
            }
        });

        // Sizes the popup picture to fit the main picture's view while keeping the drawable's
        // aspect ratio: a bounds-only decode reads the drawable's size, and the smaller of the two
        // scale ratios is used. Example: a 600 by 400 view and a 300 by 300 drawable give ratios 2
        // and 1.33, so the popup picture is 400 by 400.
        int ivHeight = imageViewRaskZodi.getHeight();
        int ivWidth = imageViewRaskZodi.getWidth();

        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode allocates no bitmap; it only fills outWidth and outHeight.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), drawableId, options);
        final int drHeight = options.outHeight;
        final int drWidth = options.outWidth;

        float ratioHeight = (float) ivHeight / drHeight;
        float ratioWidth = (float) ivWidth / drWidth;
        float ratio = (ratioHeight < ratioWidth) ? ratioHeight : ratioWidth;
        int ivPoSpejimoHeight = (int) (drHeight * ratio);
        int ivPoSpejimoWidth = (int) (drWidth * ratio);
        imageViewPoSpejimo.getLayoutParams().height = ivPoSpejimoHeight;
        imageViewPoSpejimo.getLayoutParams().width = ivPoSpejimoWidth;
        BitmapWorkerTask bitmapWorkerTask1 = new BitmapWorkerTask(imageViewPoSpejimo, ivPoSpejimoWidth, ivPoSpejimoHeight);
        bitmapWorkerTask1.execute(drawableId);

        // The popup caption is the target text, lowercased under the same setting as the answer
        // rows.
        switch (mySharedPreferences.getsettingSriftas()) {
            case 0:
                TextViewPoSpejimo.setText(zodziai[atsitiktinisZodisNr][1]);
                break;
            case 1:
                TextViewPoSpejimo.setText(zodziai[atsitiktinisZodisNr][1].toLowerCase(Locale.ENGLISH));
                break;
            default:
                TextViewPoSpejimo.setText(zodziai[atsitiktinisZodisNr][1]);
                break;
        }

        myGuesses.displayGuesses();
        // Drops any animation left attached to the action layout from the previous round.
        layoutAction.setAnimation(null);
    }

    /**
     * Builds a slide-up and a slide-down for each of the three rows from their current layout
     * positions. It must run after layout, and it is called on each focus gain and after each
     * round.
     */
    private void initAnimations() {

        // Shared by all three slide-downs: when the shifted views settle, the answer is scored and
        // the popup shown.
        Animation.AnimationListener mSlideDownAnimationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showPopupWindowPoSpejimo();
            }
        };

        mSlideUpAnimation = new TranslateAnimation[3];
        mSlideDownAnimation = new TranslateAnimation[3];

        mSlideUpAnimationListener = new Animation.AnimationListener[3];

        mSlideUpAnimationListener[0] = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Once the row has left upward, it gets its normal background back and slides from
                // -bottom to -bottom+height. With the row's top at bottom-height, that moves it
                // from just above the parent's top edge down to that edge, where fill-after holds
                // it.
                llRowRaskZodi01.setBackgroundResource(R.drawable.my_menu_line_background);
                TranslateAnimation mSlideInAnimation =
                        new TranslateAnimation(
                                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                                Animation.ABSOLUTE, -llRowRaskZodi01.getBottom(), Animation.ABSOLUTE, -llRowRaskZodi01.getBottom() + llRowRaskZodi01.getHeight());
                mSlideInAnimation.setDuration(durationSlideDownAnimation);
                mSlideInAnimation.setFillAfter(true);
                llRowRaskZodi01.startAnimation(mSlideInAnimation);
                mSlideInAnimation.startNow();
            }
        };
        mSlideUpAnimationListener[1] = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                llRowRaskZodi02.setBackgroundResource(R.drawable.my_menu_line_background);

                TranslateAnimation mmSlideDownInAnimation =
                        new TranslateAnimation(
                                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                                Animation.ABSOLUTE, -llRowRaskZodi02.getBottom(), Animation.ABSOLUTE, -llRowRaskZodi02.getBottom() + llRowRaskZodi02.getHeight());
                mmSlideDownInAnimation.setDuration(durationSlideDownAnimation);
                mmSlideDownInAnimation.setFillAfter(true);
                llRowRaskZodi02.startAnimation(mmSlideDownInAnimation);
                mmSlideDownInAnimation.startNow();
            }
        };
        mSlideUpAnimationListener[2] = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                llRowRaskZodi03.setBackgroundResource(R.drawable.my_menu_line_background);
                TranslateAnimation mmSlideDownInAnimation =
                        new TranslateAnimation(
                                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                                Animation.ABSOLUTE, -llRowRaskZodi03.getBottom(), Animation.ABSOLUTE, -llRowRaskZodi03.getBottom() + llRowRaskZodi03.getHeight());
                mmSlideDownInAnimation.setDuration(durationSlideDownAnimation);
                mmSlideDownInAnimation.setFillAfter(true);
                llRowRaskZodi03.startAnimation(mmSlideDownInAnimation);
                mmSlideDownInAnimation.startNow();
            }
        };

        int height;
        int bottomPos;
        for (int i = 0; i < 3; i++) {
            // Finds row i+1 by its id name, so the three rows must carry the ids LLRowRaskZodi01
            // to LLRowRaskZodi03.
            id = getResources().getIdentifier("LLRowRaskZodi0" + String.valueOf(i + 1), "id", getPackageName());
            ll = (LinearLayout) findViewById(id);
            height = ll.getHeight();
            bottomPos = ll.getBottom();
            // Moves the row up by its bottom coordinate, which puts its bottom at the parent's top
            // edge, so it leaves the view upward.
            mSlideUpAnimation[i] = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, -bottomPos);
            mSlideUpAnimation[i].setDuration(durationSlideUpAnimation);
            mSlideUpAnimation[i].setAnimationListener(mSlideUpAnimationListener[i]);
            mSlideUpAnimation[i].setFillAfter(true);

            // Moves a view down by row i+1's height and starts after the slide-up's duration, so
            // the views above the chosen row drop into its gap once it has left. It is linear and
            // held in place by fill-after.
            mSlideDownAnimation[i] =
                    new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, height);
            mSlideDownAnimation[i].setFillAfter(true);
            mSlideDownAnimation[i].setDuration(durationSlideDownAnimation);
            mSlideDownAnimation[i].setStartOffset(durationSlideUpAnimation);
            mSlideDownAnimation[i].setInterpolator(AnimationUtils.loadInterpolator(getBaseContext(), android.R.anim.linear_interpolator));
            mSlideDownAnimation[i].setAnimationListener(mSlideDownAnimationListener);
        }
    }

    /**
     * Ends a round after the popup is tapped: clears both pictures and every fill-after transform,
     * then either files the session's score or starts the next round.
     */
    private void itemPoSpejimoClicked() {
        popUpPoSpejimo.dismiss();

        imageViewPoSpejimo.setImageBitmap(null);
        imageViewRaskZodi.setImageBitmap(null);
        layoutAction.clearAnimation();
        llRowRaskZodi01.clearAnimation();
        llRowRaskZodi02.clearAnimation();
        llRowRaskZodi03.clearAnimation();
        imageViewRaskZodi.clearAnimation();
        llRowRaskZodi01.setAnimation(null);
        llRowRaskZodi02.setAnimation(null);
        llRowRaskZodi03.setAnimation(null);
        imageViewRaskZodi.setAnimation(null);

        // When the session is complete, the score is filed under the row of the task array whose
        // column 1 is "uzduotis_rask_zodi"; if several rows match, the last one wins.
        if (myGuesses.isFulfilled()) {
            ta_uzduotys = getResources().obtainTypedArray(R.array.uzduotys);
            int uzduociuSkaicius = ta_uzduotys.length();
            String[][] uzduotys = new String[uzduociuSkaicius][];
            int uzduotiesNr = -1;
            for (int i=0; i < uzduociuSkaicius; i++) {
                int id = ta_uzduotys.getResourceId(i, 0);
                if (id > 0) {
                    uzduotys[i] = getResources().getStringArray(id);
                    if (uzduotys[i][1].equals("uzduotis_rask_zodi")) {
                        uzduotiesNr = i;
                    }
                }
            }

            ta_uzduotys.recycle();
            // If no row matches, nothing is stored and no activity is started.
            if (uzduotiesNr > -1) {
                int rezultatuVienojeEiluteje = Integer.valueOf(getResources().getString(R.string.rezultatuVienojeEiluteje));
                int index;
                // Shifts this task's results one place right, dropping the oldest, then stores the
                // new score first. Example: with 5 per row, task 2 covers 10 to 14; 14 takes 13,
                // 13 takes 12, 12 takes 11, 11 takes 10, and 10 gets the score.
                for (int i = rezultatuVienojeEiluteje - 1; i > 0; i--) {
                    index = uzduotiesNr*rezultatuVienojeEiluteje + i;
                    message_globalusRezultatai[index] = message_globalusRezultatai[index - 1];
                }
                message_globalusRezultatai[uzduotiesNr*rezultatuVienojeEiluteje] = myGuesses.getCorrectAnswers();
                final Intent intent = new Intent(getApplicationContext(), ActivityPagrindinisMenu.class);
                intent.putExtra(EXTRA_MESSAGE_GLOBALUS_REZULTATAI, message_globalusRezultatai);
                // The task number is sent 1-based.
                intent.putExtra(EXTRA_MESSAGE_UZDUOTIES_NR, uzduotiesNr + 1);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        } else {
            // Not finished: builds the next round, then fresh animations for it.
            repopulate();
            initAnimations();
        }

        // Unblocks answer taps for the new round or the returning session.
        isClicked = false;
    }

    /**
     * Not called inside this class; its View parameter matches the form of a layout onClick
     * handler. The first tap locks out others through isClicked. The chosen row slides up while
     * the picture and every row above it slide down by its height, and nr records the slot. An
     * unknown view id throws.
     */
    public void ItemClick(final View view) {
        if (!isClicked) {
            isClicked = true;
            switch (view.getId()) {
                case R.id.TextViewRaskZodi01:
                    llRowRaskZodi01.setBackgroundResource(R.drawable.my_menu_line_background_pressed);
                    llRowRaskZodi01.startAnimation(mSlideUpAnimation[0]);
                    imageViewRaskZodi.startAnimation(mSlideDownAnimation[0]);
                    nr = 1;
                    break;
                case R.id.TextViewRaskZodi02:
                    llRowRaskZodi02.setBackgroundResource(R.drawable.my_menu_line_background_pressed);
                    llRowRaskZodi02.startAnimation(mSlideUpAnimation[1]);
                    imageViewRaskZodi.startAnimation(mSlideDownAnimation[1]);
                    llRowRaskZodi01.startAnimation(mSlideDownAnimation[1]);
                    nr = 2;
                    break;
                case R.id.TextViewRaskZodi03:
                    llRowRaskZodi03.setBackgroundResource(R.drawable.my_menu_line_background_pressed);
                    llRowRaskZodi03.startAnimation(mSlideUpAnimation[2]);
                    imageViewRaskZodi.startAnimation(mSlideDownAnimation[2]);
                    llRowRaskZodi01.startAnimation(mSlideDownAnimation[2]);
                    llRowRaskZodi02.startAnimation(mSlideDownAnimation[2]);
                    nr = 3;
                    break;
                default:
                    throw new RuntimeException("Unknown clicked ID");
            }
        }
    }

    /**
     * Scores by text, so the chosen slot counts as correct when its text equals the target's. It
     * records the result in myGuesses, switches the popup's smiley, border and sound to match,
     * dims the action layout and shows the popup centred on it. On a wrong answer the popup
     * picture becomes the wrong-answer image, and the next round reloads the real one.
     */
    private void showPopupWindowPoSpejimo() {

        if (tekstasTextToDisplay[nr - 1].equals(zodziai[atsitiktinisZodisNr][1])) {
            myGuesses.addAnswer(true);
            viewFlipperSmileWrong.setVisibility(LinearLayout.GONE);
            viewFlipperSmileCorrect.setVisibility(LinearLayout.VISIBLE);
            relativeLayoutPoSpejimoBordered.setBackgroundResource(R.drawable.my_border_green);
            myPlaySound.playRandomCorrectSound();
        } else {
            myGuesses.addAnswer(false);
            imageViewPoSpejimo.setImageResource(R.drawable.wrong_answer);
            viewFlipperSmileWrong.setVisibility(LinearLayout.VISIBLE);
            viewFlipperSmileCorrect.setVisibility(LinearLayout.GONE);
            relativeLayoutPoSpejimoBordered.setBackgroundResource(R.drawable.my_border_red);
            myPlaySound.playRandomWrongSound();
        }

        layoutAction.startAnimation(alphaAnimation);
        popUpPoSpejimo.showAtLocation(layoutAction, Gravity.CENTER, 0, 0);
    }

    /**
     * Decodes a drawable resource off the main thread, scaled toward a requested size, and sets it
     * on an ImageView held through a weak reference, so a pending task does not keep the view
     * alive. When it fills the main picture, the action layout becomes visible.
     */
    private class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {
        private final WeakReference<ImageView> imageViewReference;
        private int data = 0;
        private int mWidth;
        private int mHeight;

        public BitmapWorkerTask(ImageView imageView, int reqWidth, int reqHeight) {
            imageViewReference = new WeakReference<>(imageView);
            mWidth = reqWidth;
            mHeight = reqHeight;
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {
            // Only the first parameter is used.
            data = params[0];
            return decodeSampledBitmapFromResource(getResources(), data, mWidth, mHeight);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A null bitmap or a collected view leaves the view unchanged; for the main picture,
            // the action layout then stays hidden.
            if (imageViewReference != null && bitmap != null) {
                final ImageView imageView = imageViewReference.get();
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                    if (imageView.getId() == R.id.imageViewRaskZodi) {
                        layoutAction.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        /**
         * Returns 1 when the image already fits; otherwise it returns the smaller rounded ratio.
         * Example: a 1200 by 800 image for a 400 by 300 request gives round(2.67)=3 and
         * round(3.0)=3, so 3.
         */
        public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
            final int height = options.outHeight;
            final int width = options.outWidth;
            int inSampleSize = 1;

            if (height > reqHeight || width > reqWidth) {
                final int heightRatio = Math.round((float) height / (float) reqHeight);
                final int widthRatio = Math.round((float) width / (float) reqWidth);
                inSampleSize = (heightRatio < widthRatio) ? heightRatio : widthRatio;
            }
            return inSampleSize;
        }

        /**
         * Two passes over the same resource: a bounds-only pass to compute the sample size, then
         * the real decode with it.
         */
        public Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {

            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeResource(res, resId, options);
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeResource(res, resId, options);
        }
    }
}
