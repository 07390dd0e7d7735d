/*
 * Runs a picture-matching game in which a word is shown above three pictures and the player taps
 * the one that fits it. initZodziuMasyvas loads and filters the word rows, and repopulate then
 * picks an answer and two distractor pictures that do not conflict with it. A picture tap goes to
 * showPopupWindowPoSpejimo, which records the answer and shows a result popup. Tapping that popup
 * calls itemPoSpejimoClicked, which starts the next round or, once myGuesses reports it is
 * fulfilled, writes the score into the results array and returns to ActivityPagrindinisMenu. The
 * isClicked flag stays set from a picture tap until the popup is closed.
 */
package lt.fendaria.skaityti;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.flurry.android.FlurryAgent;
import com.mopub.mobileads.MoPubView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import ws.readwords.kids.lite.R;

public class ActivityRaskPaveiksliuka extends Activity {

    /**
     * Intent extra keys: the results int array arrives in the starting intent and goes back to
     * ActivityPagrindinisMenu, and the task number is added once a series ends.
     */
    private final static String EXTRA_MESSAGE_GLOBALUS_REZULTATAI = "lt.fendaria.skaityti.MESSAGE_globalusRezultatai";
    private final static String EXTRA_MESSAGE_UZDUOTIES_NR = "lt.fendaria.skaityti.MESSAGE_uzduotiesNr";

    private MyGuesses myGuesses;
    private PopupWindow popUpPoSpejimo;
    private TextView textViewZodisSkaitymui;
    private ImageView[] imageViewPaveiksliukai;
    private ViewFlipper viewFlipperSmileCorrect;
    private ViewFlipper viewFlipperSmileWrong;
    private RelativeLayout relativeLayoutPoSpejimoBordered;
    private ImageView imageViewPoSpejimo;
    private TextView TextViewPoSpejimo;
    /**
     * Stays true from a picture tap until the result popup is closed. While it is set, picture
     * taps, picture long-presses and taps on the word do nothing, so only one answer is recorded
     * per round.
     */
    private boolean isClicked = false;

    private MyPlaySound myPlaySound;
    private MySharedPreferences mySharedPreferences;
    private MyFlurryParams myFlurryParams;

    /**
     * Holds one string row per entry of the chosen word list resource, at the resource's own
     * index. Column 0 is a drawable name, 1 the shown word, 4 a comma-separated list of drawable
     * names and 9 a raw sound name; columns 3 and 5 to 8 feed the filter. Rows whose resource id
     * is 0 stay null and never enter the index lists.
     */
    private String[][] zodziai;
    /**
     * Indexes into zodziai of every row that passed the filter; both the answer and the
     * distractors come from this pool.
     */
    private ArrayList<Integer> naudotiniZodziaiList;
    private int atsitiktinisZodisNr;
    /**
     * Filtered indexes not yet used as the answer; repopulate draws from it until it is empty,
     * then falls back to the full filtered list.
     */
    private ArrayList<Integer> nepanaudotiZodziaiList;
    private static final Random rgenerator = new Random();
    /**
     * Row index shown in each of the three image views, by position; the answer's slot holds
     * atsitiktinisZodisNr.
     */
    private int[] paveiksliukuZodziai;
    /**
     * Changed in place by itemPoSpejimoClicked before it is sent back, so it must be present and
     * long enough to hold this task's row.
     */
    private int[] message_globalusRezultatai;

    private boolean isAppFullVersion;

    private MoPubView mAdView;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        myPlaySound = new MyPlaySound(getApplicationContext());
        myGuesses = new MyGuesses(this);
        myFlurryParams = new MyFlurryParams(getApplicationContext(), "ActivityRaskPaveiksliuka");
        mySharedPreferences = new MySharedPreferences(getApplicationContext());

