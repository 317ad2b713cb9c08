/*
 * Base activity that either shows a subclass's own layout or, by default, hosts one LJFragment
 * built from the "clz" and "json" extras that jumpActivity writes. Every instance is tracked in a
 * static stack of weak references from onCreate to onDestroy, so finishProgram can close them all
 * before killing the process. The hosted fragment, held in target, receives the back key and the
 * camera, gallery and crop bitmaps, while permission results replay the action stored in
 * LJFragment.aftertodo.
 */
package net.garderio.base;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ok619.ybg.R;
import com.ok619.ybg.YbgApp;
import com.ok619.ybg.fragment.AddAttentionFragment;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Stack;

import net.garderio.bean.LJJson;
import net.garderio.frament.WebFragment;
import net.garderio.util.CommonUtil;
import net.garderio.util.LogUtil;

/**
 * Activity基类，具体的UI相关逻辑写在initUI()里面
 */
public class LJActivity extends FragmentActivity implements LJUI {
	//静态变量，用于跟踪所有Activity
	private static final Stack<WeakReference<LJActivity>> activitys = new Stack<WeakReference<LJActivity>>();
	/**
	 * Compared with "MainActivity" in dispatchKeyEvent to choose the press-back-twice exit.
	 */
	protected String TAG = getClass().getSimpleName();//本类名称
	protected LJActivity context = null;//Activity
	protected LJFragment target = null;//Fragment
	/**
	 * The exact reference pushed in onCreate; WeakReference does not override equals, so onDestroy
	 * removes this instance's entry and no other.
	 */
	private WeakReference<LJActivity> activity = null;
	protected View contextView = null;//主UI
	protected boolean isExit = false;//退出
	@SuppressLint("HandlerLeak")
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	public static String getAppPackageName() {
		try {
			return YbgApp.instance.getPackageManager()
					.getPackageInfo(YbgApp.instance.getPackageName(), 0).packageName;
		} catch (Exception e) {
			return null;
		}
	}
	
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		// Order matters: the layout is set, context is assigned before initUI so it can be used
		// there, and the instance is registered only after initUI returns.
		super.onCreate(savedInstanceState);
		int viewId = getLayoutViewId();
		// The default 0 skips this, leaving initUI to set the fragment container.
		if(viewId > 0){
			contextView = LayoutInflater.from(this).inflate(viewId, null);
			setContentView(contextView);
		}
		
