/*
 * Lists filter options from LJJson items, showing each item's "codename". Items whose "selected"
 * is "1" are drawn with their text disabled. getView reuses rows through the Holder kept in the
 * view tag.
 */
package com.ok619.ybg.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ok619.ybg.R;

import net.garderio.base.LJActivity;
import net.garderio.base.LJBaseAdapter;
import net.garderio.bean.LJJson;

public class MapFiterAdapter extends LJBaseAdapter<LJJson> {


	public MapFiterAdapter(LJActivity context) {
		super(context);
	}

	public View getView(int position, View v, ViewGroup parent) {
		Holder holder = null;
		if (v == null) {
			v = View.inflate(context, R.layout.adapter_mapfiter, null);
			holder = new Holder(v, list.get(position));
			v.setTag(holder);
		} else {
			holder = (Holder) v.getTag();
			holder.info = list.get(position);
		}
		holder.initValue(position);
		return v;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	public class Holder {
		public TextView text;
		public LJJson info;
		public View v;

		public Holder(View v, LJJson info) {
			super();
			this.info = info;
			text = v.findViewById(R.id.text);
			this.v = v;
		}

		public void initValue(int position) {
			text.setText(info.get("codename"));
			// Both branches set the enabled state so that a recycled row never keeps the state of
			// the item it showed before.
			if("1".equals(info.get("selected"))){
				text.setEnabled(false);
			}else{
				text.setEnabled(true);
			}
		}
	}
}
