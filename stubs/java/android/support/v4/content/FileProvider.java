// Stand-in for the Android support library's FileProvider (not served here): only getUriForFile, which turns a
// file of the app into content://authority/<root name>/<path below the root>; no provider is registered.
package android.support.v4.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

public class FileProvider {

    /**
     * The roots play the part of the provider's paths XML: a file must lie below one of them.
     */
    public static Uri getUriForFile(Context context, String authority, File file) {
        // The roots are fixed here, not read from the provider's paths XML, and the authority is
        // never checked.
        String[] names = {"files", "cache", "external_files", "external_cache"};
        File[] roots = {context.getFilesDir(), context.getCacheDir(),
                context.getExternalFilesDir(null), context.getExternalCacheDir()};
        try {
            String path = file.getCanonicalPath();
            for (int i = 0; i < roots.length; i++) {
                if (roots[i] == null) continue;
                String root = roots[i].getCanonicalPath();
                if (path.startsWith(root + File.separator)) {
                    String rest = path.substring(root.length() + 1);
                    return new Uri.Builder().scheme("content").authority(authority)
                            .encodedPath("/" + names[i] + "/" + Uri.encode(rest, "/")).build();
                }
            }
            throw new IllegalArgumentException("Failed to find configured root that contains " + path);
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
        }
    }
}
