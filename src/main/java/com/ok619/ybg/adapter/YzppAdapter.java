/*
 * Fills rows from JSON records with a codename label and an image chosen from the code value.
 * getView reuses a recycled row's Holder or inflates and tags a new one. initValue then rewrites
 * both views for the record at that position.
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

public class YzppAdapter extends LJBaseAdapter<LJJson> {

	public YzppAdapter(LJActivity context) {
		super(context);
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder h;
		View v;
		if (convertView == null) {
			v = View.inflate(context, R.layout.adapter_yzpp, null);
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

		public ImageView img;
		public TextView name;

		public Holder(View v, LJJson info) {
			this.info = info;
			img = v.findViewById(R.id.img);
			name = v.findViewById(R.id.name);
		}

		public void initValue(int position) {
			name.setText(info.get("codename"));
			// CommonUtil.setYzppImg, which other adapters here call with brand values, receives
			// the code value here.
			CommonUtil.setYzppImg(context, img, info.get("code"));
		}

	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

}
