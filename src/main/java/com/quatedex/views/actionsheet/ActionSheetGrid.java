/*
 * Builds a bottom-anchored action sheet from one inflated layout: icon tiles go into a flow
 * layout, and text rows go into a title strip and an action list. show() then wraps the whole
 * content in a new full-width dialog. The setters only record flags or append rows, so they must
 * run before show(), which reads the flags and adds the cancel row last. Each row's click runs the
 * caller's handler, plays a click animation and dismisses the current dialog. Every way the dialog
 * closes ends in the optional dismiss listener.
 */
package com.quatedex.views.actionsheet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatedex.R;
import com.quatedex.controller.AnimationController;
import com.quatedex.controller.PhotoDownloaderController;
import com.quatedex.settings.AppSettings;
import com.quatedex.utils.DialogUtils;
import com.quatedex.utils.TextUtils;
import com.quatedex.views.FlowLayout;

@SuppressLint("InflateParams")
public class ActionSheetGrid {

    private LinearLayout llTitle;
    private LinearLayout llAction;
    private Activity activity;
    /**
     * Assigned only in show(). The click listeners read it at click time, so rows can be built
     * before any dialog exists, but dismiss() does nothing until show() has run.
     */
    private Dialog dialog;
    /**
     * Inflated once in the constructor and reused by every show(), so rows added before an earlier
     * show() are still there in later dialogs.
     */
    private View contentView;
    private FlowLayout flowLayout;
    private boolean hideCancelButton = false;
    private boolean isCancelable = true;
    /**
     * Empty means show() labels the cancel row with the cancel string; the check goes through
     * TextUtils.isStringNull.
     */
    private String buttonCancelText = "";
    /**
     * Point at the row created by the latest setTitle or setMessage call. They stay null until
     * then, so updateTitle and updateMessage throw a NullPointerException if called first.
     */
    public TextView tvTitle, tvMessage;
    private OnDismissActionSheetListener onDismissActionSheetListener;

    public interface OnDismissActionSheetListener {
        void onDismissActionSheet();
    }

    public ActionSheetGrid(Activity activity) {
        this.activity = activity;
        this.hideCancelButton = false;
        this.isCancelable = true;
        contentView = LayoutInflater.from(activity).inflate(R.layout.action_sheet_parent_grid, null);
        flowLayout = (FlowLayout) contentView.findViewById(R.id.flowLayout);
        llTitle = (LinearLayout) contentView.findViewById(R.id.llTitle);
        llAction = (LinearLayout) contentView.findViewById(R.id.llAction);
        // The three containers take the app color, so the sheet matches the current theme setting.
        contentView.findViewById(R.id.rlAction).setBackgroundColor(AppSettings.getAppColor(activity));
        llTitle.setBackgroundColor(AppSettings.getAppColor(activity));
        llAction.setBackgroundColor(AppSettings.getAppColor(activity));
    }

    public void setCancelable(boolean cancelable) {
        isCancelable = cancelable;
    }

    public void hideCancelButton() {
        hideCancelButton = true;
    }

    public void setButtonCancelText(String text) {
        buttonCancelText = text;
    }

    public void setButtonCancelToClose() {
        buttonCancelText = activity.getString(R.string.close);
    }

    /**
     * Only changes the cancel row's label, and only from the next show() on; the row still just
     * closes the sheet when tapped.
     */
    public void setProcessing() {
        buttonCancelText = activity.getString(R.string.processing);
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Each call appends another bold row to the title strip, and tvTitle then refers only to the
     * newest one.
     */
    public void setTitle(String title) {
        ViewGroup view = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.action_sheet_child_button, null);
        tvTitle = (TextView) view.findViewById(R.id.tv);
        tvTitle.setTypeface(null, Typeface.BOLD);
        tvTitle.setText(title);
        llTitle.addView(view);
    }

    public void updateTitle(String title) {
        tvTitle.setText(title);
    }

