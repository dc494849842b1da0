/*
 * Shows a top-anchored sheet with one text field, a confirm row and a cancel row, and passes the
 * typed text to a callback when the confirm row is tapped. The setters record options, except
 * setTitle, which appends a row at once. show() builds the rows from those options, so options
 * must be set before it. The dialog is kept in a static field shared by every instance, so the
 * backdrop tap, the rows and the static dismiss() all close whichever sheet was shown last. With
 * null checking on, a text watcher keeps the confirm row disabled while the field is empty.
 */
package com.quatedex.views.actionsheet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatedex.R;
import com.quatedex.controller.AnimationController;
import com.quatedex.controller.KeyboardController;
import com.quatedex.settings.AppSettings;
import com.quatedex.utils.DialogUtils;
import com.quatedex.utils.TextUtils;

@SuppressLint("InflateParams")
public class ActionSheetInput {
    private LinearLayout llAction;
    private Activity activity;
    /**
     * Static, so all instances share it, and each show() overwrites it with its own dialog.
     */
    private static Dialog mDialog;
    private View mContentView;
    private String hint = "";
    private String actionName = "";
    private String defaultText = "";
    /**
     * When true, the confirm row starts disabled and is enabled only while the field holds
     * non-empty text.
     */
    private boolean enableCheckNull = true;
    private TextView tvAction;
    private ViewGroup vAction;
    private boolean isInputTypeNumber = false;
    private boolean isInputTypePassword = false;
    private int maxLines = 5;
    private InputFilter[] inputFilter = null;
    private boolean selectAllOnFocus = false;
    private OnClickOkListener onClickOkListener;
    private OnDismissActionSheetInputListener mOnDismissActionSheetInputListener;

    public interface OnClickOkListener {

        void onClickOk(String valueStr);

    }

    public interface OnDismissActionSheetInputListener {

        void onDismiss();

    }

    public ActionSheetInput(Activity activity) {
        this.activity = activity;
        this.mContentView = LayoutInflater.from(activity).inflate(R.layout.action_sheet_parent_top, null);
        llAction = (LinearLayout) mContentView.findViewById(R.id.llAction);
        llAction.setBackgroundColor(AppSettings.getAppColor(activity));
        // The backdrop closes the shared static dialog, which is the most recently shown one.
        mContentView.findViewById(R.id.rlParent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    /**
     * Appends the title row at once, so call this before show() to keep the title above the input,
     * confirm and cancel rows.
     */
    public void setTitle(String title) {
        ViewGroup view = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.action_sheet_child_button, null);
        TextView tv = (TextView) view.findViewById(R.id.tv);
        tv.setTypeface(null, Typeface.BOLD);
        tv.setText(title);
        llAction.addView(view);
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setDefaultText(String defaultText) {
        this.defaultText = defaultText;
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    /**
     * If both number and password are set, show() applies only the number type.
     */
    public void setInputTypeNumber() {
        isInputTypeNumber = true;
    }

    public void setInputTypePassword() {
        isInputTypePassword = true;
    }

    public void setInputFilter(InputFilter[] inputFilter) {
        this.inputFilter = inputFilter;
    }

    public void setCheckNull(boolean enableCheckNull) {
        this.enableCheckNull = enableCheckNull;
    }

    public void setOnClickOkListener(OnClickOkListener onClickOkListener) {
        this.onClickOkListener = onClickOkListener;
    }

    public void setSelectAllOnFocus(boolean selectAllOnFocus) {
        this.selectAllOnFocus = selectAllOnFocus;
    }

    public void show() {
        // A second show() takes the content back from the first dialog and replaces the three rows
        // that the first one added.
        if (mContentView.getParent() != null) {
            ((ViewGroup) mContentView.getParent()).removeView(mContentView);
            // Removes the input, confirm and cancel rows of the previous show(), keeping any title
            // rows above them.
            llAction.removeViews(llAction.getChildCount() - 3, 3);
        }
        ViewGroup ve = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.action_sheet_child_input, null);
        final EditText et = (EditText) ve.findViewById(R.id.et);
        et.setHintTextColor(activity.getResources().getColor(R.color.whiteAlpha));
        et.setHint(hint);
        if (inputFilter != null) {
            et.setFilters(inputFilter);
        }
        if (isInputTypeNumber) {
            // The phone class gives a keyboard of digits and phone symbols.
            et.setInputType(InputType.TYPE_CLASS_PHONE);
        } else if (isInputTypePassword) {
            // The class and the password variation are combined so the typed text is masked.
            et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        et.setMaxLines(maxLines);
        llAction.addView(ve);

        vAction = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.action_sheet_child_button, null);
        tvAction = (TextView) vAction.findViewById(R.id.tv);
        // Uses the ok string unless a non-empty action name was set.
        tvAction.setText(TextUtils.isStringNull(actionName) ? activity.getString(R.string.ok) : actionName);
        llAction.addView(vAction);

        if (enableCheckNull) {
            setEnabledAction(false);
        }

        vAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationController.setAnimationClick(v);
                mDialog.dismiss();
                // The text is read when the tap happens. onClickOkListener must have been set, or
                // the tap throws a NullPointerException.
                onClickOkListener.onClickOk(et.getText().toString());
            }
        });

