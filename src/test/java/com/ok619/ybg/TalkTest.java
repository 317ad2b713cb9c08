package com.ok619.ybg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.PackageManager;
import android.database.*;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.*;
import android.widget.*;

import com.ok619.ybg.dialog.PreviewDialog;
import com.ok619.ybg.fragment.*;
import com.ok619.ybg.util.M;
import com.ok619.ybg.view.ZoomImageView;

import java.io.*;
import java.net.*;

import net.garderio.base.LJActivity;
import net.garderio.bean.LJJson;
import net.garderio.frament.WebFragment;
import net.garderio.util.SpUtil;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

/** The talk tab, topic types, feeds, posting, station reviews, ranking, follows and fans. */
public class TalkTest extends AppTestBase {
	/**
	 * ME is the user signInMe signs in as (老王) and LI is the other user (小李), whose posts, follows
	 * and fans are checked.
	 */
	private static final String ME = "u1001", LI = "u1002";

	@Test
	public void talkTabHasTypesNewestFollowedAndButtons() {
		// ME follows LI on the backend, so once signed in the followed tab (tab 3) has LI's new
		// post to show.
		call("YBG_saveAttention", "uid", ME, "gzuid", LI);
		String c = "关注的" + System.nanoTime();
		newTalk(LI, "2", c);
		ActivityController<MainActivity> mc = talkTab();
		MainActivity main = mc.get();
		View v = main.findFragment("TalkIndexFragment").getView();
		TabHost th = v.findViewById(android.R.id.tabhost);
		// The newest-posts tab is the one selected when the talk tab opens, and each tab's tag is
		// its view id as a string.
		assertEquals("" + R.id.main_talk_tab_2, th.getCurrentTabTag());
		click(v, R.id.main_talk_tab_1);
		assertEquals("" + R.id.main_talk_tab_1, th.getCurrentTabTag());
		click(v, R.id.main_talk_tab_3);
		assertEquals("" + R.id.main_talk_tab_3, th.getCurrentTabTag());
		// Selecting the followed tab while signed out starts the login screen.
		assertEquals(LoginFragment.class.getName(), nextFragment(main));
		// Clears the queue so the next check sees only the login started by the left button, not
		// the one still queued by tab 3.
		shadowOf(main).clearNextStartedActivities();
		click(v, R.id.leftbtn);
		assertEquals(LoginFragment.class.getName(), nextFragment(main));
		signInMe();
		// Pausing and resuming makes the fragments reload with the stored sign-in.
		mc.pause().resume(); // back from the login screen
		ListView fl = v.findViewById(R.id.fragment_talk_tab3).findViewById(R.id.listview);
		// Row 0 is the list header, so the first post is row 1.
		waitFor("followed posts", () -> texts(row(fl, 1)).contains(c));
		click(v, R.id.leftbtn);
		// Once signed in, the left button opens the message page with ME's uid appended.
		assertTrue(jsonOf(main).get("url").contains("ybg-oil-message.jsp?isclose=1&uid=" + ME));
		click(v, R.id.rightbtn);
		assertEquals(AttentionFragment.class.getName(), nextFragment(main));
	}

	@Test
	public void topicTypesShowNewCountsAndOpenTheirFeed() {
		String c = "晒车" + System.nanoTime();
		newTalk(LI, "3", c);
		ActivityController<MainActivity> mc = talkTab();
		View v = mc.get().findFragment("TalkIndexFragment").getView();
		click(v, R.id.main_talk_tab_1);
		ListView lv = v.findViewById(R.id.fragment_talk_tab1).findViewById(R.id.listview);
		// Waits for the four topic types. A post of type n shows in row n-1, so the type-3 post
		// seeded above belongs to row 2.
		waitFor("types", () -> lv.getCount() == 4 && texts(row(lv, 2)).startsWith("自恋狂"));
		// The expected new-post count is read from the same backend call the screen uses, so posts
		// left by other tests don't break the match.
		int count = new LJJson(call("YBG_queryJyztalk_type")).getArray("list").optJSONObject(2).optInt("htcount");
		assertEquals("自恋狂\n晒晒你的爱车\n" + count + "\n", texts(row(lv, 2)));
		assertEquals(R.drawable.talk_ico3, resOf(row(lv, 2), R.id.ico));
		lv.performItemClick(row(lv, 2), 2, 2);
		LJActivity feed = follow(mc.get());
		ListView fl = feed.findViewById(R.id.listview);
		waitFor("type feed", () -> texts(row(fl, 1)).contains(c));
		assertEquals("自恋狂", text(root(feed), R.id.title));
		// Opening a type's feed stores a read date under readdate_<type>, here readdate_3.
		assertFalse(SpUtil.instance().getSp("readdate_3").isEmpty());
		mc.pause().resume(); // back on the talk tab: counts since the stored read dates
		// After resuming, no post is newer than the stored read date, so the row's count line is
		// gone.
		waitFor("read counts", () -> texts(row(lv, 2)).equals("自恋狂\n晒晒你的爱车\n"));
	}

