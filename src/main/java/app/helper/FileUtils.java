/*
 * Keeps a copy of what a URL points at as a file under cacheDir, named from the URL's hash, and
 * tells file-scheme URIs apart. Callers get the file name from cacheFileFor and then fill it with
 * copyToCache.
 */
package app.helper;

import android.net.Uri;

import app.util.LogUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileUtils {
    /** The folder that copyToCache writes to; the application sets it to its cache folder. */
    public static File cacheDir = new File(System.getProperty("java.io.tmpdir"));

    public static boolean isLocalFile(Uri uri) {
        // Only an exact lower-case "file" scheme counts, so content or http URIs and a null URI
        // all give false.
        return uri != null && "file".equals(uri.getScheme());
    }

    /** The cache file kept for a URL. */
    public static File cacheFileFor(String url) {
        // The name is the hex form of the URL string's hashCode; a hash of 255 gives "ff", and a
        // negative hash gives eight hex digits.
        return new File(cacheDir, Integer.toHexString(url.hashCode()));
    }

    /** Copies what url points at into cacheFile, unless it is there already. */
    public static void copyToCache(File cacheFile, String url) {
        // A file already present is never fetched again.
        if (cacheFile.exists()) return;
        try (InputStream in = new URL(url).openStream()) {
            Files.copy(in, cacheFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            // A failure is only logged, so callers learn of success only by checking whether
            // cacheFile exists.
            LogUtils.logException(e);
        }
    }
}
