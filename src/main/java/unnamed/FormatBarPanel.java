/*
 * Binds a formatting bar to the selected linked element's model. refresh reads layer values (path
 * type, path cap, stroke width, start and end arrow, flags) and the element's getShape value into
 * radio groups, a size stepper and a color swatch while bindDepth is raised, then sets which
 * controls are enabled. User actions flow the other way: radio listeners, popup menus, the stepper
 * and the style buttons call setters on getModel(), and the controls show the result once refresh
 * runs again. initialize must fill the id tables before findViews builds the radio groups from
 * them, and findViews must assign the controls before refresh touches them.
 */
package unnamed;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioGroup;

import com.lanbevex.simplemind.DesignElement;
import com.lanbevex.simplemind.DraggableElement;
import com.lanbevex.simplemind.ResourceMapper;

import java.util.Locale;

/**
 * Formatting panel for the selected element. Radio groups show a short, fixed list of ids, and
 * popup menus offer the full range. Model changes reach the controls through refresh, and user
 * edits go back through getModel().
 */
public class FormatBarPanel extends unnamed.OptionsPanel
{
    /**
     * Holds four buttons for values 0 to 3; the checked button's position is the value sent to
     * setLinkCurve and read back through getPathType.
     */
    public RadioGroup alignGroup;
    public RadioGroup fillGroup;
    public RadioGroup shapeGroup;
    public Button colorButton;
    /**
     * Created in findViews by createSizeControls; its value view shows sizeValue and its two
     * buttons step through sizes.
     */
    public SizeControls sizeStepper;
    public RadioGroup fontGroup;

    /**
     * Styled and wired whatever canEdit is, unlike the five style buttons below, which are hidden
     * when canEdit is false.
     */
    public ImageButton leftAlignButton;
    public ImageButton shapeMenuButton;
    public ImageButton fillMenuButton;
    public ImageButton fontSizeButton;
    public ImageButton boldButton;
    public ImageButton italicButton;
    public ImageButton underlineButton;
    public ImageButton strikeButton;
    public ImageButton shadowButton;

    /**
     * Map each radio button position to the id it sends to the model. initialize fills each table
     * with three entries, and the set*Value methods may overwrite the last entry, so the contents
     * change at runtime.
     */
    public int []fontIds;
    public int []shapeIds;
    public int []fillIds;

    /**
     * Allowed stroke widths in ascending order; findSizeIndex relies on that order, and the
     * stepper moves one entry at a time.
     */
    public final float []sizes = {1, 1.5f, 2, 2.5f, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};

    /**
     * Starts at -1 so that on the first refresh any other model value counts as a change; the
     * set*Value methods do nothing when the value is unchanged.
     */
    public int alignValue = -1;
    public int fontIdValue = -1;
    public int shapeValue = -1;
    public int fillValue = -1;
    public float sizeValue = -1;
    /**
     * Position of sizeValue in sizes, kept by setSizeValue; the stepper listeners step from it,
     * and refresh uses it to disable the button at either end.
     */
    public int sizeIndex;
    /**
     * Above zero while refresh pushes model values into the controls. Group listeners fire on
     * programmatic checks too, and this counter keeps them from writing those values back to the
     * model.
     */
    public int bindDepth;

    /**
     * The color now on the swatch; findViews starts it at opaque blue to match the drawable it
     * installs.
     */
    public int fontColor;
    /**
     * Replaces only the color drawable and keeps the tinted swatch icon. The icon sits at compound
     * index 0 (left) in LTR and index 2 (right) in RTL, as findViews placed it, so the new color
     * drawable goes on the other side.
     */
    private void setFontColor(int color)
    {
        if (fontColor != color) {
            fontColor = color;
            Drawable d = colorButton.getCompoundDrawables()[isRtl() ? 2 : 0];
            Drawable sD = getColorDrawable(fontColor);
            colorButton.setCompoundDrawablesWithIntrinsicBounds(isRtl() ? sD : d,
                    null, isRtl() ? d : sD, null);
        }
    }

