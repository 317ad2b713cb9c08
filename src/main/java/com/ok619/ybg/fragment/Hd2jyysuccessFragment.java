/*
 * Confirmation page shown after the application is submitted; the back button finishes the
 * activity, while the submit button only removes this fragment.
 */
package com.ok619.ybg.fragment;

import android.os.Message;
import android.view.View;

import com.ok619.ybg.R;

import net.garderio.base.LJDo;
import net.garderio.base.LJFragment;

public class Hd2jyysuccessFragment extends LJFragment {

    @Override
    public int getLayoutViewId() {
        return R.layout.fragment_hd2jyy_success;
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
            remove();
            break;
        default:
            break;
        }
    }
}
