package com.ok619.ybg.fragment;

import android.view.View;

import com.ok619.ybg.MainActivity;
import com.ok619.ybg.R;

import net.garderio.util.CommonUtil;

/**
 * Reuses InfoFragment's screen for one talk category, after its initUI has run. It hides the
 * action bar when hosted inside MainActivity, titles the bar with "typename" when that is present,
 * and shows the add button. After the login check, that button opens TalkFragment with the same
 * info JSON.
 */
public class TalkTab2Fragment extends InfoFragment {
    @Override
    public void initUI() {
        super.initUI();
        if (actionBar != null) {
            if (context instanceof MainActivity) actionBar.setVisibility(View.GONE);
            if (CommonUtil.isNotEmpty(info.get("typename"))) actionBar.setTitle(info.get("typename"));
        }
        View rightbtn = view.findViewById(R.id.add_btn);
        rightbtn.setVisibility(View.VISIBLE);
        rightbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MainActivity.checklogined(context)) return;
                context.jumpLJActivity(TalkFragment.class, info);
            }
        });
    }
}
