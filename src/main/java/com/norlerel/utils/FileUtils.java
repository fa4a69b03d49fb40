/*
 * Filesystem helpers for the app's storage under AppPaths: daily append-only log files for each
 * type, file copy and read, recursive deletion, and sizes of directories and free space.
 * deletePath sends a path to deleteFile or deleteDirectory, and deleteDirectory recurses
 * bottom-up. Directory sizes are sums of getFileSize, and formatSize turns a byte count into a
 * value and unit pair. The cache helpers build rootDir/mangaId/ and rootDir/mangaId/chapterIndex/
 * paths and pass them to the sizing or deletion methods. Most methods catch I/O errors, print them
 * and return 0, "" or false.
 */
package com.norlerel.utils;

import android.os.Environment;
import android.os.StatFs;

import com.facebook.common.internal.Files;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;

/**
 * Provides utility methods for Files and File Systems.
 *
 */
public class FileUtils {

    private static final String TAG = "g";

    /**
     * Appends every entry in logs to today's file for the given type (readerFeedback, feedback,
     * media, tipOff, log, download, errContent). Empty or null logs and unknown types write nothing; synchronized so concurrent appends do not interleave.
     */
    public synchronized static void appendFeedbackLog(JSONArray logs, String feedbackType) {
        // An empty batch returns before any directory is created.
        if (logs == null || logs.length() == 0) {
            return;
        }
        FileOutputStream fileOutputStream = null;
        File outputDir = null;
        if (feedbackType.equals("readerFeedback")) {
            outputDir = new File(AppPaths.readerFeedbackDir);
        } else if (feedbackType.equals("feedback")) {
            outputDir = new File(AppPaths.feedbackDir);
        } else if (feedbackType.equals("media")) {
            outputDir = new File(AppPaths.mediaLogDir);
        } else if (feedbackType.equals("tipOff")) {
            outputDir = new File(AppPaths.tipOffDir);
        } else if (feedbackType.equals("log")) {
            outputDir = new File(AppPaths.clickLogDir);
        } else if (feedbackType.equals("download")) {
            outputDir = new File(AppPaths.contentLogDir);
        } else if (feedbackType.equals("errContent")) {
            outputDir = new File(AppPaths.errContentLogDir);
        }
        // An unknown type leaves outputDir null and returns here, also before any directory is
        // made.
        if (outputDir == null) {
            return;
        }
        if (!outputDir.exists()) {
            // The result of mkdirs is not checked; if the directory is still missing, opening the
            // file below throws and the batch is only printed in the catch.
            outputDir.mkdirs();
        }
        try {
            // The whole batch is built in memory before the file is opened. An element that is not
            // a JSONObject therefore throws here, and nothing from the batch is written.
            StringBuilder entry = new StringBuilder();
            for (int i = 0; i < logs.length(); i++) {
                // headTag@ is the only boundary between entries. No newline is added, so a day's
                // file is one run of marker-prefixed JSON objects.
                entry.append("headTag@");
                entry.append(logs.getJSONObject(i).toString());
            }
            File file = new File(outputDir, buildLogFileName(feedbackType));
            // The file is opened in append mode, so each call on the same day adds to the end of
            // the same file; a new date in the name starts a new file.
            fileOutputStream = new FileOutputStream(file, true);
            fileOutputStream.write(entry.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Yields e.g. "2024-01-31_feedback".
     */
    private static String buildLogFileName(String feedbackType) {
        // The date is read from the clock at write time in the default time zone, so entries
        // written after local midnight go into the next day's file.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String dateStr = format.format(new Date());
        return dateStr + "_" + feedbackType;
    }

    public static String readFileToString(final File file) {
        String contents = "";
        try {
            // The bytes are decoded with the platform default charset; on any read error the
            // method returns "".
            contents = new String(Files.toByteArray(file));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return contents;
    }

    public static boolean copyFile(File srcFile, File destFile) {
        FileInputStream fileInputStream = null;
        FileOutputStream outputStream = null;
        boolean success = false;
        try {
            // A missing source returns false without touching the destination directory.
            if (srcFile.exists()) {
                if (!destFile.getParentFile().exists()) {
                    // Parent directories are created first because FileOutputStream does not
                    // create them.
                    destFile.getParentFile().mkdirs();
                }
                fileInputStream = new FileInputStream(srcFile.getAbsolutePath());
                // The stream is opened without append, so an existing destination is truncated and
                // overwritten.
                outputStream = new FileOutputStream(destFile.getAbsolutePath());
                // Copy in 1 KB chunks
                byte[] buffer = new byte[1024];
                int byteCount = 0;
                while ((byteCount = fileInputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, byteCount);
                }
                // success becomes true only after the loop reaches end of input. An exception
                // partway through leaves a partial destination file and returns false.
                success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return success;
    }

    /**
     * delete a file by specified path
     *
     * @return delete result
     */
    public static boolean deleteFile(String filePath) {
        File file = new File(filePath);
        // isFile already implies exists; a directory or a missing path returns false without
        // deleting anything.
        if (file.isFile() && file.exists()) {
            return file.delete();
        }
        return false;
    }

    /**
     * delete a directory and its contents by specified path
     *
     * @return delete result
     */
    public static boolean deleteDirectory(String path) {
        // A trailing separator is added, so "a/b" and "a/b/" name the same directory.
        String realPath = (path.endsWith(File.separator)) ? path : (path + File.separator);
        File dir = new File(realPath);
        if (!dir.exists() || !dir.isDirectory()) {
            return false;
        }
        boolean flag = true;
        File[] files = dir.listFiles();
        // Children are removed before the directory itself because File.delete removes only empty
        // directories. The first failure stops the walk and leaves the rest of the tree in place.
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag) break;
            } else {
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag) break;
            }
        }
        if (!flag) return false;
        if (dir.delete()) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean deletePath(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        // Anything that exists but is not a file, such as a directory, goes to deleteDirectory.
        if (file.isFile()) {
            return deleteFile(path);
        } else {
            return deleteDirectory(path);
        }
    }

    /**
     * Available external storage in bytes, or 0 on error
     */
    public static long getAvailableStorageBytes() {
        long availibleStorage = 0;
        try {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            // Free bytes are the available block count times the block size, and the product is
            // computed as a long. Example: 1,000,000 blocks of 4096 bytes give 4,096,000,000.
            long blockSize = sf.getBlockSize();
            long availCount = sf.getAvailableBlocks();
            availibleStorage = availCount * blockSize;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return availibleStorage;
    }

    /**
     * Available external storage, formatted as value and unit
     */
    public static String[] getFormattedAvailableStorage() {
        long availibleStorage = 0;
        try {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            long blockSize = sf.getBlockSize();
            long availCount = sf.getAvailableBlocks();
            availibleStorage = availCount * blockSize;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This repeats the computation in getAvailableStorageBytes. On error it formats 0, which
        // gives {"0", "KB"}.
        return FileUtils.formatSize(availibleStorage);
    }

    /**
     * Returns the total bytes of every file below directory; a path that cannot be listed counts
     * as 0. After each subdirectory the listener gets this level's running total, not the grand
     * total, so nested calls report their own partial sums.
     */
    private static long computeDirectorySize(File directory, DirectorySizeListener listener) {
        long size = 0;
        File files[] = directory.listFiles();
        if (files == null) {
            return 0;
        }
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                size += computeDirectorySize(files[i], listener);
                if (listener != null) {
                    listener.onSizeComputed(size);
                }
            } else {
                size += getFileSize(files[i]);
            }
        }
        return size;
    }

    /**
     * Get file size
     *
     * @param file
     * @return file size, or 0 if the file does not exist (an empty file is then created).
     */
    public static long getFileSize(File file) {
        long fileSize = 0;
        if (file.exists()) {
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(file);
                fileSize = fileInputStream.available();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return fileSize;
    }

    public static long getDirectorySize(String path, DirectorySizeListener listener) {
        File directory = new File(path);
        if (directory != null && directory.exists()) {
            return computeDirectorySize(directory, listener);
        } else {
            return 0;
        }
    }

    /**
     * Size of one manga's cache tree under rootDir/mangaId/.
     */
    public static long getCacheDirectorySize(String mangaId, DirectorySizeListener listener) {
        return getDirectorySize(AppPaths.rootDir + File.separator + mangaId + File.separator, listener);
    }

    /**
     * format the size into value and unit, example: 1024 --> {"1", "KB"}
     *
     * @param size
     * @return
     */
    public static String[] formatSize(long size) {
        String[] output = new String[2];
        double fileSize = (double) size;
        String result = "";
        // At 1024 bytes or more, each pass divides by 1024 and labels the first result KB, the
        // next MB and then GB. It stops at GB even when the value is still 1024 or more. Example:
        // 1048576 gives 1024 KB on the first pass and 1 MB on the second, so {"1", "MB"}.
        if (fileSize >= 1024) {
            while (fileSize >= 1024) {
                fileSize /= 1024;
                if (result.equals("")) {
                    result = new DecimalFormat("#.##").format(fileSize) + "KB";
                } else if (result.contains("KB")) {
                    result = new DecimalFormat("#.##").format(fileSize) + "MB";
                } else if (result.contains("MB")) {
                    result = new DecimalFormat("#.##").format(fileSize) + "GB";
                    break;
                }
            }
            // The unit is always the last two characters, so the number is everything before them.
            output[0] = result.substring(0, result.length() - 2);
            if (output[0].contains(".")) {
                int index = output[0].indexOf(".");
                // Long values are trimmed: three integer digits keep one decimal, and four or more
                // keep none. Example: 126418 bytes is 123.455 KB, formatted as 123.46 and trimmed
                // to 123.4; 1000.5 becomes 1000.
                if (index >= 3) {
                    if (index == 3) {
                        output[0] = output[0].substring(0, index + 2);
                    } else {
                        output[0] = output[0].substring(0, index);
                    }
                }
            }
            output[1] = result.substring(result.length() - 2, result.length());
            return output;
        } else {
            // Below 1024 bytes the value is still shown in KB as a fraction of a kilobyte; for
            // example, 512 bytes becomes 0.5 before formatting.
            fileSize /= 1024;
            if ("".equals(result)) {
                result = new DecimalFormat("#.##").format(fileSize) + "KB";
            }
            output[0] = result.substring(0, result.length() - 2);
            if (output[0].contains(".")) {
                int index = output[0].indexOf(".");
                if (index >= 3) {
                    if (index == 3) {
                        output[0] = output[0].substring(0, index + 2);
                    } else {
                        output[0] = output[0].substring(0, index);
                    }
                }
            }
            output[1] = result.substring(result.length() - 2, result.length());
            return output;
        }
    }

    public static boolean clearCacheEntry(String mangaId, int chapterIndex) {
        // The path ends in a separator, so deletePath sends it to deleteDirectory; the result is
        // also false when the chapter folder does not exist.
        return deletePath(AppPaths.rootDir + File.separator + mangaId + File.separator + chapterIndex + File.separator);
    }

    public static boolean clearCacheDirectory(String mangaId) {
        return deletePath(AppPaths.rootDir + File.separator + mangaId + File.separator);
    }

    /**
     * During computeDirectorySize it is called on the calling thread, once per subdirectory
     * visited, with that level's partial total.
     */
    public interface DirectorySizeListener {

        void onSizeComputed(long size);

    }

}
