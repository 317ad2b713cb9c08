/*
 * Step-by-step guide dialog: btn copies a fixed name to the clipboard, and each tap on item2_btn
 * moves to the next step. Index 2 shows the second image; index 3 shows the third image and
 * relabels the button. At index 4 and above it opens WeChat and closes. The hint arrows and the
 * copy button are hidden from the first tap on.
 */
package com.ok619.ybg.dialog;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ok619.ybg.R;
import com.ok619.ybg.YbgApp;

import net.garderio.base.LJActivity;
import net.garderio.bean.LJJson;
import net.garderio.util.MsgUtil;

public class Hditem2Dialog extends Dialog {
    private ImageView item2_img ;
    /**
     * Step counter starting at 1, the first screen with the arrows and copy link.
     */
    private int index = 1 ;
    private ImageView item2_img_up ;
    private ImageView item2_img_down ;
    private TextView btn ;
    private TextView item2_btn ;
	public Hditem2Dialog( final LJActivity context, LJJson json) {
		super(context, R.style.Dialog_Normal );	
		setContentView(R.layout.dialog_hditem2);
		item2_img = findViewById(R.id.item2_img) ;
		item2_img.setVisibility(View.GONE);
		item2_img_up = findViewById(R.id.item2_img_up) ;
		item2_img_down = findViewById(R.id.item2_img_down) ;
		item2_btn = findViewById(R.id.item2_btn) ;
		btn = findViewById(R.id.btn) ;
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipboardManager cm = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
			    // The copied text is this fixed string, not a value from the json argument.
			    ClipData mClipData = ClipData.newPlainText("Label","sampleaccount");
			    cm.setPrimaryClip(mClipData);
			    MsgUtil.info(context,"名称已复制!");	
			}
		}) ;
		btn.getPaint().setFlags(Paint. UNDERLINE_TEXT_FLAG ); //下划线
		item2_btn.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				index ++ ;
				// On the fourth tap the dialog closes, but the view updates below still run on it.
				if(index>3){ //跳转微信
					YbgApp.goToWeixin(context);
					dismiss();
				}
				btn.setVisibility(View.GONE);
				item2_img_up.setVisibility(View.GONE);
				item2_img_down.setVisibility(View.GONE);
				item2_img.setVisibility(View.VISIBLE) ;
				if(index==2){
					item2_img.setImageResource(R.drawable.hd_item2_bg2);
				}else{
					item2_img.setImageResource(R.drawable.hd_item2_bg3);
					item2_btn.setText("立即关注");
				}
			}
		}) ;
	}


}
