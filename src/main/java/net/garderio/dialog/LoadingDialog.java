/*
 * Builds a borderless progress dialog entirely in code: a vertical container with a small spinner
 * above a white, HTML-formatted message. The constructor lays everything out once and keeps the
 * text view, so show(String) can swap the message before displaying.
 */
package net.garderio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ok619.ybg.R;

import net.garderio.util.CommonUtil;

public class LoadingDialog extends Dialog {

    private TextView tv_text;

    public LoadingDialog(Context context) {
        this(context, "正在执行...");
    }

    public LoadingDialog(Context context, String text) {
        super(context);

        Window dialogWindow = getWindow();
        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);

        LayoutParams layoutParamsWW = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutParamsWW.gravity = Gravity.TOP;
        LinearLayout lin_dialog = new LinearLayout(context);
        lin_dialog.setLayoutParams(layoutParamsWW);
        lin_dialog.setOrientation(LinearLayout.VERTICAL);
        lin_dialog.setBackgroundResource(R.drawable.toast_frame);

        ProgressBar progressbar_loading = new ProgressBar(context);
        // The spinner is 20dp square with a 10dp top margin, converted to pixels for the device
        // density.
        LayoutParams progressbar_loadingParams = new LayoutParams(
                CommonUtil.dip2px(context, 20f),
                CommonUtil.dip2px(context, 20f));
        progressbar_loadingParams.gravity = Gravity.CENTER_HORIZONTAL;
        progressbar_loadingParams.topMargin = CommonUtil.dip2px(context, 10f);
        lin_dialog.addView(progressbar_loading, progressbar_loadingParams);

        tv_text = new TextView(context);
        tv_text.setTextColor(Color.parseColor("#FFFFFF"));
        // layoutParamsWW was already set on the container above; these margins change that same
        // object before it is reused for the text view.
        layoutParamsWW.topMargin = CommonUtil.dip2px(context, 5f);
        layoutParamsWW.leftMargin = CommonUtil.dip2px(context, 10f);
        layoutParamsWW.rightMargin = CommonUtil.dip2px(context, 10f);
        layoutParamsWW.bottomMargin = CommonUtil.dip2px(context, 10f);
        lin_dialog.addView(tv_text, layoutParamsWW);

        setContentView(lin_dialog);
        tv_text.setGravity(Gravity.CENTER_HORIZONTAL);
        // The text goes through Html.fromHtml, so markup in the message is rendered rather than
        // shown literally.
        tv_text.setText(Html.fromHtml(text));
        tv_text.setTextSize(14f);
        // Touches outside do not dismiss the dialog; the back key still can, since cancelable is
        // left at its default.
        setCanceledOnTouchOutside(false);
    }

    public void show(String text) {
        tv_text.setText(Html.fromHtml(text));
        try {
            // Any exception from showing is printed rather than thrown, and the dialog stays
            // hidden.
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
