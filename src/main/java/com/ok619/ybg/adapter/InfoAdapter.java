/*
 * Binds a feed ListView in which each row is an LJJson, and position 0 may be a profile header for
 * one user instead of a post. getView reuses each inflated view with the Holder stored in its tag,
 * swaps in that row's data and calls initValue. initValue picks the header or the post layout and
 * sets every field and click listener again. Follow, unfollow and like taps post to the server
 * through YbgApp.post, write the result back into the row's LJJson and call notifyDataSetChanged,
 * so the list redraws from that data. Taps that need a user go through MainActivity.checklogined
 * first and do nothing when it returns false.
 */
package com.ok619.ybg.adapter;

import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ok619.ybg.MainActivity;
import com.ok619.ybg.R;
import com.ok619.ybg.YbgApp;
import com.ok619.ybg.dialog.PreviewDialog;
import com.ok619.ybg.fragment.AttentionFragment;
import com.ok619.ybg.fragment.InfoFragment;
import com.ok619.ybg.fragment.JyzinfoFragment;
import com.ok619.ybg.util.M;

import java.util.HashMap;
import java.util.Map;

import net.garderio.base.LJActivity;
import net.garderio.base.LJBaseAdapter;
import net.garderio.base.http.HttpHandler;
import net.garderio.bean.LJJson;
import net.garderio.util.CommonUtil;

public class InfoAdapter extends LJBaseAdapter<LJJson> {

    /**
     * The list this adapter feeds; the header's first button scrolls it to the first post.
     */
    private ListView lv;

    public InfoAdapter(LJActivity context, ListView lv) {
        super(context);
        this.lv = lv;
    }

    /**
     * Caches the views of one inflated row together with the row data it currently shows. Views
     * are looked up once per inflated view; only info changes when the row is recycled.
     */
    public class Holder {
        public View view1;
        public View view2;
        public View imgbg;
        /**
         * getView replaces this on every bind, so listeners must read it from the holder at tap
         * time or capture a copy at bind time.
         */
        public LJJson info;
        public View btn1;
        public View btn2;
        public ImageView btn3;
        public View userbtn1;
        public View userbtn2;
        public View userbtn3;

        public TextView username;
        public TextView usertext;

        public TextView num1;
        public TextView num2;
        public TextView num3;
        public TextView num4;
        public TextView num5;

        public TextView itemname;
        public TextView itemtime;
        public TextView itemtext;

        public TextView jyzmc;

        public ImageView userico;
        public ImageView itemico;
        public ImageView talkimg1;
        public ImageView talkimg2;
        public ImageView talkimg3;
        public ImageView btn1_img;

        public Holder(View v, LJJson info) {
            this.info = info;
            view1 = v.findViewById(R.id.view1);
            view2 = v.findViewById(R.id.view2);
            imgbg = v.findViewById(R.id.imgbg);

            btn1 = v.findViewById(R.id.btn1);
            btn2 = v.findViewById(R.id.btn2);
            btn3 = v.findViewById(R.id.btn3);
            userbtn1 = v.findViewById(R.id.userbtn1);
            userbtn2 = v.findViewById(R.id.userbtn2);
            userbtn3 = v.findViewById(R.id.userbtn3);

            username = v.findViewById(R.id.username);
            usertext = v.findViewById(R.id.usertext);
            num1 = v.findViewById(R.id.num1);
            num2 = v.findViewById(R.id.num2);
            num3 = v.findViewById(R.id.num3);
            num4 = v.findViewById(R.id.num4);
            num5 = v.findViewById(R.id.num5);

            itemname = v.findViewById(R.id.itemname);
            itemtime = v.findViewById(R.id.itemtime);
            itemtext = v.findViewById(R.id.itemtext);

            userico = v.findViewById(R.id.userico);
            itemico = v.findViewById(R.id.itemico);
            talkimg1 = v.findViewById(R.id.talkimg1);
            talkimg2 = v.findViewById(R.id.talkimg2);
            talkimg3 = v.findViewById(R.id.talkimg3);
            btn1_img = v.findViewById(R.id.btn1_img);

            jyzmc  = v.findViewById(R.id.jyzmc);
        }

