// Stand-in for the PhotoView library's zoomable image view (obfuscated "com.a.a.a.k" in the
// code): only the (Context) constructor is called.
package uk.co.senab.photoview;

import android.content.Context;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        super(context);
    }
}
