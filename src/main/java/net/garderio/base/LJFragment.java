/*
 * Base fragment that reads its "info" argument into an LJJson, builds a handler forwarding to the
 * abstract handleMessage, and in the final onCreateView inflates getLayoutViewId, runs initUI and
 * logs the visit to the server under the action bar title. Clicks wired through
 * initOnClickListener arrive in handleMessage with what set to the view id. The photo flow starts
 * activities on the host LJActivity with codes 321 and 322; that activity decodes the result and
 * calls back setImage, while permission results replay the static aftertodo.
 */
package net.garderio.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ok619.ybg.MainActivity;
import com.ok619.ybg.R;
import com.ok619.ybg.YbgApp;
import com.ok619.ybg.bean.Dict;
import com.ok619.ybg.fragment.JyzJcStep11NewFragment;
import com.ok619.ybg.util.M;
import com.ok619.ybg.view.ActionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.garderio.LJApp;
import net.garderio.base.http.HttpHandler;
import net.garderio.bean.LJJson;
import net.garderio.frament.WebFragment;
import net.garderio.util.CommonUtil;
import net.garderio.util.LogUtil;
import net.garderio.util.MsgUtil;

import org.json.JSONArray;

/**
 * Fragment基类，具体的UI相关逻辑写在initUI()里面
 */
@SuppressLint("HandlerLeak")
public abstract class LJFragment extends Fragment implements LJUI {
	/**
	 * One pending action shared by all fragments: set by selectPic before a permission request,
	 * run and cleared by LJActivity on a grant; a newer request overwrites it.
	 */
	public static LJDo aftertodo = null;
	/**
	 * Sent as gnbm in saveLog; for a WebFragment, onCreate replaces it with the page path.
	 */
	public String TAG = getClass().getSimpleName();
	protected View view = null;
	protected LayoutInflater inflater = null;
	protected ActionBar actionBar;
	/**
	 * Host activity, cast in onCreate; hosting in another activity type throws ClassCastException.
	 */
	protected LJActivity context = null;
	protected Handler handler;
	
	protected LJJson info = null;
	@SuppressLint("UseSparseArrays")
	protected static Map<Integer, View> viewCached = new HashMap<Integer, View>();

	public static interface DialogDo {
		public void dialogDo(Dict dc);
	}
	
	public final float[] BT_SELECTED = new float[] { 1f, 0f, 0f, 0f, -50f,
			0f, 1f, 0f, 0f, -50f, 0f, 0f, 1f, 0f, -50f, 0f, 0f, 0f, 1f, 0f };

