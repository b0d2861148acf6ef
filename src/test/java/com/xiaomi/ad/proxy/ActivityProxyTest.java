/*
 * Tests that ActivityProxy forwards each Activity callback by reflection to a public method of the
 * same name on the wrapped activity. Each call resolves the wrapped class through the given class
 * loader. Return values of onTouchEvent and onKeyUp are passed back unchanged. PluginActivity
 * records every call it receives in a list, so one string comparison checks the order and the
 * arguments of all forwarded calls together.
 */
package com.xiaomi.ad.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityProxyTest {
    private final List<String> loaded = new ArrayList<>();
    /**
     * Records the name of every class the proxy asks this loader for, so the test can count the
     * lookups.
     */
    private final ClassLoader loader = new ClassLoader(getClass().getClassLoader()) {
        @Override
        public Class<?> loadClass(String name) throws ClassNotFoundException {
            loaded.add(name);
            return super.loadClass(name);
        }
    };

    @Test
    public void forwardsEachCallToThePublicMethodOfTheWrappedActivity() throws Exception {
        PluginActivity plugin = new PluginActivity();
        ActivityProxy proxy = new ActivityProxy(plugin, loader);
        Bundle bundle = new Bundle();
        Intent intent = new Intent("x");
        proxy.onCreate(bundle);
        proxy.onStart();
        proxy.onRestart();
        proxy.onResume();
        proxy.onPause();
        proxy.onStop();
        proxy.onDestroy();
        proxy.onActivityResult(1, 2, intent);
        proxy.onNewIntent(intent);
        proxy.onSaveInstanceState(bundle);
        proxy.onRestoreInstanceState(bundle);
        // A null argument is still forwarded, which the log's bare onWindowAttributesChanged entry
        // shows.
        proxy.onWindowAttributesChanged(null);
        proxy.onWindowFocusChanged(true);
        proxy.onBackPressed();
        proxy.finish();
        // The plugin logs true only if the argument it gets is itself, so this checks the argument
        // is passed through as given.
        proxy.setProxy(plugin);
        assertTrue(proxy.onTouchEvent(null));
        // keyCode 4 (back) returns true and keyCode 29 (A) returns false, matching
        // PluginActivity.onKeyUp.
        assertTrue(proxy.onKeyUp(KeyEvent.KEYCODE_BACK, null));
        assertFalse(proxy.onKeyUp(KeyEvent.KEYCODE_A, null));

        assertEquals("[onCreate " + bundle + ", onStart, onRestart, onResume, onPause, onStop, onDestroy,"
                + " onActivityResult 1 2 " + intent + ", onNewIntent " + intent + ", onSaveInstanceState "
                + bundle + ", onRestoreInstanceState " + bundle + ", onWindowAttributesChanged,"
                + " onWindowFocusChanged true, onBackPressed, finish, setProxy true, onTouchEvent, onKeyUp 4,"
                + " onKeyUp 29]", plugin.calls.toString());
        // There are 19 forwarded calls above (from onCreate to the second onKeyUp), so the count
        // means one class load per call.
        assertEquals(19, loaded.size());
        // The class is looked up by name; PluginActivity is top-level, so getName matches its
        // canonical name.
        assertEquals(PluginActivity.class.getName(), loaded.get(0));
    }

    @Test
    public void missingMethodAndNullArgumentsAreRefused() {
        // Activity's own onStart is protected and it has no setProxy.
        ActivityProxy proxy = new ActivityProxy(new Activity(), loader);
        // Activity's own onStart is protected, so a lookup for a public method fails and the
        // exception reaches the caller. Plain Activity also has no setProxy.
        assertThrows(NoSuchMethodException.class, proxy::onStart);
        assertThrows(NoSuchMethodException.class, () -> proxy.setProxy(null));
        // A null activity or a null loader is refused when the proxy is built, not at the first
        // call.
        assertThrows(IllegalArgumentException.class, () -> new ActivityProxy(null, loader));
        assertThrows(IllegalArgumentException.class, () -> new ActivityProxy(new Activity(), null));
    }
}

/** A plugin activity with public callbacks; top-level, as the proxy loads it by canonical name. */
class PluginActivity extends Activity {
    /**
     * Every overridden callback appends one entry here, in call order.
     */
    final List<String> calls = new ArrayList<>();

    @Override public void onCreate(Bundle b) { calls.add("onCreate " + b); }
    @Override public void onStart() { calls.add("onStart"); }
    @Override public void onRestart() { calls.add("onRestart"); }
    @Override public void onResume() { calls.add("onResume"); }
    @Override public void onPause() { calls.add("onPause"); }
    @Override public void onStop() { calls.add("onStop"); }
    @Override public void onDestroy() { calls.add("onDestroy"); }
    @Override public void onActivityResult(int request, int result, Intent data) {
        calls.add("onActivityResult " + request + " " + result + " " + data);
    }
    @Override public void onNewIntent(Intent intent) { calls.add("onNewIntent " + intent); }
    @Override public void onSaveInstanceState(Bundle b) { calls.add("onSaveInstanceState " + b); }
    @Override public void onRestoreInstanceState(Bundle b) { calls.add("onRestoreInstanceState " + b); }
    @Override public void onWindowAttributesChanged(WindowManager.LayoutParams p) { calls.add("onWindowAttributesChanged"); }
    @Override public void onWindowFocusChanged(boolean focus) { calls.add("onWindowFocusChanged " + focus); }
    @Override public void onBackPressed() { calls.add("onBackPressed"); }
    @Override public void finish() { calls.add("finish"); }
    /**
     * This is not an Activity override; it exists only because the proxy forwards setProxy by
     * name.
     */
    public void setProxy(Activity proxy) { calls.add("setProxy " + (proxy == this)); }
    @Override public boolean onTouchEvent(MotionEvent e) { calls.add("onTouchEvent"); return true; }
    @Override public boolean onKeyUp(int keyCode, KeyEvent e) { calls.add("onKeyUp " + keyCode); return keyCode == KeyEvent.KEYCODE_BACK; }
}
