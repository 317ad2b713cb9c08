/*
 * Shows a swipeable series of guide images, one inflated page per drawable in itemid. The adapter
 * reports one more position than there are pages; selecting that trailing position opens
 * SplashActivity and removes this fragment after a delay. Building the UI also stores the app's
 * vname in the local info and saves it.
 */
package com.ok619.ybg.fragment;

import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ok619.ybg.R;
import com.ok619.ybg.SplashActivity;
import com.ok619.ybg.util.M;

import java.util.ArrayList;

import net.garderio.LJApp;
import net.garderio.base.LJFragment;
import net.garderio.util.CommonUtil;

public class GuideFragment extends LJFragment {

	private ViewPager viewPager;
	private ArrayList<View> pageViews;
	@Override
	public int getLayoutViewId() {
		return R.layout.fragment_guide;
	}

	/**
	 * Order of this array is the page order; adding an entry adds a page with no other change.
	 */
	private int[] itemid = new int[] { R.drawable.guide_ico1,
			R.drawable.guide_ico2, R.drawable.guide_ico3 };

	@Override
	public void handleMessage(Message msg) {
	}

	@Override
	public void initUI() {
		pageViews = new ArrayList<View>();
		View v;
		for (int it : itemid) {
			v = inflater.inflate(R.layout.fragment_guide_item, null);
			((ImageView) v.findViewById(R.id.img))
					.setImageBitmap(CommonUtil.readBitMap(context, it));
			pageViews.add(v);
		}
		viewPager = view.findViewById(R.id.guidePages);
		viewPager.setAdapter(new GuidePageAdapter());
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Reaching the trailing position, not its preloading, opens the splash screen
				// first and removes this fragment 5 seconds later.
				if (position >= pageViews.size()) {
					context.jumpActivity(SplashActivity.class);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							remove();
						}
					}, 5000);
				}
			}
		});
		// Runs on every initUI, before any page is viewed.
		M.localInfo.setVersionName(LJApp.instance.vname);
		M.saveLocalInfo();
	}

	class GuidePageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// The extra position has no page of its own; it lets a swipe past the last image reach
			// onPageSelected.
			return pageViews.size() + 1;
		}
		
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// Position is reduced modulo the page count, so the trailing position maps to the
			// first page's view.
			viewPager.removeView(pageViews.get(position % pageViews.size()));
		}

		@Override
		public Object instantiateItem(View container, int position) {            
			// Only real pages are added to the pager; for the trailing position the returned
			// object is the first page's view, which isViewFromObject matches by identity.
			if (position<pageViews.size()) {
                viewPager.addView(pageViews.get(position % pageViews.size()));
            }
			return pageViews.get(position % pageViews.size());
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}

		@Override
		public void finishUpdate(View container) {
		}
	}
}
