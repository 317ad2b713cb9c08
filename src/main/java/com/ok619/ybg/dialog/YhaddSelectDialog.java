/*
 * Offers a choice between two kinds and opens UserYhhdDialog with the chosen kind, the passed
 * LJJson and the callback. btn1 picks "cq" and btn2 picks "ls". btn3 and the background leave the
 * type null, so they only close the dialog.
 */
package com.ok619.ybg.dialog;

import android.app.Dialog;
import android.view.View;

import com.ok619.ybg.R;

import net.garderio.base.LJActivity;
import net.garderio.base.LJDo;
import net.garderio.bean.LJJson;
import net.garderio.util.CommonUtil;

public class YhaddSelectDialog extends Dialog {

    public YhaddSelectDialog(final LJActivity context, final LJJson jyz, final LJDo lj) {
        super(context, R.style.Dialog_Fullscreen);

        setContentView(R.layout.dialog_yhadd_select);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String type = null;
                switch (v.getId()) {
                    case R.id.btn1:
                        type = "cq";
                        break;

                    case R.id.btn2:
                        type = "ls";
                        break;

                }
                if (CommonUtil.isNotEmpty(type)) {
                    // The follow-up dialog is shown before this one is dismissed; the handler
                    // dismisses in every case, whichever view was tapped.
                    new UserYhhdDialog(context, type, jyz, lj).show();
                }
                dismiss();
            }
        };
        findViewById(R.id.bg).setOnClickListener(clickListener);
        findViewById(R.id.btn1).setOnClickListener(clickListener);
        findViewById(R.id.btn2).setOnClickListener(clickListener);
        findViewById(R.id.btn3).setOnClickListener(clickListener);


    }
}
