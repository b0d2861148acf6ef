// Stand-in for GPUImage's OpenGL work (jp.co.cyberagent.android.gpuimage.GPUImage, 2.1.0) under
// Robolectric, which has no OpenGL: a shadow of the real class for the calls the app makes.
// setFilter, setRotation and requestRender run the real code, which only queues work for a GL
// thread that never starts.
package com.lordavia.avatarmaker.host;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GPUImage.class)
public class HostGPUImage {

    /** The real check reads the device's OpenGL ES version; here it always passes. */
    @Implementation
    protected boolean supportsOpenGLES2(Context context) {
        return true;
    }

    /** Gives the view no renderer, so no GL thread starts. */
    @Implementation
    protected void setGLSurfaceView(GLSurfaceView view) {
    }

    /** Live preview stand-in: the camera previews, but no frame is drawn. */
    @Implementation
    protected void setUpCamera(Camera camera, int degrees, boolean flipHorizontal, boolean flipVertical) {
        // Rotation and flip arguments are ignored; the real call applies them to rendered frames.
        camera.startPreview();
    }

    /** The picture unfiltered: a mutable copy. */
    @Implementation
    protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }
}
