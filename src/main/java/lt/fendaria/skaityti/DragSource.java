package lt.fendaria.skaityti;

import android.view.View;

/**
 * Interface to be implemented by a drag source.
 */
public interface DragSource {

    // Cleanup
    public void onDropCompleted(View target, boolean success);

    /**
     * Receives the controller that runs drags started from this source.
     */
    public void setDragController(DragController dragController);
	
    public boolean isWordBody();

    public boolean allowDrag();
}
