package lt.fendaria.skaityti;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * A picture of the dragged view, shown over the activity under the finger.
 */
public class DragView extends ImageView {

    private final int[] mParentLocation = new int[2];

    public DragView(View v) {
        super(v.getContext());
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        setImageBitmap(bitmap);
        ((ViewGroup) v.getRootView()).addView(this, new ViewGroup.LayoutParams(v.getWidth(), v.getHeight()));
    }

    // x, y - the screen position of the top left corner
    public void move(int x, int y) {
        ((View) getParent()).getLocationOnScreen(mParentLocation);
        setX(x - mParentLocation[0]);
        setY(y - mParentLocation[1]);
    }

    public void remove() {
        ((ViewGroup) getParent()).removeView(this);
    }
}
