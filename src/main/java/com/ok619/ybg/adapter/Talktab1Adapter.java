/*
 * Fills rows from JSON records with a typename label, an icon, an optional remark line and a
 * capped count badge. getView reuses a recycled row's Holder or inflates and tags a new one.
 * initValue then sets each of these views, so a recycled row does not keep an earlier item's
 * remark or count.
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

public class Talktab1Adapter extends LJBaseAdapter<LJJson> {

	public Talktab1Adapter(LJActivity context) {
		super(context);
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder h;
		View v;
		if (convertView == null) {
			v = View.inflate(context, R.layout.adapter_talktab1, null);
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

		public TextView name;
		public ImageView ico;
		public TextView tip;
		public TextView tip_num;

		public View v;

		public Holder(View v, LJJson info) {
			this.info = info;

			ico = v.findViewById(R.id.ico);
			name = v.findViewById(R.id.name);
			tip = v.findViewById(R.id.tip);
			tip_num = v.findViewById(R.id.tip_num);

			this.v = v;
		}

		public void initValue(int position) {
			name.setText(info.get("typename"));
			if (CommonUtil.isNotEmpty(info.get("imgurl"))) {
				Glide.with(context).load(YbgApp.getImgUrl(info.get("imgurl"))).into(ico);
			} else {
				ico.setImageResource(CommonUtil.getImageID("talk_ico"
						+ info.getInt("typecode")));
			}
			String remark=info.get("remark");
			// An empty remark sets the tip view to GONE, so it takes no space. A non-empty remark
			// makes it visible again, which matters on recycled rows.
			if(CommonUtil.isEmpty(remark)){
				tip.setVisibility(View.GONE);
			}else{
				tip.setVisibility(View.VISIBLE);
				tip.setText(remark);
			}
			int htCount=info.getInt("htcount");
			
			// The badge is blank below 1, reads 99+ above 99, and shows the number otherwise. For
			// example, htcount 0 gives an empty badge, 42 gives 42, and 150 gives 99+.
			if(htCount<1){
				tip_num.setText("");
			}else if(htCount>99){
				tip_num.setText("99+");
			}else{
				tip_num.setText(htCount+"");
			}
		}

	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

}
