/*
 * Shows an advertisement web page full screen for a limited time, then leaves it.
 * onCreateContentView reads the ad URL and the display duration and stores the URL as the start
 * page. It also lays a full-window image overlay over the screen through the WindowManager. The
 * page-loading listener removes that overlay once loading ends. onResume arms a timer that calls
 * finishSelf after the duration and onPause cancels it; the timer and onStop both go through
 * finishSelf, whose flag lets the page navigate back at most once.
 */
package com.wellebex.ad.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.wellebex.gmubase.utils.BaseTool;
import com.wellebex.gmubase.utils.ResUtil;
import com.wellebex.gmubase.widget.CommonWebFragment;
import com.wellebex.gmubase.widget.PageBaseActivity;
import com.wellebex.hybrid.manager.PageManager;
import com.wellebex.webgmu.WebGMUFragment;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class AdWebGmuFragment extends WebGMUFragment{

	/**
	 * Delay in milliseconds before the page closes itself. It defaults to 5000 and is replaced by
	 * a configured value that is not negative; 0 means onResume arms no timer.
	 */
	private int durationTime = 5 * 1000;
	// 倒计时器
	private Timer timer = null;
	/**
	 * Set by the first finishSelf call, so later calls from the timer, onStop or a failed setup do
	 * nothing.
	 */
	private boolean isFinished = false;

	private WindowManager windowManager = null;
	/**
	 * Full-window image placed above the ad page; it is set to null once it has been dismissed.
	 */
	private View mOverlayView;

	private CommonWebFragment.OnPageLoadingListener mOnPageLoadingListener = new CommonWebFragment.OnPageLoadingListener() {
		@Override
		public void onLoading(boolean isloading) {
			// Only the end of loading matters; while the overlay still exists, its removal waits
			// 500 ms after loading finishes.
			if(!isloading) {
				if(mOverlayView != null) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							dismissOverlayView();
						}
					}, 500);
				} else {
					dismissOverlayView();
				}
			}
		}
	};

	@Override
	public void onVisible() {
		// 隐藏header
		super.onVisible();
		getHeader().setVisibility(View.GONE);
		((PageBaseActivity) getActivity()).getBaseLayout().getStatusbarContent().setVisibility(View.GONE);
	}

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without config or input parameters there is nothing to load, so the page closes itself
		// but still returns the base content view.
		if(mGmuConfig == null || mInputParam == null) {
			finishSelf();
		} else {
			try {
				mOverlayView = new ImageView(getActivity().getApplicationContext());
				mOverlayView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				mOverlayView.setBackgroundDrawable(ResUtil.getDrawable(getActivity().getApplicationContext(),"splash_bg"));

				showViews(getActivity());
				setPageLoadingListener(mOnPageLoadingListener);
				String adUrl = null;
				// Input params take precedence, and config is read only when they lack the key;
				// duration is looked up the same way on its own. Example: input {duration:3000}
				// without adUrl and config {adUrl:x} give adUrl x and duration 3000.
				if (mGmuConfig.getInputParams() != null && mGmuConfig.getInputParams().has("adUrl")) {
					adUrl = mGmuConfig.getInputParams().getString("adUrl");
				} else {
					if (mGmuConfig.getConfig() != null && mGmuConfig.getConfig().has("adUrl")) {
						adUrl = mGmuConfig.getConfig().getString("adUrl");
					}
				}
				if (!TextUtils.isEmpty(adUrl)) {
					mInputParam.put("startPage", adUrl);
					if (mGmuConfig.getInputParams() != null && mGmuConfig.getInputParams().has("duration")) {
						durationTime = mGmuConfig.getInputParams().optInt("duration", 5000);
						// optInt falls back to 5000 when the value is not an int; a negative value
						// is also reset to 5000, while 0 is kept.
						if(durationTime < 0) {
							durationTime = 5000;
						}
					} else {
						if (mGmuConfig.getConfig() != null && mGmuConfig.getConfig().has("duration")) {
							durationTime = mGmuConfig.getConfig().optInt("duration", 5000);
							if(durationTime < 0) {
								durationTime = 5000;
							}
						}
					}
				} else {
					// An empty or missing adUrl closes the page at once.
					finishSelf();
				}
			} catch (JSONException e) {
				// getString throws JSONException when the value can't be read; the error is only
				// printed and the base view is still returned.
				e.printStackTrace();
			}
		}
		return super.onCreateContentView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((PageBaseActivity) getActivity()).getHeader().setVisibility(View.GONE);
		// Passing 0 for both animations turns off the activity transition.
		getActivity().overridePendingTransition(0,0);
	}

	public void showViews(Context context) {
		/**
		 * 最上层浮出背景图，背景图显示在广告图的上面，用于挡住广告图，过渡到下个页面
		 */
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.gravity = Gravity.TOP | Gravity.LEFT;
		// 布局占满屏幕,全屏显示
		params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN;

		View decorView = getActivity().getWindow().getDecorView();
		params.width = this.getResources().getDisplayMetrics().widthPixels;
		// Height reaches from the screen top to the bottom of the visible frame. Example: frame
		// top 72 and frame height 2000 give 2072.
		Rect outRect = new Rect();
		decorView.getWindowVisibleDisplayFrame(outRect);
		/**
		 * 状态栏高度+ titlebar高度
		 */
		int height = outRect.height() + outRect.top;
		// When BaseTool.isZeroBezel reports true, the header's layout height is added.
		if (BaseTool.isZeroBezel(getActivity())) {
			height += getHeader().getLayoutParams().height;
		}
		params.height = height;
		params.x = 0;
		params.y = 0;
		// The overlay is added as its own window, so it draws above the activity content.
		windowManager.addView(mOverlayView, params);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new timer with the full duration is armed on each resume, and its task runs on the
		// Timer's thread rather than the main thread.
		if (durationTime != 0) {
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					finishSelf();
				}
			}, durationTime);
		}
	}

	@Override
	public void onBackButtonClicked(View v) {
		PageManager.getInstance().back();
	}

	@Override
	public void onPause() {
		super.onPause();
		try{
			// Cancelling on pause stops the countdown in the background; the next onResume starts
			// it again from the start.
			if (timer != null) {
				timer.cancel();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		getActivity().overridePendingTransition(0, 0);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Leaving the foreground closes the ad page for good.
		finishSelf();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A page that closes before it loaded (no ad URL, stopped early) still removes its overlay.
		dismissOverlayView();
	}

	/**
	 * Synchronized because the Timer thread and the lifecycle callbacks both call it; navigating
	 * back is skipped when the activity is already finishing.
	 */
	synchronized public void finishSelf() {
		if (!isFinished) {
			isFinished = true;
			if (!getActivity().isFinishing()) {
				PageManager.getInstance().back();
			}
		}
	}


	/**
	 * Clears the reference whether or not hideViews removed the view, so neither method touches
	 * the overlay after this call.
	 */
	private void dismissOverlayView() {
		hideViews();
		if(mOverlayView != null) {
			mOverlayView = null;
		}
	}

	public void hideViews() {
		// Removal needs the window manager set in showViews and a visible overlay; otherwise the
		// view is left alone.
		if(windowManager != null && mOverlayView != null && mOverlayView.getVisibility() == View.VISIBLE) {
			windowManager.removeView(mOverlayView);
			mOverlayView = null;
		}
	}
}
