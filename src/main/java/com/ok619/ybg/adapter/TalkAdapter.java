/*
 * Fills rows from JSON records with a typename label, an icon, and a background whose enabled
 * state marks the selected item. getView reuses a recycled row's Holder or inflates a new one.
 * initValue then sets the label, the icon and the background state on every bind.
 */
package com.ok619.ybg.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ok619.ybg.R;
import com.ok619.ybg.YbgApp;

import net.garderio.base.LJActivity;
import net.garderio.base.LJBaseAdapter;
import net.garderio.bean.LJJson;
import net.garderio.util.CommonUtil;

public class TalkAdapter extends LJBaseAdapter<LJJson> {

	public TalkAdapter(LJActivity context) {
		super(context);
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder h;
		View v;
		if (convertView == null) {
			v = View.inflate(context, R.layout.adapter_talk, null);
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

		public TextView text;
		public ImageView ico;
		public View bg;

		public View v;

		public Holder(View v, LJJson info) {
			this.info = info;
			text = v.findViewById(R.id.text);
			ico = v.findViewById(R.id.ico);
			bg = v.findViewById(R.id.bg);
			this.v = v;
		}

		public void initValue(int position) {
			text.setText(info.get("typename"));
			// When imgurl is non-empty, Glide loads the result of YbgApp.getImgUrl into the icon.
			// Otherwise a drawable is found by name: typecode 3, for example, gives talk_ico3.
			if (CommonUtil.isNotEmpty(info.get("imgurl"))) {
				Glide.with(context).load(YbgApp.getImgUrl(info.get("imgurl"))).into(ico);
			} else {
				ico.setImageResource(CommonUtil.getImageID("talk_ico"
						+ info.getInt("typecode")));
			}
			// Comparing from the literal side keeps a missing selected value from throwing. Only
			// the string 1 disables bg.
			if ("1".equals(info.get("selected"))) {
				bg.setEnabled(false);
			} else {
				bg.setEnabled(true);
			}
		}

	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

}
