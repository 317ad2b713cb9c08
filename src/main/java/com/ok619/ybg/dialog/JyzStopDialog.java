/*
 * Full-screen, top-anchored panel shown for a station whose status (jyzzt) marks it as not
 * operating. It shows a status image, a button that starts the check flow for this station, and a
 * list of other stations taken from the map's shared static list. The optional LJDo callback is
 * run with the tapped view before the background closes the dialog or a list item opens a station.
 */
package com.ok619.ybg.dialog;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ok619.ybg.R;
import com.ok619.ybg.YbgApp;
import com.ok619.ybg.adapter.MaplistAdapter;
import com.ok619.ybg.fragment.JyzJcStep1Fragment;
import com.ok619.ybg.fragment.JyzinfoFragment;
import com.ok619.ybg.fragment.MapFragment;

import net.garderio.base.LJActivity;
import net.garderio.base.LJDo;
import net.garderio.bean.LJJson;
import net.garderio.util.CommonUtil;

public class JyzStopDialog extends Dialog {
	private ListView listView;
	private MaplistAdapter adapter;
	
	public JyzStopDialog(final LJActivity context,final LJJson info,final LJDo lj){
		super(context, R.style.Dialog_Fullscreen);
		setContentView(R.layout.dialog_jyz_stop);
		Window window=getWindow();
		// Anchoring to the top lets the mystyle1 window animation slide the panel relative to the
		// screen edge.
		window.setGravity(Gravity.TOP);
		window.setWindowAnimations(R.style.mystyle1);
		
		final View.OnClickListener click=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(lj!=null)lj.toDo(v);
				dismiss();
			}
		};
		
		((ImageView)findViewById(R.id.jyzzt)).setImageResource(CommonUtil.getImageID("stop_jyz_"+info.get("jyzzt"),R.drawable.stop_jyz_2));
		findViewById(R.id.bg).setOnClickListener(click);
		
		listView=findViewById(R.id.listview);
		adapter=new MaplistAdapter(context);
		
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object tag=view.getTag();
				// Only rows whose tag is a MaplistAdapter.Holder react; other rows, such as
				// headers, are ignored.
				if(tag instanceof MaplistAdapter.Holder){
					if(lj!=null)lj.toDo(view);
					context.jumpLJActivity(JyzinfoFragment.class, ((MaplistAdapter.Holder)tag).info);
				}
			}
		});
		TextView jcbtn=findViewById(R.id.jcbtn);
		// Status "2" gets the temporary-closure wording; every other value gets the
		// permanent-closure wording.
		if("2".equals(info.get("jyzzt")))jcbtn.setText("加油站未暂停营业?");
		else jcbtn.setText("加油站未停业?");
		jcbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // When YbgApp.checkInfoDis returns false, the check flow is not opened; unlike
                // other clicks, this one does not dismiss.
                if(!YbgApp.checkInfoDis(context,info))return;
				context.jumpLJActivity(JyzJcStep1Fragment.class, info);
			}
		});
		
		
		// list the other stations on the map, excluding this one
		if(MapFragment.mapjyz!=null){
			// With MapFragment.mapjyz null the list stays empty; otherwise every station whose id
			// differs from info's id is shown.
			adapter.getListData().clear();
			for(LJJson j:MapFragment.mapjyz)if(!j.get("id").equals(info.get("id")))adapter.getListData().add(j);
			adapter.notifyDataSetChanged();
		}
	}
}