        ViewGroup vc = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.action_sheet_child_button, null);
        TextView tv = (TextView) vc.findViewById(R.id.tv);
        tv.setText(activity.getString(R.string.cancel));
        vc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationController.setAnimationClick(v);
                mDialog.dismiss();
            }
        });
        llAction.addView(vc);

        if (enableCheckNull) {
            TextWatcher tw = new TextWatcher() {
                public void afterTextChanged(Editable s) {
                }
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Empty or null text, as judged by TextUtils.isStringNull, disables the row;
                    // anything else enables it.
                    if (!TextUtils.isStringNull(et.getText().toString())) {
                        setEnabledAction(true);
                    } else {
                        setEnabledAction(false);
                    }
                }
            };
            // The watcher is attached before the default text is set, so a non-empty default
            // enables the confirm row right away.
            et.addTextChangedListener(tw);
        }

        // defaultText must not be null. The cursor goes to the end of the text the filters kept,
        // so a length of 5 gives selection 5, unless selectAllOnFocus selects the whole text
        // instead.
        et.setText(defaultText);
        et.setSelection(et.getText().length());
        if (selectAllOnFocus) {
            et.selectAll();
        }

        final DisplayMetrics metrics = new DisplayMetrics();
        Rect rect = new Rect();
        WindowManager windowManager = activity.getWindowManager();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        mDialog = DialogUtils.getNewDialogTransparent(activity, R.style.dialogAnimSlideDownUp);
        mDialog.setContentView(mContentView);
        mDialog.getWindow().setGravity(Gravity.TOP);
        mDialog.getWindow().getAttributes().width = metrics.widthPixels;
        // The height is the display height minus the top of the visible frame, the same as in the
        // grid sheet.
        mDialog.getWindow().getAttributes().height = metrics.heightPixels - rect.top;
        // Asks for the soft keyboard to be open as soon as the dialog shows.
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mOnDismissActionSheetInputListener != null) {
                    mOnDismissActionSheetInputListener.onDismiss();
                }
                // Hides the keyboard on every close, after the caller's dismiss listener has run.
                KeyboardController.hide(activity);
            }
        });

        mDialog.show();
    }

    /**
     * Enabling also restores the action label, which undoes setLoading's processing text. Needs
     * show() first, because tvAction and vAction are created there.
     */
    public void setEnabledAction(boolean enable) {
        if (enable) {
            tvAction.setText(TextUtils.isStringNull(actionName) ? activity.getString(R.string.ok) : actionName);
            tvAction.setTextColor(activity.getResources().getColor(R.color.white));
            vAction.setEnabled(true);
        } else {
            tvAction.setTextColor(activity.getResources().getColor(R.color.whiteAlpha));
            vAction.setEnabled(false);
        }
    }

    /**
     * Needs show() first. With null checking on, the next edit to the text calls setEnabledAction
     * and re-enables the row.
     */
    public void setLoading() {
        tvAction.setText(activity.getString(R.string.processing));
        tvAction.setTextColor(activity.getResources().getColor(R.color.whiteAlpha));
        vAction.setEnabled(false);
    }

    public void setOnDismissActionSheetInputListener(OnDismissActionSheetInputListener onDismissActionSheetInputListener) {
        this.mOnDismissActionSheetInputListener = onDismissActionSheetInputListener;
    }

    /**
     * Static: it closes the last shown sheet, whichever instance created it.
     */
    public static void dismiss() {
        if (mDialog != null)
            mDialog.dismiss();
    }

}
