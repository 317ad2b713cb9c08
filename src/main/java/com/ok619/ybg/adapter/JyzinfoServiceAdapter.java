/*
 * Shows a list of service ids as icon-and-label rows and marks the ones this station offers. The
 * constructor pairs the comma-separated ids with names into fwmap. sort() moves the offered ids to
 * the front of the list data. Each row's Holder then draws one of three things: a blank cell for
 * "-1", a pressed icon with the station's own name for an offered id, or a normal icon with a name
 * looked up in ZdbUtil.serviceMap.
 */
package com.ok619.ybg.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ok619.ybg.R;
import com.ok619.ybg.ZdbUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import net.garderio.base.LJActivity;
import net.garderio.base.LJBaseAdapter;
import net.garderio.util.CommonUtil;

public class JyzinfoServiceAdapter extends LJBaseAdapter<String>{
	public JyzinfoServiceAdapter (LJActivity context,String fwlbid,String fwlbmc) {
		super(context);
		// Ids and names are paired by index, and any ids past the last name are dropped. For
		// example, ids "1,2,3" with names "A,B" give {1=A, 2=B}. A repeated id keeps the later
		// name.
		String[] ids = fwlbid.split(",");
		String[] mcs = fwlbmc.split(",");
		for (int i = 0; i < ids.length; i++) {
			if(i>=mcs.length)break;
			fwmap.put(ids[i], mcs[i]);
		}
		
	}
	
	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	/**
	 * Field initializers run before the rest of the constructor body, so fwmap already exists when
	 * the constructor fills it.
	 */
	public Map<String, String> fwmap = new HashMap<String, String>();

	// 本站提供的服务排在前面，其余按编号排序
	public void sort() {
		// Sorts the list data in place. Offered ids come before all others, and each group is
		// ordered by string comparison, so "10" sorts before "9".
		Collections.sort(getListData(), new Comparator<String>() {  
	        public int compare(String id1, String id2) {  
	        	if(fwmap.containsKey(id1) && !fwmap.containsKey(id2)){
	        		return -1;
	        	}
	        	if(!fwmap.containsKey(id1) && fwmap.containsKey(id2)){
	        		return 1;
	        	}
	            return id1.compareTo(id2);  
	        }  
	    });
	}

	public View getView(int position, View v, ViewGroup parent) {
		Holder holder = null;
		if (v == null) {
			v = View.inflate(context, R.layout.adapter_jyzinfoservice, null);
			holder = new Holder(v, list.get(position));
			v.setTag(holder);
		} else {
			holder = (Holder) v.getTag();
			// A recycled row keeps its Holder, so only the bound item is replaced before
			// rebinding.
			holder.info = list.get(position);
		}
		holder.initValue(position);
		return v;
	}
	
	public class Holder {
		public ImageView img;
		public TextView text;
		public String info;
		public View v;

		public Holder(View v, String info) {
			super();
			this.info = info;
			img = v.findViewById(R.id.img);
			text = v.findViewById(R.id.text);
			this.v = v;
		}

		public void initValue(int position) {
			// Visibility is reset on every bind because a recycled row may have been hidden by an
			// earlier "-1" item.
			img.setVisibility(View.VISIBLE);
			if("-1".equals(info)){
				img.setVisibility(View.INVISIBLE);
				text.setText("");
			}else if (fwmap.containsKey(info)) {
				CommonUtil.setFwImg_pressed(context, img, info);
				text.setText(fwmap.get(info));
			} else{
				CommonUtil.setFwImg_normal(context, img, info);
				text.setText(ZdbUtil.getMapValue(ZdbUtil.serviceMap, info));
			}
		}
	}
}
