/*
 * Fills rows from JSON records with a yhtype_name, a gxsj value, the yhsm text and a top divider.
 * getView reuses or inflates a row with its Holder. initValue then binds the record at the current
 * position.
 */
package com.ok619.ybg.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ok619.ybg.R;

import net.garderio.base.LJActivity;
import net.garderio.base.LJBaseAdapter;
import net.garderio.bean.LJJson;

public class YhhdAdapter extends LJBaseAdapter<LJJson> {

	public YhhdAdapter(LJActivity context) {
		super(context);
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder h;
		View v;
		if (convertView == null) {
			v = View.inflate(context, R.layout.adapter_yhhd, null);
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

		public LJJson info;

		public View topline;
		public TextView yhtype_name;
		public TextView gxsj;
		public TextView yh_yhsm;

		public Holder(View v, LJJson info) {
			this.info = info;
			topline = v.findViewById(R.id.topline);
			yhtype_name = v.findViewById(R.id.yhtype_name);
			gxsj = v.findViewById(R.id.gxsj);
			yh_yhsm = v.findViewById(R.id.yh_yhsm);
		}

		public void initValue(int position) {
			// Only position 0 hides its top line. INVISIBLE keeps the line's space, so the row
			// height stays the same. Every later row shows the line again, which matters because a
			// recycled first row can be reused at a later position.
			if(position<1){
				topline.setVisibility(View.INVISIBLE);
			}else{
				topline.setVisibility(View.VISIBLE);
			}
			yhtype_name.setText(info.get("yhtype_name"));
			gxsj.setText(info.get("gxsj"));
			yh_yhsm.setText(info.get("yhsm"));
		}

	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

}
