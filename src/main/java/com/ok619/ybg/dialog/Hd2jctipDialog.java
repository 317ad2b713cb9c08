package com.ok619.ybg.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.ok619.ybg.R;

import net.garderio.base.LJActivity;

/**
 * How a station correction works, opened from the tip button of the correction form. Both the
 * close icon and the button only close.
 */
public class Hd2jctipDialog extends Dialog {

	private static final String TIP = "1. 请在加油站现场核实后再提交纠错，页面中列出的是本次活动需要核对的项目。\n"
			+ "2. 只修改与实际情况不符的项目，未修改的项目不会提交；什么都没改时无法提交。\n"
			+ "3. 油价请按加油机上的实际价格填写，照片须为现场拍摄。\n"
			+ "4. 加油站暂停或停止营业时，只需选择营业状态并上传现场照片。\n"
			+ "5. 纠错经核实有效后可获得红包奖励，领取情况可在余额记录中查看。";

	public Hd2jctipDialog(final LJActivity context) {
		super(context, R.style.Dialog_Normal);
		setContentView(R.layout.dialog_hd2jctip);

		((TextView) findViewById(R.id.content)).setText(TIP);
		View.OnClickListener close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
		findViewById(R.id.closebtn).setOnClickListener(close);
		findViewById(R.id.btn1).setOnClickListener(close);
	}
}
