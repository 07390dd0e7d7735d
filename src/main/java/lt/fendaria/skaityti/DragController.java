package lt.fendaria.skaityti;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Moves a letter from a DragSource to the DropTarget under the finger.
 * The touch stays with the source view, whose OnTouchListener hands the events here.
 * All coordinates are screen (raw) coordinates.
 */
public class DragController {

    /**
     * Only direct children are hit-tested, and only those that implement DropTarget.
     */
    private final ViewGroup mDropTargets;
    /**
     * Scratch buffer shared by startDrag and findDropTarget. After a search it holds the last
     * child's position, not the dragged view's.
     */
    private final int[] mLocation = new int[2];

    private boolean mDragging = false;
    /**
     * Set only on ACTION_DOWN. startDrag reads these, so the source must pass the DOWN event here
     * before it calls startDrag.
     */
    private int mMotionDownX;
    private int mMotionDownY;
    private int mTouchOffsetX;
    private int mTouchOffsetY;
    private DragSource mDragSource;
    private Object mDragInfo;
    private DragView mDragView;
    private DropTarget mLastDropTarget;

    public DragController(ViewGroup dropTargets) {
        mDropTargets = dropTargets;
    }

    public void startDrag(View v, DragSource source, Object dragInfo) {
        // Else the grid takes the moves as a scroll and cancels the tile's touch
        v.getParent().requestDisallowInterceptTouchEvent(true);
        v.getLocationOnScreen(mLocation);
        // Where the finger sits inside the view. Example: down at x=120 on a view whose left is
        // 100 gives an offset of 20, so the drag view is drawn at x-20 and stays under the same
        // point of the letter.
        mTouchOffsetX = mMotionDownX - mLocation[0];
        mTouchOffsetY = mMotionDownY - mLocation[1];
        mDragSource = source;
        mDragInfo = dragInfo;
        mDragView = new DragView(v);
        mDragView.move(mLocation[0], mLocation[1]);
        mLastDropTarget = null;
        mDragging = true;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        final int x = (int) ev.getRawX();
        final int y = (int) ev.getRawY();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mMotionDownX = x;
                mMotionDownY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragging) {
                    mDragView.move(x - mTouchOffsetX, y - mTouchOffsetY);
                    DropTarget dropTarget = findDropTarget(x, y);
                    // Enter and exit fire only when the target changes, but onDragOver fires on
                    // every move over a target.
                    if (dropTarget != mLastDropTarget) {
                        if (mLastDropTarget != null) {
                            mLastDropTarget.onDragExit(mDragSource, x, y, mTouchOffsetX, mTouchOffsetY, mDragView, mDragInfo);
                        }
                        if (dropTarget != null) {
                            dropTarget.onDragEnter(mDragSource, x, y, mTouchOffsetX, mTouchOffsetY, mDragView, mDragInfo);
                        }
                    }
                    if (dropTarget != null) {
                        dropTarget.onDragOver(mDragSource, x, y, mTouchOffsetX, mTouchOffsetY, mDragView, mDragInfo);
                    }
                    // Stored after the callbacks so the next move compares against this target. It
                    // may be null.
                    mLastDropTarget = dropTarget;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    // Drop comes before endDrag, because endDrag sends onDragExit and removes the
                    // drag view that onDrop still receives.
                    drop(x, y);
                    endDrag(x, y);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    // A cancel sends no drop, and onDropCompleted is not called.
                    endDrag(x, y);
                }
                break;
        }
        // The source view goes on handling the touch (press state, long press)
        return false;
    }

    private void drop(int x, int y) {
        DropTarget dropTarget = findDropTarget(x, y);
        if (dropTarget != null && dropTarget.acceptDrop(mDragSource, x, y, mTouchOffsetX, mTouchOffsetY, mDragView, mDragInfo)) {
            // The target takes the letter first: the source counts the filled cells after it
            dropTarget.onDrop(mDragSource, x, y, mTouchOffsetX, mTouchOffsetY, mDragView, mDragInfo);
            // The cast holds because findDropTarget returns only children of a ViewGroup.
            mDragSource.onDropCompleted((View) dropTarget, true);
        } else {
            // dropTarget may be null here when the finger is over no target.
            mDragSource.onDropCompleted((View) dropTarget, false);
        }
    }

    private void endDrag(int x, int y) {
        // The target under the finger gets its exit also when the drag ends there
        if (mLastDropTarget != null) {
            mLastDropTarget.onDragExit(mDragSource, x, y, mTouchOffsetX, mTouchOffsetY, mDragView, mDragInfo);
        }
        mDragging = false;
        mDragView.remove();
    }

    /**
     * The first matching child in index order wins. Edges are half-open: a child 100 px wide at
     * left 50 takes x from 50 to 149.
     */
    private DropTarget findDropTarget(int x, int y) {
        for (int i = 0; i < mDropTargets.getChildCount(); i++) {
            View child = mDropTargets.getChildAt(i);
            child.getLocationOnScreen(mLocation);
            if (child instanceof DropTarget
                    && x >= mLocation[0] && x < mLocation[0] + child.getWidth()
                    && y >= mLocation[1] && y < mLocation[1] + child.getHeight()) {
                return (DropTarget) child;
            }
        }
        return null;
    }
}
