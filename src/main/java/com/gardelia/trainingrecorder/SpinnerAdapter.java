/*
 * An array-backed spinner adapter that shows every string in red, both in the closed spinner and
 * in its drop-down list. getView and getDropDownView inflate the platform's simple spinner
 * layouts, find the text1 TextView, and set its text from mList at the requested position.
 */
package com.gardelia.trainingrecorder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class SpinnerAdapter extends ArrayAdapter<String> {

    private String[]    mList = null;
    private Context     mContext = null;

    /**
     * The same array is handed to ArrayAdapter and kept as mList, so the item count and the text
     * shown come from one source.
     */
    public SpinnerAdapter(Context context, String[] objects) {
        super(context, android.R.layout.simple_spinner_item, objects);
        mContext = context;
        mList = objects;
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        View view;
        TextView text = null;
        if (convertView == null) {
            view = LayoutInflater.from(mContext).inflate(
                    android.R.layout.simple_spinner_dropdown_item, parent, false);
            text = view.findViewById(android.R.id.text1);
            // The TextView found in a newly inflated row is stored as that row's tag.
            view.setTag(text);
        } else {
            view = (View) convertView.getTag();
            text = (TextView) view;
        }
        if (text != null) {
            text.setText(mList[position]);// 设置TextView的文本为对应的列表项
            text.setTextColor(mContext.getResources().getColor(R.color.red));// 设置列表项文字的颜色
        }

        return view;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view;
        TextView text = null;
        if (convertView == null) {
            view = LayoutInflater.from(mContext).inflate(
                    android.R.layout.simple_spinner_item, parent, false);
            text = view.findViewById(android.R.id.text1);
            view.setTag(text);
        } else {
            view = (View) convertView.getTag();
            text = (TextView) view;
        }
        if (text != null) {
            text.setText(mList[position]);
            text.setTextColor(mContext.getResources().getColor(R.color.red));// 设置列表项文字的颜色
        }
        return view;
    }
}
