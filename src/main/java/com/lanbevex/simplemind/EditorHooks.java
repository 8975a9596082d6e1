/*
 * Defines the callbacks an editor host receives about modification state, titles, the open map,
 * file entry changes and save mode, plus a do-nothing implementation kept in a shared static
 * default.
 */
package com.lanbevex.simplemind;

public class EditorHooks {
    public interface EditorCallbacks {
        boolean isModified();
        void setCustomTitle(String a_title_);
        MindMapEditor getMindMap();
        void onChanged(FileEntry a_entry_);
        void onItemAdded(FileEntry a_entry_);
        void onItemRemoved(FileEntry a_entry_);
        enum SaveMode { Default, AutoSave};
        void setSaveMode(SaveMode a_mode_);
    };
    public static class NullEditorHooks implements EditorCallbacks {

        @Override
        public boolean isModified() { return false; }

        @Override
        public void setCustomTitle(String a_title_) { }

        @Override
        public MindMapEditor getMindMap() { return null; }

        @Override public void onChanged(FileEntry a_entry_) { }
        @Override public void onItemAdded(FileEntry a_entry_) { }
        @Override
        public void onItemRemoved(FileEntry a_entry_) { }
        @Override
        public void setSaveMode(SaveMode a_mode_) {}
    };

    /**
     * This is a mutable static default. Until it is replaced, getMindMap through it yields null
     * and isModified yields false, so callers must cope with both.
     */
    public static EditorCallbacks defaultHooks = new NullEditorHooks();
}
