/*
 * Edits the text style of one level: -2 outline text, -1 regular text, 1 and 2 headings, and any
 * other value as level 0. The controls are a font spinner, bold and italic boxes, a size bar that
 * drives the font size, and a shadow bar that drives the border width. Each control change writes
 * into a private preview TextStyle shown on a one-node preview map. Only the OK button copies the
 * controls into the StyleManager style for the level and saves the options. updateDepth suppresses
 * the bold and italic warning toast while the controls are filled in from code.
 */
package com.lanbevex.simplemind;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import unnamed.LayoutIds;
import unnamed.TextFormat;
import unnamed.TextIds;
import unnamed.TextStyle;
import unnamed.ViewIds;

public class StyleSettingsDialog extends DialogFragment implements DialogInterface.OnClickListener
{
    /**
     * Replaced in onCreateDialog by the argument; anything outside -2, -1, 1 and 2 is normalized
     * to 0.
     */
    public int styleLevel;
    public String lineWidthFormat;
    /**
     * Loaded in onCreateDialog, with its one-decimal placeholder widened to two decimals.
     */
    public String shadowFormat;
    public SeekBar lineWidthBar;
    public TextView lineWidthLabel;
    public SeekBar shadowBar;
    public TextView shadowLabel;
    public Spinner fontSpinner;
    public CheckBox boldBox;
    public CheckBox italicBox;
    public MindMapViewer previewViewer;
    public LinearLayout buttonsLayout;
    /**
     * Belongs to the preview only; it is never the style stored by StyleManager.
     */
    public TextStyle style;
    /**
     * Above zero while controls are set from code, so the warning toast appears only for user
     * changes.
     */
    public int updateDepth;

    /**
     * Used both for the preview style and, on OK, for the stored style. Border width is
     * progress/4, so progress 6 gives 1.5; levels below 0 always get 0.
     */
    public final void applyControls(TextStyle textStyle)
    {
        textStyle.setTypeface(getSelectedTypeface(), getSelectedFlags());
        textStyle.setFontSize(progressToLineWidth(lineWidthBar.getProgress()));
        if (styleLevel >= 0)
            textStyle.setBorderWidth(shadowBar.getProgress() * 1.0f / 4.0f);
        else
            textStyle.setBorderWidth(0);
    }

    public final int lineWidthToProgress(float value)
    {
        // Inverse of progressToLineWidth: a size of 12.0 gives (12-5)/0.5 = 14, and sizes between
        // steps round to the nearest step.
        return Math.round((value - 5.0f) / 0.5f);
    }

    public final Typeface getSelectedTypeface()
    {
        return TextStyle.familyToTypeface(fontSpinner.getSelectedItemPosition());
    }

    public final int getSelectedFlags()
    {
        return TextStyle.encodeFlags(boldBox.isChecked(), italicBox.isChecked());
    }

    /**
     * The OK handler writes into whatever this returns and then saves the options.
     */
    public final TextStyle getStyleForLevel()
    {
        StyleManager styleManager = StyleManager.getInstance();
        TextStyle textStyle;
        switch (styleLevel)
        {
            case -2: textStyle = styleManager.getOutlineStyle(); break;
            case -1: textStyle = styleManager.getTextStyle(); break;
            default: textStyle = styleManager.getStyleForLevel(styleLevel); break;
        }
        return textStyle;
    }

    public static StyleSettingsDialog newInstance(int styleLevel)
    {
        StyleSettingsDialog dialogFragment = new StyleSettingsDialog();

        Bundle bundle = new Bundle();
        bundle.putInt("styleLevel", styleLevel);
        dialogFragment.setArguments(bundle);

        return dialogFragment;
    }

