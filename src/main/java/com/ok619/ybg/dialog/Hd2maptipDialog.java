/*
 * Shows a dialog whose btn1 runs the optional callback with the clicked view and then dismisses
 * the dialog. The closebtn does not dismiss; it flips a "0"/"1" flag stored under this class's
 * simple name and switches ico1 between its normal and pressed images to match.
 */
package com.ok619.ybg.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.ok619.ybg.R;

import net.garderio.base.LJDo;
import net.garderio.util.SpUtil;

public class Hd2maptipDialog extends Dialog {

	public Hd2maptipDialog(Context context, final LJDo ljDo) {
		super(context, R.style.Dialog_Normal);

		setContentView(R.layout.dialog_hd2maptip);
		findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null callback is allowed; the button then only closes the dialog.
				if(ljDo != null){
					ljDo.toDo(v);
				}
				dismiss();
			}
		});
		final ImageView ico1 = findViewById(R.id.ico1);
		findViewById(R.id.closebtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Anything other than "1", including a missing value, counts as off, so the first
				// press stores "1" and shows the pressed icon.
				if("1".equals(SpUtil.instance().getSp(Hd2maptipDialog.class.getSimpleName()))){
					ico1.setImageResource(R.drawable.hd2_maptip_ico1_normal);
					SpUtil.instance().saveSp(Hd2maptipDialog.class.getSimpleName(), "0");
				}else{
					ico1.setImageResource(R.drawable.hd2_maptip_ico1_pressed);
					SpUtil.instance().saveSp(Hd2maptipDialog.class.getSimpleName(), "1");
				}
			}
		});
	}
}
