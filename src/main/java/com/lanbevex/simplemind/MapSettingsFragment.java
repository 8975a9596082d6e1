/*
 * Shows and stores the map's image settings. onCreateView inflates the layout and populateControls
 * loads each control from ImageCache.getSettings(); onPause calls saveSettings to write the
 * controls back. Both directions use the same view ids. The image viewer spinner's item positions
 * are ShapeType ordinals, so a position read back in saveSettings names the same value that
 * populateControls selected. Image quality is stored as a density in dpi and shown as one of four
 * radio buttons.
 */
package com.lanbevex.simplemind;

import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import unnamed.ColorIds;
import unnamed.DrawableUtils;
import unnamed.ShapeType;
import unnamed.LayoutIds;
import unnamed.ViewIds;

public class MapSettingsFragment extends Fragment {
	
    /**
     * Labels and icons are indexed by ShapeType ordinal, so item position and ordinal must stay
     * equal.
     */
    public static class IconSpinnerAdapter extends ArrayAdapter<String> {

        /**
         * Read once in the constructor, this decides which side of each item the icon is drawn on.
         */
        public final boolean isRightToLeft;
        
        public IconSpinnerAdapter(Context context) {
            // The label array is built by a static helper inside the super call, because Java
            // allows no statement before the superclass constructor runs.
            super(context, android.R.layout.simple_spinner_item, buildLabels(context));
            isRightToLeft = context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }

        /**
         * Writes each label at its value's ordinal, giving one entry per ShapeType in the order
         * that styleItemView and saveSettings index by.
         */
        public static String[] buildLabels(Context context) {
            ShapeType[] values = ShapeType.values();
            String[] result = new String[values.length];
            for (ShapeType next: values) {
                result[next.ordinal()] = context.getString(ResourceMapper.getShapeLabel(next));
            }
            return result;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // The open list and the closed spinner both go through styleItemView, so both show the
            // icon.
            View result = super.getDropDownView(position, convertView, parent);
            styleItemView(result, position);
            return result;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View result = super.getView(position, convertView, parent);
            styleItemView(result, position);
            return result;
        }

        /**
         * Only TextView items get an icon, and position must be a valid ShapeType index, since
         * values()[position] throws otherwise. In right-to-left layouts the drawable goes in the
         * right slot, so the icon stays at the start of the text in either direction, matching the
         * START gravity.
         */
        public final void styleItemView(View view, int position) {
            if (view instanceof TextView) {
                TextView itemView = (TextView)view;
                ShapeType[] values = ShapeType.values();
                int drawableId = ResourceMapper.getShapeIcon(values[position]);
                
                BitmapDrawable drawable = DrawableUtils.getTintedBitmapDrawable(getContext(), drawableId, DrawableUtils.getColor(getContext(), ColorIds.icon_tint));
                itemView.setCompoundDrawablesWithIntrinsicBounds(isRightToLeft ? null : drawable, null, isRightToLeft ? drawable : null, null);
                itemView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            }
        }
        
    }