	@Test
	public void feedPagesAndOpensPostImageStationAndLikes() {
		String c = "排队短" + System.nanoTime();
		// The extra pairs set the station, the district code and an image; a byte[] value is sent
		// as a multipart file.
		String id = newTalk(LI, "1", c, "jyzid", "jyz001", "dqbm", "110101", "talkimg1", png());
		signInMe();
		MainActivity main = talkTab().get();
		ListView lv = newest(main);
		waitFor("post", () -> texts(row(lv, 1)).contains(c));
		// The row shows the author, the time and the district looked up from dqbm, the content,
		// and the station name looked up from jyzid.
		assertTrue(texts(row(lv, 1)).startsWith("小李\n刚刚  来自 东城区\n" + c + "\n加油站 • 中石化王府井加油站\n"));
		click(row(lv, 1), R.id.talkimg1);
		assertTrue(dialog() instanceof PreviewDialog && dialog().isShowing());
		assertTrue(dialog().findViewById(R.id.zoonView) instanceof ZoomImageView);
		click(row(lv, 1), R.id.jyzmc);
		// Tapping the station name opens the station screen with jyz001 as its id.
		assertEquals("jyz001", jsonOf(main).get("id"));
		lv.performItemClick(row(lv, 1), 1, 1); // the post's page, still with the post's id
		assertTrue(jsonOf(main).get("url").endsWith("ybg-oil-info.jsp?isclose=1&id=" + id + "&uid=" + ME));
		// btn1 is the like button.
		click(row(lv, 1), R.id.btn1);
		// Keeps another post's isup so the check below can prove the like answer changed only the
		// liked post.
		LJJson other = (LJJson) lv.getItemAtPosition(2);
		String otherUp = other.get("isup");
		// Rebinding row 1's view to position 2 before the answer arrives checks that the like
		// callback updates its own post, not the item the reused view now shows.
		lv.getAdapter().getView(2, row(lv, 1), lv); // the row is reused for another post before the answer
		waitFor("liked", () -> post(ME, LI, id).get("isup").equals("1"));
		// Calling row() lays the list out again, so row 1 is rebound to the liked post and shows
		// the pressed icon.
		waitFor("liked icon", () -> resOf(row(lv, 1), R.id.btn1_img) == R.drawable.attention_ico1_pressed);
		assertEquals(otherUp, other.get("isup"));
		String c2 = "新帖" + System.nanoTime();
		newTalk(LI, "2", c2);
		// Scrolls to the top so the header is in place before the pull.
		row(lv, 0);
		long t = SystemClock.uptimeMillis();
		// DOWN at y=10, moves to 400 and 900, then UP: an 890 px pull that releases into a
		// refresh.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_MOVE, 900 }, { MotionEvent.ACTION_UP, 900 } }) // pull down and let go
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
		waitFor("refreshed", () -> texts(row(lv, 1)).contains(c2));
		waitFor("all pages", () -> { // "加载更多" until the oldest post
			// getView with a null view builds a new footer each round, and its first child is the
			// load-more view.
			View more = ((ViewGroup) lv.getAdapter().getView(lv.getCount() - 1, null, lv)).getChildAt(0);
			if (more.getVisibility() == View.VISIBLE) more.performClick();
			// The load-more view is hidden once the last page has loaded, which ends the wait.
			return more.getVisibility() != View.VISIBLE;
		});
		// The last row is the footer, so the second-to-last row is the oldest post.
		assertTrue(texts(row(lv, lv.getCount() - 2)).contains("西单这家今天排队不长"));
	}