        /**
         * Shows view1 as a header only when pos is 0 and the row has a non-empty talknum. Any
         * other row, including a position 0 without talknum, is drawn in view2 as a post. Every
         * visible state and listener is set again on each call, because the view may still hold
         * another row's values.
         */
        public void initValue(int pos) {
            if (pos == 0 && CommonUtil.isNotEmpty(info.get("talknum"))) {//个人数据
                view1.setVisibility(View.VISIBLE);
                view2.setVisibility(View.GONE);

                username.setText(info.get("yhm"));
                YbgApp.loadYhtx(context, info.get("uid"), userico);
                usertext.setVisibility(View.GONE);
                num1.setText(info.get("talknum"));
                num2.setText(info.get("gznum"));
                num3.setText(info.get("bgznum"));
                // A non-empty gzid means the shown user is already followed. The drawable id also
                // goes into the tag, so the click handler knows which state the icon was drawn in.
                if (CommonUtil.isNotEmpty(info.get("gzid"))) {
                    btn3.setImageResource(R.drawable.attention_ico5);
                    btn3.setTag(R.drawable.attention_ico5);
                } else {
                    btn3.setImageResource(R.drawable.attention_ico4);
                    btn3.setTag(R.drawable.attention_ico4);
                }
                btn3.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!MainActivity.checklogined(context)) {
                            return;
                        }
                        // The tag set just above picks the request: attention_ico4 sends a follow
                        // and attention_ico5 an unfollow, each carrying the logged-in uid and the
                        // shown user's uid as gzuid.
                        int sourceId = (int) btn3.getTag();

                        Map<String, String> params = new HashMap<String, String>();
                        params.put("uid", M.localInfo.getUid());
                        params.put("gzuid", info.get("uid"));

                        switch (sourceId) {
                            case R.drawable.attention_ico4://关注
                                YbgApp.post("YBG_saveAttention", params,
                                        new HttpHandler(context, "正在关注...") {
                                            @Override
                                            public void onSuccess(org.json.JSONArray response) {
                                                // Any non-empty gzid counts as followed, so "1" is
                                                // enough for the rebind to switch the icon to
                                                // attention_ico5.
                                                info.put("gzid", "1");
                                                notifyDataSetChanged();
                                            }
                                        });
                                break;
                            case R.drawable.attention_ico5://取消关注
                                YbgApp.post("YBG_deleteAttention", params,
                                        new HttpHandler(context, "正在取消关注...") {
                                            @Override
                                            public void onSuccess(org.json.JSONArray response) {
                                                // An empty gzid makes the rebind draw attention_ico4
                                                // again.
                                                info.put("gzid", "");
                                                notifyDataSetChanged();
                                            }
                                        });
                                break;
                        }

                    }
                });

                userbtn1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Position 1 is the first row after the header; when the list holds only
                        // the header there is nothing to scroll to.
                        if (getCount() > 1)
                            lv.smoothScrollToPosition(1);
                    }
                });

                userbtn2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!MainActivity.checklogined(context)) {
                            return;
                        }
                        // userbtn2 and userbtn3 both open AttentionFragment with the user's name.
                        // They differ only in whether the shown uid is passed as uid or as gzuid.
                        LJJson params = new LJJson();
                        params.put("attrname", info.get("yhm"));
                        params.put("uid", info.get("uid"));
                        context.jumpLJActivity(AttentionFragment.class, params);
                    }
                });

                userbtn3.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!MainActivity.checklogined(context)) {
                            return;
                        }
                        LJJson params = new LJJson();
                        params.put("attrname", info.get("yhm"));
                        params.put("gzuid", info.get("uid"));
                        context.jumpLJActivity(AttentionFragment.class, params);
                    }
                });
            } else {
                view2.setVisibility(View.VISIBLE);
                view1.setVisibility(View.GONE);

                // An isup of "1" draws the pressed like icon. The same drawable id goes into
                // btn1's tag, which the like handler reads at tap time.
                if ("1".equals(info.get("isup"))) {
                    btn1_img.setImageResource(R.drawable.attention_ico1_pressed);
                    btn1.setTag(R.drawable.attention_ico1_pressed);
                } else {
                    btn1_img.setImageResource(R.drawable.attention_ico1);
                    btn1.setTag(R.drawable.attention_ico1);
                }

                // Shadows the holder's info for the rest of this branch. The post fields come from
                // the nested talk object, while isup above and the like handler read the outer
                // row.
                final LJJson info = this.info.getLJJson("talk");

                itemname.setText(info.get("yhm"));
                YbgApp.loadYhtx(context, info.get("uid"), itemico);
                // Cleared first so a recycled row never keeps the previous post's text.
                itemtext.setText("");
                String content = info.get("content");
                if (CommonUtil.isNotEmpty(content)) {
                    itemtext.setText(content);
                    itemtext.setVisibility(View.VISIBLE);
                } else {
                    itemtext.setVisibility(View.GONE);
                }

                // Tapping the avatar opens InfoFragment with this post's talk object.
                itemico.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.jumpLJActivity(InfoFragment.class, info);
                    }
                });

                String createTime = info.get("createTime");
                itemtime.setText(CommonUtil.getTimeStr(createTime, null));

                // When dqmc is non-empty it is appended after the time text with a "来自" prefix;
                // otherwise only the formatted createTime shows.
                String dqmc = info.get("dqmc");
                if (CommonUtil.isNotEmpty(dqmc)) {
                    itemtime.setText(itemtime.getText() + "  来自 " + dqmc);
                }

                // The station line shows only when jyzid is set. The name is wrapped in a font tag
                // so Html.fromHtml colours it, and a tap opens JyzinfoFragment with the station
                // id.
                if (CommonUtil.isNotEmpty(info.get("jyzid"))) {
                    jyzmc.setText(Html.fromHtml("加油站 • <font color='#75A6E4'>" + info.get("jyzmc") + "</font>"));
                    jyzmc.setVisibility(View.VISIBLE);
                    jyzmc.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.jumpLJActivity(JyzinfoFragment.class,
                                    new LJJson().put("id", info.get("jyzid")));
                        }
                    });
                } else {
                    jyzmc.setVisibility(View.GONE);
                }

                // All image views are hidden first, so a post with fewer images than the recycled
                // one shows no stale pictures. imgbg becomes visible only through the first image.
                imgbg.setVisibility(View.GONE);
                talkimg1.setVisibility(View.GONE);
                talkimg2.setVisibility(View.GONE);
                talkimg3.setVisibility(View.GONE);
                final String talkimg1str = info.get("talkimg1");
                final String talkimg2str = info.get("talkimg2");
                final String talkimg3str = info.get("talkimg3");

                // Each non-empty talkimg key becomes a URL through YbgApp.getImgUrl, is loaded
                // with Glide, and opens a PreviewDialog on the same URL when tapped. A slot whose
                // key is empty stays GONE, so an old listener left on it gets no taps.
                if (CommonUtil.isNotEmpty(talkimg1str)) {
                    imgbg.setVisibility(View.VISIBLE);
                    talkimg1.setVisibility(View.VISIBLE);
                    Glide.with(context).load(YbgApp.getImgUrl(talkimg1str)).into(talkimg1);
                    talkimg1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new PreviewDialog(context, YbgApp.getImgUrl(talkimg1str)).show();
                        }
                    });
                }
                // The second and third slots don't touch imgbg; they set only their own visibility
                // and picture.
                if (CommonUtil.isNotEmpty(talkimg2str)) {
                    talkimg2.setVisibility(View.VISIBLE);
                    Glide.with(context).load(YbgApp.getImgUrl(talkimg2str)).into(talkimg2);
                    talkimg2.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new PreviewDialog(context, YbgApp.getImgUrl(talkimg2str)).show();
                        }
                    });
                }
                if (CommonUtil.isNotEmpty(talkimg3str)) {
                    talkimg3.setVisibility(View.VISIBLE);
                    Glide.with(context).load(YbgApp.getImgUrl(talkimg3str)).into(talkimg3);
                    talkimg3.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new PreviewDialog(context, YbgApp.getImgUrl(talkimg3str)).show();
                        }
                    });
                }

                btn1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!MainActivity.checklogined(context)) {
                            return;
                        }

                        // The row and its icon state are taken at the tap, so a reply that comes
                        // after the holder was recycled still updates this post.
                        final LJJson row = Holder.this.info;
                        final int tag = (int) btn1.getTag();
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("uid", M.localInfo.getUid());
                        params.put("talkid", row.getLJJson("talk").get("id"));
                        YbgApp.post("YBG_saveJyzTalkUp", params,
                                new HttpHandler(context, "正在提交...") {
                                    @Override
                                    public void onSuccess(org.json.JSONArray response) {
                                        // The tag reflects the state at the tap. A pressed icon
                                        // means the post was already upped, so success records
                                        // "0", otherwise "1", and the rebind redraws btn1_img.
                                        if (tag != R.drawable.attention_ico1) {
                                            row.put("isup", "0");
                                        } else {
                                            row.put("isup", "1");
                                        }
                                        notifyDataSetChanged();
                                    }
                                }
                        );
                    }
                });

            }
        }
    }

    /**
     * Inflates adapter_info only when the ListView offers no view to reuse. Otherwise it reuses
     * the Holder from the view's tag and only replaces its info, so findViewById runs once per
     * view.
     */
    @Override
    public View getView(int pos, View v, ViewGroup parent) {
        Holder holder = null;
        if (v == null) {
            // 第一次初始化调用
            v = View.inflate(context, R.layout.adapter_info, null);
            holder = new Holder(v, list.get(pos));
            v.setTag(holder);
        } else {
            // 非第一次，复用
            holder = (Holder) v.getTag();
            holder.info = list.get(pos);
        }
        // Rebinds fresh holders too, because the constructor only looks up views.
        holder.initValue(pos);
        return v;
    }

    /**
     * Every row reports enabled, the header included.
     */
    @Override
    public boolean isEnabled(int position) {
        return true;
    }

}
