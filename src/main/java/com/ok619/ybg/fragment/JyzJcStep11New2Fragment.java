/*
 * Fills a header on the inherited check screen from the `info` record: name, brand image, rating,
 * address, a company-type or brand label and up to three service tags. A right action-bar button
 * opens `JyzinfoFragment` with `info`, and the inherited tip button is hidden. The `gotomap`
 * button becomes an unbind action: after a yes/no dialog it posts the station id and local user
 * id, and on success flags `MainActivity` for refresh and removes this fragment.
 */
package com.ok619.ybg.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ok619.ybg.MainActivity;
import com.ok619.ybg.R;
import com.ok619.ybg.YbgApp;
import com.ok619.ybg.bean.Dict;
import com.ok619.ybg.util.M;

import java.util.HashMap;
import java.util.Map;

import net.garderio.base.LJDo;
import net.garderio.base.LJFragment;
import net.garderio.base.http.HttpHandler;
import net.garderio.util.CommonUtil;

import org.json.JSONArray;

public class JyzJcStep11New2Fragment extends JyzJcStep11NewFragment{
	private ImageView th_yzpp;
	private TextView th_name;
	private TextView th_yzpp_bottom;
	private TextView th_plpf;
	private TextView th_addr;
	private LinearLayout th_fwlb;
	@Override
	public void initUI() {
		// The base setup runs before any use of `view`, `info` or `actionBar` below.
		super.initUI();
		if(actionBar!=null){
			actionBar.initRight("详情", new LJDo() {
				@Override
				public void toDo(View v) {
					context.jumpLJActivity(JyzinfoFragment.class, info);
				}
			});
		}
		view.findViewById(R.id.hd2_jc_tipbtn).setVisibility(View.GONE);
		th_yzpp = view.findViewById(R.id.th_yzpp);
		th_name = view.findViewById(R.id.th_name);
		th_yzpp_bottom = view.findViewById(R.id.th_yzpp_bottom);
		th_plpf = view.findViewById(R.id.th_plpf);
		th_addr = view.findViewById(R.id.th_addr);
		th_fwlb = view.findViewById(R.id.th_fwlb);
		th_name.setText(info.get("name"));
		CommonUtil.setYzppImg(context, th_yzpp, info.get("brand"));
		String plpf = "";
		// The rating is shown only when positive, so 4.5 shows "4.5分" while 0 leaves the text
		// empty.
		if(info.getDouble("plpf")>0){
			plpf = info.getDouble("plpf")+"分";
		}
		th_plpf.setText(plpf);
		th_addr.setText(info.get("addr"));
		// A non-empty `companytypename` wins and also makes the label visible; otherwise
		// `brandname` is set and visibility is left as it was.
		if(CommonUtil.isNotEmpty(info.get("companytypename"))){
			th_yzpp_bottom.setText(info.get("companytypename"));
			th_yzpp_bottom.setVisibility(View.VISIBLE);
		}else{
			th_yzpp_bottom.setText(info.get("brandname"));
		}
		// Empty pieces and "暂无" are skipped by the loop and are not counted.
		String[] fwlb = info.get("fwlsmc").split(",");
		// Clearing first stops tags from piling up if `initUI` runs again.
		th_fwlb.removeAllViews();
		// Show at most three service tags, then a "more" tag if there are further ones
		int fwlblength = 0;
		for(String temp:fwlb){
			if(CommonUtil.isNotEmpty(temp) && !"暂无".equals(temp)){
				if(fwlblength<3){
					View tagView = View.inflate(context, R.layout.adapter_maplist_service2, null);
					TextView tv = tagView.findViewById(R.id.text);
					tv.setText(temp);
					th_fwlb.addView(tagView);
				}
				fwlblength++;
			}
		}
		// With five valid tags, three are shown and the count reaches 5, so one extra tag is added
		// without its spacer; exactly three adds none.
		if(fwlblength>3){
			View tagView = View.inflate(context, R.layout.adapter_maplist_service2, null);
			TextView tv = tagView.findViewById(R.id.text);
			tv.setText("更多");
			tagView.findViewById(R.id.space).setVisibility(View.GONE);
			th_fwlb.addView(tagView);
		}
		view.findViewById(R.id.gotomap).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				createYesNo(context,"提示","确定要解绑该加油站的加油员？",new LJFragment.DialogDo() {
					@Override
					public void dialogDo(Dict dict) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("jyzid", info.get("id"));
						map.put("uid", M.localInfo.getUid());
						YbgApp.post("YBG_deleteJyyRole",map,new HttpHandler(context,"正在提交...") {
							@Override
							public void onSuccess(JSONArray result) {
								try {
									// The flag is set before removal, and any exception from
									// `remove()` goes to `onFailure`.
									MainActivity.isrefresh = true;
									JyzJcStep11New2Fragment.this.remove();
								} catch (Exception e) {
									onFailure(e);
								}
							}
						});
					}
				}).show();
			}
		});
	}
	@Override
	public int getLayoutViewId() {
		return R.layout.fragment_jyzjc_step1_1_new2;
	}
	
}
