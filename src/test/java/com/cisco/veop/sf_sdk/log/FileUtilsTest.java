/*
 * Tests three FileUtils helpers on JUnit temporary folders. delete clears files in a directory
 * tree while leaving the directories, and writeStreamToFile copies at most a byte cap.
 * createTempFile returns a different file on each call, inside a directory named TempFiles.
 */
package com.cisco.veop.sf_sdk.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.cisco.veop.sf_sdk.BaseApplication;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class FileUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void deleteRemovesTheFilesBelowThePathButKeepsItsDirectories() throws IOException {
        File dir = folder.newFolder("cache", "images");
        File file = new File(dir, "poster.png");
        assertTrue(file.createNewFile());

        // delete is called on the root two levels above the file, so the removal must reach nested
        // directories.
        FileUtils.delete(folder.getRoot());

        assertFalse(file.exists());
        assertTrue(dir.isDirectory());
    }

    @Test
    public void writeStreamToFileStopsAtTheByteCap() {
        File target = new File(folder.getRoot(), "download");

        // 2,500 zero bytes with a cap of 1,500: both the returned count and the file length must
        // be 1,500, so the copy stops at exactly the cap.
        int written = FileUtils.writeStreamToFile(new ByteArrayInputStream(new byte[2500]), target.getPath(), 1500);

        assertEquals(1500, written);
        assertEquals(1500, target.length());
    }

    @Test
    public void tempFilesGetDistinctNamesInTheCacheTempDirectory() {
        // No name is passed; two calls in a row must still give different files.
        File first = FileUtils.createTempFile();
        File second = FileUtils.createTempFile();

        assertNotEquals(first, second);
        assertEquals("TempFiles", first.getParentFile().getName());
        assertTrue(first.getParentFile().isDirectory());
    }
}
