/*
 * Feeds a spinner with image size choices for either thumbnails or uploads. It keeps the shown
 * labels and the pixel sizes in two parallel lists whose positions match. The labels come from a
 * static method so they can be passed to the superclass constructor, and the sizes are filled
 * right after. sizeAt, selectedSize and selectSize then translate between spinner positions and
 * pixel sizes.
 */
package com.lanbevex.simplemind;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import unnamed.ResourceIds;

public class ImageSizeAdapter extends ArrayAdapter<String> {
    public ArrayList<Integer> sizes;
    public enum ImageSizeMode {Thumbnail, Upload};

    public ImageSizeAdapter(Context a_context_, ImageSizeMode a_mode_) {
        super(a_context_, android.R.layout.simple_spinner_item, getLabels(a_context_, a_mode_));
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        loadSizes(a_mode_);
    }
    public static List<String> getLabels(Context a_context_, ImageSizeMode a_mode_) {
        ArrayList<String> result = new ArrayList<String>();
        switch(a_mode_) {
            case Thumbnail:
                result.add(a_context_.getString(ResourceIds.EditImageTiny));
                result.add(a_context_.getString(ResourceIds.EditImageSmall));
                result.add(a_context_.getString(ResourceIds.EditImageNormal));
                // Reuses the normal-large label with its text 1600 swapped for 480, so the fourth
                // thumbnail label matches the 480 entry in loadSizes.
                result.add(a_context_.getString(ResourceIds.EditImageNormalLarge).replace("1600", "480"));
                result.add(a_context_.getString(ResourceIds.EditImageCustom, 640));
                break;
            case Upload:
                result.add(a_context_.getString(ResourceIds.EditImageMedium));
                result.add(a_context_.getString(ResourceIds.EditImageLarge));
                result.add(a_context_.getString(ResourceIds.EditImageExtraLarge));
                result.add(a_context_.getString(ResourceIds.EditImageNormalLarge));
                result.add(a_context_.getString(ResourceIds.EditImageOriginal));
                break;
        }
        return result;
    }
    public final void loadSizes(ImageSizeMode a_mode_) {
        sizes = new ArrayList<>();
        switch(a_mode_) {
            case Thumbnail:
                sizes.add(160);
                sizes.add(240);
                sizes.add(320);
                sizes.add(480);
                sizes.add(640);
                break;
            case Upload:
                sizes.add(640);
                sizes.add(960);
                sizes.add(1280);
                sizes.add(1600);
                // The last upload entry is Integer.MAX_VALUE, so it is never smaller than any
                // requested size.
                sizes.add(Integer.MAX_VALUE);
                break;
        }
    }
    public int sizeAt(int a_index_) {
        // Out-of-range indexes fall back to the first size; for example, index 7 in upload mode
        // gives 640.
        if (a_index_ < 0 || a_index_ >= sizes.size()) a_index_ = 0;
        return sizes.get(a_index_);
    }
    public int selectedSize(Spinner a_spinner_, int a_default_) {
        int result;
        int index = a_spinner_.getSelectedItemPosition();
        if (index != Spinner.INVALID_POSITION) result = sizeAt(index);
        else result = a_default_;
        return result;
    }
    public void selectSize(Spinner a_spinner_, int a_size_) {
        int size = this.getCount();
        for (int i=0; i < size; i++) {
            // Picks the first entry at least as large as the request. In upload mode a request of
            // 1000 skips 640 and 960 and selects index 2 (1280).
            if (a_size_ <= sizeAt(i)) {
                a_spinner_.setSelection(i);
                return;
            }
        }
        // No entry was large enough, for example 700 in thumbnail mode, so the last and largest
        // entry is selected.
        a_spinner_.setSelection(size - 1);
    }
}
