/*
 * Lets the user filter gas stations on the map by radius, fuel type, brand, service features and
 * payment methods, and writes the choices back into the static MapFragment.mapparams. initUI wires
 * the views and restores the previous radius. It then fills listmap either from the stations
 * already held in MapFragment.mapjyz or from a queryDict request, and calls initDict after that to
 * render the grids and payment rows with the codes already in mapparams preselected. Each option
 * is an LJJson whose "selected" flag ("1" or "0") is read by the grids, the summary labels and the
 * OK handler alike. handleMessage reacts to the registered buttons; OK turns the flags into
 * comma-separated codes, sets MapFragment.filterload and closes the screen.
 */
package com.ok619.ybg.fragment;

import android.graphics.Color;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ok619.ybg.R;
import com.ok619.ybg.YbgApp;
import com.ok619.ybg.adapter.MapFiterAdapter;
import com.ok619.ybg.dialog.LineJyzDialog;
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

/**
 * Options shown in each grid are the same LJJson objects held in listmap, so a selection flag
 * survives collapsing and expanding a category.
 */
public class MapFiterFragment extends LJFragment {

	/**
	 * Summary labels show the chosen names joined by commas, or 不限 when nothing is chosen;
	 * selectdistance also carries the radius in km as its tag.
	 */
	private TextView selectdistance, select_YQZL, select_JYZFWLX,
			select_YZPP, select_JYZ_PAYTYPE;
	/**
	 * Expand/collapse toggles, visible only when a category has more than four options; their text
	 * 展开/收起 is read back to decide the next state.
	 */
	private TextView btn_YZPP, btn_YQZL, btn_JYZFWLX;
	/**
	 * Distance markers and the two bars between them are recolored so the track up to the chosen
	 * radius is highlighted.
	 */
	private ImageView dis_btn1, dis_btn2, dis_btn3;
	private View dis_bank1, dis_bank2;
	private GridView gridview_YQZL, gridview_JYZFWLX, gridview_YZPP;
	/**
	 * One adapter per grid; its list holds either the first four options of the category or all of
	 * them.
	 */
	private MapFiterAdapter adapter_YQZL, adapter_JYZFWLX, adapter_YZPP;
	// 筛选字典: 分类 -> 选项列表
	private Map<String, List<LJJson>> listmap = new HashMap<String, List<LJJson>>();
	// 支付方式
	private LinearLayout line_JYZ_PAYTYPE;

