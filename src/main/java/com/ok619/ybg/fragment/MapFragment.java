/*
 * Shows a Baidu map of fuel stations. It works either around the map centre or, in route mode,
 * along a driving route. initUI wires the views and calls initMap, which registers the map
 * listeners and then calls location(). location() installs BaiduMapUtil.locDo, which centres the
 * map and then either runs a point search or plans a route whose step points feed a route search.
 * searchJyz posts the query, keeps the raw array in _response and passes it to addToList, which
 * clears the old markers and calls addMarker for each record. Tapping a marker or swiping the
 * pager sets mInfoWindowJo and reruns addToList on the kept array. line_flag picks the mode, and
 * the static fields are shared by every instance.
 */
package com.ok619.ybg.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.ok619.ybg.MainActivity;
import com.ok619.ybg.R;
import com.ok619.ybg.YbgApp;
import com.ok619.ybg.ZdbUtil;
import com.ok619.ybg.adapter.MapPageAdapter;
import com.ok619.ybg.adapter.SearchJyzAdapter;
import com.ok619.ybg.base.BaiduLocationListener;
import com.ok619.ybg.base.DrivingRouteOverlay;
import com.ok619.ybg.base.EntitySorter;
import com.ok619.ybg.dialog.JgyhDialog;
import com.ok619.ybg.dialog.LineJyzDialog;
import com.ok619.ybg.dialog.SearchJyzDialog;
import com.ok619.ybg.util.BaiduMapUtil;
import com.ok619.ybg.util.M;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.garderio.LJApp;
import net.garderio.base.LJDo;
import net.garderio.base.LJFragment;
import net.garderio.base.http.HttpHandler;
import net.garderio.bean.LJJson;
import net.garderio.frament.WebFragment;
import net.garderio.util.CommonUtil;
import net.garderio.util.DateUtil;
import net.garderio.util.LogUtil;
import net.garderio.util.MsgUtil;
import net.garderio.util.SpUtil;

import org.json.JSONArray;
import org.json.JSONException;

public class MapFragment extends LJFragment {

    /**
     * Rebuilt on each successful search from every parsed record plus its computed "distance",
     * then sorted by distance; being static, all MapFragment instances write the same list.
     */
    public static List<LJJson> mapjyz = new ArrayList<LJJson>();
    /**
     * Extra request parameters merged into every main-map search, after x and y, so a key of the
     * same name overrides them; onResume also uses its size to pick the filter icon.
     */
    public static Map<String, String> mapparams = new HashMap<String, String>();
    /**
     * Request parameters merged into route-mode searches; initUI resets the keys zffs, yqbm and pp
     * to empty strings each time a map UI is built.
     */
    public static Map<String, String> mapLineParams = new HashMap<String, String>();
    /**
     * When true, the next onResume of any MapFragment reruns the point search at the current map
     * centre; a successful search sets it back to false, and the route-mode back button sets it
     * true before finishing.
     */
    public static boolean filterload = false;
    /**
     * Markers currently drawn for search results. Each MapFragment (the main map, a route map)
     * adds to and clears only its own list.
     */
    public List<Marker> markerList = new ArrayList<Marker>();
    /**
     * Centre of the last point search; route searches, which pass a null target, leave it
     * unchanged.
     */
    public static LatLng lastsearchpoint;
    private static boolean hd2maptip = true;
    private MapView mMapView = null;
    private BaiduMap mBaiduMap = null;
    private UiSettings mUiSettings;
    /**
     * Point the map was last animated to by a map tap, marker tap or page selection.
     */
    private LatLng currentPt;
    private ViewPager viewpager;
    private MapPageAdapter pageAdapter;
    private View mapjyzinfo;
    /**
     * Currently selected station record; addToList matches its "id" to choose the pager page and
     * hides the pager when no result matches. Null means nothing is selected.
     */
    private LJJson mInfoWindowJo;
    /**
     * One-shot switch read by onMapStatusChangeFinish: onPageSelected sets it false before its own
     * pan, so that pan does not start a search, and the listener then sets it true again.
     */
    private boolean willsearch = true;
    private ImageView newmap_btn1;
    private TextView searchtext;
    /**
     * Route planner for route mode; location() destroys the previous one before creating a new
     * one, and onDestroy destroys the last.
     */
    private RoutePlanSearch planSearch;
    /**
     * Driving route drawn on the map; removed before a new route is drawn.
     */
    private DrivingRouteOverlay routeOverlay;
    /**
     * Raw array from the last successful search; marker taps and page selections pass it back to
     * addToList so that the markers are redrawn with the new selection.
     */
    private JSONArray _response;

    /**
     * Called at the start of addToList so that each rebuild starts from an empty marker set.
     */
    private void clearList() {
        clearMarker();
    }

    /**
     * Removes each collected marker from the map and recycles the icon bitmap that addMarker built
     * with BitmapDescriptorFactory.fromView, then empties the list. Only markers already added to
     * markerList are affected.
     */
    private void clearMarker() {
        for (Marker marker : markerList) {
            marker.remove();
            marker.getIcon().recycle();
        }
        markerList.clear();
    }

