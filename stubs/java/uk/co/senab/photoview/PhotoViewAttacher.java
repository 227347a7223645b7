// Stand-in for the PhotoView library (uk.co.senab.photoview), which is not served here.
package uk.co.senab.photoview;

import android.view.View;

/**
 * Only the tap listener type is used by the app; PhotoView does the zooming itself.
 */
public class PhotoViewAttacher {

    public interface OnViewTapListener {
        /**
         * @param x x of the tap within the view
         * @param y y of the tap within the view
         */
        void onViewTap(View view, float x, float y);
    }
}
