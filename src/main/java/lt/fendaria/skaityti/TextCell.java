/*
 * A TextView that serves as one cell of a letter grid and can be both a drag source and a drop
 * target. Its text size is refit by binary search whenever it is measured, its text changes or its
 * width changes, so one line fills the cell height. A drop fills an empty, droppable cell with the
 * source's text and picks a background by whether the cell belongs to the word row and, with the
 * highlight setting on, whether the letter matches mWordLetter. The source cell then clears itself
 * in onDropCompleted and rechecks the whole grid to show or hide the SudekZodiButtonGerai button.
 */
package lt.fendaria.skaityti;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import ws.readwords.kids.lite.R;

public class TextCell extends TextView implements DragSource, DropTarget {

	private Paint mTestPaint;
	private MySharedPreferences mySharedPreferences;

	/**
	 * True while the cell holds no letter. It gates dragging, dropping and clicks.
	 */
	public boolean mEmpty = true;
	/**
	 * Marks a cell of the word being built, as opposed to a cell holding a loose letter.
	 */
	public boolean mWordBody = false;
	public boolean mDropable = true;

	/**
	 * -1 means the cell is not placed. Drops and background updates need a value of 0 or more.
	 */
	public int mCellNumber = -1;
	/**
	 * The expected letter, compared against the upper-cased text of whatever is dropped.
	 */
	public String mWordLetter = "";
	public GridView mGrid;

	public TextCell(Context context) {
		super(context);
		// Only this constructor runs init, which sets the typeface, preferences and measuring
		// paint.
		init(context);
	}   

	public TextCell(Context context, AttributeSet attrs) {
		super(context, attrs);                
	}

