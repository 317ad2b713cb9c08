/*
 * Shows toggle rows from JSON records with a text label and a switch image that reflects the
 * checked value. Tapping the image flips checked between 1 and 0 in the record itself and calls
 * notifyDataSetChanged. The list then redraws, and initValue picks the new image.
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

public class YqzlAdapter extends LJBaseAdapter<LJJson> {

	public YqzlAdapter(LJActivity context) {
		super(context);
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder h;
		View v;
		if (convertView == null) {
			v = View.inflate(context, R.layout.adapter_yqzl, null);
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
			name.setText(info.get("text"));
			if(info.getInt("checked")==1){
				img.setImageResource(R.drawable.switch_on);
			}else{
				img.setImageResource(R.drawable.switch_off);
			}
			// A new listener is set on each bind and replaces the previous item's listener. It
			// reads info at click time, which is the record the Holder was last bound to. Any
			// checked value other than 1 counts as off and becomes 1.
			img.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(info.getInt("checked")==1){
						info.put("checked", 0);
					}else{
						info.put("checked", 1);
					}
					notifyDataSetChanged();
				}
			});
		}

	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

}