		context = this;
		initUI();
		activitys.push(activity = new WeakReference<LJActivity>(context));
		LogUtil.i(TAG, "onCreate");
	}

	/**
	 * 初始化UI。如果选择本类进行activity设置，根据启动activity时传参情况加载指定的fragment。
	 * 如果选择在本类以外，activity配置其他layout视图，但是在initUI()内添加Fragment
	 */
	@Override
	public void initUI() {
		//如果选择通过本类加载Fragment
		if(getLayoutViewId()==0){
			LayoutInflater inflater = LayoutInflater.from(this);
			LJJson pInfo = null;
			contextView = inflater.inflate(R.layout.activity_lj, null);
			setContentView(contextView);

			Intent intent = getIntent();
			// Any failure to load, instantiate or cast the class is printed and leaves target
			// null, so the container stays empty; the class needs a public no-argument
			// constructor.
			String clz = intent.getStringExtra("clz");
			String fInfo = intent.getStringExtra("json");
			
			try {
				if (CommonUtil.isNotEmpty(clz)) {
					target = (LJFragment) Class.forName(clz).newInstance();
					if (CommonUtil.isNotEmpty(fInfo)) {
						pInfo = new LJJson(fInfo);
					}
					if (pInfo != null && target!=null) {
						Bundle bundle = new Bundle();
						bundle.putString("info", pInfo.toString());
						target.setArguments(bundle);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (target != null) {
				// Added without a back stack entry; back presses reach the fragment through
				// dispatchKeyEvent instead.
				addFragment(R.id.lj_activity, target, false);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.i(TAG, "onResume");
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	    // Codes 200 and 201 are the storage and camera requests from LJFragment.selectPic: a grant
	    // runs the pending aftertodo once and clears it, a denial shows a toast and leaves it
	    // pending; other codes are ignored.
	    switch (requestCode) {
	        case 200: {
	            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	            	if(LJFragment.aftertodo!=null){
	    				LJFragment.aftertodo.toDo(null);
	    				LJFragment.aftertodo=null;
	    			}
	            } else {
	                Toast.makeText(LJActivity.this,"没有权限",Toast.LENGTH_SHORT).show();
	            }
	            return;
	        }
	        case 201: {
	            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	            	if(LJFragment.aftertodo!=null){
	    				LJFragment.aftertodo.toDo(null);
	    				LJFragment.aftertodo=null;
	    			}
	            } else {
	                Toast.makeText(LJActivity.this,"没有权限",Toast.LENGTH_SHORT).show();
	            }
	            return;
	        }
	        case AddAttentionFragment.REQUEST_CONTACTS:{
	            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	            	if(AddAttentionFragment.me!=null){
	            		AddAttentionFragment.me.readContacts();
	            	}
	            } else {
	                Toast.makeText(LJActivity.this,"没有权限",Toast.LENGTH_SHORT).show();
	            }
	            return;
	        }
	    }
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogUtil.i(TAG, "onPause");
	}

	@Override
	public void finish() {
		super.finish();
		LogUtil.i(TAG, "finish");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		activitys.remove(activity);
		LogUtil.i(TAG, "onDestroy");
	}
	@SuppressLint("RestrictedApi")
	@Override
	public boolean dispatchKeyEvent(KeyEvent keyEvent) {
		// Back-key down is consumed here and never reaches super.dispatchKeyEvent; every other
		// event, back-key up included, goes through normally.
		if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {

			// Presses at 0 s and 1.5 s exit; at 0 s and 2.5 s the second only shows the toast
			// again, because the delayed message has already cleared isExit.
			if (TAG.equals("MainActivity")) {//主菜单界面
				if (!isExit) {
					isExit = true;
					Toast.makeText(getApplicationContext(), "再按一次退出程序",
							Toast.LENGTH_SHORT).show();
					handler.sendEmptyMessageDelayed(0, 2000);
				} else {
					finishProgram();
				}
			} else {
				// Elsewhere the back key goes to the fragment: a WebFragment gets onBack, others
				// remove(); with no target nothing happens.
				if (target != null) {
					if (target instanceof WebFragment) {
						((WebFragment) target).onBack("");
					} else {
						target.remove();
					}
				}
			}
			return false;
		} else {
			return super.dispatchKeyEvent(keyEvent);
		}

	}

	public static void finishProgram() {
		// Collected or already finishing activities are skipped; finish() only schedules the
		// close, so the process is killed before their onDestroy can run.
		for (WeakReference<LJActivity> entry : activitys) {
			if(entry.get()!=null && !entry.get().isFinishing()){
				entry.get().finish();
			}
		}
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
     * 添加Fragment
     */
    public int addFragment(int containerViewId, Fragment fragment, boolean isAddBack) {
        // The tag is the fragment's simple class name, which findFragment can look up; the commit
        // returns the back stack id, or a negative number when isAddBack is false.
        String stackName = fragment.getClass().getSimpleName();
        FragmentManager m = getSupportFragmentManager();
        FragmentTransaction transaction = m.beginTransaction();
        transaction.add(containerViewId, fragment, stackName);
        if(isAddBack){
        	transaction.addToBackStack(null);
        }
        return transaction.commitAllowingStateLoss();
    }
    
	/**
	 * 通过fragment Tag获取Fragment
	 */
	public LJFragment findFragment(String tag){
		// Throws ClassCastException if the fragment under that tag is not an LJFragment.
		Fragment fragment = context.getSupportFragmentManager().findFragmentByTag(tag);
		if(fragment!=null){
			return (LJFragment)fragment;
		}
		return null;
	}
	
	public void jumpActivity(Class<? extends LJActivity> clz){
		jumpActivity(clz,null,new LJJson());
	}
	
	/**
	 * 跳转LJActivity
	 */
	public void jumpLJActivity(Class<? extends LJFragment> clz){
		jumpLJActivity(clz,new LJJson());
	}
	
	/**
	 * 跳转LJActivity
	 */
	public void jumpLJActivity(Class<? extends LJFragment> clz, LJJson pInfo){
		// Starts the base LJActivity, whose default initUI builds the fragment from these extras.
		jumpActivity(LJActivity.class,clz,pInfo);
	}
	/**
	 * 通过启动Activity的方式加载Fragment
	 */
	public void jumpActivity(Class<? extends LJActivity> ac, Class<? extends LJFragment> clz, LJJson pInfo){
		Intent intent = new Intent(this,ac);
		if (clz != null) {
			intent.putExtra("clz", clz.getName());
		}
		if (pInfo != null) {
			intent.putExtra("json", pInfo.toString());
		}
        startActivity(intent);
	}
	public boolean HasTarget(){
		return target!=null;
	}
	
	private Uri uritempFile;
    private String photoDir;
    private Bitmap photo = null;

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 321 camera and 322 gallery, both from LJFragment.selectPic, and 323 crop;
        // a successful 101 result is ignored.
        if (requestCode == 101 && 	resultCode == RESULT_OK) {
            return;
        }

        if (321 == requestCode) {// 拍照后，准备裁剪
        	
    		LogUtil.e(TAG, "拍照结束准备裁剪");
    		// Any result other than 0 (RESULT_CANCELED) is read as a capture; the camera returns
    		// its thumbnail bitmap in the "data" extra.
    		if(resultCode!=0){
                Bundle extras = data.getExtras();
                photo = (Bitmap) extras.get("data");
    			setImage(photo,photoDir);
    		}
        }
        if (322 == requestCode) {// 选择后，准备裁剪
        	// A cancelled pick arrives with null data.
        	if(data==null){
        		return;
        	}
    		LogUtil.e(TAG, "选择结束准备裁剪");
    		Uri fileUri = data.getData();
			try {
				// If the stream cannot be opened, nothing is passed on.
				InputStream is = getContentResolver().openInputStream(fileUri);
				// decodeStream returns null for content it cannot decode, and that null still
				// reaches setImage.
				photo = BitmapFactory.decodeStream(is);
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			setImage(photo,photoDir);
        }
        if(requestCode == 323){
        	LogUtil.e(TAG,"裁剪结束,准备处理图片");
        	try {
				// Decoding errors are printed and no image is passed on.
				photo = BitmapFactory.decodeStream(getContentResolver().openInputStream(uritempFile));
				setImage(photo,photoDir);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
    }
    
    protected void setImage(Bitmap photo,String photoFlie){
    	if(target!=null){
    		target.setImage(photo,photoFlie);
    	}
    }
    
    @Override
	public int getLayoutViewId() {
		return 0;
	}
	
}