	public TextCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);                
	}

	private void init(Context context) {
		mySharedPreferences = new MySharedPreferences(context);
		Typeface tf = Typefaces.get(context, "roboto_regular");
		setTypeface(tf);
		mTestPaint = new Paint();
		// Measuring is done on a copy of the view's paint, so trying out sizes does not change the
		// drawn text.
		mTestPaint.set(this.getPaint());
	}

	private void refitText(String text, int textHeight) {
		if (textHeight > 0) {
			// Padding is taken off, so only the content area has to hold the line.
			int targetHeigh = textHeight - this.getPaddingTop() - this.getPaddingBottom();

			// Binary search for the largest text size that fits the height
			float hi = 100;
			float lo = 2;

			mTestPaint.set(this.getPaint());

			// The search stops once the range is under 0.5 px, which takes 8 halvings starting
			// from the 98 px span between 2 and 100.
			while((hi - lo) > 0.5) {
				float size = (hi+lo)/2;
				mTestPaint.setTextSize(size);

				// Line height is descent minus ascent plus leading, and ascent is negative.
				if( mTestPaint.getFontMetrics().descent - mTestPaint.getFontMetrics().ascent
						+ mTestPaint.getFontMetrics().leading >= targetHeigh) {
					hi = size;          // too big
				} else {
					lo = size;          // too small
				}
			}            

			// Use lo so that it is guaranteed to fit within the height
			this.setTextSize(TypedValue.COMPLEX_UNIT_PX, lo);            
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width comes from the normal measure, but the height is taken straight from the spec
		// whatever its mode.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int w = getMeasuredWidth();
		refitText(this.getText().toString(), height);
		setMeasuredDimension(w, height);  
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		// Before layout getHeight is 0, and refitText then does nothing.
		refitText(text.toString(), this.getHeight());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Only width changes trigger a refit, so a height-only change keeps the current size.
		if (w != oldw) {
			refitText(this.getText().toString(), h);
		}
	}    

	public boolean allowDrag() {
		// Dragging is allowed only from a filled cell while the stored flag is false.
		return (!mEmpty && !mySharedPreferences.getStateActivitySudekZodiIsClicked());
	}

	public boolean isEmpty()
	{
		return mEmpty;
	}

	public boolean isWordBody()
	{
		return mWordBody;
	}

	public boolean isDropable()
	{
		return mDropable;
	}

	public void setDragController(DragController dragger) {
	}

	private void HandleButtonVisibility()
	{
		boolean aktyvuojamButtona = true;

		// The cell is expected to sit directly in a GridView whose children are all TextCells.
		GridView parentGridView = (GridView)this.getParent();
		for (int i =0; i < parentGridView.getCount(); i++) {
			TextCell view = (TextCell)parentGridView.getChildAt(i);
			// Stays true unless some word cell is empty. Loose-letter cells always pass, and the
			// non-short-circuit | evaluates both sides.
			aktyvuojamButtona = aktyvuojamButtona && 
					((view.mWordBody && !view.mEmpty)  |  !view.mWordBody);
		}
		// The button is found in the LinearLayout that holds the grid.
		Button bt =(Button) ((LinearLayout)parentGridView.getParent()).findViewById(R.id.SudekZodiButtonGerai);
		if (aktyvuojamButtona) {
			// The fade runs only on a real change of visibility, so repeated checks do not restart
			// it.
			if (bt.getVisibility() != View.VISIBLE) {
				bt.setVisibility(View.VISIBLE);
				Animation fadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.button_fadein_alpha_animation);
				bt.startAnimation(fadeInAnimation);
			}
		} else {
			if (bt.getVisibility() == View.VISIBLE) {
				bt.setVisibility(View.INVISIBLE);
				Animation fadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.button_fadeout_alpha_animation);
				bt.startAnimation(fadeInAnimation);
			}
		}
	}

	public void onDropCompleted(View target, boolean success) {
		if (success) {
			// The source cell empties itself after a successful drop. Because mEmpty is now true,
			// word cells get the empty target background and other cells get resource 0, which
			// removes the background.
			mEmpty = true;

			if (mCellNumber>=0) {
				int resId = 0;
				if (mWordBody) {
					resId = mEmpty ? R.drawable.my_letter_target_empty : R.drawable.my_letter_target_background;
				} else {
					resId = mEmpty ? 0 : R.drawable.my_letter_background;
				}
				setBackgroundResource(resId);
				setText(null);                 
			}
			HandleButtonVisibility();
		}
	}

	public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {

		// The cell is marked filled before the background is chosen, so the filled branches below
		// are the ones that apply.
		mEmpty = false;
		TextView sourceView = (TextView) source;
		final String sourceText = sourceView.getText().toString();

		int resId;
		MySharedPreferences settings = new MySharedPreferences(getContext());
		if (mWordBody) {
			if (mEmpty) {
				resId = R.drawable.my_letter_target_empty;
			} else if (settings.getsettingZenklintiRaidesTeisinguma()) {
				// Both sides are upper-cased with the English locale, so a stored "A" matches a
				// dropped "a".
				if (mWordLetter.equals(sourceText.toUpperCase(Locale.ENGLISH))) {
					resId = R.drawable.my_letter_target_background;
				} else {
					resId = R.drawable.my_letter_target_background_wrong;
				}
			} else {
				resId = R.drawable.my_letter_target_background;
			}
		} else {
			resId = mEmpty ? 0 : R.drawable.my_letter_background; 
		}
		setBackgroundResource(resId);

		if (sourceText != null) {
			setText(sourceText);           
		}    
	}

	public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
	}

	public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
	}

	public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
	}

	public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
		// Only droppable, empty cells that have a cell number accept a drop.
		return mDropable && mEmpty && mCellNumber >= 0;
	}

	public Rect estimateDropLocation(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo, Rect recycle) {
		return null;
	}

	public boolean performClick() {
		// Clicks on empty cells are swallowed and report false.
		if (!mEmpty) {
			return super.performClick();
		} else {
			return false;
		}
	}
	
	public boolean performLongClick() {
		if (!mEmpty) {
			return super.performLongClick();
		} else {
			return false;
		}
	}

	public void toast(String msg) {
		Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
	}

}
