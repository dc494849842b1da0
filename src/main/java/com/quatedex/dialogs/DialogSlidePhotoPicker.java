/*
 * Shows a full-screen dialog that pages through a list of photos and videos and offers share, info
 * and delete actions on the item in view. onCreateDialog builds the dialog, then runs initUI,
 * initData and initListener in that order, since the later two use views the first looks up. The
 * position field starts at the index passed in, is rewritten on each page change and is read by
 * onClick and the delete confirmation. Taps on an item show or hide the header and footer bars.
 * When settings allow ads, a banner is requested on each resume and paused and destroyed with the
 * fragment.
 */
package com.quatedex.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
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
import com.quatedex.controller.AnimationController;
import com.quatedex.controller.DialogController;
import com.quatedex.photopicker.adapters.PhotoSlideAdapter;
import com.quatedex.photopicker.bean.PhotoInfo;
import com.quatedex.photopicker.views.ZoomOutPageTransformer;
import com.quatedex.settings.AppSettings;
import com.quatedex.utils.DialogUtils;
import com.quatedex.utils.FileUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

@SuppressLint({ "InlinedApi", "NewApi" })
public class DialogSlidePhotoPicker extends DialogFragment implements View.OnClickListener {
	private Activity activity;
	private Dialog dialog;
	private RelativeLayout header,footer;
	private ImageView ivLeft;
	private TextView tvTitle,tvSelect;
	private ViewPager viewPager;
	private PhotoSlideAdapter photoSlideAdapter;
	// The photos on show, stored as passed in; isChoose of the item at position decides the label
	// and icon of the select button.
	private List<PhotoInfo> listData;
	// Index of the page in view; starts from the constructor argument and is rewritten by
	// onPageSelected.
	private int position;
	// Event time of the last ACTION_DOWN, written and read by CheckForClickTouchListener to
	// measure how long a press lasted.
	private long m_DownTime = 0;
	private AdView adView;
	private OnSelectPhotoListener onSelectPhotoListener;
	
	// Receives the index the user picked; onClick calls it just before the dialog closes.
	public interface OnSelectPhotoListener{
		void onSelected(int position);
	}
	
	// None of the three arguments is written to saved state, so a fragment rebuilt by the system
	// would have no list or callback.
	public DialogSlidePhotoPicker(List<PhotoInfo> listData,int position,OnSelectPhotoListener onSelectPhotoListener) {
		this.listData = listData;
		this.position = position;
		this.onSelectPhotoListener = onSelectPhotoListener;
	}
	
	// The system rebuilds a fragment through this constructor; onCreate then closes it.
	public DialogSlidePhotoPicker() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DialogController.dismissIfRestored(this, savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		// Kept for the dialog, animations, file info and ads, all of which need this activity as
		// context.
		this.activity = activity;
		super.onAttach(activity);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		dialog = DialogUtils.getNewDialog(activity);
		dialog.setContentView(R.layout.photo_picker_dialog_photo_browser);
		dialog.show();
		// initUI must run first: the tap handlers in initData and the listeners in initListener
		// use the header, footer, title and pager it finds.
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
		tvSelect  = (TextView)dialog.findViewById(R.id.tvSelect);
		viewPager = (ViewPager) dialog.findViewById(R.id.viewPager);
		
		ivLeft.setImageResource(R.drawable.ic_small_back);
		// The title counts from 1: index 2 in a list of 5 reads "3/5".
		tvTitle.setText((position+1)+"/"+listData.size());
		
		// A chosen photo shows the unselect label with the close icon, an unchosen one the select
		// label with the tick; the icon sits in the top slot, above the text.
		tvSelect.setText(listData.get(position).isChoose()?getString(R.string.selectUn):getString(R.string.select));
		Drawable drawable = listData.get(position).isChoose()?getResources().getDrawable(R.drawable.ic_close):getResources().getDrawable(R.drawable.ic_tick);
		tvSelect.setCompoundDrawablesWithIntrinsicBounds(null,drawable, null, null);
	}
	
	private void initData() {
		// The adapter receives two handlers, a photo tap listener and the touch listener below,
		// and both flip the visibility of the bars.
		photoSlideAdapter = new PhotoSlideAdapter(activity,listData,new PhotoViewAttacher.OnPhotoTapListener() {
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
		viewPager.setAdapter(photoSlideAdapter);
		// Called after setAdapter so the pager has pages to move to; the dialog opens on the
		// passed index.
		viewPager.setCurrentItem(position);
		viewPager.setOffscreenPageLimit(0);
		viewPager.setPageTransformer(true,new ZoomOutPageTransformer());
	}
	
	private void initListener() {
		dialog.findViewById(R.id.tvSelect).setOnClickListener(this);
		dialog.findViewById(R.id.tvInfo).setOnClickListener(this);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override public void onPageScrollStateChanged(int state) {}
			@Override public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {}
			
			@Override
			public void onPageSelected(int position) {
				// The parameter hides the field, so the qualified name is needed to store the new
				// index that onClick reads.
				DialogSlidePhotoPicker.this.position = position;
				tvTitle.setText((DialogSlidePhotoPicker.this.position+1)+"/"+listData.size());
				// Repeats the label and icon choice made in initUI for the photo now in view.
				tvSelect.setText(listData.get(position).isChoose()?getString(R.string.selectUn):getString(R.string.select));
				Drawable drawable = listData.get(position).isChoose()?getResources().getDrawable(R.drawable.ic_close):getResources().getDrawable(R.drawable.ic_tick);
				tvSelect.setCompoundDrawablesWithIntrinsicBounds(null,drawable, null, null);
			}
		});
		dialog.findViewById(R.id.ivLeft).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		AnimationController.setAnimationClick(v);
		if(v.getId()==R.id.ivLeft){
			dismiss();
		}else if(v.getId()==R.id.tvSelect){
			// Passes the index of the page in view, not the starting one, and then closes the
			// dialog.
			onSelectPhotoListener.onSelected(position);
			dismiss();
		}else if(v.getId()==R.id.tvInfo){
			FileUtils.showFileInfo(activity, new File(listData.get(position).getFilePath()));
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
					 // Example: down at 5000 and up at 5080 gives 80, which toggles the bars; up
					 // at 5150 gives 150 and leaves them as they are.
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
			// Returning false leaves the event unconsumed, so other handlers on the view still
			// receive it.
			return false;
		}
	}
	
	// Finds the banner, makes it visible once an ad has loaded, and requests an ad.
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
		// The ads setting is read on every call, and initAdmob runs on every resume, so a new ad
		// is requested each time the fragment comes back.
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
