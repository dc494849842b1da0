/*
 * Asks a server about this device's remove-ads status, then shows either a shareable link with
 * progress or a button that turns ads off. The device's Android ID is posted as inviteSenderId
 * from a worker thread while a non-cancelable processing sheet blocks input. parseJson handles the
 * reply on the UI thread and picks which views to show. initUI must run first, because parseJson,
 * initListener and onClick use the view fields it fills. Confirming removal posts to a second
 * endpoint; on success it turns ads off in the settings and relaunches the app.
 */
package com.quatedex.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatedex.R;
import com.quatedex.connector.APIConnector;
import com.quatedex.controller.AnimationController;
import com.quatedex.controller.ClipboardController;
import com.quatedex.controller.ColorController;
import com.quatedex.controller.IntentController;
import com.quatedex.controller.ToastController;
import com.quatedex.controller.UIController;
import com.quatedex.settings.AppSettings;
import com.quatedex.utils.DeviceUtils;
import com.quatedex.utils.DialogUtils;
import com.quatedex.utils.JSONUtils;
import com.quatedex.utils.NetworkUtils;
import com.quatedex.views.actionsheet.ActionSheet;
import com.quatedex.views.actionsheet.ActionSheetProcessing;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogRemoveAds extends DialogFragment implements OnClickListener
{
	/**
	 * Set in onAttach; every network thread, toast and settings call goes through it.
	 */
	private Activity activity;
	private Dialog dialog;
	private AdView adView;
	
	private TextView tvMessage;
	private TextView tvProgress;
	private EditText etURL;
	private Button btCopy;
	private Button btShare;
	private Button btConfirmRemoveAds;
	
	public void onAttach(Activity activity) 
	{
		this.activity = activity;
		super.onAttach(activity);
	};

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
		dialog = DialogUtils.getNewDialog(activity);
		dialog.setContentView(R.layout.dialog_remove_ads);
		dialog.show();
		initUI();
		initData();
		initListener();
		
		return dialog;
	}
	
	private void initUI() 
	{
		tvMessage = (TextView)dialog.findViewById(R.id.tvMessage);
		tvProgress = (TextView)dialog.findViewById(R.id.tvProgress);
		etURL = (EditText) dialog.findViewById(R.id.etURL);
		btCopy = (Button) dialog.findViewById(R.id.btCopy);
		btShare = (Button) dialog.findViewById(R.id.btShare);
		btConfirmRemoveAds = (Button) dialog.findViewById(R.id.btConfirmRemoveAds);
		
		//Header
		UIController.setupUIParent
		(
			activity, 
			dialog.findViewById(R.id.header), 
			(ImageView)dialog.findViewById(R.id.ivLeft), R.drawable.ic_small_back, new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					AnimationController.setAnimationClick(v);
					dismiss();
				}
			},
			(ImageView)dialog.findViewById(R.id.ivRight), R.drawable.ic_small_refresh, new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					AnimationController.setAnimationClick(v);
					// The refresh icon reruns the whole status request and the choice of layout.
					initData();
				}
			},
			(TextView)dialog.findViewById(R.id.tvTitle), getString(R.string.removeAds)
		);
		
		ColorController.setTintColor(activity, btCopy);
		ColorController.setTintColor(activity, btShare);
		ColorController.setTintColor(activity, btConfirmRemoveAds);
	}
	
	private void initData() 
	{
		// Without a connection only a toast appears, and the views keep their previous state.
		if(NetworkUtils.isInternetConnected(activity))
		{
			final ActionSheetProcessing actionSheetProcessing = new ActionSheetProcessing(activity);
			// Non-cancelable, so the user cannot act on stale views while the request runs. It is
			// closed on the UI thread before the reply is parsed.
			actionSheetProcessing.setCancelable(false);
			actionSheetProcessing.show();
			new Thread(new Runnable() 
			{
				@Override
				public void run() 
				{
					// The form body carries only the device's Android ID; confirmRemoveAds sends
					// the same body.
					String data = "inviteSenderId=" + DeviceUtils.getAndroidId(activity);
					final JSONObject jsonObject = APIConnector.post(activity, "http://sdk-server.example/dev/api/v11/remove_ads/check.php", data);
					activity.runOnUiThread(new Runnable()
					{
						@Override
						public void run() 
						{
							actionSheetProcessing.close();
							parseJson(jsonObject);
						}
					});
				}
			}).start();
		}
		else
		{
			ToastController.toastErrorInternet(activity);
		}
	}
	
	/**
	 * A null object counts as a connection failure. A non-success status hides the body and toasts
	 * the server's message. On success the body is shown before the fields are read.
	 */
	private void parseJson(JSONObject jsonObject)
	{
		if(jsonObject != null)
		{
			if(JSONUtils.isStatusSuccess(jsonObject))
			{
				dialog.findViewById(R.id.llBody).setVisibility(View.VISIBLE);
				try 
				{
					// All four fields are read before the switch. A reply missing any of them,
					// even one the chosen case ignores, lands in the catch and hides the body.
					int type = jsonObject.getInt("type");
					String message = jsonObject.getString("message");
					String url = jsonObject.getString("url");
					String progress = jsonObject.getString("progress");
					
					// Type 1 shows the link with copy, share and progress. Type 2 shows the
					// confirm button while ads are still on, and otherwise the link with a success
					// message. Any other type leaves the body visible with its views unchanged.
					switch (type) 
					{
						case 1:
							tvMessage.setText(message);
							etURL.setText(url);
							tvProgress.setText(progress);
							
							etURL.setVisibility(View.VISIBLE);
							btCopy.setVisibility(View.VISIBLE);
							btShare.setVisibility(View.VISIBLE);
							btConfirmRemoveAds.setVisibility(View.GONE);
							tvProgress.setVisibility(View.VISIBLE);
							break;

						case 2:
							// The local setting decides here: once ads are off on this device, the
							// same type-2 reply shows the messageSuccess text instead of the
							// confirm button.
							if(AppSettings.enableShowAds(activity))
							{
								tvMessage.setText(message);
								etURL.setVisibility(View.GONE);
								btCopy.setVisibility(View.GONE);
								btShare.setVisibility(View.GONE);
								btConfirmRemoveAds.setVisibility(View.VISIBLE);
								tvProgress.setVisibility(View.GONE);
							}
							else
							{
								// messageSuccess is read only on this path, so a reply without it
								// fails just this branch.
								tvMessage.setText(jsonObject.getString("messageSuccess"));
								etURL.setText(url);
								tvProgress.setText(progress);
								etURL.setVisibility(View.VISIBLE);
								btCopy.setVisibility(View.VISIBLE);
								btShare.setVisibility(View.VISIBLE);
								btConfirmRemoveAds.setVisibility(View.GONE);
								tvProgress.setVisibility(View.VISIBLE);
							}
							break;

						default:
							break;
					}
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
					dialog.findViewById(R.id.llBody).setVisibility(View.GONE);
					ToastController.toastShort(activity, e.getMessage());
				}
			}
			else
			{
				dialog.findViewById(R.id.llBody).setVisibility(View.GONE);
				ToastController.toastShort(activity, JSONUtils.getMessage(jsonObject));
			}
		}
		else
		{
			ToastController.toastErrorConnect(activity);
		}
	}

	private void initListener() 
	{
		btCopy.setOnClickListener(this);
		btShare.setOnClickListener(this);
		btConfirmRemoveAds.setOnClickListener(this);
	}
	
	/**
	 * Follows the same blocking request pattern as initData, against the confirm endpoint.
	 */
	private void confirmRemoveAds() 
	{
		if(NetworkUtils.isInternetConnected(activity))
		{
			final ActionSheetProcessing actionSheetProcessing = new ActionSheetProcessing(activity);
			actionSheetProcessing.setCancelable(false);
			actionSheetProcessing.show();
			new Thread(new Runnable() 
			{
				@Override
				public void run() 
				{
					String data = "inviteSenderId=" + DeviceUtils.getAndroidId(activity);
					final JSONObject jsonObject = APIConnector.post(activity, "http://sdk-server.example/dev/api/v11/remove_ads/confirm.php", data);
					activity.runOnUiThread(new Runnable()
					{
						@Override
						public void run() 
						{
							actionSheetProcessing.close();
							
							if(jsonObject != null)
							{
								if(JSONUtils.isStatusSuccess(jsonObject))
								{
									// The setting is written before the restart, so the relaunched
									// activity already reads ads as disabled.
									AppSettings.disableShowAds(activity);
									activity.finish();
									// The package's launch intent with CLEAR_TOP starts the app
									// again after this activity finishes.
									Intent i = activity.getPackageManager().getLaunchIntentForPackage(activity.getBaseContext().getPackageName());
									i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									activity.startActivity(i);
								}
								else
								{
									ToastController.toastShort(activity, JSONUtils.getMessage(jsonObject));
								}
							}
							else
							{
								ToastController.toastErrorConnect(activity);
							}
						}
					});
				}
			}).start();
		}
		else
		{
			ToastController.toastErrorInternet(activity);
		}
	}

	@Override
	public void onClick(View v) 
	{
		// Buttons are dispatched by view id; copy and share both use the current text of the URL
		// field.
		if(v.getId() == R.id.btCopy)
		{
			ClipboardController.copy(activity, etURL.getText().toString());			
		}
		else if(v.getId() == R.id.btShare)
		{
			IntentController.shareText(activity, etURL.getText().toString());
		}
		else if(v.getId() == R.id.btConfirmRemoveAds)
		{
			// Removal restarts the app, so a confirmation sheet comes before any request is sent.
			ActionSheet actionSheet = new ActionSheet(activity);
			actionSheet.setTitle(getString(R.string.confirmRestart));
			actionSheet.addActionOk
			(
				new OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						confirmRemoveAds();
					}
				}
			);
			actionSheet.show();
		}
	}
	
	private void initAdmob() 
	{
		adView = (AdView) dialog.findViewById(R.id.adView);
		adView.setAdListener
		(
			new AdListener() 
			{
				@Override
				public void onAdLoaded() 
				{
					adView.setVisibility(View.VISIBLE);
				}
			}
		);
		com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}
	
	@Override
	public void onResume()
	{
		// A new ad request is made on every resume while ads are enabled.
		if(AppSettings.enableShowAds(activity))
		{
			initAdmob();
			if(adView != null)
				adView.resume();
		}
		super.onResume();
	}
	
	@Override
	public void onPause() 
	{
		if(AppSettings.enableShowAds(activity))
		{
			// The null check covers a pause that arrives before any resume has created the view.
			if(adView != null)
				adView.pause();
		}
		super.onPause();
	}
	
	@Override
	public void onDestroy() 
	{
		if(AppSettings.enableShowAds(activity))
		{
			if(adView != null)
				adView.destroy();
		}
		super.onDestroy();
	}
}
