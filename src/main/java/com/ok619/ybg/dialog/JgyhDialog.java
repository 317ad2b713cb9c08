/*
 * Builds a popup listing entries derived from a station record and the yqbm code, with an optional
 * button that opens the station's info screen.
 */
package com.ok619.ybg.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ok619.ybg.R;
import com.ok619.ybg.adapter.JqyhAdapter;
import com.ok619.ybg.fragment.JyzinfoFragment;

import net.garderio.base.LJActivity;
import net.garderio.bean.LJJson;
import net.garderio.util.CommonUtil;

public class JgyhDialog extends Dialog {
	/**
	 * Passing false for showjyz hides both the station button and its icon, leaving no way to jump
	 * from here.
	 */
	public JgyhDialog(final LJActivity context,final LJJson jyz, String yqbm,boolean showjyz){
		super(context, R.style.Dialog_Normal);
		setContentView(R.layout.dialog_jgyh);
		
		this.findViewById(R.id.closebtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		((TextView)findViewById(R.id.yqbm)).setText(yqbm);
		// The button and its icon are shown or hidden together, so the icon never appears without
		// a working button.
		if(showjyz){
			findViewById(R.id.jyzbtn).setVisibility(View.VISIBLE);
			findViewById(R.id.jyzbtn_ico).setVisibility(View.VISIBLE);
			findViewById(R.id.jyzbtn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					context.jumpLJActivity(JyzinfoFragment.class, jyz);
				}
			});
		}else{
			findViewById(R.id.jyzbtn).setVisibility(View.GONE);
			findViewById(R.id.jyzbtn_ico).setVisibility(View.GONE);
		}
		
		
		
		ListView listview=findViewById(R.id.listview);
		JqyhAdapter adapter=new JqyhAdapter(context);
		// The list content comes from CommonUtil.getJgyhJson for this station and code; the dialog
		// does not filter or sort it.
		adapter.addData(CommonUtil.getJgyhJson(jyz, yqbm));
		listview.setAdapter(adapter);
	}
}
