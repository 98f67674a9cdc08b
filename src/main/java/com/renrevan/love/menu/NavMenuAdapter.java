/*
 * Feeds a drawer list from a list the caller owns. getCount and getView read that list on every
 * call, so entries added later appear only after the owner asks the adapter to refresh.
 */
package com.renrevan.love.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrevan.happylove.R;
import com.renrevan.love.sticker.PreviewItem;

import java.util.ArrayList;

/**
 * Rows of the drawer menu: each entry's resId as the icon and its category as the label.
 */
public class NavMenuAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final ArrayList<PreviewItem> items;

    public NavMenuAdapter(Context context, ArrayList<PreviewItem> items) {
        this.inflater = LayoutInflater.from(context);
        // Keeps the caller's list itself rather than a copy, so later changes to it show through
        // this adapter.
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public PreviewItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids stay stable only while the list order stays
        // the same.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when there is no recycled row to reuse; a recycled row just gets a new
        // icon and label.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.nav_menu_item, parent, false);
        }
        PreviewItem item = items.get(position);
        ((ImageView) convertView.findViewById(R.id.nav_icon)).setImageResource(item.resId);
        ((TextView) convertView.findViewById(R.id.nav_label)).setText(item.category);
        return convertView;
    }
}