	@Test
	public void avatarOpensUserFeedWithCountsFollowToggleFollowsAndFans() {
		String c = "头像" + System.nanoTime();
		newTalk(LI, "3", c);
		signInMe();
		MainActivity main = talkTab().get();
		ListView lv = newest(main);
		waitFor("post", () -> texts(row(lv, 1)).contains(c));
		// The avatar opens that user's feed.
		click(row(lv, 1), R.id.itemico);
		LJActivity user = follow(main);
		ListView ul = user.findViewById(R.id.listview);
		// Row 1 of the user feed is the profile header, and posts start at row 2.
		waitFor("profile", () -> texts(row(ul, 2)).contains(c));
		// The newest entry of LI's feed as seen by ME carries LI's counts under "other".
		LJJson other = post(ME, LI, null).getLJJson("other");
		View h = row(ul, 1);
		assertTrue(texts(h).startsWith("小李\n" + other.get("talknum") + "\n"));
		assertEquals(other.get("gznum") + "|" + other.get("bgznum"), text(h, R.id.num2) + "|" + text(h, R.id.num3));
		boolean followed = follows(ME, LI);
		// attention_ico5 marks a followed user and attention_ico4 one not followed.
		assertEquals(followed ? R.drawable.attention_ico5 : R.drawable.attention_ico4, resOf(h, R.id.btn3));
		// Two rounds flip the follow on and off, so the test leaves the follow state as it found
		// it.
		for (int i = 0; i < 2; i++) {
			click(row(ul, 1), R.id.btn3);
			// The copy f is needed because the lambda can only capture an effectively final value.
			boolean f = followed = !followed;
			waitFor("follow toggled", () -> follows(ME, LI) == f
					&& resOf(row(ul, 1), R.id.btn3) == (f ? R.drawable.attention_ico5 : R.drawable.attention_ico4));
		}
		click(row(ul, 1), R.id.userbtn2);
		// With a uid key the next screen lists whom LI follows.
		assertEquals("{\"attrname\":\"小李\",\"uid\":\"" + LI + "\"}", jsonOf(user).toString());
		click(row(ul, 1), R.id.userbtn3);
		// With a gzuid key it lists LI's fans, as the fans list at the end of the follows test
		// shows.
		assertEquals("{\"attrname\":\"小李\",\"gzuid\":\"" + LI + "\"}", jsonOf(user).toString());
		assertEquals(AttentionFragment.class.getName(), nextFragment(user));

		// a user with no posts: asking for more ends its spinner
		ListView none = open(InfoFragment.class, new LJJson().put("uid", "u9999").put("yhm", "新人")).findViewById(R.id.listview);
		TextView more = (TextView) ((ViewGroup) none.getAdapter().getView(none.getCount() - 1, null, none)).getChildAt(0);
		more.performClick();
		// The spinner text appears at once on click and must reset when the empty answer comes
		// back.
		assertEquals("正在加载...", more.getText().toString());
		waitFor("loading ended", () -> more.getText().toString().equals("加载更多"));
	}

	@Test
	public void postTopicWithTypeStationTextPhotoVoiceAndCity() {
		signInMe();
		MainActivity main = talkTab().get();
		// The add button on the newest tab opens the posting screen.
		main.findViewById(R.id.fragment_talk_tab2).findViewById(R.id.add_btn).performClick();
		LJActivity a = follow(main);
		View v = a.findFragment("TalkFragment").getView();
		assertEquals(View.VISIBLE, v.findViewById(R.id.talk_conter).getVisibility());
		GridView g = v.findViewById(R.id.gridview);
		// Selects the first topic type, which is type 1, the one the post is later stored with.
		g.performItemClick(g.getChildAt(0), 0, 0);
		click(v, R.id.select_jyz);
		// Choosing a station opens the map list in select mode.
		assertTrue(jsonOf(a).get("url").startsWith("app/ybg/ybg-map-list.jsp?model=select"));
		LJActivity map = follow(a);
		((WebFragment) map.findFragment("WebFragment")).selectJyz("jyz002", "中石油西单加油站"); // the page's ybg.selectJyz
		waitFor("station", () -> text(v, R.id.talk_jyzmc).equals("加油站: 中石油西单加油站"));
		// Picking a station hides the type area and sets the type to 加油站.
		assertEquals(View.GONE, v.findViewById(R.id.talk_conter).getVisibility());
		assertEquals("加油站", text(v, R.id.talk_type));
		String c = "西单排队" + System.nanoTime();
		((EditText) v.findViewById(R.id.talk_text)).setText(c);
		click(v, R.id.talk_img);
		pickPhoto(a, v);
		click(v, R.id.talk_voice);
		record(v, 3000);
		// Every media source now reports a length of 1000 ms, so playback can start.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		click(v, R.id.talk_voice_start);
		assertEquals("正在播放...", text(v, R.id.mDisplayVoiceTime));
		click(v, R.id.talk_voice_start);
		// A second tap stops playback and shows the clip length in seconds; after a 3000 ms hold
		// that is 1 to 3.
		assertTrue(text(v, R.id.mDisplayVoiceTime).matches("[1-3]″"));
		// The city comes from the location info and is 北京 here.
		assertEquals("北京", text(v, R.id.talk_city));
		click(v, R.id.rightText);
		// The screen finishes only once the post is accepted.
		waitFor("posted", () -> a.isFinishing());
		LJJson t = post(ME, ME, null).getLJJson("talk");
		// Expects type 1 from the selected grid item, jyz002 from the map pick, and the district
		// code of the current location.
		assertEquals(c + "|1|jyz002|" + M.localInfo.getDqbm(), t.get("content") + "|" + t.get("type") + "|" + t.get("jyzid") + "|" + t.get("dqbm"));
		assertFalse(t.get("talkimg1").isEmpty() || t.get("voice").isEmpty());
	}

