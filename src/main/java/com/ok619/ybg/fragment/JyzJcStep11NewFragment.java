/*
 * Shows an edit form for one station record held in info and submits only the values the user
 * changed. initUI fills the fields from info and builds one price row per gastype entry. If hdid
 * is empty, the user picks a status; otherwise the sections listed in wwchdbm are shown.
 * handleMessage handles every click: it toggles status, opens pickers, and stores each choice in a
 * view tag. Photos arrive later through setImage, and map position, service and payment arrive
 * through pxpy, fwlx and zffs. On submit, each tag and text is compared with info, and only the
 * differences are posted.
 */
package com.ok619.ybg.fragment;

import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ok619.ybg.MainActivity;
import com.ok619.ybg.R;
import com.ok619.ybg.YbgApp;
import com.ok619.ybg.adapter.YzppAdapter;
import com.ok619.ybg.dialog.Hd2jctipDialog;
import com.ok619.ybg.dialog.YqzlDialog;
import com.ok619.ybg.dialog.YzppDialog;
import com.ok619.ybg.util.M;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.garderio.base.LJDo;
import net.garderio.base.LJFragment;
import net.garderio.base.http.HttpHandler;
import net.garderio.base.http.HttpUtil;
import net.garderio.bean.LJJson;
import net.garderio.util.CommonUtil;
import net.garderio.util.MsgUtil;

import org.json.JSONArray;
import org.json.JSONException;

public class JyzJcStep11NewFragment extends LJFragment {

	/**
	 * Holds the last fragment whose initUI ran. It stays set after that fragment is gone, so a
	 * caller must not assume the fragment is still live.
	 */
	public static JyzJcStep11NewFragment instance;

