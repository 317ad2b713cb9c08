/*
 * Full-screen search that sends the typed text to the server together with the device location,
 * then shows the results in two lists whose separate adapters hold the same data. Typing two or
 * more characters, or a search or unspecified editor action on non-empty text, calls search. Its
 * HTTP handler fills both adapters and reveals the first list only when results arrive. okbtn1
 * reveals the second list, while okbtn2 and okbtn3 hand the LJDo callback a tag of null or the
 * current text and then dismiss. Tapping a row in either list opens JyzinfoFragment with that
 * row's holder info.
 */
package com.ok619.ybg.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ok619.ybg.R;
import com.ok619.ybg.YbgApp;
import com.ok619.ybg.adapter.SearchJyzByNameAdapter;
import com.ok619.ybg.fragment.JyzinfoFragment;
import com.ok619.ybg.util.M;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.garderio.base.LJActivity;
import net.garderio.base.LJDo;
import net.garderio.base.http.HttpHandler;
import net.garderio.bean.LJJson;
import net.garderio.util.CommonUtil;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchJyzByNameDialog extends Dialog{
	private LJActivity context;
	private View listview1bg;
	private View listview2bg;
	private ListView listview;
	private ListView listview2;
	private EditText searchtext;
	private SearchJyzByNameAdapter baseAdapter;
	/**
	 * Both adapters receive the same list in search; they differ only in the boolean passed at
	 * construction.
	 */
	private SearchJyzByNameAdapter baseAdapter2;

	public SearchJyzByNameDialog(final LJActivity context,final LJDo viewdo) {
		super(context, R.style.Dialog_Fullscreen);
		setContentView(R.layout.dialog_searchjyzbyname);
		this.context=context;
		searchtext=findViewById(R.id.searchtext);
		listview1bg=findViewById(R.id.listview1bg);
		listview2bg=findViewById(R.id.listview2bg);
		// Both result panels start hidden; the first appears only after a non-empty response.
		listview1bg.setVisibility(View.GONE);
		listview2bg.setVisibility(View.GONE);

		listview=findViewById(R.id.listview);
		listview2=findViewById(R.id.listview2);
		baseAdapter=new SearchJyzByNameAdapter(context,false);
		baseAdapter2=new SearchJyzByNameAdapter(context,true);
		listview.setAdapter(baseAdapter);
		listview2.setAdapter(baseAdapter2);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object o=view.getTag();
				// Rows whose tag is not a holder are ignored, so clicking them does nothing.
				if(o instanceof SearchJyzByNameAdapter.Holder){
					context.jumpLJActivity(JyzinfoFragment.class,((SearchJyzByNameAdapter.Holder)o).info);
				}
			}
		});
		listview2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object o=view.getTag();
				if(o instanceof SearchJyzByNameAdapter.Holder){
					context.jumpLJActivity(JyzinfoFragment.class,((SearchJyzByNameAdapter.Holder)o).info);
				}
			}
		});
		findViewById(R.id.leftbtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(searchtext.getApplicationWindowToken(), 0); //隐藏键盘
				}

				dismiss();
			}
		});
		findViewById(R.id.okbtn1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(searchtext.getApplicationWindowToken(), 0); //隐藏键盘
				}

				// Shows the second list over the results last loaded; it does not start a new
				// search.
				listview2bg.setVisibility(View.VISIBLE);
			}
		});

		findViewById(R.id.okbtn2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(searchtext.getApplicationWindowToken(), 0); //隐藏键盘
				}
				// A null tag tells the callback that no text was chosen, while okbtn3 passes the
				// current text, which may be empty.
				v.setTag(null);
				if(viewdo!=null){
					viewdo.toDo(v);
				}
				dismiss();
			}
		});

		findViewById(R.id.okbtn3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(searchtext.getApplicationWindowToken(), 0); //隐藏键盘
				}

				v.setTag(""+searchtext.getText());
				if(viewdo!=null){
					viewdo.toDo(v);
				}
				dismiss();
			}
		});

		searchtext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Either action id triggers the search; any other action only falls through to the
				// return.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						||actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
					//处理事件
					if(CommonUtil.isNotEmpty(""+v.getText())){
						InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						if (imm.isActive()) {
							imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0); //隐藏键盘
						}

						search(""+v.getText());
					}
				}
				// Returning false lets the default editor handling go on after the search is
				// started.
				return false;
			}
		});
		searchtext.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String t=""+searchtext.getText();
				// Fires on every edit once the text has at least two characters: "ab" searches but
				// "a" does not, so each keystroke after that sends a request.
				if(t.length()>1){
					search(t);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}
	private void search(String text){
		Map<String,String> map=new HashMap<>();
		// x carries longitude and y carries latitude, both taken from the shared location info.
		map.put("x",""+M.localInfo.getLocalLongitude());
		map.put("y",""+M.getLocalInfo().getLocalLatitude());
		map.put("query",text);
		YbgApp.post("YBG_saveSearchFjJyz", map, new HttpHandler(null,"加载中...") {
			@Override
			public void onSuccess(JSONArray json) {
				int length=json.length();
				final List<LJJson> list=new ArrayList<>();
				// Each array element becomes an LJJson. An array of three objects and one number
				// gives a list of three.
				for(int i=0;i<length;i++){
					try {
						list.add(new LJJson(json.getJSONObject(i)));
					} catch (JSONException e) {
						// 跳过不是对象的条目
					}
				}
				// An empty result leaves the earlier results and panel visibility unchanged rather
				// than clearing them.
				if(CommonUtil.isNotEmpty(list)){
					baseAdapter.setData(list);
					baseAdapter2.setData(list);
					listview1bg.setVisibility(View.VISIBLE);
				}
			}
		});
	}
}