	@Test
	public void stationReviewsListAndANewReviewWithRatingsAndPhoto() {
		signInMe();
		LJActivity d = open(JyzinfoFragment.class, new LJJson().put("id", "jyz004"));
		waitFor("station", () -> text(root(d), R.id.name).equals("中化天坛加油站"));
		click(root(d), R.id.top_btn1);
		// The review list is built from the intent the station screen started, so its own next
		// started activities can be checked.
		ActivityController<LJActivity> lc = Robolectric.buildActivity(LJActivity.class, shadowOf(d).getNextStartedActivity()).setup();
		click(root(lc.get()), R.id.plbtn);
		LJActivity pl = follow(lc.get());
		View v = pl.findFragment("JyzPlFragment").getView();
		assertEquals("中化天坛加油站", text(v, R.id.jyzpl_name));
		// Every rating is 4 except xl, which is 3. In the order zpf, cd, fw, xl, yz they are
		// stored as 4|4|4|3|4.
		for (int id : new int[] { R.id.ratingbar_star, R.id.ratingbar_cd, R.id.ratingbar_fw, R.id.ratingbar_xl, R.id.ratingbar_yz })
			((RatingBar) v.findViewById(id)).setRating(id == R.id.ratingbar_xl ? 3 : 4);
		record(v, 0); // too short: dropped, and no review on its own
		assertEquals("录音时间过短", toast());
		// Counts the dialogs saying 正在提交. The count staying the same after submitting shows the
		// empty review was not sent.
		long sent = dialogsSaying("正在提交");
		click(v, R.id.rightText);
		advance(1000);
		assertEquals(sent, dialogsSaying("正在提交"));
		String c = "天坛点评" + System.nanoTime();
		((EditText) v.findViewById(R.id.talk_text)).setText(c);
		// send_to_talk also posts the review as a talk, which is checked below.
		click(v, R.id.send_to_talk);
		click(v, R.id.talk_img);
		pickPhoto(pl, v);
		click(v, R.id.rightText);
		waitFor("reviewed", () -> pl.isFinishing());
		LJJson r = first(call("YBG_queryJyzTalkPl", "ywid", "jyz004"));
		assertEquals(c + "|4|4|4|3|4|" + ME, r.get("content") + "|" + r.get("zpf") + "|" + r.get("cd") + "|" + r.get("fw") + "|" + r.get("xl") + "|" + r.get("yz") + "|" + r.get("uid"));
		assertFalse(r.get("plimg1").isEmpty());
		assertEquals(c, post(ME, ME, null).getLJJson("talk").get("content")); // sent to talk
		// Resuming reloads the review list, and the new review comes first under 老王.
		lc.pause().resume();
		ListView lv = lc.get().findViewById(R.id.listview);
		waitFor("listed", () -> texts(row(lv, 1)).startsWith("老王\n刚刚\n" + c));
	}

