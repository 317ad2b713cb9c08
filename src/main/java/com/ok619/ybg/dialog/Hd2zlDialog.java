package com.ok619.ybg.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ok619.ybg.R;

import net.garderio.base.LJActivity;
import net.garderio.base.LJDo;
import net.garderio.bean.LJJson;
import net.garderio.util.CommonUtil;

/**
 * Offer to become the attendant of the station in info (name, addr, brand). The apply button runs
 * the callback with the button view and closes; close and "later" only close.
 */
public class Hd2zlDialog extends Dialog {

	public Hd2zlDialog(final LJActivity context, final LJJson info, final LJDo ljdo) {
		super(context, R.style.Dialog_Normal);
		setContentView(R.layout.dialog_hd2zl);

		LJJson jyz = info != null ? info : new LJJson();
		((TextView) findViewById(R.id.jyzmc)).setText(jyz.get("name"));
		TextView addr = findViewById(R.id.addr);
		if (CommonUtil.isNotEmpty(jyz.get("addr"))) {
			addr.setText(jyz.get("addr"));
		} else {
			addr.setVisibility(View.GONE);
		}
		ImageView img = findViewById(R.id.img);
		if (CommonUtil.isNotEmpty(jyz.get("brand"))) {
			CommonUtil.setYzppImg(context, img, jyz.get("brand"));
		}

		View.OnClickListener close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
		findViewById(R.id.closebtn).setOnClickListener(close);
		findViewById(R.id.cancelbtn).setOnClickListener(close);
		findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ljdo != null) {
					ljdo.toDo(v);
				}
				dismiss();
			}
		});
	}
}
