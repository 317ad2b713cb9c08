/*
 * Binds station rows for a map list: name, brand, formatted price, address, distance and up to
 * three service tags followed by "···". When showyh is set, each row also gets an offer panel. The
 * panel picks a temporary offer, a long-term offer, or the jgyh text, fills the poster details
 * from "user_<type>yh_*" keys, and can expand or collapse. All per-row state is stored in the
 * row's LJJson (yh_open, postyhcount, added offers), so it survives view recycling. Each change
 * calls notifyDataSetChanged to rebind.
 */
package com.ok619.ybg.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ok619.ybg.R;
import com.ok619.ybg.YbgApp;
import com.ok619.ybg.dialog.YhaddSelectDialog;
import com.ok619.ybg.util.M;

import java.util.HashMap;
import java.util.Map;

import net.garderio.base.LJActivity;
import net.garderio.base.LJBaseAdapter;
import net.garderio.base.LJDo;
import net.garderio.base.http.HttpHandler;
import net.garderio.bean.LJJson;
import net.garderio.frament.WebFragment;
import net.garderio.util.CommonUtil;
import net.garderio.util.DateUtil;
import net.garderio.util.MsgUtil;

import org.json.JSONArray;

public class MaplistAdapter extends LJBaseAdapter<LJJson> {

	/**
	 * Off by default; setShowYh switches the offer panel for every row and rebinds at once.
	 */
	private boolean showyh = false;
	
	public MaplistAdapter (LJActivity context) {
		super(context);
	}
	
