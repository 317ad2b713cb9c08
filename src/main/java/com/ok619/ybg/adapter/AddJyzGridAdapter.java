/*
 * Renders grid cells for selectable codes, choosing an icon by the type string given at
 * construction. Each cell shows a checked or unchecked background. A cell then becomes a "more"
 * cell, an "add" cell or a coded item with its codename as the label.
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

public class AddJyzGridAdapter extends LJBaseAdapter<LJJson> {

	/**
	 * Type is compared case-insensitively against "fw", "yzpp" and "paytype"; a null or other
	 * value matches none of them.
	 */
	private String type = "";

	public AddJyzGridAdapter(LJActivity context, String type) {
		super(context);

		this.type = type;

	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		Holder holder = null;
		if (v == null) {
			v = View.inflate(context, R.layout.adapter_addjyz_grid, null);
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
		public View v;

		public ImageView img;
		public TextView text;

		public Holder(View v, LJJson info) {
			this.info = info;

			img = v.findViewById(R.id.img);
			text = v.findViewById(R.id.text);
			this.v = v;
		}

		public void initValue(int position) {

			// Only the exact string "1" marks a cell as checked; a missing value or any other
			// value gives the normal background.
			if ("1".equals(info.get("checked"))) {
				img.setBackgroundResource(R.drawable.addjyz_ico11_pressed);
			} else {
				img.setBackgroundResource(R.drawable.addjyz_ico11_normal);
			}

			// An empty code is checked first, so such an entry always becomes the fixed "more"
			// cell regardless of type.
			if (CommonUtil.isEmpty(info.get("code"))) {
				img.setImageResource(R.drawable.addjyz_ico4);
				text.setText("更多");
			} else if ("add".equalsIgnoreCase(info.get("code"))) {
				img.setImageResource(R.drawable.addjyz_ico12);
				text.setText("添加");
			} else {

				// For the "paytype" type the unpressed icon setter is used, while "fw" uses the
				// pressed one; any other type sets no image here.
				if ("fw".equalsIgnoreCase(type)) {
					CommonUtil.setFwImg_pressed(context, img,
							info.get("code"));
				} else if ("yzpp".equalsIgnoreCase(type)) {
					CommonUtil.setYzppImg(context, img, info.get("code"));
				} else {
					if ("paytype".equalsIgnoreCase(type)) {
						CommonUtil.setPayTypeImg_normal(context, img,
								info.get("code"));
					}
				}

				// Coded cells take their label from "codename", not from the code itself.
				text.setText(info.get("codename"));
			}

		}
	}

}
