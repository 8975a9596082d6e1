/*
 * Exports the DocumentStore as a zip file in the scratch directory and hands it to another app,
 * either through the share chooser or by launching a named activity in another package. Both paths
 * check external storage, export, treat a zero count as an error, build a FileProvider URI with
 * read permission and report failures as long toasts. Whether this context is an Activity decides
 * if launched intents need a new task.
 */
package com.lanbevex.simplemind;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import unnamed.AppFiles;
import unnamed.FileProviderBase;
import unnamed.ResourceIds;

public class StoreTransferHelper {
    /**
     * Used for resources, toasts and starting activities; when it is not an Activity, intents get
     * FLAG_ACTIVITY_NEW_TASK.
     */
    public final Context context;

    public StoreTransferHelper(Context context) {
        this.context = context;
    }

    /**
     * Always built from the application context and the app's provider authority, not from
     * this.context.
     */
    public final Uri fileUri(File location) {
        Context application = MainApplication.getAppContext();
        return FileProviderBase.getUriForFile(application, MainApplication.getFileProviderAuthority(), location);
    }

    public final boolean checkStorageAvailable() {
        // Shows an error toast and returns false when external storage isn't mounted.
        if (!AppFiles.isExternalStorageMounted()) {
            showError(getString(ResourceIds.storage_unavailable));
            return false;
        } else {
            return true;
        }
    }

    public void shareStore() {
        if (!checkStorageAvailable()) return;

        File scratchDir = MainApplication.getScratchDir(MainApplication.getAppContext());
        // Without a scratch directory the call returns quietly, with no message.
        if (scratchDir == null) return;

        File tempFile = new File(scratchDir, "SimpleMindFull_Transfer.smmstore");
        try {
            // A count of zero or less is turned into an IOException, so an empty store and a
            // failed export share the same error path.
            int exportCount = DocumentStore.getInstance().exportZip(tempFile);
            if (exportCount <= 0) {
                throw new IOException(getString(ResourceIds.transfer_no_maps));
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            showError(getString(ResourceIds.transfer_export_failed) + "\n" + ex.getLocalizedMessage());
            return;
        }

        Uri exportUri = fileUri(tempFile);
        Intent exportIntent = new Intent(Intent.ACTION_SEND);
        String mimeType = "application/smmstore";
        // setFlags replaces all flags, so it must run before addNewTaskFlag or the new-task flag
        // would be cleared.
        exportIntent.setType(mimeType);
        exportIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "SimpleMind Mind Map" +
                " Store");
        exportIntent.putExtra(android.content.Intent.EXTRA_STREAM, exportUri);
        exportIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        addNewTaskFlag(exportIntent);
        String title = getString(ResourceIds.share_chooser_title);
        Intent chooserIntent = Intent.createChooser(exportIntent, title);
        context.startActivity(chooserIntent);
    }

    public final void addNewTaskFlag(Intent intent) {
        // Starting an activity from a non-activity context requires a new task
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }

    public final String getString(int resourceId) {
        return context.getResources().getString(resourceId);
    }

    public final void showError(String text) {
        // The error title goes on its own line above the detail.
        String message = getString(ResourceIds.transfer_error_title) + "\n" + text;
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public void importIntoPro() {
        if (!checkStorageAvailable()) return;

        File scratchDir = MainApplication.getScratchDir(MainApplication.getAppContext());
        if (scratchDir == null) return;

        File tempFile = new File(scratchDir, "SimpleMindFree_Transfer.smmstore");
        try {
            int exportCount = DocumentStore.getInstance().exportZip(tempFile);
            if (exportCount <= 0) {
                throw new IOException(getString(ResourceIds.transfer_free_no_maps));
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            showError(getString(ResourceIds.transfer_free_export_failed) + "\n" + ex.getLocalizedMessage());
            return;
        }

        Uri exportUri = fileUri(tempFile);
        Intent exportIntent = new Intent(Intent.ACTION_VIEW);
        addNewTaskFlag(exportIntent);

        // An explicit class name means only that activity can receive the intent; if its package
        // is missing, startActivity throws ActivityNotFoundException.
        exportIntent.setClassName("com.lanbevex.simplemindpro",
                "com.lanbevex.simplemindpro.SimpleMindProImportActivity");
        String mimeType = "application/smmstore";
        exportIntent.setDataAndType(exportUri, mimeType);
        exportIntent.putExtra("free-transfer-direct-import", true);
        // addFlags is used here, so the new-task flag added above is kept.
        exportIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            context.startActivity(exportIntent);
        } catch (ActivityNotFoundException e) {
            // A missing target app gets its own message instead of the generic error.
            Toast.makeText(context, getString(ResourceIds.pro_app_not_installed), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
            showError(getString(ResourceIds.pro_import_failed) + e.getLocalizedMessage());
        }
    }
}
