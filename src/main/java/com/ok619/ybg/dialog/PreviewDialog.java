/*
 * Shows the image at the given URL full screen in a ZoomImageView filled by Glide, and closes when
 * btn1 is tapped.
 */
package com.ok619.ybg.dialog;

import android.app.Dialog;
import android.view.View;

import com.bumptech.glide.Glide;
import com.ok619.ybg.R;
import com.ok619.ybg.view.ZoomImageView;

import net.garderio.base.LJActivity;

public class PreviewDialog extends Dialog {
	private ZoomImageView zoonView;

	public PreviewDialog(final LJActivity activity, String url) {
		super(activity, R.style.Dialog_Fullscreen);
		setContentView(R.layout.dialog_preview);
		zoonView=findViewById(R.id.zoonView);
		zoonView.setVisibility(View.VISIBLE);
		// Glide loads the URL asynchronously, so the view can stay blank until the download
		// completes.
		Glide.with(this.getContext()).load(url).into(zoonView);
		findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}
}