    /**
     * Reads every control back into the settings. It returns early when the view has not been
     * created or is already gone, since findViewById needs the root. The two checkbox flags are
     * set one by one, while size, quality and viewer are passed together to save.
     */
    public void saveSettings() {
		View rootView = this.getView();		
		if (rootView == null) {
			return;
		}

        CheckBox mapImages = ((CheckBox)rootView.findViewById(ViewIds.map_images_check));
		ImageCache.getSettings().setHighResInExport(mapImages.isChecked());
        
        CheckBox deviceImages = ((CheckBox)rootView.findViewById(ViewIds.device_images_check));
		ImageCache.getSettings().setHighResInDesigner(deviceImages.isChecked());
        
		Spinner imageSizeSpinner = (Spinner)rootView.findViewById(ViewIds.image_size_spinner);
		// The cast holds because populateControls installs an ImageSizeAdapter on this spinner.
		// The stored thumbnail size is passed along with the spinner.
		int imageSize = ((ImageSizeAdapter)imageSizeSpinner.getAdapter()).selectedSize(imageSizeSpinner, ImageCache.getSettings().getThumbnailSize());

        // Image density in dpi
        int imageQuality = 160;
		// Medium, or no checked button (id -1), keeps the 160 default. Each of 96, 160, 240 and
		// 300 falls in the band that populateControls maps back to the same button: for example,
		// 240 is at least 200 and under 270, so it reloads as high.
		int imageQualityCheck = ((RadioGroup)rootView.findViewById(ViewIds.image_quality_group)).getCheckedRadioButtonId();
		if (imageQualityCheck == ViewIds.image_quality_low) {
		    imageQuality = 96;
		} else if (imageQualityCheck == ViewIds.image_quality_high) {
            imageQuality = 240;
		} else if (imageQualityCheck == ViewIds.image_quality_max) {
            imageQuality = 300;
		}
		
		Spinner videoViewerSpinner = (Spinner)rootView.findViewById(ViewIds.image_viewer_spinner);
		int selectedViewer = videoViewerSpinner.getSelectedItemPosition();
        // An empty spinner reports -1, which becomes null instead of an out-of-range array index.
        ShapeType customViewer = (selectedViewer >= 0) ? ShapeType.values()[selectedViewer] : null;
        
		ImageCache.getSettings().save(imageSize, imageQuality, customViewer);
	}
	
	/**
	 * This must run before saveSettings reads anything back, because saveSettings casts the size
	 * spinner's adapter to ImageSizeAdapter and expects the viewer spinner to hold ShapeType
	 * positions.
	 */
	public final void populateControls(View rootView) {
		Spinner imageSizeSpinner = (Spinner)rootView.findViewById(ViewIds.image_size_spinner);
		ImageSizeAdapter adapter = new ImageSizeAdapter(this.getActivity(), ImageSizeAdapter.ImageSizeMode.Thumbnail);
		imageSizeSpinner.setAdapter(adapter);
		adapter.selectSize(imageSizeSpinner, ImageCache.getSettings().getThumbnailSize());
	
		RadioGroup imageQualityGroup = (RadioGroup)rootView.findViewById(ViewIds.image_quality_group);
		int imageDensity = ImageCache.getSettings().getDefaultDensity();
		int imageQuality;
		// Density is bucketed into bands rather than matched exactly, so a stored value other than
		// the four saved ones still checks a button: 120 dpi gives low, 180 medium, 250 high and
		// 320 max.
		if (imageDensity < 130) {
			imageQuality = ViewIds.image_quality_low;
		} else if (imageDensity < 200) {
			imageQuality = ViewIds.image_quality_medium;
		} else if (imageDensity < 270) {
			imageQuality = ViewIds.image_quality_high;
		} else {
			imageQuality = ViewIds.image_quality_max;
		}
		imageQualityGroup.check(imageQuality);

		Spinner videoViewSpinner = (Spinner)rootView.findViewById(ViewIds.image_viewer_spinner);
        videoViewSpinner.setAdapter(new IconSpinnerAdapter(this.getActivity()));
		// Selecting by ordinal relies on the adapter listing ShapeType values in ordinal order.
		videoViewSpinner.setSelection(ImageCache.getSettings().getClipping().ordinal());
		
		CheckBox mapImages = ((CheckBox)rootView.findViewById(ViewIds.map_images_check));
		mapImages.setChecked(ImageCache.getSettings().isHighResInExport());
		
		CheckBox deviceImages = ((CheckBox)rootView.findViewById(ViewIds.device_images_check));
		deviceImages.setChecked(ImageCache.getSettings().isHighResInDesigner());
	}
    
    @Override
    public void onPause() {    
        super.onPause();
        // super.onPause runs first. The settings are then written from the view, which is still
        // attached at this point.
        this.saveSettings();
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment's returned view is added to the container by
		// the framework, not here.
		View rootView = inflater.inflate(LayoutIds.map_settings, container, false);
		populateControls(rootView);
		return rootView;
	}

}
