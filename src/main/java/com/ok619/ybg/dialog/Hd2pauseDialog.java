/*
 * Bottom-anchored full-screen dialog in which the user picks a pause length of 30, 60 or 120
 * minutes, or types a number of hours. Submitting posts YBG_createYqjgZtLog with the uid, the
 * station id from info, yqbm and the minutes. On success it runs ljdo with the tapped button and
 * then closes. The option listener and the submit handler share zt_minute, which the submit
 * handler recomputes from the hour field when that field is shown. Tapping the background closes
 * the dialog without posting.
 */
package com.ok619.ybg.dialog;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.ok619.ybg.R;
import com.ok619.ybg.YbgApp;
import com.ok619.ybg.util.M;

import java.util.HashMap;
import java.util.Map;

import net.garderio.base.LJActivity;
import net.garderio.base.LJDo;
import net.garderio.base.http.HttpHandler;
import net.garderio.bean.LJJson;
import net.garderio.util.CommonUtil;
import net.garderio.util.MsgUtil;

import org.json.JSONArray;

public class Hd2pauseDialog extends Dialog {
	private TextView text1 ;
	private TextView text2 ;
	private TextView text3 ;
	private TextView text4 ;
	private EditText hour ;
	/**
	 * Minutes chosen so far; 0 means nothing valid is chosen, and submit refuses it.
	 */
	private int zt_minute = 0  ;
    public Hd2pauseDialog(final LJActivity context, final LJJson info, final String yqbm, final LJDo ljdo) {
		super(context, R.style.Dialog_Fullscreen  );	
		setContentView( R.layout.dialog_hd2pause );
		Window window =this.getWindow();
		window.setGravity(Gravity.BOTTOM); //可设置dialog的位置
		window.setWindowAnimations(R.style.mystyle); // 添加动画
		text1 = findViewById(R.id.text1);
		text2 = findViewById(R.id.text2);
		text3 = findViewById(R.id.text3);
		text4 = findViewById(R.id.text4);
		hour = findViewById(R.id.hour) ;
		// Every option is re-enabled first and the chosen one is disabled, so the disabled option
		// marks the current choice.
		View.OnClickListener  click =   new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				text1.setEnabled(true);
				text2.setEnabled(true);
				text3.setEnabled(true);
				text4.setEnabled(true);
				hour.setVisibility(View.GONE);
				if (text1.getId() == view.getId()) {
					text1.setEnabled(false);
					zt_minute = 30;
				}
				else if (text2.getId() == view.getId()) {
					text2.setEnabled(false);
					zt_minute = 60;
				}
				else if (text3.getId() == view.getId()) {
					text3.setEnabled(false);
					zt_minute = 120;
				}
				else {
					zt_minute = 0;
					text4.setEnabled(false);
					hour.setVisibility(View.VISIBLE);
				}
			}
		} ;
		text1.setOnClickListener(click);
		text2.setOnClickListener(click);
		text3.setOnClickListener(click);
		text4.setOnClickListener(click);
		findViewById(R.id.bg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                dismiss();
			}
		}) ;
		findViewById(R.id.btn1).setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The typed value is read only when the custom field is visible, so a preset
				// choice ignores leftover text.
				if(hour.getVisibility() == View.VISIBLE){
                    String minute = hour.getText()+"" ;
                    if(CommonUtil.isNotEmpty(minute)){
                        // Hours are converted to minutes, e.g. 2 becomes 120; a number too long
                        // to read counts as none.
                        try {
                            zt_minute = Integer.parseInt(minute) * 60  ;
                        } catch (NumberFormatException e) {
                            zt_minute = 0 ;
                        }
                    }
                }
                // This also rejects typed values of zero or below, for example "0" gives 0
                // minutes.
                if(zt_minute<=0){
                    MsgUtil.info(context,"请选择暂停时间!");
                    return ;
                }
                Map<String, String> map = new HashMap<String, String>() ;
                map.put("uid", M.localInfo.getUid()) ; 
                // The station id comes from the "id" key of the info passed in.
                map.put("jyzid",info.get("id") ) ;
                map.put("yqbm",yqbm) ;
                map.put("zt_minute", zt_minute+"") ;
                YbgApp.post("YBG_createYqjgZtLog", map, new HttpHandler(context, "正在提交.."){
					@Override
					public void onSuccess(JSONArray result) { 
						// The callback runs before dismissing, and only after the server reports
						// success.
						if(ljdo!=null) ljdo.toDo(v) ;
						Hd2pauseDialog.this.dismiss() ;
					}
	            });
            }
        });
	}
 
  
   
  
}