    /**
     * Builds the marker view for one station record. The layout and label depend on the discount
     * and default price, and a status line is derived from "jyzzt" and the opening hours in
     * "yysj". The marker itself is added only inside the Glide callback, after the brand image has
     * loaded. So markers appear after this method returns, in load order, and ljdo receives the
     * view with the Marker as its tag.
     */
    public static void addMarker(final Activity context,
                                 LayoutInflater inflater, final BaiduMap mBaiduMap, LJJson jo,
                                 final boolean draggable,
                                 final boolean selected,
                                 final LJDo ljdo) {

        View markerView;
        //判定是否为折扣加油站
        String defJg = jo.get("app_defjg");
        String yhJe = jo.get("app_yhje");
        String yhstr = "";

        // yh chooses which pressed background (marker3 or marker2) the paused and closed states
        // use below.
        boolean yh = false; // 是否有折扣
        if (CommonUtil.isNotEmpty(yhJe)) {
            markerView = inflater.inflate(R.layout.view_map_marker3, null);
            // getJgyhJson filters by the static useryqbm, which setTodayyj takes from the first
            // record processed since the last reset, so the label depends on that value.
            if (CommonUtil.isNotEmpty(CommonUtil.getJgyhJson(jo, useryqbm))) {
                yhstr = "优惠" + yhJe;
            } else {
                yhstr = "直降" + yhJe;
            }
            yh = true;
        } else {
            if (CommonUtil.isEmpty(defJg)) {
                markerView = inflater.inflate(R.layout.view_map_marker2, null);
            } else {
                markerView = inflater.inflate(R.layout.view_map_marker3, null);
                yhstr = "￥" + defJg;
                yh = true;
            }
        }

        //设置暂停营业显示
        TextView zttext = markerView.findViewById(R.id.zttext);
        // The status line starts hidden and becomes visible only in a branch below that sets text.
        zttext.setVisibility(View.GONE);

        String yysj = jo.get("yysj");
        // jyzzt "2" (paused label) and "3" (closed label) take precedence, and the opening hours
        // are not examined for them.
        if ("2".equals(jo.get("jyzzt"))) {
            zttext.setText(Html.fromHtml("<font color='#FF9300'>●</font>&nbsp;暂停营业"));
            zttext.setVisibility(View.VISIBLE);
            if (yh) {
                markerView.findViewById(R.id.markerbg).setBackgroundResource(R.drawable.map_bg_marker3_pressed);
            } else {
                markerView.findViewById(R.id.markerbg).setBackgroundResource(R.drawable.map_bg_marker2_pressed);
            }
        } else if ("3".equals(jo.get("jyzzt"))) {
            zttext.setText(Html.fromHtml("<font color='#BABABA'>●</font>&nbsp;停业关闭"));
            zttext.setVisibility(View.VISIBLE);
            if (yh) {
                markerView.findViewById(R.id.markerbg).setBackgroundResource(R.drawable.map_bg_marker3_pressed);
            } else {
                markerView.findViewById(R.id.markerbg).setBackgroundResource(R.drawable.map_bg_marker2_pressed);
            }
        } else {
            // Hours are parsed only when yysj has a '-' after its first character. It is split on
            // commas into ranges such as "08:00-22:00", and each range is read as times on the
            // same day. Each later range that sets a label overwrites the text of an earlier one.
            if (CommonUtil.isNotEmpty(yysj)
                    && yysj.indexOf("-") > 0) {
                String[] ranges = yysj.split(",");
                Date now = new Date();
                // ymd is put before each "HH:mm" so that start and end parse with the full
                // "yyyy-MM-dd HH:mm" pattern.
                String ymd = DateUtil.formateDate("yyyy-MM-dd");
                for (String range : ranges) {
                    // The all-day ranges "00:00-00:00" and "00:00-24:00" are skipped, so a station
                    // open all day shows no status line.
                    if (range.indexOf("-") > 0
                            && !"00:00-00:00".equals(range)
                            && !"00:00-24:00".equals(range)) {
                        String[] sj = range.split("-");
                        Date start = DateUtil.toDate(ymd + " " + sj[0],
                                "yyyy-MM-dd HH:mm");
                        Date end = DateUtil.toDate(ymd + " " + sj[1],
                                "yyyy-MM-dd HH:mm");
                        // Before opening, an example: now 07:15:30 and start 08:00 give diff 2670
                        // s, min 44 and sec 30, shown as "即将营业 0:44:30". A start of 09:00 gives
                        // min 104, above 59, so the paused label is shown instead.
                        if (now.before(start)) {
                            // 两个时间相差的秒数
                            long diff = (start.getTime() - now.getTime()) / 1000L;

                            long min = diff / 60L;// 相差的分钟数
                            long sec = diff % 60L;// 余下的秒数

                            if (min > 59) {
                                // 暂停营业
                                zttext.setText(Html
                                        .fromHtml("<font color='#FF9300'>●</font>&nbsp;暂停营业"));
                                zttext.setVisibility(View.VISIBLE);
                                if (yh) {
                                    markerView.findViewById(R.id.markerbg).setBackgroundResource(R.drawable.map_bg_marker3_pressed);
                                } else {
                                    markerView.findViewById(R.id.markerbg).setBackgroundResource(R.drawable.map_bg_marker2_pressed);
                                }
                            } else {
                                // 即将营业
                                zttext.setText(Html.fromHtml("<font color='#00FF4E'>●</font>&nbsp;即将营业<BR/>&nbsp;&nbsp;&nbsp;&nbsp;0:"
                                        + (min < 10 ? ("0" + min) : min)
                                        + ":"
                                        + (sec < 10 ? ("0" + sec) : sec)));
                                zttext.setVisibility(View.VISIBLE);
                            }

                        } else if (now.after(end)) {
                            // 暂停营业
                            zttext.setText(Html
                                    .fromHtml("<font color='#FF9300'>●</font>&nbsp;暂停营业"));
                            zttext.setVisibility(View.VISIBLE);
                            if (yh) {
                                markerView.findViewById(R.id.markerbg).setBackgroundResource(R.drawable.map_bg_marker3_pressed);
                            } else {
                                markerView.findViewById(R.id.markerbg).setBackgroundResource(R.drawable.map_bg_marker2_pressed);
                            }
                        } else if (now.after(start) && now.before(end)) {
                            // 即将停业
                            // 两个时间相差的秒数
                            long diff = (end.getTime() - now.getTime()) / 1000L;

                            long min = diff / 60L;// 相差的分钟数
                            long sec = diff % 60L;// 余下的秒数

                            if (min <= 59) {
                                zttext.setText(Html
                                        .fromHtml("<font color='#FF0000'>●</font>&nbsp;即将停业<BR/>&nbsp;&nbsp;&nbsp;&nbsp;0:"
                                                + (min < 10 ? ("0" + min) : min)
                                                + ":"
                                                + (sec < 10 ? ("0" + sec) : sec)));
                                zttext.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }

        }

        // The offer icon shows when the record has offers for useryqbm; INVISIBLE keeps its space
        // in the layout so the marker size stays the same.
        final View yhIco = markerView.findViewById(R.id.yhico);
        if (CommonUtil.isNotEmpty(CommonUtil.getJgyhJson(jo, useryqbm))) {
            yhIco.setVisibility(View.VISIBLE);
        } else {
            yhIco.setVisibility(View.INVISIBLE);
        }

        final ImageView yzpp = markerView.findViewById(R.id.img);
        final TextView text = markerView.findViewById(R.id.text);
        // Null-checked so that a marker layout without an R.id.text view still works.
        if (text != null) {
            text.setText(yhstr);
        }
        final View factView = markerView;
        // The brand image URL is built from LJApp.baseUrl and the lower-cased, trimmed "brand"
        // value. A missing "brand" would throw here, before any marker is created.
        Glide.with(context)
                .load(LJApp.baseUrl
                        + "images/new_images/yzpp/jyz_"
                        + jo.get("brand").toLowerCase().trim()
                        + ".png").asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(
                    Bitmap resource,
                    GlideAnimation<? super Bitmap> glideAnimation) {
                // No failure callback is overridden on this target, so a record whose image never
                // loads gets no marker; the null check only covers a ready callback without a
                // bitmap.
                try {
                    if (resource != null) {
                        yzpp.setImageBitmap(resource);
                    }
                    // fromView takes a snapshot of the view as it is at this moment, so the brand
                    // image, label and status must all be set before this line.
                    final BitmapDescriptor bd = BitmapDescriptorFactory
                            .fromView(factView);
                    // baiduy is passed as the latitude and baidux as the longitude, matching the
                    // LatLng(lat, lng) argument order.
                    final LatLng point = new LatLng(jo
                            .getDouble("baiduy"), jo
                            .getDouble("baidux"));
                    final MarkerOptions option = new MarkerOptions()
                            .position(point).icon(bd)
                            .zIndex(9).draggable(draggable);
                    final Marker mMarker = (Marker) mBaiduMap
                            .addOverlay(option);
                    // The whole record travels with the marker as JSON under "info"; onMarkerClick
                    // reads it back to rebuild the selection.
                    Bundle bundle = new Bundle();
                    bundle.putString("info", jo.toString());
                    mMarker.setExtraInfo(bundle);
                    // The tag hands the Marker to ljdo. addToList's callback collects it into
                    // markerList so clearMarker can remove it later.
                    factView.setTag(mMarker);
                    if (ljdo != null) {
                        ljdo.toDo(factView);
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Static value taken from the first record's "app_jryj_bm"; addMarker and showJyyhWin pass it
     * to getJgyhJson to pick the offers that apply.
     */
    private static String useryqbm;
    /**
     * Guards setTodayyj so that the banner and useryqbm are written once; onResume resets it so
     * the next processed record refreshes both.
     */
    private boolean isinitToday = false;

    /**
     * Writes the banner as a small "app_jryj_bm" followed by "app_jryj_jg", and copies the code
     * into the static useryqbm that the offer lookups use.
     */
    private void setTodayyj(LJJson jo) {
        if (!isinitToday) {
            useryqbm = jo.get("app_jryj_bm");
            String todayyjStr = "<small>" + jo.get("app_jryj_bm") + "</small>&nbsp;&nbsp;" + jo.get("app_jryj_jg");
            todayyj.setText(Html.fromHtml(todayyjStr));
            isinitToday = true;
        }
    }

    /**
     * Rebuilds the pager list and adds a marker for every record in the raw response, then finds
     * the previously selected station again by id. The old markers are cleared first, so a
     * rebuild redraws them rather than adding them again. An empty or null response leaves the
     * pager list as it was.
     */
    private void addToList(JSONArray response) {
        if (response == null) {
            return;
        }
        clearList();

        // 是否还在查找上次选中的加油站
        boolean isInfo;
        // isInfo stays true while the previous selection has not been found, and if it is still
        // true after the loop, the selected station is not in this result set.
        if (mInfoWindowJo != null) {
            isInfo = true;
        } else {
            isInfo = false;
        }
        // With no selection, position stays 0, so the pager opens on the first record.
        int position = 0;
        int jsonLength = response.length();
        if (jsonLength > 0) {
            pageAdapter.getList().clear();
            for (int i = 0; i < jsonLength; i++) {
                try {
                    LJJson jsonobj = new LJJson(response.getJSONObject(i));
                    // 获取上次选中的position
                    if (isInfo) {
                        // The first record whose id matches wins; later duplicates only affect the
                        // selected flag given to addMarker.
                        if (jsonobj.get("id").equals(mInfoWindowJo.get("id"))) {
                            position = i;
                            isInfo = false;
                        }
                    }

                    // markerList fills as the Glide callbacks arrive, which may be after addToList
                    // has returned, so its size is not known when this loop ends.
                    addMarker(context, inflater, mBaiduMap, jsonobj, false,
                            mInfoWindowJo != null
                                    && jsonobj.get("id").equals(
                                    mInfoWindowJo.get("id")),
                            new LJDo() {

                                @Override
                                public void toDo(View view) {
                                    Marker marker = (Marker) view
                                            .getTag();
                                    markerList.add(marker);
                                }
                            });

                    // While todayyj has no tag, each record clears the stored filter oil type and
                    // is offered to setTodayyj, which acts only once until isinitToday is reset.
                    if (todayyj.getTag() == null) {
                        M.localInfo.setFiteryqzl("");
                        setTodayyj(jsonobj);
                    }
                    // The pager keeps the response order, not the distance order of mapjyz, so
                    // page i is record i of the response.
                    pageAdapter.getList().add(jsonobj);
                } catch (JSONException e) {
                    LogUtil.e(TAG, "装载数据出错!");
                }
            }
            pageAdapter.notifyDataSetChanged();
        }
        // When the selection is missing, the pager, info window, marker panels and offer window
        // are hidden. mapjyzinfo copies poiview's visibility, so it stays visible only while a
        // searched place panel is showing.
        if (isInfo) {
            mapjyzinfo
                    .setVisibility(mapjyzinfo.findViewById(R.id.poiview)
                            .getVisibility());
            viewpager.setVisibility(View.GONE);
            mBaiduMap.hideInfoWindow();

            bg_markerinfo.setVisibility(View.GONE);
            bg_markerinfo_btn.setVisibility(View.GONE);

            hideJgyhWin();
        } else {
            // Moving to the matched page fires onPageSelected. Without its same-id check, every
            // rebuild would select the page again and call addToList once more.
            viewpager.setCurrentItem(position);
        }

    }

    @Override
    public void initUI() {

        // Route parameters are reset each time the UI is built, so a new route screen starts
        // without earlier route filters.
        mapLineParams.put("zffs", "");
        mapLineParams.put("yqbm", "");
        mapLineParams.put("pp", "");

        // Route mode is chosen when the record passed to this screen has a "name", as with the
        // places that the search dialogs open through jumpLJActivity(MapFragment.class, _info).
        line_flag = CommonUtil.isNotEmpty(info.get("name"));
        if (actionBar != null) {
            // In route mode, the back button sets filterload so that the map screen resumed next
            // runs a fresh search, and the main-map controls are hidden.
            if (line_flag) {
                actionBar.initLeft(R.drawable.action_btn_back,
                        new LJDo() {
                            @Override
                            public void toDo(View view) {
                                filterload = true;
                                context.finish();
                            }
                        }
                );
                actionBar.setTitle(info.get("name"));
                view.findViewById(R.id.mapdiv1).setVisibility(View.GONE);
                view.findViewById(R.id.mapdiv2).setVisibility(View.GONE);
                view.findViewById(R.id.searchbtn).setVisibility(View.GONE);
                view.findViewById(R.id.linebtn).setVisibility(View.GONE);
            } else {
                Glide.with(context).load(R.drawable.gif20210913).into(new GlideDrawableImageViewTarget((ImageView) view.findViewById(R.id.linebtn)));
            }
            // A long press on the title edits LJApp.baseUrl and saves it with SpUtil under
            // "baseUrl". Empty input is rejected and the dialog stays open, and the message asks
            // for a restart.
            actionBar.getTitle().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    final EditText text = new EditText(context);
                    text.setText(LJApp.baseUrl);
                    new AlertDialog.Builder(context)
                            .setTitle("服务器配置")
                            .setIcon(
                                    android.R.drawable.ic_dialog_info)
                            .setView(text)
                            .setPositiveButton(
                                    "确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            if (CommonUtil.isEmpty(text.getText() + "")) {
                                                MsgUtil.info(context, "请输入服务器配置!");
                                                return;
                                            }
                                            LJApp.baseUrl = text.getText() + "";
                                            SpUtil.instance().saveSp("baseUrl", LJApp.baseUrl);
                                            MsgUtil.info(context, "更新了配置,请重启应用!");
                                            dialog.dismiss();
                                        }

                                    }).setNegativeButton("取消", null).show();
                    return true;
                }
            });
        }
        jgyh_win = view.findViewById(R.id.jgyh_win);
        todayyj = view.findViewById(R.id.todayyj);
        bg_markerinfo = view.findViewById(R.id.bg_markerinfo);
        bg_markerinfo_btn = view.findViewById(R.id.bg_markerinfo_btn);

        bg_markerinfo.setVisibility(View.GONE);
        bg_markerinfo_btn.setVisibility(View.GONE);

        searchtext = view.findViewById(R.id.searchtext);
        marker_yzmc = view.findViewById(R.id.marker_yzmc);
        marker_addr = view.findViewById(R.id.marker_addr);
        marker_yzpp = view.findViewById(R.id.marker_yzpp);
        newmap_btn1 = view.findViewById(R.id.newmap_btn1);

        filter_btn = view.findViewById(R.id.filter_btn);
        // In route mode, the filter dialog is created once and its callback reruns location(),
        // which plans the route again and searches along it; otherwise the filter screen opens
        // with this screen's info.
        filter_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (line_flag) {
                    if (lineJyzDialog == null) {
                        lineJyzDialog = new LineJyzDialog(context, new LJDo() {
                            @Override
                            public void toDo(View view) {
                                location();
                            }
                        });
                    }
                    lineJyzDialog.show();
                } else {
                    context.jumpLJActivity(MapFiterFragment.class, info);
                }
            }
        });

