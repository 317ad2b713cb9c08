/*
 * Splash screen that waits two seconds and then either asks for privacy consent or opens
 * MainActivity. Both steps run as messages on mHandler: message 0 decides the path, and message 1
 * closes the splash.
 */
package com.ok619.ybg;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.ok619.ybg.dialog.PrivateDialog;
import com.ok619.ybg.fragment.GuideFragment;
import com.ok619.ybg.util.BaiduMapUtil;
import com.ok619.ybg.util.M;

import net.garderio.LJApp;
import net.garderio.base.LJActivity;
import net.garderio.base.LJDo;
import net.garderio.util.CommonUtil;

public class SplashActivity extends LJActivity {
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					String vname=M.localInfo.getVersionName();
					// Consent is asked again whenever the saved version name is empty or differs
					// from the running app's, so each new version shows the dialog once.
					if(CommonUtil.isEmpty(vname)||!vname.equals(LJApp.instance.vname)){

						PrivateDialog pd=new PrivateDialog(context, new LJDo() {
							@Override
							public void toDo(View v) {
								// The tag of the view the user tapped is saved as the consent
								// value; "1" means agreed and initialises the map utility, and any
								// other value ends the program.
								M.localInfo.setAgreePrivacy(""+v.getTag());
								M.localInfo.setVersionName(LJApp.instance.vname);
								M.saveLocalInfo();
								if("1".equals(M.localInfo.getAgreePrivacy())){
									BaiduMapUtil.init(YbgApp.instance,"1".equals(M.localInfo.getAgreePrivacy()));
								}else{
									finishProgram();
								}
								context.jumpLJActivity(GuideFragment.class);
							}
						});
						pd.show();
					}else{
						context.jumpActivity(MainActivity.class);
						// The splash finishes two seconds after MainActivity is opened.
						mHandler.sendEmptyMessageDelayed(1, 2000);

						// When consent is "1", YbgApp.onCreate has already initialised the map
						// utility; here it is initialised with false otherwise.
						if(!"1".equals(M.localInfo.getAgreePrivacy())){
							BaiduMapUtil.init(YbgApp.instance,"1".equals(M.localInfo.getAgreePrivacy()));
						}
					}
					break;
				case 1:
					finish();
					break;
			}
		}
	};
	@Override
	public void initUI() {
		mHandler.sendEmptyMessageDelayed(0,2000);
		
	}
	@Override
	public int getLayoutViewId() {
		return R.layout.activity_splash;
	}

}
