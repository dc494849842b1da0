/*
 * Shows a camera settings list in a dialog fragment and applies choices both to stored preferences
 * and to the live Camera passed in at construction. onCreateDialog builds and shows the dialog,
 * then runs initUI, initData and initListener, in that order, because initData fills the ListView
 * found by initUI and the click handler indexes listMenu by the row order initData builds. Rows 0
 * to 2 (white balance, shutter sound, double tap) are always added; rows 3 and 4 (watermark and
 * color effects) are added only when a watermark listener was given. White balance and color
 * effect open action sheets listing just the values the camera reports as supported, store the
 * pick and push it to the camera. When the ads setting allows, an ad is loaded on each resume and
 * paused or destroyed with the fragment.
 */
package com.quatedex.camera.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quatedex.adapters.MenuAdapter;
import com.quatedex.adapters.rows.RowMenu;
import com.quatedex.camera.R;
import com.quatedex.camera.adapters.rows.EffectInfo;
import com.quatedex.camera.helper.ValueInfo;
import com.quatedex.camera.settings.CameraSettings;
import com.quatedex.controller.AnimationController;
import com.quatedex.controller.DialogController;
import com.quatedex.controller.UIController;
import com.quatedex.settings.AppSettings;
import com.quatedex.utils.AndroidUtils;
import com.quatedex.utils.DialogUtils;
import com.quatedex.views.actionsheet.ActionSheet;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class DialogCameraSettings extends DialogFragment {
	/**
	 * Set in onAttach and used in place of getActivity() everywhere, so it is null until the
	 * fragment is attached.
	 */
	private Activity activity;
	private Dialog dialog;

	private ListView lv;
	/**
	 * Row order here fixes the positions handled by the item click switch; final so initData and
	 * the click handler share one list.
	 */
	private final ArrayList<RowMenu> listMenu = new ArrayList<RowMenu>();
	private MenuAdapter menuAdapter;
	private AdView adView;

	/**
	 * May be null; the shutter code checks it, and the action-sheet clicks are only built when
	 * parameters, and so camera, were non-null.
	 */
	private Camera camera;
	/**
	 * When null, the watermark and color effect rows are never added, so positions 3 and 4 cannot
	 * be clicked.
	 */
	private OnChangeWatermarkListenter onChangeWatermarkListenter;

	public DialogCameraSettings(Camera camera) {
		this.camera = camera;
	}

	public DialogCameraSettings(Camera camera, OnChangeWatermarkListenter onChangeWatermarkListenter) {
		this.camera = camera;
		this.onChangeWatermarkListenter = onChangeWatermarkListenter;
	}

	// The system rebuilds a fragment through this constructor; onCreate then closes it.
	public DialogCameraSettings() {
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
		dialog.setContentView(R.layout.dialog_listview);
		dialog.show();

		// Order matters: initData needs the ListView from initUI, and initListener switches on the
		// rows initData added.
		initUI();
		initData();
		initListener();

		return dialog;
	}

	@SuppressLint("NewApi")
	private void initUI() {
		lv = (ListView) dialog.findViewById(R.id.lv);

		// Header gets a back icon that plays the click animation and dismisses, and the camera
		// settings title.
		UIController.setupUIParent(activity, dialog.findViewById(R.id.header), (ImageView) dialog.findViewById(R.id.ivLeft),
				R.drawable.ic_small_back, new OnClickListener() {
					@Override
					public void onClick(View v) {
						AnimationController.setAnimationClick(v);
						dismiss();
					}
				}, (TextView) dialog.findViewById(R.id.tvTitle), getString(R.string.cameraSettings));
	}

	private void initData() {
		// Row 0's description is the label of the stored white balance, and is refreshed after a
		// pick in setWhiteBalance.
		listMenu.add(new RowMenu(R.drawable.ic_small_sun, getString(R.string.whiteBalance), getCurrentWhiteBalanceString(activity),
				false, false, false, false));

		// Row 1 is seeded from the stored camera audio flag; the click handler flips it at
		// position 1.
		listMenu.add(new RowMenu(R.drawable.ic_small_sound_on, getString(R.string.setCameraSound), getString(R.string.setCameraSoundInfo),
				false, false, true, CameraSettings.isEnableCameraAudio(activity)));

		listMenu.add(new RowMenu(R.drawable.ic_small_touch, getString(R.string.setDoubleTap), getString(R.string.setDoubleTapInfo), false,
				false, true, CameraSettings.isEnableDoubleTap(activity)));

		// Rows 3 and 4 exist only with a watermark listener, so without one the switch never
		// receives those positions.
		if (onChangeWatermarkListenter != null) {
			listMenu.add(new RowMenu(R.drawable.ic_small_copy, getString(R.string.setWatermark), "", false, false, true,
					CameraSettings.isEnableSkinning(activity)));
			listMenu.add(new RowMenu(R.drawable.ic_small_effect, getString(R.string.setColorEffects), "", false, false, false, false));
		}
		menuAdapter = new MenuAdapter(activity, listMenu);
		lv.setAdapter(menuAdapter);
	}

	@SuppressLint("NewApi")
	private void initListener() {
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each case assumes the row order built in initData; inserting a row there shifts
				// every later case.
				switch (position) {
				case 0:
					setWhiteBalance(activity);
					break;

				case 1:
					// The row is set to the negation of the stored flag read before
					// setEnableCameraAudio runs, which takes no value argument.
					listMenu.get(position).setIsChecked(!CameraSettings.isEnableCameraAudio(activity));
					menuAdapter.notifyDataSetChanged();

					CameraSettings.setEnableCameraAudio(activity);

					// CameraInfo.canDisableShutterSound and Camera.enableShutterSound need API 17
					// (JELLY_BEAN_MR1), so older systems only store the setting.
					if (AndroidUtils.getOSVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
						CameraInfo info = new CameraInfo();
						// Info is looked up by the stored camera ID, not taken from the camera
						// object held here.
						Camera.getCameraInfo(CameraSettings.getCameraID(activity), info);

						if (info.canDisableShutterSound) {
							if (camera != null) {
								// The flag is read again after setEnableCameraAudio, so the camera
								// receives the newly stored value.
								camera.enableShutterSound(CameraSettings.isEnableCameraAudio(activity));
							}
						}
					}
					break;

				case 2:
					listMenu.get(position).setIsChecked(!CameraSettings.isEnableDoubleTap(activity));
					menuAdapter.notifyDataSetChanged();

					CameraSettings.setEnableDoubleTap(activity);
					break;

				case 3:
					// Same pattern as the sound row: show the negated old value, then store it.
					listMenu.get(position).setIsChecked(!CameraSettings.isEnableSkinning(activity));
					menuAdapter.notifyDataSetChanged();

					CameraSettings.setEnableSkinning(activity);

					// The listener is told after the flag is stored, so it sees the new skinning
					// value.
					if (onChangeWatermarkListenter != null) {
						onChangeWatermarkListenter.onChanged();
					}
					break;

				case 4:
					setColorEffects(activity);
					break;
				}
			}
		});
	}

	private void setWhiteBalance(final Activity activity) {
		ActionSheet actionSheet = new ActionSheet(activity);
		actionSheet.setTitle(activity.getString(R.string.whiteBalance));

		// One Parameters snapshot is taken here and shared by every action click, so each pick
		// edits and sends this same object.
		final Parameters parameters = camera == null ? null : camera.getParameters();
		List<String> supportedList = parameters == null ? null : parameters.getSupportedWhiteBalance();
		// With no camera, or if the list is null or empty, the sheet is still shown, with only its
		// title.
		if (supportedList != null && supportedList.size() > 0) {
			ArrayList<ValueInfo> listData = new ArrayList<ValueInfo>();
			// Candidates are the Camera.Parameters white balance strings; only those in
			// supportedList get an action, in this fixed order. If the camera reports only "auto"
			// and "daylight", the sheet shows two actions.
			listData.add(new ValueInfo(activity.getString(R.string.whiteBalanceAuto), "auto"));
			listData.add(new ValueInfo(activity.getString(R.string.whiteBalanceCloudyDaylight), "cloudy-daylight"));
			listData.add(new ValueInfo(activity.getString(R.string.whiteBalanceDaylight), "daylight"));
			listData.add(new ValueInfo(activity.getString(R.string.whiteBalanceFluorescent), "fluorescent"));
			listData.add(new ValueInfo(activity.getString(R.string.whiteBalanceIncandescent), "incandescent"));
			listData.add(new ValueInfo(activity.getString(R.string.whiteBalanceShade), "shade"));
			listData.add(new ValueInfo(activity.getString(R.string.whiteBalanceTwilight), "twilight"));
			listData.add(new ValueInfo(activity.getString(R.string.whiteBalanceWarmFluorescent), "warm-fluorescent"));

			for (final ValueInfo item : listData) {
				// The third argument to addAction is false only for the value currently stored.
				if (supportedList.contains(item.value)) {
					actionSheet.addAction(item.name, new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The pick is stored first, then read back, so the camera is compared
							// against what storage now holds.
							CameraSettings.setWhiteBalance(activity, item.value);

							String currentValue = parameters.getWhiteBalance();
							String newValueInStorage = CameraSettings.getWhiteBalance(activity);

							// The camera is left alone when the snapshot value is null or already
							// equals the stored one. With snapshot "auto" and pick "daylight", it
							// goes on to setParameters; setWhiteBalance also changes the snapshot,
							// so a later pick is compared against "daylight".
							if (currentValue != null && !currentValue.equals(newValueInStorage)) {
								if (isSupported(newValueInStorage, parameters.getSupportedWhiteBalance())) {
									parameters.setWhiteBalance(newValueInStorage);

									camera.setParameters(parameters);

									// Row 0's label is refreshed only when the camera was updated;
									// picking the value the snapshot already holds leaves the row
									// text as it was.
									listMenu.get(0).setDescription(getCurrentWhiteBalanceString(activity));
									menuAdapter.notifyDataSetChanged();
								}
							}
						}
					}, !item.value.equals(CameraSettings.getWhiteBalance(activity)));
				}
			}
		}
		actionSheet.show();
	}

	/**
	 * Maps the stored value to its label. Any value not listed, including "auto", shows the auto
	 * label.
	 */
	private String getCurrentWhiteBalanceString(Context context) {
		// Each branch reads the stored value again; a stored "shade" fails four comparisons before
		// the shade label is returned.
		return CameraSettings.getWhiteBalance(activity).equals("cloudy-daylight") ? activity.getString(R.string.whiteBalanceCloudyDaylight)
				: CameraSettings.getWhiteBalance(activity).equals("daylight") ? activity.getString(R.string.whiteBalanceDaylight)
						: CameraSettings.getWhiteBalance(activity).equals("fluorescent") ? activity.getString(R.string.whiteBalanceFluorescent)
								: CameraSettings.getWhiteBalance(activity).equals("incandescent") ? activity.getString(R.string.whiteBalanceIncandescent)
										: CameraSettings.getWhiteBalance(activity).equals("shade") ? activity.getString(R.string.whiteBalanceShade)
												: CameraSettings.getWhiteBalance(activity).equals("twilight") ? activity
														.getString(R.string.whiteBalanceTwilight) : CameraSettings.getWhiteBalance(activity).equals(
														"warm-fluorescent") ? activity.getString(R.string.whiteBalanceWarmFluorescent) : activity
														.getString(R.string.whiteBalanceAuto);
	}

	private void setColorEffects(final Activity activity) {
		ActionSheet actionSheet = new ActionSheet(activity);
		actionSheet.setTitle(activity.getString(R.string.setColorEffects));

		// Candidates are nine Parameters.EFFECT_* constants; only those the camera lists in
		// getSupportedColorEffects become actions, in this order.
		ArrayList<EffectInfo> effectsList = new ArrayList<EffectInfo>();
		effectsList.add(new EffectInfo(activity.getString(R.string.effectNone), Parameters.EFFECT_NONE));
		effectsList.add(new EffectInfo(activity.getString(R.string.effectAqua), Parameters.EFFECT_AQUA));
		effectsList.add(new EffectInfo(activity.getString(R.string.effectBlackBoard), Parameters.EFFECT_BLACKBOARD));
		effectsList.add(new EffectInfo(activity.getString(R.string.effectMono), Parameters.EFFECT_MONO));
		effectsList.add(new EffectInfo(activity.getString(R.string.effectNegative), Parameters.EFFECT_NEGATIVE));
		effectsList.add(new EffectInfo(activity.getString(R.string.effectPosterize), Parameters.EFFECT_POSTERIZE));
		effectsList.add(new EffectInfo(activity.getString(R.string.effectSepia), Parameters.EFFECT_SEPIA));
		effectsList.add(new EffectInfo(activity.getString(R.string.effectSolarize), Parameters.EFFECT_SOLARIZE));
		effectsList.add(new EffectInfo(activity.getString(R.string.effectWhiteBoard), Parameters.EFFECT_WHITEBOARD));

		// As with white balance, one snapshot is shared by every action click and is edited by
		// each applied pick.
		final Parameters parameters = camera == null ? null : camera.getParameters();
		List<String> supportedList = parameters == null ? null : parameters.getSupportedColorEffects();
		// With no camera, or if the list is null or empty, the sheet opens with no actions.
		if (supportedList != null && supportedList.size() > 0) {
			for (final EffectInfo effectItem : effectsList) {
				if (supportedList.contains(effectItem.effect)) {
					actionSheet.addAction(effectItem.name, new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Unlike white balance, no row is refreshed after a pick, since the
							// color effects row was given an empty description.
							CameraSettings.setColorEffect(activity, effectItem.effect);

							String currentValue = parameters.getColorEffect();
							String newValueInStorage = CameraSettings.getColorEffect(activity);

							// setParameters is skipped when the snapshot effect is null or already
							// equals the stored effect.
							if (currentValue != null && !currentValue.equals(newValueInStorage)) {
								if (isSupported(CameraSettings.getColorEffect(activity), parameters.getSupportedColorEffects())) {
									parameters.setColorEffect(CameraSettings.getColorEffect(activity));
									camera.setParameters(parameters);
								}
							}
						}
					}, !effectItem.effect.equals(CameraSettings.getColorEffect(activity)));
				}
			}
		}
		actionSheet.show();
	}

	private boolean isSupported(String value, List<String> supported) {
		// A null list gives false; otherwise true only if the value is present, e.g. "shade" in
		// [auto, shade] gives true.
		return supported == null ? false : supported.indexOf(value) >= 0;
	}

	/*
	 * AdMob action
	 */
	private void initAdmob() {
		// Runs from every onResume while ads are enabled, so each resume sets a new listener and
		// loads a new request on the same view.
		adView = (AdView) dialog.findViewById(R.id.adView);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				// The view is made visible only once an ad has loaded.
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

	/**
	 * Called after the watermark row has toggled the stored skinning flag.
	 */
	public interface OnChangeWatermarkListenter {
		public void onChanged();
	}
}