	protected void initView(Integer viewId) {
		// A cached view for the id is reused; otherwise the layout is inflated with no parent.
		if (viewCached.get(viewId) != null) {
			view = viewCached.get(viewId);
		} else {
			view = inflater.inflate(viewId, null);
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = (LJActivity) this.getActivity();
		Bundle params = getArguments();
		if (params != null) {
			if (params.containsKey("info")) {
				info = new LJJson(params.getString("info"));
				// For baseUrl + "page/a.jsp?id=1" the prefix is cut to leave "page/a.jsp?id=1",
				// ".jsp" is found at 6, and TAG becomes "page/a.jsp"; a URL on another host keeps
				// its scheme and host.
				if(this instanceof WebFragment ){
					String url = info.get("url");
					if(CommonUtil.isNotEmpty(url)){
						url = LJApp.instance.getUrl(url);
						if(url.startsWith(LJApp.baseUrl)){
							url = url.substring(LJApp.baseUrl.length());
						}
						int t = url.indexOf(".jsp");
						if(t>0){
							TAG =  url.substring(0,t+4);
						}
					}
				}
			}
		}
		if (info == null) {
			info = new LJJson();
		}
		// Created without a Looper argument, so it is bound to the thread running onCreate, the
		// main thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				LJFragment.this.handleMessage(msg);
			}

		};
		LogUtil.i(TAG,"onCreate");
	}

	/**
	 * Receives each click from initOnClickListener as a message whose what is the view id.
	 */
	public abstract void handleMessage(Message msg);

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Stored first because initView inflates through it; initUI then runs with view and
		// actionBar already set.
		this.inflater = inflater;

		initView(getLayoutViewId());
		actionBar = view.findViewById(R.id.actionbar);
		initUI();
		LogUtil.i(TAG,"onCreateView");
		// Screens whose layout has no R.id.actionbar, and every WebFragment, send no log from
		// here.
		if (actionBar != null && !(this instanceof WebFragment)) {
			saveLog(actionBar.getTitle().getText()+"");
		}
		return view;
	}

	protected void saveLog(String gnmc){
		// Posted to the handler, so the log request starts after onCreateView returns; the server
		// reply is ignored.
		handler.post(new Runnable() {
			@Override
			public void run() {
				Map<String, String> prms = new HashMap<String, String>();
				prms.put("uid", M.localInfo.getUid());
				prms.put("gnbm", TAG);
				prms.put("gnmc", gnmc);
				YbgApp.post("YBG_saveAppLog", prms,new HttpHandler() {
					@Override()
					public void onSuccess(JSONArray response) {
					}

				});
			}
		});
	}
	
	public void onPause() {
		super.onPause();
		LogUtil.i(TAG,"onPause");
	}

	public void onResume() {
		super.onResume();
		LogUtil.i(TAG,"onResume");
	}
	
	protected void initOnClickListener(int[] viewIds){
		for (final int viewId : viewIds) {
			View v = view.findViewById(viewId);
			if(v==null) continue;
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handler.sendEmptyMessage(v.getId());
				}
			});
			if(!(this instanceof JyzJcStep11NewFragment)){
				v.setOnTouchListener(VIEW_TOUCH_DARK);
			}
		}
	}
	public final static View.OnTouchListener VIEW_TOUCH_DARK = new View.OnTouchListener() {
		// A color matrix that subtracts 50 from red, green and blue and leaves alpha, so white
		// (255,255,255) is drawn as (205,205,205) while pressed.
		private final float[] BT_SELECTED = new float[] { 1f, 0f, 0f, 0f,
				-50f, 0f, 1f, 0f, 0f, -50f, 0f, 0f, 1f, 0f, -50f, 0f, 0f, 0f,
				1f, 0f };

		// Returning true consumes every event, so the click is fired from ACTION_UP through
		// performClick. DOWN sets the filter, UP and CANCEL clear it.
		public boolean onTouch(View v, MotionEvent e) {
			if (e.getAction() == MotionEvent.ACTION_DOWN) {
				// ImageViews tint their image; other views tint their background, and views with
				// neither get no press feedback but still click.
				if (v instanceof ImageView) {
					((ImageView) v).setColorFilter(new ColorMatrixColorFilter(
							BT_SELECTED));
				} else if (v.getBackground() != null) {
					v.getBackground().setColorFilter(
							new ColorMatrixColorFilter(BT_SELECTED));
				}

			} else if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
				if (v instanceof ImageView) {
					((ImageView) v).clearColorFilter();
				} else if (v.getBackground() != null) {
					v.getBackground().clearColorFilter();
				}
				if (e.getAction() == MotionEvent.ACTION_UP)
					v.performClick();
			}
			return true;
		}
	};
	
	/**
	 * 当前Fragment删除退出功能
	 */
	public void remove(){
		// Hides the soft keyboard first, using this fragment's window token.
		InputMethodManager iMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(iMethodManager.isActive()){
			iMethodManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
		}
		// When the host activity holds a target and is not MainActivity, the whole activity is
		// finished; otherwise only this fragment is taken out.
		if (context.HasTarget() && !(context instanceof MainActivity)) {
			context.finish();
		} else {
			remove(this);
		}
	}
	
	/**
     * 删除某个已存在的fragment
     */
    public static void remove(Fragment fragment) {
    	// A null or detached fragment is ignored; commitAllowingStateLoss lets this run even after
    	// the activity's state is saved.
    	if(fragment==null || fragment.getActivity()==null){
    		return;
    	}
        FragmentManager m = fragment.getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = m.beginTransaction();
        transaction.remove(fragment);
        transaction.commitAllowingStateLoss();
    }

	public Dialog createSingleDialog(String title,List<Dict> dd,final DialogDo dialogDo) {
		// The list is copied so item indexes stay fixed if the caller changes it later; a null
		// list gives no items, and the dialog is returned unshown.
		final List<Dict> dds = new ArrayList<Dict>();
		if(dd!=null){
			dds.addAll(dd);
		}
		final String[] dicts = new String[dds.size()];
		
		for (int i = 0; i < dds.size(); i++) {
			dicts[i] = dds.get(i).name;
		}

		return new AlertDialog.Builder(
				context).setTitle(title).setIcon(R.drawable.ic_launcher).setItems(dicts,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,final int whichButton) {
						dialogDo.dialogDo(dds.get(whichButton));
						dialog.dismiss();
					}
				}).setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).create();
	}
	
	/**
	 * 弹出是非按钮
	 */
	public static Dialog createYesNo(Context context, String title, String msg,
			final DialogDo yes) {
		return createYesNo(context, title, msg, yes, null);
	}

	public static Dialog createYesNo(Context context, String title,
			String msg, final DialogDo yes, final DialogDo no) {
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		b.setMessage(msg);
		if (CommonUtil.isNotEmpty(title)) {
			b.setTitle(title).setIcon(R.drawable.ic_launcher);
		}
		// Not cancelable: back and outside touches do not close it, so one of the two buttons must
		// be used; both callbacks get a null Dict and either may be null.
		b.setCancelable(false).setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						if(yes!=null){
							yes.dialogDo(null);
						}

						dialog.dismiss();
					}
				}).setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if(no!=null){
							no.dialogDo(null);
						}
						dialog.dismiss();
					}
				});
		return b.create();
	}


	/**
	 * 上传图片的方式：拍照或选择图片
	 */
	private final static List<Dict> picDict = new ArrayList<Dict>();
	static{
		// selectPic's switch on zdxh has cases 1 (camera) and 2 (gallery).
		picDict.add(new Dict("拍照", 1));
		picDict.add(new Dict("选择图片", 2));
	}
	
	/**
	 * Does nothing by default; LJActivity calls it on its hosted fragment with the decoded photo,
	 * which may be null, and a path argument.
	 */
	public void setImage(Bitmap photo,String photoFlie){
		
	}
	
	protected void selectPic() {
		// Without storage permission, the request (code 200) is sent and selectPic itself is
		// stored to run again on the grant; the result arrives later on the main thread, so
		// setting aftertodo after the request is still in time.
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			Log.e("BRG","没有权限");
			ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
			aftertodo = new LJDo() {
				public void toDo(View view) {
					selectPic();
				}
			};
		} else {
			createSingleDialog("请选择上传方法", picDict, new DialogDo() {
				
				@Override
				public void dialogDo(Dict dc) {
		            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
		                switch (dc.zdxh) {
		                case 1: {
		    				LJDo toDo = new LJDo() {
								
								@Override
								public void toDo(View view) {
				            		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
									// Started on the host activity, so the result reaches
									// LJActivity.onActivityResult rather than this fragment.
									context.startActivityForResult(takePictureIntent,321);
									
								}
							};
		    				// Camera permission uses the same deferral with code 201; the capture
		    				// result comes back as 321.
		    				if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
		    					Log.e("BRG","没有权限");
		    					ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.CAMERA}, 201);
		    					aftertodo=toDo;
		    				} else {
		    					toDo.toDo(null);
		    				}
		                }
		                    break;
		                case 2: {
		                    try {
		                        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		    					context.startActivityForResult(intent,322); // 响应自定义请求码
		                    } catch (Exception e) {
		                        Intent intent = new Intent();
		                        intent.setType("image/*");
		                        intent.setAction(Intent.ACTION_GET_CONTENT);
		    					context.startActivityForResult(intent,322); // 响应自定义请求码
		                    }
						}
		                    break;
		                default:
		                    break;
		                }
		            } else {
		                MsgUtil.info(context, "SDK卡不可用，无法上传图片!");
		            }
				}
			}).show();
		}
	}
	
}