    /**
     * The preview gets a new document whose node uses the private style. Interaction is disabled,
     * and the scale is taken from the stored style of the edited level. This must run after
     * previewViewer is found and before any listener can call refreshPreview, which needs style to
     * be set.
     */
    public final void setupPreview()
    {
        // Setup the preview node style.
        style = new TextStyle(0);
        // A fresh TextStyle with suppressUpdates set, edited only through applyControls.
        style.suppressUpdates = true;

        previewViewer.getMapEditor().newDocument("", true, null);
        previewViewer.getMapEditor().getFocusNode().setLayoutType(MindNode.LayoutType.ParentDefined);
        previewViewer.disableInteraction();
        previewViewer.setUserScaleFactor(getStyleForLevel().getTextScale());

        // The gray-scale style is switched in before the node is styled, so the node's own style
        // is applied on top of it.
        previewViewer.getMapEditor().switchDocument(StyleManager.getInstance().findStyle("system.gray-scale", true));
        MindNode node = previewViewer.getMapEditor().getSelectedNode();
        if (node != null)
        {
            node.setStyle(style);
            node.setText(getActivity().getResources().getString(TextIds.str_style_font_preview), TextFormat.PlainText);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Cancel and outside touches change nothing stored, because all live edits went to the
        // private preview style.
        if (which == AlertDialog.BUTTON_POSITIVE)
        {
            applyControls(getStyleForLevel());
            StyleManager.getInstance().saveOptions();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Bundle arguments = getArguments();
        styleLevel = arguments.getInt("styleLevel", 0);

        lineWidthFormat = getActivity().getString(TextIds.str_style_text_width);
        shadowFormat = getActivity().getString(TextIds.str_style_text_shadow);
        // The shadow bar moves in steps of 0.25, so a value such as 0.75 needs two decimals to
        // show exactly.
        shadowFormat = shadowFormat.replace("%.1f", "%.2f");

        int titleResId;
        switch (styleLevel)
        {
            case -2: titleResId = TextIds.str_style_outline_text; break;
            case -1: titleResId = TextIds.str_style_regular_text; break;
            case 1: titleResId = TextIds.str_style_H1; break;
            case 2: titleResId = TextIds.str_style_H2; break;
            // Levels 0, 3 and above, and any other unlisted value, are set to 0, so that
            // getStyleForLevel and the shadow visibility check agree with the title.
            default:
                styleLevel = 0;
                titleResId = TextIds.str_style_subtopic; break;
        }

        // Use the layout inflater to instantiate the layout for the style settings dialog.
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(LayoutIds.style_settings, null);

        buttonsLayout = (LinearLayout)dialogView.findViewById(ViewIds.font_layout);

        // Setup items displayed in the font combo box adapter.
        String[] fontItems = new String[]
        {
            getActivity().getString(TextIds.str_style_font_default),
            getActivity().getString(TextIds.str_style_font_monospace),
            getActivity().getString(TextIds.str_style_font_serif),
            getActivity().getString(TextIds.str_style_font_sans_serif)
        };

        // The spinner positions are passed directly to familyToTypeface and back from
        // typefaceToFamily, so this item order must match those family indices.
        ArrayAdapter<String> fontAdapter = new ArrayAdapter<String>(
                getActivity(), android.R.layout.simple_spinner_item, fontItems);
        fontAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fontSpinner = (Spinner)dialogView.findViewById(ViewIds.font);
        fontSpinner.setAdapter(fontAdapter);

        // Get a reference to some of the controls created in the dialog.
        boldBox = (CheckBox)dialogView.findViewById(ViewIds.bold);
        italicBox = (CheckBox)dialogView.findViewById(ViewIds.italic);
        lineWidthBar = (SeekBar)dialogView.findViewById(ViewIds.text_width);
        shadowBar = (SeekBar)dialogView.findViewById(ViewIds.text_shadow);
        // 28 steps of 0.25, covering border widths from 0 to 7.0.
        shadowBar.setMax(Math.round(7.0f / 0.25f));
        lineWidthLabel = (TextView)dialogView.findViewById(ViewIds.text_width_label);
        shadowLabel = (TextView)dialogView.findViewById(ViewIds.text_shadow_label);
        previewViewer = (MindMapViewer)dialogView.findViewById(ViewIds.text_preview);
        // Runs before the listeners are attached and before loadControls, because both rely on
        // style and the preview map.
        setupPreview();

        CompoundButton.OnCheckedChangeListener boldItalicListener = new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The warning appears only when a box is ticked by the user, never while controls
                // load; the preview refreshes in either case.
                if (isChecked && (updateDepth == 0))
                    Toast.makeText(getActivity(), TextIds.str_bold_italic_warning, Toast.LENGTH_SHORT).show();
                refreshPreview();
            }
        };

        boldBox.setOnCheckedChangeListener(boldItalicListener);
        italicBox.setOnCheckedChangeListener(boldItalicListener);

        fontSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) { refreshPreview(); }
            @Override public void onNothingSelected(AdapterView<?> adapterView) { refreshPreview(); }
        });

        // Update the labels and the preview when a seek bar moves.
        SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b)
            {
                // For example, size-bar progress 14 shows 12.0 and shadow-bar progress 3 shows
                // 0.75.
                if (seekBar == lineWidthBar)
                    lineWidthLabel.setText(String.format(lineWidthFormat, progressToLineWidth(i)));
                else if (seekBar == shadowBar)
                    shadowLabel.setText(String.format(shadowFormat, i * 0.25f));
                refreshPreview();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        };

        lineWidthBar.setOnSeekBarChangeListener(seekBarListener);
        shadowBar.setOnSeekBarChangeListener(seekBarListener);

        // Load the current settings and create a new dialog with ok and cancel buttons.
        updateDepth += 1;
        // The counter was raised just before this call and loadControls raises it again. The inner
        // raise is undone when loadControls returns. The outer one lasts until onResume, so
        // checkbox changes before the dialog resumes show no toast.
        loadControls();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(titleResId);
        builder.setNegativeButton(TextIds.str_cancel,  null);
        builder.setPositiveButton(TextIds.str_ok, this);
        AlertDialog dialog = builder.create();
        dialog.setView(dialogView, 0, 0, 0, 0);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onDestroyView()
    {
        // Remove the fontSpinner from the current layout.
        if ((buttonsLayout != null) && (fontSpinner != null))
        {
            buttonsLayout.removeView(fontSpinner);
            buttonsLayout = null;
            fontSpinner = null;
        }

        if (previewViewer != null)
            previewViewer.getMapEditor().detachFromView();

        super.onDestroyView();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Releases the hold taken in onCreateDialog; the guard stops the counter going below zero
        // on later resumes.
        if (updateDepth > 0)
            updateDepth -= 1;

        if (previewViewer != null)
            previewViewer.postDelayed(new Runnable() { public void run() { if (fontSpinner != null) refreshPreview(); }}, 100);
    }

    public final void loadControls()
    {
        updateDepth += 1;

        TextStyle textStyle = getStyleForLevel();

        int flags = textStyle.getFontStyleFlags();
        // The stored flags are tested against the Typeface BOLD and ITALIC bits.
        boldBox.setChecked((flags & Typeface.BOLD) != 0);
        italicBox.setChecked((flags & Typeface.ITALIC) != 0);

        lineWidthBar.setProgress(lineWidthToProgress(textStyle.getFontSize()));
        shadowBar.setProgress(Math.round(textStyle.getBorderWidth() / 0.25f));
        fontSpinner.setSelection(TextStyle.typefaceToFamily(textStyle.getTypeface()));

        refreshPreview();

        // Shadow controls are hidden for outline and regular text, to match applyControls, which
        // writes 0 for those levels.
        if (styleLevel < 0)
        {
            shadowLabel.setVisibility(View.GONE);
            shadowBar.setVisibility(View.GONE);
        }

        updateDepth -= 1;
    }

    public final float progressToLineWidth(int value)
    {
        // Progress p maps to 5 + 0.5p; this class does not set the size bar's maximum.
        return 5.0f + value * 0.5f;
    }

    public final void refreshPreview()
    {
        // Only the private preview style changes; the layout, centring and redraw steps that
        // follow show the change.
        applyControls(style);
        MindNode node = previewViewer.mindMap.getSelectedNode();
        if (node != null)
            node.setStyle(style);
        previewViewer.getMapEditor().onStyleListChanged();
        previewViewer.getMapEditor().updateLayout();
        previewViewer.centerOnSelection();
        previewViewer.invalidate();
    }
}
