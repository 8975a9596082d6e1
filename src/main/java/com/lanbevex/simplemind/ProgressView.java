/*
 * Gives the editor view a progress panel. The constructor inflates a layout once and hides it, and
 * the ModeFeedback calls then show or hide that panel and set its title and subtitle from string
 * resources. The view is inflated without a parent, so it appears only after a caller takes it
 * from getView and adds it somewhere.
 */
package com.lanbevex.simplemind;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import unnamed.LayoutIds;
import unnamed.ViewIds;

public class ProgressView
    implements MindMapEditorView.ModeFeedback
{
    public final MindMapEditorView owner;
    public View view;

    public ProgressView(MindMapEditorView theOwner) {
        owner = theOwner;
        createView();
    }

    @Override
    public void show() {
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void setSubtitle(int resId) {
        TextView t = view.findViewById(ViewIds.tvSubTitle);
        t.setText(resId);
    }

    @Override
    public void hide() {
        view.setVisibility(View.GONE);
    }

    public View getView() {
        return view;
    }

    public void createView() {
        // The owner's context is cast to Activity to reach its inflater, so any other context type
        // makes this throw ClassCastException.
        Activity activity = (Activity)owner.getContext();
        LayoutInflater inflater = activity.getLayoutInflater();
        view = inflater.inflate(LayoutIds.progress_bar_view, null);
        hide();
    }

    @Override
    public void setTitle(int resId) {
        TextView t = view.findViewById(ViewIds.tvTitle);
        t.setText(resId);
    }
}
