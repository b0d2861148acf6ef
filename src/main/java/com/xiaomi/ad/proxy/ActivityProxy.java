/*
 * Forwards Activity lifecycle, input and window callbacks to a wrapped Activity through
 * reflection. Every forwarding method does the same three steps: resolve the wrapped activity's
 * class by canonical name through the stored ClassLoader, look up a public method with the
 * matching name and parameter types, and invoke it on the wrapped activity. Nothing is cached, so
 * each call repeats both lookups. Lookup failures, and any exception thrown by the target method,
 * reach the caller as the declared checked exceptions.
 */
package com.xiaomi.ad.proxy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ActivityProxy {

    /**
     * The activity that every call is forwarded to; the constructor sets it and it is never null.
     */
    private Activity mActivity;
    /**
     * Loader used to re-resolve the activity's class by name. Method.invoke only succeeds when
     * mActivity is an instance of the class this loader returns; otherwise it throws
     * IllegalArgumentException.
     */
    private ClassLoader mClassLoader;


    public ActivityProxy(Activity activity, ClassLoader classLoader) {
        // Rejecting null here means later forwarding calls cannot fail on a null receiver or
        // loader.
        if (activity == null || classLoader == null) {
            throw new IllegalArgumentException("Find argument is null");
        }

        this.mActivity = activity;
        this.mClassLoader = classLoader;
    }

    public void onStop() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?> clazz = mActivity.getClass();
        // getCanonicalName writes nested classes with dots (Outer.Inner rather than Outer$Inner),
        // so loadClass resolves a top-level activity class here. A nested one ends in
        // ClassNotFoundException.
        Class<?> aClass = mClassLoader.loadClass(clazz.getCanonicalName());

        // getMethod sees only public methods, including inherited ones. Activity declares onStop
        // as protected, so the loaded class must redeclare it as public, or NoSuchMethodException
        // is thrown.
        Method method = aClass.getMethod("onStop");
        // An exception thrown inside the target's onStop arrives wrapped in
        // InvocationTargetException, and getCause returns the original.
        method.invoke(mActivity);
    }

    public void onStart() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?> clazz = mActivity.getClass();
        Class<?> aClass = mClassLoader.loadClass(clazz.getCanonicalName());

        Method method = aClass.getMethod("onStart");
        method.invoke(mActivity);
    }


    public void onRestart() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?> clazz = mActivity.getClass();
        Class<?> aClass = mClassLoader.loadClass(clazz.getCanonicalName());

        Method method = aClass.getMethod("onRestart");
        method.invoke(mActivity);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?> clazz = mActivity.getClass();
        Class<?> aClass = mClassLoader.loadClass(clazz.getCanonicalName());

        // Parameter types must match exactly. int.class is used rather than Integer.class because
        // the declared parameters are primitives.
        Method method = aClass.getMethod("onActivityResult", new Class[]{int.class, int.class, Intent.class});
        // requestCode and resultCode are boxed into the array, and invoke unboxes them back to int
        // for the call.
        method.invoke(mActivity, new Object[]{requestCode, resultCode, data});
    }

    public void onResume() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?> clazz = mActivity.getClass();
        Class<?> aClass = mClassLoader.loadClass(clazz.getCanonicalName());

        Method method = aClass.getMethod("onResume");
        method.invoke(mActivity);
    }

    public void onPause() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?> clazz = mActivity.getClass();
        Class<?> aClass = mClassLoader.loadClass(clazz.getCanonicalName());
        Method method = aClass.getMethod("onPause");
        method.invoke(mActivity);
    }

    public void onDestroy() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?> clazz = mActivity.getClass();
        Class<?> aClass = mClassLoader.loadClass(clazz.getCanonicalName());
        Method method = aClass.getMethod("onDestroy");
        method.invoke(mActivity);
    }

    public void onCreate(Bundle bundle) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?> clazz = mActivity.getClass();
        Class<?> aClass = mClassLoader.loadClass(clazz.getCanonicalName());
        // As with the other protected lifecycle methods, the loaded class must expose
        // onCreate(Bundle) as public. A null bundle is passed through unchanged.
        Method method = aClass.getMethod("onCreate", new Class[]{Bundle.class});
        method.invoke(mActivity, new Object[]{bundle});
    }

    public void setProxy(Activity proxy) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?> clazz = mActivity.getClass();
        Class<?> aClass = mClassLoader.loadClass(clazz.getCanonicalName());

        // Activity has no setProxy method, so the loaded class must itself declare a public
        // setProxy(Activity). It receives the given Activity as its argument.
        Method method = aClass.getMethod("setProxy", new Class[]{Activity.class});
        method.invoke(mActivity, new Object[]{proxy});
    }

    public void onSaveInstanceState(Bundle bundle) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?> clazz = mActivity.getClass();
        Class<?> aClass = mClassLoader.loadClass(clazz.getCanonicalName());

        Method method = aClass.getMethod("onSaveInstanceState", new Class[]{Bundle.class});
        // A single argument is passed through invoke's varargs rather than an explicit Object
        // array, which gives the same call.
        method.invoke(mActivity, bundle);
    }

    public void onNewIntent(Intent intent) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?> clazz = mActivity.getClass();
        Class<?> aClass = mClassLoader.loadClass(clazz.getCanonicalName());

        Method method = aClass.getMethod("onNewIntent", new Class[]{Intent.class});
        // onNewIntent is protected in Activity, so this lookup also depends on a public
        // redeclaration in the loaded class.
        method.invoke(mActivity, intent);
    }

    public void onRestoreInstanceState(Bundle bundle) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?> clazz = mActivity.getClass();
        Class<?> aClass = mClassLoader.loadClass(clazz.getCanonicalName());

        Method method = aClass.getMethod("onRestoreInstanceState", new Class[]{Bundle.class});
        method.invoke(mActivity, bundle);
    }

    public boolean onTouchEvent(MotionEvent event) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?> clazz = mActivity.getClass();
        Class<?> aClass = mClassLoader.loadClass(clazz.getCanonicalName());

        Method method = aClass.getMethod("onTouchEvent", new Class[]{MotionEvent.class});
        // invoke boxes the boolean result and the cast unboxes it, so the caller gets the wrapped
        // activity's own handled flag.
        return (boolean) method.invoke(mActivity, event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?> clazz = mActivity.getClass();
        Class<?> aClass = mClassLoader.loadClass(clazz.getCanonicalName());

        Method method = aClass.getMethod("onKeyUp", new Class[]{int.class, KeyEvent.class});
        // Same unboxing through Boolean. onKeyUp is public in Activity, so an inherited
        // implementation is found even without an override.
        return (Boolean) method.invoke(mActivity, new Object[]{keyCode, event});
    }

    public void onWindowAttributesChanged(WindowManager.LayoutParams params) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?> clazz = mActivity.getClass();
        Class<?> aClass = mClassLoader.loadClass(clazz.getCanonicalName());

        Method method = aClass.getMethod("onWindowAttributesChanged", new Class[]{WindowManager.LayoutParams.class});
        method.invoke(mActivity, params);
    }

    public void onWindowFocusChanged(boolean hasFocus) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?> clazz = mActivity.getClass();
        Class<?> aClass = mClassLoader.loadClass(clazz.getCanonicalName());

        Method method = aClass.getMethod("onWindowFocusChanged", new Class[]{boolean.class});
        // hasFocus is autoboxed for invoke, and boolean.class selects the primitive-parameter
        // signature.
        method.invoke(mActivity, hasFocus);
    }

    public void onBackPressed() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?> clazz = mActivity.getClass();
        Class<?> aClass = mClassLoader.loadClass(clazz.getCanonicalName());

        Method method = aClass.getMethod("onBackPressed");
        // onBackPressed is public in Activity, so if the wrapped class does not override it, the
        // inherited default runs.
        method.invoke(mActivity);
    }

    public void finish() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?> clazz = mActivity.getClass();
        Class<?> aClass = mClassLoader.loadClass(clazz.getCanonicalName());

        Method method = aClass.getMethod("finish");
        // finish is public in Activity, so the lookup always resolves and the call acts on the
        // wrapped activity, not on any host.
        method.invoke(mActivity);
    }
}
