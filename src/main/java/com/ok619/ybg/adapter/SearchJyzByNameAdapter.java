/*
 * Shows each JSON record's name plus a second line, which is either a formatted distance or the
 * addr text. The isdic flag picks which one for the whole adapter. Rows are reused or inflated
 * with a Holder tag in the same way as the other adapters, and initValue runs on every bind.
 */
package com.ok619.ybg.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ok619.ybg.R;

import net.garderio.base.LJActivity;
import net.garderio.base.LJBaseAdapter;
import net.garderio.bean.LJJson;
import net.garderio.util.CommonUtil;

public class SearchJyzByNameAdapter extends LJBaseAdapter<LJJson> {

	/**
	 * Set once at construction. True makes every row show distance instead of addr.
	 */
	private boolean isdic;

	public SearchJyzByNameAdapter(LJActivity context, boolean isdic) {
		super(context);
		this.isdic = isdic;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder h;
		View v;
		if (convertView == null) {
			v = View.inflate(context, R.layout.adapter_searchjyzbyname, null);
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

		public TextView addr;
		public TextView name;

		public Holder(View v, LJJson info) {
			this.info = info;
			addr = v.findViewById(R.id.addr);
			name = v.findViewById(R.id.name);
		}

		public void initValue(int position) {
			name.setText(info.get("name"));
			// The distance value is read with getDouble and formatted by
			// CommonUtil.getDistanceStr. The addr key is not read in this mode.
			if (isdic) {
				addr.setText(CommonUtil.getDistanceStr(info
						.getDouble("distance")));
			} else {
				addr.setText(info.get("addr"));
			}
		}

	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

}