	@Test
	public void rankingLinkShowsMineAndCityListsAndOpensAStation() {
		signInMe();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The ranking link is handled as a tap on the second tab's page.
		link(main, "app/ybg/ybg-yhphb.jsp?uid=" + ME);
		LJActivity a = follow(main);
		ListView lv = a.findViewById(R.id.listview);
		// The backend ranking holds wdph (mine) and zbph (the city's) lists.
		LJJson ph = first(call("YBG_getYhjlph", "uid", ME));
		for (String k : new String[] { "wdph", "zbph" }) {
			// btn2 switches to the city list.
			if (k.equals("zbph")) click(root(a), R.id.btn2);
			LJJson top = new LJJson(ph.getArray(k).optJSONObject(0));
			waitFor(k, () -> lv.getCount() == ph.getArray(k).length());
			// pjyh is shown with two decimals and a unit, so 7.5 would read 7.50L/百公里.
			assertEquals(top.get("name") + "\n" + String.format("%.2f", top.getDouble("pjyh")) + "L/百公里\n", texts(row(lv, 0)));
			assertEquals(R.drawable.yhphb_num1, resOf(row(lv, 0), R.id.numico));
		}
		assertEquals("全城加油站油耗排行", text(root(a), R.id.tip));
		// Tapping the first city row opens that station with its id.
		lv.performItemClick(row(lv, 0), 0, 0);
		assertEquals(JyzinfoFragment.class.getName(), nextFragment(a));
		assertEquals(new LJJson(ph.getArray("zbph").optJSONObject(0)).get("id"), jsonOf(a).get("id"));
	}

	@Test
	public void followsListTogglesOpensUserAndShowsFansReadOnlyOrTheAddView() {
		call("YBG_saveAttention", "uid", ME, "gzuid", LI);
		signInMe();
		MainActivity main = talkTab().get();
		// The right button opens ME's follows list.
		click(main.findFragment("TalkIndexFragment").getView(), R.id.rightbtn);
		LJActivity a = follow(main);
		ListView lv = a.findViewById(R.id.listview);
		waitFor("follows", () -> texts(row(lv, 1)).equals("小李\n"));
		assertEquals(R.drawable.attention_ico5, resOf(row(lv, 1), R.id.btn));
		// LI starts followed, so the first click unfollows (false) and the second follows again
		// (true).
		for (boolean f : new boolean[] { false, true }) {
			click(row(lv, 1), R.id.btn);
			waitFor("toggled", () -> follows(ME, LI) == f
					&& resOf(row(lv, 1), R.id.btn) == (f ? R.drawable.attention_ico5 : R.drawable.attention_ico4));
		}
		lv.performItemClick(row(lv, 1), 1, 1);
		assertEquals("{\"uid\":\"" + LI + "\",\"yhm\":\"小李\"}", jsonOf(a).toString());
		LJActivity fans = open(AttentionFragment.class, new LJJson().put("attrname", "小李").put("gzuid", LI));
		ListView fl = fans.findViewById(R.id.listview);
		waitFor("fans", () -> texts(fl).contains("老王\n"));
		// In another user's fans list the follow button is hidden.
		assertEquals(View.INVISIBLE, row(fl, 1).findViewById(R.id.btn).getVisibility());
		assertEquals("小李的粉丝", text(root(fans), R.id.title));
		// Removes LI's follow of ME and signs in as LI. The empty view shown below means the test
		// expects LI's follows list to have no rows.
		call("YBG_deleteAttention", "uid", LI, "gzuid", ME);
		signIn(LI, "小李", "13900000002");
		LJActivity none = open(AttentionFragment.class, new LJJson());
		waitFor("empty", () -> dialog() == null || !dialog().isShowing()); // the loading dialog closes on the answer
		View add = none.findViewById(R.id.addattention);
		// With no follows the add view is visible and the list is gone.
		assertEquals(View.VISIBLE + "|" + View.GONE, add.getVisibility() + "|" + none.findViewById(R.id.listview).getVisibility());
		add.performClick();
		waitFor("add", () -> AddAttentionFragment.class.getName().equals(nextFragment(none)));
	}

