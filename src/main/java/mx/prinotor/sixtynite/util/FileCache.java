/*
 * Maps each image URL to a file named by the URL's hashCode under an "images" folder in the app's
 * cache directory, which the constructor creates. getFile only builds the path; callers check
 * whether the file exists and write it themselves.
 */
package mx.prinotor.sixtynite.util;

import android.content.Context;

import java.io.File;

/**
 * Disk cache of downloaded images: one file per URL, named by the URL's hash, in the app's cache
 * directory.
 */
public class FileCache {

    private File cacheDir;

    public FileCache(Context context) {
        cacheDir = new File(context.getCacheDir(), "images");
        cacheDir.mkdirs();
    }

    public File getFile(String url) {
        return new File(cacheDir, String.valueOf(url.hashCode()));
    }

    public void clear() {
        File[] files = cacheDir.listFiles();
        // listFiles gives null when the folder is missing or unreadable, so there is then nothing
        // to delete.
        if (files != null) {
            for (File f : files)
                f.delete();
        }
    }
}
