/*
 * Supplies the pages of a ViewPager, one station card per LJJson in list; callers fill that list
 * through getList(). instantiateItem inflates a fresh page each time and its Holder binds the
 * name, brand, price, distance, up to three service tags and the payment-type icons. The Holder
 * also wires the clicks: the blank area hides the pager, vbtn opens the station detail, and zlbtn
 * fetches the station's activity before opening the step fragment. Pages are never recycled;
 * destroyItem just removes the view.
 */
package com.ok619.ybg.adapter;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ok619.ybg.R;
import com.ok619.ybg.YbgApp;
import com.ok619.ybg.ZdbUtil;
import com.ok619.ybg.fragment.JyzJcStep11NewFragment;
import com.ok619.ybg.fragment.JyzinfoFragment;
import com.ok619.ybg.util.M;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.garderio.base.LJActivity;
import net.garderio.base.http.HttpHandler;
import net.garderio.bean.LJJson;
import net.garderio.util.CommonUtil;

import org.json.JSONArray;

public class MapPageAdapter extends PagerAdapter {
	private LJActivity context;
	private List<LJJson> list = new ArrayList<LJJson>();
	private DisplayMetrics mDisplayMetrics;
	private int width;
	private ViewPager pager;

	public MapPageAdapter(LJActivity context,ViewPager pager) {
		this.context = context;
		mDisplayMetrics = context.getResources().getDisplayMetrics();
		// The screen width is read once here and later decides how many payment icons fit on one
		// row.
		width = mDisplayMetrics.widthPixels;
		this.pager = pager;
	}

	public List<LJJson> getList() {
		return list;
	}

	// 返回页卡数量
	@Override
	public int getCount() {
		return list.size();
	}

