/*
 * Edits the snapping settings of the shared SnapController engine: which guide edges are active,
 * whether to snap to the grid, and the grid size. onCreateView loads the controls from the engine,
 * and onPause writes them back through saveSettings. The seek bar position p stands for a grid
 * size of 8 + 2p.
 */
package com.lanbevex.simplemind;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import unnamed.LayoutIds;
import unnamed.TextIds;
import unnamed.ViewIds;

public class SizeSettingsFragment extends Fragment
{
    /**
     * Both views are set in onCreateView and cleared in onDestroyView.
     */
    public TextView sizeLabel;
    public SeekBar sizeSeek;

    public final void saveSettings()
    {
        SnapController.SnapEngine engine = SnapController.getEngine();

        View view = getView();
        // Once the view is gone, nothing is saved.
        if (view == null)
            return;

        // Calculate the snapping mode, in the bits SnapController.findGuides reads: 1 left edge,
        // 2 centre x, 4 right edge, 8 top edge, 0x10 centre y, 0x20 bottom edge.
        int mode = 0;
        if (((CheckBox)view.findViewById(ViewIds.grid_icon)).isChecked())               mode |= 0x10;
        if (((CheckBox)view.findViewById(ViewIds.top_icon)).isChecked())                mode |= 0x08;
        if (((CheckBox)view.findViewById(ViewIds.bottom_icon)).isChecked())             mode |= 0x20;
        if (((CheckBox)view.findViewById(ViewIds.left_icon)).isChecked())               mode |= 0x01;
        if (((CheckBox)view.findViewById(ViewIds.right_icon)).isChecked())              mode |= 0x04;
        if (((CheckBox)view.findViewById(ViewIds.center_icon)).isChecked())             mode |= 0x02;

        // Each checkbox sets one bit on its own, so any combination, including 0, is stored.
        engine.setGuideMode(mode);
        engine.setSnapToGrid(((CheckBox) view.findViewById(ViewIds.snap_to_grid)).isChecked());
        engine.setGridSize(getSizeValue());
        // Called after all setters so the stored settings reflect the whole form.
        engine.saveSettings();
    }

    public final void refreshLabel()
    {
        sizeLabel.setText(getString(TextIds.str_page_grid_size, getSizeValue()));
    }

    /**
     * Inverse of getSizeValue using integer division. For example, 20 gives (20-8)/2 = 6, and 21
     * also gives 6 and so shows as 20. A value of 5 gives -1, which SeekBar clamps to 0.
     */
    public final void setSizeFromValue(int value)
    {
        final int minSize = 8;
        final int step = 2;

        value = (value - minSize) / step;
        sizeSeek.setProgress(value);
    }

    public final int getSizeValue()
    {
        final int minSize = 8;
        final int step = 2;
        // Progress 0 gives 8 and the maximum progress of 46 gives 8 + 2*46 = 100.
        return minSize + step * sizeSeek.getProgress();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        SnapController.SnapEngine engine = SnapController.getEngine();

        View view = inflater.inflate(LayoutIds.page_grid, container, false);

        sizeLabel = (TextView)view.findViewById(ViewIds.grid_label);
        sizeSeek = (SeekBar)view.findViewById(ViewIds.grid_size);
        // 47 positions, covering even grid sizes from 8 to 100.
        sizeSeek.setMax(47 - 1);

        sizeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) { refreshLabel(); }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        ((CheckBox)view.findViewById(ViewIds.grid_icon)).setChecked((engine.getGuideMode() & 0x10) != 0);
        ((CheckBox)view.findViewById(ViewIds.top_icon)).setChecked((engine.getGuideMode() & 0x08) != 0);
        ((CheckBox)view.findViewById(ViewIds.bottom_icon)).setChecked((engine.getGuideMode() & 0x20) != 0);
        ((CheckBox)view.findViewById(ViewIds.left_icon)).setChecked((engine.getGuideMode() & 0x01) != 0);
        ((CheckBox)view.findViewById(ViewIds.right_icon)).setChecked((engine.getGuideMode() & 0x04) != 0);
        ((CheckBox)view.findViewById(ViewIds.center_icon)).setChecked((engine.getGuideMode() & 0x02) != 0);
        ((CheckBox) view.findViewById(ViewIds.snap_to_grid)).setChecked(engine.isSnapToGrid());
        setSizeFromValue(engine.getGridSize());
        // Needed when setSizeFromValue leaves the progress unchanged, because then the listener
        // does not fire.
        refreshLabel();

        return view;
    }

    @Override
    public void onDestroyView()
    {
        // Cleared so that the fragment does not hold views after they are destroyed.
        sizeLabel = null;
        sizeSeek = null;
        super.onDestroyView();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Saves every time the fragment pauses.
        saveSettings();
    }

}
