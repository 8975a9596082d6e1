/*
 * Fills the toolbar shown for a selected Image element, and adds nothing when the editor reports
 * no selected image. The link, shape, image and full-size actions always appear, while the next
 * and previous move actions and two further image commands appear only for a single selection. The
 * full-size action keeps one command id and swaps its icon and title to match the image's current
 * state.
 */
package com.lanbevex.simplemind;

import unnamed.AlignmentIds;
import unnamed.NodeContextPopup;
import unnamed.ResourceIds;
import unnamed.ViewIds;

public class ImageToolbarBuilder extends NodeContextPopup {
    public ImageToolbarBuilder(MindMapEditorView container)
    {
        super(container);
    }
    @Override
    public void createContent() {
        ImageElement image = mapView.getMapEditor().getSelectedImage();
        if( image != null )
        {
            final boolean isMultiSelect = mapView.getMapEditor().hasMultipleSelection();
            addAction(AlignmentIds.link_command_icon, ViewIds.link_command, ResourceIds.link_command_title, true);
            addAction(AlignmentIds.shape_command_icon, ViewIds.shape_command, ResourceIds.shape_command_title, true);
            addAction(AlignmentIds.image_command_icon, ViewIds.image_command, ResourceIds.image_command_title, true);
            if( !isMultiSelect )
            {
                // The last argument is false when getSecondaryIndex or getPrimaryIndex returns -1.
                addAction(AlignmentIds.move_to_next_icon, ViewIds.move_to_next, ResourceIds.move_to_next_title, image.getSecondaryIndex() != -1);
                addAction(AlignmentIds.move_to_previous_icon, ViewIds.move_to_previous, ResourceIds.move_to_previous_title, image.getPrimaryIndex() != -1);
            }
            // Both branches use toggle_full_size, so the handler flips the state and only the icon
            // and title show which way the toggle goes.
            if (image.isFullSize())
                addAction(AlignmentIds.full_size_off_icon, ViewIds.toggle_full_size, ResourceIds.full_size_off_title, true);
            else
                addAction(AlignmentIds.full_size_on_icon, ViewIds.toggle_full_size, ResourceIds.full_size_on_title, true);
            if( !isMultiSelect )
            {
                addAction(AlignmentIds.image_command_2_icon, ViewIds.image_command_2, ResourceIds.image_command_2_title, true);
                addAction(AlignmentIds.image_command_3_icon, ViewIds.image_command_3, ResourceIds.image_command_3_title, true);
            }
        }
    }

    @Override
    public boolean canShowFor(DesignElement selectedItem) {
        return selectedItem != null && selectedItem.getKind() == DesignElement.ElementKind.Image;
    }
}
