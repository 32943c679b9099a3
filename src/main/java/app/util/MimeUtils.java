/*
 * Maps a file path to a MIME type by its extension.
 */
package app.util;

import android.webkit.MimeTypeMap;

public class MimeUtils {
    /** The MIME type for the path's extension, or null when it has none or it is unknown. */
    public static String getMimeType(String path) {
        int dot = path.lastIndexOf('.');
        // A dot before the last slash belongs to a folder name, so "a.b/file" has no extension.
        // The extension is lower-cased before the lookup.
        if (dot < 0 || dot < path.lastIndexOf('/')) return null;
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(dot + 1).toLowerCase());
    }
}
