/*
 * Screen for adding or editing a fuel record: it loads nearby stations from the server into a
 * tappable list, fills grade and unit price from the chosen station, derives the fuelled volume
 * from amount and price, and posts the form with YBG_saveWdyhjl. initUI wires everything: it binds
 * views, registers click ids that handleMessage switches on, and starts up to two requests. One
 * loads an existing record when info carries a jlid, and the other always loads stations. Shared
 * state ties the parts together: jyz is the selected station, saveall mirrors which tab is open,
 * and _lastyqbm is the grade the price lookup prefers. handleMessage also opens the search dialog
 * that adds extra stations, the grade picker and the time picker.
 */
package com.ok619.ybg.fragment;

import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.ok619.ybg.R;
import com.ok619.ybg.YbgApp;
import com.ok619.ybg.adapter.SelectJyzAdapter;
import com.ok619.ybg.bean.Dict;
import com.ok619.ybg.dialog.SelectJyzDialog;
import com.ok619.ybg.util.M;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.garderio.base.LJDo;
import net.garderio.base.LJFragment;
import net.garderio.base.http.HttpHandler;
import net.garderio.bean.LJJson;
import net.garderio.util.CommonUtil;
import net.garderio.util.DateUtil;
import net.garderio.util.MsgUtil;

import org.feezu.liuli.timeselector.TimeSelector;
import org.json.JSONArray;

public class AddYhjlFragment extends LJFragment implements TextWatcher {

    private TextView jyrq_date;
    private TextView jyrq_time;
    private TextView yqbm;
    private TextView jyl;
    private EditText lcds;
    private EditText zje;
    private EditText dj;
    private EditText czyh;
    private EditText czyhlcs;
    private ImageView scyhbz;
    private RadioGroup yhlk;

    private View tabbtn1;
    private View tabbtn2;

    private View yqbm_line;
    private View yqbm_bg;
    private View czyh_line;
    private View czyh_bg;
    private View czyhlcs_line;
    private View czyhlcs_bg;
    private View yhlk_line;
    private View yhlk_bg;
    private View yhlk_line2;
    private View scyhbz_line;
    private View scyhbz_bg;
    private View scyhbz_line2;

    private LinearLayout jyzlist;
    private ImageView checkjyzview;
    /**
     * Station JSON of the tapped row, read back from that row's icon tag; stays null until a row
     * is selected, and submit and the grade picker both refuse to go on while it is null.
     */
    private LJJson jyz;
    /**
     * Grade that station selection prefers over the station default; seeded from info in initUI
     * and overwritten whenever the grade dialog picks one.
     */
    private String _lastyqbm;
    private SelectJyzDialog searchDialog;

    /**
     * Station id to JSON for every row already in jyzlist, so the same station is never listed
     * twice whether it came from the server query or the search dialog.
     */
    Map<String,LJJson> jyzlistmap=new HashMap<String,LJJson>();


    /**
     * "1" while tabbtn2 is active, and only then are czyh, czyhlcs, yhlk and scyhbz validated and
     * sent; "0" otherwise.
     */
    private String saveall="0";
    private TimeSelector timeSelector;

    @Override
    public int getLayoutViewId() {
        return R.layout.fragment_addyhjl;
    }


