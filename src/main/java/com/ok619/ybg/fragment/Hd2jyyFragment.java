/*
 * Collects an application form for the station named in info and submits it. The station name
 * comes from info "name" and the phone field is prefilled with the local user's phone number.
 * Submitting checks the required fields, posts YBG_createApplyHdjyy with the station id from info,
 * and on success opens Hd2jyysuccessFragment with the same info and removes this fragment.
 */
package com.ok619.ybg.fragment;

import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ok619.ybg.R;
import com.ok619.ybg.YbgApp;
import com.ok619.ybg.util.M;

import java.util.HashMap;
import java.util.Map;

import net.garderio.base.LJDo;
import net.garderio.base.LJFragment;
import net.garderio.base.http.HttpHandler;
import net.garderio.util.CommonUtil;
import net.garderio.util.MsgUtil;

import org.json.JSONArray;

public class Hd2jyyFragment extends LJFragment {

    private TextView jyzmc;
    private EditText jyztel;
    private EditText name;
    private EditText tel;
    private EditText code;

    @Override
    public int getLayoutViewId() {
        return R.layout.fragment_hd2jyy;
    }

    @Override
    public void initUI() {
        if (actionBar != null) {
            actionBar.initLeft(R.drawable.action_btn_back, new LJDo() {
                @Override
                public void toDo(View v) {
                    context.finish();
                }
            });
        }
        super.initOnClickListener(new int[] { R.id.btn_sumit });
        jyzmc = view.findViewById(R.id.jyzmc);
        jyztel = view.findViewById(R.id.jyztel);
        name = view.findViewById(R.id.name);
        tel = view.findViewById(R.id.tel);
        code = view.findViewById(R.id.code);
        jyzmc.setText(info.get("name"));
        tel.setText(M.localInfo.getSjhm());
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case R.id.btn_sumit:
            // Checks run in the order name, phone, station phone and stop at the first empty one;
            // the invite code is sent even when empty.
            if (CommonUtil.isEmpty(name.getText() + "")) {
                MsgUtil.info(context, "请输入真实姓名!");
                return;
            }
            if (CommonUtil.isEmpty(tel.getText() + "")) {
                MsgUtil.info(context, "请输入手机号!");
                return;
            }
            if (CommonUtil.isEmpty(jyztel.getText() + "")) {
                MsgUtil.info(context, "请输入油站电话!");
                return;
            }
            Map<String, String> params = new HashMap<String, String>();
            params.put("uid", M.localInfo.getUid());
            // yzid takes the station id from the same info that supplied the displayed name.
            params.put("yzid", info.get("id"));
            params.put("apply_jyz_sjhm", jyztel.getText() + "");
            params.put("apply_sjhm", tel.getText() + "");
            params.put("apply_name", name.getText() + "");
            params.put("apply_invite_code", code.getText() + "");
            YbgApp.post("YBG_createApplyHdjyy", params,
                    new HttpHandler(context, "提交中...") {
                        @Override
                        public void onSuccess(JSONArray dataArray) {
                            // The success page is opened before this form is removed, and it
                            // receives the same info unchanged.
                            Hd2jyyFragment.this.context.jumpLJActivity(Hd2jyysuccessFragment.class, Hd2jyyFragment.this.info);
                            Hd2jyyFragment.this.remove();
                        }
                    });
            break;
        default:
            break;
        }
    }
}
