/*
 * Shows the visible text of each KeyValue in a list dialog, one built-in single-text row per
 * entry. The list must not be null.
 */
package norvefen.common;

import java.util.ArrayList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * 목록 다이얼로그 어댑터: 한 줄에 KeyValue 의 글 하나
 */
public class DefalutListAdapter extends BaseAdapter {

	private ArrayList<KeyValue> list;
	private Context context;

	public DefalutListAdapter(ArrayList<KeyValue> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public KeyValue getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row is reused as it is; only its text is set again.
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(list.get(position).getValue());
		return convertView;
	}
}
