/*
 * Shows a full-screen dialog that pages through photo and video rows and lets the user share,
 * inspect or delete the item in view. onCreateDialog builds the dialog, then runs initUI, initData
 * and initListener in that order, since the later two rely on the views the first looks up. The
 * position field starts at the passed index, is kept in step by onPageSelected and is read by
 * every footer action, including the delete confirmation when it is accepted. Taps on an item show
 * or hide the header and footer bars, and when settings allow ads a banner is requested on each
 * resume and paused and destroyed with the fragment.
 */
package com.quatedex.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatedex.R;
import com.quatedex.adapters.PhotoVideoSlideAdapter;
import com.quatedex.adapters.rows.RowPhotoVideo;
import com.quatedex.controller.AnimationController;
import com.quatedex.controller.DialogController;
import com.quatedex.controller.FileController;
import com.quatedex.controller.IntentController;
import com.quatedex.photopicker.views.ZoomOutPageTransformer;
import com.quatedex.settings.AppSettings;
import com.quatedex.utils.DialogUtils;
import com.quatedex.utils.FileUtils;
import com.quatedex.views.actionsheet.ActionSheet;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;

@SuppressLint({ "InlinedApi", "NewApi" })
public class DialogSlidePhotoVideo extends DialogFragment implements View.OnClickListener {
	private Activity activity;
	private Dialog dialog;
	private RelativeLayout header,footer;
	private ImageView ivLeft;
	private TextView tvTitle;
	private ViewPager viewPager;
	private PhotoVideoSlideAdapter photoVideoSlideAdapter;
	// The rows on show, stored as passed in; each row's path is what the share, info and delete
	// actions use.
	private ArrayList<RowPhotoVideo> listData;
	// Index of the page in view; starts from the constructor argument and is rewritten by
	// onPageSelected.
	private int position;
	// Event time of the last ACTION_DOWN, written and read by CheckForClickTouchListener to time a
	// press.
	private long m_DownTime = 0;
	private AdView adView;
	// Told the index of a deleted row; it may be null, which the delete handler checks.
	private DialogPhotoBrowser.OnDeletePhotoListener onDeletePhotoListener;
	
	// Nothing here is written to saved state, so a fragment rebuilt by the system would have no
	// rows to show.
	public DialogSlidePhotoVideo(ArrayList<RowPhotoVideo> listData,int position,DialogPhotoBrowser.OnDeletePhotoListener onDeletePhotoListener) {
		this.listData = listData;
		this.position = position;
		this.onDeletePhotoListener = onDeletePhotoListener;
	}
	
	// The system rebuilds a fragment through this constructor; onCreate then closes it.
	public DialogSlidePhotoVideo() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DialogController.dismissIfRestored(this, savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		dialog = DialogUtils.getNewDialog(activity);
		dialog.setContentView(R.layout.dialog_photo_browser_slide);
		dialog.show();
		// initUI must run first, because initData's tap handlers and initListener use the header,
		// footer, title and pager it finds.
		initUI();
		initData();
		initListener();
		return dialog;
	}
	
	private void initUI() {
		header = (RelativeLayout) dialog.findViewById(R.id.header);
		footer = (RelativeLayout) dialog.findViewById(R.id.footer);
		ivLeft = (ImageView) dialog.findViewById(R.id.ivLeft);
		tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
		viewPager = (ViewPager) dialog.findViewById(R.id.viewPager);
		
		ivLeft.setImageResource(R.drawable.ic_small_back);
		// The title counts from 1: index 0 in a list of 4 reads "1/4".
		tvTitle.setText((position+1)+"/"+listData.size());
	}
	
