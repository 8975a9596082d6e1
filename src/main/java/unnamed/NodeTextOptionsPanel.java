/*
 * Drives the text options panel of an edit toolbar for either a mind-map node or a node group.
 * bind switches the panel to the selected kind: title, icon button images, size table and which
 * toggle buttons show. refresh copies the item's current values into the controls. Both use the
 * views that findViews looks up, so findViews has to run before them. Every control listener
 * writes back through getModel(), and updateDepth keeps the radio listeners quiet while bind and
 * refresh set controls from code.
 */
package unnamed;

import android.graphics.drawable.BitmapDrawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanbevex.simplemind.DesignElement;
import com.lanbevex.simplemind.DesignElement.ElementKind;
import com.lanbevex.simplemind.MindNode;
import com.lanbevex.simplemind.NodeGroupItem;
import com.lanbevex.simplemind.ResourceMapper;

import java.util.Locale;

public class NodeTextOptionsPanel extends OptionsPanel {
    /**
     * Text height steps for nodes, in ascending order; indexOfSize relies on that order to snap
     * any height to the first entry at or above it.
     */
    public static final float[] NODE_SIZES = new float[]{
            0.0f, 0.5f, 1.0f, 1.5f, 2.0f, 2.5f, 3.0f, 4.0f, 5.0f, 6.0f, 7.0f
    };

    /**
     * Stroke width steps for groups, also ascending, with a longer range than the node table.
     */
    public static final float[] GROUP_SIZES = new float[]{
            0.0f, 1.0f, 1.5f, 2.0f, 2.5f, 3.0f, 4.0f, 5.0f, 6.0f, 7.0f, 8.0f, 9.0f, 10f, 11f, 12f
    };

    public ElementKind itemType;
    /**
     * Holds whichever table matches the bound kind; sizeIndex is an index into this array, set by
     * indexOfSize.
     */
    public float[] sizeValues = NODE_SIZES;
    /**
     * Currently checked node icon id, or -1 after a reset so that the next setNodeIconId call
     * re-checks a button.
     */
    public int nodeIconId;
    /**
     * Currently checked group icon id, or -1 after a reset so that the next setGroupIconId call
     * re-checks a button.
     */
    public int groupIconId;
    /**
     * Icon ids behind the three shared radio buttons, in button order; the last slot is
     * overwritten when an unlisted icon has to be shown.
     */
    public int[] nodeIconIds;
    public int[] groupIconIds;
    /**
     * Starts at -1 so that the first setAlignIndex call checks a button.
     */
    public int alignIndex;
    /**
     * The table entry last shown, not the raw value passed in; bind sets it to -1 so the next
     * refresh rewrites the label.
     */
    public float sizeValue;
    public int sizeIndex;

    /**
     * Count of updates from code in progress. The radio group listeners send changes to the model
     * only while it is zero, so buttons checked from bind or refresh do not come back as user
     * edits.
     */
    public int updateDepth;

    public TextView titleView;
    public RadioGroup nodeIconGroup;
    public ImageButton pinButton;
    public ImageButton menuButton;
    public ImageButton lockButton;
    public SizeControls sizeControls;
    public RadioGroup alignGroup;
    public ImageButton linkButton;

    public NodeTextOptionsPanel(EditToolbar parent) {
        super(parent);
        resetNodeIconButtons();
        alignIndex = -1;
        sizeValue = -1;
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.nodeTextOptionsPanel;
    }

    @Override
    public void initialize() {
        // Default icon ids for the three radio buttons of each kind; setNodeIconId and
        // setGroupIconId may later replace the last entry.
        itemType = ElementKind.Nothing;
        nodeIconIds = new int[3];
        nodeIconIds[0] = 2;
        nodeIconIds[1] = 1;
        nodeIconIds[2] = 11;
        groupIconIds = new int[3];
        groupIconIds[0] = 0;
        groupIconIds[1] = 6;
        groupIconIds[2] = 1;
    }

