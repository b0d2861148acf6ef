// Stand-in for the PhotoView library's zoomable image view: only the (Context) constructor is
// called.
package uk.co.senab.photoview;

import android.content.Context;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    /**
     * Unlike PhotoView, no zoom attacher is set up.
     */
    public PhotoView(Context context) {
        super(context);
    }
}
