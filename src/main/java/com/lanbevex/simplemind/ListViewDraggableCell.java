/*
 * A list row built through create. Each accessor looks up its child view by id on every call. The
 * disclosure listener reads item only when tapped, so a reused row reports the item set last, not
 * the one set when the listener was added.
 */
package com.lanbevex.simplemind;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.ColorIds;
import unnamed.DrawableUtils;
import unnamed.LayoutIds;
import unnamed.ViewIds;

/**
 * A list row: image, label and details line, with a drag handle and a disclosure button that
 * reports the row's item to its listener. Drag handle and disclosure start hidden.
 */
public class ListViewDraggableCell extends LinearLayout {

	public interface OnDisclosureClickListener {
		void onDisclosureClicked(View disclosure, Object handle);
	}

	/** The item this row shows; handed to the disclosure listener. */
	public Object item;

	public ListViewDraggableCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * attachToRoot is false, so the parent only supplies layout params and the caller adds the
	 * row; the cast needs the layout's root to be this class.
	 */
	public static ListViewDraggableCell create(Context context, ViewGroup parent) {
		return (ListViewDraggableCell) LayoutInflater.from(context).inflate(LayoutIds.list_view_draggable_cell, parent, false);
	}

	public ImageView getImageView() {
		return (ImageView) findViewById(ViewIds.cellImage);
	}

	public TextView getLabel() {
		return (TextView) findViewById(ViewIds.cellLabel);
	}

	public TextView getDetailsLabel() {
		return (TextView) findViewById(ViewIds.cellDetails);
	}

	/**
	 * GONE, unlike INVISIBLE, also frees the view's space in the row.
	 */
	public void setDetailsVisible(boolean visible) {
		getDetailsLabel().setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setDragHandleVisible(boolean visible) {
		findViewById(ViewIds.cellDragHandle).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setDisclosureVisible(boolean visible) {
		findViewById(ViewIds.cellDisclosure).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setHighlighted(boolean highlighted) {
		// Turning highlight off sets a transparent background rather than restoring an earlier
		// colour.
		setBackgroundColor(highlighted ? DrawableUtils.getColor(getContext(), ColorIds.cell_highlight) : Color.TRANSPARENT);
	}

	public void setOnDisclosureClickListener(final OnDisclosureClickListener listener) {
		// A null listener removes the click handler altogether.
		findViewById(ViewIds.cellDisclosure).setOnClickListener(listener == null ? null : new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.onDisclosureClicked(view, item);
			}
		});
	}
}
