/*
 * Shows payment types as a toggle grid whose selected set is seeded from a comma-separated code
 * string. The icon drawn for a cell depends on set membership, and a click flips both the icon and
 * the membership. A "-1" cell is a filler with a hidden icon.
 */
package com.ok619.ybg.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ok619.ybg.R;
import com.ok619.ybg.ZdbUtil;

import java.util.HashSet;
import java.util.Set;

import net.garderio.base.LJActivity;
import net.garderio.base.LJBaseAdapter;
import net.garderio.util.CommonUtil;

public class JyzZffsAdapter extends LJBaseAdapter<String> {

    public String fwlb;
    public Set<String> set = new HashSet<String>();

	public JyzZffsAdapter(LJActivity context, String fwlb) {
		super(context);
        this.fwlb = fwlb;
        // For example, "2,5" seeds {"2","5"}; an empty string adds one empty entry.
        for (String fw : fwlb.split(",")) {
            set.add(fw);
        }
	}

	public class Holder {
		public String info;
		public ImageView img;
        public TextView text;
        public View v;
		
		public Holder(View view, String info) {
			this.info = info;
			img = view.findViewById(R.id.img);
			text = view.findViewById(R.id.text);
            v = view;
		}

		public void initValue(int pos) {
            img.setVisibility(View.VISIBLE);
            if ("-1".equals(info)) {
                img.setVisibility(View.INVISIBLE);
            } else if (set.contains(info)) {
                CommonUtil.setPayTypeImg_normal(context, img, info);
            } else {
                CommonUtil.setPayTypeImg_pressed(context, img, info);
            }
			// The label comes from ZdbUtil.paytypeMap keyed by the cell's code.
			text.setText(ZdbUtil.getMapValue(ZdbUtil.paytypeMap, info));

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("-1".equals(info)) { // a filler cell is not a pay type
                        return;
                    }
                    // Removing a code draws the pressed image and adding one draws the normal
                    // image, matching initValue.
                    if (set.contains(info)) {
                        CommonUtil.setPayTypeImg_pressed(context, img, info);
                        set.remove(info);
                    }else {
                        set.add(info);
                        CommonUtil.setPayTypeImg_normal(context, img, info);
                    }
                }
            });
		}
	}

	@Override
	public View getView(int pos, View v, ViewGroup parent) {
		Holder holder = null;
		if (v == null) {
			// 第一次初始化调用
			v = View.inflate(context, R.layout.adapter_jyzfw, null);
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
