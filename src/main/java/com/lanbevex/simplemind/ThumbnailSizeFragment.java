/*
 * Fragment showing one button per style level, each with a rendered preview icon, plus a seek bar
 * that sets the editor scale factor. Button tags carry the level both to renderThumbnail and to
 * the StyleSettingsDialog opened on click. A StyleManager listener, registered in onCreateView and
 * removed in onDestroyView, redraws every icon when the style, text style or outline style
 * changes. Seek bar progress and scale are converted by progressToScale and setScale.
 */
package com.lanbevex.simplemind;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Locale;

import unnamed.ScreenUtils;
import unnamed.DrawableUtils;
import unnamed.LayoutIds;
import unnamed.ResourceIds;
import unnamed.ViewIds;

public class ThumbnailSizeFragment extends Fragment {
    public TextView percentLabel;
    public SeekBar seekBar;
    public ArrayList<Button> buttons;
    public StyleManager.StyleListener settingsListener;

    /**
     * Runs on every progress change, including the one from setScale, so the label and the
     * StyleManager scale stay in step. For example, progress 75 gives 1.5 and "150%".
     */
    public final void updatePercent() {
        double scale = progressToScale();

        int percent = (int)Math.round(scale * 100);
        this.percentLabel.setText(String.format(Locale.US, "%d%%", percent));
        StyleManager.getInstance().setEditorScaleFactor((float)scale);
    }

    /**
     * Builds a temporary one-node document in the gray-scale style, applies the style for the
     * given level (-2 outline, -1 text, otherwise getStyleForLevel), and draws it into a bitmap
     * sized by screen density and the node's style scale.
     */
    public final Bitmap renderThumbnail(int level) {
        MindMapEditor document = new MindMapEditor(ImageCache.getAppCache());
        document.newDocument("", true, getString(ResourceIds.thumbnail_sample_text));
        document.getFocusNode().setLayoutType(MindNode.LayoutType.ParentDefined);
        document.setDocumentNode(StyleManager.getInstance().findStyle("system.gray-scale", true));
        document.setSpacing(-1);
        document.updateLayout();
        MindNode node = document.getFocusNode();
        if(node != null) {
            // Only the text and outline levels call node.updateLayout before their style is set.
            if (level == -2 || level == -1) {
                node.updateLayout();
                if (level == -2)
                    node.setStyle(StyleManager.getInstance().getOutlineStyle());
                else
                    node.setStyle(StyleManager.getInstance().getTextStyle());
                document.onStyleListChanged();
            } else {
                node.setStyle(StyleManager.getInstance().getStyleForLevel(level));
                document.onStyleListChanged();
            }
            document.updateLayout();
        }
        float sysScale = ScreenUtils.getDensity(getActivity());
        Point viewSize = ScreenUtils.getScreenSize(getActivity());
        RectF bounds = document.computeBounds(false);
        float nodeScale = node != null ? node.getStyle().getScale() : 1;
        // Width is the smaller of a third of the screen and 250 density units. Height is the map
        // height times the node scale plus 12, at least 16, then times density. For example,
        // density 2, bounds height 40 and scale 1 give 104.
        int width = Math.min(viewSize.x / 3, Math.round(sysScale * 250));
        int height = Math.round(Math.max(16, bounds.height() * nodeScale + 12) * sysScale);
        Bitmap thumbnail = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(thumbnail);

        canvas.drawColor(document.getSecondaryStack().getBackgroundColor());

        // center the map bounds in the bitmap
        float b = sysScale * nodeScale;
        // previewScale is the bitmap width in map units, and each margin is half the space left
        // over. For example, width 500 with b 2 gives 250 units, so bounds 200 wide get a 25-unit
        // margin.
        float previewScale = width / b;
        float widthMargin = (previewScale - bounds.width()) / 2;
        float heightMargin = (height / b - bounds.height()) / 2;
        canvas.translate(-( bounds.left - widthMargin) * b, - (bounds.top -  heightMargin) * b);
        canvas.scale(b, b);
        DiagramPageRenderer.drawDocument(document, canvas, null, null, EnumSet.of(DiagramPageRenderer.RenderOption.HighResThumbnail,
                DiagramPageRenderer.RenderOption.Thumbnail));
        // The temporary document is detached once it has been drawn into the bitmap.
        document.detachFromView();
        return thumbnail;

    }

