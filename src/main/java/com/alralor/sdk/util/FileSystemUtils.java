package com.alralor.sdk.util;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FileSystemUtils {
    private final Context mContext;

    public FileSystemUtils(Context context) {
        mContext = context;
    }

    /**
     * A file in the app's cache dir named after a hash of the url, so one url always maps to the
     * same file.
     */
    public String getFilePathForUrl(String url) {
        String name = UUID.nameUUIDFromBytes(url.getBytes(StandardCharsets.UTF_8)).toString();
        return new File(mContext.getCacheDir(), name).getAbsolutePath();
    }
}