	@Test
	public void addFollowsFromContactsAfterThePermissionIsGranted() {
		// ME must not follow LI yet, so LI's contact row starts with the follow button.
		call("YBG_deleteAttention", "uid", ME, "gzuid", LI);
		signInMe();
		// Registers the fake contacts under the contacts authority, so the screen's query gets its
		// three rows.
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
		LJActivity att = open(AttentionFragment.class, new LJJson());
		click(root(att), R.id.rightText);
		LJActivity a = follow(att);
		// Opening the screen asks for READ_CONTACTS first, and the permission is then granted and
		// answered by hand.
		assertEquals(AddAttentionFragment.REQUEST_CONTACTS, shadowOf(a).getLastRequestedPermission().requestCode);
		shadowOf(a.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
		a.onRequestPermissionsResult(AddAttentionFragment.REQUEST_CONTACTS, new String[] { android.Manifest.permission.READ_CONTACTS }, new int[] { PackageManager.PERMISSION_GRANTED });
		ListView lv = a.findViewById(R.id.listview);
		// Two rows remain. The contact 139 0000 0002 matches LI's 13900000002 and shows the user
		// name in brackets, while the row with ME's own number is not listed.
		waitFor("contacts", () -> lv.getCount() == 2 && texts(row(lv, 0)).equals("小李(小李)\n"));
		assertEquals("王五\n", texts(row(lv, 1)));
		// attention_ico4 follows a registered user, and attention_ico3 invites a contact who has
		// no account.
		assertEquals(R.drawable.attention_ico4, resOf(row(lv, 0), R.id.btn));
		assertEquals(R.drawable.attention_ico3, resOf(row(lv, 1), R.id.btn));
		click(row(lv, 0), R.id.btn);
		waitFor("followed", () -> follows(ME, LI) && resOf(row(lv, 0), R.id.btn) == R.drawable.attention_ico5);
		click(row(lv, 1), R.id.btn);
		waitFor("sms", () -> Intent.ACTION_SENDTO.equals(shadowOf(a).peekNextStartedActivity().getAction()));
		Intent sms = shadowOf(a).getNextStartedActivity();
		// The invite is an SMS to the contact's number.
		assertEquals("smsto:13700000003", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").startsWith("你的好友老王邀请你"));
		lv.performItemClick(row(lv, 0), 0, 0);
		assertEquals("{\"uid\":\"" + LI + "\",\"yhm\":\"小李\"}", jsonOf(a).toString());
	}

	// ---------- rules and error paths ----------

	@Test
	public void newPostCountsAbove99Show99Plus() {
		// 100 new type-4 posts push the count past 99.
		for (int i = 0; i < 100; i++) newTalk(LI, "4", "反馈" + i);
		View v = talkTab().get().findFragment("TalkIndexFragment").getView();
		ListView lv = v.findViewById(R.id.fragment_talk_tab1).findViewById(R.id.listview);
		// Type 4 is row 3, and a count above 99 shows as 99+.
		waitFor("types", () -> texts(row(lv, 3)).equals("反馈中心\n意见和建议\n99+\n"));
	}

	@Test
	public void emptyPostIsNotSentAndShortOrDeletedClipsAreNotKept() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// NEWTALK while signed out toasts and opens the login page.
		link(main, "app/ybg/NEWTALK");
		assertEquals("未登录!", toast());
		assertTrue(jsonOf(main).get("url").contains("login.jsp"));
		signInMe();
		link(main, "app/ybg/NEWTALK");
		LJActivity a = follow(main);
		View v = a.findFragment("TalkFragment").getView();
		click(v, R.id.rightText);
		// Submitting with no topic type only toasts.
		assertEquals("请选择话题类型!", toast());
		GridView g = v.findViewById(R.id.gridview);
		// Picks the second topic type.
		g.performItemClick(g.getChildAt(1), 1, 1);
		click(v, R.id.talk_voice);
		record(v, 0);
		assertEquals("录音时间过短", toast());
		Dialog none = dialog();
		click(v, R.id.rightText); // the short clip is dropped, so this is still an empty post
		advance(1000);
		// The same dialog means no submit dialog opened, so the empty post was not sent.
		assertSame(none, dialog());
		record(v, 3000);
		// A kept clip shows its delete button.
		assertEquals(View.VISIBLE, v.findViewById(R.id.deletebtn).getVisibility());
		click(v, R.id.deletebtn);
		// Deleting the clip resets the voice label to its idle text.
		assertEquals("按住录音", text(v, R.id.mDisplayVoiceTime));
		String before = post(ME, ME, null).toString();
		Dialog shown = dialog();
		click(v, R.id.rightText);
		advance(1000);
		assertSame(shown, dialog()); // no "正在提交..." request
		assertEquals("录音时间过短", toast());
		assertFalse(a.isFinishing());
		// The newest post in ME's own feed is unchanged, so nothing was posted.
		assertEquals(before, post(ME, ME, null).toString());
	}

	@Test
	public void likesAndReviewsNeedLoginAndAStationWithoutReviewsSaysSo() {
		String c = "未登录" + System.nanoTime();
		String id = newTalk(LI, "2", c);
		MainActivity main = talkTab().get();
		ListView lv = newest(main);
		waitFor("post", () -> texts(row(lv, 1)).contains(c));
		// Liking while signed out starts login.
		click(row(lv, 1), R.id.btn1);
		assertEquals(LoginFragment.class.getName(), nextFragment(main));
		// The like count of LI's post stays 0.
		assertEquals("0", post(LI, LI, id).getLJJson("talk").get("upnum"));
		LJActivity pl = open(JyzPllistFragment.class, new LJJson().put("id", "jyz007"));
		// jyz007 has no reviews, so loading its list only toasts.
		waitFor("no reviews", () -> "暂无评论!".equals(toast()));
		click(root(pl), R.id.plbtn);
		assertEquals("未登录!", toast());
		assertTrue(jsonOf(pl).get("url").contains("login.jsp"));
	}

	// ---------- helpers ----------

	private static void signInMe() {
		// ME signs in as 老王 with 13800000001. That is the number the contacts row 我 holds as +86
		// 138-0000-0001.
		signIn(ME, "老王", "13800000001");
	}

	private static ActivityController<MainActivity> talkTab() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		// main_tab_3 is the talk tab.
		c.get().findViewById(R.id.main_tab_3).performClick();
		return c;
	}

