/*
 * Renders withdrawal request rows: a fixed label, the request time, the amount shown as a
 * deduction, and a pending note while the request is unfinished.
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

public class HdGetLogAdapter extends LJBaseAdapter<LJJson> {

	public HdGetLogAdapter(LJActivity context) {
		super(context);
	}

	/**
	 * Reuses the view's Holder and points it at the current entry before binding.
	 */
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		Holder holder = null;
		if (v == null) {
			v = View.inflate(context, R.layout.adapter_hdgetlog, null);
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
		public TextView tv4;

		public Holder(View v, LJJson info) {
			this.info = info;

			tv1 = v.findViewById(R.id.tv1);
			tv2 = v.findViewById(R.id.tv2);
			tv3 = v.findViewById(R.id.tv3);
			tv4 = v.findViewById(R.id.tv4);

		}

		/**
		 * tv1 always shows the same fixed label, since each row of this list is a withdrawal.
		 */
		public void initValue(int position) {
			tv1.setText("提现");
			tv2.setText(info.get("sqsj"));
			// The formatted sqje always gets a leading "-" because a withdrawal reduces the
			// balance.
			tv3.setText("-" + CommonUtil.format(info.get("sqje")));

			// Only sqzt "1" clears the status; any other value, including a missing one, shows the
			// pending label. Both branches set the text so reused rows don't keep stale text.
			if ("1".equals(info.get("sqzt"))) {
				tv4.setText("");
			} else {
				tv4.setText("提现中...");
			}

		}
	}

}