    @Override
    public void bind(DesignElement item) {
        if (item == null)
            return;

        itemType = item.getKind();

        // Raised across the whole switch so that image and selection changes made here cannot fire
        // model updates.
        ++updateDepth;
        switch (itemType) {
            case Node: {
                titleView.setText(getResources().getString(ResourceIds.nodeTextTitle));
                resetNodeIconButtons();
                sizeValues = NODE_SIZES;
                // Forces the next setSizeValue to recompute, because the previous value may have
                // been snapped to the other table.
                sizeValue = -1;
            }
            break;

            case NodeGroup: {
                titleView.setText(getResources().getString(ResourceIds.groupTextTitle));
                resetGroupIconButtons();
                sizeValues = GROUP_SIZES;
                sizeValue = -1;
            }
            break;
        }
        // Pin, link and lock apply only to nodes; for groups or any other kind they are hidden.
        setButtonVisible(pinButton, itemType == ElementKind.Node);
        setButtonVisible(linkButton, itemType == ElementKind.Node);
        setButtonVisible(lockButton, itemType == ElementKind.Node);
        --updateDepth;
    }

    @Override
    public void refresh(DesignElement item, boolean canModify) {
        if (item == null)
            return;

        // Without canEdit every control below stays disabled, whatever the caller allows.
        canModify = canModify && canEdit;

        ++updateDepth;
        switch (item.getKind()) {
            case Node: {
                MindNode node = (MindNode) item;

                // For a node, the icon group reflects the shape, the align group the fill color
                // value and the size controls the text height.
                setNodeIconId(node.getStyle().getShape());
                setAlignIndex(node.getStyle().getFillColor());
                setSizeValue(node.getTextHeight());

                // Each toggle button is enabled only if its flag applies to this node
                int stateFlags = node.getStyle().getFlags();

                // These bits match the ones the pin (64), link (256) and lock (128) listeners
                // clear.
                pinButton.setEnabled(canModify && (stateFlags & 64) != 0);
                linkButton.setEnabled(canModify && (stateFlags & 256) != 0);
                lockButton.setEnabled(canModify && (stateFlags & 128) != 0);
            }
            break;

            case NodeGroup: {
                NodeGroupItem group = (NodeGroupItem) item;
                // For a group, the same controls show fill mode, shadow mode and stroke width.
                setGroupIconId(group.getSettings().getFillMode());
                setAlignIndex(group.getSettings().getShadowMode());
                setSizeValue(group.getSettings().getStrokeWidth());
            }
            break;
        }
        OptionsPanel.setGroupEnabled(nodeIconGroup, canModify);
        menuButton.setEnabled(canModify);
        OptionsPanel.setGroupEnabled(alignGroup, canModify);
        // Step buttons turn off at the table ends. For example, with GROUP_SIZES (15 entries) and
        // sizeIndex 14, increase is disabled while decrease stays on.
        sizeControls.getIncreaseButton().setEnabled(canModify && sizeIndex < sizeValues.length - 1);
        sizeControls.getDecreaseButton().setEnabled(canModify && sizeIndex > 0);
        --updateDepth;
    }

    /**
     * Lists icon ids 0 through 11 as item ids in menu group 1, tinted with the panel's icon tint,
     * and checks the one equal to nodeIconId. The click handler in findViews sends the item id to
     * the model as the new icon.
     */
    public final void fillNodeIconMenu(Menu m) {
        for (int i = 0; i <= 11; ++i) {
            BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(ResourceMapper.getThemeLabel(i));
            DrawableUtils.applyTint(drawable, getIconTint());
            MenuItem item = m.add(1, i, 0, ResourceMapper.getThemeIcon(i)).setIcon(drawable);
            if (i == nodeIconId) {
                item.setChecked(true);
            }
        }
        // Makes the group exclusive-checkable, so only the current icon shows a check mark.
        m.setGroupCheckable(1, true, true);
    }

    /**
     * Same as fillNodeIconMenu but for the eight group icons 0 through 7, checked against
     * groupIconId.
     */
    public final void fillGroupIconMenu(Menu m) {
        for (int i = 0; i <= 7; ++i) {
            BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(ResourceMapper.getStyleLabel(i));
            DrawableUtils.applyTint(drawable, getIconTint());
            MenuItem item = m.add(1, i, 0, ResourceMapper.getFontLabel(i)).setIcon(drawable);
            if (i == groupIconId) {
                item.setChecked(true);
            }
        }
        m.setGroupCheckable(1, true, true);
    }

