/*
 * Feeds a list of strings to a spinner, showing each string in the middle TextView of the
 * statistic_user_spinner layout and reusing inflated rows through a holder kept in the view's tag.
 */
package utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardelia.trainingrecorder.R;

import java.util.ArrayList;

public class MySpinnerAdapter extends BaseAdapter {
	private ArrayList<String> mList;
	private Context mContext;

	public MySpinnerAdapter(Context context, ArrayList<String> typeList) {
		mContext = context;
		mList = typeList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemsHolder holder;
		// A row is inflated only when no recycled view is offered; the holder spares the three
		// findViewById lookups on reuse.
		if (convertView == null) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.statistic_user_spinner, parent, false);
			holder = new ItemsHolder();

			holder.First = view.findViewById(R.id.spinner_first);
			holder.Middle = view.findViewById(R.id.spinner_middle);
			holder.End = view.findViewById(R.id.spinner_end);
			view.setTag(holder);
			convertView = view;
		} else {
			holder = (ItemsHolder) convertView.getTag();
		}
		if (mList != null) {
			// Only the middle text is set; First and End keep whatever the layout defines.
			holder.Middle.setText(mList.get(position));
		}

		return convertView;
	}

	private class ItemsHolder {
		TextView First;
		TextView Middle;
		TextView End;
	}
}