    public final void setScale(float scale) {
        // Inverse of progressToScale: zero or negative scales are ignored, scales up to 1 give
        // progress (scale - 0.5) * 100, and larger ones give scale * 50. For example, 0.8 gives 30
        // and 2.0 gives 100.
        if(scale <= 0)
            return;
        int progress;
        if((double)scale <= 1)
            progress = Math.round((float)((scale - 0.5) * 100));
        else
            progress = Math.round(scale * 50);
        this.seekBar.setProgress(progress);
    }

    public final void updateButtonIcons() {
        // Puts the thumbnail in the start-side slot, left in left-to-right layouts and right in
        // right-to-left ones, and keeps the other compound drawables.
        boolean rightToLeft = getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;

        for(Button button : buttons) {
            Drawable[] compound = button.getCompoundDrawables();
            Integer level = (Integer) button.getTag();
            Drawable iconDrawable = new BitmapDrawable(this.getResources(), renderThumbnail(level));
            Drawable d0 = (rightToLeft ? compound[0] : iconDrawable);
            Drawable d2 = (rightToLeft ? iconDrawable : compound[2]);
            button.setCompoundDrawablesWithIntrinsicBounds(d0, compound[1], d2, compound[3]);
        }
    }

    // Progress 0..50 maps to 0.5..1.0, above 50 to progress / 50.
    public final float progressToScale() {
        int currentProgress = seekBar.getProgress();
        // Example: progress 30 gives 0.8, and progress 100 gives 2.0.
        float scale = currentProgress <= 50 ? 0.5f +  currentProgress / 100.0f : currentProgress / 50.0f;
        return scale;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(
                LayoutIds.style_levels_fragment, container, false);
        View.OnClickListener oncl = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer level = (Integer) v.getTag();
                StyleSettingsDialog dlg = StyleSettingsDialog.newInstance(level);
                dlg.show(getActivity().getFragmentManager(), "");
            }
        };
        // The tags match renderThumbnail's level codes: 0 to 2 for levels, -1 for the text style,
        // -2 for the outline style.
        buttons = new ArrayList<>();
        Button btn = v.findViewById(ViewIds.level_0_button);
        btn.setTag(0);
        buttons.add(btn);
        btn = v.findViewById(ViewIds.level_1_button);
        btn.setTag(1);
        buttons.add(btn);
        btn = v.findViewById(ViewIds.level_2_button);
        btn.setTag(2);
        buttons.add(btn);
        btn = v.findViewById(ViewIds.text_style_button);
        btn.setTag(-1);
        buttons.add(btn);
        btn = v.findViewById(ViewIds.outline_style_button);
        btn.setTag(-2);
        buttons.add(btn);

        // btn still refers to the outline style button here, so only that button is hidden in the
        // free edition.
        if(MainApplication.isFreeEdition())
            btn.setVisibility(View.GONE);
        for(Button button : buttons) {
            button.setOnClickListener(oncl);
            DrawableUtils.mirrorCompoundDrawables(getActivity(), button);
        }
        this.updateButtonIcons();
        // Only style, text style and outline style changes redraw the icons; the other events are
        // ignored.
        settingsListener = new StyleManager.StyleListener() {
            @Override
            public void onScaleChanged() {
            }
            @Override
            public void onStyleChanged() {
                updateButtonIcons();
            }
            @Override
            public void onMarkdownChanged() {
            }
            @Override
            public void onLayoutChanged() {
            }
            @Override
            public void onTextStyleChanged() {
                updateButtonIcons();
            }
            @Override
            public void onStyleEdited(TreeNodeItem item, StyleManager.StyleChangeType changeType) {
            }
            @Override
            public void onOutlineStyleChanged() {
                updateButtonIcons();
            }
        };
        // Stays registered, holding a reference to this fragment, until onDestroyView removes it.
        StyleManager.getInstance().addListener(settingsListener);

        this.percentLabel = (TextView) v.findViewById(ViewIds.scale_label);
        this.seekBar = (SeekBar) v.findViewById(ViewIds.scale_seek_bar);
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updatePercent();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Must come after seekBar and percentLabel are set, since a progress change calls
        // updatePercent.
        this.setScale(StyleManager.getInstance().getEditorScaleFactor());

        v.findViewById(ViewIds.reset_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Resets the styles, then sets scale 1, which is progress 50.
                        StyleManager.getInstance().resetStyles();
                        setScale(1);
                    }
                });
        return v;
    }

    @Override
    public void onDestroyView() {
        // The listener is removed before buttons is released, so no later icon refresh touches the
        // cleared list.
        StyleManager.removeListener(this.settingsListener);
        this.settingsListener = null;
        buttons.clear();
        buttons = null;
        super.onDestroyView();
    }

}
