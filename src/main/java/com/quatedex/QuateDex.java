/*
 * Holds the shared window setup and the side-menu builder for the app's activities. The setup
 * methods set window flags, and when the window is not full screen on Lollipop or later they tint
 * the status bar with the saved app color. Each initMenu overload builds the same ten-row list.
 * The first two bind it to a ListView and route clicks by row position to the color, full-screen,
 * confirm-exit, remove-ads, more-apps, share, rating and about actions; the third hands the list
 * and its adapter to a listener for the caller to wire up. The AppSettings values read while the
 * list is built fix the initial checkbox states.
 */
package com.quatedex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quatedex.adapters.MenuAdapter;
import com.quatedex.adapters.rows.RowMenu;
import com.quatedex.controller.ColorController;
import com.quatedex.controller.DialogController;
import com.quatedex.controller.IntentController;
import com.quatedex.controller.UIController;
import com.quatedex.dialogs.DialogRemoveAds;
import com.quatedex.settings.AppSettings;
import com.quatedex.utils.AndroidUtils;

import java.util.ArrayList;

/**
 * NewApi is silenced because the status-bar calls in setupScreen run only behind a runtime version
 * check.
 */
@SuppressLint("NewApi")
public class QuateDex {

	/**
	 * Full screen wins over the colored status bar; below Lollipop and not full screen, the window
	 * is left unchanged.
	 */
	public static void setupScreen(Activity activity) {
		if (AppSettings.isFullScreen(activity)) {
			activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else if (AndroidUtils.getOSVersion() >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = activity.getWindow();
			// setStatusBarColor takes effect only when the window draws system bar backgrounds and
			// the status bar is not translucent, so both flags are set first.
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(AppSettings.getAppColor(activity));
		}
	}
	
	public static void setupScreenFull(Activity activity) {
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	/**
	 * SENSOR orientation lets the player rotate with the device, while the fullscreen flag hides
	 * the status bar.
	 */
	public static void setupScreenForVideoPlayer(Activity activity) {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	/**
	 * Row order is the contract with the click handler below: indexes 0 and 5 are section headers,
	 * 1 to 4 are interface settings and 6 to 9 are further options, so inserting or moving a row
	 * shifts every case after it.
	 */
	public static void initMenu(final FragmentActivity activity,
			final DrawerLayout drawerLayout, ListView lv) {
		final ArrayList<RowMenu> listData = new ArrayList<RowMenu>();
		// An icon id of 0 makes MenuAdapter hide the icon, as it does for both header rows.
		listData.add(new RowMenu(0, activity
				.getString(R.string.interfaceSettings), "", true, false, false, false));
		listData.add(new RowMenu(R.drawable.ic_small_color,
				activity.getString(R.string.favoriteColor), "", false, false, false, false));
		// The checkbox rows take their initial state from the saved settings at build time.
		listData.add(new RowMenu(R.drawable.ic_small_full, activity
				.getString(R.string.fullScreen), "", false, false, true, AppSettings.isFullScreen(activity)));
		listData.add(new RowMenu(R.drawable.ic_small_alert, activity
				.getString(R.string.confirmExit), "", false, false, true, AppSettings.isConfirmExit(activity)));

		listData.add(new RowMenu(R.drawable.ic_small_close,
				activity.getString(R.string.removeAds), "", false, false, false, false));

		listData.add(new RowMenu(0,
				activity.getString(R.string.moreOptions), "", true, false, false, false));
		listData.add(new RowMenu(R.drawable.ic_small_download, activity
				.getString(R.string.moreApps), "", false, false, false, false));
		listData.add(new RowMenu(R.drawable.ic_small_share, activity
				.getString(R.string.shareApp), "", false, false, false, false));
		listData.add(new RowMenu(R.drawable.ic_small_star,
				activity.getString(R.string.rateApp), "", false, false, false, false));
		listData.add(new RowMenu(R.drawable.ic_small_info,
				activity.getString(R.string.aboutUs), "", false, false, false, false));

		final MenuAdapter menuAdapter = new MenuAdapter(activity, listData);
		lv.setAdapter(menuAdapter);
		lv.setOnItemClickListener(new ListView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				// Tapping a header row (0 or 5) leaves the drawer open; every other tap closes it
				// before its action runs.
				if (position != 0
						&& position != 5) {
					drawerLayout.closeDrawers();
				}
				switch (position) {
				case 1:
					ColorController.changeAppColor(activity);
					break;
				case 2:
					UIController.confirmFullScreen(activity);
					break;
				// Both reads of isConfirmExit happen before the save, so both see the old value:
				// with confirm-exit on, the row becomes unchecked and false is stored. Saving
				// first would make the checkbox show the old state.
				case 3:
					listData.get(position).setIsChecked(
							!AppSettings.isConfirmExit(activity));
					AppSettings.saveConfirmExit(activity,
							!AppSettings.isConfirmExit(activity));
					menuAdapter.notifyDataSetChanged();
					break;
				// The dialog is shown with its simple class name as tag, the same tag passed to
				// enableShowDialogFragment, which decides whether it may be shown.
				case 4:
					if (DialogController.enableShowDialogFragment(
							activity.getSupportFragmentManager(),
							DialogRemoveAds.class.getSimpleName())) {
						DialogRemoveAds dialogRemoveAdsFragment = new DialogRemoveAds();
						dialogRemoveAdsFragment.show(activity
								.getSupportFragmentManager(),
								DialogRemoveAds.class.getSimpleName());
					}
					break;
				// Uses the one-argument overload, so the store search is for the fixed publisher
				// name.
				case 6:
					CiuAds.showAdsWhenClick(activity);
					break;
				case 7:
					IntentController.shareApp(activity);
					break;
				case 8:
					IntentController.rating(activity);
					break;
				case 9:
					IntentController.showAbout(activity);
					break;
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * Same rows and positions as the overload above; the only difference is that the more-apps row
	 * passes devName on to the store search.
	 */
	public static void initMenu(final FragmentActivity activity, final String devName, final DrawerLayout drawerLayout, ListView lv) {
		final ArrayList<RowMenu> listData = new ArrayList<RowMenu>();
		listData.add(new RowMenu(0, activity
				.getString(R.string.interfaceSettings), "", true, false, false, false));
		listData.add(new RowMenu(R.drawable.ic_small_color,
				activity.getString(R.string.favoriteColor), "", false, false, false, false));
		listData.add(new RowMenu(R.drawable.ic_small_full, activity
				.getString(R.string.fullScreen), "", false, false, true, AppSettings.isFullScreen(activity)));
		listData.add(new RowMenu(R.drawable.ic_small_alert, activity
				.getString(R.string.confirmExit), "", false, false, true, AppSettings.isConfirmExit(activity)));

		listData.add(new RowMenu(R.drawable.ic_small_close,
				activity.getString(R.string.removeAds), "", false, false, false, false));

		listData.add(new RowMenu(0,
				activity.getString(R.string.moreOptions), "", true, false, false, false));
		listData.add(new RowMenu(R.drawable.ic_small_download, activity
				.getString(R.string.moreApps), "", false, false, false, false));
		listData.add(new RowMenu(R.drawable.ic_small_share, activity
				.getString(R.string.shareApp), "", false, false, false, false));
		listData.add(new RowMenu(R.drawable.ic_small_star,
				activity.getString(R.string.rateApp), "", false, false, false, false));
		listData.add(new RowMenu(R.drawable.ic_small_info,
				activity.getString(R.string.aboutUs), "", false, false, false, false));

		final MenuAdapter menuAdapter = new MenuAdapter(activity, listData);
		lv.setAdapter(menuAdapter);
		lv.setOnItemClickListener(new ListView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				if (position != 0
						&& position != 5) {
					drawerLayout.closeDrawers();
				}
				switch (position) {
				case 1:
					ColorController.changeAppColor(activity);
					break;
				case 2:
					UIController.confirmFullScreen(activity);
					break;
				case 3:
					listData.get(position).setIsChecked(
							!AppSettings.isConfirmExit(activity));
					AppSettings.saveConfirmExit(activity,
							!AppSettings.isConfirmExit(activity));
					menuAdapter.notifyDataSetChanged();
					break;
				case 4:
					if (DialogController.enableShowDialogFragment(
							activity.getSupportFragmentManager(),
							DialogRemoveAds.class.getSimpleName())) {
						DialogRemoveAds dialogRemoveAdsFragment = new DialogRemoveAds();
						dialogRemoveAdsFragment.show(activity
								.getSupportFragmentManager(),
								DialogRemoveAds.class.getSimpleName());
					}
					break;
				case 6:
					CiuAds.showAdsWhenClick(activity, devName);
					break;
				case 7:
					IntentController.shareApp(activity);
					break;
				case 8:
					IntentController.rating(activity);
					break;
				case 9:
					IntentController.showAbout(activity);
					break;
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * Callback for the third initMenu overload, receiving the built rows and their adapter.
	 */
	public interface OnAddDefaultMenuListener {
		abstract void onAdded(ArrayList<RowMenu> listData, MenuAdapter menuAdapter) ;
	}
	
	/**
	 * Builds the same ten rows but binds no ListView and handles no clicks, so the listener must
	 * attach the adapter and handle positions itself. The adapter shares listData, so rows added
	 * later show after notifyDataSetChanged.
	 */
	public static void initMenu(final Activity activity, OnAddDefaultMenuListener onAddDefaultMenuListener) {
		final ArrayList<RowMenu> listData = new ArrayList<RowMenu>();
		listData.add(new RowMenu(0, activity
				.getString(R.string.interfaceSettings), "", true, false, false, false));
		listData.add(new RowMenu(R.drawable.ic_small_color,
				activity.getString(R.string.favoriteColor), "", false, false, false, false));
		listData.add(new RowMenu(R.drawable.ic_small_full, activity
				.getString(R.string.fullScreen), "", false, false, true, AppSettings.isFullScreen(activity)));
		listData.add(new RowMenu(R.drawable.ic_small_alert, activity
				.getString(R.string.confirmExit), "", false, false, true, AppSettings.isConfirmExit(activity)));

		listData.add(new RowMenu(R.drawable.ic_small_close,
				activity.getString(R.string.removeAds), "", false, false, false, false));

		listData.add(new RowMenu(0,
				activity.getString(R.string.moreOptions), "", true, false, false, false));
		listData.add(new RowMenu(R.drawable.ic_small_download, activity
				.getString(R.string.moreApps), "", false, false, false, false));
		listData.add(new RowMenu(R.drawable.ic_small_share, activity
				.getString(R.string.shareApp), "", false, false, false, false));
		listData.add(new RowMenu(R.drawable.ic_small_star,
				activity.getString(R.string.rateApp), "", false, false, false, false));
		listData.add(new RowMenu(R.drawable.ic_small_info,
				activity.getString(R.string.aboutUs), "", false, false, false, false));

		final MenuAdapter menuAdapter = new MenuAdapter(activity, listData);
		// The listener is called synchronously and must not be null.
		onAddDefaultMenuListener.onAdded(listData, menuAdapter);
	}
	
}
