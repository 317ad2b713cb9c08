/*
 * Renders submission log rows: a name, a submission time, a status icon, and handling text that is
 * shown only for one status. The status value both toggles the text and names the icon resource.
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

public class AddJyzLogAdapter extends LJBaseAdapter<LJJson> {

	public AddJyzLogAdapter(LJActivity context) {
		super(context);
	}

	/**
	 * Rows are reused through the Holder stored as the view tag, with the entry swapped in before
	 * rebinding.
	 */
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		Holder holder = null;
		if (v == null) {
			v = View.inflate(context, R.layout.adapter_addjyzlog, null);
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
		public TextView yzmc;
		public TextView tgsj;
		public TextView clnr;
		public ImageView sfcl;

		public Holder(View v, LJJson info) {
			this.info = info;
			this.yzmc = v.findViewById(R.id.yzmc);
			this.tgsj = v.findViewById(R.id.tgsj);
			this.clnr = v.findViewById(R.id.clnr);
			this.sfcl = v.findViewById(R.id.sfcl);

		}

		/**
		 * Visibility is set in both branches because a reused row may still carry the other state
		 * from its previous entry.
		 */
		public void initValue(int position) {
			yzmc.setText(info.get("yzmc"));
			tgsj.setText("提交时间:" + info.get("tgsj"));

			// Only sfcl "2" shows the clnr text; every other value, including a missing one, hides
			// it.
			if ("2".equals(info.get("sfcl"))) {
				clnr.setText(info.get("clnr"));
				clnr.setVisibility(View.VISIBLE);
			} else {
				clnr.setVisibility(View.GONE);
			}

			// The icon is looked up by name, so sfcl "2" resolves "addjyz_log_ico2" and each
			// status needs a matching drawable.
			sfcl.setImageResource(CommonUtil.getImageID("addjyz_log_ico"
					+ info.get("sfcl")));

		}
	}

}
