package com.antafunny.burstcamera;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.content.SharedPreferences;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Where pictures and videos are saved. */
public class StorageUtils {
    static final String SAF_TREE_KEY = "preference_save_location_saf";
    private final Context context;
    private int fileCounter;

    StorageUtils(Context context) {
        this.context = context;
    }

    /**
     * The folder of preference_save_location (a name under DCIM, or an absolute path), or, with
     * preference_using_saf, the folder of the chosen storage access framework tree on the primary
     * volume.
     */
    public File getImageFolder() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String tree = preferences.getString(SAF_TREE_KEY, null);
        if (preferences.getBoolean("preference_using_saf", false) && tree != null) {
            String documentId = DocumentsContract.getTreeDocumentId(Uri.parse(tree));
            int colon = documentId.indexOf(':');
            return new File(Environment.getExternalStorageDirectory(), documentId.substring(colon + 1));
        }
        String location = preferences.getString("preference_save_location", "Camera");
        if (location.startsWith("/")) {
            return new File(location);
        }
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), location);
    }

    /** A new file in the image folder, such as IMG_20260101_120000_3.jpg; the folder is made. */
    public synchronized File createOutputFile(String prefix, String extension) {
        File folder = getImageFolder();
        folder.mkdirs();
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return new File(folder, prefix + stamp + "_" + (++fileCounter) + "." + extension);
    }
}
