// Stand-in for the PhotoView image view library (not served by any registry): only the members this app calls.
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {
    /** x and y are the tap's place on the shown image, as fractions of its width and height. */
    void onPhotoTap(ImageView view, float x, float y);
}
