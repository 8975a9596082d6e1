/*
 * Shows every name from StockIcons.getOrderedNames in that order and draws each cell from
 * IconCache. The adapter and the tap handler index the same list, so the name returned matches the
 * icon tapped.
 */
package com.lanbevex.simplemind;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;

import unnamed.IconCache;
import unnamed.LayoutIds;
import unnamed.ViewIds;

/**
 * The stock icons in a grid. A tap returns the icon's name in the "imageHash" extra.
 */
public class LiteIconPickerActivity extends EditorActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.iconPickerActivity);
        setupToolbar(true);
        // One final list shared by the adapter and the click listener.
        final ArrayList<String> names = StockIcons.getInstance().getOrderedNames();
        GridView grid = findViewById(ViewIds.iconGrid);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return names.size();
            }

            @Override
            public Object getItem(int position) {
                return names.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The position doubles as the item id.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled ImageView is reused; anything else, including a null convertView,
                // gets a new one.
                ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(LiteIconPickerActivity.this);
                view.setImageBitmap(IconCache.getInstance().getBitmap(names.get(position)));
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The caller receives RESULT_OK and the name in onActivityResult.
                setResult(RESULT_OK, new Intent().putExtra("imageHash", names.get(position)));
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes without setResult, so the caller sees a cancelled result.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