	@Override
	public void initUI() {

		instance = this;

		if (actionBar != null) {
			actionBar.initLeft(R.drawable.action_btn_back, new LJDo() {
				@Override
				public void toDo(View v) {
					context.finish();
				}
			});
		}

		ydzt_btn2 = view.findViewById(R.id.ydzt_btn2);
		ydzt_btn1 = view.findViewById(R.id.ydzt_btn1);
		btn_img1 = view.findViewById(R.id.btn_img1);
		btn_img2 = view.findViewById(R.id.btn_img2);

		ydzt = view.findViewById(R.id.ydzt);
		ydtp = view.findViewById(R.id.ydtp);
		yyzp = view.findViewById(R.id.yyzp);
		pxpy = view.findViewById(R.id.pxpy);
		bg_jyzzt = view.findViewById(R.id.bg_jyzzt);
		bg2_jyzzt = view.findViewById(R.id.bg2_jyzzt);
		bg_yzmc = view.findViewById(R.id.bg_yzmc);
		bg_pp = view.findViewById(R.id.bg_pp);
		bg_pxpy = view.findViewById(R.id.bg_pxpy);
		bg_yj = view.findViewById(R.id.bg_yj);
		bg_dh = view.findViewById(R.id.bg_dh);
		bg_addr = view.findViewById(R.id.bg_addr);
		bg_zffs = view.findViewById(R.id.bg_zffs);
		bg_fwlx = view.findViewById(R.id.bg_fwlx);

		bg_ydzt = view.findViewById(R.id.bg_ydzt);
		bg2_ydzt = view.findViewById(R.id.bg2_ydzt);

		yzmc = view.findViewById(R.id.yzmc);
		addr = view.findViewById(R.id.addr);
		dh = view.findViewById(R.id.dh);
		pp = view.findViewById(R.id.pp);
		yqbm = view.findViewById(R.id.yqbm);
		zffs = view.findViewById(R.id.zffs);
		fwlx = view.findViewById(R.id.fwlx);

		yqbmbg = view.findViewById(R.id.yqbmbg);

		// Each id listed here comes into handleMessage as msg.what, where the switch matches it.
		// An id added to the layout but left out of this list never reaches the switch.
		super.initOnClickListener(new int[] { R.id.btn1, R.id.btn2, R.id.bg_pp, R.id.bg_yj, R.id.bg_zffs, R.id.bg_fwlx, R.id.ydzt, R.id.bg_pxpy, R.id.bg2_jyzzt, R.id.bg2_ydzt, R.id.btn_sumit, R.id.hd2_jc_tipbtn, R.id.ydzt_btn2,
				R.id.ydzt_btn1, });

		// Every section starts hidden. Which ones come back depends on the hdid branch below, or
		// on a later btn1 or btn2 tap.
		bg_jyzzt.setVisibility(View.GONE);
		bg_yzmc.setVisibility(View.GONE);
		bg2_jyzzt.setVisibility(View.GONE);
		bg_pp.setVisibility(View.GONE);
		bg_pxpy.setVisibility(View.GONE);
		bg_yj.setVisibility(View.GONE);
		bg_dh.setVisibility(View.GONE);
		bg_addr.setVisibility(View.GONE);
		bg_zffs.setVisibility(View.GONE);
		bg_fwlx.setVisibility(View.GONE);
		bg_ydzt.setVisibility(View.GONE);
		bg2_ydzt.setVisibility(View.GONE);
		yqbmbg.setVisibility(View.GONE);

		yzmc.setText(info.get("name"));
		pp.setText(info.get("brandname"));
		addr.setText(info.get("addr"));
		zffs.setText(info.get("paytypename"));
		fwlx.setText(info.get("fwlsmc"));

		yqbm.setText(info.get("gastype"));

		// gastype and price are parallel comma lists. price needs at least as many entries as
		// gastype, or prices[i] throws. The price tag keeps the loaded value so submit can tell edits
		// apart.
		String[] gastypes = info.get("gastype").split(",");
		String[] prices = info.get("price").split(",");
		for (int i = 0; i < gastypes.length; i++) {
			View v = View.inflate(context, R.layout.adapter_addjyz_yqzl, null);
			((TextView) v.findViewById(R.id.yqzl_name)).setText(gastypes[i]);
			TextView yqzl_price = v.findViewById(R.id.yqzl_price);
			yqzl_price.setText(prices[i]);
			yqzl_price.setTag(prices[i]);
			yqbmbg.addView(v);
		}

		btn_img1.setImageResource(R.drawable.hd_jc_new_check_1);
		btn_img2.setImageResource(R.drawable.hd_jc_new_check_1);

		hd2_jc_tipbtn = view.findViewById(R.id.hd2_jc_tipbtn);

		// With no hdid, only the status choice is shown at first, and btn1 or btn2 reveals the
		// rest. With an hdid, only the sections named in wwchdbm are shown, and the status buttons
		// are never clicked for the user.
		if (CommonUtil.isEmpty(info.get("hdid"))) {
			bg_jyzzt.setVisibility(View.VISIBLE);
			// The loaded status is preselected, so only a tap changes it.
			view.findViewById("2".equals(info.get("jyzzt")) ? R.id.btn2 : R.id.btn1).performClick();
			hd2_jc_tipbtn.setVisibility(View.GONE);
		} else {
			hd2_jc_tipbtn.setVisibility(View.VISIBLE);
			// Codes are matched ignoring case, and unknown codes are skipped. Empty pieces, as
			// from "PP,,YJ" or a trailing comma, are also skipped. For example, "pp,YJ" shows
			// bg_pp, bg_yj and the price rows.
			String[] wwchdbm = info.get("wwchdbm").split(",");
			for (String code : wwchdbm) {
				if (CommonUtil.isEmpty(code)) {
					continue;
				}
				if ("PXPY".equalsIgnoreCase(code)) {
					bg_pxpy.setVisibility(View.VISIBLE);
				} else if ("YZMC".equalsIgnoreCase(code)) {
					bg_yzmc.setVisibility(View.VISIBLE);
				} else if ("PP".equalsIgnoreCase(code)) {
					bg_pp.setVisibility(View.VISIBLE);
				} else if ("YDZT".equalsIgnoreCase(code)) {
					bg_ydzt.setVisibility(View.VISIBLE);
					bg2_ydzt.setVisibility(View.VISIBLE);
				} else if ("FWLX".equalsIgnoreCase(code)) {
					bg_fwlx.setVisibility(View.VISIBLE);
				} else if ("ZFFS".equalsIgnoreCase(code)) {
					bg_zffs.setVisibility(View.VISIBLE);
				} else if ("YJ".equalsIgnoreCase(code)) {
					bg_yj.setVisibility(View.VISIBLE);
					yqbmbg.setVisibility(View.VISIBLE);
				} else if ("DH".equalsIgnoreCase(code)) {
					bg_dh.setVisibility(View.VISIBLE);
				} else if ("JYZZT".equalsIgnoreCase(code)) {
					bg_jyzzt.setVisibility(View.VISIBLE);
				} else if ("ADDR".equalsIgnoreCase(code)) {
					bg_addr.setVisibility(View.VISIBLE);
				}
			}
		}

		// Latitude goes first and longitude second, to match getBaiduUrl(y, x). The URL itself
		// puts x before y in center.
		String baiduUrl = getBaiduUrl(info.get("baiduy"), info.get("baidux"));
		Glide.with(context).load(YbgApp.getImgUrl(baiduUrl)).into(pxpy);

	}

