/*
 * A form for reporting a fuel station with a map position, a name, a phone number and a price for
 * each selected item, sent to "YBG_saveDzqb". initUI binds the views and registers the clickable
 * ids, and each click then arrives in handleMessage, which switches on that view id. The position
 * comes in through setPos, and the static addFragment gives outside code a way to reach the
 * instance. The item options come from the first entry of MapFragment.mapjyz; a dialog marks items
 * as checked, and the callback builds one row per checked item in yqzlbg. Submit reads the name
 * and price back from those rows.
 */
package com.ok619.ybg.fragment;

import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.ok619.ybg.R;
import com.ok619.ybg.YbgApp;
import com.ok619.ybg.dialog.SearchJyzByNameDialog;
import com.ok619.ybg.dialog.YqzlDialog;
import com.ok619.ybg.util.M;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.garderio.base.LJDo;
import net.garderio.base.LJFragment;
import net.garderio.base.http.HttpHandler;
import net.garderio.bean.LJJson;
import net.garderio.util.CommonUtil;
import net.garderio.util.MsgUtil;

import org.json.JSONArray;

public class AddJyzFragment extends LJFragment {
	/**
	 * Set to the latest instance in initUI. It gives outside code a handle to this fragment, for
	 * example to call setPos.
	 */
	public static AddJyzFragment addFragment;
	private TextView postip, phone, name, addr, yqbm;
	/**
	 * Null until setPos runs. The okbtn case refuses to submit while it is null.
	 */
	private LatLng pos;
	/**
	 * Filled once and kept across dialog openings, so the "checked" flags read in the dialog
	 * callback persist between openings.
	 */
	private List<LJJson> yqzllist = new ArrayList<LJJson>();
	/**
	 * Holds one inflated row per checked item. Submit reads each row's yqzl_name and yqzl_price.
	 */
	private LinearLayout yqzlbg;

	@Override
	public void initUI() {
		addFragment = this;
		if (actionBar != null) {
			actionBar.initLeft(R.drawable.action_btn_back, new LJDo() {
				@Override
				public void toDo(View v) {
					context.finish();
				}
			});
			actionBar.initRight("提交记录", new LJDo() {
				@Override
				public void toDo(View v) {
					context.jumpLJActivity(AddJyzLogFragment.class);
				}
			});
		}
		postip = view.findViewById(R.id.postip);
		phone = view.findViewById(R.id.phone);
		name = view.findViewById(R.id.name);
		addr = view.findViewById(R.id.addr);
		yqbm = view.findViewById(R.id.yqbm);
		yqzlbg = view.findViewById(R.id.yqzlbg);
		// handleMessage switches on these same ids as msg.what.
		super.initOnClickListener(new int[] { R.id.mapbtn, R.id.yqbm, R.id.okbtn, R.id.name });
	}

	/**
	 * Besides storing the position, this changes the hint text and fills in the address field.
	 */
	public void setPos(LatLng pos, String addrstr) {
		postip.setText("重新选择位置");
		this.pos = pos;
		addr.setText(addrstr);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case R.id.mapbtn:
			context.jumpLJActivity(AddJyzPosFragment.class);
			break;
		case R.id.yqbm:
			if (CommonUtil.isEmpty(MapFragment.mapjyz)) {
				MsgUtil.info(context, "请先在地图页加载附近加油站!");
				return;
			}
			// Built only while empty, and only from the first station's "zzyqzl" value. For
			// example, "a,b" yields two entries with text "a" and "b".
			if (CommonUtil.isEmpty(yqzllist)) {
				String[] arr = MapFragment.mapjyz.get(0).get("zzyqzl").split(",");
				for (String str : arr) {
					LJJson data = new LJJson();
					data.put("text", str);
					yqzllist.add(data);
				}
			}
			new YqzlDialog(context, yqzllist, new LJDo() {
				@Override
				public void toDo(View v) {
					// Rows are rebuilt from scratch on every confirm, so any price already typed
					// into an old row is discarded.
					yqzlbg.removeAllViews();
					int count = 0;
					StringBuffer sb = new StringBuffer();
					for (LJJson data : yqzllist) {
						if (data.getInt("checked") == 1) {
							// Joins the checked names with commas: checking a and c gives "a,c".
							if (count > 0) {
								sb.append(",");
							}
							count++;
							sb.append(data.get("text"));
							View yqzlview = View.inflate(context, R.layout.adapter_addjyz_yqzl, null);
							((TextView) yqzlview.findViewById(R.id.yqzl_name)).setText(data.get("text"));
							yqzlbg.addView(yqzlview);
						}
					}
					yqbm.setText(sb.toString());
				}
			}).show();
			break;
		case R.id.okbtn:
			Map<String, String> params = new HashMap<String, String>();
			if (null == pos) {
				MsgUtil.info(context, "请选择位置!");
				return;
			}
			// name=price pairs joined by "&"
			String newjgxx = "";
			// Rows with an empty price are skipped. For example, a=7.5, b empty and c=8 gives
			// "a=7.5&c=8".
			int childCount = yqzlbg.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View itView = yqzlbg.getChildAt(i);
				TextView yqzlname = itView.findViewById(R.id.yqzl_name);
				TextView yqzlprice = itView.findViewById(R.id.yqzl_price);
				if (CommonUtil.isNotEmpty("" + yqzlprice.getText())) {
					if (CommonUtil.isNotEmpty(newjgxx)) {
						newjgxx = newjgxx + "&";
					}
					newjgxx = newjgxx + yqzlname.getText() + "=" + yqzlprice.getText();
				}
			}
			if (CommonUtil.isEmpty(newjgxx)) {
				MsgUtil.info(context, "请输入油价信息!");
				return;
			}
			String yzmc = name.getText() + "";
			// A placeholder name is used so that an empty name field does not block the
			// submission.
			if (CommonUtil.isEmpty(yzmc)) {
				yzmc = "未填写名称";
			}
			// px carries the latitude and py the longitude.
			params.put("px", pos.latitude + "");
			params.put("py", pos.longitude + "");
			params.put("yzmc", yzmc);
			params.put("addr", addr.getText() + "");
			params.put("uid", M.localInfo.getUid());
			params.put("dqbm", M.localInfo.getDqbm());
			params.put("dh", "" + phone.getText());
			params.put("yhm", M.localInfo.getYhm());
			params.put("newjgxx", newjgxx);

			YbgApp.post("YBG_saveDzqb", params, new HttpHandler(context, "正在提交...") {
				@Override
				public void onSuccess(JSONArray array) {
					// The form closes only after the server reports success.
					AddJyzFragment.this.remove();
				}
			});
			break;
		case R.id.name:
			new SearchJyzByNameDialog(context, new LJDo() {
				@Override
				public void toDo(View view) {
					// A null tag closes this form. Otherwise the tag's text becomes the station
					// name.
					if (view.getTag() == null) {
						AddJyzFragment.this.remove();
					} else {
						name.setText(view.getTag() + "");
					}
				}
			}).show();
			break;
		}
	}

	@Override
	public int getLayoutViewId() {
		return R.layout.fragment_addjyz;
	}

}
