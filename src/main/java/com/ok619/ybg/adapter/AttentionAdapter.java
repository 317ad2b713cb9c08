/*
 * Lists followed users with a button to follow or unfollow each one. The attr value given at
 * construction hides the button on every row when it is non-empty. As in the other adapters, the
 * button's tag stores its drawable id, and clicks switch on that tag. A successful request then
 * rewrites "attentioned" and refreshes the list.
 */
package com.ok619.ybg.adapter;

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

public class AttentionAdapter extends LJBaseAdapter<LJJson> {

	/**
	 * When non-empty, attr makes every inflated row hide its button; it is fixed per adapter, so
	 * all rows behave the same.
	 */
	private String attr;

	public AttentionAdapter(LJActivity context, String attr) {
		super(context);

		this.attr = attr;
	}

	/**
	 * Reuses the Holder kept in the view tag, so the button-hiding check runs only when a row is
	 * first inflated.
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

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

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

			// Uses INVISIBLE rather than GONE, so the button keeps its space and rows stay the
			// same width.
			if (CommonUtil.isNotEmpty(attr)) {
				btn.setVisibility(View.INVISIBLE);
			}
		}

		public void initValue(int position) {
			// Only "0" shows the follow icon ico4; "1", a missing value or anything else shows
			// ico5, so a click sends an unfollow.
			if ("0".equals(info.get("attentioned"))) {
				btn.setImageResource(R.drawable.attention_ico4);
				btn.setTag(R.drawable.attention_ico4);

			} else {
				btn.setImageResource(R.drawable.attention_ico5);
				btn.setTag(R.drawable.attention_ico5);
			}

			// The label and the avatar both come from the followed user's fields, gzyhm and gzuid,
			// not from uid.
			name.setText(info.get("gzyhm"));

			YbgApp.loadYhtx(context, info.get("gzuid"), img);

			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The drawable id stored at bind time decides the request, so the request
					// always matches the icon on screen.
					int bdrid = (Integer) btn.getTag();

					// The request pairs the local user's uid with the row's gzuid; the same map
					// serves both follow and unfollow.
					Map<String, String> map = new HashMap<String, String>();
					map.put("uid", M.localInfo.getUid());
					map.put("gzuid", info.get("gzuid"));

					switch (bdrid) {

					case R.drawable.attention_ico4:

						YbgApp.post("YBG_saveAttention", map,
								new HttpHandler(context, "正在关注...") {

									@Override
									public void onSuccess(JSONArray array) {
										// Flipping "attentioned" and refreshing rebinds the row,
										// so the next click on it sends the opposite request.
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
