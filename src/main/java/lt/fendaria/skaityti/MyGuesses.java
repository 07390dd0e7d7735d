/*
 * Keeps up to ten answer results as a ten-character string of '+', '-' and '0' and mirrors it onto
 * ten image views in the activity. addAnswer writes into the first '0' slot, then redraws only
 * that slot and starts a pulsing animation on it. displayGuesses clears every animation and
 * redraws all ten slots. reset only rewrites the string and does not touch the views, so
 * displayGuesses has to run afterwards to show the cleared state.
 */
package lt.fendaria.skaityti;

import android.app.Activity;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import ws.readwords.kids.lite.R;

public class MyGuesses {

	/**
	 * Held weakly so this helper does not keep the activity alive.
	 */
	private final WeakReference<Activity> mActivityReference;
	
	/**
	 * Spejimai. "+" - teisingas spejimas, "-" - neteisingas, "0" - dar nespetas.
	 */
	private String mGuesses;	
	
	public MyGuesses(Activity activity) {
		mActivityReference = new WeakReference<Activity>(activity);
		reset();
	}
	
	public void displayGuesses() {
		// The fixed bound of 10 matches the string length set by reset and the ten view ids in
		// getImageViewGuessId.
		for (int i=0; i<10; i++) {
			clearAnimationSingleGuess(i);
			displaySingleGuess(i);
		}
	}
	
	private void displaySingleGuess(int idx) {
		int rId;
		
		// Any character other than '+' or '-' falls back to the grey dot, the same as '0'.
		switch (mGuesses.charAt(idx)) {
		case '+':
			rId = R.drawable.dot_green_on_black;
			break;
		case '-':
			rId = R.drawable.dot_red_on_black;
			break;
		case '0':
			rId = R.drawable.dot_grey_on_black;
			break;
		default:
			rId = R.drawable.dot_grey_on_black;
		}
		
		int ivId = getImageViewGuessId(idx);		
		if (mActivityReference != null) {
			Activity activity = mActivityReference.get();
			ImageView imageViewGuess = (ImageView) activity.findViewById(ivId);       
			imageViewGuess.setImageResource(rId);   
		}
			
	}
	
	private void startAnimationSingleGuess(int idx) {	
		
		if (mActivityReference != null) {
			Activity activity = mActivityReference.get();
			ImageView imageViewGuess = (ImageView) activity.findViewById(getImageViewGuessId(idx));
			
			int duration = activity.getResources().getInteger(R.integer.durationGuessAnimation);
			LinearInterpolator linearInterplator = new LinearInterpolator();
			// Scales from 1x to 2x around the centre of the view.
			ScaleAnimation mScaleAnimationUp = new ScaleAnimation(1, 2, 1, 2, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			mScaleAnimationUp.setDuration(duration);
	        mScaleAnimationUp.setInterpolator(linearInterplator);
	        // Five repeats in reverse mode give six runs (grow, shrink and so on), so the dot ends
	        // at normal size after six times the resource duration.
	        mScaleAnimationUp.setRepeatCount(5);
	        mScaleAnimationUp.setRepeatMode(Animation.REVERSE);
	        
	        imageViewGuess.startAnimation(mScaleAnimationUp);
		}
	}
	
	private void clearAnimationSingleGuess(int idx) {
		if (mActivityReference != null) {
			Activity activity = mActivityReference.get();
			ImageView imageViewGuess = (ImageView) activity.findViewById(getImageViewGuessId(idx));
			// Detaching the animation stops a pulse that is still running before the slot is
			// redrawn.
			imageViewGuess.setAnimation(null);
		}
	}
	
	public boolean isFulfilled() {
		// Slots fill from left to right, so a non-'0' last slot means all ten answers are in.
		return mGuesses.charAt(9) != '0';
	}
	
	public int length() {
		return mGuesses.length();
	}
	
	public int getCorrectAnswers() {
		int teisinguAtsakymu = 0;
		
		int length = mGuesses.length();
		for (int i=0; i<length; i++) {
			if (mGuesses.charAt(i) == '+') {
				teisinguAtsakymu++;
			}
		}
		
		return teisinguAtsakymu;
	}
	
	/**
	 * Maps a slot index to its view id, and any index outside 0 to 9 falls back to slot 0's view.
	 */
	private static int getImageViewGuessId(int idx) {
		int id;
		
		switch (idx) {
		case 0:
			id = R.id.imageViewGuess0;
			break;
		case 1:
			id = R.id.imageViewGuess1;
			break;
		case 2:
			id = R.id.imageViewGuess2;
			break;
		case 3:
			id = R.id.imageViewGuess3;
			break;
		case 4:
			id = R.id.imageViewGuess4;
			break;
		case 5:
			id = R.id.imageViewGuess5;
			break;
		case 6:
			id = R.id.imageViewGuess6;
			break;
		case 7:
			id = R.id.imageViewGuess7;
			break;
		case 8:
			id = R.id.imageViewGuess8;
			break;
		case 9:
			id = R.id.imageViewGuess9;
			break;
		default:
			id = R.id.imageViewGuess0;
		}
		
		return id;
	}
		
	public void addAnswer(boolean isCorrectAnswer) {
		
		int pos = 0;
		int lenght = mGuesses.length();
		// Finds the first '0', so "+-00000000" gives pos 2.
		while (pos<lenght) {
			if (mGuesses.charAt(pos) != '0') {
				pos++;
			} else {
				break;
			}
		}
		
		String prefix;
		if (pos > 0) {
			prefix = mGuesses.substring(0, pos);
		} else {
			prefix = "";
		}
		
		String suffix;
		// The suffix skips the replaced character. With pos 2 and a correct answer, "+-" + '+' +
		// "0000000" gives "+-+0000000". At pos 9 the suffix is empty.
		if (pos < mGuesses.length() - 1) {
			suffix = mGuesses.substring(pos + 1);
		} else {
			suffix = "";
		}
		
		char symbol = isCorrectAnswer ? '+' : '-';
		
		mGuesses = prefix + symbol + suffix;
		
		// Only the changed slot is redrawn and animated.
		displaySingleGuess(pos);
		startAnimationSingleGuess(pos);
	}
		
	public void reset() {
		// Ten '0' characters, one for each image view slot.
		mGuesses = "0000000000";
	}
}
