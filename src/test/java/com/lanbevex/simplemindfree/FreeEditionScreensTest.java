/*
 * Checks the free edition's upgrade screen and its transfer screen. The upgrade test counts the
 * feature rows, expects the restore item to be hidden, and expects the upgrade button to open the
 * paid edition's store page while the app stays free. The transfer test passes the paid edition's
 * map keys in the pro-ids extra. When every local map is listed, the screen closes at once. When
 * one map is missing, the screen stays open, and its button starts the paid edition's import
 * activity and then closes it.
 */
package com.lanbevex.simplemindfree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.lanbevex.simplemind.DocumentEntry;
import com.lanbevex.simplemind.DocumentStore;
import com.lanbevex.simplemind.MainApplication;

/** The free edition's own screens: the upgrade screen and the transfer to the paid edition. */
@RunWith(RobolectricTestRunner.class)
public class FreeEditionScreensTest {

    @Test
    public void theUpgradeScreenListsTheFeaturesAndItsButtonOpensTheStorePage() {
        InAppPurchaseActivity screen = Robolectric.buildActivity(InAppPurchaseActivity.class).setup().get();
        ListView features = screen.findViewById(R.id.features_list);
        // Ten rows, with the folders feature as the last one, at index 9.
        assertEquals(10, features.getAdapter().getCount());
        assertEquals(screen.getString(R.string.app_feature_organize_in_folders), features.getAdapter().getItem(9));
        assertFalse(screen.getToolbar().getMenu().findItem(R.id.restore_previous_purchase).isVisible());

        screen.findViewById(R.id.upgrade_button).performClick();
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.lanbevex.simplemindpro", store.getDataString());
        assertTrue(MainApplication.isFreeEdition()); // nothing unlocks
    }

    @Test
    public void theTransferIsOfferedOnlyWhenAMapIsMissingInTheOtherEdition() {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // as on a device
        // Two maps exist locally, so both keys must be in the list for nothing to count as
        // missing.
        DocumentEntry plan = DocumentStore.getInstance().createDocument(null);
        DocumentEntry idea = DocumentStore.getInstance().createDocument(null);
        ArrayList<String> held = new ArrayList<>();
        held.add(plan.getKey());
        held.add(idea.getKey());
        Intent all = new Intent().putStringArrayListExtra("pro-ids", held);
        // isFinishing right after setup means the screen closed itself because there was nothing
        // to transfer.
        assertTrue(Robolectric.buildActivity(TransferActivity.class, all).setup().get().isFinishing());

        // Dropping idea's key makes idea the one map missing from the paid edition.
        held.remove(idea.getKey());
        TransferActivity screen = Robolectric.buildActivity(TransferActivity.class, new Intent().putStringArrayListExtra("pro-ids", held)).setup().get();
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.transfer_button).performClick();
        Intent transfer = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.lanbevex.simplemindpro.SimpleMindProImportActivity", transfer.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
