/*
 * Shows a screen with two choices and a copy button. Each choice resets hdid in the shared info
 * map, opens the matching next fragment with that map and calls remove(). The copy button puts a
 * fixed plain-text string on the clipboard and shows a toast. Back in the action bar finishes the
 * hosting activity.
 */
package com.ok619.ybg.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Message;
import android.view.View;

import com.ok619.ybg.R;

import net.garderio.base.LJDo;
import net.garderio.base.LJFragment;
import net.garderio.util.MsgUtil;

public class JyzJcStep1Fragment extends LJFragment {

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
        // Registers the three ids whose clicks arrive in handleMessage below, which switches on
        // the same ids as msg.what.
        super.initOnClickListener(new int[]{R.id.btn1,R.id.btn2,R.id.copy_btn});
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case R.id.btn1:
                // hdid is reset before either jump, so the next step does not receive an hdid left
                // in info from an earlier pass.
                info.put("hdid","");
                context.jumpLJActivity(JyzJcStep11NewFragment.class,info);
                remove();
                break;
            case R.id.btn2:
                info.put("hdid","");
                context.jumpLJActivity(JyzJcStep12Fragment.class,info);
                remove();
                break;
            case R.id.copy_btn:
                //得到剪贴板管理器
                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                //创建一个剪贴数据集，包含一个普通文本数据条目（需要复制的数据）
                ClipData clipData = ClipData.newPlainText("Label", "exampleappcom");
                //把数据集设置（复制）到剪贴板
                cmb.setPrimaryClip(clipData);
                MsgUtil.info(context, "名称已复制!");
                break;
        }
    }

    @Override
    public int getLayoutViewId() {
        return R.layout.fragment_jyzjc_step1_new;
    }

}
