/*
 * Hosts the app's four-tab home screen and handles its location permission flow. initUI fills each
 * tab container from taburls: the "map" tab gets a map fragment through changeTab1, the "talk" tab
 * gets the talk index, and the rest get web pages. A TabHost tagged by radio-button id is driven
 * by the bottom RadioGroup. fragmentMap records which fragment belongs to each radio id, and the
 * radio click handlers, changeTab1 and onResume all read or update it. The static main field and
 * isrefresh flag let other code reach this activity and request a refresh of all tabs on the next
 * resume.
 */
package com.ok619.ybg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ok619.ybg.dialog.MapDriverSelectDialog;
import com.ok619.ybg.fragment.AddJyzNewFragment;
import com.ok619.ybg.fragment.LoginFragment;
import com.ok619.ybg.fragment.MapFiterFragment;
import com.ok619.ybg.fragment.MapFragment;
import com.ok619.ybg.fragment.MapListFragment;
import com.ok619.ybg.fragment.TalkIndexFragment;
import com.ok619.ybg.util.BaiduMapUtil;
import com.ok619.ybg.util.M;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.garderio.base.LJActivity;
import net.garderio.base.LJDo;
import net.garderio.base.LJFragment;
import net.garderio.base.UpdateCheck;
import net.garderio.bean.LJJson;
import net.garderio.frament.WebFragment;
import net.garderio.util.CommonUtil;
import net.garderio.util.MsgUtil;
import net.garderio.util.SpUtil;

public class MainActivity extends LJActivity {

	private RadioGroup main_tab;

	private TabHost tabHost;
	public static MainActivity main;
	/**
	 * Tab content containers, index-aligned with radioIds and taburls: entry i of each array
	 * describes the same tab.
	 */
	final int[] tabIds = new int[] { R.id.fragment_tab1, R.id.fragment_tab2, R.id.fragment_tab3, R.id.fragment_tab4 };

	public final int[] radioIds = new int[] { R.id.main_tab_1, R.id.main_tab_2,R.id.main_tab_3, R.id.main_tab_4 };

	/**
	 * Per-tab content keys: "map" and "talk" select native fragments, and any other value is a
	 * page path given to WebFragment.getWebJson.
	 */
	public static final String[] taburls = new String[] { "map", "app/ybg/ybg-index-yh.jsp","talk","app/ybg/ybg-ok619.jsp" };
	
	/**
	 * Set elsewhere to ask for a refresh; onResume consumes it and resets it to false.
	 */
	public static boolean isrefresh=false;

	public Map<Integer, LJFragment> fragmentMap = new HashMap<Integer, LJFragment>();
	private LJFragment jyzmap;
	private LJFragment jyzlist;
	private LJFragment jyzfiter;
	private LocationManager lm;
	private WebFragment map;
	/**
	 * True after a tab has been clicked once while already selected; switching tabs clears it, so
	 * only a repeat tap on the current tab triggers a reload.
	 */
	private boolean reload = false;

	public int getRadioChecked() {
		return main_tab.getCheckedRadioButtonId();
	}

