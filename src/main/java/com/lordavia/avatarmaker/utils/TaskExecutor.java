/*
 * Starts an AsyncTask on the shared thread pool on Honeycomb and later, so tasks can run in
 * parallel, and with plain execute on older versions.
 */
package com.lordavia.avatarmaker.utils;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

/**
 * 适配3.0以下异步线程
 */
public class TaskExecutor {
    public static <P, T extends AsyncTask<P, ?, ?>> void execute(T task) {
        // Passes a null params array, so the task's doInBackground receives null.
        executeTask(task, (P[]) null);
    }

    @SuppressLint("NewApi")
    public static <P, T extends AsyncTask<P, ?, ?>> void executeTask(T task, P... params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            task.execute(params);
        }
    }
}
