/*
 * Shows a list of RecorderAppItem objects in a list widget, one row per item, each row showing
 * only the item's label. Call setItems before the widget asks for a count, because items starts
 * out null. Each row is inflated from view_choose_app_row and keeps a ViewHolder in its tag. A
 * recycled row therefore reuses the TextView it found when it was first inflated.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class AppListAdapter extends BaseAdapter
{
    /**
     * Stays null until setItems is called, and getCount, getItem and getView use it without a null
     * check.
     */
    private List<RecorderAppItem> items;
    private LayoutInflater inflater;

    public AppListAdapter(Context context)
    {
        inflater = LayoutInflater.from(context);
    }

    public void setItems(List<RecorderAppItem> items)
    {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id only stays stable while the list order does not
        // change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;

        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.view_choose_app_row, null);
            holder = new ViewHolder();

            // The lookup runs once, when the row is inflated. Later binds of the same row reuse
            // the stored reference.
            holder.titleView = (TextView) convertView.findViewById(R.id.apptitle);


            convertView.setTag(holder);
        }
        else
        {
            // A recycled row already carries the holder that the branch above set as its tag.
            holder = (ViewHolder) convertView.getTag();
        }

        RecorderAppItem item = items.get(position);
        holder.setTitle(item.getLabel());


        return convertView;
    }

    public class ViewHolder
    {
        private TextView titleView;

        public void setTitle(String title) {
            titleView.setText(title);
        }

    }
}