        // These ids reach handleMessage as msg.what, which is why its switch cases use the same
        // view ids.
        super.initOnClickListener(new int[]{R.id.newmap_btn1, R.id.newmap_btn2,
                R.id.jyztab1change, R.id.searchbtn, R.id.locbtn,
                R.id.linebtn, R.id.bg_markerinfo, R.id.xianxing_btn, R.id.bg_markerinfo_btn});


        // initMap runs before mapjyzinfo, viewpager and pageAdapter are assigned. Its listeners
        // use those fields only when they fire, and any search it starts completes through an
        // asynchronous post.
        initMap();

        mapjyzinfo = view.findViewById(R.id.mapjyzinfo);
        mapjyzinfo.setVisibility(View.GONE);
        mapjyzinfo.findViewById(R.id.poiview).setVisibility(View.GONE);
        mapjyzinfo.findViewById(R.id.closebtn).setVisibility(View.GONE);
        // Only route mode gets a close button, because there a map tap does not hide the panel
        // (see onMapClick).
        if (line_flag) {
            mapjyzinfo.findViewById(R.id.closebtn).setVisibility(View.VISIBLE);
            mapjyzinfo.findViewById(R.id.closebtn).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            bg_markerinfo.setVisibility(View.GONE);
                            bg_markerinfo_btn.setVisibility(View.GONE);

                            mapjyzinfo.setVisibility(View.GONE);
                            mapjyzinfo.findViewById(R.id.poiview).setVisibility(View.GONE);
                        }
                    }
            );
        }

        // The pager starts hidden; addToList hides it again whenever the selection is not among
        // the results.
        viewpager = view.findViewById(R.id.viewpager);
        pageAdapter = new MapPageAdapter(context, viewpager);
        viewpager.setAdapter(pageAdapter);
        viewpager.setVisibility(View.GONE);
        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

            public void onPageScrollStateChanged(int state) {

            }

            // 页面间滚动
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            // 页面被选中
            @Override
            public void onPageSelected(int position) {
                // A swipe makes the page's record the selection and pans to it with willsearch
                // false, so the pan does not trigger a search. It then rebuilds the markers from
                // _response so that the selected flag moves to the new record.
                LJJson selected = pageAdapter.getList().get(position);
                if (mInfoWindowJo != null && selected.get("id").equals(mInfoWindowJo.get("id"))) {
                    return; // already the selection, as when addToList opens the pager on it
                }
                mInfoWindowJo = selected;
                currentPt = new LatLng(mInfoWindowJo.getDouble("baiduy"), mInfoWindowJo.getDouble("baidux"));
                willsearch = false;
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory
                        .newLatLng(currentPt));

                addToList(_response);
            }
        };
        viewpager.addOnPageChangeListener(pageChangeListener);

        // Needs jgyh_win, which is assigned above; the offer window starts hidden until a marker
        // with offers is tapped.
        hideJgyhWin();
    }

    private View jgyh_win;
    private LineJyzDialog lineJyzDialog;
    private View bg_markerinfo;
    private TextView todayyj;
    private TextView marker_yzmc;
    private TextView marker_addr;
    private ImageView marker_yzpp;
    private View bg_markerinfo_btn;
    private ImageView filter_btn;

    /**
     * Does nothing in route mode. Otherwise it shows how many offers apply and the type icon,
     * colour and text of the first offer; a tap opens the full JgyhDialog. Callers use it only
     * when the offer list is non-empty.
     */
    private void showJyyhWin(final LJJson jo) throws JSONException {
        if (line_flag) {
            return;
        }
        jgyh_win.setVisibility(View.VISIBLE);

        List<LJJson> jgyhJson = CommonUtil.getJgyhJson(jo, useryqbm);

        if (jgyhJson.size() > 0) {
            ((TextView) jgyh_win.findViewById(R.id.numstr)).setText(jgyhJson.size() + "个活动");
            jgyh_win.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new JgyhDialog(context, jo, useryqbm, true).show();
                }
            });

            LJJson yhJson = jgyhJson.get(0);
            ((ImageView) jgyh_win.findViewById(R.id.yhtype)).setImageResource(CommonUtil.getImageID("jgyh_j_ico" + yhJson.get("yhtype")));
            ((TextView) jgyh_win.findViewById(R.id.yhsm)).setText(
                    Html.fromHtml("<font color='" + JyzinfoFragment.paytypecolor.get(yhJson.get("yhtype")) + "'>" + yhJson.get("yhtype_name") + ":</font>" + yhJson.get("yhsm")));
        }

    }

    private void hideJgyhWin() {
        jgyh_win.setVisibility(View.GONE);
    }

    /**
     * Must run after initUI has assigned view. It sets up the map controls and the tap, load, pan
     * and marker listeners, then starts location and loads the pay-type dictionary.
     */
    private void initMap() {
        // 获取地图控件引用
        mMapView = view.findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mUiSettings = mBaiduMap.getUiSettings();
        // 去除比例尺
        mMapView.showScaleControl(false);
        // 去除缩放按钮
        mMapView.showZoomControls(false);

        mUiSettings.setCompassEnabled(true);
        mMapView.removeViewAt(1);// 移除地图控件的第二个子视图
        mUiSettings.setAllGesturesEnabled(true);
        // 缩放级别最大化19最小化7
        mBaiduMap.setMaxAndMinZoomLevel(19, 7);
        BaiduMap.OnMapClickListener listener = new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapPoiClick(MapPoi poi) {

            }

            @Override
            public void onMapClick(LatLng latlng) {
                currentPt = latlng;
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory
                        .newLatLng(currentPt));
                mBaiduMap.hideInfoWindow();
                if (!line_flag) {
                    bg_markerinfo.setVisibility(View.GONE);
                    bg_markerinfo_btn.setVisibility(View.GONE);

                    mapjyzinfo.setVisibility(View.GONE);
                    mapjyzinfo.findViewById(R.id.poiview).setVisibility(View.GONE);
                }
            }
        };
        mBaiduMap.setOnMapClickListener(listener);
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {

            @Override
            public void onMapLoaded() {
                // firstTarget keeps a position that location() may already have set; only when
                // there is none is the map centre used for the first search.
                if (firstTarget == null) {
                    firstTarget = mBaiduMap.getMapStatus().target;
                }
                if (!line_flag) {
                    searchJyz(firstTarget);
                }
            }
        });
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            public void onMapStatusChangeStart(MapStatus mapStatus) {
            }

            public void onMapStatusChangeStart(MapStatus mapStatus, int reason) {
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
            }

            // Fires after every pan or zoom, including animations started by code. So taps, marker
            // selections and location centring all start a search, unless willsearch was cleared
            // just before.
            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                if (!line_flag) {
                    if (willsearch) {
                        searchJyz(mapStatus.target);
                    } else {
                        willsearch = true;
                    }
                }
            }
        });

        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // 获取marker中的信息
                final Bundle extras = marker.getExtraInfo();
                String info = null;
                try {
                    info = extras.getString("info");
                    // Markers without an "info" bundle return false, leaving the event unhandled
                    // by this listener.
                    if (info == null) {
                        return false;
                    }
                    LJJson jo = new LJJson(info);
                    mInfoWindowJo = jo;
                    // The panel is filled first and the markers are then rebuilt so that the
                    // tapped one is drawn as selected. The offer window follows the new
                    // selection's offers.
                    initJyzinfo(mInfoWindowJo);

                    CommonUtil.setYzppImg(context, marker_yzpp, jo.get("brand"));
                    marker_yzmc.setText(mInfoWindowJo.get("name"));
                    marker_addr.setText(mInfoWindowJo.get("addr"));

                    currentPt = new LatLng(jo.getDouble("baiduy"), jo.getDouble("baidux"));
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory
                            .newLatLng(currentPt));

                    addToList(_response);

                    if (CommonUtil.isNotEmpty(CommonUtil.getJgyhJson(mInfoWindowJo, useryqbm))) {
                        showJyyhWin(mInfoWindowJo);
                    } else {
                        hideJgyhWin();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, "mInfoWindow初始化出错!");
                }
                return true;
            }
        });

        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        // The location layer is enabled first so that location() can show the position data once
        // it is available.
        location();


        // Loads the pay-type dictionary (code to name) into ZdbUtil.paytypeMap, which initJyzinfo
        // uses. The map is cleared before filling, and an empty reply is passed to onFailure
        // instead.
        Map<String, String> map = new HashMap<String, String>();
        map.put("versiontype", "JYZ_PAYTYPE");
        YbgApp.post("queryDict", map, new HttpHandler(null, "正在加载...") {
            @Override
            public void onSuccess(JSONArray response) {
                int length = response.length();
                if (length <= 0) {
                    onFailure("未找到服务信息!");
                } else {
                    try {
                        ZdbUtil.paytypeMap.clear();
                        for (int i = 0; i < length; i++) {
                            LJJson _jo = new LJJson(response.getJSONObject(i));
                            ZdbUtil.paytypeMap.put(_jo.get("code"), _jo.get("codename"));
                        }
                    } catch (Exception e) {
                        onFailure(e);
                    }
                }
            }
        });
    }

    /**
     * Fills the station panel from one record: activity and support entry points, name, brand,
     * price, distance, up to three services and a row of pay types. It then makes the panel
     * visible, with vbtn opening the full station screen.
     */
    private void initJyzinfo(final LJJson info) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        View vbtn = mapjyzinfo.findViewById(R.id.vbtn);

        mapjyzinfo.findViewById(R.id.poiview).setVisibility(View.GONE);
        mapjyzinfo.findViewById(R.id.vbtn2).setVisibility(View.VISIBLE);
        vbtn.setVisibility(View.VISIBLE);
        ImageView yzpp = mapjyzinfo.findViewById(R.id.yzpp);
        TextView name = mapjyzinfo.findViewById(R.id.name);
        TextView yzpp_bottom = mapjyzinfo
                .findViewById(R.id.yzpp_bottom);
        TextView price = mapjyzinfo.findViewById(R.id.price);
        TextView distance = mapjyzinfo.findViewById(R.id.distance);
        LinearLayout fwlb = mapjyzinfo
                .findViewById(R.id.fwlb);
        LinearLayout paytypeline = mapjyzinfo
                .findViewById(R.id.paytypeline);

        final View hd_img = mapjyzinfo.findViewById(R.id.hd_img);
        final View hd_top = mapjyzinfo.findViewById(R.id.hd_top);

        final View zl_img = mapjyzinfo.findViewById(R.id.zl_img);
        final View zl_top = mapjyzinfo.findViewById(R.id.zl_top);

        // The activity entry is wired only for records with an "hdid" and jyzzt "1". Its click
        // requires a logged-in user and a passing YbgApp.checkInfoDis, then fetches page 1 of the
        // activity, appends it to info and opens the activity steps screen.
        if (CommonUtil.isNotEmpty(info.get("hdid")) && "1".equals(info.get("jyzzt"))) {
            hd_img.setVisibility(View.GONE);
            hd_top.setVisibility(View.GONE);
            hd_top.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            hd_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CommonUtil.isEmpty(M.localInfo.getUid())) {
                        MsgUtil.info(context, "未登录!");
                        context.jumpLJActivity(
                                WebFragment.class,
                                WebFragment.getWebJson("app/ybg/login.jsp"));
                        return;
                    }

                    if (!YbgApp.checkInfoDis(context, info)) {
                        return;
                    }
                    // 需要跳转到详情
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("uid", M.localInfo.getUid());
                    map.put("pageIndex", "1");
                    map.put("hdid", info.get("hdid"));
                    YbgApp.post("YBG_queryDqhdPage", map,
                            new HttpHandler(context, "获取活动信息..") {
                                @Override
                                public void onSuccess(JSONArray response) {
                                    try {
                                        // An empty reply is turned into an exception so that it
                                        // reaches onFailure like any other error.
                                        if (response.length() <= 0) {
                                            throw new Exception("未找到加油站活动信息!");
                                        }
                                        info.add(new LJJson(response
                                                .getJSONObject(0)));
                                        MapFragment.this.context.jumpLJActivity(
                                                JyzJcStep11NewFragment.class,
                                                info);
                                    } catch (Exception e) {
                                        onFailure(e);
                                    }
                                }
                            });
                }
            });
        } else {
            hd_img.setVisibility(View.GONE);
            hd_top.setVisibility(View.GONE);
        }

        // When zl_flag is "1", zl_top toggles zl_img, and zl_img opens Hd2zlFragment after the
        // same login and checkInfoDis checks as the activity entry.
        if (CommonUtil.isNotEmpty(info.get("zl_flag")) && "1".equals(info.get("zl_flag"))) {
            zl_img.setVisibility(View.GONE);
            zl_top.setVisibility(View.VISIBLE);
            zl_top.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (zl_img.getVisibility() == View.VISIBLE) {
                        zl_img.setVisibility(View.GONE);
                    } else {
                        zl_img.setVisibility(View.VISIBLE);
                    }
                }
            });

            zl_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CommonUtil.isEmpty(M.localInfo.getUid())) {
                        MsgUtil.info(context, "未登录!");
                        context.jumpLJActivity(
                                WebFragment.class,
                                WebFragment.getWebJson("app/ybg/login.jsp"));
                        return;
                    }

                    if (!YbgApp.checkInfoDis(context, info)) {
                        return;
                    }
                    // 需要跳转到详情
                    context.jumpLJActivity(
                            Hd2zlFragment.class,
                            info);
                }
            });

        } else {
            zl_img.setVisibility(View.GONE);
            zl_top.setVisibility(View.GONE);
        }

        name.setText(info.get("name"));

        // 获取加油站品牌图片
        CommonUtil.setYzppImg(context, yzpp, info.get("brand"));
        // A positive defprice of 7.35 shows "¥7.35"; zero or less shows "暂无".
        price.setText(info.getDouble("defprice") > 0 ? ("¥" + info
                .getDouble("defprice")) : "暂无");
        // The distance value is the one searchJyz computed from the stored local position when the
        // record arrived.
        distance.setText(CommonUtil.getDistanceStr(info
                .getDouble("distance")));
        String fwlsmc = info.get("fwlsmc");
        String[] fwls = fwlsmc.split(",");
        fwlb.removeAllViews();
        int num = 0;
        // Empty entries and "暂无" are ignored. For example, "A,暂无,B,,C,D" counts 4 services, shows
        // chips A, B and C, and adds a "更多" chip without the trailing space.
        for (String fwl : fwls) {
            if (CommonUtil.isNotEmpty(fwl) && !"暂无".equals(fwl)) {
                if (num < 3) {
                    View fwlView = View.inflate(context,
                            R.layout.adapter_maplist_service2, null);
                    ((TextView) fwlView.findViewById(R.id.text)).setText(fwl);
                    fwlb.addView(fwlView);
                }
                num++;
            }
        }
        if (num > 3) {
            View fwlView = View.inflate(context,
                    R.layout.adapter_maplist_service2, null);
            ((TextView) fwlView.findViewById(R.id.text)).setText("更多");
            fwlView.findViewById(R.id.space).setVisibility(View.GONE);
            fwlb.addView(fwlView);
        }
        // companytypename is preferred under the brand image, and brandname is used otherwise;
        // that branch leaves the view's visibility unchanged.
        if (CommonUtil.isNotEmpty(info.get("companytypename"))) {
            yzpp_bottom.setText(info.get("companytypename"));
            yzpp_bottom.setVisibility(View.VISIBLE);
        } else {
            yzpp_bottom.setText(info.get("brandname"));
        }
        paytypeline.removeAllViews();

        // Supported pay types are drawn in the normal style. Codes that are empty or have no name
        // in paytypeMap are skipped, so nothing shows for them until queryDict has loaded.
        String[] paytyps = info.get("paytype").split(",");
        Set<String> showtype = new HashSet<String>();
        for (String type : paytyps) {
            if (CommonUtil.isEmpty(type)
                    || CommonUtil.isEmpty(ZdbUtil.getMapValue(
                    ZdbUtil.paytypeMap, type))) {
                continue;
            }
            final View typeView = View.inflate(context,
                    R.layout.adapter_mappagepaytype, null);
            final ImageView img = typeView
                    .findViewById(R.id.img);
            final TextView type_name = typeView
                    .findViewById(R.id.text);

            CommonUtil.setPayTypeImg_normal(context, img, type);
            type_name.setText(ZdbUtil.getMapValue(ZdbUtil.paytypeMap, type));
            showtype.add(type);
            paytypeline.addView(typeView);
        }
        // showNum is how many 45dp cells fit in the screen width minus 20dp. For example, 1080 px
        // at density 3 gives (1080 − 60) / 135 = 7. The supported types above are added without
        // this limit.
        int showNum = (width - CommonUtil.dip2px(context, 20))
                / (CommonUtil.dip2px(context, 45));
        // Fills the row with types the station lacks, in the pressed style, and stops when the
        // shown count reaches showNum.
        for (Map.Entry<String, String> entry : ZdbUtil.paytypeMap.entrySet()) {
            if (showtype.size() >= showNum) {
                break;
            }

            if (showtype.contains(entry.getKey())) {
                continue;
            }

            String n = ZdbUtil.getMapValue(ZdbUtil.paytypeMap, entry.getKey());
            if (CommonUtil.isEmpty(n)) {
                continue;
            }

            final View typeView = View.inflate(context,
                    R.layout.adapter_mappagepaytype, null);
            final ImageView img = typeView
                    .findViewById(R.id.img);
            final TextView type_name = typeView
                    .findViewById(R.id.text);

            CommonUtil.setPayTypeImg_pressed(context, img, entry.getKey());
            type_name.setText(n);
            showtype.add(entry.getKey());
            paytypeline.addView(typeView);

        }

        vbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.jumpLJActivity(JyzinfoFragment.class, info);
            }
        });
        mapjyzinfo.setVisibility(View.VISIBLE);
    }

    // 定位接口
    private void location() {
        M.saveLocalInfo();

        BaiduMapUtil.locDo = new LJDo() {
            @Override
            public void toDo(View view) {
                // The zoom is only raised, to at least 11 in route mode and at least 15 on the
                // main map; a closer zoom is kept.
                if (line_flag) {
                    if (mBaiduMap.getMapStatus().zoom < 11.0f) {
                        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(11.0f));
                    }
                } else {
                    if (mBaiduMap.getMapStatus().zoom < 15.0f) {
                        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(15.0f));
                    }
                }
                // firstTarget becomes the stored local position; it is the centre of the point
                // search and the start of the route.
                firstTarget = new LatLng(
                        M.localInfo.getLocalLatitude(),
                        M.localInfo.getLocalLongitude());
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(firstTarget));
                if (BaiduLocationListener.locData != null) {
                    mBaiduMap.setMyLocationData(BaiduLocationListener.locData);
                }

                // In main mode, the info post is sent and then a point search runs; in route mode,
                // a driving route is planned from firstTarget to the record's latitude and
                // longitude.
                if (!line_flag) {
                    ((YbgApp) YbgApp.instance).postInfo();
                    searchJyz(firstTarget);
                } else {
                    if (planSearch != null) { // a new plan replaces the last one
                        planSearch.destroy();
                    }
                    planSearch = RoutePlanSearch.newInstance();
                    OnGetRoutePlanResultListener listener = new OnGetRoutePlanResultListener() {

                        @Override
                        public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

                        }

                        @Override
                        public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

                        }

                        @Override
                        public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

                        }

                        @Override
                        public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
                            // A null result or any error other than an ambiguous address gives
                            // "not found"; an ambiguous start, end or waypoint gets its own
                            // message. Neither case draws a route or searches.
                            if (drivingRouteResult == null || (drivingRouteResult.error != SearchResult.ERRORNO.NO_ERROR
                                    && drivingRouteResult.error != SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR)) {
                                Toast.makeText(context, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (drivingRouteResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
                                Toast.makeText(context, "抱歉，起终点或途经点地址有岐义,请调整后再搜索", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (routeOverlay != null) { // the new route replaces the last one on the map
                                routeOverlay.removeFromMap();
                            }
                            DrivingRouteOverlay overlay = routeOverlay = new DrivingRouteOverlay(mBaiduMap);
                            // Only the first route line is drawn. The entrance of each step is
                            // collected into matching comma-joined lists, for example two steps at
                            // (31.2, 121.4) and (31.3, 121.5) give lons "121.4,121.5" and lats
                            // "31.2,31.3", and the same points feed the bounds builder.
                            if (drivingRouteResult.getRouteLines().size() > 0) {
                                //路线
                                final DrivingRouteLine routeLine = drivingRouteResult.getRouteLines().get(0);
                                List<DrivingRouteLine.DrivingStep> allStep = routeLine.getAllStep();
                                overlay.setData(routeLine);
                                overlay.addToMap();

                                MsgUtil.info(context, "获取线路成功，正在查找沿途加油站，请稍候...");

                                String lons = "";
                                String lats = "";
                                LatLngBounds.Builder include = new LatLngBounds.Builder();
                                for (DrivingRouteLine.DrivingStep step : allStep) {
                                    // A comma is put before every point except the first, so the
                                    // two lists keep the same length and order.
                                    if (CommonUtil.isNotEmpty(lons)) {
                                        lons += ",";
                                        lats += ",";
                                    }
                                    LatLng location = step.getEntrance().getLocation();
                                    include = include.include(location);
                                    lons += location.longitude;
                                    lats += location.latitude;
                                }
                                // The camera is fitted to the collected points at the map view's
                                // current pixel size.
                                MapStatusUpdate bounds = MapStatusUpdateFactory.newLatLngBounds(
                                        include.build(),
                                        mMapView.getWidth(),
                                        mMapView.getHeight());
                                mBaiduMap.animateMapStatus(bounds);
                                // A null target makes searchJyz send the point lists instead of x
                                // and y.
                                searchJyz(null, lons, lats);

                            } else {
                                MsgUtil.info(context, "未能成功获取驾车线路，请更换终点位置或稍候再试！");
                            }
                        }

                        @Override
                        public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

                        }

                        @Override
                        public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

                        }
                    };
                    MsgUtil.info(context, "正在获取线路，请稍候...");
                    planSearch.setOnGetRoutePlanResultListener(listener);
                    PlanNode stNode = PlanNode.withLocation(firstTarget);
                    PlanNode enNode = PlanNode.withLocation(new LatLng(
                            info.getDouble("latitude"),
                            info.getDouble("longitude")));
                    planSearch.drivingSearch((new DrivingRoutePlanOption())
                            .from(stNode).to(enNode));
                }
            }
        };
        // Without a stored position, the map is not centred here and no search is started from
        // this call.
        if (M.localInfo.getLocalLatitude() > 0) {
            BaiduMapUtil.locDo.toDo(null);
        }

        // Only the main map calls MainActivity.main.quanxian(); route screens skip it.
        if (!line_flag) {
            MainActivity.main.quanxian();
        }
    }

    private LatLng firstTarget;

    /**
     * Point search around target, with no route lists.
     */
    private void searchJyz(LatLng target) {
        searchJyz(target, null, null);
    }

    /**
     * A non-null target wins and is sent as x/y. Otherwise both lists must be non-empty and are
     * sent as xstr/ystr. With neither, a "参数错误" message is shown and no request is made.
     */
    private void searchJyz(LatLng target, String xstr, String ystr) {
        Map<String, String> map = new HashMap<String, String>();
        if (target != null) {
            map.put("x", target.longitude + "");
            map.put("y", target.latitude + "");
            lastsearchpoint = target;
        } else if (CommonUtil.isNotEmpty(xstr) && CommonUtil.isNotEmpty(ystr)) {
            map.put("xstr", xstr);
            map.put("ystr", ystr);
        } else {
            MsgUtil.info(context, "参数错误！");
            return;
        }

        if (line_flag) {
            map.putAll(mapLineParams);
        } else {
            map.putAll(mapparams);
        }
        YbgApp.post(
                "YBG_saveSearchFjJyz",
                map,
                new HttpHandler(line_flag ? context : null, "正在查找沿途加油站<BR/>请稍候") {
                    @Override
                    public void onSuccess(JSONArray response) {
                        int length = response.length();
                        mapjyz.clear();
                        for (int i = 0; i < length; i++) {
                            try {
                                LJJson _jo = new LJJson(response.getJSONObject(i));

                                // Each record gets "distance" in metres from the stored local
                                // position to its coordinates. Records that fail to parse are
                                // dropped without a message.
                                _jo.put("distance", DistanceUtil.getDistance(new LatLng(M.localInfo.getLocalLatitude(),
                                        M.localInfo.getLocalLongitude()), new LatLng(_jo.getDouble("baiduy"), _jo.getDouble("baidux"))));
                                setTodayyj(_jo);

                                mapjyz.add(_jo);
                            } catch (JSONException e) {
                            }
                        }
                        // The route filter dialog opens automatically only on a route search with
                        // results, when the "line_jyz_flag" preference is not "1" and no dialog
                        // exists yet; the result count is reported each time.
                        if (length > 0 && line_flag) {
                            if (!"1".equals(SpUtil.instance().getSp("line_jyz_flag")) && lineJyzDialog == null) {
                                lineJyzDialog = new LineJyzDialog(MapFragment.this.context, new LJDo() {
                                    @Override
                                    public void toDo(View view) {
                                        location();
                                    }
                                });
                                lineJyzDialog.show();
                            }
                            MsgUtil.info(context, "成功获取加油站" + length + "个！");
                        }
                        if (length == 0) {
                            MsgUtil.info(context, "对不起，未成功获取到加油站信息，请检查筛选条件或稍候再试！");
                        }
                        // Only mapjyz is sorted by distance; the markers and pager below use the
                        // response in server order.
                        Collections.sort(mapjyz, new EntitySorter(
                                EntitySorter.SORTERTYPE.DISTANCE));
                        // The raw response is kept for later selection rebuilds.
                        _response = response;
                        addToList(response);
                        // Clearing filterload here makes a filter change cause at most one search
                        // on resume.
                        filterload = false;
                    }
                });
    }

    private SearchJyzDialog searchDialog;

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case R.id.locbtn:
                location();
                break;
            case R.id.newmap_btn1:
                // Toggles the traffic layer and sets the icon to match the new state.
                mBaiduMap.setTrafficEnabled(!mBaiduMap.isTrafficEnabled());
                if (mBaiduMap.isTrafficEnabled()) {
                    newmap_btn1.setImageResource(R.drawable.newmap_ico1_pressed);
                } else {
                    newmap_btn1.setImageResource(R.drawable.newmap_ico1_normal);
                }
                break;
            case R.id.newmap_btn2:
                // Switches between normal and satellite; any other map type goes back to normal.
                if (mBaiduMap.getMapType() == BaiduMap.MAP_TYPE_NORMAL) {
                    mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
                } else {
                    mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
                }
                break;
            // A new SearchJyzDialog is built on each tap. Picking a place without an id pans to it
            // and shows the place panel with the station-only controls hidden. Its go button opens
            // another MapFragment with that place, which then runs in route mode because the place
            // has a name.
            case R.id.searchbtn:
                searchtext.setText("");
                searchDialog = null;
                if (searchDialog == null) {
                    searchDialog = new SearchJyzDialog(context, new LJDo() {
                        @Override
                        public void toDo(View view) {
                            Object tag = view
                                    .getTag();
                            if (tag instanceof SearchJyzAdapter.Holder) {
                                final LJJson _info = ((SearchJyzAdapter.Holder) tag).info;
                                searchtext.setText(_info.get("name"));
                                if (!CommonUtil.isNotEmpty(_info.get("id"))) {
                                    LatLng p = new LatLng(_info.getDouble("latitude"), _info.getDouble("longitude"));
                                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory
                                            .newLatLng(p));

                                    mapjyzinfo.findViewById(R.id.hd_top).setVisibility(View.GONE);
                                    mapjyzinfo.findViewById(R.id.zl_top).setVisibility(View.GONE);
                                    mapjyzinfo.findViewById(R.id.vbtn).setVisibility(View.GONE);
                                    mapjyzinfo.findViewById(R.id.vbtn2).setVisibility(View.GONE);
                                    mapjyzinfo.findViewById(R.id.hd_img).setVisibility(View.GONE);
                                    mapjyzinfo.findViewById(R.id.zl_img).setVisibility(View.GONE);

                                    View poiview = mapjyzinfo.findViewById(R.id.poiview);
                                    TextView poiname = poiview.findViewById(R.id.poiname);
                                    poiname.setText(_info.get("name"));
                                    TextView poidistance = poiview.findViewById(R.id.poidistance);
                                    poidistance.setText(CommonUtil.getDistanceStr(DistanceUtil.getDistance(new LatLng(M.localInfo.getLocalLatitude(),
                                            M.localInfo.getLocalLongitude()), p)));
                                    poiview.setVisibility(View.VISIBLE);
                                    mapjyzinfo.setVisibility(View.VISIBLE);
                                    poiview.findViewById(R.id.poigo).setOnClickListener(
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    context.jumpLJActivity(MapFragment.class, _info);
                                                }
                                            }
                                    );
                                }
                            }
                        }
                    });
                }
                searchDialog.show();
                break;
            // Picking a place without an id opens a route-mode map to it directly. Picks that have
            // an id only hide the place panel.
            case R.id.linebtn:
                searchDialog = null;
                if (searchDialog == null) {
                    searchDialog = new SearchJyzDialog(context, new LJDo() {
                        @Override
                        public void toDo(View view) {
                            Object tag = view.getTag();
                            mapjyzinfo.findViewById(R.id.poiview).setVisibility(View.GONE);
                            if (tag instanceof SearchJyzAdapter.Holder) {
                                LJJson _info = ((SearchJyzAdapter.Holder) tag).info;
                                if (!CommonUtil.isNotEmpty(_info.get("id"))) {
                                    context.jumpLJActivity(MapFragment.class, _info);
                                }
                            }
                        }
                    });
                }
                searchDialog.show();
                break;
            case R.id.xianxing_btn:
                // Opens the traffic restriction page for the stored area code (dqbm).
                context.jumpLJActivity(
                        WebFragment.class,
                        WebFragment
                                .getWebJson("app/ybg/ybg-traffic-index.jsp?dqbm="
                                        + M.localInfo.getDqbm()));
                break;
            // Opens the web detail page for the selected station; it does nothing when there is no
            // selection.
            case R.id.bg_markerinfo:
                if (mInfoWindowJo != null) {
                    String jyzid = mInfoWindowJo.get("id");
                    context.jumpLJActivity(
                            WebFragment.class,
                            WebFragment.getWebJson("app/ybg/ybg-jyzinfo.jsp?re=1&jyzid=" + jyzid));
                }
                break;
            // Hands the selected record to MainActivity for navigation; it does nothing when there
            // is no selection.
            case R.id.bg_markerinfo_btn:
                // 跳转到导航
                if (mInfoWindowJo != null) {
                    ((MainActivity) context).routeplanToNavi(mInfoWindowJo);
                }
                break;
            case R.id.jyztab1change:
                // Switches tabs only when this fragment is hosted by MainActivity.
                if (context instanceof MainActivity) {
                    ((MainActivity) context).changeTab1(2);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // The Baidu MapView must be forwarded the fragment's lifecycle calls.
        mMapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        // Letting the next processed record refresh the banner and useryqbm after returning to
        // this screen.
        isinitToday = false;
        // A filter change or a route-mode back press made elsewhere shows up here as filterload
        // and reruns the point search at the current centre.
        if (filterload) {
            searchJyz(mBaiduMap.getMapStatus().target);
        }
        // The filter icon looks pressed while any main-map filter or a stored oil-type filter is
        // active.
        if (mapparams.size() > 0 || CommonUtil.isNotEmpty(M.localInfo.getFiteryqzl())) {
            filter_btn.setImageResource(R.drawable.new_index_map_right_pressed);
        } else {
            filter_btn.setImageResource(R.drawable.new_index_map_right_normal);
        }

    }

    /**
     * True in route mode (the opening record has a name); set once in initUI and read by almost
     * every listener to choose the behaviour.
     */
    private boolean line_flag = false;

    /**
     * This map's markers are removed before the map is destroyed. Errors are only logged,
     * so super.onDestroy always runs.
     */
    @Override
    public void onDestroy() {
        try {
            clearMarker();
            mBaiduMap.setMyLocationEnabled(false);
            mMapView.onDestroy();
            if (planSearch != null) {
                planSearch.destroy();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "清空定位地图出错" + e.getMessage());
        }

        super.onDestroy();
    }

    @Override
    public int getLayoutViewId() {
        // Layout holding the map, marker panels, pager and buttons whose ids this class looks up.
        return R.layout.fragment_map;
    }

}