	/**
	 * Index 1 shows MapFragment, 2 shows MapListFragment, and any other value shows
	 * MapFiterFragment, all in the first tab container, filed under the first tab's radio id.
	 */
	public void changeTab1(int index) {
		if (index == 1) {
			if (jyzmap == null)
				jyzmap = new MapFragment();
			// The fragment object is created before this check, but if an instance with the same
			// simple name is already attached, nothing is added and fragmentMap is left unchanged.
			if (context.findFragment(MapFragment.class.getSimpleName()) != null)
				return;
			addFragment(tabIds[0], jyzmap, false);
			fragmentMap.put(radioIds[0], jyzmap);
			// Removal of the other two views is posted to the handler, so it runs after the new
			// fragment has been added and the container is never left empty.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (jyzlist != null)
						jyzlist.remove();
					if (jyzfiter != null)
						jyzfiter.remove();
				}
			});
		} else if (index == 2) {
			if (jyzlist == null)
				jyzlist = new MapListFragment();
			if (context.findFragment(MapListFragment.class.getSimpleName()) != null)
				return;
			addFragment(tabIds[0], jyzlist, false);
			fragmentMap.put(radioIds[0], jyzlist);
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (jyzmap != null)
						jyzmap.remove();
					if (jyzfiter != null)
						jyzfiter.remove();
				}
			});
		} else {
			if (jyzfiter == null)
				jyzfiter = new MapFiterFragment();
			addFragment(tabIds[0], jyzfiter, false);
			fragmentMap.put(radioIds[0], jyzfiter);
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (jyzmap != null)
						jyzmap.remove();
					if (jyzlist != null)
						jyzlist.remove();
				}
			});
		}
	}

	//检测权限
	public void quanxian() {
		// If GPS is off, the user is sent to the system location settings with request code 1315;
		// otherwise permission is checked and location is requested only once it is granted.
		lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE); // 初始化
		// 判断GPS是否正常启动
		if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			Log.e("BRG", "系统检测到未开启GPS定位服务");
			Toast.makeText(this, "系统检测到未开启GPS定位服务", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent();
			intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivityForResult(intent, 1315);
		} else {
			if(ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) !=
					PackageManager.PERMISSION_GRANTED){
				Log.e("BRG", "没有权限");
				//动态申请授权
				if(!"1".equals(SpUtil.instance().getSp("LOCATION_CODE"))){
					ActivityCompat.requestPermissions(MainActivity.this, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION},11212);
				}
			}else{
				BaiduMapUtil.requestLocation(context);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// 11212 matches the request code used in quanxian.
		if(requestCode == 11212){
			if(grantResults!= null && grantResults.length > 0){
				if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
					BaiduMapUtil.requestLocation(context);
				}else if(grantResults[0] == PackageManager.PERMISSION_DENIED){
					MsgUtil.info(context, "未同意授权，app可能无法正常使用！");
					SpUtil.instance().saveSp("LOCATION_CODE","1");
				}
			}else{
				// An empty result array, as happens when the request is interrupted, still
				// triggers a location request.
				BaiduMapUtil.requestLocation(context);
			}
		}else{
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	
	@Override
	public void initUI() {
		main=this;
		tabHost = findViewById(android.R.id.tabhost); 
		for (int i = 0; i < tabIds.length; i++) {

			if("map".equals(taburls[i])){

				// The map tab goes through changeTab1, which registers the fragment in fragmentMap
				// itself.
				changeTab1(1);
			}else if("talk".equals(taburls[i])){
				// The talk tab is not put in fragmentMap, so radio taps on it neither refresh nor
				// resume anything.
				addFragment(tabIds[i],new TalkIndexFragment(), false);
				
			}else{
				WebFragment wf=new WebFragment();
				Bundle bundle = new Bundle();
				bundle.putString("info",WebFragment.getWebJson(taburls[i]).toString());
				wf.setArguments(bundle);
				addFragment(tabIds[i], wf, false);
				fragmentMap.put(radioIds[i], wf);
				if(i==tabIds.length-1){
					// The web fragment of the last tab becomes the activity's target.
					target = wf;
				}
			}
				
		}
		// setup must run before addTab; each tab's tag is its radio id as a string, which lets the
		// checked-change listener switch tabs by checkedId.
		tabHost.setup();
		for (int i = 0; i < tabIds.length; i++) {
			tabHost.addTab(tabHost.newTabSpec("" + radioIds[i]).setIndicator("" + radioIds[i]).setContent(tabIds[i]));
		}
		main_tab = findViewById(R.id.main_tab);
		main_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// A RadioButton toggles its group before its click listener runs. So the first tap
				// on a new tab arrives here with reload false, and the click handler only resumes
				// that tab or gives it focus. A second tap on the same tab finds reload true and
				// refreshes it.
				reload=false;
				tabHost.setCurrentTabByTag("" + checkedId);
			}
		});
		for(int i=0;i<radioIds.length;i++){
			final RadioButton rb=findViewById(radioIds[i]);
			rb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(reload){
						LJFragment fg=fragmentMap.get(rb.getId());
						if(fg instanceof WebFragment){
							((WebFragment)fg).refresh();
						}else if(fg instanceof MapFragment){
							returnmap();
						}
					}else{
						LJFragment fg=fragmentMap.get(rb.getId());
						if(fg instanceof MapFragment){
							fg.onResume();
						}else if(fg instanceof WebFragment){
							((WebFragment)fg).windowFocus();
						}
						reload=true;
					}
				}
			});
		}
		
		
		// The update check is posted so it runs after initUI returns, and the report timer starts
		// here for the app's lifetime.
		handler.post(new Runnable() {
			@Override
			public void run() {
				UpdateCheck uc = new UpdateCheck(context);
				uc.checkUpdate();
			}
		});
		((YbgApp)YbgApp.instance).startTimeTask();

		findViewById(R.id.main_select).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checklogined(context)) {
					context.jumpLJActivity(AddJyzNewFragment.class);
				}
			}
		});


		
	}
	/**
	 * An empty uid means nobody is logged in: the login screen opens and false is returned, so
	 * callers skip their action.
	 */
	public static boolean checklogined(LJActivity context){
		if(CommonUtil.isEmpty(M.localInfo.getUid())){
			context.jumpLJActivity(LoginFragment.class);
			return false;
		}
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		if(isrefresh){
			// Every registered fragment is refreshed once: web fragments reload their page, and
			// others get onResume called directly.
			for(Map.Entry<Integer, LJFragment> item:fragmentMap.entrySet()){
				LJFragment fg=item.getValue();
				if(fg instanceof WebFragment){
					((WebFragment)fg).refresh();
				}else{
					fg.onResume();
				}
			}
			isrefresh=false;
		}

	}

	public void showTab() {
		main_tab.setVisibility(View.VISIBLE);
	}

	public void hideTab() {
		main_tab.setVisibility(View.GONE);
	}

	public void routeplanToNavi(final LJJson json) {
		// The web bridge calls this off the main thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				new MapDriverSelectDialog(context, new LJDo() {
					@Override
					public void toDo(View view) {
					}
				}, json).show();
			}
		});
	}

	public void returnmap(){
		
		// Removes the held map web fragment, if any, and always makes the tab bar visible again.
		if (map != null) {
			WebFragment.remove(map);
			map = null;

		}
		
		showTab();
	}
	@Override
	public int getLayoutViewId() {
		return R.layout.activity_main;
	}

	public static List<Activity> activityList = new LinkedList<Activity>();

}
