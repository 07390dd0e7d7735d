/*
 * Runs a word-building game in which a picture is shown above a grid of letter cells, and the
 * player arranges the cells and presses the check button. The first round is built in
 * onWindowFocusChanged, later rounds by itemPoSpejimoClicked after each result popup, and
 * onNewIntent reloads the words and restarts. Dragging goes through DragController: onTouch,
 * onLongClick and onClick treat the view as a TextCell. The "already checked" flag lives in
 * MySharedPreferences rather than in a field. It blocks a second check while the popup is shown
 * and is cleared on creation, on a new intent and when the popup closes.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.flurry.android.FlurryAgent;
import com.mopub.mobileads.MoPubView;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import ws.readwords.kids.lite.R;

public class ActivitySudekZodi extends Activity implements View.OnTouchListener, View.OnClickListener, View.OnLongClickListener {

    /**
     * Intent extra keys: the results int array comes in with the starting intent and goes back to
     * ActivityPagrindinisMenu, and the task number is added once a series ends.
     */
    private final static String EXTRA_MESSAGE_GLOBALUS_REZULTATAI = "lt.fendaria.skaityti.MESSAGE_globalusRezultatai";
    private final static String EXTRA_MESSAGE_UZDUOTIES_NR = "lt.fendaria.skaityti.MESSAGE_uzduotiesNr";

    private MyGuesses myGuesses;
    private PopupWindow popUpPoSpejimo;
    private ImageView imageViewSudekZodi;
    private GridView gridViewSudekZodi;
    private Button buttonGerai;
    private LinearLayout layoutAction;
    private ViewFlipper viewFlipperSmileCorrect;
    private ViewFlipper viewFlipperSmileWrong;
    private RelativeLayout relativeLayoutPoSpejimoBordered;
    private ImageView imageViewPoSpejimo;
    private TextView TextViewPoSpejimo;
    private DragController mDragController;
    /**
     * Set once the first round is built, so later focus gains, such as after the confirmation
     * dialog or the popup closes, do not start another round.
     */
    private boolean isActivityInitilized = false;

    private MyPlaySound myPlaySound;
    private MySharedPreferences mySharedPreferences;
    /**
     * Alpha runs from 0.4 to 0.4, so layoutAction stays dimmed at a steady 40%. The duration set
     * in onCreate is 80,000,000 ms, about 22 hours, so the dimming lasts until clearAnimation is
     * called when the popup closes.
     */
    private final AlphaAnimation alphaAnimation = new AlphaAnimation(0.4f, 0.4f);
    private MyFlurryParams myFlurryParams;

    private String[][] zodziai;
    private ArrayList<Integer> naudotiniZodziaiList;
    /**
     * Filtered indexes not yet used as the answer; repopulate refills it from naudotiniZodziaiList
     * once it is empty.
     */
    private ArrayList<Integer> nepanaudotiZodziaiList;
    private int atsitiktinisZodisNr;
    private static final Random rgenerator = new Random();
    /**
     * Changed in place by itemPoSpejimoClicked and sent back, so it must be present and long
     * enough for this task's row.
     */
    private int[] message_globalusRezultatai;

    private boolean isAppFullVersion;

    private MoPubView mAdView;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        myPlaySound = new MyPlaySound(getApplicationContext());
        myGuesses = new MyGuesses(this);
        myFlurryParams = new MyFlurryParams(getApplicationContext(), "ActivitySudekZodi");
        mySharedPreferences = new MySharedPreferences(getApplicationContext());
        // The flag is stored in preferences and outlives this instance, so it is reset here in
        // case an earlier run left it set and it would block the check button.
        mySharedPreferences.saveStateActivitySudekZodiIsClicked(false);

        isAppFullVersion = getResources().getString(R.string.paid_version).equals("1");
        if (!isAppFullVersion) {
            FlurryAgent.logEvent("Activity Sudek Zodi", myFlurryParams.getParams());
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Must follow the isAppFullVersion line, because the word list choice depends on it.
        initZodziuMasyvas();

        readExtras(getIntent());

        setContentView(R.layout.activity_sudek_zodi);

        imageViewSudekZodi = (ImageView) findViewById(R.id.imageViewSudekZodi);
        gridViewSudekZodi = (GridView) findViewById(R.id.gridViewSudekZodi);
        buttonGerai = (Button) findViewById(R.id.SudekZodiButtonGerai);
        layoutAction = (LinearLayout) findViewById(R.id.layoutActionSZ);
        alphaAnimation.setDuration(80000000);
        // All drag handling is delegated to this controller, which is built on the letter grid.
        mDragController = new DragController(gridViewSudekZodi);

        View viewPoSpejimo = getLayoutInflater().inflate(R.layout.activity_po_spejimo, null);
        relativeLayoutPoSpejimoBordered = (RelativeLayout) viewPoSpejimo.findViewById(R.id.RelativeLayoutPoSpejimoBordered);
        imageViewPoSpejimo = (ImageView) viewPoSpejimo.findViewById(R.id.imageView);
        viewFlipperSmileCorrect = (ViewFlipper) viewPoSpejimo.findViewById(R.id.viewFlipperSmileCorrect);
        viewFlipperSmileWrong = (ViewFlipper) viewPoSpejimo.findViewById(R.id.viewFlipperSmileWrong);
        TextViewPoSpejimo = (TextView) viewPoSpejimo.findViewById(R.id.TextViewPoSpejimo);

        // The ad view exists only when paid_version is "0"; onDestroy uses the same test.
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

        relativeLayoutPoSpejimoBordered.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                if (mySharedPreferences.getsettingAtsakymoIgarsinimas()) {
                    myPlaySound.playRawFile(zodziai[atsitiktinisZodisNr][9]);
                }
                return true;
            }
        });

        // Unlike the check button, this tap is not blocked by the clicked flag.
        imageViewSudekZodi.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mySharedPreferences.getsettingUzduotoZodzioIgarsinimas()) {
                    myPlaySound.playRawFile(zodziai[atsitiktinisZodisNr][9]);
                }
            }
        });
    }

    public void onResume() {
        super.onResume();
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
        super.onNewIntent(intent);
        if (!isAppFullVersion) FlurryAgent.logEvent("Activity Sudek Zodi", myFlurryParams.getParams());
        this.setIntent(intent);
        readExtras(intent);
        initZodziuMasyvas();
        myGuesses.reset();
        repopulate();

        // Cleared after the new round is built, so the check button works for it.
        mySharedPreferences.saveStateActivitySudekZodiIsClicked(false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The tiles are sized from the grid's width, known once the window has its focus
        if (hasFocus && !isActivityInitilized) {
            repopulate();
            isActivityInitilized = true;
        }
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
                        // Leaving with the popup open also removes the dimming and clears the
                        // clicked flag.
                        if (popUpPoSpejimo.isShowing()) {
                            popUpPoSpejimo.dismiss();
                            layoutAction.clearAnimation();
                            mySharedPreferences.saveStateActivitySudekZodiIsClicked(false);
                        }
                        intent.putExtra(EXTRA_MESSAGE_GLOBALUS_REZULTATAI, message_globalusRezultatai);
                        // CLEAR_TOP with SINGLE_TOP hands the intent to an existing
                        // ActivityPagrindinisMenu below this activity instead of creating another
                        // one.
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
     * Uses the full list only for the full version with the free-list-only setting off, and the
     * free list otherwise. Each call rebuilds both index lists, forgetting the words already used.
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

                // A row fails here only when column 3 is "0" and
                // getsettingTikPagrindinesZodziuFormos is on.
                formaTinka = (zodziai[i][3].equals("0") && mySharedPreferences.getsettingTikPagrindinesZodziuFormos()) ? 0 : 1;

                // The six terms are 0 or 1 and are joined with bitwise &, so one failing test
                // drops the row. For example, with getsettingPazengusiems on and
                // getsettingSkiemenys 1, a row whose column 8 is 4 fails, while under setting 2 it
                // passes. Column 8 must parse as an integer.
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

        // Recycled only after all ids have been read.
        ta_zodziai.recycle();

        nepanaudotiZodziaiList = new ArrayList<>(naudotiniZodziaiList);
    }

    /**
     * Draws words without repeats until every filtered word has been used, then starts over.
     */
    private void repopulate() {

        if (nepanaudotiZodziaiList.isEmpty()) {
            nepanaudotiZodziaiList = new ArrayList<>(naudotiniZodziaiList);
        }
        // remove(int) removes by position here and returns the row index stored there, so the draw
        // and the removal happen in one step. The previous word is not excluded, so after a refill
        // the same word can come twice in a row.
        atsitiktinisZodisNr = nepanaudotiZodziaiList.remove(rgenerator.nextInt(nepanaudotiZodziaiList.size()));
        String zodis = zodziai[atsitiktinisZodisNr][1];

        // The word's letters and as many random ones: 2 x the word's length never exceeds
        // the two letter rows (2 x columns, and there are at least as many columns as letters)
        StringBuilder raides = new StringBuilder(zodis);
        if (!mySharedPreferences.getsettingNaudotiTikZodzioRaides()) {
            for (int i = 0; i < zodis.length(); i++) {
                // Each added letter is 'A' plus 0 to 25, an uppercase A to Z.
                raides.append((char) ('A' + rgenerator.nextInt(26)));
            }
        }
        // This is a Fisher–Yates shuffle: each position from the end swaps with a random position
        // at or before it, so every order is equally likely. For "CAT" plus 3 random letters, all
        // 6 characters are mixed.
        for (int i = raides.length() - 1; i > 0; i--) {
            int j = rgenerator.nextInt(i + 1);
            char raide = raides.charAt(i);
            raides.setCharAt(i, raides.charAt(j));
            raides.setCharAt(j, raide);
        }

        TextCellAdapter textCellAdapter = new TextCellAdapter(this, zodis, raides.toString(), mySharedPreferences.getsettingSriftas());
        // The column count is a third of the adapter's cell count, so when that count is a
        // multiple of 3 the cells fill exactly three rows.
        gridViewSudekZodi.setNumColumns(textCellAdapter.getCount() / 3);
        gridViewSudekZodi.setAdapter(textCellAdapter);
        // Any animation on the button is cleared and the button is hidden at the start of each
        // round.
        buttonGerai.clearAnimation();
        buttonGerai.setVisibility(View.INVISIBLE);

        int drawableId = getResources().getIdentifier(zodziai[atsitiktinisZodisNr][0], "drawable", getPackageName());
        imageViewSudekZodi.setImageResource(drawableId);
        // The popup picture is set to the answer here because ButtonGeraiClicked replaces it only
        // on a wrong answer, and this call restores it for the next round.
        imageViewPoSpejimo.setImageResource(drawableId);

        switch (mySharedPreferences.getsettingSriftas()) {
            case 1:
                TextViewPoSpejimo.setText(zodis.toLowerCase(Locale.ENGLISH));
                break;
            default:
                TextViewPoSpejimo.setText(zodis);
                break;
        }

        myGuesses.displayGuesses();
        // Removes any animation reference left on layoutAction from the previous check.
        layoutAction.setAnimation(null);
    }

    /**
     * Closes the popup, then clears the dimming and the clicked flag before a new round or the
     * return to the menu.
     */
    private void itemPoSpejimoClicked() {
        popUpPoSpejimo.dismiss();
        layoutAction.clearAnimation();
        mySharedPreferences.saveStateActivitySudekZodiIsClicked(false);

        if (myGuesses.isFulfilled()) {
            TypedArray ta_uzduotys = getResources().obtainTypedArray(R.array.uzduotys);
            int uzduociuSkaicius = ta_uzduotys.length();
            String[][] uzduotys = new String[uzduociuSkaicius][];
            int uzduotiesNr = -1;
            for (int i=0; i < uzduociuSkaicius; i++) {
                int id = ta_uzduotys.getResourceId(i, 0);
                if (id > 0) {
                    uzduotys[i] = getResources().getStringArray(id);
                    // The task index is the last uzduotys row whose column 1 equals this key. If
                    // none matches, nothing is stored, no intent is sent and no new round starts.
                    if (uzduotys[i][1].equals("uzduotis_sudek_zodi")) {
                        uzduotiesNr = i;
                    }
                }
            }

            ta_uzduotys.recycle();
            if (uzduotiesNr > -1) {
                int rezultatuVienojeEiluteje = Integer.valueOf(getResources().getString(R.string.rezultatuVienojeEiluteje));
                int index;
                // The row for this task starts at uzduotiesNr * rezultatuVienojeEiluteje. Older
                // scores shift one slot right, and the new one goes first: with 3 per row and task
                // 1, [5]=[4], [4]=[3], then [3]=score.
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
    }

    public void ButtonGeraiClicked(View view) {
        // The flag is set before any work, so repeated presses return at once until the popup is
        // closed.
        if (mySharedPreferences.getStateActivitySudekZodiIsClicked()) {
            return;
        }
        mySharedPreferences.saveStateActivitySudekZodiIsClicked(true);

        StringBuilder sudetasZodis = new StringBuilder();
        // Joins, in grid order, the text of the cells reporting isWordBody and skips the others.
        // Every child is cast to TextCell, so the grid must hold only TextCell views.
        for (int i = 0; i < gridViewSudekZodi.getChildCount(); i++) {
            TextCell cell = (TextCell) gridViewSudekZodi.getChildAt(i);
            if (cell.isWordBody()) {
                sudetasZodis.append(cell.getText());
            }
        }

        // equalsIgnoreCase lets the lower-case display setting and the uppercase random letters
        // match the stored word regardless of case.
        if (sudetasZodis.toString().equalsIgnoreCase(zodziai[atsitiktinisZodisNr][1])) {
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

        // Dims the game area first, then centres the popup over it.
        layoutAction.startAnimation(alphaAnimation);
        popUpPoSpejimo.showAtLocation(layoutAction, Gravity.CENTER, 0, 0);
    }

    /**
     * Each touch goes to DragController, whose return value tells Android whether the event was
     * consumed.
     */
    public boolean onTouch(View v, MotionEvent event) {
        return mDragController.onTouchEvent(event);
    }

    /**
     * A drag starts only if the cell allows it, with the cell's text as the drag data. Returning
     * true consumes the long press either way, so onClick does not also fire.
     */
    public boolean onLongClick(View v) {
        TextCell cell = (TextCell) v;
        if (cell.allowDrag()) {
            mDragController.startDrag(v, cell, cell.getText());
        }
        return true;
    }

    /**
     * A short tap moves nothing; it only shows a hint to press and hold.
     */
    public void onClick(View v) {
        ((TextCell) v).toast(getString(R.string.sudek_zodi_press_and_hold));
    }
}
