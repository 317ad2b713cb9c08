/*
 * Lets the user type a free-text correction for the station in info and post it to the same
 * endpoint as the step 1.1 form. The text goes under "other", and an empty text is rejected with a
 * message. The send_to_talk row is a switch that flips an icon and a "0"/"1" tag.
 */
package com.ok619.ybg.fragment;

import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.ok619.ybg.R;
import com.ok619.ybg.YbgApp;
import com.ok619.ybg.util.M;

import java.util.HashMap;
import java.util.Map;

import net.garderio.base.LJDo;
import net.garderio.base.LJFragment;
import net.garderio.base.http.HttpHandler;
import net.garderio.base.http.HttpUtil;
import net.garderio.util.CommonUtil;
import net.garderio.util.MsgUtil;

import org.json.JSONArray;

public class JyzJcStep12Fragment extends LJFragment {

	@Override
	public void initUI() {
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

					// Appending "" turns the editor text into a String, so an empty field gives ""
					// and is caught by isEmpty.
					String jc_texttext = jc_text.getText() + "";
					if (CommonUtil.isEmpty(jc_texttext)) {
						MsgUtil.info(context, "请输入纠错内容!");
					} else {

						Map<String, Object> prm = new HashMap<String, Object>();
						prm.put("uid", M.localInfo.getUid());
						prm.put("yzid", info.get("id"));
						prm.put("other", jc_texttext);

						HttpUtil.postForm(YbgApp.baseUrl + "util/upfile?className=appHdService&method=YBGHD_createJyzjc", prm, new HttpHandler(context, "正在提交...") {
							@Override
							public void onSuccess(JSONArray json) {
								JyzJcStep12Fragment.this.context.jumpLJActivity(JyzJcSuccessFragment.class, info);
								remove();
							}
						});

					}
				}
			});
		}

		jc_text = view.findViewById(R.id.jc_text);

		send_to_talk_ico = view.findViewById(R.id.send_to_talk_ico);
		// The tag must start as "0" so that the first tap turns the switch on.
		send_to_talk_ico.setTag("0");

		super.initOnClickListener(new int[] { R.id.send_to_talk, });
	}

	private EditText jc_text;

	private ImageView send_to_talk_ico;

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {

		case R.id.send_to_talk:
			// "0".endsWith(tag) is true for "0" and also for "". An empty tag therefore also
			// switches on, and any other value switches off.
			if ("0".endsWith(send_to_talk_ico.getTag() + "")) {
				send_to_talk_ico.setImageResource(R.drawable.switch_on);
				send_to_talk_ico.setTag("1");
			} else {
				send_to_talk_ico.setImageResource(R.drawable.switch_off);
				send_to_talk_ico.setTag("0");
			}
			break;
		}
	}

	@Override
	public int getLayoutViewId() {
		return R.layout.fragment_jyzjc_step1_2;
	}

}
