package com.ok619.ybg.dialog;

import android.app.Dialog;
import android.view.View;

import com.ok619.ybg.R;
import com.ok619.ybg.fragment.AddJyzLogFragment;

import net.garderio.base.LJActivity;

/**
 * Notice that a submitted station was received, shown on the given activity (which must still be
 * alive, e.g. MainActivity.main, since the submitting screen closes right after). "查看提交记录"
 * opens the submission log; the other buttons only close.
 */
public class AddJyzTipDialog extends Dialog {

	public AddJyzTipDialog(final LJActivity context) {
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
		findViewById(R.id.logbtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				context.jumpLJActivity(AddJyzLogFragment.class);
			}
		});
	}
}