	/**
	 * Builds a static map image URL centred on "x,y". It is 300 by 100 dp, turned to pixels with
	 * dip2px, at zoom 14.
	 */
	private String getBaiduUrl(String y, String x) {
		return "http://api.map.baidu.com/staticimage/v2?ak=YOUR_BAIDU_AK&mcode=666666&center=" + x + "," + y + "&width=" + CommonUtil.dip2px(context, 300.0F) + "&height="
				+ CommonUtil.dip2px(context, 100.0F) + "&zoom=14";
	}

	private LinearLayout yqbmbg;
	private View bg_pxpy;
	private View bg_jyzzt;
	private View bg2_jyzzt;
	private View bg_yzmc;
	private View bg_pp;
	private View bg_yj;
	private View bg_dh;
	private View bg_addr;
	private View bg_zffs;
	private View bg_fwlx;
	private View bg_ydzt;
	private View bg2_ydzt;

	private ImageView pxpy;
	private ImageView ydzt;
	private ImageView ydtp;
	private ImageView yyzp;

	private EditText yzmc;
	private EditText addr;
	private EditText dh;
	private TextView pp;
	private TextView yqbm;
	private TextView zffs;
	private ImageView btn_img1;
	private ImageView btn_img2;
	private TextView fwlx;

	private ImageView ydzt_btn2;
	private ImageView ydzt_btn1;

	private View hd2_jc_tipbtn;

