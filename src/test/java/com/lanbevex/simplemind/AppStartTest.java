package com.lanbevex.simplemind;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.lanbevex.simplemind.MindMapEditor.FileType;
import com.lanbevex.simplemindfree.SimpleMindFreeApp;

import unnamed.PatternRegistry;

/** SimpleMindFreeApp.onCreate, which Robolectric runs as Android does before each test. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void theApplicationStartsWhole() throws Exception {
        assertTrue(MainApplication.instance instanceof SimpleMindFreeApp);
        MindMapEditor editor = new MindMapEditor(ImageCache.getAppCache());
        for (FileType type : FileType.values())
            if (type != FileType.UnsupportedFile && type != FileType.SimpleMindXArchive)
                assertNotNull(type.name(), FormatRegistry.getInstance().getWriter(editor, type));
        for (FileType type : new FileType[] { FileType.SimpleMindX, FileType.OpmlFile, FileType.FreeMindFile, FileType.TextOutline })
            assertNotNull(type.name(), FormatRegistry.getInstance().getReader(editor, new ByteArrayInputStream(new byte[0]), type));
        assertEquals(17, StyleManager.getInstance().allStyles.size());
        assertTrue(StyleManager.getInstance().findStyle("system.pastel", false) instanceof PastelTheme);
        assertNotNull(PatternRegistry.getInstance().findPattern(".system.dust_scratches"));
        assertNotNull(ModelRegistry.getInstance().findLocal());
        assertEquals(0, DocumentStore.getInstance().getDocumentCount());

        // The first start imports the welcome map (raw/welcome_document) into the store.
        DocumentEntry welcome = SampleDocuments.loadWelcomeDocument(false);
        assertEquals(MainApplication.getAppContext().getString(unnamed.ResourceIds.sample_welcome), welcome.getText());
        // Open it; this test's own call puts the app past the installer check: the editor screen
        // records the installer there, and this says it is the store the check expects.
        DocumentManager.getInstance().currentGuid = DocumentManager.getInstance().lastProviderName;
        assertTrue(DocumentManager.getInstance().openByGuid(welcome.getKey(), null));
        DocumentManager.getInstance().saveHistory();
        DocumentStore.saveIfDirty();

        // The next start scans the store's files and reopens the map from the history.
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(1, DocumentStore.getInstance().getDocumentCount());
        assertEquals(welcome.getText(), DocumentStore.getInstance().findDocument(welcome.getKey()).getText());
        assertEquals(welcome.getKey(), DocumentManager.getInstance().getCurrentDocument().getPath());
    }
}
