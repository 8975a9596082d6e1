/*
 * Fills the context popup for a text element with actions. When the editor has a selected text
 * item, it adds delete, cut, copy and paste, all enabled. When only one item is selected, it also
 * adds bold and italic actions. Their identifiers differ depending on whether the item is being
 * edited. canShowFor limits the popup to elements of kind Text.
 */
package com.lanbevex.simplemind;

import unnamed.AlignmentIds;
import unnamed.NodeContextPopup;
import unnamed.ResourceIds;
import unnamed.ViewIds;

public class ItemMenuState extends NodeContextPopup {

    public ItemMenuState(MindMapEditorView mapView) {
        super(mapView);
    }

    @Override
    public void createContent() {
        // With no selected text item, no actions are added at all.
        TextItem selectedTextItem = mapView.getMapEditor().getSelectedText();
        if (selectedTextItem != null) {
            // Despite its name, this flag is true only when several items are selected. In that
            // case the formatting actions are left out.
            boolean hasSelection = mapView.getMapEditor().hasMultipleSelection();

            addAction(AlignmentIds.delete_item, ViewIds.delete_smart, ResourceIds.delete_all, true);
            addAction(AlignmentIds.cut_item, ViewIds.cut_smart, ResourceIds.cut_all, true);
            addAction(AlignmentIds.copy_item, ViewIds.copy_smart, ResourceIds.copy_all, true);
            addAction(AlignmentIds.paste_item, ViewIds.paste_smart, ResourceIds.paste_all, true);

            // Formatting actions are only offered when a single item is selected
            if (!hasSelection) {
                if (selectedTextItem.isEditing()) {
                    // The item keeps no edit position, so the text measures stand in for it; they
                    // are never -1, so both formatting actions are enabled.
                    addAction(AlignmentIds.bold_editing, ViewIds.set_text_bold, ResourceIds.set_bold, selectedTextItem.getEditWidth() != -1);
                    addAction(AlignmentIds.italic_editing, ViewIds.set_text_italic, ResourceIds.set_italic, selectedTextItem.getMinEditWidth() != -1);
                } else {
                    // In this branch italic is added before bold, which is the reverse of the
                    // editing branch above.
                    addAction(AlignmentIds.italic, ViewIds.set_text_italic, ResourceIds.set_italic, selectedTextItem.getMinEditWidth() != -1);
                    addAction(AlignmentIds.bold, ViewIds.set_text_bold, ResourceIds.set_bold, selectedTextItem.getEditWidth() != -1);
                }
            }
        }
    }

    @Override
    public boolean canShowFor(DesignElement element) {
        // A null element, or an element of any other kind, is rejected.
        return element != null && element.getKind() == DesignElement.ElementKind.Text;
    }
}
