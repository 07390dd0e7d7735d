/*
 * Plays short sound resources with MediaPlayer, gated by stored preferences. The correct and wrong
 * sounds each pick a random entry from a resource array and play only when getsettingOvacijos is
 * true. Every sound goes through PlaySoundId, which also needs getsettingNaudotiGarsa to be true.
 * Each play creates a new player that releases itself when it finishes.
 */
package lt.fendaria.skaityti;

import android.content.Context;
import android.content.res.TypedArray;
import android.media.MediaPlayer;

import java.util.Random;

import ws.readwords.kids.lite.R;

public class MyPlaySound {
	
	private Context mContext;
	/**
	 * A single static generator is shared by all instances.
	 */
	private final static Random rgenerator = new Random();
	
	public MyPlaySound(Context context)
	{
		mContext = context;
	}
	
	public void playRandomCorrectSound()
	{
		playRandomSoundFromArray(R.array.correct_sounds);
	}
	
	public void playRandomWrongSound()
	{
		playRandomSoundFromArray(R.array.wrong_sounds);
	}
	
	private void playRandomSoundFromArray(int id)
	{
		MySharedPreferences mySharedPreferences = new MySharedPreferences(mContext.getApplicationContext());
		
		if (mySharedPreferences.getsettingOvacijos()) {
			
			TypedArray ta = mContext.getResources().obtainTypedArray(id);
			// nextInt gives an index from 0 to length minus 1. An empty array would make nextInt
			// throw IllegalArgumentException.
			int randomN = rgenerator.nextInt(ta.length());
			// An entry that is not a resource reference yields id 0.
			int SoundId = ta.getResourceId(randomN, 0);
			ta.recycle();
			
			PlaySoundId(SoundId, false);
		}
	}
	
	public void playRawFile(String name)
	{
		// getIdentifier returns 0 when no raw resource has that name, and then nothing plays.
		int SoundId = mContext.getResources().getIdentifier(name, "raw", mContext.getPackageName());
		
		if (SoundId != 0) {
			PlaySoundId(SoundId, true);
		}
	}
	
	public void PlaySoundId(int soundId, boolean isRawFile)
	{
		
		MySharedPreferences mySharedPreferences = new MySharedPreferences(mContext.getApplicationContext());
		
		if (mySharedPreferences.getsettingNaudotiGarsa()) {
			// Each call builds its own player, so overlapping sounds play at the same time.
			MediaPlayer mp = MediaPlayer.create(mContext.getApplicationContext(), soundId);	
			
			if (mp != null) {
				
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						// Releasing on completion frees the player. No reference is kept, so a
						// sound cannot be stopped early.
						mp.release();				
					}
				});
				
				mp.start();
			}
		}
	}
	
}
