/*
 * Renders one jyz record held in info: its pay types, first promotion, service chips, and one row
 * per fuel type with price, guide price, price promotions and pause countdowns. initUI binds the
 * views, renders the passed-in info through initJyz, registers the click ids, then getjyz fetches
 * a fresh record by id, swaps it into info and renders again. getjyz also rebuilds the shared
 * ZdbUtil.serviceMap. Clicks are handled in handleMessage by view id and open dialogs or jump to
 * other fragments with info. TimeGo runs the per-second countdown text on the fragment's handler.
 */
package com.ok619.ybg.fragment;

import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ok619.ybg.MainActivity;
import com.ok619.ybg.R;
import com.ok619.ybg.YbgApp;
import com.ok619.ybg.ZdbUtil;
import com.ok619.ybg.dialog.Hd2pauseDialog;
import com.ok619.ybg.dialog.Hd2zlDialog;
import com.ok619.ybg.dialog.HditemDialog;
import com.ok619.ybg.dialog.JgyhDialog;
import com.ok619.ybg.dialog.JyzStopDialog;
import com.ok619.ybg.dialog.LineJyzDialog;
import com.ok619.ybg.dialog.MapDriverSelectDialog;
import com.ok619.ybg.dialog.YhhdDialog;
import com.ok619.ybg.util.M;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.garderio.LJApp;
import net.garderio.base.LJActivity;
import net.garderio.base.LJDo;
import net.garderio.base.LJFragment;
import net.garderio.base.http.HttpHandler;
import net.garderio.bean.LJJson;
import net.garderio.frament.WebFragment;
import net.garderio.util.CommonUtil;

import org.json.JSONArray;

public class JyzinfoFragment extends LJFragment {

	private View top_btn4, top_btn5,zlbtn;
	private ImageView yzpp;
	private TextView name;
	private TextView yzpp_bottom;
	private TextView plpf;
	private TextView addr;
	private TextView yysj;
	private TextView pjyh;
	private LinearLayout fwlb;
	private LinearLayout yqzlbg;
	private LinearLayout paytypeline;

	public static Map<String, String> paytypecolor = new HashMap<String, String>();

	static {
		paytypecolor.put("1", "#5BD870");
		paytypecolor.put("2", "#1478BC");
		paytypecolor.put("3", "#E47879");
		paytypecolor.put("4", "#FC3D39");
		paytypecolor.put("5", "#1478BC");
		paytypecolor.put("6", "#696BC6");
		paytypecolor.put("7", "#FD9827");
		paytypecolor.put("8", "#1478BC");
		paytypecolor.put("9", "#28B925");
	}

	@Override
	public void initUI() {
		if (actionBar != null) {
			actionBar.initLeft(R.drawable.action_btn_back, new LJDo() {
				@Override
				public void toDo(View view) {
					remove();
				}
			});
		}

		zlbtn=view.findViewById(R.id.zlbtn);
		top_btn4 = view.findViewById(R.id.top_btn4);
		top_btn5 = view.findViewById(R.id.top_btn5);

		yzpp = view.findViewById(R.id.yzpp);
		name = view.findViewById(R.id.name);
		yzpp_bottom = view.findViewById(R.id.yzpp_bottom);
		plpf = view.findViewById(R.id.plpf);
		addr = view.findViewById(R.id.addr);
		yysj = view.findViewById(R.id.yysj);
		pjyh = view.findViewById(R.id.pjyh);
		fwlb = view.findViewById(R.id.fwlb);
		yqzlbg = view.findViewById(R.id.yqzlbg);
		paytypeline = view.findViewById(R.id.paytypeline);
		// These must be bound before initJyz runs, because initPaytypeYhhd shows or hides them.
		yhhd_head=view.findViewById(R.id.yhhd_head);
		yhhd_conent=view.findViewById(R.id.yhhd_conent);

		// Runs first with the info passed in and again after getjyz replaces info. Pay types,
		// services and fuel rows are cleared before they are rebuilt, so the second run does not
		// duplicate them.
		initJyz();

		// handleMessage switches on these same ids.
		super.initOnClickListener(new int[] {R.id.yhhd_head,R.id.topbtn,R.id.top_btn1,R.id.top_btn2, R.id.top_btn3, R.id.top_btn4,R.id.top_btn5, R.id.hdbtn1,R.id.zlbtn});

		getjyz();
	}

