/*
 * Shows a dialog listing the storage providers that items can be copied to, and starts the copy
 * when the user taps one. newInstance stores the source paths and the source storage type in the
 * fragment arguments. onCreate rebuilds the candidate list from those arguments on every creation.
 * CandidateAdapter shows one row per candidate, in the same order. A tap calls selectCandidate,
 * which dismisses the dialog and hands the paths and the chosen storage type to the host activity.
 * The host activity must be a FileExplorerActivity, because selectCandidate casts to it.
 */
package com.lanbevex.simplemind;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import unnamed.BaseDialogFragment;
import unnamed.DimenIds;
import unnamed.LayoutIds;
import unnamed.TextIds;
import unnamed.ViewIds;

public class CandidatePickerDialog extends BaseDialogFragment
{
    /**
     * Paths read from the arguments in onCreate; they are passed unchanged to copyItemsTo.
     */
    public ArrayList<String> sourceItems;
    /**
     * Providers offered to the user, in StorageType declaration order; a list position from the
     * adapter indexes straight into this list.
     */
    public ArrayList<StorageProvider> candidates;

    /**
     * The storage type is stored by name() because onCreate turns it back with valueOf, so both
     * sides must use the enum constant's name.
     */
    public static CandidatePickerDialog newInstance(ArrayList<String> paths, StorageProvider.StorageType storageType)
    {
        CandidatePickerDialog dialogFragment = new CandidatePickerDialog();
        Bundle args = new Bundle();
        args.putStringArrayList("SourceItems", paths);
        args.putString("SourceProvider", storageType.name());
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    /**
     * Shows each provider's display name as row text, with the value of getPriority used as a
     * drawable resource id for the row icon.
     */
    public static class CandidateAdapter extends ArrayAdapter<String>
    {
        public final ArrayList<StorageProvider> items;
        public final boolean rtl;
        public final int drawablePadding;
        public final int verticalPadding;

        /**
         * Fills the array in list order, so that label i belongs to items.get(i), which
         * decorateView relies on.
         */
        public static String[] namesOf(ArrayList<StorageProvider> items)
        {
            String[] result = new String[items.size()];
            int index = 0;
            for (StorageProvider item : items)
                result[index++] = item.getDisplayName();
            return result;
        }

        public CandidateAdapter(Context context, ArrayList<StorageProvider> items)
        {
            // The labels are fixed here, while decorateView reads items each time a row is drawn.
            super(context, android.R.layout.simple_list_item_1, namesOf(items));
            // Read once at construction and used to choose which side of the text gets the icon.
            rtl = context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
            this.items = items;
            drawablePadding = context.getResources().getDimensionPixelSize(DimenIds.thumbnail_padding);
            verticalPadding = context.getResources().getDimensionPixelSize(DimenIds.menu_item_padding);
        }

        public final View decorateView(View view, int position)
        {
            TextView textView = (TextView)view.findViewById(android.R.id.text1);
            if (textView != null)
            {
                int resourceId = 0;
                // An out-of-range position leaves the id at 0, which Android treats as no
                // drawable.
                if ((position >= 0) && (position < items.size()))
                    resourceId = items.get(position).getPriority();

                // Left-to-right puts the icon on the left and right-to-left puts it on the right,
                // so the icon always sits at the start edge.
                textView.setCompoundDrawablesWithIntrinsicBounds(rtl ? 0 : resourceId, 0, rtl ? resourceId : 0, 0);
                textView.setCompoundDrawablePadding(drawablePadding);
                textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                textView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                textView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                textView.setPadding(0, verticalPadding, 0, verticalPadding);
            }

            return view;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            return decorateView(super.getView(position, convertView, parent), position);
        }
    }

    public final void selectCandidate(int index)
    {
        // Out-of-range indices are ignored and the dialog stays open.
        if ((index >= 0) && (index < candidates.size()))
        {
            dismiss();

            // Throws ClassCastException if the hosting activity is not a FileExplorerActivity.
            FileExplorerActivity explorerActivity = (FileExplorerActivity)getActivity();
            explorerActivity.copyItemsTo(candidates.get(index).getStorageType(), sourceItems);

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        sourceItems = getArguments().getStringArrayList("SourceItems");
        // valueOf throws if the stored name matches no constant, so the argument must come from
        // newInstance.
        StorageProvider.StorageType sourceProvider = StorageProvider.StorageType.valueOf(getArguments().getString("SourceProvider"));
        candidates = new ArrayList<>();

        for (StorageProvider.StorageType storageType: StorageProvider.StorageType.values())
        {
            if (storageType != sourceProvider)
            {
                StorageProvider storageProvider = ModelRegistry.getInstance().findByType(storageType);
                if (storageProvider != null)
                {
                    // There are two routes in. The first is a signed-in provider that supports
                    // CreateMindMap. The second applies when the source is local: the Documents
                    // provider is then offered even if it is not signed in or lacks that feature.
                    if (storageProvider.isSignedIn() && storageProvider.getFeatures().contains(StorageProvider.StorageFeature.CreateMindMap))
                        candidates.add(storageProvider);
                    else if (sourceProvider.isLocal() && (storageProvider.getStorageType() == StorageProvider.StorageType.Documents))
                        candidates.add(storageProvider);
                }
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Use the layout inflater to instantiate the layout for the candidate picker dialog.
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The layout is inflated without a parent because the AlertDialog takes ownership through
        // setView below.
        View dialogView = inflater.inflate(LayoutIds.file_destination, null);

        ListView folderList = (ListView)dialogView.findViewById(ViewIds.folder_list);
        CandidateAdapter adapter = new CandidateAdapter(getActivity(), candidates);
        folderList.setAdapter(adapter);
        folderList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                selectCandidate(i);
            }
        });

        // Construct the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // With no candidates, the list stays empty and the message tells the user there is nowhere
        // to copy to.
        if (candidates.size() == 0)
            builder.setMessage(TextIds.str_no_destinations);
        builder.setTitle(TextIds.str_copy_to);
        builder.setNegativeButton(TextIds.str_cancel, null);

        // Create the alert dialog to set no padding between the view and the dialog borders.
        AlertDialog dialog = builder.create();
        // The zero spacing values make the list reach the dialog borders.
        dialog.setView(dialogView, 0, 0, 0, 0);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        updateDialogSize();
    }
}