    @Override
    public void initUI() {
        Calendar c1 = Calendar.getInstance();
        // Upper bound of the pickable range is one day after now, so today's later hours stay
        // selectable.
        c1.add(Calendar.DATE, 1);

        timeSelector = new TimeSelector(context, new TimeSelector.ResultHandler() {
            @Override
            public void handle(Date time) {
                jyrq_date.setText(DateUtil.formateDate(time, "yyyy-MM-dd"));
                jyrq_time.setText(DateUtil.formateDate(time, "HH:mm"));
            }
        }, "2009-01-01 00:00", DateUtil.formateDate(c1.getTime(), "yyyy-MM-dd HH:mm"), DateUtil.formateDate("yyyy-MM-dd HH:mm"));
        if (actionBar != null) {
            actionBar.initLeft(R.drawable.action_btn_back, new LJDo() {
                @Override
                public void toDo(View v) {
                    context.finish();
                }
            });
            actionBar.initRight("提交", new LJDo() {
                @Override
                public void toDo(View v) {
                    // Checks run in this order and stop at the first missing field, each with its
                    // own message, so nothing is posted until station, reading, grade, amount and
                    // price are all present.
                    if(jyz==null){
                        MsgUtil.info(context,"请选择加油站!");
                        return;
                    }else if(CommonUtil.isEmpty(lcds.getText()+"")){
                        MsgUtil.info(context,"请输入里程表读数!");
                        return;
                    }else if(CommonUtil.isEmpty(yqbm.getText()+"")){
                        MsgUtil.info(context,"请选择油号!");
                        return;
                    }else if(CommonUtil.isEmpty(zje.getText()+"")){
                        MsgUtil.info(context,"请输入加油金额!");
                        return;
                    }else if(CommonUtil.isEmpty(dj.getText()+"")){
                        MsgUtil.info(context,"请输入油价!");
                        return;
                    }
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("jlid", info.get("jlid"));
                    map.put("uid", M.localInfo.getUid());
                    map.put("clxh", info.get("_cxcode"));
                    map.put("lcds", lcds.getText() + "");
                    map.put("yqbm", yqbm.getText() + "");
                    map.put("zje", zje.getText() + "");
                    map.put("dj", dj.getText() + "");
                    // Joined as "yyyy-MM-dd HH:mm" with no seconds, while the loaded record is
                    // parsed with seconds.
                    map.put("jyrq", jyrq_date.getText() + " " + jyrq_time.getText());
                    map.put("hjbm", "0");
                    map.put("jyzid", jyz.get("id"));
                    map.put("bz", "油客生活-android");
                    // Extended fields are added to the map before their own checks, but an early
                    // return drops the whole map, so a half-filled extended form is never posted.
                    if("1".equals(saveall)){
                        map.put("saveall", saveall);
                        if(CommonUtil.isEmpty(czyh.getText()+"")){
                            MsgUtil.info(context,"请输入车载油耗!");
                            return;
                        }else if(CommonUtil.isEmpty(czyhlcs.getText()+"")){
                            MsgUtil.info(context,"请输入车载可行使里程!");
                            return;
                        }
                        // Any checked id other than ph_rb_1, including none checked, is sent as
                        // "2".
                        map.put("yhlk", yhlk.getCheckedRadioButtonId() == R.id.ph_rb_1 ? "1" : "2");
                        map.put("scyhbz", scyhbz.getTag() + "");
                        map.put("czyh", czyh.getText() + "");
                        map.put("czyhlcs", czyhlcs.getText() + "");
                    }
                    YbgApp.post("YBG_saveWdyhjl", map, new HttpHandler(context, "正在提交...") {
                        @Override
                        public void onSuccess(JSONArray result) {
                            // The fragment closes itself only once the save succeeds; failures
                            // leave the form in place for another try.
                            AddYhjlFragment.this.remove();
                        }
                    });

                }
            });
        }
        tabbtn1 = view.findViewById(R.id.tabbtn1);
        tabbtn2 = view.findViewById(R.id.tabbtn2);
        yqbm_line = view.findViewById(R.id.yqbm_line);
        yqbm_bg = view.findViewById(R.id.yqbm_bg);
        czyh_line = view.findViewById(R.id.czyh_line);
        czyh_bg = view.findViewById(R.id.czyh_bg);
        czyhlcs_line = view.findViewById(R.id.czyhlcs_line);
        czyhlcs_bg = view.findViewById(R.id.czyhlcs_bg);
        yhlk_line = view.findViewById(R.id.yhlk_line);
        yhlk_bg = view.findViewById(R.id.yhlk_bg);
        yhlk_line2 = view.findViewById(R.id.yhlk_line2);
        scyhbz_line = view.findViewById(R.id.scyhbz_line);
        scyhbz_bg = view.findViewById(R.id.scyhbz_bg);
        scyhbz_line2 = view.findViewById(R.id.scyhbz_line2);
        jyzlist = view.findViewById(R.id.jyzlist);

        jyrq_date = view.findViewById(R.id.jyrq_date);
        jyrq_time = view.findViewById(R.id.jyrq_time);
        yqbm = view.findViewById(R.id.yqbm);
        jyl = view.findViewById(R.id.jyl);
        lcds = view.findViewById(R.id.lcds);
        zje = view.findViewById(R.id.zje);
        dj = view.findViewById(R.id.dj);
        czyh = view.findViewById(R.id.czyh);
        czyhlcs = view.findViewById(R.id.czyhlcs);
        yhlk = view.findViewById(R.id.yhlk);
        scyhbz = view.findViewById(R.id.scyhbz);
        // Tag is the switch state as "0"/"1"; the toggle in handleMessage and the submit both read
        // it, so it must be set before either can run.
        scyhbz.setTag("0");


        timeSelector.setIsLoop(false);
        jyrq_date.setText(DateUtil.formateDate("yyyy-MM-dd"));
        jyrq_time.setText(DateUtil.formateDate("HH:mm"));
        dj.addTextChangedListener(this);
        zje.addTextChangedListener(this);

        super.initOnClickListener(new int[]{
                R.id.tabbtn1,
                R.id.tabbtn2,
                R.id.jyrq_bg,
                R.id.morebtn,
                R.id.scyhbz_bg,
                R.id.yqbm_bg
        });

        // Resets the optional fields to hidden before the tab is chosen from info below;
        // "changetab" = "1" opens the extended tab instead.
        tabbtn1.performClick();

        if("1".equals(info.get("changetab"))){
            tabbtn2.performClick();
        }else{
            tabbtn1.performClick();
        }

        // Edit mode: a non-empty jlid loads the stored record and fills the form asynchronously,
        // while the station query below is sent without waiting for it.
        if(CommonUtil.isNotEmpty(info.get("jlid"))){

            Map<String, String> map = new HashMap<String, String>();
            map.put("jlid", info.get("jlid"));
            YbgApp.post("YBG_queryWdyhjlById", map, new HttpHandler(context, "加载中...") {
                @Override
                public void onSuccess(JSONArray result) {
                    try {
                        LJJson json=new LJJson(result.getJSONObject(0));
                        // Stored in info so that the later submit sends this record's clxh.
                        AddYhjlFragment.this.info.put("_cxcode",json.get("clxh"));
                        lcds.setText(json.getInt("lcds")+"");
                        yqbm.setText(json.get("yqbm"));
                        zje.setText(json.get("zje"));
                        dj.setText(json.get("dj"));
                        // A record carrying czyh switches to the extended tab, so its extra fields
                        // are visible and saved again.
                        if(CommonUtil.isNotEmpty(json.get("czyh"))){
                            saveall="1";
                            tabbtn2.performClick();
                            czyh.setText(json.getInt("czyh")+"");
                            czyhlcs.setText(json.getInt("czyhlcs")+"");
                        }
                        if("1".equals(json.getObj("scyhbz"))){
                            scyhbz.setImageResource(R.drawable.switch_on);
                            scyhbz.setTag("1");
                        }else{
                            scyhbz.setImageResource(R.drawable.switch_off);
                        }
                        if("1".equals(json.get("yhlk"))){
                            yhlk.check(R.id.ph_rb_1);
                        }else{
                            yhlk.check(R.id.ph_rb_2);
                        }
                        Date jyrq = DateUtil.toDate(json.get("jyrq"), "yyyy-MM-dd HH:mm:ss");
                        jyrq_date.setText(DateUtil.formateDate(jyrq, "yyyy-MM-dd"));
                        jyrq_time.setText(DateUtil.formateDate(jyrq, "HH:mm"));
                    } catch (Exception e) {
                        onFailure(e);
                    }
                }
            });

        }




        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", M.localInfo.getUid());
        map.put("px", M.localInfo.getLocalLongitude() + "");
        map.put("py", M.localInfo.getLocalLatitude() + "");
        // _cxcode is read as info holds it now, before the edit-mode response above has updated
        // it.
        map.put("clxh", info.get("_cxcode"));
        map.put("jyzid", info.get("jyzid"));
        _lastyqbm=info.get("_lastyqbm");
        YbgApp.post("YBG_queryZjjyz", map, new HttpHandler(context, "加载中...") {
            @Override
            public void onSuccess(JSONArray result) {
                int length = result.length();
                // Rows are added in server order with their position as index, so the first
                // station (index 0) is selected automatically; a malformed element reports the
                // failure and stops adding the rest.
                if (length > 0) {
                    for (int i = 0; i < length; i++) {
                        try {
                            LJJson json=new LJJson(result.getJSONObject(i));
                            addJyzlistView(json,i);
                        } catch (Exception e) {
                            onFailure(e);
                            return;
                        }
                    }
                }
            }
        });
    }


