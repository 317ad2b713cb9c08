package com.ok619.ybg.dialog;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ok619.ybg.R;
import com.ok619.ybg.YbgApp;
import com.ok619.ybg.util.M;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.garderio.base.LJActivity;
import net.garderio.base.LJDo;
import net.garderio.base.http.HttpHandler;
import net.garderio.bean.LJJson;
import net.garderio.util.CommonUtil;
import net.garderio.util.DateUtil;
import net.garderio.util.MsgUtil;

import org.json.JSONArray;

/**
 * Bottom dialog where the logged-in user adds an offer to station jyz. type is "cq" (long-term)
 * or "ls" (temporary; it needs an end date, picked with UserYhhdDateDialog). Submit saves it with
 * YBG_saveUserYhhd (uid, jyzid, yhtype, content, jssj). After a successful save the submit button
 * is handed to the callback, tagged with an LJJson of the station fields the next search would
 * return: user_<type>yh, user_<type>yh_uid, user_<type>yh_yhm, user_<type>yh_readcount,
 * user_<type>yh_tjsj and user_<type>yh_jssj ("yyyy-MM-dd HH:mm:ss"), then the dialog closes.
 */
public class UserYhhdDialog extends Dialog {

	private static final String FULL = "yyyy-MM-dd HH:mm:ss";

	private EditText content;
	private TextView jssj;

	public UserYhhdDialog(final LJActivity context, final String type, final LJJson jyz, final LJDo lj) {
		super(context, R.style.Dialog_Fullscreen);
		setContentView(R.layout.dialog_useryhhd);
		Window window = this.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		final boolean ls = "ls".equals(type);

		content = findViewById(R.id.content);
		jssj = findViewById(R.id.jssj);
		((TextView) findViewById(R.id.title)).setText(ls ? "添加临时优惠" : "添加长期优惠");
		((TextView) findViewById(R.id.jyzmc)).setText(jyz.get("name"));
		((TextView) findViewById(R.id.tip)).setText(ls ? "临时优惠到截止日期后不再显示。" : "长期优惠没有截止日期，会一直显示在该加油站下。");

		View jssjbg = findViewById(R.id.jssjbg);
		if (ls) {
			jssjbg.setVisibility(View.VISIBLE);
			jssjbg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new UserYhhdDateDialog(context, new LJDo() {
						@Override
						public void toDo(View view) {
							// The picker gives "yyyy-M-d" or "yyyy-MM-dd"; it is shown zero-padded.
							Date date = DateUtil.toDate(view.getTag() + "", "yyyy-MM-dd");
							if (date != null) {
								jssj.setText(DateUtil.formateDate(date, "yyyy-MM-dd"));
							}
						}
					}).show();
				}
			});
		} else {
			jssjbg.setVisibility(View.GONE);
		}

		View.OnClickListener close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
		findViewById(R.id.bg).setOnClickListener(close);
		findViewById(R.id.cancelbtn).setOnClickListener(close);

		findViewById(R.id.submitbtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				final String text = (content.getText() + "").trim();
				if (CommonUtil.isEmpty(text)) {
					MsgUtil.info(context, "请输入优惠内容!");
					return;
				}
				String end = "";
				if (ls) {
					String day = jssj.getText() + "";
					if (CommonUtil.isEmpty(day)) {
						MsgUtil.info(context, "请选择截止日期!");
						return;
					}
					end = day + " 23:59:59";
				}
				final String jssjValue = end;
				final String uid = M.localInfo.getUid();

				Map<String, String> map = new HashMap<String, String>();
				map.put("uid", uid);
				map.put("jyzid", jyz.get("id"));
				map.put("yhtype", type);
				map.put("content", text);
				map.put("jssj", jssjValue);
				YbgApp.post("YBG_saveUserYhhd", map, new HttpHandler(context, "正在提交...") {
					@Override
					public void onSuccess(JSONArray array) {
						String p = "user_" + type + "yh";
						LJJson yhj = new LJJson();
						yhj.put(p, text);
						yhj.put(p + "_uid", uid);
						yhj.put(p + "_yhm", M.localInfo.getYhm());
						yhj.put(p + "_readcount", "0");
						yhj.put(p + "_tjsj", DateUtil.formateDate(FULL));
						yhj.put(p + "_jssj", jssjValue);
						if (lj != null) {
							v.setTag(yhj);
							lj.toDo(v);
						}
						dismiss();
					}
				});
			}
		});
	}
}
