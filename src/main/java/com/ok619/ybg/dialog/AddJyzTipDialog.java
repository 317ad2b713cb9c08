package com.ok619.ybg.dialog;

import android.app.Dialog;
import android.view.View;

import com.ok619.ybg.R;

import net.garderio.base.LJActivity;

/**
 * Notice that a submitted station was received, shown on the given activity (which must still be
 * alive, e.g. MainActivity.main, since the submitting screen closes right after). Its buttons
 * only close it.
 */
public class AddJyzTipDialog extends Dialog {

	public AddJyzTipDialog(LJActivity context) {
		super(context, R.style.Dialog_Normal);
		setContentView(R.layout.dialog_addjyz_tip);

		View.OnClickListener close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
		findViewById(R.id.closebtn).setOnClickListener(close);
		findViewById(R.id.okbtn).setOnClickListener(close);
	}
}
