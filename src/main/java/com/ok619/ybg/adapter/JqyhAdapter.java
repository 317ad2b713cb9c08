/*
 * Binds a list of discount offers, one LJJson each, to adapter_jgyh rows. Rows are recycled
 * through a Holder kept in the view tag. initValue derives three prices from xjjg, yhje and zj and
 * shows them with an icon picked by yhtype.
 */
package com.ok619.ybg.adapter;

import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ok619.ybg.R;

import net.garderio.base.LJActivity;
import net.garderio.base.LJBaseAdapter;
import net.garderio.bean.LJJson;
import net.garderio.util.CommonUtil;

public class JqyhAdapter extends LJBaseAdapter<LJJson> {
	
	public JqyhAdapter(LJActivity context) {
		super(context);
	}

	public class Holder {
		public LJJson info;
		public ImageView img;
        public TextView text;
        public TextView price1;
        public TextView price2;
        public TextView price3;
		
		public Holder(View v, LJJson info) {
			this.info = info;
			img = v.findViewById(R.id.img);
			text = v.findViewById(R.id.text);
			price1 = v.findViewById(R.id.price1);
			price2 = v.findViewById(R.id.price2);
			price3 = v.findViewById(R.id.price3);
		}

		public void initValue(int pos) {
			text.setText(info.get("yhsm"));
			// The icon resource is looked up by name, so a yhtype of "2" asks for "jgyh_jyz_ico2".
			img.setImageResource(CommonUtil.getImageID("jgyh_jyz_ico" + info.get("yhtype")));
			// With xjjg 7.00, yhje 0.30 and zj 0.20: paid 6.70, struck-through original 7.20,
			// saving 0.50, which is the gap between the two.
			price1.setText(CommonUtil.format(info.getDouble("xjjg") - info.getDouble("yhje")) + "元"); //实际支付价格
			price2.setText(CommonUtil.format(info.getDouble("xjjg") + info.getDouble("zj")) + "元"); //原价
			price2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			price3.setText(CommonUtil.format(info.getDouble("yhje") + info.getDouble("zj")) + "元"); //优惠金额
		}
	}

	@Override
	public View getView(int pos, View v, ViewGroup parent) {
		Holder holder = null;
		if (v == null) {
			// 第一次初始化调用
			v = View.inflate(context, R.layout.adapter_jgyh, null);
			holder = new Holder(v, list.get(pos));
			v.setTag(holder);
		} else {
			// 非第一次，复用
			holder = (Holder) v.getTag();
			holder.info = list.get(pos);
		}
		holder.initValue(pos);
		return v;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}
	
}
