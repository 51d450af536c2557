/*
 * Feeds a ListView with numbered one-line rows built from a list of strings, which FragmentMap
 * uses for both user names and place names. Row views are recycled through a holder kept in each
 * view's tag, so the text view is looked up once per inflated row.
 */
package com.gardelia.trainingrecorder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class FragmentMapListAdapter extends BaseAdapter {

    private class ItemsHolder {
        TextView Info;
    }

    private ArrayList<String> mInfoList = null;
    private Context mContext = null;

    public FragmentMapListAdapter(Context context, ArrayList<String> info) {
        mContext = context;
        mInfoList = info;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getView is never asked for a position.
        return mInfoList == null ? 0 : mInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return mInfoList == null ? null : mInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemsHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout
                    .fragment_map_info_list, parent, false);
            holder = new ItemsHolder();
            holder.Info = convertView.findViewById(R.id.map_info_list_item);
            convertView.setTag(holder);
        } else {
            holder = (ItemsHolder)convertView.getTag();
        }

        if (null != mInfoList) {
            // Numbering starts at one: position 2 holding "Park" shows "3. Park", the same i + 1
            // scheme FragmentMap writes onto its markers.
            String text = String.valueOf(position + 1) + ". " + mInfoList.get(position);
            holder.Info.setText(text);
        }
        return convertView;
    }
}
