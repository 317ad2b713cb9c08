/*
 * Shows each JSON record's name and addr in a list row. getView reuses a recycled row and its
 * Holder tag when one is offered, and inflates and tags a new row otherwise. It then calls
 * initValue to copy the record's values into the row.
 */
package com.ok619.ybg.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ok619.ybg.R;

import net.garderio.base.LJActivity;
import net.garderio.base.LJBaseAdapter;
import net.garderio.bean.LJJson;

public class SearchJyzAdapter extends LJBaseAdapter<LJJson> {

	public SearchJyzAdapter(LJActivity context) {
		super(context);
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder h;
		View v;
		if (convertView == null) {
			v = View.inflate(context, R.layout.adapter_searchjyz, null);
			h = new Holder(v, list.get(position));
			v.setTag(h);
		} else {
			v = convertView;
			h = (Holder) v.getTag();
			// A recycled row still points at its earlier record. Swapping in the current one
			// before initValue keeps the row from showing stale data.
			h.info = list.get(position);
		}
		h.initValue(position);
		return v;
	}

	public class Holder {

		public LJJson info;

		public TextView addr;
		public TextView name;

		public Holder(View v, LJJson info) {
			this.info = info;
			addr = v.findViewById(R.id.addr);
			name = v.findViewById(R.id.name);
		}

		public void initValue(int position) {
			name.setText(info.get("name"));
			addr.setText(info.get("addr"));
		}

	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}
	
}
