/*
 * Declares the callbacks that DragController calls on a view under the finger: onDragEnter when
 * the finger first comes over it, onDragOver on each move there, and onDragExit when the finger
 * leaves or the drag ends over it.
 */
package lt.fendaria.skaityti;

import android.graphics.Rect;

/**
 * Interface to be implemented by a view that takes the dragged letters.
 */
public interface DropTarget {

    public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo);

    public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo);

    public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo);

    public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo);

    /**
     * Asked on release before onDrop; if it returns false, onDrop is skipped and the source hears
     * onDropCompleted with false.
     */
    public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo);

    public Rect estimateDropLocation(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo, Rect recycle);
}