    /**
     * Adds one station row, unless its id is already listed, and wires its click to select it.
     * index < 0 inserts at the top (used for dialog picks); any index below 1, meaning -1 or 0,
     * also selects the row at once, which fills yqbm and dj through the click listener.
     */
    private void addJyzlistView(LJJson json,int index){

        // An already listed station returns here without being selected again, even when picked
        // from the dialog.
        if(jyzlistmap.containsKey(json.get("id"))) {
            return;
        }
        View jyzitem = View.inflate(context, R.layout.fragment_addyhjl_item, null);
        ImageView checkico = jyzitem.findViewById(R.id.checkico);
        TextView jyzmc = jyzitem.findViewById(R.id.jyzmc);
        checkico.setTag(json);
        jyzmc.setText(json.get("name"));
        if(index<0){
            jyzlist.addView(jyzitem,0);
        }else{
            jyzlist.addView(jyzitem);
        }
        jyzitem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only one row is marked at a time: the previous icon is reset before the new one
                // is marked and becomes jyz.
                if (checkjyzview != null) {
                    checkjyzview.setImageResource(R.drawable.add_yhjl_check_normal);
                }
                checkjyzview=checkico;
                checkjyzview.setImageResource(R.drawable.add_yhjl_check_prssed);
                jyz= (LJJson) checkjyzview.getTag();
                //考虑默认
                yqbm.setText(jyz.get("defgastype"));
                dj.setText(jyz.get("defprice"));

                // Prefer the last chosen oil grade and its price at this station
                if(CommonUtil.isNotEmpty(_lastyqbm)){
                    yqbm.setText(_lastyqbm);
                    // price and zzyqzl are parallel comma lists; with zzyqzl "92,95", price
                    // "7.1,7.6" and _lastyqbm "95", i = 1 and dj becomes "7.6". A price list
                    // shorter than the grade list clears dj, and a grade missing from zzyqzl
                    // leaves yqbm at _lastyqbm with dj still at defprice.
                    String[] price = jyz.get("price").split(",");
                    String[] zzyqzl = jyz.get("zzyqzl").split(",");
                    for (int i = 0; i < zzyqzl.length; i++) {
                        if(zzyqzl[i].equals(_lastyqbm)){
                            if(i<price.length) {
                                dj.setText(price[i]);
                            }else{
                                dj.setText("");
                            }
                            return;
                        }
                    }
                }
            }
        });
        if(index<1){
            jyzitem.performClick();
        }
        // The map entry is written after the optional auto-select, so a row counts as listed only
        // once it is fully set up.
        jyzlistmap.put(json.get("id"),json);
    }




    @Override
    public void afterTextChanged(Editable s) {
        String djs = dj.getText() + "";
        String zjes = zje.getText() + "";
        double djd = 0;
        double zjed = 0;
        // Empty fields keep 0, which blocks the volume update below, so jyl keeps its last value.
        if (CommonUtil.isNotEmpty(djs) && !".".equals(djs)) { // a lone point is no number yet
            djd = Double.parseDouble(djs);
            if (djd > 50) {
                djs = djs.substring(0, djs.length() - 1);
                djd = Double.parseDouble(djs);
                dj.setText(djs);
            }
        }
        if (CommonUtil.isNotEmpty(zjes) && !".".equals(zjes)) {
            zjed = Double.parseDouble(zjes);
            if (zjed > 1000) {
                zjes = zjes.substring(0, zjes.length() - 1);
                zjed = Double.parseDouble(zjes);
                zje.setText(zjes);
            }
        }
        if (djd > 0 && zjed > 0) {
            jyl.setText(CommonUtil.format(zjed / djd));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case R.id.morebtn:
                // Dialog is built once, using the location known at first open; later opens reuse
                // it and that location.
                if(searchDialog==null) {
                   LatLng userlocation = new LatLng(M.localInfo.getLocalLatitude(), M.localInfo.getLocalLongitude());
                   searchDialog = new SelectJyzDialog(context, userlocation, new LJDo() {
                        @Override
                        public void toDo(View view) {
                            Object tag = view.getTag();
                            if (tag instanceof SelectJyzAdapter.Holder) {
                                SelectJyzAdapter.Holder holder = (SelectJyzAdapter.Holder) tag;
                                LJJson json = holder.info;
                                // Picked stations go to the top of the list and are selected at
                                // once, unless already listed.
                                addJyzlistView(json,-1);
                            }
                        }
                    });
                }
                searchDialog.show();
                break;
            // Compact tab: hides the grade row and every extended field and disables its own
            // button so it cannot be re-pressed.
            case R.id.tabbtn1:
                saveall="0";
                tabbtn1.setEnabled(false);
                tabbtn2.setEnabled(true);
                yqbm_line.setVisibility(View.GONE);
                yqbm_bg.setVisibility(View.GONE);
                czyh_line.setVisibility(View.GONE);
                czyh_bg.setVisibility(View.GONE);
                czyhlcs_line.setVisibility(View.GONE);
                czyhlcs_bg.setVisibility(View.GONE);
                yhlk_line.setVisibility(View.GONE);
                yhlk_bg.setVisibility(View.GONE);
                yhlk_line2.setVisibility(View.GONE);
                scyhbz_line.setVisibility(View.GONE);
                scyhbz_bg.setVisibility(View.GONE);
                scyhbz_line2.setVisibility(View.GONE);
                break;
            case R.id.tabbtn2:
                saveall="1";
                tabbtn1.setEnabled(true);
                tabbtn2.setEnabled(false);
                yqbm_line.setVisibility(View.VISIBLE);
                yqbm_bg.setVisibility(View.VISIBLE);
                czyh_line.setVisibility(View.VISIBLE);
                czyh_bg.setVisibility(View.VISIBLE);
                czyhlcs_line.setVisibility(View.VISIBLE);
                czyhlcs_bg.setVisibility(View.VISIBLE);
                yhlk_line.setVisibility(View.VISIBLE);
                yhlk_bg.setVisibility(View.VISIBLE);
                yhlk_line2.setVisibility(View.VISIBLE);
                scyhbz_line.setVisibility(View.VISIBLE);
                scyhbz_bg.setVisibility(View.VISIBLE);
                scyhbz_line2.setVisibility(View.VISIBLE);
                break;
            case R.id.yqbm_bg:
                // The grade list comes from the selected station, so there is nothing to offer
                // before one is chosen.
                if (jyz == null) {
                    MsgUtil.info(context, "请先选择加油站!");
                    return;
                }
                String[] prices=jyz.get("price").split(",");
                String[] zzyqzl = jyz.get("zzyqzl").split(",");
                List<Dict> list = new ArrayList<Dict>();
                for (int i = 0; i < zzyqzl.length; i++) {
                    // Each entry carries its position; zdxh is read back as that position to index
                    // the parallel prices list.
                    list.add(new Dict(zzyqzl[i], zzyqzl[i], i));
                }
                super.createSingleDialog("选择油号",list,new DialogDo(){

                    @Override
                    public void dialogDo(Dict data) {
                        // The pick also becomes the preferred grade, so the next station selected
                        // tries this grade's price first.
                        _lastyqbm=data.code;
                        AddYhjlFragment.this.yqbm.setText(_lastyqbm);
                        // A position past the end of prices clears dj, just as station selection
                        // does.
                        if(data.zdxh<prices.length) {
                            AddYhjlFragment.this.dj.setText(prices[data.zdxh]);
                        }else{
                            AddYhjlFragment.this.dj.setText("");
                        }
                    }
                }).show();
                break;
            case R.id.jyrq_bg:
                timeSelector.show();
                break;
            case R.id.scyhbz_bg:
                // Flips between "0" and "1" together with the switch image; the tag value is what
                // submit sends as scyhbz.
                if ("0".equals(scyhbz.getTag() + "")) {
                    scyhbz.setImageResource(R.drawable.switch_on);
                    scyhbz.setTag("1");
                } else {
                    scyhbz.setImageResource(R.drawable.switch_off);
                    scyhbz.setTag("0");
                }
                break;
        }
    }
}
