/*
 * Previews a photo file in a dialog fragment and lets the user use it, view its file info, or
 * delete it. onCreateDialog shows the dialog, finds the header, footer and image, loads the photo,
 * and wires the three footer buttons to onClick. Use hands the file path to the listener given at
 * construction and closes; delete first asks for confirmation in an action sheet, then deletes the
 * file, passes its path to a media scan and closes. Once the photo has loaded, tapping it fades
 * the header and footer out or back in. When the ads setting allows, an ad loads on each resume.
 */
package com.quatedex.camera.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatedex.camera.R;
import com.quatedex.controller.AnimationController;
import com.quatedex.controller.DialogController;
import com.quatedex.controller.FileController;
import com.quatedex.controller.PhotoDownloaderController;
import com.quatedex.controller.UIController;
import com.quatedex.settings.AppSettings;
import com.quatedex.utils.DialogUtils;
import com.quatedex.utils.FileUtils;
import com.quatedex.views.actionsheet.ActionSheet;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Callback;

import java.io.File;

import uk.co.senab.photoview.PhotoViewAttacher;
import uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener;

@SuppressLint({ "InlinedApi", "NewApi" })
public class DialogConfirmUsePhoto extends DialogFragment implements OnClickListener {
	private Activity activity;
	private Dialog dialog;

	// Set only by the two-argument constructor; initUI, initData and every button action read it.
	private File file;
	private OnConfirmUsePhotoListener onConfirmUsePhotoListener;

	// Found in initUI and toggled together by PhotoTapListener.
	private RelativeLayout header, footer;
	private ImageView iv;

	/*
	 * for AdMob
	 */
	private AdView adView;

	public DialogConfirmUsePhoto(File file, OnConfirmUsePhotoListener onConfirmUsePhotoListener) {
		this.file = file;
		this.onConfirmUsePhotoListener = onConfirmUsePhotoListener;
	}

	// The system rebuilds a fragment through this constructor; onCreate then closes it.
	public DialogConfirmUsePhoto() {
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
		dialog.setContentView(R.layout.dialog_confirm_use_photo);
		dialog.show();

		initUI();
		initData();
		initListener();

		return dialog;
	}

	private void initUI() {
		header = (RelativeLayout) dialog.findViewById(R.id.header);
		footer = (RelativeLayout) dialog.findViewById(R.id.footer);
		iv = (ImageView) dialog.findViewById(R.id.iv);

		// The title is the part of the path after the last '/': "/sdcard/DCIM/a.jpg" gives
		// "a.jpg", and a path with no '/' is used whole, since lastIndexOf returns -1 and
		// substring starts at 0.
		UIController.setupUIParent(activity, dialog.findViewById(R.id.header), (ImageView) dialog.findViewById(R.id.ivLeft),
				R.drawable.ic_small_back, new OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				}, (TextView) dialog.findViewById(R.id.tvTitle), file.getPath().substring(file.getPath().lastIndexOf('/') + 1));
		// Transparent, so the photo shows through the header.
		header.setBackgroundColor(Color.TRANSPARENT);
	}

	private void initData() {
		// The zoom attacher and tap listener are added only after a successful load; on error the
		// image has neither, so the header and footer cannot be toggled.
		PhotoDownloaderController.loadPhoto(activity, file, iv, true, new Callback() {
			@Override
			public void onSuccess() {
				PhotoViewAttacher attacher = new PhotoViewAttacher(iv);
				attacher.setOnPhotoTapListener(new PhotoTapListener());
			}

			@Override
			public void onError() {
			}
		});
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initListener() {
		// All three buttons share this fragment's onClick, which tells them apart by view ID.
		dialog.findViewById(R.id.tvUse).setOnClickListener(this);
		dialog.findViewById(R.id.tvInfo).setOnClickListener(this);
		dialog.findViewById(R.id.tvDelete).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		AnimationController.setAnimationClick(v);

		if (v.getId() == R.id.tvUse) {
			// The listener gets the path before dismiss closes the dialog.
			onConfirmUsePhotoListener.onUse(file.getPath());
			dismiss();
		} else if (v.getId() == R.id.tvInfo) {
			FileUtils.showFileInfo(activity, file);
		} else if (v.getId() == R.id.tvDelete) {
			// Deleting needs a second tap on the sheet's OK action; the file stays until then.
			ActionSheet actionSheetDel = new ActionSheet(activity);
			actionSheetDel.setTitle(activity.getString(R.string.areYouSureDeleteItem));
			actionSheetDel.addActionOk(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Deletes the file, passes its path to scanDeletedFile, and only then closes
					// the dialog.
					FileController.deleteFile(activity, file);
					FileController.scanDeletedFile(activity, file.getPath());

					dismiss();
				}
			});
			actionSheetDel.show();
		}
	}

	/*
	 * Toggles the header and footer when the photo is tapped
	 */
	private class PhotoTapListener implements OnPhotoTapListener {
		@Override
		public void onPhotoTap(View view, float x, float y) {
			// Only the header's visibility is checked; the footer always follows it. Hiding starts
			// the fade-out and sets GONE, while showing sets VISIBLE first and then starts the
			// fade-in.
			if (header.getVisibility() == View.VISIBLE) {
				header.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_out));
				header.setVisibility(View.GONE);

				footer.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_out));
				footer.setVisibility(View.GONE);
			} else {
				header.setVisibility(View.VISIBLE);
				header.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));

				footer.setVisibility(View.VISIBLE);
				footer.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
			}
		}
	}

	/*
	 * AdMob
	 */
	private void initAdmob() {
		// Runs from every onResume while ads are enabled, setting a new listener and loading a new
		// request on the same view each time.
		adView = (AdView) dialog.findViewById(R.id.adView);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);
			}
		});
		adView.loadAd(new AdRequest.Builder().build());
	}

	@Override
	public void onResume() {
		// The same setting check also guards onPause and onDestroy.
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

	public interface OnConfirmUsePhotoListener {
		/**
		 * Receives the full file path when Use is tapped, just before the dialog closes.
		 */
		public void onUse(String path);
	}
}
