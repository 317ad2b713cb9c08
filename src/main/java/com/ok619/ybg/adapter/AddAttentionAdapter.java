/*
 * Renders a list of contact entries, each with a name, an avatar and a state button, and lets the
 * user invite, follow or unfollow each one. getView reuses rows through a Holder stored as the
 * view tag, points it at the current entry, then calls initValue. initValue picks the button
 * drawable and stores the same id as the button's tag. The click handler switches on that tag to
 * choose a request, and a successful request rewrites "attentioned" and calls notifyDataSetChanged
 * so the row is bound again.
 */
package com.ok619.ybg.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ok619.ybg.R;
import com.ok619.ybg.YbgApp;
import com.ok619.ybg.util.M;

import java.util.HashMap;
import java.util.Map;

import net.garderio.base.LJActivity;
import net.garderio.base.LJBaseAdapter;
import net.garderio.base.http.HttpHandler;
import net.garderio.bean.LJJson;
import net.garderio.util.CommonUtil;

import org.json.JSONArray;

public class AddAttentionAdapter extends LJBaseAdapter<LJJson> {

	public AddAttentionAdapter(LJActivity context) {
		super(context);
	}

	/**
	 * A recycled view already carries its Holder, so only the entry is swapped before rebinding;
	 * without that swap the row would show and act on the previous entry.
	 */
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		Holder holder = null;
		if (v == null) {
			v = View.inflate(context, R.layout.adapter_addattention, null);
			holder = new Holder(v, list.get(position));
			v.setTag(holder);
		} else {
			holder = (Holder) v.getTag();
			holder.info = list.get(position);
		}
		holder.initValue(position);
		return v;

	}

	/**
	 * Every row reports itself enabled, whatever its data.
	 */
	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	/**
	 * Caches the row's child views; info is a field and not a captured local, so click handlers
	 * read whichever entry the row holds at click time.
	 */
	public class Holder {

		public LJJson info;
		public View v;
		public ImageView img;
		public TextView name;
		public ImageView btn;

		public Holder(View v, LJJson info) {
			this.info = info;
			this.v = v;

			img = v.findViewById(R.id.img);
			btn = v.findViewById(R.id.btn);
			name = v.findViewById(R.id.name);
		}

		public void initValue(int position) {
			// Alternates row backgrounds by parity: positions 0, 2, 4 get dc5 and 1, 3, 5 get dc6.
			if (position % 2 == 0) {
				v.setBackgroundResource(R.drawable.dc5);
			} else {
				v.setBackgroundResource(R.drawable.dc6);
			}

			String sjyhm = info.get("name");
			// The empty branch clears the text explicitly, since a reused row would otherwise keep
			// the previous entry's name.
			if (CommonUtil.isNotEmpty(sjyhm)) {
				name.setText(sjyhm);
			} else {
				name.setText("");
			}

			// Resets to the default icon first so a reused row never keeps another entry's avatar
			// when no bitmap or load replaces it.
			img.setImageResource(R.drawable.ic_launcher);

			// Without "myusr" the entry gets the ico3 button and an optional stored bitmap; with
			// it the entry gets ico4, or ico5 when "att" is present.
			if (info.getObj("myusr") == null) {
				Bitmap bitmap = (Bitmap) info
						.getObj("img");
				if (bitmap != null) {
					img.setImageBitmap(bitmap);
				}
				btn.setImageResource(R.drawable.attention_ico3);
				btn.setTag(R.drawable.attention_ico3);
			} else {
				btn.setImageResource(R.drawable.attention_ico4);
				btn.setTag(R.drawable.attention_ico4);

				LJJson myusr = (LJJson) info.getObj("myusr");
				name.setText(myusr.get("yhm") + "");
				// With flag "1", yhm "A" and a non-empty name "B", the label becomes "A(B)";
				// otherwise only yhm is shown.
				if ("1".equals(info.get("flag"))
						&& CommonUtil.isNotEmpty(sjyhm)) {
					name.setText(myusr.get("yhm") + "(" + sjyhm + ")");
				}

				YbgApp.loadYhtx(context, myusr.get("uid"), img);

				if (info.getObj("att") != null) {
					btn.setImageResource(R.drawable.attention_ico5);
					btn.setTag(R.drawable.attention_ico5);
				}
			}

			// Runs after the branches above, so an explicit "attentioned" of "0" or "1" overrides
			// the button state they chose.
			if ("0".equals(info.get("attentioned"))) {
				btn.setImageResource(R.drawable.attention_ico4);
				btn.setTag(R.drawable.attention_ico4);

			} else if ("1".equals(info.get("attentioned"))) {
				btn.setImageResource(R.drawable.attention_ico5);
				btn.setTag(R.drawable.attention_ico5);
			}

			// A new listener replaces the old one on every bind.
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The tag holds the drawable id set during binding, so the button's displayed
					// state decides which request is sent.
					int bdrid = (Integer) btn.getTag();

					Map<String, String> map = new HashMap<String, String>();
					map.put("uid", M.localInfo.getUid());
					map.put("gzuid", info.get("uid"));

					switch (bdrid) {

					case R.drawable.attention_ico3:

						// The ico3 state fetches invitation text and opens the SMS app addressed
						// to the entry's "sjhm".
						YbgApp.post("YBG_tjsms", map, new HttpHandler(context,
								"获取邀请短信...") {
							@Override
							public void onSuccess(JSONArray array) {

								try {

									// The SMS body is taken from the first element of the response
									// array; any exception here, including an empty array, is
									// passed to onFailure.
									String yqdx = array.getString(0);

									Uri uri = Uri.parse("smsto:"
											+ info.get("sjhm"));
									Intent intent = new Intent(
											Intent.ACTION_SENDTO, uri);
									intent.putExtra("sms_body", yqdx);
									context.startActivity(intent); // 启动

								} catch (Exception e) {
									this.onFailure(e);
								}
							}
						});

						break;
					case R.drawable.attention_ico4:
						YbgApp.post("YBG_saveAttention", map, new HttpHandler(
								context, "正在关注...") {

							@Override
							public void onSuccess(JSONArray array) {
								// Updates the entry in place and refreshes the list, so the rebind
								// turns the button to ico5 and the next click unfollows.
								info.put("attentioned", "1");
								notifyDataSetChanged();
							}
						});
						break;
					case R.drawable.attention_ico5:

						YbgApp.post("YBG_deleteAttention", map,
								new HttpHandler(context, "正在取消关注...") {
									@Override
									public void onSuccess(JSONArray array) {
										info.put("attentioned", "0");
										notifyDataSetChanged();
									}
								});

						break;
					}

				}
			});
		}
	}

}