	/**
	 * The view that the next picked picture goes into. It is set just before selectPic, and
	 * setImage reads it.
	 */
	private ImageView img;

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case R.id.bg2_ydzt:
			// The target is set before the picker opens, so setImage knows which photo slot to
			// fill.
			this.img = ydtp;
			super.selectPic();
			break;
		case R.id.bg2_jyzzt:
			this.img = yyzp;
			super.selectPic();
			break;
		case R.id.ydzt:
			// The tag starts as null, so the first tap takes the else branch and sets "0". After
			// that, each tap flips between "0" and "2".
			if ("0".equals(ydzt.getTag())) {
				ydzt.setTag("2");
				ydzt.setImageResource(R.drawable.hd_jc_ico2);
			} else {
				ydzt.setTag("0");
				ydzt.setImageResource(R.drawable.hd_jc_ico1);
			}
			break;
		case R.id.ydzt_btn1:
			// ydzt_btn1 and ydzt_btn2 act as a radio pair that can be cleared. Tapping the pressed
			// one clears the ydzt tag to "". Tapping the other one sets "0" or "2" and unpresses
			// its partner.
			if ("1".equals(ydzt_btn1.getTag())) {
				ydzt.setTag("");
				ydzt_btn2.setImageResource(R.drawable.hd2_jc_ico2_normal);
				ydzt_btn1.setImageResource(R.drawable.hd2_jc_ico1_normal);
				ydzt_btn1.setTag("0");
			} else {
				ydzt.setTag("0");
				ydzt_btn2.setImageResource(R.drawable.hd2_jc_ico2_normal);
				ydzt_btn1.setImageResource(R.drawable.hd2_jc_ico1_pressed);
				ydzt_btn1.setTag("1");
				ydzt_btn2.setTag("0");
			}
			break;
		case R.id.ydzt_btn2:
			if ("1".equals(ydzt_btn2.getTag())) {
				ydzt.setTag("");
				ydzt_btn2.setImageResource(R.drawable.hd2_jc_ico2_normal);
				ydzt_btn1.setImageResource(R.drawable.hd2_jc_ico1_normal);
				ydzt_btn2.setTag("0");
			} else {
				ydzt.setTag("2");
				ydzt_btn2.setImageResource(R.drawable.hd2_jc_ico2_pressed);
				ydzt_btn1.setImageResource(R.drawable.hd2_jc_ico1_normal);
				ydzt_btn2.setTag("1");
				ydzt_btn1.setTag("0");
			}
			break;
		case R.id.btn_sumit:
			// Login is required only when hdid is set. Without an hdid, the request goes ahead
			// whatever checklogined returns.
			if (!MainActivity.checklogined(context) && CommonUtil.isNotEmpty(info.get("hdid"))) {
				return;
			}
			{
				// unchanged stays true until some value is added to prm. If nothing changed, the user gets
				// a message and no request is made.
				boolean unchanged = true;
				Map<String, Object> prm = new HashMap<String, Object>();
				prm.put("uid", M.localInfo.getUid());
				prm.put("yzid", info.get("id"));

				// These tags hold the Bitmap objects set by setImage, and they are posted as form
				// values. ydzt is sent only together with a ydtp photo.
				if (ydtp.getTag() != null) {
					prm.put("ydtp", ydtp.getTag());
					prm.put("ydzt", ydzt.getTag());
					unchanged = false;
				}
				if (yyzp.getTag() != null) {
					prm.put("yyzp", yyzp.getTag());
					unchanged = false;
				}

				// The tag is null until btn1 or btn2 runs. With an hdid, it changes only if the
				// user taps them.
				if (bg_jyzzt.getTag() != null && !bg_jyzzt.getTag().equals(info.get("jyzzt"))) {
					if ("2".equals(bg_jyzzt.getTag()) && yyzp.getTag() == null) {
						MsgUtil.info(context, "暂停营业必须提供加油站照片!");
						return;
					}
					prm.put("jyzzt", bg_jyzzt.getTag() + "");
					unchanged = false;
				}
				// An empty name is never sent, so the name field cannot be cleared. The same holds
				// for addr below.
				if (CommonUtil.isNotEmpty(yzmc.getText() + "") && !info.get("name").equals(yzmc.getText() + "")) {
					prm.put("yzmc", yzmc.getText() + "");
					unchanged = false;
				}
				if (pp.getTag() != null && !pp.getTag().equals(info.get("brand"))) {
					prm.put("pp", pp.getTag());
					unchanged = false;
				}
				if (bg_pxpy.getTag() != null) {
					prm.put("pxpy", bg_pxpy.getTag() + "");
					unchanged = false;
				}
				// The phone is sent whenever it is non-empty, with no comparison against info.
				if (CommonUtil.isNotEmpty(dh.getText() + "")) {
					prm.put("dh", dh.getText() + "");
					unchanged = false;
				}
				if (CommonUtil.isNotEmpty(addr.getText() + "") && !info.get("addr").equals(addr.getText() + "")) {
					prm.put("addr", addr.getText() + "");
					unchanged = false;
				}

				// These tags are set only by zffs() and fwlx(), and they are compared with the
				// paytype and service codes in info.
				if (zffs.getTag() != null && !info.get("paytype").equals(zffs.getTag() + "")) {
					prm.put("zffs", zffs.getTag());
					unchanged = false;
				}

				if (fwlx.getTag() != null && !info.get("service").equals(fwlx.getTag() + "")) {
					prm.put("fwlx", fwlx.getTag());
					unchanged = false;
				}
				// changed prices only, as "name=price" joined with "&"
				StringBuffer sb = new StringBuffer();
				int childCount = yqbmbg.getChildCount();
				if (childCount > 0) {
					int j = 0;
					for (int i = 0; i < childCount; i++) {
						View row = yqbmbg.getChildAt(i);
						TextView yqzl_name = row.findViewById(R.id.yqzl_name);
						TextView yqzl_price = row.findViewById(R.id.yqzl_price);
						// A row is sent when its text is non-empty and differs from its tag. For
						// example, a row "92#" with tag "7.5" and text "7.8", next to an unchanged
						// "95#" row, gives yj = "92#=7.8". Rows made by the YqzlDialog callback
						// have no tag, so "null" never matches, and any price typed there is sent.
						if (CommonUtil.isNotEmpty(yqzl_price.getText() + "")) {
							if (!(yqzl_price.getTag() + "").equals(yqzl_price.getText() + "")) {
								if (j++ > 0) {
									sb.append("&");
								}
								sb.append(yqzl_name.getText() + "=" + yqzl_price.getText());
							}
						}
					}

				}

				if (CommonUtil.isNotEmpty(sb.toString())) {
					prm.put("yj", sb.toString());
					unchanged = false;
				}

				if (unchanged) {
					MsgUtil.info(context, "未修改任何信息!");
					return;
				}

				HttpUtil.postForm(YbgApp.baseUrl + "util/upfile?className=appHdService&method=YBGHD_createJyzjc", prm, new HttpHandler(context, "正在提交...") {
					@Override
					public void onSuccess(JSONArray json) {
						if (json.length() > 0) {
							try {
								// The first object in the reply is added to info before info is
								// passed to the success screen. This fragment is then removed.
								info.add(new LJJson(json.getJSONObject(0)));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						JyzJcStep11NewFragment.this.context.jumpLJActivity(JyzJcSuccessFragment.class, info);
						remove();
					}
				});

			}
			break;
		case R.id.bg_pxpy:
			context.jumpLJActivity(JyzJcStep113Fragment.class, info);
			break;
		case R.id.btn1:
			// Status "1" shows every edit section and hides the status photo.
			bg_jyzzt.setTag("1");
			btn_img1.setImageResource(R.drawable.hd_jc_new_check_2);
			btn_img2.setImageResource(R.drawable.hd_jc_new_check_1);
			bg_yzmc.setVisibility(View.VISIBLE);
			bg2_jyzzt.setVisibility(View.GONE);
			bg_pp.setVisibility(View.VISIBLE);
			bg_pxpy.setVisibility(View.VISIBLE);
			bg_yj.setVisibility(View.VISIBLE);
			bg_dh.setVisibility(View.VISIBLE);
			bg_addr.setVisibility(View.VISIBLE);
			bg_zffs.setVisibility(View.VISIBLE);
			bg_fwlx.setVisibility(View.VISIBLE);
			bg_ydzt.setVisibility(View.VISIBLE);
			bg2_ydzt.setVisibility(View.VISIBLE);
			yqbmbg.setVisibility(View.VISIBLE);
			break;
		case R.id.btn2:
			// Status "2" shows only the status photo. Submit then requires that photo before it
			// posts.
			bg_jyzzt.setTag("2");
			btn_img1.setImageResource(R.drawable.hd_jc_new_check_1);
			btn_img2.setImageResource(R.drawable.hd_jc_new_check_2);
			bg2_jyzzt.setVisibility(View.VISIBLE);
			bg_yzmc.setVisibility(View.GONE);
			bg_pp.setVisibility(View.GONE);
			bg_pxpy.setVisibility(View.GONE);
			bg_yj.setVisibility(View.GONE);
			bg_dh.setVisibility(View.GONE);
			bg_addr.setVisibility(View.GONE);
			bg_zffs.setVisibility(View.GONE);
			bg_fwlx.setVisibility(View.GONE);
			bg_ydzt.setVisibility(View.GONE);
			bg2_ydzt.setVisibility(View.GONE);
			yqbmbg.setVisibility(View.GONE);
			break;
		case R.id.hd2_jc_tipbtn:
			new Hd2jctipDialog(context).show();
			break;
		case R.id.bg_yj:
			// The choice list comes from the first station that MapFragment loaded. So the map
			// must have loaded stations before this dialog can open.
			if (CommonUtil.isEmpty(MapFragment.mapjyz)) {
				MsgUtil.info(context, "请先在地图页加载附近加油站!");
				return;
			}

			// The list is built once and kept, so the user's earlier checks survive when the
			// dialog is reopened.
			if (CommonUtil.isEmpty(yqzllist)) {
				String zzyqzl = MapFragment.mapjyz.get(0).get("zzyqzl");
				String[] yqzls = zzyqzl.split(",");

				String gastype = info.get("gastype");

				for (String yqzl : yqzls) {
					LJJson json = new LJJson();
					json.put("text", yqzl);
					// Both sides are wrapped in commas, so only whole entries match. With gastype
					// "92#,95#", the entry "95#" matches ",95#,", but "9" would not match.
					if (("," + gastype + ",").indexOf("," + yqzl + ",") > -1) {
						json.put("checked", 1);
					}
					yqzllist.add(json);
				}
			}
			new YqzlDialog(context, yqzllist, new LJDo() {

				@Override
				public void toDo(View v) {
					// The rows are rebuilt only from checked entries. They get a name but no price
					// text or tag, so any prices shown before are dropped.
					yqbmbg.removeAllViews();
					StringBuffer sb = new StringBuffer();
					int j = 0;
					for (LJJson json : yqzllist) {
						if (json.getInt("checked") == 1) {
							if (j++ > 0) {
								sb.append(",");
							}
							sb.append(json.get("text"));
							View v1 = View.inflate(context, R.layout.adapter_addjyz_yqzl, null);
							((TextView) v1.findViewById(R.id.yqzl_name)).setText(json.get("text"));
							yqbmbg.addView(v1);
						}
					}
					yqbm.setText(sb.toString());
				}
			}).show();
			break;
		case R.id.bg_pp:
			new YzppDialog(context, new LJDo() {

				@Override
				public void toDo(View v) {
					// Only a tap whose tag is a YzppAdapter.Holder is taken. The code goes in the
					// tag, where submit compares it with the brand in info.
					Object obj = v.getTag();
					if (obj instanceof YzppAdapter.Holder) {
						LJJson json = ((YzppAdapter.Holder) obj).info;
						pp.setText(json.get("codename"));
						pp.setTag(json.get("code"));
					}
				}
			}).show();
			break;
		case R.id.bg_fwlx:
			context.jumpLJActivity(JyzJcStep115Fragment.class, info);
			break;
		case R.id.bg_zffs:
			context.jumpLJActivity(JyzJcStep1151Fragment.class, info);
			break;
		}
	}

