/*
 * Fills a detail screen from info: name and address text, a grid of every service key in
 * ZdbUtil.serviceMap sized to fit its rows, and a row of payment-type views. Pay codes listed in
 * info's comma-separated paytype come first with the normal image. Every other entry of
 * ZdbUtil.paytypeMap follows with the pressed image, and any code whose name lookup is empty is
 * skipped. The jcbtn click opens JyzJcStep1Fragment with info, and the address click shows
 * MapDriverSelectDialog.
 */
package com.ok619.ybg.fragment;

import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ok619.ybg.R;
import com.ok619.ybg.ZdbUtil;
import com.ok619.ybg.adapter.JyzinfoServiceAdapter;
import com.ok619.ybg.dialog.MapDriverSelectDialog;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.garderio.base.LJDo;
import net.garderio.base.LJFragment;
import net.garderio.util.CommonUtil;

public class Jyzinfo2Fragment extends LJFragment {

    public TextView name, addr;
    private GridView gridview;
    private LinearLayout paytypeline;
    private JyzinfoServiceAdapter adapter;

    @Override
    public void initUI() {
        if (null != actionBar)
            actionBar.initLeft(R.drawable.action_btn_back, new LJDo() {
                @Override
                public void toDo(View v) {
                    remove();
                }
            });

        name = view.findViewById(R.id.name);
        addr = view.findViewById(R.id.addr);
        name.setText(info.get("name"));
        addr.setText(info.get("addr"));
        gridview = view.findViewById(R.id.gridview);
        // The adapter gets this place's service and fwlsmc values while its list holds all known
        // service keys, sorted before the row count is taken.
        adapter = new JyzinfoServiceAdapter(context, info.get("service"), info.get("fwlsmc"));
        adapter.getListData().addAll(ZdbUtil.serviceMap.keySet());
        adapter.sort();
        // Rows of five, rounded up: 12 services give 12 / 5 = 2, plus one for the remainder, so 3
        // rows.
        int lineCount = adapter.getCount() / 5;
        if (adapter.getCount() % 5 > 0) {
            lineCount++;
        }
        ViewGroup.LayoutParams params = gridview.getLayoutParams();
        // Height is 62 dp per row plus 10 dp for each of the rows + 1 gaps, so 3 rows give 186 dp
        // + 40 dp, each converted to pixels.
        params.height = CommonUtil.dip2px(context, lineCount * 62) + CommonUtil.dip2px(context, (lineCount + 1) * 10);
        gridview.setLayoutParams(params);
        gridview.setAdapter(adapter);
        paytypeline = view.findViewById(R.id.paytypeline);
        String paytypes = info.get("paytype");
        String paytypeArr[] = paytypes.split(",");
        // Records which codes are already shown, so the second loop adds each remaining known pay
        // type only once.
        Set<String> alreadyView = new HashSet<String>();
        for (String paytype : paytypeArr) {
            if (CommonUtil.isEmpty(paytype)) {
                continue;
            }
            String paytypeName = ZdbUtil.getMapValue(ZdbUtil.paytypeMap, paytype);
            if (CommonUtil.isEmpty(paytypeName)) {
                continue;
            }
            View payView = View.inflate(context, R.layout.adapter_mappagepaytype, null);
            ImageView img = payView.findViewById(R.id.img);
            TextView text = payView.findViewById(R.id.text);
            CommonUtil.setPayTypeImg_normal(context, img, paytype);
            text.setText(paytypeName);
            alreadyView.add(paytype);
            paytypeline.addView(payView);
        }
        // Known pay types not in this place's list are still shown, but with the pressed image
        // instead of the normal one.
        for (Map.Entry<String, String> entry : ZdbUtil.paytypeMap.entrySet()) {
            if (alreadyView.contains(entry.getKey())) {
                continue;
            }
            String paytypeName = ZdbUtil.getMapValue(ZdbUtil.paytypeMap, entry.getKey());
            if (CommonUtil.isEmpty(paytypeName)) {
                continue;
            }
            View payView = View.inflate(context, R.layout.adapter_mappagepaytype, null);
            ImageView img = payView.findViewById(R.id.img);
            TextView text = payView.findViewById(R.id.text);
            CommonUtil.setPayTypeImg_pressed(context, img, entry.getKey());
            text.setText(paytypeName);
            alreadyView.add(entry.getKey());
            paytypeline.addView(payView);
        }
        super.initOnClickListener(new int[]{R.id.jcbtn, R.id.addr});
        // Moves initial focus onto the name view rather than another focusable child.
        name.setFocusable(true);
        name.setFocusableInTouchMode(true);
        name.requestFocus();
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case R.id.jcbtn:
                context.jumpLJActivity(JyzJcStep1Fragment.class, info);
                break;
            case R.id.addr:
                // Opened with info and a callback that does nothing.
                MapDriverSelectDialog mapDriverSelectDialog = new MapDriverSelectDialog(context, new LJDo() {
                    @Override
                    public void toDo(View v) {

                    }
                }, info);
                mapDriverSelectDialog.show();
                break;
        }
    }

    @Override
    public int getLayoutViewId() {
        return R.layout.fragment_jyzinfo2;
    }

}
