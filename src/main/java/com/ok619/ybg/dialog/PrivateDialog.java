/*
 * Presents a consent notice that cannot be cancelled; its HTML text carries two policy links. The
 * user's choice reaches the LJDo callback through the clicked button's tag: "0" for btn1 and "1"
 * for btn2. The links are swapped for an underline-free span subclass and made tappable by
 * LinkMovementMethod, and both buttons dismiss the dialog after the callback.
 */
package com.ok619.ybg.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.ok619.ybg.R;

import net.garderio.base.LJDo;

public class PrivateDialog extends Dialog{

	public PrivateDialog(Context context, final LJDo viewdo) {
		super(context, R.style.Dialog_Normal);
		setContentView(R.layout.dialog_private);
		// Back presses and outside taps cannot close it, so one of the two buttons must be chosen.
		setCancelable(false);

		findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(viewdo!=null){
					v.setTag("0");
					viewdo.toDo(v);
				}
				dismiss();
			}
		});

		TextView text=findViewById(R.id.text);
		SpannableStringBuilder mSpannable = (SpannableStringBuilder) Html.fromHtml(
				"<b ><font color='#646464'>感谢您信任并使用车友助手！<BR/>我们依据最新的监管要求更新了</font><a  href=\"https://www.fuelapp.example/app/agreement.jsp?type=0\">《用户协议》</a><font color='#646464'>和</font><a  href=\"https://www.fuelapp.example/app/privacy.jsp?type=0\">《隐私政策》</a><font color='#646464'>，特向您说明如下：</b></font><BR/><BR/>  1.为向您提供相关的基本功能，我们会收集，使用必要的信息；<BR/><BR/>2.基于您的明示授权，我们可能会获取您的位置（为您提供附近的加油站、油品、油价及优惠资讯等）信息，您有权拒绝或取消授权；<BR/><BR/>3.我们会采取业界先进的安全措施保护您的信息安全；<BR/><BR/>4.未经您的同意，我们不会从第三方获取，共享或向其提供您的信息。"
		);
		// 将链接替换为无下划线样式
		URLSpan[] mURLSpans = mSpannable.getSpans(0,mSpannable.length(), URLSpan.class);
		// Each link span is removed and replaced by one with the same URL over the same start and
		// end, which keeps the tap target and changes only how it is drawn.
		for (URLSpan mURLSpan : mURLSpans) {
			int mStart = mSpannable.getSpanStart(mURLSpan);
			int mEnd = mSpannable.getSpanEnd(mURLSpan);
			mSpannable.removeSpan(mURLSpan);
			URLSpanNoUnderline mURLSpanNoUnderline = new URLSpanNoUnderline(mURLSpan.getURL());
			mSpannable.setSpan(mURLSpanNoUnderline, mStart, mEnd, 0);
		}
		text.setText(mSpannable);

		text.setAutoLinkMask(0);
		// Without a movement method, the URLSpans are drawn but do not respond to taps.
		text.setMovementMethod(LinkMovementMethod.getInstance());

		findViewById(R.id.btn2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike btn1, the tag is set even when there is no callback.
				v.setTag("1");
				if(viewdo!=null){
					viewdo.toDo(v);
				}
				dismiss();
			}
		});
	}

	private class URLSpanNoUnderline extends URLSpan{    public URLSpanNoUnderline(String url) {
		super(url);
	}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			// Runs after the base styling has applied the link colour, so only the underline is
			// turned off.
			ds.setUnderlineText(false);
		}
	}
}
