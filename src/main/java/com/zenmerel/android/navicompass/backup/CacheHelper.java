/*
 * Wipes the app cache; the static clearCache delegates to one shared CacheCleaner instance.
 */
package com.zenmerel.android.navicompass.backup;

import android.content.Context;

import kotlin.io.FilesKt;

public final class CacheHelper {

    public static final CacheCleaner cleaner = new CacheCleaner();

    public static final class CacheCleaner {

        private CacheCleaner() {}

        public final void clearCache(Context context) {
            FilesKt.deleteRecursively(context.getCacheDir());
            // deleteRecursively removes the cache directory itself, so it is recreated empty here.
            context.getCacheDir().mkdirs();
        }
    }

    public static final void clearCache(Context context) {
        cleaner.clearCache(context);
    }
}
