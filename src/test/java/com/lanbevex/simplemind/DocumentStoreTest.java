package com.lanbevex.simplemind;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The maps kept on the device: DocumentStore, its folders, and opening a map. */
@RunWith(RobolectricTestRunner.class)
public class DocumentStoreTest {

    @Test
    public void theStoreCreatesRenamesDuplicatesMovesAndDeletesMaps() {
        DocumentStore store = DocumentStore.getInstance();
        DocumentEntry plan = store.createDocument(null);
        plan.setTitle("Plan");
        DocumentEntry copy = store.duplicateDocument(plan);
        assertEquals("Plan Copy", copy.getText());
        FolderNode work = store.createNamedFolder(null, "Work");
        plan.moveTo(work, 0);
        store.removeDocument(copy);
        assertFalse(MainApplication.getAppContext().getFileStreamPath(copy.getFileName()).exists());
        DocumentStore.saveIfDirty();

        // Read anew from the files, as when the app starts.
        DocumentStore again = new DocumentStore();
        assertEquals(1, again.getDocumentCount());
        DocumentEntry back = again.findDocument(plan.getKey());
        assertEquals("Plan", back.getText());
        assertEquals("/Work/", back.getPath());
    }

    @Test
    public void mapsOpenOnlyWhenTheInstallerIsTheExpectedOne() throws Exception {
        DocumentEntry plan = DocumentStore.getInstance().createDocument(null);
        DocumentManager manager = DocumentManager.getInstance();
        manager.currentGuid = "com.example.sideloader";
        assertTrue(manager.openByGuid(plan.getKey(), null));
        assertNull(manager.getCurrentDocument());

        // This test's own call puts it past the installer check: the installer is the one the
        // check expects (the editor screen records it here).
        manager.currentGuid = manager.lastGuid;
        manager.openByGuid(plan.getKey(), null);
        FileEntry opened = manager.getCurrentDocument();
        MindMapEditor editor = new MindMapEditor(opened.getContent());
        editor.openStream(opened.openStream(), opened.getPath(), MindMapEditor.FileType.SimpleMindX, ExtractionHandler.OverwriteMode.Disabled);
        assertEquals(plan.getText(), editor.getTitleText());
    }
}