	/**
	 * Builds the pay type strip in two passes. The first pass adds the codes listed in info's
	 * paytype, in order, with the normal icon. It skips blank codes and codes that have no name in
	 * ZdbUtil.paytypeMap. The second pass appends every other named code in paytypeMap with the
	 * pressed icon. For example, paytype "1,3" with map keys 1, 2 and 3 gives 1 and 3 normal, then
	 * 2 pressed.
	 */
	private void initPaytypeYhhd() {
		paytypeline.removeAllViews();
		String[] arr = info.get("paytype").split(",");
		Set<String> set = new HashSet<>();//去重
		for (int i = 0; i < arr.length; i++) {
			if(!CommonUtil.isEmpty(arr[i])){
				String paytypename=ZdbUtil.getMapValue(ZdbUtil.paytypeMap, arr[i]);
				if(CommonUtil.isEmpty(paytypename)){
					continue;
				}
				View view = View.inflate(context, R.layout.adapter_mappagepaytype, null);
				ImageView img = view.findViewById(R.id.img);
				TextView text = view.findViewById(R.id.text);
				CommonUtil.setPayTypeImg_normal(context, img, arr[i]);

				text.setText(paytypename);
				set.add(arr[i]);
				paytypeline.addView(view);
			}
		}

		// The set only stops this pass from repeating codes the first pass already showed; it
		// follows the map's own iteration order.
		for (Map.Entry<String, String> entry : ZdbUtil.paytypeMap.entrySet()){
			if(set.contains(entry.getKey())){//如果已经展示过了  继续
				continue;
			}
			String paytypename=ZdbUtil.getMapValue(ZdbUtil.paytypeMap, entry.getKey());
			if(CommonUtil.isEmpty(paytypename)){
				continue;
			}
			View view = View.inflate(context, R.layout.adapter_mappagepaytype, null);
			ImageView img = view.findViewById(R.id.img);
			TextView text = view.findViewById(R.id.text);

			CommonUtil.setPayTypeImg_pressed(context, img, entry.getKey());
			text.setText(paytypename);
			set.add(entry.getKey());
			paytypeline.addView(view);
		}

		// Only the first promotion from getYhhdJson is shown. When the list is empty, both the
		// header and the content are hidden.
		List<LJJson> list= CommonUtil.getYhhdJson(info);
		if(CommonUtil.isNotEmpty(list)){
			yhhd_head.setVisibility(View.VISIBLE);
			yhhd_conent.setVisibility(View.VISIBLE);

			// Here view is the fragment's root field, because the loop-local view is out of scope.
			TextView yhtype_name=view.findViewById(R.id.yhtype_name);
			TextView gxsj=view.findViewById(R.id.gxsj);
			TextView yhsm=view.findViewById(R.id.yh_yhsm);

			LJJson json=list.get(0);
			yhtype_name.setText(json.get("yhtype_name"));
			gxsj.setText(json.get("gxsj"));
			yhsm.setText(json.get("yhsm"));

		}else{
			yhhd_head.setVisibility(View.GONE);
			yhhd_conent.setVisibility(View.GONE);
		}
	}

	private View yhhd_head,yhhd_conent;


