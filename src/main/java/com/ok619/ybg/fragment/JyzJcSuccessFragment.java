/*
 * Shows a result screen with a three-stage picture sequence, an underlined copy link and, when
 * info's jctype is "1", a red-packet dialog flow. For that case a Hd2redDialog opens one second
 * after initUI. Confirming it posts YBG_updateJcByGetHB with the user id and info's logid, adds
 * the first returned row to info and opens Hd2redopenDialog with that map. item2_btn advances the
 * counter index, swapping pictures until the third tap calls YbgApp.goToWeixin and removes the
 * fragment.
 */
package com.ok619.ybg.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Paint;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ok619.ybg.R;
import com.ok619.ybg.YbgApp;
import com.ok619.ybg.dialog.Hd2redDialog;
import com.ok619.ybg.dialog.Hd2redopenDialog;
import com.ok619.ybg.util.M;

import java.util.HashMap;
import java.util.Map;

import net.garderio.base.LJDo;
import net.garderio.base.LJFragment;
import net.garderio.base.http.HttpHandler;
import net.garderio.bean.LJJson;
import net.garderio.util.MsgUtil;

import org.json.JSONArray;

public class JyzJcSuccessFragment extends LJFragment{

    private TextView btn;
    private ImageView item2_img, item2_img_up, item2_img_down;
    private TextView item2_btn;
    /**
     * index counts item2_btn stages: 1 on open, 2 after the first tap and 3 after the second. The
     * third tap makes it 4, which passes the index>3 check.
     */
    private int index=1;

    @Override
    public void initUI() {
        if (actionBar != null) {
            actionBar.initLeft(R.drawable.action_btn_back, new LJDo() {

                @Override
                public void toDo(View view) {
                    context.finish();
                }
            });
        }
        item2_img = view.findViewById(R.id.item2_img);
        item2_btn = view.findViewById(R.id.item2_btn);
        item2_img_up = view.findViewById(R.id.item2_img_up);
        item2_img_down = view.findViewById(R.id.item2_img_down);

        btn = view.findViewById(R.id.btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("Label", "exampleappcom");
                cmb.setPrimaryClip(clipData);
                MsgUtil.info(context, "名称已复制!");
            }
        });
        // setFlags replaces the paint's flags with UNDERLINE_TEXT_FLAG alone, so any flags set
        // earlier on btn's paint are dropped.
        btn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        super.initOnClickListener(new int[]{R.id.item2_btn});

        // Only jctype "1" gets the dialog. It is posted on the fragment's handler with a 1000 ms
        // delay, so it opens one second after initUI runs.
        if("1".equals(info.get("jctype"))){
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Hd2redDialog dialog = new Hd2redDialog(context,info,new LJDo() {

                        @Override
                        public void toDo(View view) {

                            Map<String, String> params = new HashMap<String, String>();
                            params.put("uid", M.localInfo.getUid());
                            params.put("jc_logid", info.get("logid"));
                            YbgApp.post("YBG_updateJcByGetHB", params, new HttpHandler(context,"获取红包信息..") {

                                @Override
                                public void onSuccess(JSONArray result) {
                                    try {

                                        // An empty result is turned into an exception so it
                                        // reaches onFailure through the same catch as any JSON
                                        // error.
                                        if(result.length()>0){
                                            // Adds the first returned object to this fragment's
                                            // info through LJJson.add. The same map is then handed
                                            // to Hd2redopenDialog.
                                            JyzJcSuccessFragment.this.info.add(new LJJson(result.getJSONObject(0)));
                                        }else{
                                            throw new Exception("未获取到红包信息!");
                                        }
                                        Hd2redopenDialog dialog = new Hd2redopenDialog(JyzJcSuccessFragment.this.context,JyzJcSuccessFragment.this.info,new LJDo() {

                                            @Override
                                            public void toDo(View view) {
                                            }
                                        });
                                        dialog.show();
                                    } catch (Exception e) {
                                        onFailure(e);
                                    }
                                }
                            });
                        }
                    });
                    dialog.show();
                }
            }, 1000);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case R.id.item2_btn:
                index++;
                // On the third tap index becomes 4: goToWeixin is called and remove() runs. The
                // code below still executes and takes the else branch.
                if(index>3){
                    YbgApp.goToWeixin(context);
                    remove();
                }
                // Every tap hides the copy link and both side images, leaving item2_img as the
                // only visible picture.
                btn.setVisibility(View.GONE);
                item2_img_up.setVisibility(View.GONE);
                item2_img_down.setVisibility(View.GONE);
                item2_img.setVisibility(View.VISIBLE);

                // index 2 shows the second background. Index 3, or any later value, shows the
                // third background and relabels the button.
                if(index==2){
                    item2_img.setImageResource(R.drawable.hd_item2_bg2);
                }else{
                    item2_img.setImageResource(R.drawable.hd_item2_bg3);
                    item2_btn.setText("立即关注");
                }

                break;
        }
    }

    @Override
    public int getLayoutViewId() {
        return R.layout.fragment_jyzjc_success;
    }


}
