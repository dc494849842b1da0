package com.quatedex.views.actionsheet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatedex.R;
import com.quatedex.controller.AnimationController;
import com.quatedex.settings.AppSettings;
import com.quatedex.utils.DialogUtils;

/**
 * A sheet pinned to the bottom of the screen: title and message rows, then a column of text
 * actions. Configure it with the setters and the addAction calls, then call show(), which adds the
 * cancel button and creates the dialog. The dialog belongs to this instance, so a handler may open
 * another sheet while this one closes.
 */
@SuppressLint("InflateParams")
public class ActionSheet {

    private LinearLayout llAction;
    private Activity activity;
    private Dialog dialog;
    private View contentView;
    private boolean hideCancelButton = false;
    private boolean isCancelable = true;
    private TextView tvTitle;

    public ActionSheet(Activity activity) {
        this.activity = activity;
        contentView = LayoutInflater.from(activity).inflate(R.layout.action_sheet_parent_bottom, null);
        llAction = (LinearLayout) contentView.findViewById(R.id.llAction);
        llAction.setBackgroundColor(AppSettings.getAppColor(activity));
    }

    public void setCancelable(boolean cancelable) {
        isCancelable = cancelable;
    }

    public void hideCancelButton() {
        hideCancelButton = true;
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Rows are added in call order. updateTitle writes to the row made by the last call.
     */
    public void setTitle(String title) {
        ViewGroup view = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.action_sheet_child_button, null);
        tvTitle = (TextView) view.findViewById(R.id.tv);
        tvTitle.setTypeface(null, Typeface.BOLD);
        tvTitle.setText(title);
        llAction.addView(view);
    }

    public void updateTitle(String title) {
        tvTitle.setText(title);
    }

    public void setMessage(String msg) {
        ViewGroup view = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.action_sheet_child_button, null);
        TextView tvMessage = (TextView) view.findViewById(R.id.tv);
        tvMessage.setText(msg);
        llAction.addView(view);
    }

    /**
     * Adds a view of the caller's (such as the colour picker) as the next row.
     */
    public void addView(View view) {
        llAction.addView(view);
    }

    /**
     * handler runs before the click animation and the dismissal.
     */
    public void addAction(String actionStr, final View.OnClickListener handler) {
        addAction(actionStr, handler, true);
    }

    /**
     * A disabled action is drawn faded and gets no click listener.
     */
    public void addAction(String actionStr, final View.OnClickListener handler, boolean isEnable) {
        ViewGroup view = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.action_sheet_child_button, null);
        TextView actionView = (TextView) view.findViewById(R.id.tv);
        actionView.setText(actionStr);
        if (isEnable) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.onClick(v);
                    AnimationController.setAnimationClick(v);
                    dialog.dismiss();
                }
            });
        } else {
            actionView.setTextColor(activity.getResources().getColor(R.color.whiteAlpha));
        }
        llAction.addView(view);
    }

    public void addActionOk(final View.OnClickListener handler) {
        addAction(activity.getString(R.string.ok), handler, true);
    }

    /**
     * The cancel button is added here, below every action. hideCancelButton and setCancelable must
     * therefore be called before show().
     */
    public void show() {
        // A second show() takes the content back from the first dialog and drops the cancel row
        // that the first one added.
        if (contentView.getParent() != null) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
            if (!hideCancelButton) {
                llAction.removeViewAt(llAction.getChildCount() - 1);
            }
        }
        if (!hideCancelButton) {
            ViewGroup view = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.action_sheet_child_button, null);
            TextView tv = (TextView) view.findViewById(R.id.tv);
            tv.setText(activity.getString(R.string.cancel));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnimationController.setAnimationClick(v);
                    dialog.dismiss();
                }
            });
            llAction.addView(view);
        }

        final DisplayMetrics metrics = new DisplayMetrics();
        final Rect rect = new Rect();
        WindowManager windowManager = activity.getWindowManager();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        dialog = DialogUtils.getNewDialogTransparent(activity, R.style.dialogAnimSlideUpDown);
        dialog.setContentView(contentView);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().getAttributes().width = metrics.widthPixels;
        dialog.getWindow().getAttributes().height = metrics.heightPixels - rect.top;
        dialog.setCancelable(isCancelable);
        if (isCancelable) {
            contentView.findViewById(R.id.rlParent).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        dialog.show();
    }

}
