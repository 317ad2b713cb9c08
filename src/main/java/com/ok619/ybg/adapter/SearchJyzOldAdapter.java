/*
 * Shows a list of plain strings, one per row, in a single name text view. getView inflates and
 * tags a row only when no recycled view is given. It re-points the Holder at the current
 * position's string before setting the text.
 */
package com.ok619.ybg.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ok619.ybg.R;

import net.garderio.base.LJActivity;
import net.garderio.base.LJBaseAdapter;

public class SearchJyzOldAdapter extends LJBaseAdapter<String> {

	public SearchJyzOldAdapter(LJActivity context) {
		super(context);
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder h;
		View v;
		if (convertView == null) {
			v = View.inflate(context, R.layout.adapter_searchjyz_old, null);
			h = new Holder(v, list.get(position));
			v.setTag(h);
		} else {
			v = convertView;
			h = (Holder) v.getTag();
			h.info = list.get(position);
		}
		h.initValue(position);
		return v;
	}

	public class Holder {

		public String info;

		public TextView name;

		public Holder(View v, String info) {
			this.info = info;
			name = v.findViewById(R.id.name);
		}

		public void initValue(int position) {
			// The string is shown as it is. No key lookup happens, because items are strings
			// rather than JSON records.
			name.setText(info);
		}

	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

}