        // Only the exact string "1" counts as the full version; this selects the full word list
        // and turns Flurry logging off.
        isAppFullVersion = getResources().getString(R.string.paid_version).equals("1");
        if (!isAppFullVersion) {
            FlurryAgent.logEvent("Activity Rask Paveiksliuka", myFlurryParams.getParams());
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // initZodziuMasyvas reads isAppFullVersion, so it has to run after that field is set.
        initZodziuMasyvas();

        readExtras(getIntent());

        setContentView(R.layout.activity_rask_paveiksliuka);

        textViewZodisSkaitymui = (TextView) findViewById(R.id.TextViewRaskPaveiksliuka);
        imageViewPaveiksliukai = new ImageView[] {
                (ImageView) findViewById(R.id.imageViewRaskPaveiksliuka01),
                (ImageView) findViewById(R.id.imageViewRaskPaveiksliuka02),
                (ImageView) findViewById(R.id.imageViewRaskPaveiksliuka03)};

        // The popup content is inflated without a parent and reused every round; repopulate sets
        // its text, and showPopupWindowPoSpejimo sets its picture, smiley and border.
        View viewPoSpejimo = getLayoutInflater().inflate(R.layout.activity_po_spejimo, null);
        relativeLayoutPoSpejimoBordered = (RelativeLayout) viewPoSpejimo.findViewById(R.id.RelativeLayoutPoSpejimoBordered);
        imageViewPoSpejimo = (ImageView) viewPoSpejimo.findViewById(R.id.imageView);
        viewFlipperSmileCorrect = (ViewFlipper) viewPoSpejimo.findViewById(R.id.viewFlipperSmileCorrect);
        viewFlipperSmileWrong = (ViewFlipper) viewPoSpejimo.findViewById(R.id.viewFlipperSmileWrong);
        TextViewPoSpejimo = (TextView) viewPoSpejimo.findViewById(R.id.TextViewPoSpejimo);

        // The ad view is set up only when paid_version is "0", and onDestroy repeats the same test
        // before destroying it.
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

        relativeLayoutPoSpejimoBordered.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                itemPoSpejimoClicked();
            }
        });

        // Returning true consumes the long press, so the click handler that moves to the next
        // round does not also fire.
        relativeLayoutPoSpejimoBordered.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                if (mySharedPreferences.getsettingAtsakymoIgarsinimas()) {
                    myPlaySound.playRawFile(zodziai[atsitiktinisZodisNr][9]);
                }
                return true;
            }
        });

        textViewZodisSkaitymui.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isClicked) {
                    if (mySharedPreferences.getsettingUzduotoZodzioIgarsinimas()) {
                        myPlaySound.playRawFile(zodziai[atsitiktinisZodisNr][9]);
                    }
                }
            }
        });

        // nr is copied into a final local so each anonymous listener keeps its own slot. A long
        // press plays the sound of the word whose picture sits in that slot.
        for (int i = 0; i < 3; i++) {
            final int nr = i;
            imageViewPaveiksliukai[i].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (!isClicked) {
                        isClicked = true;
                        showPopupWindowPoSpejimo(nr);
                    }
                }
            });
            imageViewPaveiksliukai[i].setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    if (!isClicked) {
                        if (mySharedPreferences.getsettingSpejimoVariantuIgarsinimas()) {
                            myPlaySound.playRawFile(zodziai[paveiksliukuZodziai[nr]][9]);
                        }
                    }
                    return true;
                }
            });
        }

        // The first round is built only after the views and listeners above exist, because
        // repopulate writes into them.
        repopulate();
    }

    public void onResume() {
        super.onResume();
        // Checked on every resume, so a change to this setting made elsewhere applies when the
        // player comes back.
        if (mySharedPreferences.getsettingIsjungtiEkranoUzsklanda()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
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
        if (getResources().getString(R.string.paid_version).equals("0")) {
            mAdView.destroy();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Runs when the activity is reused with a new intent: it takes the new results array,
        // rebuilds the word lists so changed settings apply, clears the tally and starts a fresh
        // round.
        super.onNewIntent(intent);
        if (!isAppFullVersion) FlurryAgent.logEvent("Activity Rask Paveiksliuka", myFlurryParams.getParams());
        this.setIntent(intent);
        readExtras(intent);
        initZodziuMasyvas();
        myGuesses.reset();
        repopulate();

        isClicked = false;
    }

    @Override
    public void onBackPressed() {

        final Intent intent = new Intent(this, ActivityPagrindinisMenu.class);

        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.confirmation_title)
                .setMessage(R.string.confirmation_message)
                .setPositiveButton(getResources().getString(R.string.confirmation_yes_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // An open result popup is closed before leaving, and isClicked is cleared
                        // with it.
                        if (popUpPoSpejimo.isShowing()) {
                            popUpPoSpejimo.dismiss();
                            isClicked = false;
                        }
                        intent.putExtra(EXTRA_MESSAGE_GLOBALUS_REZULTATAI, message_globalusRezultatai);
                        // CLEAR_TOP with SINGLE_TOP removes the activities above an existing
                        // ActivityPagrindinisMenu and delivers this intent to it instead of
                        // creating another one. The results array goes back unchanged.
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

    /**
     * Reads from the full list only when the full version is on and the free-list-only setting is
     * off; otherwise it reads the free list. Each call rebuilds both index lists, so the record of
     * words used so far starts over.
     */
    private void initZodziuMasyvas() {
        naudotiniZodziaiList = new ArrayList<>();

        TypedArray ta_zodziai;
        if (isAppFullVersion && !mySharedPreferences.getsettingTikNemokamosVersijosZodynas()) {
            ta_zodziai = getResources().obtainTypedArray(R.array.zodziai);
        }
        else {
            ta_zodziai = getResources().obtainTypedArray(R.array.zodziai_free);
        }

        int zodziuSkaicius = ta_zodziai.length();
        zodziai = new String[zodziuSkaicius][];
        int formaTinka;
        int tinkamas;
        for (int i = 0; i < zodziuSkaicius; i++) {
            int id = ta_zodziai.getResourceId(i, 0);
            if (id > 0) {
                zodziai[i] = getResources().getStringArray(id);

                // formaTinka is 0 only when column 3 is "0" and
                // getsettingTikPagrindinesZodziuFormos is on.
                formaTinka = (zodziai[i][3].equals("0") && mySharedPreferences.getsettingTikPagrindinesZodziuFormos()) ? 0 : 1;

                // The six 0/1 terms are joined with bitwise &, so a row is kept only if all of
                // them are 1. With getsettingPazengusiems off, a row needs column 5 other than
                // "0", and the remaining tests pass by default. With it on, getsettingKategorija 1
                // needs column 6 other than "0" and 2 needs column 7. getsettingSkiemenys 1 keeps
                // rows whose column 8 is at most 3, and 2 keeps those at most 4; for example, 4
                // passes under 2 but not under 1. Column 8 must parse as an integer.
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

        // Recycled only after every id has been read from it.
        ta_zodziai.recycle();

        // The unused list is a copy, so removing answers from it leaves naudotiniZodziaiList
        // whole.
        nepanaudotiZodziaiList = new ArrayList<>(naudotiniZodziaiList);
    }

    /**
     * Uses atsitiktinisZodisNr from the previous round before overwriting it. On the first call
     * that field still holds 0, so row 0 is treated as the previous word.
     */
    private void repopulate() {

        final List<Integer> tmpZodziaiList;
        if (!nepanaudotiZodziaiList.isEmpty()) {
            tmpZodziaiList = new ArrayList<>(nepanaudotiZodziaiList);
        } else {
            tmpZodziaiList = new ArrayList<>(naudotiniZodziaiList);
        }
        if (tmpZodziaiList.size() > 1) {
            // Integer.valueOf makes this call remove(Object), which drops the previous answer by
            // value; remove(int) would drop by position. With a single candidate nothing is
            // removed, so the draw below always has a choice.
            tmpZodziaiList.remove(Integer.valueOf(atsitiktinisZodisNr));
        }
        // Words sharing the previous word's picture
        List<Integer> tmpList = new ArrayList<>();
        for (Integer i : naudotiniZodziaiList) {
            if (i != atsitiktinisZodisNr && zodziai[i][0].equals(zodziai[atsitiktinisZodisNr][0])) {
                tmpList.add(i);
            }
        }

        // Rows sharing the previous picture are dropped only when at least one candidate would
        // remain. With 3 candidates and 2 such rows, 3 > 2, so they go; with 2 and 2 all are kept,
        // and the same picture can come back.
        if (tmpZodziaiList.size() > tmpList.size()) {
            for (Integer i : tmpList) {
                tmpZodziaiList.remove(i);
            }
        }

        int rnd = rgenerator.nextInt(tmpZodziaiList.size());
        atsitiktinisZodisNr = tmpZodziaiList.get(rnd);
        // When the pool came from the full list, the answer may not be in the unused list, and
        // this call then changes nothing.
        nepanaudotiZodziaiList.remove(Integer.valueOf(atsitiktinisZodisNr));

        final String atsitiktinisZodisDrawableName = zodziai[atsitiktinisZodisNr][0];

        // The word's picture and the pictures of words that also fit the word's picture
        List<String> konfliktuojantysDrawableNameList = new ArrayList<>();
        konfliktuojantysDrawableNameList.add(atsitiktinisZodisDrawableName);
        for (Integer i : naudotiniZodziaiList) {
            // The split allows spaces around each comma, so "a, b" gives "a" and "b". Any row that
            // lists the answer's picture here also has its own picture kept out of the
            // distractors.
            if (Arrays.asList(zodziai[i][4].split("\\s*,\\s*")).contains(atsitiktinisZodisDrawableName)) {
                konfliktuojantysDrawableNameList.add(zodziai[i][0]);
            }
        }

        // The map is keyed by drawable name, so rows sharing a picture collapse into one entry
        // holding the last index seen, and the two distractors show different pictures. At least
        // two entries are needed, or nextInt below gets a bound of 0 and throws.
        Map<String, Integer> naudotiniDrawableNameBeKonfliktuMap = new HashMap<>();
        for (Integer i : naudotiniZodziaiList) {
            if (!konfliktuojantysDrawableNameList.contains(zodziai[i][0])) {
                naudotiniDrawableNameBeKonfliktuMap.put(zodziai[i][0], i);
            }
        }
        List<String> naudotiniDrawableNameBeKonfliktuList = new ArrayList<>(naudotiniDrawableNameBeKonfliktuMap.keySet());

        paveiksliukuZodziai = new int[3];
        for (int i = 0; i < 2; i++) {
            // Removing each pick from the list keeps the two distractors apart.
            String iDrawableName = naudotiniDrawableNameBeKonfliktuList.remove(rgenerator.nextInt(naudotiniDrawableNameBeKonfliktuList.size()));
            paveiksliukuZodziai[i] = naudotiniDrawableNameBeKonfliktuMap.get(iDrawableName);
        }

        // The correct picture at a random position
        rnd = rgenerator.nextInt(3);
        // Slot 2 still holds 0 here. It takes the distractor from slot rnd, and the answer takes
        // slot rnd. For rnd = 0, [d0, d1, 0] becomes [answer, d1, d0]; for rnd = 2, slot 2 ends up
        // as the answer.
        paveiksliukuZodziai[2] = paveiksliukuZodziai[rnd];
        paveiksliukuZodziai[rnd] = atsitiktinisZodisNr;

        for (int i = 0; i < 3; i++) {
            // getIdentifier resolves the column 0 name to a drawable id in this package at run
            // time.
            imageViewPaveiksliukai[i].setImageResource(getResources().getIdentifier(zodziai[paveiksliukuZodziai[i]][0], "drawable", getPackageName()));
        }

        // Setting value 1 lower-cases the word with Locale.ENGLISH, so the device locale cannot
        // change the mapping. The popup text always matches the word on screen.
        switch (mySharedPreferences.getsettingSriftas()) {
            case 1:
                textViewZodisSkaitymui.setText(zodziai[atsitiktinisZodisNr][1].toLowerCase(Locale.ENGLISH));
                TextViewPoSpejimo.setText(zodziai[atsitiktinisZodisNr][1].toLowerCase(Locale.ENGLISH));
                break;
            default:
                textViewZodisSkaitymui.setText(zodziai[atsitiktinisZodisNr][1]);
                TextViewPoSpejimo.setText(zodziai[atsitiktinisZodisNr][1]);
                break;
        }

        myGuesses.displayGuesses();
    }

    private void itemPoSpejimoClicked() {
        popUpPoSpejimo.dismiss();

        if (myGuesses.isFulfilled()) {
            TypedArray ta_uzduotys = getResources().obtainTypedArray(R.array.uzduotys);
            int uzduociuSkaicius = ta_uzduotys.length();
            String[][] uzduotys = new String[uzduociuSkaicius][];
            int uzduotiesNr = -1;
            for (int i=0; i < uzduociuSkaicius; i++) {
                int id = ta_uzduotys.getResourceId(i, 0);
                if (id > 0) {
                    uzduotys[i] = getResources().getStringArray(id);
                    // The task index is the uzduotys row whose column 1 equals this key, and the
                    // last match wins. If nothing matches, no score is stored, no intent is sent
                    // and no new round starts.
                    if (uzduotys[i][1].equals("uzduotis_rask_paveiksliuka")) {
                        uzduotiesNr = i;
                    }
                }
            }

            ta_uzduotys.recycle();
            if (uzduotiesNr > -1) {
                int rezultatuVienojeEiluteje = Integer.valueOf(getResources().getString(R.string.rezultatuVienojeEiluteje));
                int index;
                // This task's results are a row of rezultatuVienojeEiluteje slots starting at
                // uzduotiesNr * rezultatuVienojeEiluteje. Values shift one slot right, the oldest
                // falls off, and the new score goes first. With 3 per row and task 2: [8]=[7],
                // [7]=[6], then [6]=score.
                for (int i = rezultatuVienojeEiluteje - 1; i > 0; i--) {
                    index = uzduotiesNr*rezultatuVienojeEiluteje + i;
                    message_globalusRezultatai[index] = message_globalusRezultatai[index - 1];
                }
                message_globalusRezultatai[uzduotiesNr*rezultatuVienojeEiluteje] = myGuesses.getCorrectAnswers();
                final Intent intent = new Intent(getApplicationContext(), ActivityPagrindinisMenu.class);
                intent.putExtra(EXTRA_MESSAGE_GLOBALUS_REZULTATAI, message_globalusRezultatai);
                // The task number sent is the resource index plus one.
                intent.putExtra(EXTRA_MESSAGE_UZDUOTIES_NR, uzduotiesNr + 1);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        } else {
            repopulate();
        }

        // Cleared whichever branch ran, so picture taps work again.
        isClicked = false;
    }

    /**
     * Compares picture names rather than row indexes. A correct answer shows the answer's picture
     * with a green border; a wrong one shows a fixed wrong-answer image with a red border. The
     * popup is then centred over the word view.
     */
    private void showPopupWindowPoSpejimo(int nr) {

        if (zodziai[paveiksliukuZodziai[nr]][0].equals(zodziai[atsitiktinisZodisNr][0])) {
            myGuesses.addAnswer(true);
            imageViewPoSpejimo.setImageResource(getResources().getIdentifier(zodziai[atsitiktinisZodisNr][0], "drawable", getPackageName()));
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

        popUpPoSpejimo.showAtLocation(textViewZodisSkaitymui, Gravity.CENTER, 0, 0);
    }
}
