/*
 * Collects and submits a new fuel station report. initUI wires the views, loads brand, service and
 * payment dictionary rows into three grids with one request, and sets their click rules.
 * initGridView rebuilds a grid's adapter from a full list and sizes the grid to fit. setImage
 * uploads a picked photo and records its returned path. handleMessage handles the registered
 * clicks; its okbtn case validates the form and posts every field in one request. The public
 * static addFragment points to the live instance from initUI until onDestroy.
 */
package com.ok619.ybg.fragment;

import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ok619.ybg.MainActivity;
import com.ok619.ybg.R;
import com.ok619.ybg.YbgApp;
import com.ok619.ybg.adapter.AddJyzGridAdapter;
import com.ok619.ybg.dialog.AddJyzTipDialog;
import com.ok619.ybg.dialog.YqzlDialog;
import com.ok619.ybg.util.M;
import com.ok619.ybg.view.CustomerScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.garderio.base.LJDo;
import net.garderio.base.LJFragment;
import net.garderio.base.http.HttpHandler;
import net.garderio.base.http.HttpUtil;
import net.garderio.bean.LJJson;
import net.garderio.util.CommonUtil;
import net.garderio.util.MsgUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddJyzNewFragment extends LJFragment {
	/**
	 * Assigned in initUI and cleared in onDestroy only while it still points to this instance, so
	 * an older instance being destroyed cannot clear a newer one.
	 */
	public static AddJyzNewFragment addFragment;
	private EditText yh, yzpp, yzmc, sjhm, fw, paytype;
	private TextView addr;
	private ImageView fw_btn, yh_btn, paytype_btn;
	private GridView grid_view_yzpp, grid_view_fw, grid_view_paytype;
	private AddJyzGridAdapter yzpp_adapter, fw_adapter,
			paytype_adapter;
	private CustomerScrollView scrollView;
	/**
	 * Full dictionary lists. initGridView copies references from these into the adapters, so a
	 * checked flag set on a grid cell is stored in the same LJJson object and survives expanding
	 * the grid.
	 */
	private List<LJJson> yzpplist = new ArrayList<LJJson>();
	private List<LJJson> fwlist = new ArrayList<LJJson>();
	private List<LJJson> paytypelist = new ArrayList<LJJson>();
	private LatLng pos;
	/**
	 * Server paths of uploaded photos. Being a set, a repeated path is kept once. It is joined
	 * into yzpj on submit.
	 */
	private Set<String> photoset = new HashSet<>();
	private LinearLayout photo_bg;
	private LinearLayout yqzlbg;
	private View yzmc_bg;
	/**
	 * Oil grade choices, built once from the first map station and shared with YqzlDialog, which
	 * sets their checked values.
	 */
	private List<LJJson> yqzllist = new ArrayList<LJJson>();
	private View yqzl_tip;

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
		scrollView = view.findViewById(R.id.scroll_view);
		fw_btn = view.findViewById(R.id.fw_btn);
		yh_btn = view.findViewById(R.id.yh_btn);
		paytype_btn = view.findViewById(R.id.paytype_btn);
		grid_view_yzpp = view.findViewById(R.id.grid_view_yzpp);
		grid_view_fw = view.findViewById(R.id.grid_view_fw);
		grid_view_paytype = view
				.findViewById(R.id.grid_view_paytype);
		yh = view.findViewById(R.id.yh);
		yzpp = view.findViewById(R.id.yzpp);
		yzmc = view.findViewById(R.id.yzmc);
		sjhm = view.findViewById(R.id.sjhm);
		fw = view.findViewById(R.id.fw);
		paytype = view.findViewById(R.id.paytype);
		addr = view.findViewById(R.id.addr);
		yzmc_bg = view.findViewById(R.id.yzmc_bg);
		yqzl_tip = view.findViewById(R.id.yqzl_tip);
		yqzlbg = view.findViewById(R.id.yqzlbg);
		photo_bg = view.findViewById(R.id.photo_bg);
		yzpp_adapter = new AddJyzGridAdapter(context, "yzpp");
		fw_adapter = new AddJyzGridAdapter(context, "fw");
		paytype_adapter = new AddJyzGridAdapter(context,
				"paytype");
		grid_view_yzpp.setAdapter(yzpp_adapter);
		grid_view_yzpp.setVisibility(View.VISIBLE);
		grid_view_fw.setAdapter(fw_adapter);
		grid_view_paytype.setAdapter(paytype_adapter);
		// handleMessage switches on these same ids.
		super.initOnClickListener(new int[] { R.id.fw_btn_bg,
				R.id.paytype_btn_bg, R.id.okbtn, R.id.yh_btn_bg, R.id.locbtn,
				R.id.addyqzl, R.id.photo_btn });
		Map<String, String> param = new HashMap<String, String>();
		// One queryDict call asks for all three dictionary types. Each returned row is sorted by
		// its visiontype field, and rows of any other type are dropped.
		param.put("versiontype", "JYZ_PAYTYPE,YZPP,JYZFWLX");
		YbgApp.post("queryDict", param, new HttpHandler(context, "正在加载...") {
			@Override
			public void onSuccess(JSONArray jarr) {
				int size = jarr.length();

				try {
					for (int i = 0; i < size; i++) {
						JSONObject json = jarr.getJSONObject(i);
						LJJson info = new LJJson(json);
						if ("JYZ_PAYTYPE".equalsIgnoreCase(info.get("visiontype"))) {
							paytypelist.add(info);
						}else if ("YZPP".equalsIgnoreCase(info.get("visiontype"))) {
							yzpplist.add(info);
						}else if ("JYZFWLX".equalsIgnoreCase(info.get("visiontype"))) {
							fwlist.add(info);
						}
					}
					// Each grid starts with at most five entries plus an empty-code "more" cell.
					initGridView(grid_view_yzpp, yzpp_adapter, yzpplist, true);
					initGridView(grid_view_paytype, paytype_adapter, paytypelist, true);
					initGridView(grid_view_fw, fw_adapter, fwlist, true);// 默认显示5个
				} catch (Exception e) {
					// A parse failure is routed to the handler's own failure path instead of
					// leaving the grids half filled.
					this.onFailure(e);
				}
			}
		});
		grid_view_yzpp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object obj = view.getTag();
				// Taps on cells without an adapter Holder tag are ignored.
				if (!(obj instanceof AddJyzGridAdapter.Holder)) {
					return;
				}
				AddJyzGridAdapter.Holder holder = (AddJyzGridAdapter.Holder) obj;
				LJJson info = holder.info;
				// An empty code marks the "more" cell. It rebuilds the grid with every entry plus
				// an "add" cell.
				if (CommonUtil.isEmpty(info.get("code"))) {
					initGridView(grid_view_yzpp,yzpp_adapter, yzpplist, false);// 显示更多
				} else if ("add".equalsIgnoreCase(info.get("code"))) {
					// The "add" cell clears any brand choice and its tag and empties the brand
					// text, so the user types a brand by hand.
					for (LJJson json : yzpp_adapter.getListData()) {
						json.put("checked", "0");
					}
					yzpp.setTag(null);
					yzpp_adapter.notifyDataSetChanged();
					yzmc_bg.setVisibility(View.VISIBLE);
					yzpp.setText("");
				} else {
					// Brand is single choice: every cell is unchecked before the tapped one is
					// checked, and its code is kept in the yzpp tag for submission.
					for (LJJson json : yzpp_adapter.getListData()) {
						json.put("checked", "0");
					}
					yzpp.setTag(info.get("code"));
					info.put("checked", "1");
					yzpp_adapter.notifyDataSetChanged();
					yzmc_bg.setVisibility(View.VISIBLE);
					yzpp.setText(info.get("codename"));
				}
			}
		});
		grid_view_paytype.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object obj = view.getTag();
				if (!(obj instanceof AddJyzGridAdapter.Holder)) {
					return;
				}
				AddJyzGridAdapter.Holder holder = (AddJyzGridAdapter.Holder) obj;
				LJJson info = holder.info;
				if (CommonUtil.isEmpty(info.get("code"))) {
					initGridView(grid_view_paytype,paytype_adapter, paytypelist, false);// 显示更多
				} else if ("add".equalsIgnoreCase(info.get("code"))) {
					// The "add" cell clears the checked payment types and shows the free-text
					// payment field.
					for (LJJson json : paytype_adapter.getListData()) {
						json.put("checked", "0");
					}
					paytype_adapter.notifyDataSetChanged();
					paytype.setVisibility(View.VISIBLE);
				} else {
					// Payment types are multi choice: each tap toggles the cell between "1" and
					// "0".
					if("1".equalsIgnoreCase(info.get("checked"))){
						info.put("checked", "0");
					}else{
						info.put("checked", "1");
					}
					paytype_adapter.notifyDataSetChanged();
				}
			}
		});
		grid_view_fw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object obj = view.getTag();
				if (!(obj instanceof AddJyzGridAdapter.Holder)) {
					return;
				}
				AddJyzGridAdapter.Holder holder = (AddJyzGridAdapter.Holder) obj;
				LJJson info = holder.info;
				if (CommonUtil.isEmpty(info.get("code"))) {
					initGridView(grid_view_fw,fw_adapter, fwlist, false);// 显示更多
				} else if ("add".equalsIgnoreCase(info.get("code"))) {
					// Same rules as payment types: "add" clears the checks and reveals the
					// free-text service field, and other cells toggle.
					for (LJJson json : fw_adapter.getListData()) {
						json.put("checked", "0");
					}
					fw_adapter.notifyDataSetChanged();
					fw.setVisibility(View.VISIBLE);
				} else {
					if("1".equalsIgnoreCase(info.get("checked"))){
						info.put("checked", "0");
					}else{
						info.put("checked", "1");
					}
					fw_adapter.notifyDataSetChanged();
				}
			}
		});
		// Prefills the address with the current located address when one exists.
		if (CommonUtil.isNotEmpty(M.getLocalInfo().getLocaladdr())) {
			addr.setText(M.localInfo.getLocaladdr());
		}
		yqzl_tip.setVisibility(View.VISIBLE);
		// The oil grade tip is hidden again after 5000 ms.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				yqzl_tip.setVisibility(View.GONE);
			}
		}, 5000);
	}

	/**
	 * With miniIsShow true, copies up to 5 entries and appends an empty-code "more" cell;
	 * otherwise copies them all (cap 9999) and appends an "add" cell. Height uses rows of 6: 6
	 * cells give 1 row, so the height is dip2px(70) plus dip2px(10). 13 cells give 13/6 = 2,
	 * remainder 1, so 3 rows: dip2px(210) plus dip2px(20).
	 */
	private void initGridView(GridView gridView,
			AddJyzGridAdapter adapter, List<LJJson> list, boolean miniIsShow) {
		adapter.getListData().clear();
		int size = miniIsShow ? 5 : 9999;
		for (int i = 0; i < list.size() && i < size; i++) {
			adapter.getListData().add(list.get(i));
		}
		if (miniIsShow) {
			adapter.getListData().add(new LJJson().put("code", ""));
		} else {
			adapter.getListData().add(new LJJson().put("code", "add"));
		}
		int rowNum = adapter.getCount() / 6;
		if (adapter.getCount() % 6 > 0) {
			rowNum += 1;
		}
		ViewGroup.LayoutParams layoutParams = gridView
				.getLayoutParams();
		layoutParams.height = CommonUtil.dip2px(context, 70 * rowNum)
				+ CommonUtil.dip2px(context, 5 * (rowNum + 1));
		gridView.setLayoutParams(layoutParams);
		adapter.notifyDataSetChanged();
	}

	@Override
	public int getLayoutViewId() {
		return R.layout.fragment_addjyznew;
	}

	/**
	 * Stores the chosen coordinates. On submit these replace the current location and trigger the
	 * distance check.
	 */
	public void setPos(LatLng pos, String address) {
		this.pos = pos;
		addr.setText(address);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (addFragment == this) // the closed screen is not kept
			addFragment = null;
	}

	@Override
	public void setImage(Bitmap bm, String dir) {
		// A null bitmap is ignored and nothing is uploaded.
		if (bm == null) {
			return;
		}
		// Sends the bitmap with the user id as a form post. The first element of the reply is a
		// path relative to baseUrl.
		Map param = new HashMap<>();
		param.put("file", bm);
		param.put("uid", M.localInfo.getUid());
		HttpUtil.postForm(YbgApp.baseUrl
				+ "util/upfile?className=ybgService&method=saveImg", param,
				new HttpHandler(context, "正在上传...") {
					@Override
					public void onSuccess(JSONArray array) {
						if (array.length() > 0) {
							try {
								final String finalpath = array.getString(0);
								final View photo_item_view = View.inflate(context,R.layout.fragment_addjyz_photo_item, null);
								ImageView iv = photo_item_view.findViewById(R.id.img);
								Glide.with(context)
										.load(YbgApp.baseUrl + finalpath)
										.diskCacheStrategy(DiskCacheStrategy.ALL)
										.into(iv);
								System.out.println(YbgApp.baseUrl + finalpath);
								// The thumbnail and photoset entry are added together, and the
								// delete button removes both, so the set matches the photos shown.
								photo_bg.addView(photo_item_view);
								photoset.add(finalpath);
								photo_item_view.findViewById(R.id.delete)
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												photoset.remove(finalpath);
												photo_bg.removeView(photo_item_view);
											}
										});
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case R.id.photo_btn:
			super.selectPic();
			break;
		case R.id.okbtn:// 保存
			// A station name is required before anything else is checked.
			if (CommonUtil.isEmpty(yzmc.getText() + "")) {
				MsgUtil.info(context, "请选择加油站品牌并输入加油站名称!");
				return;
			}
			Map<String, String> param = new HashMap<>();
			// A picked position must lie within YbgApp.maxdis metres of the current location,
			// unless maxdis is 0 or less. For example, with maxdis 500 and a distance of 812.4,
			// the message shows 812 and nothing is posted. Without a picked position, the current
			// location is sent and no check is made.
			if (pos != null) {
				param.put("px", pos.latitude + "");
				param.put("py", pos.longitude + "");
				LatLng p2 = new LatLng(M.localInfo.getLocalLatitude(),
						M.localInfo.getLocalLongitude());
				double dis = DistanceUtil.getDistance(pos, p2);
				if (YbgApp.maxdis > 0 && dis > YbgApp.maxdis) {
					MsgUtil.info(context,"亲," + "您距离加油站约" + (int) dis + "米,"+ "请您新增加油站附近"+ YbgApp.maxdis + "米之内操作!");
					return;
				}
			} else {
				param.put("px", M.localInfo.getLocalLatitude() + "");
				param.put("py", M.getLocalInfo().getLocalLongitude() + "");
			}
			// An address is required, either prefilled, set by setPos, or typed.
			if (CommonUtil.isEmpty(addr.getText() + "")) {
				MsgUtil.info(context, "请定位加油站地址!");
				return;
			}
			param.put("addr", addr.getText() + "");
			// The area code is taken from the first station loaded on the map page, or from the
			// located area while the map has none.
			param.put("dqbm", MapFragment.mapjyz.isEmpty() ? M.localInfo.getDqbm() : MapFragment.mapjyz.get(0).get("area"));
			param.put("uid", M.getLocalInfo().getUid());
			param.put("yhm", M.localInfo.getYhm());
			param.put("dh", sjhm.getText() + "");
			param.put("yhhd", yh.getText() + "");
			param.put("yzmc", yzmc.getText() + "");
			// When brand text exists, yzmc is replaced by brand, hyphen, name. For brand A and
			// name B this gives "A-B".
			if (CommonUtil.isNotEmpty(yzpp.getText() + "")) {
				param.put("yzmc", yzpp.getText() + "-" + yzmc.getText());
			}
			// yzpp is sent only when a listed brand is selected, because the "add" cell clears the
			// tag.
			if(yzpp.getTag()!=null){
				param.put("yzpp", yzpp.getTag() + "");
			}
			
			// qtsm carries the free-text service and payment entries plus a fixed suffix, so it is
			// never empty. Text in hidden fields is still read.
			String qtsm = "";
			if (CommonUtil.isNotEmpty(fw.getText() + "")) {
				qtsm += "新增服务[" + fw.getText() + "];";
			}
			if (CommonUtil.isNotEmpty(paytype.getText() + "")) {
				qtsm += "新增支付方式[" + paytype.getText() + "];";
			}
			qtsm += " ---来自安卓油客生活";
			param.put("qtsm", qtsm);
			String jgxx = "";
			// Only oil grade rows with both a name and a price are included, joined as name=price
			// with "&", for example "A=7.5&B=8.0".
			for (int i = 0; i < yqzlbg.getChildCount(); i++) {
				View yqzlview = yqzlbg.getChildAt(i);
				TextView yqzl_name = yqzlview.findViewById(R.id.yqzl_name);
				EditText yqzl_price = yqzlview.findViewById(R.id.yqzl_price);
				if (CommonUtil.isNotEmpty(yqzl_name.getText() + "")
						&& CommonUtil.isNotEmpty(yqzl_price.getText() + "")) {
					if (CommonUtil.isNotEmpty(jgxx)) {
						jgxx += "&";
					}
					jgxx += yqzl_name.getText() + "=" + yqzl_price.getText();
				}
			}
			param.put("newjgxx", jgxx);
			String fwlxxg = "";
			// Checked codes are read from the adapter's current cells and joined with commas. The
			// "more" and "add" cells carry no checked flag.
			for (LJJson _json : fw_adapter.getListData()) {
				if ("1".equals(_json.get("checked"))) {
					if (CommonUtil.isNotEmpty(fwlxxg)) {
						fwlxxg += ",";
					}
					fwlxxg += _json.get("code");
				}
			}
			param.put("fwlx", fwlxxg);
			String paytypes = "";
			for (LJJson _json : paytype_adapter.getListData()) {
				if ("1".equals(_json.get("checked"))) {
					if (CommonUtil.isNotEmpty(paytypes)) {
						paytypes += ",";
					}
					paytypes += _json.get("code");
				}
			}
			param.put("paytype", paytypes);
			// Photo paths are joined with ";" and sent only if at least one exists. HashSet gives
			// no fixed order.
			if (CommonUtil.isNotEmpty(photoset)) {
				String photoset_url = "";
				for(String url:photoset){
					if(CommonUtil.isNotEmpty(photoset_url)){
						photoset_url+=";";
					}
					photoset_url += url;
				}
				param.put("yzpj",photoset_url);
			}
			YbgApp.post("YBG_saveDzqb", param, new HttpHandler(context, "正在提交...") {
				@Override
				public void onSuccess(JSONArray array) {
					// On success a tip dialog is shown and this screen is removed.
					new AddJyzTipDialog(MainActivity.main).show();
					AddJyzNewFragment.this.remove();
				}
			});
			break;
		case R.id.yh_btn_bg:
			// Toggles the yh field and swaps its button icon between pressed and normal.
			if (yh.getVisibility() == View.GONE) {
				yh.setVisibility(View.VISIBLE);
				yh_btn.setImageResource(R.drawable.addjyz_ico9_pressed);
				yh.requestFocus();
			} else {
				yh.setVisibility(View.GONE);
				yh_btn.setImageResource(R.drawable.addjyz_ico9_normal);
			}
			break;
		case R.id.fw_btn_bg:
			// Collapsing also hides the free-text service field, but its text is kept and still
			// submitted.
			if (grid_view_fw.getVisibility() == View.GONE) {
				grid_view_fw.setVisibility(View.VISIBLE);
				fw_btn.setImageResource(R.drawable.addjyz_ico9_pressed);
			} else {
				grid_view_fw.setVisibility(View.GONE);
				fw.setVisibility(View.GONE);
				fw_btn.setImageResource(R.drawable.addjyz_ico9_normal);
			}
			break;
		case R.id.paytype_btn_bg:
			// Same toggle for the payment grid and its free-text field.
			if (grid_view_paytype.getVisibility() == View.GONE) {
				grid_view_paytype.setVisibility(View.VISIBLE);
				paytype_btn.setImageResource(R.drawable.addjyz_ico9_pressed);
			} else {
				grid_view_paytype.setVisibility(View.GONE);
				paytype.setVisibility(View.GONE);
				paytype_btn.setImageResource(R.drawable.addjyz_ico9_normal);
			}
			break;
		case R.id.locbtn:
			context.jumpLJActivity(AddJyzPosFragment.class);
			break;
		case R.id.addyqzl:
			// Oil grades come from the map page's nearby stations, so at least one must be loaded.
			if (CommonUtil.isEmpty(MapFragment.mapjyz)) {
				MsgUtil.info(context, "请先在地图页加载附近加油站!");
				return;
			}
			// The list is built only once, from the comma-separated zzyqzl value of the first
			// station. Later openings reuse it, so earlier checks stay.
			if (CommonUtil.isEmpty(yqzllist)) {
				String[] yqzls = MapFragment.mapjyz.get(0).get("zzyqzl").split(",");
				for (String s : yqzls) {
					LJJson temp = new LJJson();
					temp.put("text", s);
					yqzllist.add(temp);
				}
			}
			new YqzlDialog(context, yqzllist,new LJDo(){
				@Override
				public void toDo(View v) {
					// On confirm, rows are rebuilt from scratch with one per checked grade. Any
					// prices typed in old rows are lost, and okbtn reads prices from these rows.
					yqzlbg.removeAllViews();
					StringBuffer buffer = new StringBuffer();
					int size=0;
					for(LJJson json:yqzllist){
						if(json.getInt("checked")==1){
							if(size>0){
								buffer.append(",");
							}
							size++;
							buffer.append(json.get("text"));
							View yqzl_view = View.inflate(context,R.layout.adapter_addjyz_yqzlnew, null);
							TextView yqzl_name=yqzl_view.findViewById(R.id.yqzl_name);
							yqzl_name.setText(json.get("text"));
							yqzlbg.addView(yqzl_view);
						}
					}
				}}).show();
			break;
		}
	}
}
