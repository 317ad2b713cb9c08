package com.ok619.ybg.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ok619.ybg.R;
import com.ok619.ybg.adapter.YqzlAdapter;

import java.util.List;

import net.garderio.base.LJActivity;
import net.garderio.base.LJDo;
import net.garderio.bean.LJJson;

/**
 * Fuel-type picker. Each item of the given list is an LJJson {text, checked}; checked is the int
 * 1 (on) or 0/absent (off), as YqzlAdapter reads and writes it. A row tap (or the row's switch)
 * toggles the item in place, so the caller's list holds the choice. The confirm button runs the
 * callback with the button view and closes; the caller then reads "checked" from its own list.
 */
public class YqzlDialog extends Dialog {

	public YqzlDialog(final LJActivity context, final List<LJJson> list, final LJDo ljdo) {
		super(context, R.style.Dialog_Normal);
		setContentView(R.layout.dialog_yqzl);

		ListView listview = findViewById(R.id.listview);
		final YqzlAdapter adapter = new YqzlAdapter(context);
		adapter.addData(list);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object tag = view.getTag();
				if (tag instanceof YqzlAdapter.Holder) {
					LJJson info = ((YqzlAdapter.Holder) tag).info;
					info.put("checked", info.getInt("checked") == 1 ? 0 : 1);
					adapter.notifyDataSetChanged();
				}
			}
		});

		View.OnClickListener close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
		findViewById(R.id.closebtn).setOnClickListener(close);
		findViewById(R.id.cancelbtn).setOnClickListener(close);

		findViewById(R.id.okbtn).setOnClickListener(new View.OnClickListener() {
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
