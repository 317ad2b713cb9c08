/*
 * Builds a three-tab community screen: the left tab holds a TalkTab1Fragment, and the middle and
 * right tabs hold TalkTab2Fragment instances that differ only in the JSON placed in their "info"
 * argument (a "new" list type, or attention set to 1). Each child goes into its own container, and
 * a TabHost joins each container to a tag made from the matching radio button id, so the
 * RadioGroup switches tabs by passing its checked id as that tag. The action-bar buttons open a
 * message web page or the attention screen, but only after the login check passes. A long press on
 * the title opens a dialog that jumps to a station info screen for the typed id.
 */
package com.ok619.ybg.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.ok619.ybg.MainActivity;
import com.ok619.ybg.R;
import com.ok619.ybg.util.M;

import net.garderio.base.LJDo;
import net.garderio.base.LJFragment;
import net.garderio.bean.LJJson;
import net.garderio.frament.WebFragment;
import net.garderio.util.CommonUtil;
import net.garderio.util.MsgUtil;

public class TalkIndexFragment extends LJFragment {

    /**
     * radioIds[i] pairs with tabIds[i], and the tab tags are made from radioIds, so both arrays
     * must keep the same order and length.
     */
    public final int[] radioIds = new int[]{R.id.main_talk_tab_1, R.id.main_talk_tab_2, R.id.main_talk_tab_3};
    final int[] tabIds = new int[]{R.id.fragment_talk_tab1, R.id.fragment_talk_tab2, R.id.fragment_talk_tab3};

    private TabHost tabHost;


    @Override
    public void initUI() {
        if (actionBar != null) {
            actionBar.initLeft(R.drawable.talk_index_left_btn, new LJDo() {
                @Override
                public void toDo(View contentView) {
                    if (!MainActivity.checklogined(context)) return;
                    // The page is opened with isclose=1 and the local user's uid appended to the
                    // relative path.
                    String url = "app/ybg/ybg-oil-message.jsp?isclose=1&uid=" + M.localInfo.getUid();
                    context.jumpLJActivity(WebFragment.class, WebFragment.getWebJson(url));
                }
            });
            actionBar.initRight(R.drawable.talk_index_right_btn, new LJDo() {
                @Override
                public void toDo(View contentView) {
                    if (!MainActivity.checklogined(context)) return;
                    context.jumpLJActivity(AttentionFragment.class);
                }
            });
        }


        // The TabHost comes from the inflated layout, so setup() further down must run before any
        // tab is added.
        tabHost = view.findViewById(android.R.id.tabhost);
        if (actionBar != null) actionBar.getTitle().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Declared final so that the positive-button listener can read the typed text when
                // the dialog is confirmed.
                final EditText text = new EditText(context);
                new AlertDialog.Builder(context).setTitle("加油站id")//设置对话框标题
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setView(text)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String content = "" + text.getText();
                                // Empty input only shows a prompt. Otherwise the Editable itself
                                // is stored as "id" and the station info screen opens.
                                if (CommonUtil.isEmpty(content)) {
                                    MsgUtil.info(context, "请输入加油站ID!");
                                } else {
                                    LJJson json = new LJJson();
                                    json.put("id", text.getText());
                                    context.jumpLJActivity(JyzinfoFragment.class, json);
                                    dialog.dismiss();
                                }
                            }
                        }).setNegativeButton("取消", null).show();
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
        //添加最新
        TalkTab2Fragment tab2 = new TalkTab2Fragment();
        // The child's configuration travels as a JSON string under the key "info". Here
        // listtype=new selects the newest-posts list.
        Bundle bundle = new Bundle();
        LJJson json = new LJJson();
        json.put("listtype", "new");
        bundle.putString("info", json.toString());
        tab2.setArguments(bundle);
        context.addFragment(tabIds[1], tab2, false);

        // The left container gets the category list, which needs no arguments.
        context.addFragment(tabIds[0], new TalkTab1Fragment(), false);

        //添加关注
        TalkTab2Fragment tab22 = new TalkTab2Fragment();
        Bundle bundle2 = new Bundle();
        LJJson json2 = new LJJson();
        // attention=1 makes this third instance the followed-posts list.
        json2.put("attention", "1");
        bundle2.putString("info", json2.toString());
        tab22.setArguments(bundle2);
        context.addFragment(tabIds[2], tab22, false);

        // This is required for a TabHost found by id rather than hosted by a TabActivity, and it
        // must come before addTab.
        tabHost.setup();
        for (int i = 0; i < tabIds.length; i++) {
            // The tag and the indicator are both the radio id as a string, and the content is the
            // container id at the same index.
            tabHost.addTab(tabHost.newTabSpec(radioIds[i] + "").setIndicator(radioIds[i] + "").setContent(tabIds[i]));
        }

        // The screen opens on the middle tab, the newest list.
        tabHost.setCurrentTabByTag(radioIds[1] + "");
        main_tab = view.findViewById(R.id.main_tab_talk);
        main_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked radio id becomes the tag string. For example, checking
                // main_talk_tab_3 selects the tab whose content is fragment_talk_tab3.
                tabHost.setCurrentTabByTag(checkedId + "");
                if (R.id.main_talk_tab_3 == checkedId && !MainActivity.checklogined(context)) return;
            }
        });
    }

    private RadioGroup main_tab;

    @Override
    public void handleMessage(Message msg) {
    }

    @Override
    public int getLayoutViewId() {
        return R.layout.fragment_talkindex;
    }
}
