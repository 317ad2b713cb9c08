/*
 * Shows a grid of payment types and reports a changed choice back to
 * JyzJcStep11NewFragment.instance. The grid first shows codes already cached in the shared
 * ZdbUtil.paytypeMap. The queryDict reply for JYZ_PAYTYPE then replaces both that map and the
 * grid. On confirm, the selected codes are joined into a code string and a name string, which are
 * sent only if the selection differs from the adapter's starting list.
 */
package com.ok619.ybg.fragment;

import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.ok619.ybg.R;
import com.ok619.ybg.YbgApp;
import com.ok619.ybg.ZdbUtil;
import com.ok619.ybg.adapter.JyzZffsAdapter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.garderio.base.LJDo;
import net.garderio.base.LJFragment;
import net.garderio.base.http.HttpHandler;
import net.garderio.bean.LJJson;
import net.garderio.util.CommonUtil;

import org.json.JSONArray;

//支付方式选择
public class JyzJcStep1151Fragment extends LJFragment {
	private GridView gridView;
	private JyzZffsAdapter adapter;
	@Override
	public void initUI() {
		if(actionBar!=null){
			actionBar.initLeft(R.drawable.action_btn_back, new LJDo() {
				@Override
				public void toDo(View v) {
					context.finish();
				}
			});
			actionBar.initRight("确认", new LJDo() {
				@Override
				public void toDo(View v) {
					// oldset starts as the codes in adapter.fwlb. Each selected code is removed if
					// present and added if not, so anything left marks a difference. For example,
					// old "01,02" with {"02","03"} selected leaves {"01","03"}, so the change is
					// sent.
					Set<String> oldset = new HashSet<String>();
					int bi=0;
					for(String temp:adapter.fwlb.split(",")){
						oldset.add(temp);
					}
					String paytype="";
					String paytypename="";
					for(String code:adapter.set) {//选中的
						if(CommonUtil.isEmpty(code)){
							continue;
						}
						// The comma goes before every kept code except the first, so skipped empty
						// codes leave no stray separators.
						if(bi>0){
							paytype += ",";
							paytypename += ",";
						}
						paytype += code;
						paytypename += ZdbUtil.paytypeMap.get(code);
						if(oldset.contains(code)){
							oldset.remove(code);
						}else{
							oldset.add(code);
						}
						bi++;
					}

					if(oldset.size()>0){
						JyzJcStep11NewFragment.instance.zffs(paytype,paytypename);
					}
					remove();
				}
			});
		}
		gridView = view.findViewById(R.id.gridview);
		send_to_talk_ico=view.findViewById(R.id.send_to_talk_ico);
		send_to_talk_ico.setTag("0");
		super.initOnClickListener(new int[]{R.id.send_to_talk});
		adapter = new JyzZffsAdapter(context, info.get("paytype"));
		Map<String,String> param = new HashMap<String, String>();
		param.put("versiontype", "JYZ_PAYTYPE");//支付方式编码
		YbgApp.post("queryDict", param, new HttpHandler(context, "正在加载...") {
			@Override
			public void onSuccess(JSONArray acceptjosnarray) {
				int countPage = acceptjosnarray.length();
				// An empty dictionary is reported as a failure, and the cached entries stay as
				// they were.
				if (countPage <= 0) {
					this.onFailure("未找到服务信息!");
				} else {
					try {
						adapter.getListData().clear();
						// The shared map is cleared and refilled from the reply, and the grid is
						// rebuilt from its keys, so the two stay in step.
						ZdbUtil.paytypeMap.clear();
						for (int i = 0; i < countPage; i++) {
							LJJson temp = new LJJson(acceptjosnarray.getJSONObject(i));
							ZdbUtil.paytypeMap.put(temp.get("code"), temp.get("codename"));
						}
						adapter.getListData().addAll(ZdbUtil.paytypeMap.keySet());
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						this.onFailure(e);
					}
				}

			}
		});
		// Runs before the reply arrives, filling the grid from whatever the shared map already
		// holds.
		adapter.getListData().addAll(ZdbUtil.paytypeMap.keySet());
		gridView.setAdapter(adapter);
	}
	private ImageView send_to_talk_ico;
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case R.id.send_to_talk:
				if("0".endsWith(""+send_to_talk_ico.getTag())){
					send_to_talk_ico.setImageResource(R.drawable.switch_on);
					send_to_talk_ico.setTag("1");
				}else{
					send_to_talk_ico.setImageResource(R.drawable.switch_off);
					send_to_talk_ico.setTag("0");
				}
				break;
		}
	}

	@Override
	public int getLayoutViewId() {
		return R.layout.fragment_jyzjc_step1_1_5_1;
	}
}
