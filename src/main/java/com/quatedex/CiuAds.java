/*
 * Offers the developer's other store listings and decides how an activity exits. Both
 * showAdsWhenClick variants build the same action sheet, and its OK action calls
 * showMoreAppsOnGooglePlay. That method opens a store search for the publisher name and falls back
 * to the web store page.
 */
package com.quatedex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.quatedex.controller.DialogController;
import com.quatedex.settings.AppSettings;
import com.quatedex.views.actionsheet.ActionSheet;
import com.google.android.gms.ads.InterstitialAd;

public class CiuAds {

	public static int timeDelayToHideAdmobBanner = 20000;
	
	/**
	 * When the confirm-exit setting is on, the exit dialog receives the interstitial; otherwise
	 * the activity finishes at once and inAds goes unused.
	 */
	public static void showAdsWhenExit(final Activity activity, InterstitialAd inAds) {
		if (AppSettings.isConfirmExit(activity)) {
			DialogController.showDialogExit(activity, inAds);
		} else {
			activity.finish();
		}
	}
	
	/**
	 * Same sheet as the two-argument overload, with the publisher name fixed to "Ciu".
	 */
	public static void showAdsWhenClick(final Activity activity) {
		ActionSheet actionSheet = new ActionSheet(activity);
		actionSheet.setTitle(activity.getString(R.string.moreApps));
		actionSheet.setMessage(activity.getString(R.string.adsMoreAppsClick));
		actionSheet.addActionOk(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMoreAppsOnGooglePlay(activity, "Ciu");
			}
		});
		actionSheet.show();
	}
	
	public static void showAdsWhenClick(final Activity activity, final String devName) {
		ActionSheet actionSheet = new ActionSheet(activity);
		actionSheet.setTitle(activity.getString(R.string.moreApps));
		actionSheet.setMessage(activity.getString(R.string.adsMoreAppsClick));
		actionSheet.addActionOk(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMoreAppsOnGooglePlay(activity, devName);
			}
		});
		actionSheet.show();
	}

	private static void showMoreAppsOnGooglePlay(Context context, String devName) {
		Intent intent;
		// The market scheme needs an installed app that handles it; if none does, startActivity
		// throws ActivityNotFoundException and the catch opens the web page instead, and any
		// failure of that second call reaches the caller.
		try {
			intent = new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://search?q=pub:" + devName));
			context.startActivity(intent);
		} catch (Exception e) {
			context.startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/developer?id="
							+ devName)));
		}
	}
	
}
