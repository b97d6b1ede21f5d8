/*
 * Reuses the parent adapter's greenhouse cells for a pick-one grid, hiding each cell's delete
 * image so nothing can be removed from here.
 */
package com.synevo.watergy.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.synevo.watergy.R;

import java.util.ArrayList;

/**
 * The greenhouse grid for picking one: each greenhouse's name and type, without delete.
 */
public class GridViewGreenhouseSelectionBaseAdapter extends GridViewBaseAdapter {

    public GridViewGreenhouseSelectionBaseAdapter(Context c, ArrayList<String> names, ArrayList<String> types, ArrayList<String> IDs) {
        super(c, names, types, IDs);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // The parent builds or reuses the cell, and GONE also removes the image's space from its
        // layout.
        View item = super.getView(position, view, viewGroup);
        item.findViewById(R.id.deleteImage).setVisibility(View.GONE);
        return item;
    }
}
