/*
 * Builds a filter dialog for gas stations along a route. It collects the distinct brands, gas
 * types, payment methods, service types and highway-location types from the station list in
 * MapFragment.mapjyz, and turns each set into a list led by a 不限 entry. Four of these lists are
 * inflated into single-select rows. The selection lives in the LJJson attached to each row item as
 * its view tag, and a disabled text view marks the selected item. Reset and item clicks change
 * only those tags; OK copies changed selections into MapFragment.mapLineParams, runs the callback
 * if any changed, and dismisses.
 */
package com.ok619.ybg.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ok619.ybg.R;
import com.ok619.ybg.fragment.MapFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import net.garderio.base.LJActivity;
import net.garderio.base.LJDo;
import net.garderio.bean.LJJson;
import net.garderio.util.CommonUtil;
import net.garderio.util.SpUtil;

/**
 * 条件选择对话框
 */
public class LineJyzDialog extends Dialog {
	/**
	 * Checkbox icon whose tag, "1" or "0", holds the flag saved under line_jyz_flag when OK is
	 * pressed.
	 */
	private ImageView ico1;
	private LJActivity context;
	/**
	 * Option lists keyed by row name, filled in the constructor; initDict reads the YZPP, YQZL,
	 * JYZ_PAYTYPE and JYZ_HS_DZ_TYPE lists.
	 */
	private Map<String, List<LJJson>> listmap = new HashMap<>();
	/**
	 * Rows of option views; each child's tag is its LJJson, which the OK and reset handlers read
	 * back.
	 */
	private LinearLayout yzppline;
	private LinearLayout yqbmline;
	private LinearLayout paytypeline;
	private LinearLayout jyzhsdztypeline;
	/**
	 * ljDo, when not null, runs on OK only if at least one of the four filter values changed.
	 */
	public LineJyzDialog(LJActivity context, final LJDo ljDo) {
		super(context, R.style.Dialog_Normal);
		setContentView(R.layout.dialog_line_jyz);
		this.context = context;
		yqbmline = findViewById(R.id.yqbmline);
		yzppline = findViewById(R.id.yzppline);
		paytypeline = findViewById(R.id.paytypeline);
		jyzhsdztypeline = findViewById(R.id.jyzhsdztypeline);
		final View tipbg = findViewById(R.id.tipbg);
		// The tip overlay shows until the user taps it once; the tap stores "1" under
		// LineJyzDialog, so later dialogs start with it hidden.
		if(CommonUtil.isEmpty(SpUtil.instance().getSp("LineJyzDialog"))){
			tipbg.setVisibility(View.VISIBLE);
		}else{
			tipbg.setVisibility(View.GONE);
		}
		tipbg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tipbg.setVisibility(View.GONE);
				SpUtil.instance().saveSp("LineJyzDialog", "1");
			}
		});
		// With no stations, no lists are built and initDict is skipped, so the four rows stay
		// empty and OK only saves the checkbox flag.
		if(CommonUtil.isNotEmpty(MapFragment.mapjyz)){
			// Each map is keyed by code, so a code seen at several stations appears once, with the
			// name from the last station that had it.
			Map<String,String> map = new HashMap<>();
			Map<String,String> mapyqbm = new HashMap<>();
			Map<String,String> mapfwlxwmc = new HashMap<>();
			Map<String,String> mappaytypename = new HashMap<>();
			Map<String,String> jyzhsdztype = new HashMap<>();
			for(LJJson ijson : MapFragment.mapjyz){
				map.put(ijson.get("brand"), ijson.get("brandname"));//加油站品牌
				if(CommonUtil.isNotEmpty(ijson.get("hsdztype"))){
					jyzhsdztype.put(ijson.get("hsdztype"),ijson.get("hsdzname"));
				}
				String mapyqbms = ijson.get("gastype");//加油站油枪
				if(CommonUtil.isNotEmpty(mapyqbms)){
					// Gas types have no separate names, so each code is stored as its own display
					// name.
					for (String imapyqbm : mapyqbms.split(",")) {
						mapyqbm.put(imapyqbm, imapyqbm);
					}
				}
				String[] paytypes = ijson.get("paytype").split(",");
				String[] paytypenames = ijson.get("paytypename").split(",");
				// Codes and names are paired by index up to the shorter list; codes "a,b,c" with
				// names "x,y" give a→x and b→y, and c is dropped.
				for (int i = 0; i < paytypes.length && i < paytypenames.length; i++) {
					mappaytypename.put(paytypes[i], paytypenames[i]);//加油站支付方式
				}
				String[] fwlxcodes = ijson.get("service").split(",");//加油站服务
				String[] fwlxcodenames = ijson.get("fwlsmc").split(",");
				for (int i = 0; i < fwlxcodes.length && i < fwlxcodenames.length; i++) {
					mapfwlxwmc.put(fwlxcodes[i], fwlxcodenames[i]);
				}
			}
			// Brand, gas-type and payment lists follow the rank order of sortMapByKey; the service
			// and highway-type lists follow HashMap iteration order.
			List<Entry<String, String>> listpp = sortMapByKey(map);//按编码优先级排序
			List<Entry<String, String>> listyqbm = sortMapByKey(mapyqbm);//按编码优先级排序
			List<Entry<String, String>> listpaytypename = sortMapByKey(mappaytypename);//按编码优先级排序
			List<LJJson> listyqqz = new ArrayList<>();
			// Each list starts with 不限 (code "") selected; an entry whose code equals the saved
			// filter value takes the selection, and all entries before it, 不限 included, are
			// cleared, so one entry stays selected.
			listyqqz.add(new LJJson().put("code", "").put("codename", "不限").put("selected", "1"));
			for(Entry<String, String> entry : listpp){
				// Entries with an empty name are left out, so a saved code whose name is empty
				// leaves 不限 selected.
				if(CommonUtil.isEmpty(entry.getValue())){
					continue;
				}
				LJJson json = new LJJson();
				json.put("code", entry.getKey());
				json.put("codename", entry.getValue());
				if(entry.getKey().equals(MapFragment.mapLineParams.get("pp"))){
					for (LJJson ijson : listyqqz) {
						ijson.put("selected", "0");
					}
					json.put("selected", "1");
				}
				listyqqz.add(json);
			}
			listmap.put("YZPP", listyqqz);
		
			List<LJJson> listyqbm2 = new ArrayList<>();
			listyqbm2.add(new LJJson().put("code", "").put("codename", "不限").put("selected", "1"));
			for(Entry<String, String> entry : listyqbm){
				if(CommonUtil.isEmpty(entry.getValue())){
					continue;
				}
				LJJson json = new LJJson();
				json.put("code", entry.getKey());
				json.put("codename", entry.getValue());
				if(entry.getKey().equals(MapFragment.mapLineParams.get("yqbm"))){
					for (LJJson ijson : listyqbm2) {
						ijson.put("selected", "0");
					}
					json.put("selected", "1");
				}
				listyqbm2.add(json);
			}
			listmap.put("YQZL", listyqbm2);
			List<LJJson> listfwlx2 = new ArrayList<>();
			listfwlx2.add(new LJJson().put("code", "").put("codename", "不限").put("selected", "1"));
			for(Entry<String, String> entry : mapfwlxwmc.entrySet()){
				if(CommonUtil.isEmpty(entry.getValue())){
					continue;
				}
				LJJson json = new LJJson();
				json.put("code", entry.getKey());
				json.put("codename", entry.getValue());
				if(entry.getKey().equals(MapFragment.mapLineParams.get("fwlx"))){
					for (LJJson ijson : listfwlx2) {
						ijson.put("selected", "0");
					}
					json.put("selected", "1");
				}
				listfwlx2.add(json);
			}
			listmap.put("JYZFWLX", listfwlx2);
			List<LJJson> listpaytype = new ArrayList<>();
			listpaytype.add(new LJJson().put("code", "").put("codename", "不限").put("selected", "1"));
			for(Entry<String, String> entry : listpaytypename){
				if(CommonUtil.isEmpty(entry.getValue())){
					continue;
				}
				LJJson json = new LJJson();
				json.put("code", entry.getKey());
				json.put("codename", entry.getValue());
				if(entry.getKey().equals(MapFragment.mapLineParams.get("zffs"))){
					for (LJJson ijson : listpaytype) {
						ijson.put("selected", "0");
					}
					json.put("selected", "1");
				}
				listpaytype.add(json);
			}
			listmap.put("JYZ_PAYTYPE", listpaytype);
			List<LJJson> jyz_hs_dz_type_list = new ArrayList<>();
			jyz_hs_dz_type_list.add(new LJJson().put("code", "").put("codename", "不限").put("selected", "1"));
			for(Entry<String, String> entry : jyzhsdztype.entrySet()){
				if(CommonUtil.isEmpty(entry.getValue())){
					continue;
				}
				LJJson json = new LJJson();
				json.put("code", entry.getKey());
				json.put("codename", entry.getValue());
				if(entry.getKey().equals(MapFragment.mapLineParams.get("hsdztype"))){
					for (LJJson ijson : jyz_hs_dz_type_list) {
						ijson.put("selected", "0");
					}
					json.put("selected", "1");
				}
				jyz_hs_dz_type_list.add(json);
			}
			
			// Codes 1, 2 and 3 are always offered, after the data entries. A saved hsdztype
			// matching one of them is marked below in place of 不限.
			if(!jyzhsdztype.containsKey("1")){
				jyz_hs_dz_type_list.add(new LJJson().put("code", "1").put("codename", "高速服务区").put("selected", "0"));
			}
			if(!jyzhsdztype.containsKey("2")){
				jyz_hs_dz_type_list.add(new LJJson().put("code", "2").put("codename", "高速辅路").put("selected", "0"));
			}
			if(!jyzhsdztype.containsKey("3")){
				jyz_hs_dz_type_list.add(new LJJson().put("code", "3").put("codename", "高速出入口").put("selected", "0"));
			}
			// Rechecks the whole list so a saved value of 1, 2 or 3 added above is selected too. A
			// saved value of "" clears index 0 and then sets it again on the same entry, so 不限
			// stays selected; with a null saved value no code matches.
			for (LJJson ijson : jyz_hs_dz_type_list) {
				if (ijson.get("code").equals(MapFragment.mapLineParams.get("hsdztype"))) {
					jyz_hs_dz_type_list.get(0).put("selected", "0");
					ijson.put("selected", "1");
				}
			}
			listmap.put("JYZ_HS_DZ_TYPE", jyz_hs_dz_type_list);
			
			initDict();
		}
		ico1 = findViewById(R.id.ico1);
		// Tapping the checkbox area flips ico1 between its two images and tags; nothing is saved
		// until OK.
		findViewById(R.id.codeflagbg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if("1".equals(ico1.getTag())){
					ico1.setImageResource(R.drawable.hd_jc_new_check_1);
					ico1.setTag("0");
				}else{
					ico1.setImageResource(R.drawable.hd_jc_new_check_2);
					ico1.setTag("1");
				}
			}
		});
		// The else branch sets only the tag, so the unchecked image is the one the layout gives
		// ico1.
		if("1".equals(SpUtil.instance().getSp("line_jyz_flag"))){
			ico1.setImageResource(R.drawable.hd_jc_new_check_2);
			ico1.setTag("1");
		}else{
			ico1.setTag("0");
		}
		findViewById(R.id.nobtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This only resets the selection state held in the views. The shared filter values
				// change only on OK.
				// Every row, highway type included, falls back to 不限.
				for (LinearLayout line : new LinearLayout[] { paytypeline, yqbmline, yzppline, jyzhsdztypeline }) {
					// Enabled state and the selected key change together: the text is disabled
					// exactly when its item is selected.
					for (int i = 0; i < line.getChildCount(); i++) {
						View ichildView = line.getChildAt(i);
						LJJson json = (LJJson) ichildView.getTag();
						if(json.get("code").equals("")){
							json.put("selected", "1");
							ichildView.findViewById(R.id.text).setEnabled(false);
						}else{
							ichildView.findViewById(R.id.text).setEnabled(true);
							json.put("selected", "0");
						}
					}
				}
			}
		});
		findViewById(R.id.okbtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is saved on every OK, but a change to it does not count as a change for
				// the callback.
				SpUtil.instance().saveSp("line_jyz_flag", "" + ico1.getTag());
				boolean isdo = false;
				for (int i = 0; i < paytypeline.getChildCount(); i++) {
					View ichildView = paytypeline.getChildAt(i);
					LJJson json = (LJJson) ichildView.getTag();
					// A selected code that differs from the saved value overwrites it. Since
					// String.equals(null) is false, a row left at 不限 while mapLineParams holds
					// null for its key writes "" and counts as a change, which runs the callback.
					if("1".equals(json.get("selected")) && !json.get("code").equals(MapFragment.mapLineParams.get("zffs"))){
						MapFragment.mapLineParams.put("zffs", json.get("code"));
						isdo = true;
					}
				}
				for (int i = 0; i < yqbmline.getChildCount(); i++) {
					View ichildView = yqbmline.getChildAt(i);
					LJJson json = (LJJson) ichildView.getTag();
					if("1".equals(json.get("selected")) && !json.get("code").equals(MapFragment.mapLineParams.get("yqbm"))){
						MapFragment.mapLineParams.put("yqbm", json.get("code"));
						isdo = true;
					}
				}
				for (int i = 0; i < yzppline.getChildCount(); i++) {
					View ichildView = yzppline.getChildAt(i);
					LJJson json = (LJJson) ichildView.getTag();
					if("1".equals(json.get("selected")) && !json.get("code").equals(MapFragment.mapLineParams.get("pp"))){
						MapFragment.mapLineParams.put("pp", json.get("code"));
						isdo = true;
					}
				}
				// Each row holds at most one selected item after building, clicks or reset, so
				// each loop writes at most one value.
				for (int i = 0; i < jyzhsdztypeline.getChildCount(); i++) {
					View ichildView = jyzhsdztypeline.getChildAt(i);
					LJJson json = (LJJson) ichildView.getTag();
					if("1".equals(json.get("selected")) && !json.get("code").equals(MapFragment.mapLineParams.get("hsdztype"))){
						MapFragment.mapLineParams.put("hsdztype", json.get("code"));
						isdo = true;
					}
				}
				if(ljDo!=null && isdo){
					ljDo.toDo(v);
				}
				// Dismisses whether or not anything changed.
				dismiss();
			}
		});
	}
	// 加载字典项子项
	private void initDict() {
		// 加载字典项
		for (final LJJson json : listmap.get("YZPP")) {
			// Each item starts disabled if its entry is selected, so the disabled look shows the
			// current choice; the same LJJson is the view tag and the click handler's state.
			View itemView = View.inflate(context, R.layout.adapter_linejyz, null);
			final TextView text = itemView.findViewById(R.id.text);
			if("1".equals(json.get("selected"))){
				text.setEnabled(false);
			}else{
				text.setEnabled(true);
			}
            text.setText(json.get("codename"));
            itemView.setTag(json);
            itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicking toggles the item, then the row is made single-select. snvl is the
					// clicked code if it is now selected, else "", and only the child with that
					// code ends selected. Tapping a selected brand unselects it and snvl "" moves
					// the selection back to 不限; tapping 不限 always leaves 不限 selected.
					if("1".equals(json.get("selected"))){
						json.put("selected", "0");
					}else{
						json.put("selected", "1");
					}
					for (int i = 0; i < yzppline.getChildCount(); i++) {
						View ichildView = yzppline.getChildAt(i);
						LJJson itemjson = (LJJson) ichildView.getTag();
						String snvl = "";
						if("1".equals(json.get("selected"))){
							snvl = json.get("code");
						}
						// The clicked item is also a child of this row, so this loop sets its
						// final state; a 不限 toggled to "0" is set back to "1" here.
						if(itemjson.get("code").equals(snvl)){
							ichildView.findViewById(R.id.text).setEnabled(false);
							itemjson.put("selected", "1");
						}else{
							ichildView.findViewById(R.id.text).setEnabled(true);
							itemjson.put("selected", "0");
						}
					}
				}
			});
            yzppline.addView(itemView);
		}
		for (final LJJson json : listmap.get("YQZL")) {
			View itemView = View.inflate(context, R.layout.adapter_linejyz, null);
			final TextView text = itemView.findViewById(R.id.text);
			if("1".equals(json.get("selected"))){
				text.setEnabled(false);
			}else{
				text.setEnabled(true);
			}
            text.setText(json.get("codename"));
            itemView.setTag(json);
            itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if("1".equals(json.get("selected"))){
						json.put("selected", "0");
					}else{
						json.put("selected", "1");
					}
					// Same single-select rule as the brand row, applied to the gas-type row.
					for (int i = 0; i < yqbmline.getChildCount(); i++) {
						View ichildView = yqbmline.getChildAt(i);
						LJJson itemjson = (LJJson) ichildView.getTag();
						String snvl = "";
						if("1".equals(json.get("selected"))){
							snvl = json.get("code");
						}
						if(itemjson.get("code").equals(snvl)){
							itemjson.put("selected", "1");
							ichildView.findViewById(R.id.text).setEnabled(false);
						}else{
							ichildView.findViewById(R.id.text).setEnabled(true);
							itemjson.put("selected", "0");
						}
					}
				}
			});
            yqbmline.addView(itemView);
		}
		for (final LJJson json : listmap.get("JYZ_PAYTYPE")) {
			View itemView = View.inflate(context, R.layout.adapter_linejyz, null);
			final TextView text = itemView.findViewById(R.id.text);
			if("1".equals(json.get("selected"))){
				text.setEnabled(false);
			}else{
				text.setEnabled(true);
			}
			text.setText(json.get("codename"));
            itemView.setTag(json);
            itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if("1".equals(json.get("selected"))){
						json.put("selected", "0");
					}else{
						json.put("selected", "1");
					}
					if("1".equals(json.get("selected"))){
						text.setEnabled(false);
					}else{
						text.setEnabled(true);
					}
					// The row loop also covers the clicked item, so its final selected and enabled
					// state is decided here.
					for (int i = 0; i < paytypeline.getChildCount(); i++) {
						View ichildView = paytypeline.getChildAt(i);
						LJJson itemjson = (LJJson) ichildView.getTag();
						String snvl = "";
						if("1".equals(json.get("selected"))){
							snvl = json.get("code");
						}
						if(itemjson.get("code").equals(snvl)){
							itemjson.put("selected", "1");
							ichildView.findViewById(R.id.text).setEnabled(false);
						}else{
							ichildView.findViewById(R.id.text).setEnabled(true);
							itemjson.put("selected", "0");
						}
					}
				}
			});
            paytypeline.addView(itemView);
		}
		
		// The highway-type row uses the same single-select rule, including the fixed codes 1, 2
		// and 3.
		for (final LJJson json : listmap.get("JYZ_HS_DZ_TYPE")) {
			View itemView = View.inflate(context, R.layout.adapter_linejyz, null);
			final TextView text = itemView.findViewById(R.id.text);
			if("1".equals(json.get("selected"))){
				text.setEnabled(false);
			}else{
				text.setEnabled(true);
			}
			text.setText(json.get("codename"));
            itemView.setTag(json);
            itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if("1".equals(json.get("selected"))){
						json.put("selected", "0");
					}else{
						json.put("selected", "1");
					}
					if("1".equals(json.get("selected"))){
						text.setEnabled(false);
					}else{
						text.setEnabled(true);
					}
					for (int i = 0; i < jyzhsdztypeline.getChildCount(); i++) {
						View ichildView = jyzhsdztypeline.getChildAt(i);
						LJJson itemjson = (LJJson) ichildView.getTag();
						String snvl = "";
						if("1".equals(json.get("selected"))){
							snvl = json.get("code");
						}
						if(itemjson.get("code").equals(snvl)){
							itemjson.put("selected", "1");
							ichildView.findViewById(R.id.text).setEnabled(false);
						}else{
							ichildView.findViewById(R.id.text).setEnabled(true);
							itemjson.put("selected", "0");
						}
					}
				}
			});
			jyzhsdztypeline.addView(itemView);
		}
	}
	
    /**
     * Returns the map's entries ordered by a rank computed from each key; a null or empty map
     * gives a new empty list. Collections.sort is stable, so keys with equal rank keep the map's
     * iteration order.
     */
    public static List<Entry<String, String>> sortMapByKey(Map<String, String> map) {
        if (map == null || map.isEmpty()) {
            return new ArrayList<Entry<String, String>>();
        }
        List<Entry<String, String>> list = new ArrayList<Entry<String, String>>(map.entrySet());
        Collections.sort(list, new Comparator<Entry<String, String>>() {
            public int compare(Entry<String, String> m1, Entry<String, String> m2) {
            	String key1raw = m1.getKey();
            	String key2raw = m2.getKey();
            	
            	// A null key makes compare return -1 whichever side it is on.
            	if (key1raw == null || key2raw == null)
                    return -1;
            	
            	// A key that matches none of the checks below ranks 999, after the three matched
            	// groups.
            	Integer key1 = 999;
            	Integer key2 = 999;
            	
            	// The checks run in order and later ones overwrite earlier ones. "92" ranks 0,
            	// "95" ranks 1 and "98" ranks 2. "ZSY" matches both the rank-1 and rank-2 checks
            	// and ends at 2, and "9295" ends at 1.
            	if(key1raw.equals("ZSH") || key1raw.indexOf("92") > -1|| key1raw.equals("6")) {
            		key1 = 0;
            	}
            	if(key1raw.equals("ZSY") || key1raw.indexOf("95") > -1|| key1raw.equals("5")) {
            		key1 = 1;
            	}
            	if(key1raw.equals("ZSY") || key1raw.indexOf("98") > -1|| key1raw.equals("1")) {
            		key1 = 2;
            	}
            	// Any key containing 柴 moves to 999999999, after every other rank, whatever
            	// matched before.
            	if(key1raw.indexOf("柴") > -1) {
            		key1 = 999999999;
            	}
            	// A key containing E ranks 10 places later than it would without it: "E92" gives
            	// 10, after "95" (1) and "98" (2) but before an unmatched key (999).
            	if(key1raw.indexOf("E") > -1 ) {
            		key1 +=10;
            	}
            	
            	// The second key is ranked by the same rules as the first.
            	if(key2raw.equals("ZSH") || key2raw.indexOf("92") > -1|| key2raw.equals("6")) {
            		key2 = 0;
            	}
            	if(key2raw.equals("ZSY") || key2raw.indexOf("95") > -1|| key2raw.equals("5")) {
            		key2 = 1;
            	}
            	if(key2raw.equals("ZSY") || key2raw.indexOf("98") > -1|| key2raw.equals("1")) {
            		key2 = 2;
            	}
            	if(key2raw.indexOf("柴") > -1) {
            		key2 = 999999999;
            	}
            	if(key2raw.indexOf("E") > -1 ) {
            		key2 +=10;
            	}
                // Integer.compareTo sorts ascending by rank; the largest value, 999999999 + 10,
                // stays within int range.
                return key1.compareTo(key2);
            }
        });
        return list;
    }
}
