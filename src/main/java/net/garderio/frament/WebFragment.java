/*
 * Hosts a WebView for in-app pages, turns navigations to marker URLs into native actions, and
 * exposes a JavaScript bridge named "ybg". initUI wires the clients and settings, then loads the
 * "url" entry from info through loadUrl, which adds uid and version parameters to .jsp pages and
 * shows or hides the main tab bar. shouldOverrideUrlLoading always returns true, so every link
 * passes through the marker chain and ends either in a native screen, an injected script call, an
 * external app, or another loadUrl. Bridge callbacks and static hooks (selectJyzDo, location and
 * review hooks) hand results back to the page by running javascript: URLs.
 */
package net.garderio.frament;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.FileUtils;
import com.ok619.ybg.MainActivity;
import com.ok619.ybg.R;
import com.ok619.ybg.YbgApp;
import com.ok619.ybg.ZdbUtil;
import com.ok619.ybg.base.BaiduLocationListener;
import com.ok619.ybg.dialog.Hditem2Dialog;
import com.ok619.ybg.dialog.PreviewDialog;
import com.ok619.ybg.dialog.ShareDialog;
import com.ok619.ybg.fragment.AddYhjlFragment;
import com.ok619.ybg.fragment.AttentionFragment;
import com.ok619.ybg.fragment.HdGetLogFragment;
import com.ok619.ybg.fragment.HdMoneyLogFragment;
import com.ok619.ybg.fragment.JyzJcStep11New2Fragment;
import com.ok619.ybg.fragment.JyzJcStep1Fragment;
import com.ok619.ybg.fragment.JyzPlFragment;
import com.ok619.ybg.fragment.JyzinfoFragment;
import com.ok619.ybg.fragment.LoginFragment;
import com.ok619.ybg.fragment.MapFragment;
import com.ok619.ybg.fragment.TalkFragment;
import com.ok619.ybg.fragment.TalkTab2Fragment;
import com.ok619.ybg.fragment.YhphbFragment;
import com.ok619.ybg.util.BaiduMapUtil;
import com.ok619.ybg.util.M;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.garderio.LJApp;
import net.garderio.base.LJDo;
import net.garderio.base.LJFragment;
import net.garderio.base.http.HttpHandler;
import net.garderio.base.http.HttpUtil;
import net.garderio.bean.LJJson;
import net.garderio.util.CommonUtil;
import net.garderio.util.MsgUtil;

import org.json.JSONArray;

/**
 * 加载网页，并以"ybg"名称向页面js提供原生接口。
 */