	private void initData() {
		// Both the photo tap listener and the touch listener below flip the visibility of the
		// header and footer.
		photoVideoSlideAdapter = new PhotoVideoSlideAdapter(activity,listData,new PhotoViewAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View view, float x, float y) {
				if(header.getVisibility()==View.VISIBLE){
		    		header.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_out));
					header.setVisibility(View.GONE);
					
					footer.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_out));
					footer.setVisibility(View.GONE);
		    	}else{
		    		header.setVisibility(View.VISIBLE);
					header.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
					footer.setVisibility(View.VISIBLE);
		    	}				
			}
		},new CheckForClickTouchListener());
		viewPager.setAdapter(photoVideoSlideAdapter);
		// Called after setAdapter so the pager has pages to move to; the dialog opens on the
		// passed index.
		viewPager.setCurrentItem(position);
		viewPager.setOffscreenPageLimit(0);
		viewPager.setPageTransformer(true,new ZoomOutPageTransformer());
	}
	
	private void initListener() {
		dialog.findViewById(R.id.tvShare).setOnClickListener(this);
		dialog.findViewById(R.id.tvInfo).setOnClickListener(this);
		dialog.findViewById(R.id.tvDelete).setOnClickListener(this);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override public void onPageScrollStateChanged(int state) {}
			@Override public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {}
			
			@Override
			public void onPageSelected(int position) {
				// The parameter hides the field, so the qualified name is needed to store the
				// index that onClick reads.
				DialogSlidePhotoVideo.this.position = position;
				tvTitle.setText((DialogSlidePhotoVideo.this.position+1)+"/"+listData.size());
			}
		});
		dialog.findViewById(R.id.ivLeft).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		AnimationController.setAnimationClick(v);
		if(v.getId()==R.id.ivLeft){
			dismiss();
		}else if(v.getId()==R.id.tvShare){
			// Shares the file at the path of the row now in view.
			IntentController.sharePhoto(activity, listData.get(position).getPath());
		}else if(v.getId()==R.id.tvInfo){
			FileUtils.showFileInfo(activity, new File(listData.get(position).getPath()));
		}else if(v.getId()==R.id.tvDelete){
			// Deleting waits for confirmation in an action sheet; the other buttons act at once.
			final ActionSheet actionSheetDel = new ActionSheet(activity);
			actionSheetDel.setTitle(activity.getString(R.string.areYouSureDeleteItem));
			actionSheetDel.addActionOk(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is read when the user confirms, so it names the page in view at
					// that moment; the file is deleted, its path is passed for a media scan, and
					// the listener gets the same index before the dialog closes.
					FileController.deleteFile(activity, new File(listData.get(position).getPath()));
					FileController.scanDeletedFile(activity, listData.get(position).getPath());
					if(onDeletePhotoListener!=null){
						onDeletePhotoListener.onDeleted(position);
					}
					dismiss();
				}
			});
			actionSheetDel.show();
		}
	}
	
	// Toggles the header and footer when a touch is short enough to count as a tap
	@SuppressLint("ClickableViewAccessibility")
	private class CheckForClickTouchListener implements View.OnTouchListener {
		/**
		 * Longest press, in milliseconds of event time, that still counts as a tap.
		 */
		private static final long MAX_TOUCH_DURATION = 100;
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction()){
				 case MotionEvent.ACTION_DOWN: 
					 m_DownTime = event.getEventTime();
					 break; 
				 case MotionEvent.ACTION_UP:
					 // Example: down at 2000 and up at 2090 gives 90, which toggles the bars; up
					 // at 2200 gives 200 and changes nothing.
					 if (event.getEventTime()-m_DownTime <= MAX_TOUCH_DURATION){
						 if(header.getVisibility()==View.VISIBLE){
					    		header.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_out));
								header.setVisibility(View.GONE);
								
								footer.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_out));
								footer.setVisibility(View.GONE);
					    	}else{
					    		header.setVisibility(View.VISIBLE);
								header.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
								
								footer.setVisibility(View.VISIBLE);
								footer.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
					    	}	
					 }
					 break;
			 }
			// Returning false leaves the event unconsumed so other handlers on the view still get
			// it.
			return false;
		}
	}
	
	// Finds the banner, makes it visible once an ad has loaded, and sends a request.
	private void initAdmob() {
		adView = (AdView)dialog.findViewById(R.id.adView);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);
			}
		});
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}
	
	@Override
	public void onResume() {
		// The ads setting is read on each call, and initAdmob runs on every resume, so a fresh ad
		// is requested whenever the fragment comes back.
		if(AppSettings.enableShowAds(activity)){
			initAdmob();
			if(adView!=null){
				adView.resume();
			}
		}
		super.onResume();
	}
	
	@Override
	public void onPause() {
		// adView stays null if ads were off at every resume, hence the null checks here and in
		// onDestroy.
		if(AppSettings.enableShowAds(activity)){
			if(adView!=null){
				adView.pause();
			}
		}
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		if(AppSettings.enableShowAds(activity)){
			if(adView!=null){
				adView.destroy();
			}
		}
		super.onDestroy();
	}
}
