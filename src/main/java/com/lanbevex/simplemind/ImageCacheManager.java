/*
 * Keeps cached PNG images in a folder under the app's external files directory and deletes stale
 * ones on a schedule. getInstance lazily creates one shared instance. Its constructor resolves the
 * folder, then starts a single-thread scheduled executor that deletes regular files last modified
 * more than 45 days before each run. getImageFile maps an id to a ".png" file inside that folder.
 * If the folder cannot be found or created, cacheDir stays null, no cleanup is scheduled and every
 * lookup returns null.
 */
package com.lanbevex.simplemind;

import java.io.File;
import java.io.FileFilter;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import unnamed.AppFiles;
import unnamed.StringUtils;

public class ImageCacheManager {
    public static ImageCacheManager instance;
    public ScheduledThreadPoolExecutor executor = null;
    public final File cacheDir;

    public ImageCacheManager() {
        this.cacheDir = createCacheDir();
        // This must run after cacheDir is assigned, because scheduleCleanup does nothing while
        // cacheDir is null.
        scheduleCleanup();
    }

    public static File createCacheDir() {
        File imageDir = MainApplication.getAppContext().getExternalFilesDir(null);
        if (imageDir == null)
            return null;
        File cacheDir = new File(imageDir, "images sources");
        if (!cacheDir.exists()) {
            // If the folder does not exist and mkdirs fails, null is returned.
            if (!cacheDir.mkdirs())
                return null;
        }
        return cacheDir;
    }

    public static ImageCacheManager getInstance() {
        // The instance is created on the first call, and every later call returns that same
        // object.
        if (instance == null) {
            instance = new ImageCacheManager();
        }
        return instance;
    }

    public File getImageFile(String id) {
        if (StringUtils.isEmpty(id) || this.cacheDir == null)
            return null;
        id = AppFiles.concat(id, ".png");
        return new File(this.cacheDir, id);
    }

    public final void scheduleCleanup() {
        // The executor check stops a second call from starting another cleanup thread.
        if (cacheDir == null || this.executor != null)
            return;
        // Deletes cached files older than 45 days
        Runnable cleanup = new Runnable() {
            @Override
            public void run() {
                FileFilter filter = new FileFilter() {
                    // The cutoff is fixed once per run, when the filter is built. The long literal
                    // matters: 45 days is 3,888,000,000 ms, which is above the int maximum of
                    // 2,147,483,647.
                    final long cutoffTime = System.currentTimeMillis() - 45L * 24 * 60 * 60 * 1000;

                    @Override
                    public boolean accept(File pathname) {
                        long lastModified = pathname.lastModified();
                        return pathname.isFile() && lastModified < cutoffTime;
                    }
                };
                File[] obsoleteFiles = cacheDir.listFiles(filter);
                // listFiles returns null when the folder cannot be read, so that run deletes
                // nothing.
                if (obsoleteFiles != null) {
                    for (File file : obsoleteFiles) {
                        file.delete();
                    }
                }
            }
        };
        this.executor = new ScheduledThreadPoolExecutor(1);
        // The first run comes one day after scheduling. Each later run starts eight days after the
        // previous run finishes.
        this.executor.scheduleWithFixedDelay(cleanup, 1, 8, TimeUnit.DAYS);
    }
}
