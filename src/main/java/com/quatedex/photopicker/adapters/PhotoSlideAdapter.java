/*
 * Pages through a photo list full screen, inflating one page per position when the pager asks and
 * removing it when the pager drops it. Paths ending in ".gif" (case-sensitive) go to a GIFView.
 * Any other file loads into an ImageView through PhotoDownloaderController, and only after that
 * load succeeds is a PhotoViewAttacher attached, so zoom and the tap listener act on the loaded
 * image. The touch listener is set only on the GIF view.
 */
package com.quatedex.photopicker.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quatedex.R;
import com.quatedex.controller.PhotoDownloaderController;
import com.quatedex.photopicker.bean.PhotoInfo;
import com.quatedex.views.GIFView;
import com.squareup.picasso.Callback;

import java.io.File;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoSlideAdapter extends PagerAdapter {
	private Activity activity;
	private List<PhotoInfo> listData;
	private LayoutInflater layoutInflater;
	private PhotoViewAttacher.OnPhotoTapListener onPhotoTapListener;
	/**
	 * Holds only the attacher of the most recently loaded page; each successful load replaces it.
	 */
	private PhotoViewAttacher photoViewAttacher;
	private View.OnTouchListener touchListener;

	public PhotoSlideAdapter(Activity activity, List<PhotoInfo> listData,
							 PhotoViewAttacher.OnPhotoTapListener onPhotoTapListener, View.OnTouchListener touchListener) {
		this.activity = activity;
		this.listData = listData;
		this.onPhotoTapListener = onPhotoTapListener;
		this.touchListener = touchListener;
		this.layoutInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key returned by instantiateItem is the inflated root itself, so an identity check is
		// enough; the cast requires the layout root to be a RelativeLayout.
		return view == ((RelativeLayout) object);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View itemView = layoutInflater.inflate(R.layout.row_photo_video_slide, container, false);

		final ImageView imageView = (ImageView) itemView.findViewById(R.id.iv);
		GIFView gifView = (GIFView) itemView.findViewById(R.id.gifView);
		gifView.setOnTouchListener(touchListener);

		final PhotoInfo row = listData.get(position);
		if (!(row.getFilePath()).endsWith(".gif")) {
			gifView.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);

			PhotoDownloaderController.loadPhoto(activity,
					new File(row.getFilePath()), imageView, true, new Callback() {
						@Override
						public void onSuccess() {
							// The attacher is created after the bitmap is in place so it works on
							// the loaded image.
							photoViewAttacher = new PhotoViewAttacher(imageView);
							photoViewAttacher.setOnPhotoTapListener(onPhotoTapListener);
						}

						// A failed load leaves the page without an attacher, so that page neither
						// zooms nor reports taps.
						@Override
						public void onError() {}
					});
		} else {
			imageView.setVisibility(View.GONE);
			gifView.setVisibility(View.VISIBLE);

			gifView.loadGif(row.getFilePath());
		}

		// The page has to be added to the container before it is returned; destroyItem removes the
		// same view again.
		container.addView(itemView);

		return itemView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((RelativeLayout) object);
	}
}