@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
public class WebFragment extends LJFragment {
	// Public so other screens can inject scripts into this page.
	public WebView webview;
	private View handle_back;
	private View loading;
	// The unmodified start URL from info; refresh reloads it, and onBack compares it with the
	// current page.
	private String _url = "";
	private ProgressBar progressBar;
	// Updated only when a navigation reaches the generic in-app branch; sent as Referer when the
	// payment host is opened.
	private String prevurl = "";
	// Static and shared by every instance; loadUrl sends these headers, but the Referer load for
	// the payment host does not.
	public static Map<String, String> additionalHttpHeaders = new HashMap<String, String>();
	static {
		additionalHttpHeaders.put("APP-VERSION", LJApp.instance.vname);
	}
	// Reloads the start URL through loadUrl, so the uid and version parameters are rebuilt from
	// the current login.
	public void refresh() {
		loadUrl(_url);
	}
	// Must run before any load: it sets the Chrome and view clients, enables JavaScript and the
	// "ybg" bridge, and only then loads _url.
	@SuppressWarnings("deprecation")
	@Override
	public void initUI() {
		// Keeps the keyboard hidden on entry and resizes the layout when it opens, so page inputs
		// stay visible.
		context.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		webview = view.findViewById(R.id.webview);
		handle_back = view.findViewById(R.id.handle_back);
		if (context instanceof MainActivity) {
			handle_back.setVisibility(View.GONE);
		} else {
			handle_back.setVisibility(View.GONE);
		}
		// The button closes the whole hosting activity, not just the current web page.
		handle_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.finish();
			}
		});
		_url = info.get("url");
		loading = view.findViewById(R.id.loading);
		loading.setVisibility(View.GONE);
		progressBar = view.findViewById(R.id.progressBar);
		// 改写alert
		webview.setWebChromeClient(new WebChromeClient() {
			// Shows the page alert as a native message, and cancels the JsResult so the page
			// script does not stay blocked; returning true suppresses the WebView's own dialog.
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				MsgUtil.info(context, message);// 信息框
				result.cancel();
				return true;
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}

			// The bar stays visible below 100 and hides once loading completes.
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				if (newProgress >= 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
				}
			}

		});
		// Only URLs under LJApp.baseUrl and not starting with the in-app payment scheme reach the
		// marker chain; the first matching marker wins, so order decides the action when a URL
		// contains more than one marker.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads the URL in place with the last generic page as Referer, without going
				// through loadUrl.
				if(url.startsWith("https://wx.tenpay.com")){// 微信支付页面需带上来源页作为Referer
					HashMap<String, String> extraHeaders = new HashMap<>();
			        extraHeaders.put("Referer", WebFragment.this.prevurl);
			        webview.loadUrl(url,extraHeaders);
			        return true;
				}else if (!url.startsWith("weixin://wap/pay?") && url.startsWith(LJApp.baseUrl)) {
					// Fetches share text for the current uid, then opens a share dialog from the
					// first returned row; a parse error is only printed.
					if (url.indexOf("JYYSHARE") > -1) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("uid", M.localInfo.getUid());
						map.put("share_type", "jyy");
						YbgApp.post("YBG_getShareContent", map,
								new HttpHandler(null, "获取分享内容...") {
									@Override
									public void onSuccess(JSONArray array) {
										try {
											LJJson json = new LJJson(
													array.getJSONObject(0));
											new ShareDialog(
													WebFragment.this.context,
													json.get("title"),
													json.get("content"),
													json.get("url"),
													new LJDo() {
														@Override
														public void toDo(
																View view) {
														}
													}).show();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
					} else if (url.indexOf("weixin/tx.jsp") > -1) {
						// These markers open native screens instead of loading the page.
						new Hditem2Dialog(context, new LJJson()).show();
					} else if (url.indexOf("app/ybg/login.jsp") > -1) {
						context.jumpLJActivity(LoginFragment.class);
					} else if (url.indexOf("weixin/txlog.jsp") > -1) {
						context.jumpLJActivity(HdGetLogFragment.class);
					} else if (url.indexOf("weixin/yelog.jsp") > -1) {
						context.jumpLJActivity(HdMoneyLogFragment.class);
					} else if (url.indexOf("ybg-oil-item.jsp?type=4") > -1) {
						context.jumpLJActivity(TalkTab2Fragment.class,
								ZdbUtil.talkMap.get("4"));
					} else if (url.indexOf("GOINDEDNAVI") > -1) {
						// These markers call a page function by script, which usually calls back
						// into the bridge (getNaviData or getJyzinfo with 'jc', 'jyyjc' or
						// 'info'); a page without the function gets an alert.
						webview.loadUrl("javascript:if(window.getNaviData){window.getNaviData();}else{alert('页面未配置方法!');}");
					} else if (url.indexOf("JYZJCPAGE") > -1) {
						webview.loadUrl("javascript:if(window.getJyzinfo){window.getJyzinfo('jc');}else{alert('页面未配置方法!');}");
					} else if (url.indexOf("JYZJYYJCPAGE") > -1) {
						webview.loadUrl("javascript:if(window.getJyzinfo){window.getJyzinfo('jyyjc');}else{alert('页面未配置方法!');}");
					} else if (url.indexOf("JYZINFOPAGE") > -1) {
						webview.loadUrl("javascript:if(window.getJyzinfo){window.getJyzinfo('info');}else{alert('页面未配置方法!');}");
					}  else if (url.indexOf("ATTENTION") > -1) {
						context.jumpLJActivity(AttentionFragment.class);
					} else if (url.indexOf("add-record-jd.jsp") > 0
							|| url.indexOf("add-record-fz.jsp") > 0) {// 添加登记记录
						// 获取url参数
						LJJson json = new LJJson();
						// Copies every query parameter into the new screen's info, e.g.
						// add-record-fz.jsp?id=5 gives {id:5, changetab:1}.
						for (Map.Entry<String, String> e : CommonUtil
								.getParameterMap(url).entrySet()) {
							json.put(e.getKey(), e.getValue());
						}
						if (url.indexOf("add-record-fz.jsp") > 0)
							json.put("changetab", "1");
						context.jumpLJActivity(AddYhjlFragment.class, json);
					} else if (url.indexOf("ybg-yhphb.jsp")>0) {
						context.jumpLJActivity(YhphbFragment.class);
					} else if (url.indexOf("YBG/RETURN") > -1) {
						// Closes the hosting activity.
						context.finish();
					} else if (url.indexOf("GOINDEXMAP") > -1) {
						// On the main activity it switches back to the map; elsewhere it simply
						// closes.
						if (context instanceof MainActivity) {
							((MainActivity) context).returnmap();
						} else
							context.finish();
					} else if (url.indexOf("YBG_JYZPL") > -1) {
						// Without a uid, opens the login page in a new web screen instead of
						// calling the page.
						if (CommonUtil.isEmpty(M.localInfo
								.getUid())) {
							MsgUtil.info(context, "未登录!");
							context.jumpLJActivity(WebFragment.class,
									getWebJson("app/ybg/login.jsp"));
						} else {
							webview.loadUrl("javascript:if(window.setJyzinfo){window.setJyzinfo();}else{alert('页面未配置方法!');}");
						}
					} else if (url.indexOf("PHOTOUPLOAD") > -1) {
						// 是否拍照
						if (url.endsWith("1")) {
							// Asks for camera and then storage permission one at a time with
							// request code 200 and returns without opening the camera, so the page
							// must trigger the upload again once permission is granted.
							if (ContextCompat.checkSelfPermission(context,
									Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
								//6.0以上判断权限
								Log.e("BRG", "没有权限");
								ActivityCompat.requestPermissions(context,
										new String[] { Manifest.permission.CAMERA },
										200);
								return true;
							}else if(ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED){
								Log.e("BRG", "没有权限");
								ActivityCompat.requestPermissions(context,
										new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
										200);
								return true;
							}
							// The camera writes its full image to ybg_temp.jpg through the file
							// provider, and the read/write grants let the camera app write to that
							// URI; the result returns under code 321.
							File mainDir = CommonUtil.getDiskDir(context,
									"ybg_temp.jpg");
							Uri uri = FileUtils.getUri(context,
									"com.ok619.ybg.fileProvider", mainDir);
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							context.startActivityForResult(intent, 321); // 拍照生成的图片回调方法
						} else {
							// Gallery picks return under code 322; if ACTION_PICK cannot be
							// started, a generic image chooser with the same code is used.
							try {
								Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								context.startActivityForResult(intent, 322);
							} catch (Exception e) {
								Intent intent = new Intent();
								intent.setType("image/*"); // 查看类型
								intent.setAction(Intent.ACTION_GET_CONTENT);
								context.startActivityForResult(intent, 322); // 选择本地数据的回调方法
							}
						}
					}  else if (url.endsWith("NEWTALK")){
						// 是否登录
						if (CommonUtil.isEmpty(M.localInfo
								.getUid())) {
							MsgUtil.info(context, "未登录!");
							context.jumpLJActivity(WebFragment.class,
									getWebJson("app/ybg/login.jsp"));
						} else {
							context.jumpLJActivity(TalkFragment.class);
						}
					} else {
						// Generic in-app page: remembered as the Referer for a later payment
						// redirect.
						prevurl=url;
						// Any URL containing "tel:" goes to the system dialer.
						if (url.indexOf("tel:") > -1) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							context.startActivity(intent);
						} else {
							// findtab keeps the index of the last tab URL (only tab entries
							// containing ".jsp") that occurs in this URL, or -1.
							int findtab = -1; // 是否是tab的地址
							int index = 0;
							for (String tab : MainActivity.taburls) {
								if (tab.indexOf(".jsp") > 0 && url.indexOf(tab) > -1){
									findtab = index;
								}
								index++;
							}
							// On the main activity a tab URL loads in place with the tab bar
							// shown, while any other page opens in a new web screen and stops
							// here.
							if (context instanceof MainActivity) {
								if (findtab > -1) {
									((MainActivity) context).showTab();
								}else {
									context.jumpLJActivity(WebFragment.class,getWebJson(url));
									return true;
								}
							} else {
								if (findtab > -1) {
									// With reload=1, refreshes the main activity's fragment for
									// that tab when it is a WebFragment; the index check keeps
									// radioIds in range.
									if (url.indexOf("reload=1") > 0 && MainActivity.main != null
											&& findtab < MainActivity.main.radioIds.length) {// 刷新tab页面
										LJFragment mainfrg = MainActivity.main.fragmentMap.get(MainActivity.main.radioIds[findtab]);
										if (mainfrg instanceof WebFragment)
											((WebFragment) mainfrg).refresh();
									}
									// A tab page reached from a secondary screen closes that
									// screen; execution still continues to loadUrl below.
									context.finish(); // 如果是tab页面则返回
								}
							}
							loadUrl(url);
						}
					}
				} else { // 其它url（含微信支付及外部网页）交给系统打开，外部网页不得调用ybg接口
					// Anything outside the in-app base goes to the system viewer; when no app can
					// handle it, a message is shown.
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse(url);
					intent.setData(content_url);
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						MsgUtil.info(context, "没有可打开此链接的应用!");
					}
				}
				// Returning true for every URL means the WebView never follows a link by itself.
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Cancelling the handler aborts the load on any certificate error.
				handler.cancel();// 证书无效时不继续加载
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Replaces the page body with a centered "cannot load" message.
				view.loadUrl("javascript:document.body.innerHTML='<center style=\"margin-top:50%\">页面无法加载! <center>'");
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// loading is also hidden in initUI; this keeps it hidden after every page.
				loading.setVisibility(View.GONE);
			}
			
		});
		webview.requestFocus();
		// Registers this fragment under "ybg", so the page can call only the methods marked
		// @JavascriptInterface.
		webview.addJavascriptInterface(this, "ybg");
		WebSettings ws = webview.getSettings();
		ws.setSupportZoom(false); // 不能缩放
		ws.setJavaScriptEnabled(true);
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		ws.setBuiltInZoomControls(true);
		// Pages are always fetched from the network; DOM storage and the database use the app
		// cache directory.
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
		ws.setDomStorageEnabled(true);
		ws.setDatabaseEnabled(true);
		String path = context.getCacheDir().getAbsolutePath();
		ws.setAppCachePath(path);
		ws.setDatabasePath(path);
		ws.setAllowFileAccess(true);
		loadUrl(_url);
	}

	// Called from page script; deletes files under the internal cache directory that were last
	// modified before now.
	@JavascriptInterface
	public void clearWebCache() {
		clearCacheFolder(context.getCacheDir(), System.currentTimeMillis(),true);
	}

	// Sums internal cache size, plus the external cache when storage is mounted, without deleting
	// anything.
	@JavascriptInterface
	public String getCacheSize() {
		long cachesize = clearCacheFolder(context.getCacheDir(), System.currentTimeMillis(),false);
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
	        cachesize += clearCacheFolder(context.getExternalCacheDir(),System.currentTimeMillis(),false);
	    }
		return getPrintSize(cachesize);
	}

	// Divides by 1024 with integer truncation at each step, e.g. 2048 gives "2KB".
	public static String getPrintSize(long size) {
		if(size<1024l) return String.valueOf(size)+"B";
	    size = size / 1024;
	    if(size<1024l) return String.valueOf(size)+"KB";
	    size = size / 1024;
	    if(size<1024l){
	        size = size*100;
	        return String.valueOf((size/100))+"."+String.valueOf((size%100))+"MB";
	    }else{
	        // For gigabytes the value is still in megabytes, so 1536 becomes 150 and then
	        // "1.50GB".
	        size = size*100/1024;
	        return String.valueOf((size/100))+"."+String.valueOf((size%100))+"GB";
	    }
	}
	
	// delete为true时删除早于curTime的文件并返回删除数，否则返回这些文件的总大小
	private long clearCacheFolder(File dir, long curTime,boolean delete) {
		int deletedFiles = 0;
		long size = 0;
		// A null or non-directory path returns 0; any exception during the walk is printed and the
		// count so far is returned.
		if (dir != null && dir.isDirectory()) {
			try {
				// Subdirectories are walked first and then checked themselves, so in delete mode a
				// directory is removed only if it is already empty.
				for (File child : dir.listFiles()) {
					if (child.isDirectory()) {
						if (delete) {
							deletedFiles += clearCacheFolder(child, curTime,delete);
						} else {
							size += clearCacheFolder(child, curTime,delete);
						}
					}
					// curTime is the call time, so in practice every existing entry qualifies.
					if (child.lastModified() < curTime) {
						if(delete){
							if (child.delete())
							deletedFiles++;
						}else{
							size+=child.length();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(delete){
			return deletedFiles;
		}else{
			return size;
		}
	}

	// These bridge methods return JSON text for the page to parse.
	@JavascriptInterface
	public String getMapJyz() {
		return MapFragment.mapjyz.toString();
	}

	@JavascriptInterface
	public String getUser() {
		return M.localInfo.toString();
	}
	
	// Reports platform, app type and version name as a small JSON object.
	@JavascriptInterface
	public String getAppInfo() {
		return new LJJson().put("ostype", "android").put("softtype","YBG").put("version", YbgApp.instance.vname).toString();
	}

	/**
	 * 保存登录信息，uid变化时标记需要刷新"我的"页面
	 * @param json
	 * @return
	 */
	@JavascriptInterface
	public String saveLoginInfo(String json) {
		LJJson jo = new LJJson(json);
		// Flags a refresh only when the saved uid differs from the one stored, e.g. after a
		// different account logs in.
		MainActivity.isrefresh = !jo.get("uid").equals(M.localInfo.getUid());
		M.localInfo.setUid(jo.get("uid"));
		M.localInfo.setYhm(jo.get("yhm"));
		M.localInfo.setSjhm(jo.get("sjhm"));
		M.localInfo.setJson(json);
		M.saveLocalInfo();
		return "1";
	}

	/**
	 * 手动请求定位
	 */
	@JavascriptInterface
	public void requestDw(String serialnumber){
		// The static hook sends the next location fix to this page through setLocaiton.
		BaiduLocationListener.web=this;
		BaiduMapUtil.requestLocation(context);
	}
	public void setLocaiton(LJJson location) {
		// Passes the location JSON as a quoted string to window.setLocaiton, then clears the hook
		// so only one fix is delivered.
		webview.loadUrl("javascript:if(window.setLocaiton){window.setLocaiton('" + location.toString() + "');}else{}");
		BaiduLocationListener.web = null;
	}

	// webview调用原生图片预览
	@JavascriptInterface
	public void previewimg(final String url) {
		// Bridge calls arrive off the UI thread, so dialogs and WebView access are posted to the
		// handler.
		handler.post(new Runnable() {
			@Override
			public void run() {
				new PreviewDialog(context, url).show();
			}
		});
	}

	@JavascriptInterface
	public void onBack(String json) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Steps back in page history unless the current page is the start URL; otherwise
				// this fragment is removed.
				if (webview.canGoBack()&&!_url.equals(webview.getUrl())) {
					webview.goBack();
				} else {
					remove();
				}
			}
		});
	}

	// Set by a screen that wants a station pick; selectJyz calls it at most once and then clears
	// it.
	public static LJDo selectJyzDo;

	/**
	 * 根据str打开加油站详情、加油员检查或检查页面
	 * @param json
	 */
	@JavascriptInterface
	public void getJyzinfo(String json){
		LJJson info=new LJJson(json);
		// The "str" field selects the target; "info" and any value other than "jyyjc" pass the
		// page JSON straight to the next screen.
		if("info".equals(info.get("str"))){
			context.jumpLJActivity(JyzinfoFragment.class, info);
		}else if("jyyjc".equals(info.get("str"))){
			Map<String,String> map=new HashMap<String, String>();
			map.put("jyzid", info.get("id"));
			map.put("uid", M.localInfo.getUid());
			// Looks up the station for the current uid and opens the check screen with the first
			// row and an empty hdid.
			YbgApp.post("queryJyzById",map,new HttpHandler(context, "加载中...") {
				@Override
				public void onSuccess(JSONArray a) {
					try {
						LJJson item = new LJJson(a.getJSONObject(0));
						item.put("hdid", "");
						WebFragment.this.context.jumpLJActivity(JyzJcStep11New2Fragment.class, item);
					} catch (Exception e) {
						// A missing row or parse error is passed to the handler's failure path.
						onFailure(e);
					}
				}
			});
		}else {
			context.jumpLJActivity(JyzJcStep1Fragment.class,info);
		}
	}
	
	@JavascriptInterface
	public void setJyzinfo(String json){
		// The static hook lets the review screen call back into this page.
		JyzPlFragment.web=this;
		context.jumpLJActivity(JyzPlFragment.class, new LJJson(json));
	}
	
	@JavascriptInterface
	public void getNaviData(String json){
		// Ignored when the main activity has not been created.
		if(MainActivity.main!=null){
			MainActivity.main.routeplanToNavi(new LJJson(json));
		}
	}
	
	// 选中的加油站以{id,name}作为View的tag回传给selectJyzDo
	@JavascriptInterface
	public void selectJyz(String jyzid,String jyzname){
		// The chosen station reaches the callback as {id, name} in the tag of a throwaway View;
		// the page is then removed.
		if(selectJyzDo!=null){
			View v=new View(context);
			LJJson o=new LJJson();
			o.put("id", jyzid);
			o.put("name",jyzname);
			v.setTag(o);
			selectJyzDo.toDo(v);
		}
		selectJyzDo=null;
		remove();
	}
	
	// Builds the info object that WebFragment reads its start URL from.
	public static LJJson getWebJson(String url) {
		return new LJJson().put("url", url);
	}

	public String loadUrl(String url) {
		// Example: "a.jsp?x=1#" becomes "a.jsp?x=1&uid=U&vname=V"; every "#" is removed, and URLs
		// already carrying uid= are left as they are.
		if (url.indexOf(".jsp") > 0 && url.indexOf("uid=") < 0) {// jsp页面未带uid时追加uid和版本参数
			String pageUrl = url.replace("#", "");
			if (pageUrl.indexOf("?") > 0)
				url = pageUrl + "&uid=" + M.localInfo.getUid() + "&vname=" + LJApp.instance.vname;
			else
				url = pageUrl + "?uid=" + M.localInfo.getUid() + "&vname=" + LJApp.instance.vname;
			// Notice pages also receive the stored region code.
			if (url.indexOf("ybg-notice")>0){
				url+="&dqbm=" + M.localInfo.getDqbm();
			}
		}
		// Returns the URL that was actually loaded, after the app-level getUrl transform.
		url = LJApp.instance.getUrl(url);
		// The same tab test as in shouldOverrideUrlLoading decides whether the main tab bar is
		// shown.
		if (context instanceof MainActivity) {//如果是主页切换，打开则显示，否则隐藏
			boolean isShow=false;
			for(String tab:MainActivity.taburls){
				if(tab.indexOf(".jsp") > 0 && url.indexOf(tab) > -1){
					isShow=true;
				}
			}
			if(isShow)
				((MainActivity) context).showTab();
			else
				((MainActivity) context).hideTab();
		}
		webview.loadUrl(url, additionalHttpHeaders);
		return url;
	}

	// Uploads the bitmap as the user's avatar, then hands the download URL for this uid to
	// window.setUserPhoto.
	@Override
	public void setImage(Bitmap bm, String tag) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", M.localInfo.getUid());
		map.put("pic", bm);
		map.put("isnewapp", "1");
		// The upload runs as a multipart form under the current uid; on success the page gets a
		// URL built from the uid, not data from the reply.
		HttpUtil.postForm(YbgApp.baseUrl + "util/upfile?className=appService&method=updateYhtx", map,
				new HttpHandler(context, "正在上传...") {
			@Override
			public void onSuccess(JSONArray getarray) {
				try {
					String imgpath = YbgApp.baseUrl + "util/upfile?downyhtx=1&txid=" + M.localInfo.getUid();
					webview.loadUrl("javascript:if(window.setUserPhoto){window.setUserPhoto('" + imgpath + "');}else{alert('页面未配置设置的方法!');}");
				} catch (Exception e) {
					MsgUtil.info(context, "回调错误!");
				}
			}
		});
	}
	
	
	// No messages are handled here.
	@Override
	public void handleMessage(Message msg) {

	}
	
	// Tells the page it has regained focus, if it defines window.windowFocus.
	public void windowFocus() {
		try{
			webview.loadUrl("javascript:if(window.windowFocus){window.windowFocus();}else{}");
		}catch(Exception e){
			MsgUtil.info(context, "windowFocus错误!");
		}
	}

	// Layout that provides webview, handle_back, loading and progressBar.
	@Override
	public int getLayoutViewId() {
		return R.layout.fragment_web;
	}
}
