package com.miui.zeus.utils.files;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stand-in for the MiMo ad SDK's StreamUtils: closes a stream, ignoring null and close failures.
 */
public final class StreamUtils {
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // nothing to do
        }
    }
}