	@Override
	public void initUI() {
		// actionBar may be absent, so the back button is wired only when it exists.
		if (actionBar != null) {
			actionBar.initLeft(R.drawable.action_btn_back, new LJDo() {
				@Override
				public void toDo(View v) {
					remove();
				}
			});
		}
		line_JYZ_PAYTYPE = view
				.findViewById(R.id.line_JYZ_PAYTYPE);
		btn_YZPP = view.findViewById(R.id.btn_YZPP);
		btn_YQZL = view.findViewById(R.id.btn_YQZL);
		btn_JYZFWLX = view.findViewById(R.id.btn_JYZFWLX);
		selectdistance = view.findViewById(R.id.selectdistance);
		select_YQZL = view.findViewById(R.id.select_YQZL);
		select_JYZFWLX = view.findViewById(R.id.select_JYZFWLX);
		select_YZPP = view.findViewById(R.id.select_YZPP);
		select_JYZ_PAYTYPE = view
				.findViewById(R.id.select_JYZ_PAYTYPE);
		dis_btn1 = view.findViewById(R.id.dis_btn1);
		dis_btn2 = view.findViewById(R.id.dis_btn2);
		dis_btn3 = view.findViewById(R.id.dis_btn3);
		dis_bank1 = view.findViewById(R.id.dis_bank1);
		dis_bank2 = view.findViewById(R.id.dis_bank2);

		gridview_YQZL = view.findViewById(R.id.gridview_YQZL);
		adapter_YQZL = new MapFiterAdapter(context);
		gridview_YZPP = view.findViewById(R.id.gridview_YZPP);
		adapter_YZPP = new MapFiterAdapter(context);
		gridview_JYZFWLX = view.findViewById(R.id.gridview_JYZFWLX);
		adapter_JYZFWLX = new MapFiterAdapter(context);

		gridview_YQZL.setAdapter(adapter_YQZL);
		gridview_YZPP.setAdapter(adapter_YZPP);
		gridview_JYZFWLX.setAdapter(adapter_JYZFWLX);

		// Fuel type is single choice: tapping the selected item clears it, and tapping another
		// clears every item first.
		gridview_YQZL.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's tag, when it is a MapFiterAdapter.Holder, carries the option LJJson in
				// info; a missing or other tag is ignored.
				Object object = view.getTag();
				if (object == null) {
					return;
				}
				if (object instanceof MapFiterAdapter.Holder) {
					MapFiterAdapter.Holder holder = (MapFiterAdapter.Holder) object;
					LJJson item = holder.info;
					if ("1".equals(item.get("selected"))) {
						item.put("selected", "0");
					} else {
						for (LJJson json : adapter_YQZL.getListData()) {
							json.put("selected", "0");
						}
						item.put("selected", "1");
					}
					adapter_YQZL.notifyDataSetChanged();

					// Rebuilds the summary from scratch: names of the selected items joined by
					// commas, e.g. two picks give "A,B", and none gives 不限.
					int i = 0;
					StringBuffer sb = new StringBuffer();
					for (LJJson json : adapter_YQZL.getListData()) {
						if ("1".equals(json.get("selected"))) {
							if (i > 0) {
								sb.append(",");
							}
							sb.append(json.get("codename"));
							i++;
						}
					}
					if (i == 0) {
						select_YQZL.setText("不限");
					} else {
						select_YQZL.setText(sb.toString());
					}
				}
			}
		});
		// Service features allow up to three picks; deselecting is always allowed.
		gridview_JYZFWLX.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Object object = view.getTag();
				if (object == null) {
					return;
				}
				if (object instanceof MapFiterAdapter.Holder) {
					MapFiterAdapter.Holder holder = (MapFiterAdapter.Holder) object;
					LJJson item = holder.info;
					if ("1".equals(item.get("selected"))) {
						item.put("selected", "0");
					} else {
						int i = 0;
						List<LJJson> datas = adapter_JYZFWLX.getListData();
						for (LJJson d : datas) {
							if ("1".equals(d.get("selected"))) {
								i++;
							}
						}
						// i counts the items already selected, so with three chosen i is 3 and a
						// fourth tap shows the message and returns before notifying or relabeling.
						if (i > 2) {
							MsgUtil.info(context, "至多选择三个特色服务!");
							return;
						}
						item.put("selected", "1");
					}
					adapter_JYZFWLX.notifyDataSetChanged();

					int i = 0;
					StringBuffer sb = new StringBuffer();
					for (LJJson json : adapter_JYZFWLX.getListData()) {
						if ("1".equals(json.get("selected"))) {
							if (i > 0) {
								sb.append(",");
							}
							sb.append(json.get("codename"));
							i++;
						}
					}
					if (i == 0) {
						select_JYZFWLX.setText("不限");
					} else {
						select_JYZFWLX.setText(sb.toString());
					}
				}
			}
		});

		// Brands follow the same three-pick rule as service features.
		gridview_YZPP.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Object object = view.getTag();
				if (object == null) {
					return;
				}
				if (object instanceof MapFiterAdapter.Holder) {
					MapFiterAdapter.Holder holder = (MapFiterAdapter.Holder) object;
					LJJson item = holder.info;
					if ("1".equals(item.get("selected"))) {
						item.put("selected", "0");
					} else {
						int i = 0;
						List<LJJson> datas = adapter_YZPP.getListData();
						for (LJJson d : datas) {
							if ("1".equals(d.get("selected"))) {
								i++;
							}
						}
						if (i > 2) {
							MsgUtil.info(context, "至多选择三个品牌!");
							return;
						}
						item.put("selected", "1");
					}
					adapter_YZPP.notifyDataSetChanged();

					int i = 0;
					StringBuffer sb = new StringBuffer();
					for (LJJson json : adapter_YZPP.getListData()) {
						if ("1".equals(json.get("selected"))) {
							if (i > 0) {
								sb.append(",");
							}
							sb.append(json.get("codename"));
							i++;
						}
					}
					if (i == 0) {
						select_YZPP.setText("不限");
					} else {
						select_YZPP.setText(sb.toString());
					}
				}
			}
		});
		// The default radius is 5 km; the tag holds the number that OK stores under "r".
		selectdistance.setText("5km");
		selectdistance.setTag("5");

		// Registers the buttons whose clicks handleMessage dispatches by comparing msg.what with
		// these view ids.
		super.initOnClickListener(new int[] { R.id.dis_btn1, R.id.dis_btn2,
				R.id.dis_btn3, R.id.nobtn, R.id.okbtn, R.id.filter_btn,
				R.id.btn_YZPP, R.id.btn_YQZL, R.id.btn_JYZFWLX });

		// Restores the last radius by simulating a click on the matching marker; any other value,
		// including null, keeps 5 km.
		String r = MapFragment.mapparams.get("r");
		if ("10".equals(r)) {
			dis_btn2.performClick();
		} else if ("15".equals(r)) {
			dis_btn3.performClick();
		}
		// When the map already holds station records, the option dictionaries are built locally
		// from them instead of asking the server.
		if (CommonUtil.isNotEmpty(MapFragment.mapjyz)) {
			// Maps keyed by code merge duplicates across stations; a later station with the same
			// code overwrites the name.
			Map<String, String> brandmap = new HashMap<String, String>();
			Map<String, String> gastypemap = new HashMap<String, String>();
			Map<String, String> servicemap = new HashMap<String, String>();
			Map<String, String> paytypemap = new HashMap<String, String>();

			for (LJJson json : MapFragment.mapjyz) {
				brandmap.put(json.get("brand"), json.get("brandname"));
				String gastype = json.get("gastype");
				if (CommonUtil.isNotEmpty(gastype)) {
					// Fuel types have no separate names, so each code is stored as its own label.
					for (String g : gastype.split(",")) {
						gastypemap.put(g, g);
					}
				}
				String codeStr = json.get("paytype");
				String[] codes = codeStr.split(",");
				String nameStr = json.get("paytypename");
				String[] names = nameStr.split(",");
				// Codes and names are paired by position, and pairing stops at the shorter list,
				// e.g. codes "1,2,3" with two names yield only 1 and 2.
				for (int i = 0; i < codes.length && i < names.length; i++) {
					paytypemap.put(codes[i], names[i]);
				}
				codeStr = json.get("service");
				codes = codeStr.split(",");
				nameStr = json.get("fwlsmc");
				names = nameStr.split(",");
				for (int i = 0; i < codes.length && i < names.length; i++) {
					servicemap.put(codes[i], names[i]);
				}
			}
			// Brands, fuel types and payment types are sorted by key through
			// LineJyzDialog.sortMapByKey; services keep HashMap iteration order.
			List<Map.Entry<String, String>> brandmapkey = LineJyzDialog
					.sortMapByKey(brandmap);
			List<Map.Entry<String, String>> gastypemapkey = LineJyzDialog
					.sortMapByKey(gastypemap);
			List<Map.Entry<String, String>> paytypemapkey = LineJyzDialog
					.sortMapByKey(paytypemap);


			// Entries with an empty name are dropped, so a station with no brand name adds no
			// brand option.
			List<LJJson> YZPP = new ArrayList<LJJson>();
			for (Map.Entry<String, String> e : brandmapkey) {
				String value = e.getValue();
				if (CommonUtil.isEmpty(value)) {
					continue;
				}
				LJJson l = new LJJson();
				l.put("code", e.getKey());
				l.put("codename", value);
				YZPP.add(l);
			}
			listmap.put("YZPP", YZPP);
			List<LJJson> YQZL = new ArrayList<LJJson>();
			for (Map.Entry<String, String> e : gastypemapkey) {
				String value = e.getValue();
				if (CommonUtil.isEmpty(value)) {
					continue;
				}
				LJJson l = new LJJson();
				l.put("code", e.getKey());
				l.put("codename", value);
				YQZL.add(l);
			}
			listmap.put("YQZL", YQZL);
			List<LJJson> JYZFWLX = new ArrayList<LJJson>();
			for (Map.Entry<String, String> e : servicemap.entrySet()) {
				String value = e.getValue();
				if (CommonUtil.isEmpty(value)) {
					continue;
				}
				LJJson l = new LJJson();
				l.put("code", e.getKey());
				l.put("codename", value);
				JYZFWLX.add(l);
			}
			listmap.put("JYZFWLX", JYZFWLX);
			List<LJJson> PAYTYPE = new ArrayList<LJJson>();
			for (Map.Entry<String, String> e : paytypemapkey) {
				String value = e.getValue();
				if (CommonUtil.isEmpty(value)) {
					continue;
				}
				LJJson l = new LJJson();
				l.put("code", e.getKey());
				l.put("codename", value);
				PAYTYPE.add(l);
			}
			listmap.put("JYZ_PAYTYPE", PAYTYPE);

			// Rendering starts only after every category in listmap has been filled.
			initDict();
		} else {
			// Otherwise the dictionaries come from the server; the request names all four category
			// keys in one comma-separated parameter.
			Map<String, String> paramap = new HashMap<String, String>();
			paramap.put("versiontype", "YZPP,YQZL,JYZFWLX,JYZ_PAYTYPE");
			YbgApp.post("queryDict", paramap, new HttpHandler(context,
					"初始化...") {
				@Override
				public void onSuccess(JSONArray array) {
					int len = array.length();
					// An empty reply leaves listmap empty and initDict is not called, so the grids
					// stay blank.
					if (len > 0) {
						try {
							for (int i = 0; i < len; i++) {
								LJJson json = new LJJson(array.getJSONObject(i));
								// Rows are grouped by their "visiontype" field, which must equal
								// the keys YZPP, YQZL, JYZFWLX and JYZ_PAYTYPE that initDict
								// reads.
								String key = json.get("visiontype");
								List<LJJson> list = listmap.get(key);
								if (list == null) {
									list = new ArrayList<LJJson>();
									listmap.put(key, list);
								}
								list.add(json);
							}
							initDict();
						} catch (Exception e) {
							onFailure(e);
						}
					}
				}
			});
		}
	}

	/**
	 * Renders every category from listmap: each grid shows at most four options, with its expand
	 * button visible when more exist, and options whose codes appear in the saved filter are
	 * preselected; payment methods become individually inflated rows instead of a grid.
	 */
	private void initDict() {
		List<LJJson> YQZL = listmap.get("YQZL");
		// Example: six fuel types show the first four plus the expand button; four or fewer show
		// all and hide it.
		if (YQZL != null && YQZL.size() > 4) {
			btn_YQZL.setVisibility(View.VISIBLE);
			adapter_YQZL.getListData().addAll(YQZL.subList(0, 4));
			initGridView(adapter_YQZL, YQZL.subList(0, 4),
					MapFragment.mapparams.get("yqbm"));
		} else {
			btn_YQZL.setVisibility(View.GONE);
			initGridView(adapter_YQZL, YQZL, MapFragment.mapparams.get("yqbm"));
		}
		// The grid height is set explicitly from the item count after the data is loaded.
		resetGridView(adapter_YQZL, gridview_YQZL);

		List<LJJson> YZPP = listmap.get("YZPP");
		if (YZPP != null && YZPP.size() > 4) {
			btn_YZPP.setVisibility(View.VISIBLE);
			initGridView(adapter_YZPP, YZPP.subList(0, 4),
					MapFragment.mapparams.get("pp"));
		} else {
			btn_YZPP.setVisibility(View.GONE);
			initGridView(adapter_YZPP, YZPP, MapFragment.mapparams.get("pp"));
		}
		resetGridView(adapter_YZPP, gridview_YZPP);

		List<LJJson> JYZFWLX = listmap.get("JYZFWLX");
		if (JYZFWLX != null && JYZFWLX.size() > 4) {
			btn_JYZFWLX.setVisibility(View.VISIBLE);
			initGridView(adapter_JYZFWLX, JYZFWLX.subList(0, 4),
					MapFragment.mapparams.get("fwbm"));
		} else {
			btn_JYZFWLX.setVisibility(View.GONE);
			initGridView(adapter_JYZFWLX, JYZFWLX,
					MapFragment.mapparams.get("fwbm"));
		}
		adapter_JYZFWLX.notifyDataSetChanged();

		// A missing payment category becomes an empty list, so no payment rows are added.
		final List<LJJson> PAYTYPE = listmap.get("JYZ_PAYTYPE") != null ? listmap.get("JYZ_PAYTYPE") : new ArrayList<LJJson>();
		String zffs = MapFragment.mapparams.get("zffs");
		for (final LJJson json : PAYTYPE) {
			View view = View.inflate(context,
					R.layout.adapter_mappagepaytype, null);
			final ImageView img = view.findViewById(R.id.img);
			TextView tv = view.findViewById(R.id.text);
			// Wrapping both sides in commas makes the match whole-code: with zffs "12,3", code "3"
			// matches ",12,3," but code "2" does not.
			if (("," + zffs + ",").indexOf("," + json.get("code") + ",") > -1) {
				// Selected payment methods use the normal icon and unselected ones the pressed
				// icon; the click handler keeps that pairing when toggling.
				CommonUtil.setPayTypeImg_normal(context, img, json.get("code"));
				json.put("selected", "1");
			} else {
				CommonUtil.setPayTypeImg_pressed(context, img, json.get("code"));
			}
			tv.setText(json.get("codename"));
			// The LJJson is kept as the row tag because initpaytype and the OK handler read
			// selection state back from the child views.
			view.setTag(json);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if ("1".equals(json.get("selected"))) {
						json.put("selected", "0");
						CommonUtil.setPayTypeImg_pressed(context, img,
								json.get("code"));
					} else {
						json.put("selected", "1");
						CommonUtil.setPayTypeImg_normal(context, img,
								json.get("code"));
					}
					initpaytype();
				}
			});
			line_JYZ_PAYTYPE.addView(view);
		}
		// Sets the payment summary once for the preselected state.
		initpaytype();
	}

	/**
	 * Replaces the adapter contents with datas and marks options whose code is in the
	 * comma-separated select string; it only sets flags to "1", so an option already flagged stays
	 * selected even when its code is not in select.
	 */
	private void initGridView(MapFiterAdapter adapter, List<LJJson> datas,
			String select) {
		adapter.getListData().clear();
		// A category the reply lacks (null) stays empty.
		for (LJJson d : datas != null ? datas : new ArrayList<LJJson>()) {
			if (("," + select + ",").indexOf("," + d.get("code") + ",") > -1) {
				d.put("selected", "1");
			}
			adapter.getListData().add(d);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Derives the payment summary from the row tags in display order, showing 不限 when none is
	 * selected.
	 */
	private void initpaytype() {
		int childCount = line_JYZ_PAYTYPE.getChildCount();
		int i = 0;
		StringBuffer sb = new StringBuffer();
		for (int c = 0; c < childCount; c++) {
			View view = line_JYZ_PAYTYPE.getChildAt(c);
			LJJson json = (LJJson) view.getTag();
			if ("1".equals(json.get("selected"))) {
				if (i > 0) {
					sb.append(",");
				}
				sb.append(json.get("codename"));
				i++;
			}
		}
		if (i == 0) {
			select_JYZ_PAYTYPE.setText("不限");
		} else {
			select_JYZ_PAYTYPE.setText(sb.toString());
		}
	}

	// 每行4个, 按行数计算高度
	private void resetGridView(MapFiterAdapter adapter, GridView gridview) {
		// Ceiling of count over 4: six items give 1 plus 1 for the remainder, so h is 2 and the
		// height is dip2px(60) plus dip2px(20), that is 30dp per row plus 10dp of spacing.
		int h = adapter.getCount() / 4;
		if (adapter.getCount() % 4 > 0) {
			h++;
		}
		ViewGroup.LayoutParams lp = gridview.getLayoutParams();
		lp.height = CommonUtil.dip2px(context, h * 30)
				+ CommonUtil.dip2px(context, h * 10);
		gridview.setLayoutParams(lp);
	}
	@Override
	public int getLayoutViewId() {
		return R.layout.fragment_mapfiter;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// OK clears all previous parameters first, so a category with no picks is stored as an
		// empty string instead of keeping its old value.
		case R.id.okbtn:
			MapFragment.mapparams.clear();
			MapFragment.mapparams.put("r", selectdistance.getTag() + "");

			int i = 0;
			StringBuffer sb = new StringBuffer();
			for (LJJson json : adapter_YQZL.getListData()) {
				if ("1".equals(json.get("selected"))) {
					if (i > 0) {
						sb.append(",");
					} else {
						// Only the first selected fuel type code is also saved to local info.
						M.localInfo
								.setFiteryqzl(json.get("code"));
						M.saveLocalInfo();
					}
					sb.append(json.get("code"));
					i++;
				}
			}
			MapFragment.mapparams.put("yqbm", sb.toString());
			i = 0;
			sb = new StringBuffer();
			for (LJJson json : adapter_JYZFWLX.getListData()) {
				if ("1".equals(json.get("selected"))) {
					if (i > 0) {
						sb.append(",");
					}
					sb.append(json.get("code"));
					i++;
				}
			}
			MapFragment.mapparams.put("fwbm", sb.toString());
			i = 0;
			sb = new StringBuffer();
			for (LJJson json : adapter_YZPP.getListData()) {
				if ("1".equals(json.get("selected"))) {
					if (i > 0) {
						sb.append(",");
					}
					sb.append(json.get("code"));
					i++;
				}
			}
			MapFragment.mapparams.put("pp", sb.toString());
			// 支付方式
			int childCount = line_JYZ_PAYTYPE.getChildCount();
			i = 0;
			sb = new StringBuffer();
			for (int c = 0; c < childCount; c++) {
				View view = line_JYZ_PAYTYPE.getChildAt(c);
				LJJson json = (LJJson) view.getTag();
				if ("1".equals(json.get("selected"))) {
					if (i > 0) {
						sb.append(",");
					}
					sb.append(json.get("code"));
					i++;
				}
			}
			MapFragment.mapparams.put("zffs", sb.toString());
			// Raised together with the new parameters just before the screen closes.
			MapFragment.filterload = true;
			remove();
			break;
		// Reset clears every parameter and the saved fuel type, then closes the same way OK does.
		case R.id.nobtn:
			M.localInfo.setFiteryqzl("");
			M.saveLocalInfo();
			MapFragment.mapparams.clear();
			MapFragment.filterload = true;
			remove();
			break;
		// The filter button closes the screen without touching mapparams.
		case R.id.filter_btn:
			remove();
			break;

		// Each distance case sets label, tag and track: e.g. dis_btn2 gives "10km", tag "10",
		// markers 1 and 2 normal, and only the first bar in #FF3B30.
		case R.id.dis_btn1:

			selectdistance.setText("5km");
			selectdistance.setTag("5");

			dis_btn1.setImageResource(R.drawable.mapfiter_dis_normal);
			dis_btn2.setImageResource(R.drawable.mapfiter_dis_pressed);
			dis_btn3.setImageResource(R.drawable.mapfiter_dis_pressed);

			dis_bank1.setBackgroundColor(Color.parseColor("#D8D8D8"));
			dis_bank2.setBackgroundColor(Color.parseColor("#D8D8D8"));
			break;
		case R.id.dis_btn2:

			selectdistance.setText("10km");
			selectdistance.setTag("10");

			dis_btn1.setImageResource(R.drawable.mapfiter_dis_normal);
			dis_btn2.setImageResource(R.drawable.mapfiter_dis_normal);
			dis_btn3.setImageResource(R.drawable.mapfiter_dis_pressed);

			dis_bank1.setBackgroundColor(Color.parseColor("#FF3B30"));
			dis_bank2.setBackgroundColor(Color.parseColor("#D8D8D8"));
			break;
		case R.id.dis_btn3:
			selectdistance.setText("15km");
			selectdistance.setTag("15");

			dis_btn1.setImageResource(R.drawable.mapfiter_dis_normal);
			dis_btn2.setImageResource(R.drawable.mapfiter_dis_normal);
			dis_btn3.setImageResource(R.drawable.mapfiter_dis_normal);

			dis_bank1.setBackgroundColor(Color.parseColor("#FF3B30"));
			dis_bank2.setBackgroundColor(Color.parseColor("#FF3B30"));
			break;
		// Expand/collapse swaps the button text, reloads the grid with the full list or its first
		// four options while reapplying the saved codes, then resizes the grid.
		case R.id.btn_YZPP:
			adapter_YZPP.getListData().clear();
			String string_YZPP = btn_YZPP.getText() + "";
			if ("展开".equals(string_YZPP)) {
				btn_YZPP.setText("收起");
				initGridView(adapter_YZPP, listmap.get("YZPP"),
						MapFragment.mapparams.get("pp"));
			} else {
				btn_YZPP.setText("展开");
				initGridView(adapter_YZPP, listmap.get("YZPP").subList(0, 4),
						MapFragment.mapparams.get("pp"));
			}
			resetGridView(adapter_YZPP, gridview_YZPP);
			break;

		case R.id.btn_YQZL:
			adapter_YQZL.getListData().clear();
			String string_YQZL = btn_YQZL.getText() + "";
			if ("展开".equals(string_YQZL)) {
				btn_YQZL.setText("收起");
				initGridView(adapter_YQZL, listmap.get("YQZL"),
						MapFragment.mapparams.get("yqbm"));
			} else {
				btn_YQZL.setText("展开");
				initGridView(adapter_YQZL, listmap.get("YQZL").subList(0, 4),
						MapFragment.mapparams.get("yqbm"));
			}
			resetGridView(adapter_YQZL, gridview_YQZL);
			break;

		case R.id.btn_JYZFWLX:
			adapter_JYZFWLX.getListData().clear();
			String string_JYZFWLX = btn_JYZFWLX.getText() + "";
			if ("展开".equals(string_JYZFWLX)) {
				btn_JYZFWLX.setText("收起");
				initGridView(adapter_JYZFWLX, listmap.get("JYZFWLX"),
						MapFragment.mapparams.get("fwbm"));
			} else {
				btn_JYZFWLX.setText("展开");
				initGridView(adapter_JYZFWLX, listmap.get("JYZFWLX").subList(0,
						4), MapFragment.mapparams.get("fwbm"));
			}
			resetGridView(adapter_JYZFWLX, gridview_JYZFWLX);
			break;
		}
	}
}
