/*
 * Builds a review form for the item in info (its id, name, brand and plpf). The form has four
 * category ratings, an overall star rating, text, up to three photos and one voice clip, submitted
 * as a multipart form. Holding talk_voice_start records an .amr file through RecordUtil, while a
 * background thread counts time in 0.2 s ticks. Recording stops on release or when mRecordHandler
 * hits the 60 s limit, and clips of 1 s or less are discarded. Once a clip is kept, isRecord turns
 * the same button into play/stop through MediaPlayer, and deletebtn removes the file to allow
 * recording again.
 */
package com.ok619.ybg.fragment;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ok619.ybg.R;
import com.ok619.ybg.YbgApp;
import com.ok619.ybg.util.M;
import com.ok619.ybg.util.RecordUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.garderio.base.LJDo;
import net.garderio.base.LJFragment;
import net.garderio.base.http.HttpHandler;
import net.garderio.base.http.HttpUtil;
import net.garderio.frament.WebFragment;
import net.garderio.util.CommonUtil;
import net.garderio.util.MsgUtil;

import org.json.JSONArray;

public class JyzPlFragment extends LJFragment{

	/**
	 * Four category ratings. Their getProgress values are sent as the strings cd, fw, xl and yz on
	 * submit.
	 */
	private RatingBar ratingbar_cd,ratingbar_fw,ratingbar_xl,ratingbar_yz;
	private EditText talk_text;
	private View talk_img;
	private LinearLayout talk_img_bg;
	/**
	 * Photos added through setImage, in insertion order. The talk_img_add branch caps them at
	 * three, and each one is sent as plimgN in the form.
	 */
	private List<Bitmap> imgs=new ArrayList<>();
	
	private Button talk_voice_start;
	private View deletebtn;
	private View talk_voice_bg;
	private View talk_voice;
	private TextView mDisplayVoiceTime;
	
	private RecordUtil mRecordUtil;

	private RelativeLayout send_to_talk;
	/**
	 * Follows send_to_talk's pressed state and is sent as sendtotalk "1" or "0".
	 */
	private boolean issendtotalk=false;
	private RatingBar ratingbar_star;

	private TextView jyzpl_name;
	private ImageView jyzpl_yzpp;

	/**
	 * Static, so shared by all instances. When non-null, a successful submit runs a JavaScript
	 * refresh in its webview.
	 */
	public static WebFragment web;

	/**
	 * 录音参数
	 */
	private volatile int mRecord_State = 0;// 录音的转态
	/**
	 * mRecord_State and mRecord_Time are volatile because the timer thread reads the state and
	 * writes the time, while the UI thread does the reverse. State 1 means recording, 2 means
	 * stopped and 0 means idle or discarded; ACTION_DOWN accepts any state but 1.
	 */
	private volatile float mRecord_Time;// 录音的时间
	private double mRecord_Volume;// 麦克风获取的音量值
	private static String PATH;// 录音文件保存的文件夹路径
	/**
	 * Null or empty means there is no clip. The submit guard, the voice upload and deletebtn all
	 * test it with CommonUtil emptiness checks.
	 */
	private String mRecordPath;// 录音文件保存的路径
	private MediaPlayer mMediaPlayer;
	/**
	 * Decides whether the next tap on talk_voice_start stops playback (true) or starts it (false).
	 */
	private boolean mPlayState;
	/**
	 * Set once a clip longer than 1 s is kept. It turns talk_voice_start from a hold-to-record
	 * control into a play/stop button, and deletebtn clears it.
	 */
	private boolean isRecord = false;

