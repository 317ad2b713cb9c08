package com.ok619.ybg.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ok619.ybg.R;
import com.ok619.ybg.adapter.YhhdAdapter;

import net.garderio.base.LJActivity;
import net.garderio.bean.LJJson;
import net.garderio.util.CommonUtil;

/**
 * Every activity of one station: the rows of its "yhhdjson" (yhtype_name, gxsj, yhsm), as
 * CommonUtil.getYhhdJson reads them, under the station's name.
 */
public class YhhdDialog extends Dialog {

	public YhhdDialog(final LJActivity context, final LJJson jyz) {
		super(context, R.style.Dialog_Normal);
		setContentView(R.layout.dialog_yhhd);

		LJJson info = jyz != null ? jyz : new LJJson();
		TextView name = findViewById(R.id.name);
		if (CommonUtil.isNotEmpty(info.get("name"))) {
			name.setText(info.get("name"));
		} else {
			name.setVisibility(View.GONE);
		}

		findViewById(R.id.closebtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		ListView listview = findViewById(R.id.listview);
		YhhdAdapter adapter = new YhhdAdapter(context);
		adapter.addData(CommonUtil.getYhhdJson(info));
		listview.setAdapter(adapter);
		// The empty text shows only when the station has no activity.
		listview.setEmptyView(findViewById(R.id.empty));
	}
}