	/**
	 * Reloads the record by id and uid. Only the first object of the response is used. It is also
	 * called again from the pause dialog callback to refresh the page after a change.
	 */
	private void getjyz() {
		Map<String, String> map = new HashMap<>();
		map.put("jyzid", info.get("id"));
		map.put("uid", M.localInfo.getUid());

		YbgApp.post("queryJyzById", map, new HttpHandler(context, "加载中...") {
			@Override
			public void onSuccess(JSONArray jsonArray) {
				try {
					LJJson json = new LJJson(jsonArray.getJSONObject(0));
					// info must be replaced before initJyz, which reads everything from it.
					info = json;

					initJyz();

					String[] ids = json.get("allfwlx").split(",");
					String[] names = json.get("allfwlx_name").split(",");
					// serviceMap is static and shared, so it is cleared and refilled. Ids and
					// names are paired by index up to the shorter array, and blank ids are
					// skipped.
					ZdbUtil.serviceMap.clear();
					for (int i = 0; i < ids.length && i < names.length; i++) {
						if (CommonUtil.isEmpty(ids[i])) {
							continue;
						}
						ZdbUtil.serviceMap.put(ids[i], names[i]);
					}

					// This is a substring test: jyzzt "2" or "3" matches and "1" does not. The
					// dialog is posted one second later on the handler, and its callback removes
					// this fragment.
					if ("23".indexOf(info.get("jyzzt")) > -1) {// 2:暂停营业 3:停止营业
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								new JyzStopDialog((LJActivity) context, info, new LJDo() {

									@Override
									public void toDo(View view) {
										remove();
									}
								}).show();
							}
						}, 1000);
					}

				} catch (Exception e) {
					// Parse errors, including an empty response array, are passed to the handler's
					// failure path.
					onFailure(e);
				}
			}
		});
	}

	private void initJyz() {
		initPaytypeYhhd();
		if (CommonUtil.isNotEmpty(info.get("hdid"))&& "1".equals(info.get("jyzzt"))) {
			zlbtn.setVisibility(View.GONE);
		} else {
			zlbtn.setVisibility(View.GONE);
		}

		// With zl_flag 1, performClick goes through top_btn4's click listener, which leads to the
		// Hd2zlDialog branch in handleMessage. In initUI that listener is registered only after
		// the first initJyz call.
		if ("1".equals(info.get("zl_flag"))) {
			top_btn4.setVisibility(View.VISIBLE);
			top_btn4.performClick();
		} else if ("2".equals(info.get("zl_flag")) || "3".equals(info.get("zl_flag"))) {
			top_btn4.setVisibility(View.VISIBLE);
			((TextView) view.findViewById(R.id.top_btn4_text)).setText("已占领");
		} else {
			top_btn4.setVisibility(View.GONE);
		}

		// top_btn5 is always hidden here, so its handleMessage branch is reachable only
		// programmatically.
		top_btn5.setVisibility(View.GONE);

		final String yqzl = info.get("pause_yqbm");
		name.setText(info.get("name"));
		CommonUtil.setYzppImg(context, yzpp, info.get("brand"));
		String scoreStr = "";
		// A score is shown only when it is positive; 4.5 becomes "4.5分", and 0 leaves the text
		// blank.
		if (info.getDouble("plpf") > 0) {
			scoreStr = info.getDouble("plpf") + "分";
		}

		plpf.setText(scoreStr);
		addr.setText(info.get("addr"));
		// A missing yysj or "-" falls back to "00:00-00:00".
		yysj.setText(Html.fromHtml("营业时间<BR/><small><small>" + (CommonUtil.isEmpty(info.get("yysj")) || "-".equals(info.get("yysj")) ? "00:00-00:00" : info.get("yysj")) + "</small></small>"));

		// jyzzt 1 shows normal, 2 shows paused, and any other value shows stopped.
		pjyh.setText(Html.fromHtml("营业状态<BR/><small><small>" + (info.getInt("jyzzt") == 1 ? "正常营业" : info.getInt("jyzzt") == 2 ? "暂停营业" : "停止营业") + "</small></small>"));

		String[] servicenames = info.get("fwlsmc").split(",");
		fwlb.removeAllViews();
		int count = 0;
		// Blank and "暂无" entries are not counted. The first three entries get chips, and counting
		// goes on so a "更多" chip is added when there are more than three. For example,
		// "A,暂无,B,C,D" gives A, B, C plus 更多.
		for (String str : servicenames) {
			if (!CommonUtil.isNotEmpty(str) || "暂无".equals(str))
				continue;
			if (count < 3) {
				View view = View.inflate(context, R.layout.adapter_maplist_service2, null);
				TextView text = view.findViewById(R.id.text);
				text.setText(str);
				fwlb.addView(view);
			}
			count++;
		}
		if (count > 3) {
			View view = View.inflate(context, R.layout.adapter_maplist_service2, null);
			TextView text = view.findViewById(R.id.text);
			text.setText("更多");
			view.findViewById(R.id.space).setVisibility(View.GONE);
			fwlb.addView(view);
		}

		if (CommonUtil.isNotEmpty(info.get("companytypename"))) {
			yzpp_bottom.setText(info.get("companytypename"));
			yzpp_bottom.setVisibility(View.VISIBLE);
		} else {
			// Only the text changes here; the visibility of yzpp_bottom is left as it was.
			yzpp_bottom.setText(info.get("brandname"));
		}
		// 油品名称 -> 原始下标, 按油品排序后再按下标取价格
		String gts = info.get("gastype");
		String[] gastypes = gts.split(",");
		Map<String, String> ssn = new HashMap<String, String>();
		// A repeated fuel name overwrites its earlier index, so it appears once, using the price
		// at its last position.
		for (int i = 0; i < gastypes.length; i++)
			ssn.put(gastypes[i], i + "");
		List<Map.Entry<String, String>> gtlst = LineJyzDialog.sortMapByKey(ssn);

		// Prices and guide prices are read by the same index as gastypes; a missing entry shows
		// empty.
		String pricestrs[] = info.get("price").split(",");
		String guidingprices[] = info.get("guidingprice").split(",");// 指导价
		// pause_yqbm has the form "name=minutes;…". One try block wraps the whole loop, so a bad
		// number such as "92=30;95=x" keeps 92 and drops 95 and every pair after it. Pairs that do
		// not split into exactly two parts are skipped.
		String[] kv = yqzl.split(";");

		// 暂停的油品 -> 剩余分钟
		Map<String, Integer> idpmap = new HashMap<String, Integer>();
		try {
			for (String s : kv) {
				if (CommonUtil.isNotEmpty(s)) {
					String[] sarr = s.split("=");
					if (sarr.length == 2) {
						idpmap.put(sarr[0], Integer.parseInt(sarr[1]));
					}
				}
			}
		} catch (Exception e) {
		}

		// Rows are rebuilt from scratch on every render, so the second render does not stack
		// duplicates.
		yqzlbg.removeAllViews();

		for (Map.Entry<String, String> gtmap : gtlst) {
			int loop = Integer.parseInt(gtmap.getValue());
			if (CommonUtil.isEmpty(gastypes[loop])) {
				continue;
			}
			View convertView = View.inflate(context, R.layout.adapter_jyzinfoyqzl, null);

			final View yqzlBtn = convertView.findViewById(R.id.yqzl_btn);
			final View yqzl_tip_bg = convertView.findViewById(R.id.yqzl_tip_bg);
			TextView yqzl_tip = convertView.findViewById(R.id.yqzl_tip);
			yqzlBtn.setVisibility(View.GONE);
			yqzl_tip_bg.setVisibility(View.GONE);

			final String yqbm_item = gastypes[loop];
			// Only zl_flag 3 shows the per-fuel pause button. Its dialog callback calls getjyz so
			// the page reloads with the new pause state.
			if ("3".equals(info.get("zl_flag"))) {
				yqzlBtn.setVisibility(View.VISIBLE);
				yqzlBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						new Hd2pauseDialog(context, info, yqbm_item, new LJDo() {

							@Override
							public void toDo(View view) {
								getjyz();
							}
						}).show();
					}
				});
			}

			// Minutes become seconds for TimeGo; 30 gives 1800. When the countdown reaches zero,
			// the row's tip is hidden.
			if (idpmap.containsKey(yqbm_item)) {
				yqzl_tip_bg.setVisibility(View.VISIBLE);
				handler.post(new TimeGo(handler, yqzl_tip, idpmap.get(yqbm_item) * 60, new LJDo() {

					@Override
					public void toDo(View view) {
						yqzl_tip_bg.setVisibility(View.GONE);
					}
				}));
			}

			TextView name = convertView.findViewById(R.id.name);
			TextView price = convertView.findViewById(R.id.price);
			TextView guprice = convertView.findViewById(R.id.guprice);

			// Names containing "柴" are shown as they are; every other name gets "汽油" appended.
			if (gastypes[loop].indexOf("柴") >= 0) {
				name.setText(gastypes[loop]);
			} else {
				name.setText(gastypes[loop] + "汽油");
			}
			price.setText(CommonUtil.format(loop < pricestrs.length ? pricestrs[loop] : "") + "/升");
			guprice.setText("指导价:  ¥" + CommonUtil.format(loop < guidingprices.length ? guidingprices[loop] : ""));

			List<LJJson> list = CommonUtil.getJgyhJson(info, gastypes[loop]);
			LinearLayout yqzl2bg = convertView.findViewById(R.id.yqzl2bg);
			final String yqbm = gastypes[loop];
			// With price promotions, the row shows their count and the whole row opens JgyhDialog.
			// The icon and coloured label come from the first entry's yhtype.
			if (list.size() > 0) {

				TextView numstr = convertView.findViewById(R.id.numstr);
				numstr.setText(list.size() + "种优惠活动");
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						new JgyhDialog(context, info, yqbm, false).show();
					}
				});

				LJJson json = list.get(0);
				ImageView img = convertView.findViewById(R.id.yhtype);
				img.setImageResource(CommonUtil.getImageID("jgyh_j_ico" + json.get("yhtype")));
				TextView yhsm = convertView.findViewById(R.id.yhsm);
				yhsm.setText(Html.fromHtml("<font color='" + paytypecolor.get(json.get("yhtype")) + "'>" + json.get("yhtype_name") + ":</font>" + json.get("yhsm")));
				yqzl2bg.setVisibility(View.VISIBLE);
			} else {
				yqzl2bg.setVisibility(View.GONE);
			}

			yqzlbg.addView(convertView);
		}
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case R.id.top_btn5:
			if (!MainActivity.checklogined(context)) {
				return;
			}
			// The phone parameter is left empty when no phone number is stored.
			context.jumpLJActivity(WebFragment.class,WebFragment.getWebJson(LJApp.instance.getUrl("2020/pay.jsp?id=" +info.get("id")+ "&uid=" 
					 + M.localInfo.getUid()+"&phone="+(CommonUtil.isEmpty(M.localInfo.getSjhm())?"":M.localInfo.getSjhm()))));



			break;
		case R.id.topbtn:
			context.jumpLJActivity(Jyzinfo2Fragment.class, info);
			break;
			case R.id.yhhd_head:
				new YhhdDialog(context,info).show();
				break;
		case R.id.top_btn1:
			context.jumpLJActivity(JyzPllistFragment.class, info);
			break;
		case R.id.top_btn2:
			// The checkInfoDis check must pass before jumping, as it must for zlbtn.
			if (!YbgApp.checkInfoDis(context, info)) {
				return;
			}
			context.jumpLJActivity(JyzJcStep1Fragment.class, info);
			break;
		case R.id.top_btn3:
			new MapDriverSelectDialog(context, new LJDo() {

				@Override
				public void toDo(View view) {
				}
			}, info).show();
			break;
		case R.id.top_btn4:
			// The click only acts when zl_flag is 1; confirming the dialog opens Hd2zlFragment
			// with info.
			if ("1".equals(info.get("zl_flag"))) {
				new Hd2zlDialog(context, info, new LJDo() {
					@Override
					public void toDo(View view) {
						context.jumpLJActivity(Hd2zlFragment.class, info);
					}
				}).show();
			}
			break;

		case R.id.zlbtn:
			if (!YbgApp.checkInfoDis(context, info)) {
				return;
			}
			
			Map<String,String> map = new HashMap<>();
			map.put("uid", M.localInfo.getUid());
			map.put("pageIndex", "1");
			map.put("hdid", info.get("hdid"));
			// Fetches the first page of the activity for hdid. The first result is merged into
			// info before the jump, and an empty result is raised to onFailure.
			YbgApp.post("YBG_queryDqhdPage", map, new HttpHandler(context, "获取活动信息..") {
				@Override
				public void onSuccess(JSONArray jsonArray) {
					try{
						if(jsonArray.length() <= 0 ){
							throw new Exception("未找到加油站活动信息!");
						}
						JyzinfoFragment.this.info.add(new LJJson(jsonArray.getJSONObject(0)));
						JyzinfoFragment.this.context.jumpLJActivity(JyzJcStep11NewFragment.class, JyzinfoFragment.this.info);
					}catch(Exception ex){
						onFailure(ex);
					}
				}
				
			});
			break;
		case R.id.hdbtn1:
			if(!MainActivity.checklogined(context)){
				return;
			}

			new HditemDialog(context, info).show();
			break;
		}
	}
	/**
	 * Shows a countdown of num seconds as HH:MM:SS. Each run posts a new instance with num - 1 one
	 * second later. At zero it shows 00:00:00 and calls ljdo once.
	 */
	static class TimeGo implements Runnable {
		private TextView tv;
		private LJDo ljdo;
		private int num = 0;
		private Handler handler;

		public TimeGo(Handler handler, TextView tv, int num, LJDo ljdo) {
			super();
			this.tv = tv;
			this.num = num;
			this.ljdo= ljdo;
			this.handler = handler;
		}

		@Override
		public void run() {
			// For example, 3725 gives hour 1 with 125 left, then minute 2 with 5 left, shown as
			// "01:02:05". Values below 10 get a leading zero, and hours above 99 show more digits.
			int numm = num;
			int hour = 0;
			int minute = 0;
			if (numm >= 3600) {
				hour = numm / 3600;
				numm=numm-hour*3600;
			}
			if (numm >= 60) {
				minute = numm / 60;
				numm=numm-minute*60;
			}
			String hourStr=hour+"";
			if(hour<10)
				hourStr="0"+hourStr;
			String minuteStr=minute+"";
			if(minute<10)
				minuteStr="0"+minuteStr;
			String numStr=numm+"";
			if(numm<10)
				numStr="0"+numStr;
			tv.setText(Html.fromHtml("暂停提供<font color='red'>" + hourStr+":"+minuteStr+":"+numStr + "</font>"));
			if (num > 0) {
				handler.postDelayed(new TimeGo(handler, tv, num - 1,ljdo), 1000);
			} else {
				if (ljdo != null)
					ljdo.toDo(tv);
			}
		}
	}


	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int getLayoutViewId() {
		return R.layout.fragment_jyzinfo;
	}

}