    @Override
    public void initUI() {
        if (actionBar != null) {
            actionBar.initLeft(R.drawable.action_btn_back, new LJDo() {

                @Override
                public void toDo(View view) {
                    context.finish();
                }
            });
            actionBar.initRight("提交", new LJDo() {

                @Override
                public void toDo(View view) {
                	// At least one of text, a photo or a voice path is needed. Ratings alone send
                	// nothing, and the method returns silently when all three are empty.
                	if(CommonUtil.isEmpty(talk_text.getText()+"") && CommonUtil.isEmpty(imgs) && CommonUtil.isEmpty(mRecordPath))return;
                	
                	Map<String, Object> params = new HashMap<String, Object>();
            		params.put("uid", M.localInfo.getUid());
            		params.put("jyzid", info.get("id"));
            		params.put("content", talk_text.getText()+"");
            		params.put("cd", ratingbar_cd.getProgress()+"");
            		params.put("fw", ratingbar_fw.getProgress()+"");
            		params.put("xl", ratingbar_xl.getProgress()+"");
            		params.put("yz", ratingbar_yz.getProgress()+"");
            		params.put("sendtotalk", issendtotalk?"1":"0");
                	params.put("dqbm", M.localInfo.getDqbm());
				// zpf carries the overall star rating, which initUI seeds from info's plpf.
				params.put("zpf", ratingbar_star.getProgress()+"");

				// Two photos, for example, become plimg1 and plimg2. The map holds the Bitmaps and
				// the voice File themselves, which is why its values are Object.
				for(int i=0; i<imgs.size(); i++){
					params.put("plimg"+(i+1),imgs.get(i));
				}
				//判断录音文件是否存在
				if(CommonUtil.isNotEmpty(mRecordPath)){
					params.put("voice",new File(mRecordPath));
				}

					// Posted as a form to the upfile endpoint, with the service and method named
					// in the query string. The HttpHandler shows a progress message while the
					// request runs.
					HttpUtil.postForm(YbgApp.baseUrl+"util/upfile?className=ybgService&method=saveJyzPl", params, new HttpHandler(context,"正在提交...") {
						@Override
						public void onSuccess(JSONArray result) {
							if(web!=null) {
                    	    	// Calls queryJyzpl(1) only if the page defines it, then removes
                    	    	// this form.
                    	    	web.webview.loadUrl("javascript:if(window.queryJyzpl){window.queryJyzpl(1);}else{}");
                    	    }
                    	    JyzPlFragment.this.remove();
                    	}
                    });
                }
            });
        }
        RatingBar.OnRatingBarChangeListener ratingChangeListener=new RatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

				int cd=ratingbar_cd.getProgress();
				int fw=ratingbar_fw.getProgress();
				int xl=ratingbar_xl.getProgress();
				int yz=ratingbar_yz.getProgress();
  
			}
		};
		deletebtn = view.findViewById(R.id.deletebtn);
		mDisplayVoiceTime=view.findViewById(R.id.mDisplayVoiceTime);
		talk_voice_start=view.findViewById(R.id.talk_voice_start);
		send_to_talk=view.findViewById(R.id.send_to_talk);
		ratingbar_cd=view.findViewById(R.id.ratingbar_cd);
		ratingbar_fw=view.findViewById(R.id.ratingbar_fw);
		ratingbar_xl=view.findViewById(R.id.ratingbar_xl);
		ratingbar_yz=view.findViewById(R.id.ratingbar_yz);
		ratingbar_cd.setOnRatingBarChangeListener(ratingChangeListener);
		ratingbar_fw.setOnRatingBarChangeListener(ratingChangeListener);
		ratingbar_xl.setOnRatingBarChangeListener(ratingChangeListener);
		ratingbar_yz.setOnRatingBarChangeListener(ratingChangeListener);

		ratingbar_star = view.findViewById(R.id.ratingbar_star);

		jyzpl_name = view.findViewById(R.id.jyzpl_name);
		jyzpl_yzpp = view.findViewById(R.id.jyzpl_yzpp);
		jyzpl_name.setText(info.get("name"));

		CommonUtil.setYzppImg(context, jyzpl_yzpp, info.get("brand"));
		// Seeds the overall star bar from info's plpf as an int progress value.
		ratingbar_star.setProgress(info.getInt("plpf"));
		
		
		talk_text=view.findViewById(R.id.talk_text);
		talk_img=view.findViewById(R.id.talk_img);
		talk_img_bg=view.findViewById(R.id.talk_img_bg);
		// talk_img_line is the row that setImage adds photo items to and removes them from.
		talk_img_line=view.findViewById(R.id.talk_img_line);
		// Both the photo panel and the voice panel start hidden. The talk_img and talk_voice
		// branches in handleMessage toggle them.
		talk_img_bg.setVisibility(View.GONE);
		talk_voice_bg=view.findViewById(R.id.talk_voice_bg);
		talk_voice_bg.setVisibility(View.GONE);
		talk_voice=view.findViewById(R.id.talk_voice);
		super.initOnClickListener(new int[]{R.id.send_to_talk,R.id.talk_img,R.id.talk_voice,R.id.deletebtn,R.id.talk_img_add});
		/**
		 * 获取录音文件存放路径
		 */
		PATH = CommonUtil.getDiskDir(context, "exampleapp").getAbsolutePath();
		// Playback click handler. It only gets clicks once the touch listener below returns false,
		// which happens after a clip is kept.
		talk_voice_start.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!isRecord)return;
				// To start, a new MediaPlayer is created, prepared synchronously from the recorded
				// file and started. Its completion listener releases it and restores the duration
				// label and the delete button.
				if(!mPlayState){
					mMediaPlayer=new MediaPlayer();
					try {
						mMediaPlayer.setDataSource(mRecordPath);
						mMediaPlayer.prepare();
						mMediaPlayer.start();
						mPlayState=true;
						mDisplayVoiceTime.setText("正在播放...");
						talk_voice_start.setBackgroundResource(R.drawable.talk_voice_click);
						mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							
							@Override
							public void onCompletion(MediaPlayer mp) {
								mMediaPlayer.stop();
								mMediaPlayer.release();
								mPlayState=false;
								talk_voice_start.setBackgroundResource(R.drawable.talk_voice_pressed);
								mDisplayVoiceTime.setText(((int) mRecord_Time) + "″");
								deletebtn.setVisibility(View.VISIBLE);
							}
						});
						// Delete is hidden while playing and comes back when playback stops.
						deletebtn.setVisibility(View.GONE);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
				}else{
	  
					// To stop, a player that is still playing is stopped and released. Either way
					// the state flips back and the label shows whole seconds, so 7.4 s shows as
					// 7″.
					if(mMediaPlayer!=null){
						if(mMediaPlayer.isPlaying()){
							mPlayState=false;
							mMediaPlayer.stop();
							mMediaPlayer.release();
		                    talk_voice_start.setBackgroundResource(R.drawable.talk_voice_pressed);
						}else{
							mPlayState=false;
		                    talk_voice_start.setBackgroundResource(R.drawable.talk_voice_pressed);
						}
						deletebtn.setVisibility(View.VISIBLE);
						mDisplayVoiceTime.setText(((int) mRecord_Time) + "″");
					}
				}
			}
		});
		/**
		 * 声音录制的监听事件
		 */
		deletebtn.setVisibility(View.GONE);
		talk_voice_start.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Once a clip is kept, returning false lets the touch become a click for the play
				// listener above.
				if(isRecord){
					return false;
				}
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// A second DOWN while recording is ignored. Any other state starts a fresh
					// clip with a random UUID file name under PATH.
					if(mRecord_State != 1){
						// 初始化录音的时间
						mRecord_State = 1;
						mDisplayVoiceTime.setText("正在录音...");
						talk_voice_start.setBackgroundResource(R.drawable.talk_voice_click);
						// 获取一个路径
						mRecordPath = PATH + File.separator + UUID.randomUUID().toString()+ ".amr";
						mRecordUtil = new RecordUtil(mRecordPath);
						try {
							mRecordUtil.start();
						} catch (IOException e) {
							e.printStackTrace();
							MsgUtil.info(context, "录音失败!");
							// If the recorder fails to start, the state goes back to 0, and break
							// skips starting the timer thread.
							mRecord_State = 0;
							mDisplayVoiceTime.setText("按住录音");
							talk_voice_start.setBackgroundResource(R.drawable.talk_voice_normal);
							break;
						}
						// Every 200 ms the thread adds 0.2 to mRecord_Time and samples the
						// amplitude into mRecord_Volume. At 60, after about 300 ticks, it posts
						// message 0 so the UI thread stops the recording, which sets state 2 and
						// ends the loop.
						new Thread(new Runnable() {// 开启一个获取录音时间的线程
							@Override
							public void run() {
								mRecord_Time = 0;
								while (mRecord_State == 1) {
									if (mRecord_Time >= 60) {
										mRecordHandler.sendEmptyMessage(0);
									} else {
										try {
											Thread.sleep(200);
											mRecord_Time += 0.2;
											if (mRecord_State == 1) {
												mRecord_Volume = mRecordUtil.getAmplitude();
												mRecordHandler.sendEmptyMessage(1);
											}
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
								}
							}
						}).start();
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL: // a parent took the touch: stop as on release
					 // Only a recording in progress is stopped. An UP after the 60 s stop sees
					 // state 2 and does nothing.
					 if(mRecord_State==1){
						    mRecord_State = 2;
						    deletebtn.setVisibility(View.GONE);
						    talk_voice_start.setBackgroundResource(R.drawable.talk_voice_normal);
							// 释放麦克风
							try {
								mRecordUtil.stop();
								mRecord_Volume = 0;
								mDisplayVoiceTime.setText("按住录音");

							} catch (IOException e) {
								e.printStackTrace();
							}
							// A clip of 1 s or less (five ticks or fewer) is not kept and its file
							// is dropped. Resetting the state to 0 lets the next press record again.
							if(mRecord_Time <=1) {
								MsgUtil.info(context, "录音时间过短");
								new File(mRecordPath).delete();
								mRecordPath = "";
								mRecord_State = 0;
								mRecord_Time = 0;
							}else{
								// For a kept clip the label shows whole seconds, and isRecord
								// switches the button to playback mode.
								mDisplayVoiceTime.setText(((int) mRecord_Time) + "″");
								talk_voice_start.setBackgroundResource(R.drawable.talk_voice_pressed);
								isRecord=true;
								mPlayState=false;
								deletebtn.setVisibility(View.VISIBLE);
							} 
					 }
					break;
				}
				return true;// 表示不会回调onclick 时间
			}
		});
    }
    
    
    /**
     * new Handler() binds to the Looper of the thread that builds the fragment. what 0 is the 60 s
     * limit posted by the timer thread.
     */
    Handler mRecordHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 录音时间超过60秒
			if (msg.what == 0) {
				// The timer thread can post 0 more than once before it sees state 2. This state
				// check makes sure the recorder is stopped and the UI updated only once.
				if(mRecord_State == 1){
					mRecord_State = 2;
					try {
						mRecordUtil.stop();
						mRecord_Volume = 0;
					} catch (IOException e) {
						e.printStackTrace();
					}
					mDisplayVoiceTime.setText(((int) mRecord_Time) + "″");
					// kept as on release, so it can be played or deleted
					talk_voice_start.setBackgroundResource(R.drawable.talk_voice_pressed);
					isRecord=true;
					mPlayState=false;
					deletebtn.setVisibility(View.VISIBLE);
				}
			}
		}
	};
    
	@Override
	public void handleMessage(Message msg) {
		switch(msg.what){
			case R.id.deletebtn:
				// Does nothing when no clip path is set. Otherwise it deletes the file if present,
				// clears the path and returns the button to hold-to-record mode. mRecord_State
				// stays 2, which ACTION_DOWN accepts.
				if (CommonUtil.isNotEmpty(mRecordPath)) {
					try {
						File file = new File(mRecordPath);
						if (file.exists()) {
							file.delete();
						}
						mRecordPath = "";
					}catch (Exception e){

					}
					mDisplayVoiceTime.setText("按住录音");
					talk_voice_start.setBackgroundResource(R.drawable.talk_voice_normal);
					isRecord = false;
					mPlayState = false;
					deletebtn.setVisibility(View.GONE);
				}
				break;
			case R.id.send_to_talk:
				// The view's pressed state serves as the toggle, and issendtotalk follows it for
				// the submit.
				if(send_to_talk.isPressed()){
					send_to_talk.setPressed(false);
					issendtotalk=false;
				}else{
					send_to_talk.setPressed(true);
					issendtotalk=true;
				}
				break;
			case R.id.talk_img:
				// The photo and voice panels are exclusive: opening one hides the other and
				// unpresses its tab.
				if(talk_img_bg.getVisibility()==View.VISIBLE){
					talk_img.setPressed(false);
					talk_img_bg.setVisibility(View.GONE);
				}else{
					talk_voice.setPressed(false);
					talk_voice_bg.setVisibility(View.GONE);
					talk_img.setPressed(true);
					talk_img_bg.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.talk_voice:
				if(talk_voice_bg.getVisibility()==View.VISIBLE){
					talk_voice.setPressed(false);
					talk_voice_bg.setVisibility(View.GONE);
				}else{
					talk_img.setPressed(false);
					talk_img_bg.setVisibility(View.GONE);
					talk_voice.setPressed(true);
					talk_voice_bg.setVisibility(View.VISIBLE);
				}
				// Afterwards talk_img is forced unpressed, and talk_voice's pressed look is set
				// from its panel's visibility.
				talk_img.setPressed(false);
				talk_voice.setPressed(talk_voice_bg.getVisibility()==View.VISIBLE);
				break;
			case R.id.talk_img_add:
				// With three photos already held, selection is refused. With fewer, selectPic is
				// called and its result comes back through setImage.
				if(imgs.size()<3){
					super.selectPic();
				}else{
					MsgUtil.info(context,"至多添加三张图片!");
				}
				break;
		}
	}
	
	/**
	 * Adds the photo to imgs and, as an inflated item, to talk_img_line. The item's delete button
	 * removes that Bitmap from imgs and the item from the row. Afterwards it reapplies the pressed
	 * look of talk_img, and of send_to_talk from issendtotalk.
	 */
	@Override
	public void setImage(final Bitmap photo,String path) {
		final View imgItem=inflater.inflate(R.layout.fragment_talk_img_item, null);
		ImageView img=imgItem.findViewById(R.id.img);
		ImageView delete=imgItem.findViewById(R.id.delete);
		img.setImageBitmap(photo);
		talk_img_line.addView(imgItem);
		imgs.add(photo);
		delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				imgs.remove(photo);
				talk_img_line.removeView(imgItem);
			}
		});
		talk_img.setPressed(true);
		send_to_talk.setPressed(issendtotalk);
	}
	
	/**
	 * Row of photo items, assigned in initUI before any setImage call.
	 */
	private LinearLayout talk_img_line;

	@Override
	public int getLayoutViewId() {
		return R.layout.fragment_jyzpl;
	}
}
