/*
 * Builds a screen for posting a topic: a type picked from a grid, text, up to three pictures, an
 * optional voice clip, the local city and an optional station, all sent in one multipart form.
 * initUI finds the views and wires the grid, the publish button and the record button's touch and
 * click listeners. handleMessage switches on the same view ids registered in initOnClickListener,
 * and setImage receives each picked photo. A timer thread and mRecordHandler share mRecord_State,
 * mRecord_Time, isRecord and mRecordPath with the playback, delete and submit code. initType reads
 * the grid selection and updates the station views, so it needs the adapter and those views set
 * first.
 */
package com.ok619.ybg.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ok619.ybg.R;
import com.ok619.ybg.YbgApp;
import com.ok619.ybg.ZdbUtil;
import com.ok619.ybg.adapter.TalkAdapter;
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
import net.garderio.bean.LJJson;
import net.garderio.frament.WebFragment;
import net.garderio.util.CommonUtil;
import net.garderio.util.MsgUtil;

import org.json.JSONArray;

/**
 * 发布话题 fragment
 */
public class TalkFragment extends LJFragment {
	@Override
	public int getLayoutViewId() {
		return R.layout.fragment_talk;
	}

	private GridView gridview;
	private TalkAdapter adapter;
	private View talk_conter;
	private EditText talk_text;
	private View talk_img;
	private LinearLayout talk_img_bg;
	private LinearLayout talk_img_line;
	/**
	 * Its pressed state records whether the city is attached; handleMessage toggles it and
	 * rewrites talk_city to match.
	 */
	private View talk_city_bg;
	/**
	 * The tag holds the chosen station id, set by the select_jyz callback. The id is sent on
	 * submit only while this row is visible.
	 */
	private View talkjyz;
	private View talk_voice;
	private View talk_voice_bg;
	private TextView talk_type;
	private TextView talk_city;

