/*
 * Shows a small popup for one station record: it loads the current user's balance from the server
 * while offering four links that open further screens for that record. A single shared click
 * listener routes each link by view id and then always closes the dialog. The balance request runs
 * asynchronously after the layout is set up, so the money label stays blank until the response
 * arrives.
 */
package com.ok619.ybg.dialog;

import android.app.Dialog;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.ok619.ybg.R;
import com.ok619.ybg.YbgApp;
import com.ok619.ybg.fragment.HdGetLogFragment;
import com.ok619.ybg.fragment.HdMoneyLogFragment;
import com.ok619.ybg.fragment.JyzJcStep1Fragment;
import com.ok619.ybg.util.M;

import java.util.HashMap;
import java.util.Map;

import net.garderio.base.LJActivity;
import net.garderio.base.http.HttpHandler;
import net.garderio.bean.LJJson;
import net.garderio.util.CommonUtil;

import org.json.JSONArray;

public class HditemDialog extends Dialog {

	/**
	 * Only buttons 1, 3 and 4 are kept as fields because they get underlined; button 2 is looked
	 * up only to attach the listener.
	 */
	private TextView item_money,item_btn_1,item_btn_3,item_btn_4;
	
	public HditemDialog(final LJActivity activity,final LJJson jyz){
		super(activity, R.style.Dialog_Normal);
		setContentView(R.layout.dialog_hditem);
		
		item_money=findViewById(R.id.item_money);
		item_btn_1=findViewById(R.id.item_btn_1);
		item_btn_3=findViewById(R.id.item_btn_3);
		item_btn_4=findViewById(R.id.item_btn_4);
		
		// setFlags replaces every existing paint flag with just the underline flag, rather than
		// adding it.
		item_btn_1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		item_btn_3.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		item_btn_4.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		this.findViewById(R.id.closebtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		
		final View.OnClickListener click=new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.item_btn_1:
					new Hditem2Dialog(activity, jyz).show();
					break;
				case R.id.item_btn_2:activity.jumpLJActivity(JyzJcStep1Fragment.class, jyz);
					break;
				case R.id.item_btn_3:
					activity.jumpLJActivity(HdMoneyLogFragment.class, jyz);
					break;
				case R.id.item_btn_4:activity.jumpLJActivity(HdGetLogFragment.class, jyz);
					break;
				default:
					break;
				}
				// Runs for every id, including unknown ones, so any tap closes this dialog after
				// the next screen or dialog is started.
				dismiss();
				
			}
		};
		this.findViewById(R.id.item_btn_1).setOnClickListener(click);
		this.findViewById(R.id.item_btn_2).setOnClickListener(click);
		this.findViewById(R.id.item_btn_3).setOnClickListener(click);
		this.findViewById(R.id.item_btn_4).setOnClickListener(click);
		
		Map<String, String> map=new HashMap<String, String>();
		map.put("uid", M.localInfo.getUid());
		// The request is keyed only by the logged-in user's uid; jyz is not sent.
		YbgApp.post("YBG_getVipYe", map, new HttpHandler(null,"加载中...") {

			@Override
			public void onSuccess(JSONArray arr) {
				try {
					// An empty array or a missing field throws here and is only printed, so the
					// label keeps its layout text.
					LJJson json=new LJJson(arr.getJSONObject(0));
					item_money.setText("余额:"+CommonUtil.format(json.get("ye")));
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