    public void setMessage(String msg) {
        ViewGroup view = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.action_sheet_child_button, null);
        tvMessage = (TextView) view.findViewById(R.id.tv);
        tvMessage.setText(msg);
        llTitle.addView(view);
    }

    public void updateMessage(String msg) {
        tvMessage.setText(msg);
    }

    public void setOnDismissActionSheetListener(OnDismissActionSheetListener onDismissActionSheetListener) {
        this.onDismissActionSheetListener = onDismissActionSheetListener;
    }

    /**
     * Icon tiles go into the flow layout, in call order. The label is made visible only when the
     * title is not null or empty by TextUtils.isStringNull.
     */
    public void addAction(int icon, String title, final View.OnClickListener handler) {
        ViewGroup view = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.action_sheet_child_image, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv);
        PhotoDownloaderController.loadPhotoCenterCrop(activity, icon, iv, true);
        if (!TextUtils.isStringNull(title)) {
            TextView tv = (TextView) view.findViewById(R.id.tv);
            tv.setVisibility(View.VISIBLE);
            tv.setText(title);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's handler runs before the dismissal is requested, so it sees the
                // sheet still open.
                handler.onClick(v);
                AnimationController.setAnimationClick(v);
                dialog.dismiss();
            }
        });
        flowLayout.addView(view);
    }

    /**
     * With isEnable false the tile gets no click listener and only its icon is greyed; the label
     * keeps its normal color.
     */
    public void addAction(int icon, String title, final View.OnClickListener handler, boolean isEnable) {
        ViewGroup view = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.action_sheet_child_image, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv);
        PhotoDownloaderController.loadPhotoCenterCrop(activity, icon, iv, true);
        if (!TextUtils.isStringNull(title)) {
            TextView tv = (TextView) view.findViewById(R.id.tv);
            tv.setVisibility(View.VISIBLE);
            tv.setText(title);
        }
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
            ColorMatrix matrix = new ColorMatrix();
            // A saturation of 0 turns every icon pixel into its gray equivalent.
            matrix.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            iv.setColorFilter(filter);
        }
        flowLayout.addView(view);
    }

    /**
     * Text actions are appended to the action list, so they appear above the cancel row that
     * show() adds after them.
     */
    public void addAction(String actionStr, final View.OnClickListener handler) {
        ViewGroup view = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.action_sheet_child_button, null);
        TextView actionView = (TextView) view.findViewById(R.id.tv);
        actionView.setText(actionStr);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.onClick(v);
                AnimationController.setAnimationClick(v);
                dialog.dismiss();
            }
        });
        llAction.addView(view);
    }

    /**
     * Same as the text addAction, with the label fixed to the localized ok string.
     */
    public void addActionOk(final View.OnClickListener handler) {
        ViewGroup view = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.action_sheet_child_button, null);
        TextView tv = (TextView) view.findViewById(R.id.tv);
        tv.setText(activity.getString(R.string.ok));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.onClick(v);
                AnimationController.setAnimationClick(v);
                dialog.dismiss();
            }
        });
        llAction.addView(view);
    }

    public void show() {
        // A second show() takes the content back from the first dialog and drops the cancel row
        // that the first one added.
        if (contentView.getParent() != null) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
            if (!hideCancelButton) {
                // Assumes the cancel row added by the previous show() is still the last child of
                // the action list.
                llAction.removeViewAt(llAction.getChildCount() - 1);
            }
        }
        if (!hideCancelButton) {
            ViewGroup view = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.action_sheet_child_button, null);
            TextView tv = (TextView) view.findViewById(R.id.tv);
            // An empty or null buttonCancelText falls back to the cancel string; text set through
            // setButtonCancelToClose or setProcessing replaces it.
            tv.setText(TextUtils.isStringNull(buttonCancelText) ? activity.getString(R.string.cancel) : buttonCancelText);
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
        // The height is the display height minus the top of the visible frame. For example, 1920 −
        // 72 = 1848, so the dialog fills the screen below the status bar.
        dialog.getWindow().getAttributes().height = metrics.heightPixels - rect.top;
        // When false, the back key does not close the sheet and the backdrop below gets no tap
        // listener, so only a row or dismiss() can close it.
        dialog.setCancelable(isCancelable);
        if (isCancelable) {
            contentView.findViewById(R.id.rlParent).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        // Fires for every close: action rows, the cancel row, the backdrop, the back key and
        // dismiss().
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (onDismissActionSheetListener != null) {
                    onDismissActionSheetListener.onDismissActionSheet();
                }
            }
        });
        dialog.show();
    }

}
