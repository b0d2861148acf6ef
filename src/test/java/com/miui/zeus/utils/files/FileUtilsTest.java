/*
 * Tests the static file helpers in FileUtils against real files in a JUnit temporary folder. They
 * cover copying a stream over a file, existence checks, renames, and recursive deletion of a
 * non-empty folder. Empty, null and missing-parent inputs return false and do not throw.
 */
package com.miui.zeus.utils.files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void copyReplacesTheFileWithTheStreamBytes() throws Exception {
        File file = tmp.newFile("a.bin");
        Files.write(file.toPath(), new byte[10000]);
        byte[] data = new byte[5000];
        for (int i = 0; i < data.length; i++) {
            // The cast wraps values, so byte 256 is 0 and byte 200 is -56, giving a non-uniform
            // pattern.
            data[i] = (byte) i;
        }

        assertTrue(FileUtils.copyStreamToPath(new ByteArrayInputStream(data), file.getPath()));
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
        assertTrue(FileUtils.copyStreamToFile(new ByteArrayInputStream(new byte[]{7}), file));
        assertArrayEquals(new byte[]{7}, Files.readAllBytes(file.toPath()));
        // The parent folder "no" does not exist, so the copy is expected to return false instead
        // of creating it or throwing.
        assertFalse(FileUtils.copyStreamToFile(new ByteArrayInputStream(data), new File(tmp.getRoot(), "no/b.bin")));
    }

    @Test
    public void existsDeleteAndRename() throws Exception {
        File dir = tmp.newFolder("d");
        File nested = new File(dir, "e/f.txt");
        assertTrue(nested.getParentFile().mkdirs() && nested.createNewFile());
        assertTrue(new File(dir, "e/h.txt").createNewFile());
        assertTrue(FileUtils.fileExists(nested.getPath()) && FileUtils.fileExists(nested));
        // An empty path or a null File both count as missing.
        assertFalse(FileUtils.fileExists("") || FileUtils.fileExists((File) null));

        File moved = new File(tmp.getRoot(), "g.txt");
        assertTrue(FileUtils.renameFile(nested.getPath(), moved.getPath()));
        assertTrue(moved.exists() && !nested.exists());
        assertFalse(FileUtils.renameFile("", moved.getPath()) || FileUtils.renameFile(moved.getPath(), null));

        // Folder d still holds e/h.txt, so this only removes d if the delete descends into
        // subfolders.
        FileUtils.deleteRecursively(dir.getPath());
        assertFalse(dir.exists());
    }
}
