package com.ok619.ybg.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ok619.ybg.R;
import com.ok619.ybg.YbgApp;
import com.ok619.ybg.adapter.AddAttentionAdapter;
import com.ok619.ybg.util.M;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.garderio.base.LJDo;
import net.garderio.base.LJFragment;
import net.garderio.base.http.HttpHandler;
import net.garderio.bean.LJJson;
import net.garderio.util.CommonUtil;

import org.json.JSONArray;

/**
 * Friends from the phone's contacts. Needs READ_CONTACTS: without it the permission is requested
 * with code 51, and LJActivity.onRequestPermissionsResult calls readContacts() on {@link #me}
 * once it is granted. Every contact number is sent to YBG_queryUserBySjhm (uid, sjhms); numbers
 * that belong to users come back as {sjhm, gzuid, gzyhm, attentioned}. Rows are listed with
 * AddAttentionAdapter: users (uid = gzuid, myusr = {uid, yhm}, flag "1", attentioned) first, with
 * follow / unfollow, then the other contacts (name, sjhm), with an invitation.
 */
public class AddAttentionFragment extends LJFragment {

	public static final int REQUEST_CONTACTS = 51;

	/**
	 * The screen the permission result is delivered to; cleared when it is destroyed.
	 */
	public static AddAttentionFragment me;

	private ListView listview;
	private TextView empty;
	private AddAttentionAdapter adapter;

	@Override
	public int getLayoutViewId() {
		return R.layout.fragment_addattention;
	}

	@Override
	public void initUI() {
		me = this;
		if (actionBar != null) {
			actionBar.initLeft(R.drawable.action_btn_back, new LJDo() {
				@Override
				public void toDo(View v) {
					context.finish();
				}
			});
		}
		listview = view.findViewById(R.id.listview);
		empty = view.findViewById(R.id.empty);
		adapter = new AddAttentionAdapter(context);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Object tag = v.getTag();
				// Only rows of users open their page.
				if (tag instanceof AddAttentionAdapter.Holder) {
					LJJson row = ((AddAttentionAdapter.Holder) tag).info;
					Object usr = row.getObj("myusr");
					if (usr instanceof LJJson) {
						LJJson tempInfo = new LJJson();
						tempInfo.put("uid", ((LJJson) usr).get("uid"));
						tempInfo.put("yhm", ((LJJson) usr).get("yhm"));
						context.jumpLJActivity(InfoFragment.class, tempInfo);
					}
				}
			}
		});
		showEmpty("正在读取通讯录...");

		if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
			showEmpty("需要读取通讯录的权限，才能找到通讯录中的好友");
			ActivityCompat.requestPermissions(context, new String[] { Manifest.permission.READ_CONTACTS }, REQUEST_CONTACTS);
		} else {
			readContacts();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (me == this) {
			me = null;
		}
	}

	@Override
	public void handleMessage(Message msg) {
	}

	/**
	 * Reads the contacts (name and number, one row per distinct number), lists them and asks the
	 * server which of them are users. Called from initUI when the permission is held, and by
	 * LJActivity after it is granted.
	 */
	public void readContacts() {
		if (context == null || view == null) {
			return;
		}
		String own = normalize(M.localInfo.getSjhm());
		final Map<String, LJJson> byNumber = new LinkedHashMap<String, LJJson>();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null,
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
			while (cursor != null && cursor.moveToNext()) {
				String name = cursor.getString(0);
				String sjhm = normalize(cursor.getString(1));
				if (CommonUtil.isEmpty(sjhm) || sjhm.equals(own) || byNumber.containsKey(sjhm)) {
					continue;
				}
				LJJson row = new LJJson();
				row.put("name", CommonUtil.isEmpty(name) ? sjhm : name);
				row.put("sjhm", sjhm);
				byNumber.put(sjhm, row);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		final List<LJJson> rows = new ArrayList<LJJson>(byNumber.values());
		setRows(rows);
		if (rows.isEmpty()) {
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", M.localInfo.getUid());
		params.put("sjhms", TextUtils.join(",", byNumber.keySet()));
		YbgApp.post("YBG_queryUserBySjhm", params, new HttpHandler(context, "正在查找好友...") {
			@Override
			public void onSuccess(JSONArray array) {
				try {
					String uid = M.localInfo.getUid();
					List<LJJson> users = new ArrayList<LJJson>();
					for (int i = 0; i < array.length(); i++) {
						LJJson item = new LJJson(array.getJSONObject(i));
						LJJson row = byNumber.get(normalize(item.get("sjhm")));
						String gzuid = item.get("gzuid");
						if (row == null || CommonUtil.isEmpty(gzuid) || users.contains(row)) {
							continue;
						}
						if (gzuid.equals(uid)) {
							// The user's own entry: nothing to follow or invite.
							rows.remove(row);
							continue;
						}
						LJJson usr = new LJJson();
						usr.put("uid", gzuid);
						usr.put("yhm", item.get("gzyhm"));
						row.put("myusr", usr);
						row.put("uid", gzuid);
						row.put("flag", "1");
						row.put("attentioned", item.get("attentioned"));
						users.add(row);
					}
					rows.removeAll(users);
					rows.addAll(0, users);
					setRows(rows);
				} catch (Exception e) {
					onFailure(e);
				}
			}
		});
	}

	private void setRows(List<LJJson> rows) {
		adapter.setData(rows);
		if (rows.isEmpty()) {
			showEmpty("通讯录中没有联系人");
		} else {
			empty.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
		}
	}

	private void showEmpty(String text) {
		empty.setText(text);
		empty.setVisibility(View.VISIBLE);
		listview.setVisibility(View.GONE);
	}

	/**
	 * Digits only, without a leading +86 / 0086 / 86 country code: "+86 138-0000-0000" gives
	 * "13800000000".
	 */
	static String normalize(String number) {
		if (number == null) {
			return "";
		}
		String digits = number.replaceAll("[^0-9]", "");
		if (digits.startsWith("0086") && digits.length() > 11) {
			digits = digits.substring(4);
		} else if (digits.startsWith("86") && digits.length() == 13) {
			digits = digits.substring(2);
		}
		return digits;
	}
}
