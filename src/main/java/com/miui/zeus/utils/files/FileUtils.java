/*
 * Static file helpers: stream-to-file copy with a disk sync, recursive delete, rename, existence
 * checks and permission changes. Copy and rename report failure as false and log it instead of
 * throwing.
 */
package com.miui.zeus.utils.files;

import android.os.Environment;
import android.text.TextUtils;

import com.miui.zeus.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileUtils {
    /**
     * @param source 复制数据源
     * @param path   文件或文件夹的路径（包括名称）
     * @return 是否复制成功
     */

    public static boolean copyStreamToPath(InputStream source, String path) {
        return copyStreamToFile(source, new File(path));
    }

    public static boolean copyStreamToFile(InputStream source, File to) {
        try {
            // An existing target is deleted first; if that fails, no copy is attempted and the
            // result is false.
            if (to.exists() && !to.delete()) {
                return false;
            }
            Logger.debug(
                    "FileUtils",
                    "1:"
                            + Environment.getExternalStorageDirectory().getAbsolutePath()
                            + " , "
                            + to.getAbsolutePath()
                            + " "
                            + to.exists());
            // Opening fails with an IOException, e.g. when the parent directory is missing, which
            // the outer catch turns into false.
            FileOutputStream output = new FileOutputStream(to);
            try {
                // Copies in 4096-byte chunks until read signals end of stream; the source stream
                // is not closed here.
                byte[] buf = new byte[4096];
                int read;
                while (true) {
                    read = source.read(buf);
                    if (read < 0) {
                        break;
                    }
                    output.write(buf, 0, read);
                }
                // The finally block still runs after this return; an IOException from flush
                // reaches the outer catch and makes the result false.
                return true;
            } finally {
                output.flush();
                try {
                    // A failed sync is only printed and does not make the copy report failure.
                    output.getFD().sync();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                StreamUtils.closeQuietly(output);
            }
        } catch (IOException e) {
            Logger.error("FileUtils", "copy inputStream exception", e);
            return false;
        }
    }

    public static void makeReadableExecutable(File f) {
        // ownerOnly false grants the permission to all users; the boolean results are ignored.
        f.setReadable(true, false);
        f.setExecutable(true, false);
    }

    public static void makeReadable(File f) {
        f.setReadable(true, false);
    }

    /**
     * 判断文件是否存在
     *
     * @param path 文件路径
     */
    public static boolean fileExists(String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            return file.exists();
        }
        return false;
    }

    /**
     * 判断文件是否存在
     *
     * @param file 文件
     */
    public static boolean fileExists(File file) {
        return file != null && file.exists();
    }

    /**
     * 删除文件或者文件夹
     *
     * @param path 文件或文件夹路径
     */
    public static void deleteRecursively(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        deleteRecursively(new File(path));
    }

    public static void deleteRecursively(File f) {
        if (f == null) {
            return;
        }
        // Children go first because File.delete fails on a non-empty directory; failed deletes are
        // skipped silently.
        if (f.isDirectory()) {
            File[] files = f.listFiles();
            if (files != null) {
                for (File file : files) {
                    deleteRecursively(file);
                }
            }
        }
        f.delete();
    }

    /**
     * 文件重命名
     *
     * @param oldFilePath 原文件路径
     * @param newFilePath 新文件路径
     */
    public static boolean renameFile(String oldFilePath, String newFilePath) {
        if (TextUtils.isEmpty(oldFilePath) || TextUtils.isEmpty(newFilePath)) {
            return false;
        }
        return renameFile(new File(oldFilePath), new File(newFilePath));
    }

    private static boolean renameFile(File oldFile, File newFile) {
        try {
            // renameTo returns false on failure; exceptions such as SecurityException are logged
            // and also give false.
            return oldFile.renameTo(newFile);
        } catch (Exception e) {
            Logger.error("FileUtils", "rename exception", e);
            return false;
        }
    }
}