	private static ListView newest(MainActivity main) {
		return main.findViewById(R.id.fragment_talk_tab2).findViewById(R.id.listview);
	}

	/** A link tapped on the page of the second tab. */
	private static void link(MainActivity main, String path) {
		// The second tab's WebFragment, whose WebViewClient gets the URL as if the page had
		// followed a link.
		WebFragment web = (WebFragment) main.fragmentMap.get(R.id.main_tab_2);
		shadowOf(web.webview).getWebViewClient().shouldOverrideUrlLoading(web.webview, backendUrl() + path);
	}

	private static View root(Activity a) {
		// The window's decor view, so ids in the title bar and elsewhere in the window can be
		// found.
		return a.getWindow().getDecorView();
	}

	private static void click(View root, int id) {
		root.findViewById(id).performClick();
		waitFor("click", () -> true);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static int resOf(View root, int id) {
		// The resource the ImageView's drawable was created from, compared with R.drawable ids.
		return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The info the activity asked the next screen to show. */
	private static LJJson jsonOf(Activity a) {
		// peek leaves the intent queued, so several checks can read the same started screen.
		return new LJJson(shadowOf(a).peekNextStartedActivity().getStringExtra("json"));
	}

	/** The list row at a position (the list's header included), scrolled into view. */
	private static View row(ListView lv, int pos) {
		// setSelection alone builds no views; measuring and laying out at the current size creates
		// the child for pos.
		lv.setSelection(pos);
		lv.measure(View.MeasureSpec.makeMeasureSpec(lv.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(lv.getHeight(), View.MeasureSpec.EXACTLY));
		lv.layout(lv.getLeft(), lv.getTop(), lv.getRight(), lv.getBottom());
		// A child's index is its position minus the first visible position.
		View r = lv.getChildAt(pos - lv.getFirstVisiblePosition());
		// A missing row gives an empty View rather than null, so a wait on its text keeps waiting.
		return r == null ? new View(lv.getContext()) : r;
	}

	/** Picks a gallery photo through the screen's add button, the chooser and the picker's answer (which takes the window focus). */
	private static void pickPhoto(LJActivity a, View v) {
		// The write permission and mounted storage let the add button open the chooser.
		shadowOf(a.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(v, R.id.talk_img_add);
		// The chooser's second item opens the picker.
		shadowOf((AlertDialog) dialog()).clickOnItem(1);
		Uri uri = Uri.parse("content://media/external/images/media/7");
		// Reading the picked uri returns the PNG bytes.
		shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png()));
		root(a).dispatchWindowFocusChanged(false); // the picker covers the screen
		// Answers the intent the screen started for a result with the picked uri.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(uri));
		waitFor("photo", () -> ((ViewGroup) v.findViewById(R.id.talk_img_line)).getChildCount() == 1);
		advance(100); // laid out: the strip item is the thumbnail with the delete mark on its corner, not a panel over the form
		View item = ((ViewGroup) v.findViewById(R.id.talk_img_line)).getChildAt(0), img = item.findViewById(R.id.img), del = item.findViewById(R.id.delete);
		// The item must be shorter than the image and delete mark stacked, which shows the mark
		// overlaps the image.
		assertTrue(item.getHeight() + "px", item.getHeight() > 0 && item.getHeight() < img.getHeight() + del.getHeight());
		assertTrue(del.getLeft() < img.getRight() && del.getBottom() > img.getTop());
	}

	/** Holds the record button down for the given time (the recorder counts on its own thread). */
	private static void record(View v, long ms) {
		View b = v.findViewById(R.id.talk_voice_start);
		// t is the event time. end is wall-clock time because the recorder counts on its own
		// thread.
		long t = SystemClock.uptimeMillis(), end = System.currentTimeMillis() + ms;
		b.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		waitFor("recording", () -> System.currentTimeMillis() >= end);
		b.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		waitFor("recorded", () -> true);
	}

	private static String newTalk(String uid, String type, String content, Object... more) {
		// Starts with uid, type and content, then appends the extra pairs, and returns the id of
		// the first item in the reply.
		java.util.List<Object> kv = new java.util.ArrayList<>(java.util.List.of("uid", uid, "type", type, "content", content));
		kv.addAll(java.util.List.of(more));
		return first(call("saveJyzTalk", kv.toArray())).get("id");
	}

	/** A post as the backend lists it in gzuid's feed for uid (the newest when id is null). */
	private static LJJson post(String uid, String gzuid, String id) {
		JSONArray l = new LJJson(call("YBG_queryJyzTalkPage", "uid", uid, "gzuid", gzuid)).getArray("list");
		for (int i = 0; i < l.length(); i++) {
			LJJson it = new LJJson(l.optJSONObject(i));
			if (id == null || it.getLJJson("talk").get("id").equals(id)) return it;
		}
		// An empty LJJson when no item matches, so the callers' get calls find no id.
		return new LJJson();
	}

	private static boolean follows(String uid, String gzuid) {
		// A substring search of the raw reply for the gzuid field.
		return call("YBG_queryUserAttentionPage", "uid", uid).contains("\"gzuid\":\"" + gzuid + "\"");
	}

	private static LJJson first(String reply) {
		return new LJJson(new LJJson(reply).getArray("list").optJSONObject(0));
	}

	/** Calls the backend stand-in directly (multipart; byte[] values go as files) and returns its reply. */
	private static String call(String method, Object... kv) {
		try {
			HttpURLConnection h = (HttpURLConnection) new URL(backendUrl() + "app.do?method=" + method).openConnection();
			h.setDoOutput(true);
			// Fixed boundary BB. Each pair becomes one part and the body ends with --BB--.
			h.setRequestProperty("Content-Type", "multipart/form-data; boundary=BB");
			try (OutputStream o = h.getOutputStream()) {
				for (int i = 0; i < kv.length; i += 2) {
					boolean file = kv[i + 1] instanceof byte[];
					// For call("m", "uid", "u1") this writes --BB, then Content-Disposition:
					// form-data; name="uid", a blank line, u1, and a line break.
					o.write(("--BB\r\nContent-Disposition: form-data; name=\"" + kv[i] + (file ? "\"; filename=\"f" : "") + "\"\r\n\r\n").getBytes("UTF-8"));
					o.write(file ? (byte[]) kv[i + 1] : ("" + kv[i + 1]).getBytes("UTF-8"));
					o.write("\r\n".getBytes("UTF-8"));
				}
				o.write("--BB--\r\n".getBytes("UTF-8"));
			}
			return new String(h.getInputStream().readAllBytes(), "UTF-8");
		} catch (Exception e) {
			// Wrapping checked exceptions lets helpers run inside waitFor lambdas and tests
			// without throws clauses.
			throw new RuntimeException(e);
		}
	}

	/** A small PNG (the backend's placeholder image). */
	private static byte[] png() {
		try (InputStream in = new URL(backendUrl() + "images/new_images/p.png").openStream()) {
			return in.readAllBytes();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The phone's contacts. */
	public static class Contacts extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			// The cursor takes the caller's projection, and every row has two values (name, then
			// number). MatrixCursor rejects rows whose size differs from the column count.
			MatrixCursor c = new MatrixCursor(p);
			c.addRow(new Object[] { "小李", "139 0000 0002" });
			c.addRow(new Object[] { "王五", "13700000003" });
			c.addRow(new Object[] { "我", "+86 138-0000-0001" });
			return c;
		}
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}
}
