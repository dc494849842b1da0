/*
 * Shows the available effects in a staggered grid dialog with the current effect marked selected,
 * and reports a tapped effect's position and name to the listener before closing. When ads are
 * enabled, a banner is requested on each resume and paused and destroyed with the fragment.
 */
package com.quatedex.camera.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatedex.camera.R;
import com.quatedex.camera.adapters.EffectParentAdapter;
import com.quatedex.camera.adapters.rows.RowEffectParent;
import com.quatedex.camera.settings.EffectsSettings;
import com.quatedex.camera.utils.EffectsUtils;
import com.quatedex.controller.AnimationController;
import com.quatedex.controller.DialogController;
import com.quatedex.controller.UIController;
import com.quatedex.settings.AppSettings;
import com.quatedex.utils.DPIUtils;
import com.quatedex.utils.DialogUtils;
import com.quatedex.utils.ScreenUtils;
import com.quatedex.views.staggeredgridview.StaggeredGridView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class DialogEffectPicker extends DialogFragment {
	// interface to send output to main
	public interface OnEffectPickerListener {
		public void onPicked(int position, String name);
	}

	private Activity activity;
	private Dialog dialog;
	private StaggeredGridView gv;
	private AdView adView;

	private ArrayList<RowEffectParent> listData;

	/**
	 * Keeps the listener that receives the pick; with the no-argument constructor it stays null
	 * and taps are ignored.
	 */
	public DialogEffectPicker(OnEffectPickerListener listener) {
		this.onEffectPickerListener = listener;
	}

	// The system rebuilds a fragment through this constructor; onCreate then closes it.
	public DialogEffectPicker() {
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

	/**
	 * The content view must be set before the init steps, because they find their views in the
	 * dialog; initData must run before initListener, whose click handler reads listData.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		dialog = DialogUtils.getNewDialog(activity);
		dialog.setContentView(R.layout.dialog_effect_picker);
		dialog.show();

		initUI();
		initData();
		initListener();

		return dialog;
	}

	@SuppressLint("NewApi")
	private void initUI() {
		gv = (StaggeredGridView) dialog.findViewById(R.id.gv);

		UIController.setupUIParent(activity, dialog.findViewById(R.id.header),
				(ImageView) dialog.findViewById(R.id.ivLeft), R.drawable.ic_small_back, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AnimationController.setAnimationClick(v);
						dismiss();
					}

				}, (TextView) dialog.findViewById(R.id.tvTitle),
				getString(R.string.effects));

	}

	private void initData() {
		listData = EffectsUtils.getEffectsParent(activity);
		// The saved position indexes straight into the list, so it must lie within the effects
		// returned by EffectsUtils.
		listData.get(EffectsSettings.getCurrentPosition(activity)).setSelected(true);

		// Cell width is the screen width less 40dp, split into three columns; for example, a
		// 1080px screen where 40dp is 120px gives (1080 - 120) / 3 = 320px.
		int width = (ScreenUtils.getScreenWidth(activity) - DPIUtils.dpToPx(activity, 40)) / 3;
		EffectParentAdapter adapter = new EffectParentAdapter(activity, listData, width);
		gv.setAdapter(adapter);

		ViewGroup.LayoutParams params = gv.getLayoutParams();
		// The grid is sized to four cells tall plus 50dp; with 320px cells and 50dp as 150px that
		// is 1430px.
		params.height = width * 4 + DPIUtils.dpToPx(activity, 50);
		gv.setLayoutParams(params);
	}

	private void initListener() {
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Without a listener the tap does nothing and the dialog stays open.
				if (onEffectPickerListener != null) {
					onEffectPickerListener.onPicked(position, listData.get(position).getEffectName());
					dismiss();
				}
			}
		});
	}

	private void initAdmob() {
		adView = (AdView) dialog.findViewById(R.id.adView);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				// The banner is shown only once an ad has actually loaded.
				adView.setVisibility(View.VISIBLE);
			}
		});
		AdRequest.Builder builder = new AdRequest.Builder();
		AdRequest adRequest = builder.build();
		adView.loadAd(adRequest);
	}

	@Override
	public void onResume() {
		if (AppSettings.enableShowAds(activity)) {
			// initAdmob runs on every resume, so each return to this dialog sends a new ad
			// request.
			initAdmob();
			if (adView != null)
				adView.resume();
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		if (AppSettings.enableShowAds(activity))
			if (adView != null)
				adView.pause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// The ad view is released only when ads are enabled, matching the only case in which
		// onResume created it.
		if (AppSettings.enableShowAds(activity))
			if (adView != null)
				adView.destroy();
		super.onDestroy();
	}

	private OnEffectPickerListener onEffectPickerListener;
}
