/*
 * Fills ranked rows from JSON records with a name, a brand image, a rank marker and a pjyh value
 * followed by the L/百公里 suffix. getView reuses or inflates a row with its Holder. initValue takes
 * the rank from the list position rather than from the record.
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

public class YhphbAdapter extends LJBaseAdapter<LJJson> {

	/**
	 * Rank images for positions 0, 1 and 2, indexed directly by position.
	 */
	public int[] numicos = new int[] { R.drawable.yhphb_num1,
			R.drawable.yhphb_num2, R.drawable.yhphb_num3 };

	public YhphbAdapter(LJActivity context) {
		super(context);
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder h;
		View v;
		if (convertView == null) {
			v = View.inflate(context, R.layout.adapter_yhphb, null);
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
		public ImageView numico;
		public TextView name;
		public TextView numtext;
		public TextView yh;

		public Holder(View v, LJJson info) {
			this.info = info;
			yzpp = v.findViewById(R.id.yzpp);
			numico = v.findViewById(R.id.numico);
			name = v.findViewById(R.id.name);
			numtext = v.findViewById(R.id.numtext);
			yh = v.findViewById(R.id.yh);
		}

		public void initValue(int position) {
			name.setText(info.get("name"));
			CommonUtil.setYzppImg(context, yzpp, info.get("brand"));
			// Positions 0 to 2 show a numicos icon and hide the text, so the array index always
			// stays in range. Later positions show the text, which is position plus one: position
			// 3 reads 4.
			if (position < 3) {
				numtext.setVisibility(View.GONE);
				numico.setVisibility(View.VISIBLE);
				numico.setImageResource(numicos[position]);
			} else {
				numtext.setVisibility(View.VISIBLE);
				numico.setVisibility(View.GONE);
			}
			numtext.setText((position + 1) + "");
			double pjyh=info.getDouble("pjyh");
			yh.setText(CommonUtil.format(pjyh)+"L/百公里");
		}

	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

}
