// Stand-in for the GL thread of android.opengl.GLSurfaceView under Robolectric: while the view
// has no renderer (so no GL thread), setRenderMode and requestRender do nothing instead of
// failing on the missing thread. Everything else stays as Robolectric's own shadow has it.
package com.lordavia.avatarmaker.host;

import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

@Implements(GLSurfaceView.class)
public class HostGLSurfaceView extends ShadowGLSurfaceView {
    @RealObject
    private GLSurfaceView view;

    @Implementation
    protected void setRenderMode(int renderMode) {
        // Without a GL thread the call is dropped; the real view throws here.
        if (glThread() != null) {
            glSurfaceView().setRenderMode(renderMode);
        }
    }

    @Implementation
    protected void requestRender() {
        if (glThread() != null) {
            glSurfaceView().requestRender();
        }
    }

    private Object glThread() {
        return glSurfaceView().getGLThread();
    }

    private GLSurfaceViewReflector glSurfaceView() {
        return reflector(GLSurfaceViewReflector.class, view);
    }

    @ForType(GLSurfaceView.class)
    interface GLSurfaceViewReflector {
        @Accessor("mGLThread")
        Object getGLThread();

        @Direct
        void setRenderMode(int renderMode);

        @Direct
        void requestRender();
    }
}