    // local method to populate style menus
    public final void populateMenuFor(Menu menu, boolean isShape) {
        // Builds nine items, ids 0 to 8, and each item id is the style id that the click handler
        // passes on. Shapes take icons from getFillLabel and fills from getFillHint, the same
        // lookups the radio groups use, so a menu entry and a group button for one id look alike.
        final int selectedId = isShape ? shapeValue : fillValue;
        for (int iconId = 0; iconId <= 8; ++iconId) {
            int shapeIcon = isShape ? ResourceMapper.getFillLabel(iconId) : ResourceMapper.getFillHint(iconId);
            BitmapDrawable d = (BitmapDrawable)getResources().getDrawable(shapeIcon);
            DrawableUtils.applyTint(d, getIconTint());

            final int visualName = ResourceMapper.getIndexLabel(iconId);
            // Every item goes in group 1, so setGroupCheckable below can turn the items into one
            // exclusive set, with the current value shown as checked.
            MenuItem item = menu.add(1, iconId, 0, visualName).setIcon(d);
            if (iconId == selectedId) {
                item.setChecked(true);
            }
        }
        menu.setGroupCheckable(1, true, true);
    }

    /**
     * Returns the first index whose size is at least the given size, so values round up. For
     * example, 2.2 gives index 3 (2.5), 0.5 gives index 0 (1), and anything above 12, such as 20,
     * falls through to the last index, 13.
     */
    public final int findSizeIndex(float size) {
        // try to find the size in the list
        int  index = 0;
        while (index < sizes.length) {
            float theSize = sizes[index];
            if (theSize >= size) {
                return index;
            }
            ++index;
        }
        return sizes.length - 1;
    }

    /**
     * The popup offers ten ids, 0 to 9, while the group has three buttons. A choice outside
     * fontIds reaches the group only at the next refresh, when setFontValue reuses the last button
     * for it. The menu and the group both call setLinkDirection.
     */
    public final void setupFontSizeMenu() {
        fontSizeButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // A new popup is built on each click, so its checked item reflects fontIdValue
                    // at that moment.
                    PopupMenu popup = new PopupMenu(getContext(), fontSizeButton);
                    Menu menu = popup.getMenu();

                    // populate the font menu with icons and labels
                    for (int fontId = 0; fontId <= 9; ++fontId) {
                        // load icon
                        int drawId = ResourceMapper.getIconLabel(fontId);
                        BitmapDrawable d = (BitmapDrawable)getResources().getDrawable(drawId);
                        DrawableUtils.applyTint(d, getIconTint());

                        final int visualName = ResourceMapper.getColorLabel(fontId);
                        MenuItem item = menu.add(1, fontId, 0, visualName).setIcon(d);
                        if (fontId == fontIdValue) {
                            item.setChecked(true);
                        }
                    }
                    menu.setGroupCheckable(1, true, true);

                    // configure menu for click handling
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                        {
                            @Override
                            public boolean onMenuItemClick(MenuItem item)
                            {
                                // Menu listeners need no bindDepth check because they fire only on
                                // a user choice, never during refresh.
                                getModel().setLinkDirection(item.getItemId());
                                return true;
                            }
                        });

