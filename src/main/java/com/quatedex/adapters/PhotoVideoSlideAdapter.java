/*
 * Pages through RowPhotoVideo items for a ViewPager, choosing each page's content by file
 * extension. GIFs play in a GIFView, MP4s show a thumbnail that opens VideoPlayerActivity on tap,
 * and anything else loads as a zoomable photo. The tap listener reaches photos through a
 * PhotoViewAttacher built after the image loads, and the touch listener is set on the GIF view of
 * every page.
 */
package com.quatedex.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quatedex.R;
import com.quatedex.VideoPlayerActivity;
import com.quatedex.adapters.rows.RowPhotoVideo;
import com.quatedex.controller.PhotoDownloaderController;
import com.quatedex.utils.BitmapUtils;
import com.quatedex.views.GIFView;
import com.squareup.picasso.Callback;

import java.io.File;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;

@SuppressLint("ClickableViewAccessibility")
public class PhotoVideoSlideAdapter extends PagerAdapter {

	private Activity activity;
	/**
	 * Each successful image load replaces it with the attacher of that page.
	 */
	private PhotoViewAttacher photoViewAttacher;
	private LayoutInflater layoutInflater;
	private ArrayList<RowPhotoVideo> listData;
	private View.OnTouchListener touchListener;
	private PhotoViewAttacher.OnPhotoTapListener onPhotoTapListener;

	public PhotoVideoSlideAdapter(Activity activity, ArrayList<RowPhotoVideo> listData, PhotoViewAttacher.OnPhotoTapListener onPhotoTapListener, View.OnTouchListener touchListener) {
		this.activity = activity;
		this.listData = listData;
		this.onPhotoTapListener = onPhotoTapListener;
		this.touchListener = touchListener;
		layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are compared by identity; the cast means the root of row_photo_video_slide must be
		// a RelativeLayout, or this throws ClassCastException.
		return view == ((RelativeLayout) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Inflated without attaching; the view is added to the container only after its content is
		// set, and is returned as the page key.
		View view = layoutInflater.inflate(R.layout.row_photo_video_slide, container, false);
		final ImageView imageView = (ImageView) view.findViewById(R.id.iv);
		final ImageView ivVideo = (ImageView) view.findViewById(R.id.ivVideo);
		final GIFView gifView = (GIFView) view.findViewById(R.id.gifView);
		gifView.setOnTouchListener(touchListener);
		
		final RowPhotoVideo rowResult = listData.get(position);
		
		// The extension checks are case-sensitive and run in order, so a path with neither ending
		// falls through to the photo branch.
		if (rowResult.getPath().endsWith(".gif")) {
			imageView.setVisibility(View.GONE);
			ivVideo.setVisibility(View.GONE);
			gifView.setVisibility(View.VISIBLE);
			gifView.loadGif(rowResult.getPath());
		} else if (rowResult.getPath().endsWith(".mp4")) {
			gifView.setVisibility(View.GONE);
			ivVideo.setVisibility(View.VISIBLE);
			imageView.setVisibility(View.VISIBLE);
			// The video thumbnail is built synchronously on the calling thread before the page is
			// added.
			Bitmap bitmap = BitmapUtils.createThumbnailFromPath(rowResult.getPath());
			imageView.setImageBitmap(bitmap);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, VideoPlayerActivity.class);
					intent.putExtra(VideoPlayerActivity.videoURL, rowResult.getPath());
					activity.startActivity(intent);
				}
			});
		} else {
			gifView.setVisibility(View.GONE);
			ivVideo.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
			// The attacher is created only in onSuccess, once the drawable is set, so a photo that
			// fails to load gets no zoom or tap handling.
			PhotoDownloaderController.loadPhoto(activity, new File(rowResult.getPath()), imageView, true, new Callback() {
				@Override
				public void onSuccess() {
					photoViewAttacher = new PhotoViewAttacher(imageView);
					photoViewAttacher.setOnPhotoTapListener(onPhotoTapListener);
				}
				@Override
				public void onError() {
					
				}
			});
		}

		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the same view that instantiateItem returned.
		container.removeView((RelativeLayout) object);
	}
}
