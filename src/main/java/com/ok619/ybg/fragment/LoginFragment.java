/*
 * Runs a phone-number login screen that uses a picture captcha, an SMS code and a checkbox for
 * accepting the agreements. initUI binds the views, marks the agreement as not accepted and
 * registers the click ids that handleMessage switches on. It also loads the first captcha image.
 * Requesting an SMS sends the phone number, the captcha text and kk, locks the button, and on
 * success starts a TimeTO countdown on handler. Submitting posts the phone number and SMS code,
 * stores the returned user fields in M.localInfo, saves them, sets MainActivity.isrefresh and
 * removes the fragment.
 */
package com.ok619.ybg.fragment;

import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.ok619.ybg.MainActivity;
import com.ok619.ybg.R;
import com.ok619.ybg.YbgApp;
import com.ok619.ybg.util.M;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.garderio.LJApp;
import net.garderio.base.LJDo;
import net.garderio.base.LJFragment;
import net.garderio.base.http.HttpHandler;
import net.garderio.base.http.HttpUtil;
import net.garderio.bean.LJJson;
import net.garderio.frament.WebFragment;
import net.garderio.util.CommonUtil;
import net.garderio.util.MsgUtil;

import org.json.JSONArray;

public class LoginFragment extends LJFragment {
    /**
     * Seconds left before the SMS button unlocks; reset to 60 on each successful send and lowered
     * by one per TimeTO run.
     */
    private int time=60;
    private ImageView yzmimg;
    private ImageView tv_type;
    private TextView yzmbtn,sjhm,yzm,imgyzm;
    /**
     * Random 32-character lowercase hex key made once per fragment instance. It goes into both the
     * captcha image URL and the SMS request, so both carry the same key.
     */
    private String kk=UUID.randomUUID().toString().replace("-","").toLowerCase();
    @Override
    public void initUI() {
        if(actionBar!=null) {
            actionBar.initLeft(R.drawable.action_btn_back, new LJDo() {
                @Override
                public void toDo(View v) {
                    LoginFragment.this.remove();
                }
            });
        }
        yzmbtn=view.findViewById(R.id.yzmbtn);
        sjhm=view.findViewById(R.id.sjhm);
        yzm=view.findViewById(R.id.yzm);
        imgyzm=view.findViewById(R.id.imgyzm);
        yzmimg=view.findViewById(R.id.yzmimg);
        tv_type=view.findViewById(R.id.tv_type);
        // The tag holds the checkbox state: "0" not accepted, "1" accepted. Submit only proceeds
        // when it reads "1".
        tv_type.setTag("0");
        super.initOnClickListener(new int[]{R.id.btn_sumit,R.id.yzmbtn,R.id.yzmimg,R.id.tv_type,R.id.tv_texttype1,R.id.tv_texttype2});
        // Fires the yzmimg case so a captcha image is fetched as soon as the screen opens.
        yzmimg.performClick();
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what){
            case R.id.tv_texttype1:
                context.jumpLJActivity(WebFragment.class,WebFragment.getWebJson("app/ybg/ybg-privite-user.jsp?type=0&app=ybg"));
                break;
            case R.id.tv_texttype2:
                context.jumpLJActivity(WebFragment.class,WebFragment.getWebJson("app/ybg/ybg-privite.jsp?type=0&app=ybg"));
                break;
            case R.id.btn_sumit:
                // Checks run in order (agreement, phone, SMS code); the first one that fails shows
                // its prompt and no request is sent.
                if(!"1".equals(tv_type.getTag())){
                    MsgUtil.info(context,"请先阅读并同意《用户协议》和《隐私政策》!");
                }else if(CommonUtil.isEmpty(""+sjhm.getText())){
                    MsgUtil.info(context,"请输入手机号!");
                }else if(CommonUtil.isEmpty(""+yzm.getText())){
                    MsgUtil.info(context,"请输入短信验证码!");
                }else {
                    Map<String,String> data=new HashMap<String,String>();
                    data.put("yzmtype","3");
                    data.put("sjhm",""+sjhm.getText());
                    data.put("yzm",""+yzm.getText());
                    YbgApp.post("login_JYQB", data, new HttpHandler(context,"正在登录...") {
                        @Override
                        public void onSuccess(JSONArray json) {
                            try {
                                // Only the first object of the returned array is read. Any
                                // exception while reading or saving is passed to onFailure, so the
                                // fragment stays open.
                                LJJson inj=new LJJson(json.getJSONObject(0));
                                M.localInfo.setUid(inj.get("uid"));
                                M.localInfo.setYhm(inj.get("yhm"));
                                M.localInfo.setSjhm(inj.get("sjhm"));
                                M.localInfo.setJson(inj.toString());
                                M.saveLocalInfo();
                                // Set before the fragment is removed, so the flag is already true
                                // when control returns.
                                MainActivity.isrefresh=true;
                                LoginFragment.this.remove();
                            }catch (Exception e) {onFailure(e);}
                        }

                    });
                }
                break;

            case R.id.tv_type:
                // Flips the tag and the icon together, so the picture always matches the state
                // that submit checks.
                if("1".equals(tv_type.getTag())) {
                    tv_type.setTag("0");
                    tv_type.setImageResource(R.drawable.jyzpl_ico5_normal);
                }else{
                    tv_type.setTag("1");
                    tv_type.setImageResource(R.drawable.jyzpl_ico5_pressed);
                }
                break;
            case R.id.yzmbtn:
                // Tag "1" means a send is pending or the countdown is running, so extra taps do
                // nothing.
                if("1".equals(yzmbtn.getTag())) return;
                else if(CommonUtil.isEmpty(""+sjhm.getText())){
                    MsgUtil.info(context,"请输入手机号!");
                }else if(CommonUtil.isEmpty(""+imgyzm.getText())){
                    MsgUtil.info(context,"请输入图形验证码!");
                }else {
                    // Locked before the request goes out, so a second tap during the request is
                    // ignored. onFailure unlocks it again.
                    yzmbtn.setTag("1");
                    Map<String,String> data=new HashMap<String,String>();
                    data.put("yzmtype","3");
                    data.put("sjhm",""+sjhm.getText());
                    data.put("yzm",""+imgyzm.getText());
                    data.put("kk",kk);
                    YbgApp.post("sendYzm_JYQB", data, new HttpHandler(context,"正在提交...") {
                        @Override
                        public void onSuccess(JSONArray json) {
                            // Resets the counter, then posts the first tick at once; that tick
                            // shows 59.
                            time=60;
                            handler.post(new TimeTO());
                            MsgUtil.info(context,"发送成功!!");
                        }

                        @Override
                        public void onFailure(String msg) {
                            super.onFailure(msg);
                            yzmbtn.setText("获取短信验证码");
                            yzmbtn.setTag("0");
                        }
                    });
                }
                break;

            case R.id.yzmimg:
                // The current time is appended so each tap gives a new URL and a fresh image. The
                // Cookie header sends HttpUtil._cookie with the image request.
                GlideUrl glideUrl = new GlideUrl(LJApp.baseUrl+"zcyzm.jsp?type=2&name=sendyzm&kk="+kk+"&_dc" + System.currentTimeMillis(), new LazyHeaders.Builder()
                        .addHeader("Cookie", HttpUtil._cookie).build());
                Glide.with(context).load(glideUrl).into(yzmimg);
                break;
        }
    }
    /**
     * One countdown tick. Each run posts a new instance one second later while time stays above
     * zero. Starting from 60, the ticks show 59 down to 1. The tick that reaches 0 restores the
     * label and sets the tag to "0", about 60 seconds after the send.
     */
    private class TimeTO implements Runnable{

        @Override
        public void run() {
            time--;
            if(time>0){
                handler.postDelayed(new TimeTO(),1000);
                yzmbtn.setText("重新发送("+time+")");
            }else{
                yzmbtn.setText("获取短信验证码");
                yzmbtn.setTag("0");
            }
        }
    }
    @Override
    public int getLayoutViewId() {
        return R.layout.fragment_login;
    }
}