    @Override
    public void findViews() {
        View mView = getPanelView();
        titleView = (TextView) mView.findViewById(ViewIds.titleText);
        nodeIconGroup = (RadioGroup) mView.findViewById(ViewIds.iconGroup);
        setupNodeIconGroup();
        pinButton = (ImageButton) mView.findViewById(ViewIds.pinButton);
        // Without canEdit the pin button is hidden and never gets a listener; lock and link below
        // follow the same rule.
        if (canEdit) {
            styleButton(pinButton);
            pinButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getModel().setItemAlpha(64);
                }
            });
        } else
            hideButton(pinButton);
        // The icon menu button is wired whatever canEdit says; refresh disables it when editing is
        // not allowed.
        menuButton = makeButton((ImageButton) mView.findViewById(ViewIds.iconMenuButton));
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on each click, so its check mark reflects the current icon
                // id and item kind.
                PopupMenu popup = new PopupMenu(getContext(), menuButton);
                Menu m = popup.getMenu();
                // Anything that is not a node gets the group list, including ElementKind.Nothing.
                if (itemType == ElementKind.Node)
                    fillNodeIconMenu(m);
                else
                    fillGroupIconMenu(m);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        getModel().setIcon(item.getItemId());
                        return true;
                    }
                });
                OptionsPanel.showPopup(popup);
                popup.show();
            }
        });
        sizeControls = createSizeControls((LinearLayout) mView.findViewById(ViewIds.sizeControls));
        // Needs sizeControls, which is assigned on the line above.
        setupSizeButtons();
        lockButton = (ImageButton) mView.findViewById(ViewIds.lockButton);
        if (canEdit) {
            styleButton(lockButton);
            lockButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getModel().setItemAlpha(128);
                }
            });
        } else
            hideButton(lockButton);
        ImageView iv = (ImageView) mView.findViewById(ViewIds.alignImage);
        setupImageView(iv);
        alignGroup = (RadioGroup) mView.findViewById(ViewIds.alignGroup);
        setupAlignGroup();
        linkButton = (ImageButton) mView.findViewById(ViewIds.linkButton);
        if (canEdit) {
            styleButton(linkButton);
            linkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getModel().setItemAlpha(256);
                }
            });
        } else
            hideButton(linkButton);
    }

    /**
     * Returns the first index whose table value is at or above sizeValue, else the last index.
     * With NODE_SIZES, 1.2 gives 3 (1.5), 7.0 gives 10, and 9.0 also gives 10, clamped to 7.0.
     */
    public final int indexOfSize(float sizeValue) {
        for (int i = 0; i < sizeValues.length; ++i) {
            if (sizeValues[i] >= sizeValue) {
                return i;
            }
        }
        return sizeValues.length - 1;
    }

    /**
     * Adds one radio button per entry of nodeIconIds; group mode reuses these same buttons by
     * swapping their images.
     */
    public final void setupNodeIconGroup() {
        for (int i : nodeIconIds) {
            addRadioButton(nodeIconGroup, ResourceMapper.getThemeLabel(i));
        }
        layoutRadioGroup(nodeIconGroup);
        nodeIconGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (updateDepth == 0) {
                    int index = indexOfCheckedButton(nodeIconGroup);
                    // The bounds test uses nodeIconIds.length for both kinds, which holds because
                    // both id arrays have three entries.
                    if (index >= 0 && index < nodeIconIds.length) {
                        int newId;
                        // The same button maps to a node or a group icon id depending on the bound
                        // kind. For example, with the default ids the second button sends 1 for a
                        // node and 6 for a group.
                        if (itemType == ElementKind.Node)
                            newId = nodeIconIds[index];
                        else
                            newId = groupIconIds[index];
                        getModel().setIcon(newId);
                    }
                }
            }
        });
    }

    public final void setupSizeButtons() {
        sizeControls.getIncreaseButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps one table entry. sizeIndex itself changes only when the controller's
                // update comes back through refresh.
                if (sizeIndex < sizeValues.length - 1) {
                    float newValue = sizeValues[sizeIndex + 1];
                    getModel().setLineWidth(newValue);
                }
            }
        });
        sizeControls.getDecreaseButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sizeIndex > 0) {
                    float newValue = sizeValues[sizeIndex - 1];
                    getModel().setLineWidth(newValue);
                }
            }
        });
    }

    /**
     * Four fixed buttons; the position of the checked button, 0 to 3, is the value sent to
     * setAlignment.
     */
    public final void setupAlignGroup() {
        addRadioButton(alignGroup, DrawableIds.alignFirst);
        addRadioButton(alignGroup, DrawableIds.alignSecond);
        addRadioButton(alignGroup, DrawableIds.alignThird);
        addRadioButton(alignGroup, DrawableIds.alignFourth);
        layoutRadioGroup(alignGroup);
        alignGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (updateDepth == 0) {
                    int index = indexOfCheckedButton(alignGroup);
                    if (index >= 0) {
                        getModel().setAlignment(index);
                    }
                }
            }
        });
    }

    /**
     * Repaints the shared radio buttons with group images and clears groupIconId so that the next
     * setGroupIconId re-checks.
     */
    public final void resetGroupIconButtons() {
        for (int i = 0; i < groupIconIds.length; ++i)
            setRadioButtonImage(nodeIconGroup, i, ResourceMapper.getStyleLabel(groupIconIds[i]));
        groupIconId = -1;
    }

    public final void resetNodeIconButtons() {
        for (int i = 0; i < nodeIconIds.length; ++i)
            setRadioButtonImage(nodeIconGroup, i, ResourceMapper.getThemeLabel(nodeIconIds[i]));
        nodeIconId = -1;
    }

    /**
     * Snaps the value to the current table and shows it without decimals when it is whole. For
     * example, 2.0 shows "2", and 1.2 snaps to 1.5 and shows "1.5". Locale.US keeps a dot as the
     * decimal separator.
     */
    public final void setSizeValue(float newValue) {
        if (sizeValue != newValue) {
            sizeIndex = indexOfSize(newValue);
            sizeValue = sizeValues[sizeIndex];
            String fmt = Math.floor(sizeValue) == sizeValue ? "%.0f" : "%.1f";
            sizeControls.getValueView().setText(String.format(Locale.US, fmt, sizeValue));
        }
    }

    /**
     * With the default ids {0, 6, 1}, id 6 checks the second button. Id 4 is not listed, so it
     * overwrites the third slot, repaints that button and checks it.
     */
    public final void setGroupIconId(int newIconId) {
        if (groupIconId != newIconId) {
            groupIconId = newIconId;
            int index = -1;
            for (int i = 0; i < groupIconIds.length; ++i) {
                if (groupIconIds[i] == groupIconId) {
                    index = i;
                    break;
                }
            }
            // An icon not shown yet replaces the last button
            if (index == -1) {
                index = groupIconIds.length - 1;
                groupIconIds[index] = groupIconId;
                setRadioButtonImage(nodeIconGroup, index, ResourceMapper.getStyleLabel(groupIconIds[index]));
            }
            checkRadioButton(nodeIconGroup, index);
        }
    }

    /**
     * Node counterpart of setGroupIconId using theme images. When called from refresh, updateDepth
     * is raised, so the check does not reach the model.
     */
    public final void setNodeIconId(int newIconId) {
        if (nodeIconId != newIconId) {
            nodeIconId = newIconId;
            int index = -1;
            for (int i = 0; i < nodeIconIds.length; ++i) {
                if (nodeIconIds[i] == nodeIconId) {
                    index = i;
                    break;
                }
            }
            // An icon not shown yet replaces the last button
            if (index == -1) {
                index = nodeIconIds.length - 1;
                nodeIconIds[index] = nodeIconId;
                setRadioButtonImage(nodeIconGroup, index, ResourceMapper.getThemeLabel(nodeIconIds[index]));
            }
            checkRadioButton(nodeIconGroup, index);
        }
    }

    /**
     * Checks the button at the index only when it differs from the one last shown.
     */
    public final void setAlignIndex(int newIndex) {
        if (alignIndex != newIndex) {
            alignIndex = newIndex;
            checkRadioButton(alignGroup, alignIndex);
        }
    }
}