                    showPopup(popup);
                    popup.show();
                }
            });
    }

    public final void setupFontGroup() {
        // Buttons are added in fontIds order, so the checked button's position indexes back into
        // the same array.
        for (int fontId : fontIds) {
            // add a radio button with the icon
            addRadioButton(fontGroup, ResourceMapper.getIconLabel(fontId));
        }
        layoutRadioGroup(fontGroup);

        // set checked change listener
        fontGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId)
                {
                    // Skips the write while refresh is checking buttons; without this, every
                    // refresh would echo its values back to the model.
                    if (bindDepth == 0) {
                        // look up the button index in the current id table
                        final int index = indexOfCheckedButton(fontGroup);
                        // The bounds check drops any position outside fontIds, including a
                        // negative one, so no model call is made for it.
                        if (index >= 0 && index < fontIds.length)
                            getModel().setLinkDirection(fontIds[index]);
                    }
                }
            });
    }

    public final void setupSizeButtons() {
        sizeStepper.getIncreaseButton().setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Only setSizeValue changes sizeIndex, during refresh, so two clicks before
                    // the next refresh both send the same neighbour. For example, at index 3 (2.5)
                    // an increase sends sizes[4], which is 3.
                    final int index = FormatBarPanel.this.sizeIndex;
                    // refresh also disables the button at the end of the table, and this check
                    // repeats that limit.
                    if (index < sizes.length - 1) {
                        float newSize = sizes[index + 1];
                        getModel().setLineWidth(newSize);
                    }
                }
            });
        sizeStepper.getDecreaseButton().setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    final int index = FormatBarPanel.this.sizeIndex;
                    // At index 0 (size 1) nothing is sent.
                    if (index > 0) {
                        float newSize = sizes[index - 1];
                        getModel().setLineWidth(newSize);
                    }
                }
            });
    }

    public final void setupAlignGroup() {
        // setAlignValue checks the button at the model value's own position, so a model value must
        // lie in 0 to 3 to select one of these four buttons.
        for (int level = 0; level <= 3; ++level) {
            // add a radio button with the icon
            addRadioButton(alignGroup, ResourceMapper.getLevelLabel(level));
        }
        layoutRadioGroup(alignGroup);

        // set checked change listener
        alignGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId)
                {
                    if (bindDepth == 0) {
                        // computeAlignIndex turns an unchecked group into 0, so this never sends a
                        // negative value.
                        getModel().setLinkCurve(computeAlignIndex());
                    }
                }
            });
    }

    public final void setupShapeButton() {
        shapeMenuButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    PopupMenu popup = new PopupMenu(getContext(), shapeMenuButton);
                    Menu menu = popup.getMenu();
                    // true picks shape icons and marks shapeValue as the checked item.
                    populateMenuFor(menu, true);

                    // configure menu for click handling
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                        {
                            @Override
                            public boolean onMenuItemClick(MenuItem item)
                            {
                                // Makes the same call as the shape group, passing true; the fill
                                // menu and fill group pass false.
                                getModel().setLinkStyle(item.getItemId(), true);
                                return true;
                            }
                        });

                    showPopup(popup);
                    popup.show();
                }
            });
    }

    public final void setupShapeGroup() {
        // Icons come from getFillLabel, the same lookup the shape popup uses and that
        // setShapeValue uses for a reused button.
        for (int shapeId : shapeIds) {
            // add a radio button with the icon
            addRadioButton(shapeGroup, ResourceMapper.getFillLabel(shapeId));
        }
        layoutRadioGroup(shapeGroup);

        // set checked change listener
        shapeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId)
                {
                    if (bindDepth == 0) {
                        // look up the button index in the current id table
                        final int index = indexOfCheckedButton(shapeGroup);
                        if (index >= 0 && index < shapeIds.length)
                            getModel().setLinkStyle(shapeIds[index], true);
                    }
                }
            });
    }

    public final void setupFillButton() {
        fillMenuButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    PopupMenu popup = new PopupMenu(getContext(), fillMenuButton);
                    Menu menu = popup.getMenu();
                    populateMenuFor(menu, false);

                    // configure menu for click handling
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                        {
                            @Override
                            public boolean onMenuItemClick(MenuItem item)
                            {
                                getModel().setLinkStyle(item.getItemId(), false);
                                return true;
                            }
                        });

                    showPopup(popup);
                    popup.show();
                }
            });
    }

    public final void setupFillGroup() {
        // Fill buttons use getFillHint instead, matching setFillValue and the fill popup.
        for (int fillId : fillIds) {
            // add a radio button with the icon
            addRadioButton(fillGroup, ResourceMapper.getFillHint(fillId));
        }
        layoutRadioGroup(fillGroup);

        // set checked change listener
        fillGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId)
                {
                    if (bindDepth == 0) {
                        // look up the button index in the current id table
                        final int index = indexOfCheckedButton(fillGroup);
                        if (index >= 0 && index < fillIds.length)
                            getModel().setLinkStyle(fillIds[index], false);
                    }
                }
            });
    }

    /**
     * Clamps a negative result from indexOfCheckedButton to 0, so an unchecked group reads as the
     * first alignment value.
     */
    public final int computeAlignIndex() {
        return Math.max(indexOfCheckedButton(alignGroup), 0);
    }

    /**
     * Finds the button whose slot in fontIds holds the id and checks it; an id not in the table
     * takes over the last slot. Example: with fontIds {0, 3, 4}, id 7 turns the third button into
     * 7, and a later id 4 is then missing from the table and takes that slot back.
     */
    public final void setFontValue(int iconId) {
        if (fontIdValue != iconId) {
            fontIdValue = iconId;

            // locate the current layer setting in the fontIds array:
            int index = -1;
            for (int hIndex = 0; hIndex < fontIds.length; ++hIndex) {
                if (fontIds[hIndex] == fontIdValue) {
                    index = hIndex;
                    break;
                }
            }
            // fontIds is changed in place here. Later clicks on that button send this id, not the
            // one from initialize.
            if (index == -1) {
                // reuse the final button for a new id
                index = fontIds.length - 1;
                fontIds[index] = fontIdValue;
                // The image has to follow the id, because this button now sends fontIdValue.
                setRadioButtonImage(fontGroup, index, ResourceMapper.getIconLabel(fontIdValue));
            }
            checkRadioButton(fontGroup, index);
        }
    }

    /**
     * Snaps the model width onto the table before showing it, so the label only ever shows a table
     * entry. The check compares the raw input with the snapped value, so a width not in the table,
     * such as 2.2, is snapped again on every refresh.
     */
    public final void setSizeValue(float size) {
        if (sizeValue != size) {
            sizeIndex = findSizeIndex(size);
            sizeValue = sizes[sizeIndex];
            // populate the label
            final String fmt = Math.floor(sizeValue) == sizeValue ? "%.0f" : "%.1f";
            sizeStepper.getValueView().setText(String.format(Locale.US, fmt, sizeValue));
        }
    }

    public final void setAlignValue(int align) {
        if (alignValue != align) {
            alignValue = align;
            // The alignment value is used directly as the button position in alignGroup.
            checkRadioButton(alignGroup, align);
        }
    }

    public FormatBarPanel(EditToolbar toolbar)
    {
        super(toolbar);
    }

    @Override
    public int getLayoutId()
    {
        return LayoutIds.formatBarPanel;
    }

    /**
     * Uses the same lookup and last-slot reuse as setFontValue, on shapeIds with getFillLabel
     * icons.
     */
    public final void setShapeValue(int iconId) {
        if (shapeValue != iconId) {
            shapeValue = iconId;

            // locate the current layer setting in the shapeIds array:
            int index = -1;
            for (int hIndex = 0; hIndex < shapeIds.length; ++hIndex) {
                if (shapeIds[hIndex] == shapeValue) {
                    index = hIndex;
                    break;
                }
            }
            if (index == -1) {
                // reuse the final button for a new id
                index = shapeIds.length - 1;
                shapeIds[index] = shapeValue;
                setRadioButtonImage(shapeGroup, index, ResourceMapper.getFillLabel(shapeValue));
            }
            checkRadioButton(shapeGroup, index);
        }
    }

    /**
     * Does the same again on fillIds with getFillHint icons.
     */
    public final void setFillValue(int iconId) {
        if (fillValue != iconId) {
            fillValue = iconId;

            // locate the current layer setting in the fillIds array:
            int index = -1;
            for (int hIndex = 0; hIndex < fillIds.length; ++hIndex) {
                if (fillIds[hIndex] == fillValue) {
                    index = hIndex;
                    break;
                }
            }
            if (index == -1) {
                // reuse the final button for a new id
                index = fillIds.length - 1;
                fillIds[index] = fillValue;
                setRadioButtonImage(fillGroup, index, ResourceMapper.getFillHint(fillValue));
            }
            checkRadioButton(fillGroup, index);
        }
    }

    @Override
    public void initialize()
    {
        // Initialize fontIds
        {
            // Three font ids; setFontValue may overwrite the third slot.
            fontIds = new int[3];
            int index = 0;
            fontIds[index++] = 0;
            fontIds[index++] = 3;
            fontIds[index++] = 4;
        }

        // Initialize shapeIds
        {
            shapeIds = new int[3];
            int index = 0;
            shapeIds[index++] = 1;
            shapeIds[index++] = 0;
            shapeIds[index++] = 2;
        }
        // Initialize fillIds as a copy of shapeIds
        {
            // A separate array, not a shared reference. setShapeValue and setFillValue each
            // overwrite the last slot of their own table, and a shared array would let one group
            // change the other's ids.
            fillIds = new int[shapeIds.length];
            System.arraycopy(shapeIds, 0, fillIds, 0, shapeIds.length);
        }
    }

    @Override
    public void refresh(DesignElement node, boolean editable)
    {
        // Does nothing for a null or unlinked node, so the controls keep whatever the previous
        // refresh set.
        if (node != null && node.isLinked()) {
            // Suppress change listeners while the controls are updated
            ++bindDepth;

            // The cast treats every linked node as a DraggableElement and throws a
            // ClassCastException for any other type.
            DraggableElement draggable = (DraggableElement)node;

            // Each set*Value call below does work only if its value changed since the last
            // refresh.
            setAlignValue(draggable.getLayer().getPathType());

            final int fontIdNo = draggable.getLayer().getPathCap();
            setFontValue(fontIdNo);

            // set the font size field
            final float fontSize = draggable.getLayer().getStrokeWidth();
            setSizeValue(fontSize);

            // set the shape
            final int shapeIdNo = draggable.getLayer().getStartArrow();
            setShapeValue(shapeIdNo);

            // set the fill
            final int fillIdNo = draggable.getLayer().getEndArrow();
            setFillValue(fillIdNo);

            // set the font color
            final int fontColor = draggable.getShape();
            setFontColor(fontColor);

            // Style bits that gate the enabled state of the left-align button and the five style
            // buttons.
            final int flags = draggable.getLayer().getFlags();

            // Align group
            OptionsPanel.setGroupEnabled(alignGroup, editable);
            // Alignment rights use the caller's editable flag before canEdit narrows it below.
            // Style bit 2 matches setItemAlpha(2).
            leftAlignButton.setEnabled(editable && (flags & 2) != 0);

            editable = editable && canEdit;

            // Font Id group & other font attributes
            OptionsPanel.setGroupEnabled(fontGroup, editable);
            fontSizeButton.setEnabled(editable);

            // The ends of the table disable the matching step: index 0 disables decrease, and
            // index 13 disables increase.
            sizeStepper.getDecreaseButton().setEnabled(editable && sizeIndex > 0);
            sizeStepper.getIncreaseButton().setEnabled(editable && sizeIndex < sizes.length - 1);

            OptionsPanel.setGroupEnabled(shapeGroup, editable);
            shapeMenuButton.setEnabled(editable);

            OptionsPanel.setGroupEnabled(fillGroup, editable);
            fillMenuButton.setEnabled(editable);

            colorButton.setEnabled(editable);

            // Each style flag bit matches the setItemAlpha argument of its button: 1 bold, 4
            // underline, 8 strike, 0x10 shadow, 0x20 italic.
            boldButton.setEnabled(editable && (flags & 1) != 0);
            italicButton.setEnabled(editable && (flags & 0x20) != 0);
            underlineButton.setEnabled(editable && (flags & 4) != 0);
            strikeButton.setEnabled(editable && (flags & 8) != 0);
            shadowButton.setEnabled(editable && (flags & 0x10) != 0);

            // Balances the increment above. If a step in between throws, bindDepth stays above
            // zero and the radio listeners stop writing to the model.
            --bindDepth;
        }
    }

    @Override
    public void findViews()
    {
        // Each control lookup is followed by its setup call, and the group setups read fontIds,
        // shapeIds and fillIds, so initialize must have filled those tables first.
        View rootView = getPanelView();

        // Set click listeners
        alignGroup = (RadioGroup)rootView.findViewById(ViewIds.alignGroup);
        setupAlignGroup();

        leftAlignButton = styleButton((ImageButton)rootView.findViewById(ViewIds.leftAlignButton));
        leftAlignButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Sends the same bit that refresh tests (flags & 2) to enable this button.
                    getModel().setItemAlpha(2);
                }
            });
        // Font group
        fontGroup = (RadioGroup)rootView.findViewById(ViewIds.fontGroup);
        setupFontGroup();

        boldButton = (ImageButton)rootView.findViewById(ViewIds.boldButton);
        if (canEdit) {
            styleButton(boldButton);
            boldButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        getModel().setItemAlpha(1);
                    }
                });
        }  else {
            // Without canEdit, style buttons are hidden and get no listener. refresh still
            // disables them.
            hideButton(boldButton);
        }

        fontSizeButton = makeButton((ImageButton)rootView.findViewById(ViewIds.fontSizeButton));
        setupFontSizeMenu();

        // Font size stepper
        {
            LinearLayout parentView = (LinearLayout)rootView.findViewById(ViewIds.sizeStepper);
            // sizeStepper has to be assigned before setupSizeButtons below attaches listeners to
            // its buttons.
            sizeStepper = createSizeControls(parentView);
        }

        setupSizeButtons();

        italicButton = (ImageButton)rootView.findViewById(ViewIds.italicButton);
        if (canEdit) {
            styleButton(italicButton);
            italicButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // 32 is 0x20, the bit refresh tests to enable italicButton.
                        getModel().setItemAlpha(32);
                    }
                });
        } else {
            hideButton(italicButton);
        }

        {
            ImageView v = (ImageView)rootView.findViewById(ViewIds.formatImage);
            setupImageView(v);
        }

        // Shape styles
        shapeGroup = (RadioGroup)rootView.findViewById(ViewIds.shapeGroup);
        setupShapeGroup();

        underlineButton = (ImageButton)rootView.findViewById(ViewIds.underlineButton);
        if (canEdit) {
            styleButton(underlineButton);
            underlineButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        getModel().setItemAlpha(4);
                    }
                });
        } else {
            hideButton(underlineButton);
        }

        shapeMenuButton = makeButton((ImageButton)rootView.findViewById(ViewIds.shapeMenuButton));
        setupShapeButton();

        // Fill styles
        fillGroup = (RadioGroup)rootView.findViewById(ViewIds.fillGroup);
        setupFillGroup();
        strikeButton = (ImageButton)rootView.findViewById(ViewIds.strikeButton);

        if (canEdit) {
            styleButton(strikeButton);
            strikeButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        getModel().setItemAlpha(8);
                    }
                });
        } else {
            hideButton(strikeButton);
        }

        fillMenuButton = makeButton((ImageButton)rootView.findViewById(ViewIds.fillMenuButton));
        setupFillButton();

        colorButton = (Button)rootView.findViewById(ViewIds.colorButton);

        // Set color swatch icon
        {
            // The tinted swatch icon goes on the leading side and the color drawable on the
            // trailing side; setFontColor relies on this placement to find the icon.
            BitmapDrawable icon = new ColorSwatchDrawable(getResources(), AlignmentIds.colorSwatch);
            DrawableUtils.applyTint(icon, getIconTint());
            // opaque blue
            Drawable colorIcon = getColorDrawable(0xFF0000FF);
            colorButton.setCompoundDrawablesWithIntrinsicBounds(isRtl() ? colorIcon : icon,
                    null, isRtl() ? icon : colorIcon, null);
            // Keeps fontColor in step with the drawable just installed, so a refresh with opaque
            // blue leaves the button unchanged.
            fontColor = 0xFF0000FF;
        }

        shadowButton = (ImageButton)rootView.findViewById(ViewIds.shadowButton);
        if (canEdit) {
            styleButton(shadowButton);
            shadowButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // 16 is 0x10, the bit refresh tests to enable shadowButton.
                        getModel().setItemAlpha(16);
                    }
                });
        } else {
            hideButton(shadowButton);
        }
    }
}
