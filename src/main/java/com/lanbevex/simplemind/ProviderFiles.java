/*
 * Static helpers find and delete a "providers" folder under the app's external files directory.
 * The abstract constructor passes null to StorageProvider.
 */
package com.lanbevex.simplemind;

import java.io.File;

import unnamed.AppFiles;

public abstract class ProviderFiles
        extends StorageProvider {

    // region Static access methods

    public static File getProvidersDir() {
        File rootDir = MainApplication.getAppContext().getExternalFilesDir(null);
        // getExternalFilesDir can return null when external storage is unavailable; then this
        // returns null and deleteProviders does nothing.
        return (rootDir == null) ? null : new File(rootDir.getAbsolutePath()
                + File.separatorChar + "providers");
    }

    public static void deleteProviders() {
        File directory = getProvidersDir();
        if ((directory != null) && directory.exists())
            AppFiles.deleteRecursively(directory);
    }

    // endregion

    protected ProviderFiles() {
        super(null);
    }

}
