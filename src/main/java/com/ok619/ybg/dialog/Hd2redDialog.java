/*
 * Shows the station name and brand image, and turns a tap on btn1 into a two-stage 3D flip of the
 * bg view. The first stage turns from 0 to 180 degrees while accelerating; when it ends, its
 * listener starts a second stage from 180 to 360 degrees while decelerating. Each stage lasts
 * duration milliseconds. A delayed task posted at the tap fires after both stages, then runs ljdo
 * with bg and closes the dialog.
 */
package com.ok619.ybg.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.Rotate3dAnimation;
import com.ok619.ybg.R;

import net.garderio.base.LJDo;
import net.garderio.bean.LJJson;
import net.garderio.util.CommonUtil;

public class Hd2redDialog extends Dialog {
    /**
     * Depth value passed to both rotation stages.
     */
    private int depthZ = 600;
    /**
     * Length of each stage in milliseconds; the whole flip, and so the callback delay, is 2000 ms.
     */
    private int duration = 1000;
    private int centerX;
    private int centerY;
    private Rotate3dAnimation openAnimation;

    // 执行翻转动画的View
    private View bg;

    private Handler handler = new Handler();
    private LJDo ljdo = null ;

    public Hd2redDialog(final Context context, LJJson json, LJDo ljdo) {
        super(context, R.style.Dialog_Normal );
        setContentView(R.layout.dialog_hd2red );
        this.ljdo = ljdo ;
        findViewById(R.id.btn1).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initAnimation();
            }
        });
        bg = findViewById(R.id.bg );
        ((TextView) findViewById(R.id.jyzmc)).setText(  json.get("name") );
        ImageView img = findViewById(R.id.img) ;
        CommonUtil.setYzppImg(context,img,json.get("brand") ) ;
    }

    private void initAnimation() {
        // 确定中心点
        centerX = bg.getWidth() / 2;
        centerY = bg.getHeight() / 2;

        // 初始化第一帧
        if (openAnimation == null) {
            // Built once, on the first tap; later taps reuse the same first stage and listener.
            initOpenAnim();
            openAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    // 第一帧结束后，立刻开始第二帧动画
                    Rotate3dAnimation mRotation = new Rotate3dAnimation(180, 360, centerX, centerY, depthZ, false);
                    mRotation.setDuration(duration);
                    mRotation.setFillAfter(true);
                    mRotation.setInterpolator(new DecelerateInterpolator());
                    bg.startAnimation(mRotation);

                }
            });
        }

        // Taps after the flip has begun are ignored, so it cannot restart and the callback runs once.
        if (bg.getAnimation() != null) {
            return;
        }
        bg.startAnimation(openAnimation);
        // 动画结束后回调并关闭
        handler.postDelayed(new Runnable() {
            public void run() {
                bg.startAnimation(openAnimation);
                if(ljdo!=null) ljdo.toDo(bg);
                dismiss();
            }
        }, duration*2L);

    }

    private void initOpenAnim() {
        openAnimation = new Rotate3dAnimation(0, 180, centerX, centerY, depthZ, true);
        openAnimation.setDuration(duration);
        openAnimation.setFillAfter(true);
        openAnimation.setInterpolator(new AccelerateInterpolator());
    }
}
