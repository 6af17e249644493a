package app.base.util;

import android.net.Uri;

import app.feed.common.ErrorLogger;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.UUID;

/** Records of files whose images were loaded, kept in a folder of the app's cache dir (set by ApplicationContext). */
public class FileUtils {
    public static File dir;

    /** One key per address: a name-based UUID of its text. */
    public static String getCacheKey(String address) {
        return UUID.nameUUIDFromBytes(address.getBytes()).toString();
    }

    public static boolean isCached(Uri uri) {
        return new File(dir, getCacheKey(uri.toString())).exists();
    }

    /** Stores the path under the key. */
    public static void cache(String key, String path) {
        dir.mkdirs();
        try (Writer writer = new FileWriter(new File(dir, key))) {
            writer.write(path);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }
}
