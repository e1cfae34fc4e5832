package com.wellebex.imageacquisition.mutilimagechoose;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.wellebex.URLWrapper.URLWrapper;
import com.wellebex.gmubase.widget.GMUBaseFragment;
import com.wellebex.hybrid.manager.HybridApplication;
import com.wellebex.hybrid.manager.PageManager;
import com.wellebex.imageacquisition.R;
import com.wellebex.imageacquisition.mutilimagechoose.adapter.MyPageAdapter;
import com.wellebex.imageacquisition.mutilimagechoose.view.ViewPagerFixed;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryPriviewFragment extends GMUBaseFragment {
	private ViewPagerFixed pager;
	private MyPageAdapter adapter;
	/**
	 * Created on the first call to initListViews, so it is still null when the pager adapter is
	 * built if no images were loaded.
	 */
	private ArrayList<View> listViews = null;
	/**
	 * Each entry is either a gif URL String or a Bitmap; it is null when decoding or downloading
	 * gave no bitmap, and initListViews skips null entries.
	 */
	private List<Object> images = new ArrayList<Object>();
	/**
	 * The screen width set here is later divided by each bitmap's width to get that bitmap's
	 * starting zoom.
	 */
	private int screenw;
	private int screenh;

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		View view = View.inflate(getActivity(), R.layout.gallerypriview, null);
		pager = view.findViewById(R.id.gallery01);
		pager.setOnPageChangeListener(pageChangeListener);
		WindowManager windowManager = getActivity().getWindowManager();
		screenw = windowManager.getDefaultDisplay().getWidth();
		screenh = windowManager.getDefaultDisplay().getHeight();

		// optJSONObject returns null when "imageparams" is absent or is not an object; the task
		// then loads nothing.
		final JSONObject imageparams = mInputParam.optJSONObject("imageparams");

		new AsyncTask() {

			@Override
			protected Object doInBackground(Object[] params) {
				if (imageparams != null) {
					String title = imageparams.optString("title");
					if (!TextUtils.isEmpty(title)) {
						// doInBackground runs off the main thread, so the title change is posted
						// to the header view to run on the UI thread.
						getHeader().post(() -> getHeader().setTitle(title));
					}

					try {
						// getJSONArray throws JSONException when "images" is missing or is not an
						// array; the catch below then leaves the images list empty.
						JSONArray jsonArray = imageparams.getJSONArray("images");
						if (jsonArray != null) {
							for (int i = 0; i < jsonArray.length(); i++) {
								String url = jsonArray.get(i).toString();
								if (!TextUtils.isEmpty(url)){
									if (url.endsWith(".gif")){
										images.add(url);

									}else if (url.startsWith("base64://")){
										// replace removes every occurrence of the prefix, not only
										// the leading one.
										url=	url.replace("base64://","");
										images.add(base64ToBitmap(url));
									} else{
										images.add(getBitmap(url));
									}
								}

							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object o) {
				super.onPostExecute(o);
				if (!isAdded()) {
					return; // the page was left while its images loaded
				}

				// Views are built in the same order as images, so page 0 shows the first entry in
				// the JSON array.
				if (images != null) {
					for (int i = 0; i < images.size(); i++) {
						initListViews(images.get(i));
					}
				}

				// 把listViews数据导入适配器
				adapter = new MyPageAdapter(listViews, PageManager.getInstance().getCurrentActivity());
				pager.setAdapter(adapter);
				pager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.ui_10_dip));
				pager.setCurrentItem(0);

			}
		}.execute();
		return view;

	}

	@Override
	protected void onInitPage() {

	}


	/**
	 * Turns one loaded item into a page view: a Bitmap becomes a pannable, zoomable view, and any
	 * other non-null item is cast to String and loaded by Glide as a gif URL.
	 */
	private void initListViews(Object image) {
		if(listViews == null){
			listViews = new ArrayList<View>();
		}
		if (image != null){
			if (image instanceof Bitmap){
				SubsamplingScaleImageView imageView = new SubsamplingScaleImageView(getActivity());
				imageView.setBackgroundColor(0xFF999999);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				}

				imageView.setImage(ImageSource.bitmap((Bitmap) image));
				PointF sRequestedCenter = new PointF(0, 0);
				// The starting scale makes the bitmap fill the screen width: a 1080-pixel screen
				// and a 540-pixel bitmap give 2.0, and the requested centre is the source's
				// top-left point (0,0).
				imageView.setScaleAndCenter((float)screenw/((Bitmap) image).getWidth(),sRequestedCenter);
				imageView.setMaxScale(20);
				listViews.add(imageView);
			}else{

				ImageView gifimg = new ImageView(getActivity());
				gifimg.setBackgroundColor(0xFF999999);
				// DiskCacheStrategy.SOURCE makes Glide cache the downloaded source data rather
				// than resized results.
				Glide.with(this).load((String) image).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(gifimg);
				listViews.add(gifimg);
			}

		}
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	/**
	 * Base64.decode throws IllegalArgumentException on malformed text, and decodeByteArray returns
	 * null when the bytes are not an image.
	 */
	private static Bitmap base64ToBitmap(String base64Data) {
		byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}


	public static Bitmap getBitmap(String sUrl) {
		HybridApplication.getInstance().getPageManager().getCurrentActivity();
		Bitmap bitmap = null;
		if(sUrl.startsWith("file://")) {
			try {
				sUrl = sUrl.substring(7);
				File file = new File(sUrl);
				FileInputStream in = new FileInputStream(file);
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
				return bitmap;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else {
			try {
				URLWrapper urlWrapper = new URLWrapper(sUrl);
				HttpURLConnection conn = urlWrapper.openConnection("GET", 5000, null, null,null, true, null, null, null);
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					bitmap = BitmapFactory.decodeStream(conn.getInputStream());
					conn.disconnect();
					return bitmap;
				}
				conn.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;
	}


}
