package com.ok619.ybg.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ok619.ybg.R;
import com.ok619.ybg.YbgApp;
import com.ok619.ybg.adapter.YzppAdapter;

import java.util.HashMap;
import java.util.Map;

import net.garderio.base.LJActivity;
import net.garderio.base.LJDo;
import net.garderio.base.http.HttpHandler;
import net.garderio.bean.LJJson;
import net.garderio.util.CommonUtil;

import org.json.JSONArray;

/**
 * Brand picker. The brands come from queryDict with versiontype YZPP ({code, codename}). A row tap
 * hands the row view to the callback, whose tag is a YzppAdapter.Holder (holder.info is the brand
 * item), and closes the dialog.
 */
public class YzppDialog extends Dialog {

	public YzppDialog(final LJActivity context, final LJDo ljdo) {
		super(context, R.style.Dialog_Normal);
		setContentView(R.layout.dialog_yzpp);

		final TextView empty = findViewById(R.id.empty);
		final ListView listview = findViewById(R.id.listview);
		final YzppAdapter adapter = new YzppAdapter(context);
		listview.setAdapter(adapter);
		listview.setEmptyView(empty);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (ljdo != null) {
					ljdo.toDo(view);
				}
				dismiss();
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

		Map<String, String> map = new HashMap<String, String>();
		map.put("versiontype", "YZPP");
		YbgApp.post("queryDict", map, new HttpHandler(context, "正在加载...") {
			@Override
			public void onSuccess(JSONArray array) {
				try {
					adapter.getListData().clear();
					for (int i = 0; i < array.length(); i++) {
						LJJson item = new LJJson(array.getJSONObject(i));
						// Only brand entries; an item without a group is taken as one.
						String group = item.get("visiontype");
						if (CommonUtil.isNotEmpty(group) && !"YZPP".equalsIgnoreCase(group)) {
							continue;
						}
						adapter.getListData().add(item);
					}
					adapter.notifyDataSetChanged();
					if (adapter.getCount() == 0) {
						empty.setText("未找到品牌信息");
					}
				} catch (Exception e) {
					onFailure(e);
				}
			}

			@Override
			public void onFailure(String msg) {
				empty.setText("品牌加载失败");
				super.onFailure(msg);
			}
		});
	}
}
