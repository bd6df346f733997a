/*
 * Supplies the one-row placeholder list that SavedMatchDialog shows when no matches exist; the row
 * uses the platform's single-text layout and reports itself disabled, so it can never be clicked
 * or checked.
 */
package com.sysalin.bgnjonline;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Adapter whose items are all disabled.
 */
final class NoRecentMatchesAdapter
    extends ArrayAdapter<String>
{
    final SavedMatchDialog dialog;

    NoRecentMatchesAdapter(SavedMatchDialog dialog, Context context, String[] items)
    {
        super(context, android.R.layout.simple_list_item_1, items);
        this.dialog = dialog;
    }

    @Override
    public final boolean areAllItemsEnabled()
    {
        return false;
    }

    @Override
    public final boolean isEnabled(int position)
    {
        return false;
    }
}
