/*
 * Runs a two-step photo picker screen: a folder list fragment first, then a photo grid fragment
 * for the tapped folder, with results handed back through static listeners. Callers start it with
 * pickAPhoto or pickMultiPhoto, which store the listener, set the static limits and save the pick
 * mode through DataController before launching, so those calls must come before the activity is
 * created. The activity reads that saved mode back to choose its titles and to decide whether the
 * tick button can appear. The grid reports each change in choices to onPhotoSelectClickListener,
 * which rebuilds hasList, and the tick button delivers hasList to the multi listener. backInt
 * records which step is on screen and drives both the header back arrow and the hardware back key.
 */
package com.quatedex.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatedex.QuateDex;
import com.quatedex.R;
import com.quatedex.controller.AnimationController;
import com.quatedex.controller.ColorController;
import com.quatedex.controller.DataController;
import com.quatedex.controller.UIController;
import com.quatedex.photopicker.bean.PhotoInfo;
import com.quatedex.photopicker.bean.PhotoSerializable;
import com.quatedex.photopicker.fragments.FragmentFolder;
import com.quatedex.photopicker.fragments.FragmentPhoto;
import com.quatedex.photopicker.utils.CheckImageLoaderConfiguration;
import com.quatedex.settings.AppSettings;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class PhotoPicker extends FragmentActivity implements FragmentPhoto.OnPhotoSelectClickListener {
	/**
	 * Key under which the pick mode is saved and read back through DataController.
	 */
	public static String pickPhotoType = "pickPhotoType";
	/**
	 * Mode value 1 means a single pick; maxPhotoPick is shown in the title and used by the grid
	 * adapter as its selection cap, and pickMultiPhoto overwrites it.
	 */
	public static int pickPhotoTypeOne = 1, maxPhotoPick = 40;
	/**
	 * Mode value 2 means a multi pick; minPhotoPick is the count the tick button waits for and is
	 * overwritten by pickMultiPhoto.
	 */
	private static int pickPhotoTypeMulti = 2, minPhotoPick = 1;
	/**
	 * Set by the launch methods before the activity starts and read later from callbacks;
	 * PhotoAdapter reads the single-pick listener directly when one photo is tapped.
	 */
	public static PickAPhotoListener mPickAPhotoListener;
	private static PickMultiPhotoListener mPickMultiPhotoListener;
	private final Activity activity = this;
	/**
	 * 0 while the folder list is on screen and 1 once a folder's photo grid has been opened.
	 */
	private int backInt = 0;
	private FragmentManager manager;
	private FragmentFolder photoFolderFragment;
	/**
	 * Photos currently marked chosen in the open grid, rebuilt on every selection change.
	 */
	private List<PhotoInfo> hasList;
	private TextView tvTitle;
	private ImageView ivRight;
	private AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		CheckImageLoaderConfiguration.checkImageLoaderConfiguration(activity);

		QuateDex.setupScreen(activity);

		initUI();
		initData();
	}

	private void initUI() {
		setContentView(R.layout.photo_picker_dialog);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		ivRight = (ImageView) findViewById(R.id.ivRight);

		UIController.setupUIParent(activity, findViewById(R.id.header),
				(ImageView) findViewById(R.id.ivLeft),
				R.drawable.ic_small_back, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						AnimationController.setAnimationClick(view);

						onClickBack();
					}
				}, ivRight, R.drawable.ic_small_tick, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						AnimationController.setAnimationClick(view);

						mPickMultiPhotoListener.onSuccessful(hasList);
						finish();
					}
				}, tvTitle, getString(R.string.chooseAlbum));
		// The tick starts hidden and is shown only in multi mode once the chosen count reaches
		// minPhotoPick.
		ivRight.setVisibility(View.GONE);

		ColorController.setBackgroundColor(activity,
				findViewById(R.id.header));
	}

	private void initData() {
		manager = getSupportFragmentManager();
		hasList = new ArrayList<PhotoInfo>();

		photoFolderFragment = new FragmentFolder(
				new FragmentFolder.OnPageLoadingClickListener() {
					@Override
					public void onPageLoadingClickListener(
							List<PhotoInfo> photoInfos) {
						// The mode saved by the launch method defaults to single when nothing was
						// stored, so only multi mode shows the minimum-count title.
						if (DataController.getData(activity,
								pickPhotoType,
								pickPhotoTypeOne) == pickPhotoTypeMulti) {
							tvTitle.setText(String.format(
											getString(R.string.selectAtLeastSPhotos),
											minPhotoPick));
						} else {
							tvTitle.setText(getString(R.string.choosePhoto));
						}

						manager.beginTransaction();
						FragmentPhoto fragment = new FragmentPhoto();

						Bundle bundle = new Bundle();
						PhotoSerializable photoSerializable = new PhotoSerializable();
						// Choose flags are reset so a folder always opens with nothing marked.
						for (PhotoInfo photoInfoBean : photoInfos) {
							photoInfoBean.setChoose(false);
						}
						photoSerializable.setList(photoInfos);
						bundle.putSerializable("list", photoSerializable);
						fragment.setArguments(bundle);
						FragmentTransaction transaction = manager
								.beginTransaction();
						// The hide is committed in its own transaction with no back-stack entry,
						// so onClickBack must show the folder fragment again by itself.
						transaction.hide(photoFolderFragment).commit();
						transaction = manager.beginTransaction();
						transaction.add(R.id.content, fragment);
						transaction
								.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
						transaction.addToBackStack(null);
						transaction.commit();
						backInt += 1;
					}
				});

		// The folder fragment is also put on the back stack, which makes its entry the first one.
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.add(R.id.content, photoFolderFragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	@Override
	public void onPhotoSelectClickListener(List<PhotoInfo> photoInfos) {
		// hasList is rebuilt from the choose flags each time, so it always mirrors the grid; for
		// example with 3 photos marked, min 1 and max 40, the title reads "(3/40)" and the tick is
		// shown.
		hasList.clear();
		for (PhotoInfo photoInfoBean : photoInfos) {
			if (photoInfoBean.isChoose()) {
				hasList.add(photoInfoBean);
			}
		}

		if (DataController.getData(activity,
				pickPhotoType,
				pickPhotoTypeOne) == pickPhotoTypeMulti) {
			if (hasList.size() >= minPhotoPick) {
				tvTitle.setText(getString(R.string.selected) + " (" + hasList.size() + "/" + maxPhotoPick + ")");
				ivRight.setVisibility(View.VISIBLE);
			} else {
				tvTitle.setText(String.format(getString(R.string.selectAtLeastSPhotos), minPhotoPick));
				ivRight.setVisibility(View.GONE);
			}
		}
	}

	public interface PickAPhotoListener {
		void onSuccessful(String imagePath);
	}

	public interface PickMultiPhotoListener {
		void onSuccessful(List<PhotoInfo> listImages);
	}

	private void onClickBack() {
		// At the folder level back closes the picker; from a grid it returns to the folder list
		// and drops the current choices.
		if (backInt == 0) {
			this.finish();
		} else if (backInt == 1) {
			backInt -= 1;
			hasList.clear();
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.show(photoFolderFragment).commit();
			// With flags 0 the entry with id 0 is kept and every entry above it is popped; that id
			// belongs to the first commit, the folder transaction in initData, so only the photo
			// grid goes.
			manager.popBackStack(0, 0);
			tvTitle.setText(getString(R.string.chooseAlbum));
			if (DataController.getData(activity,
					pickPhotoType,
					pickPhotoTypeOne) == pickPhotoTypeMulti) {
				ivRight.setVisibility(View.GONE);
			}
		}
	}

	public static void pickAPhoto(Activity sourceActivity, PickAPhotoListener listener) {
		PhotoPicker.mPickAPhotoListener = listener;
		DataController.saveData(sourceActivity,
				PhotoPicker.pickPhotoType,
				PhotoPicker.pickPhotoTypeOne);

		sourceActivity.startActivity(new Intent(sourceActivity, PhotoPicker.class));
	}

	public static void pickMultiPhoto(Activity sourceActivity, int minPhoto, int maxPhoto,
					PickMultiPhotoListener listener) {
		PhotoPicker.mPickMultiPhotoListener = listener;
		minPhotoPick = minPhoto;
		maxPhotoPick = maxPhoto;
		DataController.saveData(sourceActivity,
				PhotoPicker.pickPhotoType,
				PhotoPicker.pickPhotoTypeMulti);

		sourceActivity.startActivity(new Intent(sourceActivity, PhotoPicker.class));
	}

	/**
	 * The back key is consumed and routed to onClickBack, so the hardware key follows the same
	 * two-level steps as the header arrow.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean consume;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				onClickBack();
				consume = true;
				break;
			default:
				consume = false;
				break;
		}
		return consume;
	}

	private void initAdmob() {
		adView = (AdView) findViewById(R.id.adView);

		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);
			}
		});

		AdRequest adRequest = new AdRequest.Builder().build();

		// Start loading the ad in the background.
		adView.loadAd(adRequest);
	}

	@Override
	public void onResume() {
		// When ads are enabled, every resume looks up the ad view and loads a new request, and the
		// view is made visible only after an ad has loaded.
		if (AppSettings.enableShowAds(activity)) {
			initAdmob();
			if (adView != null) {
				adView.resume();
			}
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		if (AppSettings.enableShowAds(activity)) {
			// adView stays null if ads were never enabled while resuming, hence the null checks
			// here and in onDestroy.
			if (adView != null) {
				adView.pause();
			}
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (AppSettings.enableShowAds(activity)) {
			if (adView != null) {
				adView.destroy();
			}
		}
		super.onDestroy();
	}
}