	/**
	 * The type choices for the bg_yj dialog. Each entry has "text" and, when ticked, "checked" =
	 * 1.
	 */
	private List<LJJson> yqzllist = new ArrayList<LJJson>();

	/**
	 * The image load is posted through handler. The tag "baiduy,baidux" is set at once and is
	 * later sent as pxpy.
	 */
	public void pxpy(final String baidux, final String baiduy, String addr) {
		// Only the image load is posted to the handler. The tag below is set at once, before the
		// image shows.
		handler.post(new Runnable() {
			public void run() {
				Glide.with(context).load(YbgApp.getImgUrl(getBaiduUrl(baiduy, baidux)) + "&").into(pxpy);
			}
		});

		this.bg_pxpy.setTag(baiduy + "," + baidux);
	}

	/**
	 * Stores the service code in the tag, where submit compares it with info "service". The name
	 * is only displayed.
	 */
	public void fwlx(String fwlsdm, String fwlsmc) {
		this.fwlx.setText(fwlsmc);
		this.fwlx.setTag(fwlsdm);
	}

	/**
	 * Stores the payment code in the tag, where submit compares it with info "paytype".
	 */
	public void zffs(String paytype, String paytypename) {
		this.zffs.setText(paytypename);
		this.zffs.setTag(paytype);
	}

	@Override
	public void setImage(Bitmap bitmap, String savePicPath) {
		// A picture that arrives before any slot was chosen is dropped. Otherwise the Bitmap fills
		// the view and becomes its tag for submit.
		if (img != null) {
			img.setImageBitmap(bitmap);
			img.setTag(bitmap);
		}
	}

	@Override
	public int getLayoutViewId() {
		return R.layout.fragment_jyzjc_step1_1_new;
	}

}
