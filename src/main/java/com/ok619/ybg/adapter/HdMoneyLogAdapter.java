/*
 * Renders balance change rows: a type name with a default label, the update time, and a signed,
 * formatted amount.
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

public class HdMoneyLogAdapter extends LJBaseAdapter<LJJson> {

	public HdMoneyLogAdapter(LJActivity context) {
		super(context);
	}

	/**
	 * Reuses the Holder kept in the view's tag and swaps in the current entry before binding.
	 */
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		Holder holder = null;
		if (v == null) {
			v = View.inflate(context, R.layout.adapter_hdmoneylog, null);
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

		public LJJson info;

		public TextView tv1;
		public TextView tv2;
		public TextView tv3;
		public ImageView img1;

		public Holder(View v, LJJson info) {
			this.info = info;

			tv1 = v.findViewById(R.id.tv1);
			tv2 = v.findViewById(R.id.tv2);
			tv3 = v.findViewById(R.id.tv3);

			img1 = v.findViewById(R.id.img1);

		}

		public void initValue(int position) {

			// An empty bdlxmc falls back to a fixed default label so the type cell is never blank.
			String bdlxmc = info.get("bdlxmc");
			tv1.setText(CommonUtil.isEmpty(bdlxmc) ? "缺省" : bdlxmc);

			tv2.setText(info.get("gxsj"));

			// Reads je as a number, so the sign test below works on its value and not on its text.
			double je = info.getDouble("je");
			// Only strictly positive amounts gain a "+" prefix: je 5 shows "+" before format(5),
			// while zero and negative amounts are passed to format with no prefix added.
			if (je > 0) {
				tv3.setText("+" + CommonUtil.format(je));
			} else {
				tv3.setText(CommonUtil.format(je));
			}

		}
	}

}