	// 销毁position位置的界面
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	// 创建position位置的界面
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = View.inflate(context, R.layout.adapter_mappage, null);
		// Each page view's id equals its index in list.
		view.setId(position);
		Holder holder = new Holder(view, list.get(position));
		holder.initValue(position);
		view.setTag(holder);
		container.addView(view);
		return view;

	}

	// 判断object和view是否相等
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity comparison works because instantiateItem returns the page view itself as the
		// key object.
		return view == object;
	}

	public class Holder {
		public View nullbtn;
		public View vbtn;
		public ImageView yzpp;
		public TextView name;
		public TextView yzpp_bottom;
		public TextView price;
		public TextView distance;
		public LinearLayout fwlb;
		public LinearLayout paytypeline;
		public LJJson info;
		public View v;
		public View zlbtn;
		public Holder(View v, LJJson info) {
			super();
			this.info = info;
			nullbtn = v.findViewById(R.id.nullbtn);
			vbtn = v.findViewById(R.id.vbtn);
			yzpp = v.findViewById(R.id.yzpp);
			name = v.findViewById(R.id.name);
			yzpp_bottom = v.findViewById(R.id.yzpp_bottom);
			price = v.findViewById(R.id.price);
			distance = v.findViewById(R.id.distance);
			fwlb = v.findViewById(R.id.fwlb);
			paytypeline = v.findViewById(R.id.paytypeline);
			this.v = v;
			zlbtn = v.findViewById(R.id.zlbtn);
		}

		public void initValue(int position) {
			nullbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setVisibility(View.GONE);
				}
			});
			// The activity button appears only when the station has an "hdid" and "jyzzt" is "1";
			// in every other case it is hidden.
			if(CommonUtil.isNotEmpty(info.get("hdid")) && "1".equals(info.get("jyzzt"))){
				zlbtn.setVisibility(View.VISIBLE);
				zlbtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Map<String,String> params = new HashMap<String,String>();
						params.put("uid", M.localInfo.getUid());
						params.put("pageIndex","1");
						params.put("hdid",info.get("hdid"));
						// Queries the first page of activities for this hdid. The first returned
						// object is added to this page's info, and that info is passed to the step
						// fragment. An empty result is thrown so that it reaches the same
						// onFailure path as a request error.
						YbgApp.post("YBG_queryDqhdPage", params, new HttpHandler(context,"获取活动信息..") {
							@Override
							public void onSuccess(JSONArray array) {
								try {
									if(array.length()>0){
										Holder.this.info.add(new LJJson(array.getJSONObject(0)));
										MapPageAdapter.this.context.jumpLJActivity(JyzJcStep11NewFragment.class, Holder.this.info);
									}else{
										throw new Exception("未找到加油站活动信息!");
									}
								} catch (Exception e) {
									onFailure(e);
								}
							}
						});
					}
				});
			}else{
				zlbtn.setVisibility(View.GONE);
			}
			name.setText(info.get("name"));
			CommonUtil.setYzppImg(context, yzpp, info.get("brand"));
			String price_str = "暂无";
			// The price shows "暂无" when defprice is zero or less. Otherwise it is "¥" plus the raw
			// double, so 7.5 becomes "¥7.5".
			if(info.getDouble("defprice")>0){
				price_str = "¥" + info.getDouble("defprice");
			}
			price.setText(price_str);
			distance.setText(CommonUtil.getDistanceStr(info.getDouble("distance")));
			// Empty entries and "暂无" are skipped. Only the first three valid names get tags, but
			// count keeps rising. With five valid names, three tags are shown plus one "更多" tag
			// whose spacer is hidden.
			String[] fwlsmcs = info.get("fwlsmc").split(",");
			fwlb.removeAllViews();
			int count = 0;
			for (String fwlsmc : fwlsmcs) {
				if(CommonUtil.isNotEmpty(fwlsmc) && !"暂无".equals(fwlsmc)){
					if(count<3){
						View v = View.inflate(context, R.layout.adapter_maplist_service2, null);
						TextView textview = v.findViewById(R.id.text);
						textview.setText(fwlsmc);
						fwlb.addView(v);
					}
					count++;
				}
			}
			if(count>3){
				View v = View.inflate(context, R.layout.adapter_maplist_service2, null);
				TextView textview = v.findViewById(R.id.text);
				textview.setText("更多");
				v.findViewById(R.id.space).setVisibility(View.GONE);
				fwlb.addView(v);
			}
			// Only the companytypename branch forces the label visible; the brandname branch sets
			// the text and leaves visibility unchanged.
			if(CommonUtil.isNotEmpty(info.get("companytypename"))){
				yzpp_bottom.setText(info.get("companytypename"));
				yzpp_bottom.setVisibility(View.VISIBLE);
			}else{
				yzpp_bottom.setText(info.get("brandname"));
			}
			paytypeline.removeAllViews();
			String ptypes = info.get("paytype");
			String[] ptypearray = ptypes.split(",");
			Set<String> payset = new HashSet<String>();
			// Adds the station's own payment types with normal icons, skipping empty codes and
			// codes with no name in paytypeMap. payset records every code already shown.
			for (String ptype : ptypearray) {
				if(CommonUtil.isEmpty(ptype))continue;
				String ptypename = ZdbUtil.getMapValue(ZdbUtil.paytypeMap, ptype);
				if(CommonUtil.isEmpty(ptypename))continue;
				View v = View.inflate(context, R.layout.adapter_mappagepaytype, null);
				ImageView img = v.findViewById(R.id.img);
				TextView text = v.findViewById(R.id.text);
				CommonUtil.setPayTypeImg_normal(context, img, ptype);
				text.setText(ZdbUtil.getMapValue(ZdbUtil.paytypeMap, ptype));
				payset.add(ptype);
				paytypeline.addView(v);
			}
			// 一行能放下的支付方式数量，不足时用未支持的支付方式补齐
			int pay_maxNum = (width-CommonUtil.dip2px(context, 20))/CommonUtil.dip2px(context, 45);
			for (Map.Entry<String,String> entry : ZdbUtil.paytypeMap.entrySet()) {
				// The row is padded with unsupported types, drawn with pressed icons, until payset
				// reaches the limit. If the station's own types already reach it, nothing is
				// added, but those own types are never trimmed.
				if(payset.size() >= pay_maxNum)break;
				if(!payset.contains(entry.getKey())){
					String ptypename = ZdbUtil.getMapValue(ZdbUtil.paytypeMap, entry.getKey());
					if(CommonUtil.isEmpty(ptypename))continue;
					View v = View.inflate(context, R.layout.adapter_mappagepaytype, null);
					ImageView img = v.findViewById(R.id.img);
					TextView text = v.findViewById(R.id.text);
					CommonUtil.setPayTypeImg_pressed(context, img, entry.getKey());
					text.setText(ptypename);
					payset.add(entry.getKey());
					paytypeline.addView(v);
				}
			}
			// Tapping the card opens the station detail with this page's info.
			vbtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					context.jumpLJActivity(JyzinfoFragment.class, info);
				}
			});
		}
	}
}