	public void setShowYh(boolean showyh){
		this.showyh = showyh;
		notifyDataSetChanged();
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	public View getView(int position, View v, ViewGroup parent) {
		Holder holder = null;
		if (v == null) {
			v = View.inflate(context, R.layout.adapter_maplist, null);
			holder = new Holder(v, list.get(position));
			v.setTag(holder);
		} else {
			holder = (Holder) v.getTag();
			holder.info = list.get(position);
		}
		holder.initValue(position);
		return v;
	}
	
	public class Holder {
		public ImageView yzpp;
		public TextView name;
		public TextView yzpp_bottom;
		public TextView price;
		public TextView addr;
		public TextView distance;
		public LinearLayout fwlb;
		public LJJson info;
		public View v;
		public View pay_flag;
		public View yhinfo;
		public View yhaddbtn;
		public View userinfo;
		public ImageView user_ico;
		public TextView yhnr;
		public TextView user_name;
		public TextView user_count;
		public TextView user_date;
		public TextView jssj;
		public ImageView titleico;
		public ImageView yh_open;
		public View jgyhhide;
		public View user_yhjl_flag;
		public String yhlx;
		public Holder(View v, LJJson info) {
			super();
			this.info = info;
			yzpp = v.findViewById(R.id.yzpp);
			name = v.findViewById(R.id.name);
			yzpp_bottom = v.findViewById(R.id.yzpp_bottom);
			price = v.findViewById(R.id.price);
			addr = v.findViewById(R.id.addr);
			distance = v.findViewById(R.id.distance);
			fwlb = v.findViewById(R.id.fwlb);
			this.v = v;
			pay_flag = v.findViewById(R.id.pay_flag);
			yhinfo = v.findViewById(R.id.yhinfo);
			yhaddbtn = v.findViewById(R.id.yhaddbtn);
			userinfo = v.findViewById(R.id.userinfo);
			user_ico = v.findViewById(R.id.user_ico);
			yhnr = v.findViewById(R.id.yhnr);
			user_name = v.findViewById(R.id.user_name);
			user_count = v.findViewById(R.id.user_count);
			user_date = v.findViewById(R.id.user_date);
			jssj = v.findViewById(R.id.jssj);
			titleico = v.findViewById(R.id.titleico);
			yh_open = v.findViewById(R.id.yh_open);
			jgyhhide = v.findViewById(R.id.jgyhhide);
			user_yhjl_flag = v.findViewById(R.id.user_yhjl_flag);
		}

		public void initValue(int position) {
			name.setText(info.get("name"));
			CommonUtil.setYzppImg(context, yzpp, info.get("brand"));
			String price_str = "暂无";
			if(info.getDouble("defprice")>0){
				// Unlike the pager card, the price here goes through CommonUtil.format.
				price_str = "¥" + CommonUtil.format(info.getDouble("defprice"));
			}
			price.setText(price_str);
			addr.setText(info.get("addr"));
			// pay_flag is hidden on every bind.
			pay_flag.setVisibility(View.GONE);
			distance.setText(CommonUtil.getDistanceStr(info.getDouble("distance")));
			String[] fwlsmcs = info.get("fwlsmc").split(",");
			fwlb.removeAllViews();
			int count = 0;
			for (String fwlsmc : fwlsmcs) {
				if(CommonUtil.isNotEmpty(fwlsmc) && !"暂无".equals(fwlsmc)){
					if(count<3){
						View v = View.inflate(context, R.layout.adapter_maplist_service, null);
						TextView textview = v.findViewById(R.id.text);
						textview.setText(fwlsmc);
						fwlb.addView(v);
					}
					count++;
				}
			}
			if(count>3){
				View v = View.inflate(context, R.layout.adapter_maplist_service, null);
				TextView textview = v.findViewById(R.id.text);
				textview.setText("···");
				v.findViewById(R.id.space).setVisibility(View.GONE);
				fwlb.addView(v);
			}
			if("1".equals(info.get("user_yhjl_flag"))){
				user_yhjl_flag.setVisibility(View.VISIBLE);
			}else{
				user_yhjl_flag.setVisibility(View.GONE);
			}
			if(CommonUtil.isNotEmpty(info.get("companytypename"))){
				yzpp_bottom.setText(info.get("companytypename"));
				yzpp_bottom.setVisibility(View.VISIBLE);
			}else{
				yzpp_bottom.setText(info.get("brandname"));
			}
			// Adding an offer needs a logged-in uid. Without one, a message is shown and the login
			// web page opens instead of the dialog.
			if(showyh){
				yhaddbtn.setVisibility(View.VISIBLE);
				yhaddbtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(CommonUtil.isEmpty(M.localInfo.getUid())){
							MsgUtil.info(context, "未登录!");
							context.jumpLJActivity(WebFragment.class, WebFragment.getWebJson("app/ybg/login.jsp"));
							return;
						}
						// The dialog hands back the chosen offer in the tapped view's tag. It is
						// added to this row's info and the list is rebound.
						new YhaddSelectDialog(context,info, new LJDo() {
							public void toDo(View view) {
								LJJson yhj = (LJJson) view.getTag();
								info.add(yhj);
								notifyDataSetChanged();
							}
						}).show();
					}
				});
				yhinfo.setVisibility(View.VISIBLE);
				String cqTime =  info.get("user_cqyh_tjsj"); //长期
				String lsTime =  info.get("user_lsyh_tjsj"); //临时
				// yhlx is reset on every bind because a Holder is reused across rows. A temporary
				// offer wins unless a long-term offer also exists with a strictly later submit
				// time; equal times keep the temporary one. jgyh is used only when neither time is
				// present.
				yhlx = null;
				if(CommonUtil.isNotEmpty(lsTime)){
					yhlx = "ls";
					if(CommonUtil.isNotEmpty(cqTime)){
						boolean isCq = DateUtil.toDate(info.get("user_cqyh_tjsj"), "yyyy-MM-dd HH:mm:ss")
								.after(DateUtil.toDate(info.get("user_lsyh_tjsj"), "yyyy-MM-dd HH:mm:ss"));
						if(isCq){
							yhlx = "cq";
						}
					}
				}else if(CommonUtil.isNotEmpty(cqTime)){
					yhlx = "cq";
				}else{
					if(CommonUtil.isNotEmpty( info.get("jgyhstr") )){
						yhlx = "jgyh";
					}
				}
				// With no offer type the panel is hidden, which also skips the expand handling
				// below.
				if(CommonUtil.isEmpty(yhlx)){
					yhinfo.setVisibility(View.GONE);
				}else{
					if("ls".equals(yhlx)){
						// The end date is shown only for temporary offers.
						jssj.setVisibility(View.VISIBLE);
					}else{
						jssj.setVisibility(View.GONE);
					}
					if("jgyh".equals(yhlx)){
						// The jgyh offer has no poster, so a fixed name and the jgyhstr text are
						// shown and the poster details are hidden.
						user_name.setText("示例平台");
						yhnr.setText(info.get("jgyhstr"));
						jgyhhide.setVisibility(View.GONE);
					}else{
						jgyhhide.setVisibility(View.VISIBLE);
						// Keys are built from the type, so "cq" reads "user_cqyh_uid",
						// "user_cqyh", "user_cqyh_yhm" and so on.
						YbgApp.loadYhtx(context, info.get("user_" + yhlx + "yh_uid"), user_ico);
						yhnr.setText(info.get("user_" + yhlx + "yh"));
						user_name.setText(""+info.get("user_" + yhlx + "yh_yhm"));
						user_count.setText(info.get("user_" + yhlx + "yh_readcount"));
						user_date.setText(DateUtil.formateDate( DateUtil.toDate(info.get("user_" + yhlx + "yh_tjsj"), "yyyy-MM-dd HH:mm:ss") , "yyyy-MM-dd"));
						jssj.setText("至" + DateUtil.formateDate( DateUtil.toDate(info.get("user_" + yhlx + "yh_jssj"), "yyyy-MM-dd HH:mm:ss") , "yyyy-MM-dd"));
					}
					// The title icon is looked up by the name "list_yh_" plus the type, for
					// example "list_yh_ls".
					titleico.setImageResource(CommonUtil.getImageID("list_yh_" + yhlx));
				}
				
				// Checks the panel's current visibility so that the expand controls are wired only
				// when an offer was chosen.
				if(yhinfo.getVisibility() == View.VISIBLE ){
					if("1".equals(info.get("yh_open"))){
						yh_open.setImageResource(R.drawable.maplist_yh_icoclose);
						userinfo.setVisibility(View.VISIBLE);
						// 9999 lines lets the expanded text show in full; the collapsed state
						// limits it to 2.
						yhnr.setMaxLines(9999);
						// The read count is posted once: postyhcount is "1" while it is pending
						// and after a success, and cleared again on a failure. The shown count is
						// then raised by one locally instead of reloading, on the item and type
						// of this bind even if the row was recycled meanwhile.
						if(!"1".equals( info.get("postyhcount") )){
							final LJJson row = info;
							final String type = yhlx;
							row.put("postyhcount", "1");
							Map<String, String> params = new HashMap<String,String>();
							params.put("jyzid", info.get("id"));
							params.put("yhtype", yhlx);
							YbgApp.post("YBG_saveLszReadCount",params , new HttpHandler() {
								@Override
								public void onSuccess(JSONArray array) {
									row.put("user_" + type + "yh_readcount", 
											row.getInt("user_" + type + "yh_readcount")+1 );
									notifyDataSetChanged();
								}

								@Override
								public void onFailure(String msg) {
									row.put("postyhcount", "");
								}
							});
						}
					}else{
						userinfo.setVisibility(View.GONE);
						yh_open.setImageResource(R.drawable.maplist_yh_icoopen);
						yhnr.setMaxLines(2);
					}
					// The toggle flips yh_open on the data rather than on the view, so a recycled
					// row shows the right state after rebinding. Any value other than "1" counts
					// as collapsed.
					yh_open.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if("1".equals(info.get("yh_open"))){
								info.put("yh_open", "0");
							}else{
								info.put("yh_open", "1");
							}
							notifyDataSetChanged();
						}
					});
				}
			}else{
				// INVISIBLE keeps the add button's space in the layout, while GONE removes the
				// offer panel entirely.
				yhaddbtn.setVisibility(View.INVISIBLE);
				yhinfo.setVisibility(View.GONE);
			}
		}
	}
}
