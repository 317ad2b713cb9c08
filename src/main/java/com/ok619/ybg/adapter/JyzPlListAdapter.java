/*
 * Binds a list of station comments, one LJJson each, to adapter_jyzpllist rows. Each row shows the
 * author's name and avatar, the text, the formatted time and up to three pictures. Rows are
 * recycled through a Holder kept in the view tag, so initValue resets every field before filling
 * it. Each picture opens a larger PreviewDialog when tapped.
 */
package com.ok619.ybg.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ok619.ybg.R;
import com.ok619.ybg.YbgApp;
import com.ok619.ybg.dialog.PreviewDialog;

import net.garderio.base.LJActivity;
import net.garderio.base.LJBaseAdapter;
import net.garderio.bean.LJJson;
import net.garderio.util.CommonUtil;

public class JyzPlListAdapter extends LJBaseAdapter<LJJson> {

	public JyzPlListAdapter(LJActivity context) {
		super(context);
	}

	/**
	 * Caches one row's views and the comment it currently shows; getView replaces info on reuse.
	 */
	public class Holder {
		public LJJson info;

        public View imgbg;
        public TextView itemname;
        public TextView itemtime;
        public TextView itemtext;

        public ImageView itemico;
        public ImageView talkimg1;
        public ImageView talkimg2;
        public ImageView talkimg3;
		
		public Holder(View v, LJJson info) {
			this.info = info;

            imgbg = v.findViewById(R.id.imgbg);
            itemname = v.findViewById(R.id.itemname);
            itemtime = v.findViewById(R.id.itemtime);
            itemtext = v.findViewById(R.id.itemtext);
            itemico = v.findViewById(R.id.itemico);
            talkimg1 = v.findViewById(R.id.talkimg1);
            talkimg2 = v.findViewById(R.id.talkimg2);
            talkimg3 = v.findViewById(R.id.talkimg3);
		}

		public void initValue(int pos) {
            itemname.setText(info.get("yhm"));
            YbgApp.loadYhtx(context, info.get("uid"), itemico);
            // Cleared first so an empty content never leaves the previous comment's text in a
            // recycled row.
            itemtext.setText("");
            String content = info.get("content");
            if (CommonUtil.isNotEmpty(content)) {
                itemtext.setText(content);
            }
            String createTime = info.get("createTime");
            itemtime.setText(CommonUtil.getTimeStr(createTime, null));

            // Everything image-related is hidden before each bind, so a comment with fewer
            // pictures than the recycled one shows no stale images. imgbg becomes visible only
            // when plimg1 is present.
            imgbg.setVisibility(View.GONE);
            talkimg1.setVisibility(View.GONE);
            talkimg2.setVisibility(View.GONE);
            talkimg3.setVisibility(View.GONE);
            // Pictures come from the plimg1 to plimg3 keys; the local names only mirror the feed
            // adapter.
            final String talkimg1str = info.get("plimg1");
            final String talkimg2str = info.get("plimg2");
            final String talkimg3str = info.get("plimg3");

            // A non-empty key is turned into a URL by YbgApp.getImgUrl, loaded with Glide, and the
            // same URL is opened in a PreviewDialog on tap. Slots stay GONE for empty keys, so
            // listeners left from earlier binds get no taps.
            if (CommonUtil.isNotEmpty(talkimg1str)) {
                imgbg.setVisibility(View.VISIBLE);
                talkimg1.setVisibility(View.VISIBLE);
                Glide.with(context).load(YbgApp.getImgUrl(talkimg1str)).into(talkimg1);
                talkimg1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new PreviewDialog(context, YbgApp.getImgUrl(talkimg1str)).show();
                    }
                });
            }
            // The second and third pictures are checked on their own, so one can show even when
            // plimg1 is empty.
            if (CommonUtil.isNotEmpty(talkimg2str)) {
                talkimg2.setVisibility(View.VISIBLE);
                Glide.with(context).load(YbgApp.getImgUrl(talkimg2str)).into(talkimg2);
                talkimg2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new PreviewDialog(context, YbgApp.getImgUrl(talkimg2str)).show();
                    }
                });
            }
            if (CommonUtil.isNotEmpty(talkimg3str)) {
                talkimg3.setVisibility(View.VISIBLE);
                Glide.with(context).load(YbgApp.getImgUrl(talkimg3str)).into(talkimg3);
                talkimg3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new PreviewDialog(context, YbgApp.getImgUrl(talkimg3str)).show();
                    }
                });
            }
		}
	}

	/**
	 * Inflates only when no view is offered for reuse; otherwise it swaps the row data into the
	 * cached Holder and rebinds.
	 */
	@Override
	public View getView(int pos, View v, ViewGroup parent) {
		Holder holder = null;
		if (v == null) {
			// 第一次初始化调用
			v = View.inflate(context, R.layout.adapter_jyzpllist, null);
			holder = new Holder(v, list.get(pos));
			v.setTag(holder);
		} else {
			// 非第一次，复用
			holder = (Holder) v.getTag();
			holder.info = list.get(pos);
		}
		holder.initValue(pos);
		return v;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}
	
}
