/*
 * Custom title bar that inflates a layout with a left and a right slot, each holding an icon or a
 * text, plus a title and a logo. The constructor hides all four slot views and shows either the
 * XML title or the logo. The initLeft and initRight overloads fill a slot, hide the slot's other
 * view and attach a click action through initBtn. setTitle hides the logo whenever it sets text.
 */
package com.ok619.ybg.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ok619.ybg.R;

import net.garderio.base.LJDo;

public class ActionBar extends RelativeLayout {

    private RelativeLayout mBarView;
    private LayoutInflater mInflater;
    private ImageView leftBtn;
    private TextView leftText;
    private TextView rightText;
    private ImageView rightBtn;
    private TextView titleView;
    private View logo;

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns this view itself, so mBarView is this bar and
        // the lookups below search the inflated children.
        mBarView = (RelativeLayout) mInflater.inflate(
                R.layout.view_actionbar, this, true);
        leftBtn = mBarView.findViewById(R.id.leftbtn);
        leftBtn.setVisibility(View.GONE);
        rightBtn = mBarView.findViewById(R.id.rightbtn);
        rightBtn.setVisibility(View.GONE);
        rightText = mBarView.findViewById(R.id.rightText);
        rightText.setVisibility(View.GONE);
        leftText = mBarView.findViewById(R.id.leftText);
        leftText.setVisibility(View.GONE);
        titleView = mBarView.findViewById(R.id.title);
        logo = mBarView.findViewById(R.id.logo);

        // Reads the optional title attribute; when it is absent, the title is blanked and the logo
        // is shown instead.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.ActionBar);

        String title = a.getString(R.styleable.ActionBar_title);
        if (title != null)
            setTitle(title);
        else {
            titleView.setText("");
            logo.setVisibility(View.VISIBLE);
        }

        a.recycle();
    }

    public void initLeft(int resId, LJDo action) {
        leftBtn.setImageResource(resId);
        leftText.setVisibility(View.GONE);
        leftText.setText("");
        initBtn(leftBtn, action);
    }

    /**
     * Only hides the icon; its image is left as it was.
     */
    public void initLeft(String text, LJDo action) {
        leftText.setText(text);
        leftBtn.setVisibility(View.GONE);
        initBtn(leftText, action);
    }

    public void initRight(int resId, LJDo action) {
        rightBtn.setImageResource(resId);
        rightText.setVisibility(View.GONE);
        rightText.setText("");
        initBtn(rightBtn, action);
    }

    public void initRight(String text, LJDo action) {
        // The text is parsed as HTML, so markup such as <b> styles the label.
        rightText.setText(Html.fromHtml(text));
        rightBtn.setVisibility(View.GONE);
        initBtn(rightText, action);
    }

    /**
     * With a null action the view's visibility and listener are left unchanged, so a slot view
     * hidden in the constructor stays hidden.
     */
    private void initBtn(View view, final LJDo action) {
        if (action != null) {
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    action.toDo(v);
                }
            });
        }
    }

    public TextView getTitle() {
        return titleView;
    }

    public void setTitle(CharSequence text) {
        logo.setVisibility(View.GONE);
        titleView.setText(text);
    }
}
