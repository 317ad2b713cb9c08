/*
 * Fills rows from JSON records with a name, an address, a distance, a brand image and a caption
 * under that image. getView reuses a recycled row's Holder or inflates and tags a new one.
 * initValue then writes each field for the current record.
 */
package com.ok619.ybg.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ok619.ybg.R;

import net.garderio.base.LJActivity;
import net.garderio.base.LJBaseAdapter;
import net.garderio.bean.LJJson;
import net.garderio.util.CommonUtil;

public class SelectJyzAdapter extends LJBaseAdapter<LJJson> {

	public SelectJyzAdapter(LJActivity context) {
		super(context);
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder h;
		View v;
		if (convertView == null) {
			v = View.inflate(context, R.layout.adapter_selectjyz, null);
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

		public ImageView yzpp;

		public TextView name;
		public TextView yzpp_bottom;
		public TextView addr;
		public TextView distance;

		public Holder(View v, LJJson info) {
			this.info = info;
			yzpp = v.findViewById(R.id.yzpp);
			name = v.findViewById(R.id.name);
			yzpp_bottom = v.findViewById(R.id.yzpp_bottom);
			addr = v.findViewById(R.id.addr);
			distance = v.findViewById(R.id.distance);
		}

		public void initValue(int position) {
			name.setText(info.get("name"));
			// CommonUtil.setYzppImg chooses the image from the brand value, using the adapter's
			// context.
			CommonUtil.setYzppImg(context, yzpp, info.get("brand"));
			addr.setText(info.get("addr"));
			distance.setText(CommonUtil.getDistanceStr(info
					.getDouble("distance")));
			// A non-empty companytypename is used as the caption and makes that view visible.
			// Otherwise the brandname value is used and the view's visibility is left unchanged.
			if (CommonUtil.isNotEmpty(info.get("companytypename"))) {
				yzpp_bottom.setText(info.get("companytypename"));
				yzpp_bottom.setVisibility(View.VISIBLE);
			} else {
				yzpp_bottom.setText(info.get("brandname"));
			}
		}

	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

}
