/*
 * Lays out a word-building grid of three rows of TextCell views. The first row holds empty drop
 * targets, one per letter of the word and centred. The second and third rows share out the
 * available letters, each row centred on its own. getCount and getView work out the column count
 * from the word length in the same way, so the two must stay in step. Each cell is stamped with
 * its position, the grid, its expected letter and flags saying whether it belongs to the word,
 * accepts drops or is empty. The context handles touch, click and long-click events and must
 * implement all three listener interfaces.
 */
package lt.fendaria.skaityti;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import java.util.Locale;

import ws.readwords.kids.lite.R;

public class TextCellAdapter extends BaseAdapter {

	/**
	 * Minus 2 or minus 1 gives the minimum column count: 6 for an even-length word and 7 for an
	 * odd one, so the word always centres exactly.
	 */
	public static final int DEFAULT_NUM_IMAGES = 8;

	/**
	 * Overwritten on every getView call, so it refers to the parent that last asked for a view.
	 */
	public ViewGroup mParentView = null;
	private String 	mAtsitiktiniZodisStr;
	private String 	mRaides;
	/**
	 * 0 shows letters unchanged and 1 lowercases them; any other value shows them unchanged.
	 */
	private int 	mSriftas;	
	private Context mContext;

	
	public TextCellAdapter(Context c, String AtsitiktiniZodisStr,  String Raides,  int Sriftas) {
		mContext = c;
		mAtsitiktiniZodisStr = AtsitiktiniZodisStr;
		mRaides = Raides;
		mSriftas = Sriftas;
	}

	@Override
	public int getCount() {
		int num_columns;
		int n = mAtsitiktiniZodisStr.length(); 
        // A word of length 3 is odd, so the grid gets 7 columns and 21 cells; a word of length 9
        // gets 9 columns and 27 cells.
        if ( n >= DEFAULT_NUM_IMAGES-2 ) {
        	num_columns=n;
        }
        else if ( n % 2 == 0 ){
        	num_columns= DEFAULT_NUM_IMAGES-2;
        } else {
        	num_columns= DEFAULT_NUM_IMAGES-1;
        }
        
		return 3*num_columns;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		mParentView = parent;
		TextCell v;
	    int num_columns; 
		int n = mAtsitiktiniZodisStr.length(); 
        if ( n >= DEFAULT_NUM_IMAGES-2 ) {
        	num_columns=n;
        }
        else if ( n % 2 == 0 ){
        	num_columns= DEFAULT_NUM_IMAGES-2;
        } else {
        	num_columns= DEFAULT_NUM_IMAGES-1;
        }
		
		// This is for calculating col width
		int dm = mParentView.getWidth()/num_columns - 4;

		if(convertView == null) {
			v = new TextCell(mContext);
			v.setLayoutParams(new AbsListView.LayoutParams(dm, dm));
		} else {
			// The cast holds because this adapter only ever creates TextCell views.
			v = (TextCell) convertView;
		}

		int zodzioIlgis;

		// Remember which item the Cell holds.
		v.mCellNumber = position;
		// This cast requires the adapter to be attached to a GridView.
		v.mGrid = (GridView) mParentView;

		v.setGravity(Gravity.CENTER);
		v.setTextColor(Color.YELLOW);
		
		zodzioIlgis=mAtsitiktiniZodisStr.length();
		// For "CAT" in 7 columns, first is 2 and last is 7-1-2-0 = 4, so cells 2 to 4 are targets.
		// The %2 term drops the spare cell when columns minus length is odd.
		int pirmosTargetCelesNr 	= (num_columns-zodzioIlgis)/2;
		int paskutinesTargetCelesNr = num_columns - 1 - (num_columns-zodzioIlgis)/2 - (num_columns-zodzioIlgis)%2;
		
		int RaidziuSkaicius=mRaides.length();
		// Letters are split between the second and the third row, each centered
		int RaidziuSkaicius2eileje=RaidziuSkaicius/2;
		int RaidziuSkaicius3eileje=RaidziuSkaicius-RaidziuSkaicius2eileje;

		int pirmosCelesNr2eileje = (num_columns-RaidziuSkaicius2eileje)/2;
		int paskutinesCelesNr2eileje = num_columns - 1 - (num_columns-RaidziuSkaicius2eileje)/2 - (num_columns-RaidziuSkaicius2eileje)%2;

		int pirmosCelesNr3eileje = (num_columns-RaidziuSkaicius3eileje)/2;
		int paskutinesCelesNr3eileje = num_columns - 1 - (num_columns-RaidziuSkaicius3eileje)/2 - (num_columns-RaidziuSkaicius3eileje)%2;
		
		int idx;
		if ( position < num_columns ){ // PIRMA EILE - TARGET CELES ZODZIO RAIDEMS
            v.mEmpty=true;
        	v.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.textSize_tile_word));

        	v.setText(null);
            
            if (position<=paskutinesTargetCelesNr & position>=pirmosTargetCelesNr) {
            	v.mWordBody=true;
            	v.mDropable=true;
            	// The letter this target expects, taken from the word at the cell's offset from
            	// the first target.
            	v.mWordLetter=mAtsitiktiniZodisStr.substring(position-pirmosTargetCelesNr, position-pirmosTargetCelesNr+1);
            	v.setBackgroundResource(R.drawable.my_letter_target_empty);

            } else { // langelis uz zodzio ribu
            	v.setBackgroundResource(0);
            	v.mWordBody=false;
            	v.mDropable=false;
            	v.setFocusable(false); 
            }
            
		} 
		else {
			// ANTRA IR TRECIA EILES - RAIDES
        	v.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.textSize_tile));
        	
        	v.mWordBody=false;
        	v.mDropable=true;
            
			if ( (position <= 2*num_columns+paskutinesCelesNr3eileje & position >= 2*num_columns+pirmosCelesNr3eileje)
					| (position >= num_columns+pirmosCelesNr2eileje & position <= num_columns+paskutinesCelesNr2eileje) ) {
                if (position >= (num_columns*2 + pirmosCelesNr3eileje)) {
                	// With 7 columns and five letters, position 16 gives 16-(14+2)+2 = 2, the
                	// third letter.
                	idx=position-(num_columns*2 + pirmosCelesNr3eileje)+RaidziuSkaicius2eileje; // Treciosios eiles raides skaiciuojamos nuo RaidziuSkaicius2eileje (naudojamos jau antroje eileje)
                } else {
                	idx=position-(num_columns 	+ pirmosCelesNr2eileje);
                }
                v.mEmpty=false;

				switch (mSriftas) {
				/* if mSriftas = 1 then mazosios
				 * if mSriftas = 0 then didziosios
				 */
				case 0:	v.setText(mRaides.substring(idx, idx+1));				
					break;
				case 1:	v.setText(mRaides.substring(idx, idx+1).toLowerCase(Locale.ENGLISH));
					break;
				default:v.setText(mRaides.substring(idx, idx+1));
					break;
				}
				
				v.setBackgroundResource(R.drawable.my_letter_background);
			} else {
				v.mEmpty=true;
				v.setText(null);
				v.setBackgroundResource(0);
			} 
		}

        // Each cast throws ClassCastException if the context does not implement that listener
        // interface.
        v.setOnTouchListener((View.OnTouchListener) mContext);
        v.setOnClickListener((View.OnClickListener) mContext);
        v.setOnLongClickListener((View.OnLongClickListener) mContext);
		return v;
	}
}
