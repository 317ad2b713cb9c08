/*
 * Intro page for the application flow; its submit button opens Hd2jyyFragment with the same info
 * and then removes itself, so going back skips this page.
 */
package com.ok619.ybg.fragment;

import android.os.Message;
import android.view.View;

import com.ok619.ybg.R;

import net.garderio.base.LJDo;
import net.garderio.base.LJFragment;

public class Hd2zlFragment extends LJFragment {

    @Override
    public int getLayoutViewId() {
        return R.layout.fragment_hd2zl;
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
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case R.id.btn_sumit:
            context.jumpLJActivity(Hd2jyyFragment.class, info);
            remove();
            break;
        default:
            break;
        }
    }

}
