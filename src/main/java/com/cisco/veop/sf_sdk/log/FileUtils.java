/*
 * Static file helpers for copying, moving, deleting, reading, writing, unzipping and gzipping
 * files, plus unique temp paths under the app cache directory. The temp directory is resolved and
 * emptied lazily on the first temp path request, and the counter and directory are only touched
 * under the class lock. The copy and stream helpers share a loop that reads into a fixed buffer
 * until read returns nothing. Most of them close the streams they opened and then rethrow the
 * first failure unchecked through sneakyThrow, while copyFile logs the failure and returns false
 * instead.
 */
package com.cisco.veop.sf_sdk.log;

import android.content.res.AssetManager;

import com.cisco.veop.sf_sdk.BaseApplication;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtils {
    /**
     * Appended after the clock value so two paths taken at the same clock reading still differ; it
     * only grows while the process lives.
     */
    private static long tempCounter = 0;
    /**
     * Set once by ensureTempDir and ends with a separator, so file names can be appended directly;
     * null until the first temp path is requested.
     */
    private static String tempDir = null;

    public static synchronized String nextTempPath() {
        ensureTempDir();
        long time = Clock.getInstance().now();
        // Example: clock 5000 and counter 3 give <cache>/TempFiles/5000_3, and a second call at
        // the same clock reading gives 5000_4.
        return tempDir + time + "_" + tempCounter++;
    }

    public static synchronized File createTempFile() {
        // Only builds the File object from a fresh path; nothing is created on disk.
        return new File(nextTempPath());
    }

    /**
     * Called only from the synchronized nextTempPath, so the null check and setup run under the
     * class lock; on first use any files already in TempFiles are removed before the directory is
     * made.
     */
    private static void ensureTempDir() {
        if (tempDir == null) {
            tempDir = BaseApplication.getInstance().getCacheDirPath() + File.separator + "TempFiles" + File.separator;
            // Because delete keeps directories, subfolders already inside TempFiles survive this
            // clearing.
            delete(tempDir);
            new File(tempDir).mkdirs();
        }
    }

    public static void delete(String path) {
        delete(new File(path));
    }

    public static void delete(File file) {
        deleteRecursive(file);
    }

    // Removes the files below the given path; directories themselves are kept
    private static void deleteRecursive(File f) {
        if (!f.exists())
            return;

        if (f.isDirectory()) {  
            for (File child : f.listFiles()) {
                deleteRecursive(child);
            }
        } else {
            f.delete();
        }
    }

    public static boolean renameFile(String oldPath, String newPath) {
        return renameFile(new File(oldPath), new File(newPath));
    }

    public static boolean renameFile(File source, File newFile) {
        // Returns the result of renameTo as is; when the rename fails no copy is attempted.
        return source.renameTo(newFile);
    }

    public static boolean moveFile(String sourcePath, String destPath) {
        return moveFile(new File(sourcePath), new File(destPath));
    }

    public static boolean moveFile(File sourceFile, File destFile) {
        // The source is deleted only after a successful copy, and the returned value reflects only
        // the copy, not whether that delete worked.
        if (copyFile(sourceFile, destFile)) {
            sourceFile.delete();
            return true;
        }
        return false;
    }

    public static boolean copyFile(String sourcePath, String destPath) {
        return copyFile(new File(sourcePath), new File(destPath));
    }

    public static boolean copyFile(File sourceFile, File destFile) {
        OutputStream output = null;
        InputStream input = null;
        boolean result = false;

        try {
            // The old destination is removed before writing, so a failure midway leaves partial
            // new content rather than the old file.
            if (destFile.exists()) {
                destFile.delete();                              
            }

            input = new BufferedInputStream(new FileInputStream(sourceFile));
            output = new BufferedOutputStream(new FileOutputStream(destFile));
            byte[] buf = new byte[2048];
            int len;

            // Reads until read returns -1 at end of file; this 2048-byte buffer is separate from
            // BUFFER_SIZE.
            while ((len = input.read(buf, 0, buf.length)) > 0) {
                output.write(buf, 0, len);
            }

            result = true;

        } catch (Exception e) {
            // Any failure is logged and reported as false rather than thrown, and a partly written
            // destination is left in place.
            ErrorLogger.logException(e);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                }
            }

            if (output != null) {
                try {
                    // Closing the buffered output writes its remaining bytes, so a close failure
                    // means the copy may be incomplete and the result becomes false.
                    output.close();
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                    result = false;
                }
            }
        }

        return result;
    }
    
    /**
     * Copies an asset to filePath through writeStreamToFile with no size limit, then rethrows any
     * failure unchecked once the input is closed.
     */
    public static void copyAsset(AssetManager assets, String assetPath, String filePath) {
        Exception exception = null;
        BufferedInputStream in = null;
        
        try {
            in = new BufferedInputStream(assets.open(assetPath));
            FileUtils.writeStreamToFile(in, filePath);
            // Closed on success and set to null so finally does not close it again; finally closes
            // it only when an exception skipped this step.
            in.close();
            in = null;
        } catch (Exception e) {
            exception = e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
            }
        }
        
        if (exception != null) {
            throw sneakyThrow(exception);
        }
    }

    /**
     * Buffer length shared by readBytes, writeToStream, writeStreamToFile and unzip.
     */
    private static final int BUFFER_SIZE = 1024;

    public static byte[] readBytes(String path) {
        return readBytes(new File(path));
    }

    /**
     * Loads the whole file into memory, and an empty file gives a zero-length array. Open or read
     * failures are rethrown unchecked after both streams are closed, so null is never returned.
     */
    public static byte[] readBytes(File file) {
        FileInputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        byte[] buffer = new byte[BUFFER_SIZE];
        byte[] result = null;
        Exception exception = null;

        int bytesRead;

        try {
            outputStream = new ByteArrayOutputStream();
            inputStream = new FileInputStream(file);

            while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) > 0) {
                outputStream.write(buffer, 0, bytesRead);
            }

            outputStream.flush();
            result = outputStream.toByteArray();

        } catch (Exception e) {
            exception = e;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }

            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                }
            }
        }

        if (exception != null) {
            throw sneakyThrow(exception);
        }

        return result;
    }

    public static int writeToStream(String sourcePath, OutputStream output) {
        return writeToStream(new File(sourcePath), output);
    }

    /**
     * Copies the file into a stream the caller owns: output is flushed but left open, and the
     * return value is the number of bytes written. Only IOException is caught and rethrown after
     * the input is closed; other exceptions pass straight through finally.
     */
    public static int writeToStream(File source, OutputStream output) {
        IOException exception = null;
        FileInputStream input = null;
        byte[] buffer = new byte[BUFFER_SIZE];
        int bytesRead = 0;
        int totalBytesRead = 0;

        try {
            input = new FileInputStream(source);

            while ((bytesRead = input.read(buffer, 0, buffer.length)) > 0) {
                output.write(buffer, 0, bytesRead);
                totalBytesRead += bytesRead;
            }

            output.flush();
        } catch (IOException e) {
            exception = e;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                }
            }
        }

        if (exception != null) {
            throw sneakyThrow(exception);
        }

        return totalBytesRead;
    }

    public static int writeStreamToFile(InputStream input, String path) {
        return writeStreamToFile(input, path, Integer.MAX_VALUE);
    }

    /**
     * Creates or truncates path and copies at most maxBytes from input, returning the count
     * written; the input is left open and nothing past the limit is read from it.
     */
    public static int writeStreamToFile(InputStream input, String path, int maxBytes) {
        Exception exception = null;
        byte[] buffer = new byte[BUFFER_SIZE];
        int bytesRead = 0;
        int totalBytesRead = 0;
        File file = new File(path);
        FileOutputStream output = null;

        try {
            output = new FileOutputStream(file);
            // Each read asks for min(1024, bytes still allowed), floored at 0, and a zero-length
            // request returns 0 and ends the loop. Example: maxBytes 2500 reads 1024, 1024, then
            // 452, then stops. A zero or negative maxBytes still leaves an empty file behind.
            while ((bytesRead = input.read(buffer, 0, Math.max(0, Math.min(buffer.length, maxBytes - totalBytesRead)))) > 0) {
                output.write(buffer, 0, bytesRead);
                totalBytesRead += bytesRead;
            }

            output.flush();

        } catch (Exception e) {
            exception = e;
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (Exception e2) {
                }
            }
        }

        if (exception != null) {
            throw sneakyThrow(exception);
        }

        return totalBytesRead;
    }

    /**
     * Extracts every entry below targetDirPath and reports the first entry's folder in
     * containingFolderName[0], so the caller must pass an array with at least one slot. Entry
     * names are joined to targetDirPath by plain concatenation, so the path needs a trailing
     * separator: with /a/b and entry x.txt the result /a/bx.txt fails the containment check and
     * the call throws.
     */
    public static void unzip(String zipFile, String targetDirPath, String[] containingFolderName) {
        ZipFile zfile = null;
        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;
        Exception exception = null;

        File targetDir = new File(targetDirPath);

        if (!targetDir.exists()) {
            targetDir.mkdirs();
        }

        byte[] buffer = new byte[BUFFER_SIZE];
        int bytesRead;
        String mainFolder = null;

        try {
            zfile = new ZipFile(zipFile);
            Enumeration<? extends ZipEntry> entries = zfile.entries();
            String targetCanonicalPath = targetDir.getCanonicalPath();
            // The prefix ends in a separator so a sibling such as /a/bc is not taken as inside
            // /a/b.
            String targetCanonicalPrefix = targetCanonicalPath.endsWith(File.separator) ? targetCanonicalPath : targetCanonicalPath + File.separator;

            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                File newFile = new File(targetDirPath + entry.getName());
                String newCanonicalPath = newFile.getCanonicalPath();

                // An entry whose canonical path leaves the target, such as ../x, aborts the whole
                // extraction, and files already written stay in place.
                if (!newCanonicalPath.equals(targetCanonicalPath) && !newCanonicalPath.startsWith(targetCanonicalPrefix)) {
                    throw new IOException("Zip entry is outside of the target directory: " + entry.getName());
                }

                // The first entry tells whether the archive has a containing folder
                if (mainFolder == null) {
                    if (entry.isDirectory()) {
                        // A directory as first entry, such as docs/, is reported with its trailing
                        // slash; a file as first entry gives an empty string.
                        mainFolder = entry.getName();
                    } else {
                        mainFolder = "";
                    }
                }

                if (entry.isDirectory()) {
                    if (!newFile.exists()) {
                        newFile.mkdirs();
                    }
                    continue;
                }

                // Parent folders are made here as well, because an archive need not list a
                // directory entry before the files inside it.
                if (newFile.getParentFile() != null) {
                    newFile.getParentFile().mkdirs();
                }
                outputStream = new BufferedOutputStream(new FileOutputStream(newFile));
                inputStream = new BufferedInputStream(zfile.getInputStream(entry));

                while ((bytesRead = inputStream.read(buffer, 0, BUFFER_SIZE)) > 0) {
                    outputStream.write(buffer, 0, bytesRead);
                }

                // Per-entry streams are closed and nulled so the finally block closes only streams
                // that a failure left open.
                inputStream.close();
                inputStream = null;

                outputStream.close();
                outputStream = null;
            }
        } catch (Exception e) {
            exception = e;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }

            if (zfile != null) {
                try {
                    zfile.close();
                } catch (Exception e) {
                }
            }

            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                }
            }
        }

        if (exception != null) {
            throw sneakyThrow(exception);
        }

        // Set only on success; an archive with no entries leaves null here.
        containingFolderName[0] = mainFolder;
    }

    public static void gzipFile(String sourcePath, String destPath) {
        gzipFile(new File(sourcePath), new File(destPath));
    }

    /**
     * Compresses sourceFile into destFile, replacing any existing destination. On any failure the
     * partial destination is deleted and the first exception is rethrown unchecked.
     */
    public static void gzipFile(File sourceFile, File destFile) {
        Exception exception = null;
        GZIPOutputStream output = null;

        destFile.delete();

        try {
            output = new GZIPOutputStream(new FileOutputStream(destFile));
            // writeToStream flushes but does not close, so closing the GZIP stream below is what
            // writes its trailer.
            FileUtils.writeToStream(sourceFile, output);
        } catch (Exception e) {
            exception = e;
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (Exception e) {
                    // A close error is kept only when nothing failed earlier, so the first cause
                    // is the one rethrown.
                    if (exception == null) {
                        exception = e;
                    }
                }
            }
        }

        if (exception != null) {
            destFile.delete();
            throw sneakyThrow(exception);
        }
    }

    // Rethrows the original exception, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The RuntimeException return type lets callers write throw sneakyThrow(e); the cast is
        // unchecked and erased, so the original exception propagates unchanged and the method
        // never returns normally.
        throw (T) thrown;
    }
}