	private TextView talk_jyzmc;
	private View select_jyz;
	private View just_talk;

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void initUI() {
		// left
		if (actionBar != null) {
			actionBar.initLeft(R.drawable.action_btn_back, new LJDo() {
				public void toDo(View v) {
					context.finish();
				}
			});
			// 发送
			actionBar.initRight("发布", new LJDo() {
				// Publish: checks for a submit in progress, a chosen type and some content, then
				// builds the form map and posts it.
				public void toDo(View v) {
					// 检测是否正在发送
					if (issubmit) {
						MsgUtil.info(context, "正在提交,请耐心等待...");
						return;
					}
					// initType returns the selected typecode, or "" when none is selected, and
					// also refreshes the type label and station views.
					String type = initType();
					if (CommonUtil.isEmpty(type)) {
						MsgUtil.info(context, "请选择话题类型!");
						return;
					}
					// 检测话题是否合法
					if (CommonUtil.isEmpty(talk_text.getText() + "") && CommonUtil.isEmpty(imgs)
							&& CommonUtil.isEmpty(mRecordPath)) {
						return;
					}

					Map<String, Object> map = new HashMap<String, Object>();
					map.put("uid", M.localInfo.getUid());
					map.put("content", talk_text.getText() + "");

					// 地区信息
					if (M.localInfo.getCity().equals(talk_city.getText())) {
						map.put("dqbm", M.localInfo.getDqbm());
					}
					// 加油站
					if (talkjyz.getVisibility() == View.VISIBLE && talkjyz.getTag() != null) {
						map.put("jyzid", talkjyz.getTag() + "");
					}
					// 话题类型
					map.put("type", type);
					// 发送图片
					for (int i = 0; i < imgs.size(); i++) {
						map.put("talkimg" + (i + 1), imgs.get(i));
					}
					// 语音
					if (CommonUtil.isNotEmpty(mRecordPath)) {
						map.put("voice", new File(mRecordPath));
					}
					// 耗时操作.
					issubmit = true;
					HttpUtil.postForm(YbgApp.baseUrl + "util/upfile?className=ybgService&method=saveJyzTalk", map,
							new HttpHandler(context, "正在提交...") {
								// After a successful post the fragment removes itself.
								public void onSuccess(JSONArray jsonArray) {
									TalkFragment.this.remove();
								}

								// onFinish clears issubmit so that a failed post can be retried.
								public void onFinish() {
									super.onFinish();
									issubmit = false;
								}

							});
				}
			});
		}

		gridview = view.findViewById(R.id.gridview);
		adapter = new TalkAdapter(context);
		adapter.getListData().addAll(ZdbUtil.talkList);
		// Preselects the first grid item whose typecode equals the one passed in info; the loop
		// stops at that match.
		String typecode = info.get("typecode");
		for (LJJson json : adapter.getListData()) {
			if (typecode.equals(json.get("typecode"))) {
				json.put("selected", "1");
				break;
			}
		}
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				Object tag = itemView.getTag();
				// Only item views tagged with a TalkAdapter.Holder count as a choice.
				if (!(tag instanceof TalkAdapter.Holder)) {
					return;
				}
				// Clears every flag and then marks the tapped item, so at most one item is
				// selected.
				for (LJJson json : adapter.getListData()) {
					json.put("selected", "");
				}
				LJJson json = ((TalkAdapter.Holder) tag).info;
				json.put("selected", "1");
				adapter.notifyDataSetChanged();
				initType();
				// Any type other than "1" closes the picker panel at once. Type "1" keeps it open
				// so that a station or just_talk can be chosen.
				if (!"1".equals(json.get("typecode"))) {
					view.findViewById(R.id.center_close).performClick();
				}
			}
		});

		deletebtn = view.findViewById(R.id.deletebtn);
		mDisplayVoiceTime = view.findViewById(R.id.mDisplayVoiceTime);
		talk_voice_start = view.findViewById(R.id.talk_voice_start);

		talk_text = view.findViewById(R.id.talk_text);
		talk_conter = view.findViewById(R.id.talk_conter);
		talk_img = view.findViewById(R.id.talk_img);
		talk_img_bg = view.findViewById(R.id.talk_img_bg);
		talk_img_line = view.findViewById(R.id.talk_img_line);
		talk_img_bg.setVisibility(View.GONE);
		talkjyz = view.findViewById(R.id.talkjyz);
		talkjyz.setVisibility(View.GONE);
		talk_voice_bg = view.findViewById(R.id.talk_voice_bg);
		talk_voice_bg.setVisibility(View.GONE);
		talk_voice = view.findViewById(R.id.talk_voice);
		talk_city_bg = view.findViewById(R.id.talk_city_bg);
		talk_type = view.findViewById(R.id.talk_type);
		talk_city = view.findViewById(R.id.talk_city);
		talk_jyzmc = view.findViewById(R.id.talk_jyzmc);
		select_jyz = view.findViewById(R.id.select_jyz);
		just_talk = view.findViewById(R.id.just_talk);
		// Clicks on these ids reach handleMessage under the same ids.
		super.initOnClickListener(new int[] { //
				R.id.center_close,R.id.talk_img,R.id.talk_voice, R.id.talk_city_bg, //
				R.id.select_jyz, R.id.just_talk, //
				R.id.talk_type, R.id.talk_img_add, R.id.deletebtn,R.id.talk_jyz_btn //
		});

		// 初始化城市 local
		if (CommonUtil.isNotEmpty(M.localInfo.getCity())) {
			talk_city.setText(M.localInfo.getCity());
			talk_city_bg.performClick();
		}

		// 初始话题类型
		if (CommonUtil.isEmpty(initType())) {
			talk_type.performClick();
		}
		// 音频
		PATH = CommonUtil.getDiskDir(context, "ok619").getAbsolutePath();
		// Taps play or stop the kept clip, and only after a recording exists (isRecord). While
		// recording, the touch listener consumes the events, so this does not run.
		talk_voice_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isRecord) {
                    if (!mPlayState) {
                        // A new player is made for each playback. The completion listener stops
                        // and releases it and restores the idle playback UI.
                        mMediaPlayer = new MediaPlayer();
                        try {
                            mMediaPlayer.setDataSource(mRecordPath);
                            mMediaPlayer.prepare();
                            mMediaPlayer.start();
                            mPlayState = true;
                            mDisplayVoiceTime.setText("正在播放...");
                            talk_voice_start.setBackgroundResource(R.drawable.talk_voice_click);
                            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    mMediaPlayer.stop();
                                    mMediaPlayer.release();
                                    mPlayState = false;
                                    talk_voice_start.setBackgroundResource(R.drawable.talk_voice_pressed);
                                    mDisplayVoiceTime.setText((int) mRecord_Time + "″");
                                    deletebtn.setVisibility(View.VISIBLE);
                                }
                            });
                            // The delete button is hidden during playback and shown again when
                            // playback stops.
                            deletebtn.setVisibility(View.GONE);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Stop request: if the player is still playing it is stopped and released.
                        // Either way the delete button and the duration label come back.
                        if (mMediaPlayer != null) {
                            if (mMediaPlayer.isPlaying()) {
                                mPlayState = false;
                                mMediaPlayer.stop();
                                mMediaPlayer.release();
                                talk_voice_start.setBackgroundResource(R.drawable.talk_voice_pressed);
                            } else {
                                mPlayState = false;
                                talk_voice_start.setBackgroundResource(R.drawable.talk_voice_pressed);
                            }
                            deletebtn.setVisibility(View.VISIBLE);
                            mDisplayVoiceTime.setText((int) mRecord_Time + "″");
                        }
                    }
                }
            }
        });
		deletebtn.setVisibility(View.GONE);
		// Press-and-hold recording. Once a clip is kept (isRecord), it returns false so the tap
		// goes to the click listener for playback.
		talk_voice_start.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isRecord) {
                    return false;
                }
                switch (event.getAction()) {
                // ACTION_DOWN pressed
                case MotionEvent.ACTION_DOWN:
                    // Repeated ACTION_DOWN events while state is 1 do not start a second recorder.
                    if (mRecord_State != 1) {
                        mRecord_State = 1;
                        mDisplayVoiceTime.setText("正在录音...");
                        talk_voice_start.setBackgroundResource(R.drawable.talk_voice_click);
                        // Each recording gets a random .amr file name under PATH; the path is
                        // later sent as the voice file.
                        mRecordPath = PATH + File.separator + UUID.randomUUID().toString() + ".amr";
                        mRecordUtil = new RecordUtil(mRecordPath);
                        try {
                            mRecordUtil.start();
                        } catch (IOException e) {
                            e.printStackTrace();
                            MsgUtil.info(context, "录音失败!");
                            mRecord_State = 0;
                            mDisplayVoiceTime.setText("按住录音");
                            talk_voice_start.setBackgroundResource(R.drawable.talk_voice_normal);
                            break;
                        }
                        // The timer adds 0.2 to mRecord_Time after each 200 ms sleep, so 10 ticks
                        // give about 2 s. When the time reaches 60 it sends message 0, which sets
                        // state 2 and ends the loop.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                mRecord_Time = 0;
                                while (mRecord_State == 1) {
                                    if (mRecord_Time >= 60) { //最大支持60(s)
                                        mRecordHandler.sendEmptyMessage(0);
                                    } else {
                                        try {
                                            Thread.sleep(200);
                                            mRecord_Time += 0.2; // 录音计时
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
                // ACTION_UP, or a cancel by a parent taking the touch
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Only state 1 is handled. After the 60 s auto-stop the state is already 2, so
                    // a later release does nothing.
                    if (mRecord_State == 1) {
                        mRecord_State = 2;
                        deletebtn.setVisibility(View.GONE);
                        talk_voice_start.setBackgroundResource(R.drawable.talk_voice_normal);
                        try {
                            mRecordUtil.stop();
                            mRecord_Volume = 0;
                            mDisplayVoiceTime.setText("按住录音");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Recordings of 1 s or less are rejected and their file dropped; state
                        // returns to 0 so the next press starts a fresh recording.
                        if (mRecord_Time <= 1) { //最短支持1(s)
                            MsgUtil.info(context, "录音时间过短");
                            new File(mRecordPath).delete();
                            mRecordPath = "";
                            mRecord_State = 0;
                            mRecord_Time = 0;
                        } else {
                            // The label shows whole seconds cut down, so 7.8 s shows as 7″.
                            mDisplayVoiceTime.setText((int) mRecord_Time + "″");
                            talk_voice_start.setBackgroundResource(R.drawable.talk_voice_pressed);
                            isRecord = true;
                            mPlayState = false;
                            deletebtn.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                }
                // Returning true consumes the event, which keeps the click listener from firing
                // while there is no kept clip.
                return true;
            }
        });
	}

	// init type
	private String initType() {
		for (LJJson json : adapter.getListData()) {
			if ("1".equals(json.get("selected"))) {
				if ("1".equals(json.get("typecode"))) {
					select_jyz.setVisibility(View.VISIBLE);
					just_talk.setVisibility(View.VISIBLE);
					if (talkjyz.getTag() != null) {
						talkjyz.setVisibility(View.VISIBLE);
					}
				} else {
					select_jyz.setVisibility(View.GONE);
					just_talk.setVisibility(View.GONE);
					talkjyz.setVisibility(View.GONE);
				}
				talk_type.setText(json.get("typename"));
				talk_type.setPressed(true);
				return json.get("typecode");
			}
		}
		return "";
	}

	@Override
	public void handleMessage(Message msg) {
		// Each case is the view id that was clicked or programmatically clicked.
		switch (msg.what) {
		case R.id.center_close:
			talk_conter.setVisibility(View.GONE);
			break;
		// 加油站
		case R.id.talk_jyz_btn:
			// The station button in the row reuses the select_jyz flow.
			select_jyz.performClick();
			break;
		case R.id.select_jyz:
			// The callback is stored in a static field on WebFragment before the jump. Its view
			// tag must be an LJJson with name and id. UI updates are posted through handler, and
			// the id goes into talkjyz's tag for submit.
			WebFragment.selectJyzDo = new LJDo() {
				@Override
				public void toDo(View v) {
					final LJJson lj = (LJJson) v.getTag();
					handler.post(new Runnable() {
						@Override
						public void run() {
							talk_jyzmc.setText("加油站: " + lj.get("name"));
							talkjyz.setVisibility(View.VISIBLE);
							talkjyz.setTag(lj.get("id"));
							talk_conter.setVisibility(View.GONE);
						}
					});
				}
			};
			// Opens the map list in select mode with the uid and the local longitude as x and
			// latitude as y.
			context.jumpLJActivity(WebFragment.class, WebFragment
					.getWebJson("app/ybg/ybg-map-list.jsp?model=select&uid="
							+ M.localInfo.getUid() + "&x=" + M.localInfo.getLocalLongitude()
							+ "&y=" + M.localInfo.getLocalLatitude()));
			break;
		case R.id.just_talk:
			// Closing the panel through just_talk requires a selected type.
			if (CommonUtil.isEmpty(initType())) {
				MsgUtil.info(context, "请话题类型!");
				return;
			}
			view.findViewById(R.id.center_close).performClick();
			break;
		case R.id.deletebtn:
			// With no recording path it breaks at once and leaves the UI unchanged. Otherwise it
			// deletes the file, clears the path and resets isRecord so the next press records
			// again.
			if (CommonUtil.isNotEmpty(mRecordPath)) {
				try {
					File file = new File(mRecordPath);
					if (file.exists()) {
						file.delete();
					}
					mRecordPath = "";
				} catch (Exception e) {
				}
			} else {
				break;
			}
			mDisplayVoiceTime.setText("按住录音");
			talk_voice_start.setBackgroundResource(R.drawable.talk_voice_normal);
			isRecord = false;
			mPlayState = false;
			deletebtn.setVisibility(View.GONE);
			break;

		// 城市
		case R.id.talk_city_bg:
			// Toggles city attachment: unpressed shows the prompt text, pressed shows the local
			// city, which the submit check compares against.
			if (talk_city_bg.isPressed()) {
				talk_city_bg.setPressed(false);
				talk_city.setText("添加当前城市");
			} else {
				talk_city_bg.setPressed(true);
				talk_city.setText(M.localInfo.getCity());
			}
			break;
		case R.id.talk_img_add:
			// At most three pictures; selectPic leads to setImage for each photo chosen.
			if (imgs.size() >= 3) {
				MsgUtil.info(context, "至多添加三张图片!");
				return;
			}
			super.selectPic();
			break;
		// 图片
		case R.id.talk_img:
			// The picture and voice panels are mutually exclusive; opening one hides the other.
			if (talk_img_bg.getVisibility() == View.VISIBLE) {
				talk_img.setPressed(false);
				talk_img_bg.setVisibility(View.GONE);
			} else {
				talk_voice.setPressed(false);
				talk_voice_bg.setVisibility(View.GONE);
				talk_img.setPressed(true);
				talk_img_bg.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.talk_voice:
			if (talk_voice_bg.getVisibility() == View.VISIBLE) {
				talk_voice.setPressed(false);
				talk_voice_bg.setVisibility(View.GONE);
			} else {
				talk_img.setPressed(false);
				talk_img_bg.setVisibility(View.GONE);
				talk_voice.setPressed(true);
				talk_voice_bg.setVisibility(View.VISIBLE);
			}
			// After the toggle the pressed states are set again, so the voice button's pressed
			// state matches its panel's visibility.
			talk_img.setPressed(false);
			talk_voice.setPressed(talk_voice_bg.getVisibility() == View.VISIBLE);
			break;
		case R.id.talk_type:
			// Shows the type picker panel and refreshes the label from the current selection.
			talk_conter.setVisibility(View.VISIBLE);
			initType();
			break;
		}
	}

	/**
	 * Bitmaps in the order they were added; a bitmap's index decides its talkimgN key.
	 */
	private List<Bitmap> imgs = new ArrayList<Bitmap>();
	private boolean issubmit = false;

	// 显示照片
	@Override
	public void setImage(final Bitmap photo, String photoName) {
		// A null photo is ignored. Otherwise the thumbnail row and imgs get the same entry, and
		// its delete icon removes both by that same reference.
		if (photo == null) {
			return;
		}
		// 图片
		final View view = inflater.inflate(R.layout.fragment_talk_img_item, null);
		ImageView img = view.findViewById(R.id.img);
		ImageView deleteImg = view.findViewById(R.id.delete);
		img.setImageBitmap(photo);
		// 动态加载到资源
		talk_img_line.addView(view);
		imgs.add(photo);
		deleteImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imgs.remove(photo);
				talk_img_line.removeView(view);
			}
		});
		// 设置地址: turned on if it is off, never toggled off by a picture
		if (CommonUtil.isNotEmpty(M.localInfo.getCity()) && !talk_city_bg.isPressed()) {
			// Attaches the city the first time a picture is added, when the city is known and not
			// yet attached.
			talk_city_bg.performClick();
		}
		// 选择图片视图
		talk_img.setPressed(true);

	}

	/**
	 *  语音录制
	 */
	private String mRecordPath;
	private RecordUtil mRecordUtil;
	/**
	 * Written by the timer thread and read on the UI thread, hence volatile.
	 */
	private volatile float mRecord_Time;
	private double mRecord_Volume;
	private View deletebtn;
	private TextView mDisplayVoiceTime;
	private Button talk_voice_start;
	/**
	 * True while a clip is playing; it decides whether a tap starts or stops playback.
	 */
	private boolean mPlayState;
	private MediaPlayer mMediaPlayer;
	private static String PATH;
	// 0: 未录音, 1: 正在录音, 2: 录音结束
	private volatile int mRecord_State = 0;
	/**
	 * True once a clip longer than 1 s is kept; it switches the button from recording to playback
	 * until deletebtn clears it.
	 */
	private boolean isRecord = false;

	/**
	 * Message 0 comes from the timer at 60 s. It finishes the recording as a release would, but
	 * with no minimum-length check, and keeps the clip for playing or deleting.
	 */
	Handler mRecordHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (mRecord_State == 1) {
					mRecord_State = 2;
					try {
						mRecordUtil.stop();
						mRecord_Volume = 0;
					} catch (IOException e) {
						e.printStackTrace();
					}
					mDisplayVoiceTime.setText((int) mRecord_Time + "″");
					// kept as on release, so it can be played or deleted
					talk_voice_start.setBackgroundResource(R.drawable.talk_voice_pressed);
					isRecord = true;
					mPlayState = false;
					deletebtn.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};
}
