/*
 * Sets up an activity's header bar: a left icon button, an optional right icon button and a title,
 * with colors taken from the app's settings. The setupUIParent overloads paint the header
 * background through ColorController. The setupUIParentTransparent overloads leave the background
 * alone; the first of them tints the icons and colors the title with the app color instead.
 * Overloads without a title argument show the app name. confirmFullScreen asks the user to confirm
 * a full-screen toggle and, on OK, saves the flipped setting and relaunches the app.
 */
package com.quatedex.controller;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatedex.R;
import com.quatedex.settings.AppSettings;
import com.quatedex.utils.AppUtils;
import com.quatedex.views.actionsheet.ActionSheet;

public class UIController
{
    // setup ui activity
    public static void setupUIParent( final Activity activity,
                                      View headerView,
                                      ImageView ivLeft,
                                      int iconLeft,
                                      View.OnClickListener onClickLeft,
                                      TextView tvTitle
                                                      )
    {
        // The header background comes from ColorController rather than from a color passed in, so
        // screens set up this way share one color source.
        ColorController.setBackgroundColor( activity, headerView );
        ivLeft.setImageResource( iconLeft );
        ivLeft.setOnClickListener( onClickLeft );

        // No title argument is passed here, so the title falls back to the app name from AppUtils.
        tvTitle.setText( AppUtils.getAppName( activity ) );
    }

    // setup ui activity
    public static void setupUIParent( final Activity activity,
                                      View headerView,
                                      ImageView ivLeft,
                                      int iconLeft,
                                      View.OnClickListener onClickLeft,
                                      TextView tvTitle,
                                      String title
    )
    {
        ColorController.setBackgroundColor( activity, headerView );
        ivLeft.setImageResource( iconLeft );
        ivLeft.setOnClickListener( onClickLeft );

        tvTitle.setText( title );
    }

    // setup ui activity
    public static void setupUIParent( final Activity activity,
                                      View headerView,
                                      ImageView ivLeft,
                                      int iconLeft,
                                      View.OnClickListener onClickleft,
                                      ImageView ivRight,
                                      int iconRight,
                                      View.OnClickListener onClickRight,
                                      TextView tvTitle
                                                      )
    {
        // Two-button variant: each icon gets its own resource and click listener, and the title is
        // again the app name.
        ColorController.setBackgroundColor( activity, headerView );
        ivLeft.setImageResource( iconLeft );
        ivLeft.setOnClickListener( onClickleft );

        ivRight.setImageResource( iconRight );
        ivRight.setOnClickListener( onClickRight );

        tvTitle.setText( AppUtils.getAppName( activity ) );
    }

    // setup ui activity
    public static void setupUIParentTransparent( final Activity activity,
                                                 View headerView,
                                                 ImageView ivLeft,
                                                 int iconLeft,
                                                 View.OnClickListener onClickleft,
                                                 ImageView ivRight,
                                                 int iconRight,
                                                 View.OnClickListener onClickRight,
                                                 TextView tvTitle
    )
    {
        // The transparent header keeps its own background. Instead, both icons are tinted and the
        // title is colored with the app color, so the header's color comes only from its
        // foreground elements.
        ColorController.setTintColor( activity, ivLeft );

        ivLeft.setImageResource( iconLeft );
        ivLeft.setOnClickListener( onClickleft );

        ColorController.setTintColor( activity, ivRight );

        ivRight.setImageResource( iconRight );
        ivRight.setOnClickListener( onClickRight );

        tvTitle.setText( AppUtils.getAppName( activity ) );
        tvTitle.setTextColor( AppSettings.getAppColor( activity ) );
    }

    // setup ui activity
    public static void setupUIParentTransparent( final Activity activity,
                                                 View headerView,
                                                 ImageView ivLeft,
                                                 int iconLeft,
                                                 View.OnClickListener onClickleft,
                                                 TextView tvTitle,
                                                 String title
    )
    {
        // This transparent variant applies no color at all: it sets only the left icon, its
        // listener and the given title.
        ivLeft.setImageResource( iconLeft );
        ivLeft.setOnClickListener( onClickleft );

        tvTitle.setText( title );
    }

    // setup ui activity
    public static void setupUIParent( final Activity activity,
                                      View headerView,
                                      ImageView ivLeft,
                                      int iconLeft,
                                      View.OnClickListener onClickleft,
                                      ImageView ivRight,
                                      int iconRight,
                                      View.OnClickListener onClickRight,
                                      TextView tvTitle,
                                      String title
    )
    {
        ColorController.setBackgroundColor( activity, headerView );
        ivLeft.setImageResource( iconLeft );
        ivLeft.setOnClickListener( onClickleft );

        ivRight.setImageResource( iconRight );
        ivRight.setOnClickListener( onClickRight );

        tvTitle.setText( title );
    }

    // confirm full screen
    public static void confirmFullScreen( final Activity activity )
    {
        // pop up action sheet
        ActionSheet actionSheet = new ActionSheet( activity );
        // The sheet explains that the change needs a restart. Only an OK action is added, so the
        // setting changes only when that action is tapped.
        actionSheet.setTitle( activity.getString( R.string.fullScreen ) );
        actionSheet.setMessage( activity.getString( R.string.confirmRestart ) );

        // action ok
        actionSheet.addAction( activity.getString( android.R.string.ok ), new View.OnClickListener()
        {
            // On OK the stored flag is flipped from its current value, so the same sheet turns
            // full screen either on or off. The flag is saved before the restart so that the
            // relaunched activity reads the new value.
            @Override
            public void onClick( View v )
            {
                // save app to full screen
                AppSettings.saveFullScreen( activity, !AppSettings.isFullScreen( activity ) );
                // finish activity
                activity.finish();
                // open activity
                Intent i = activity.getPackageManager().getLaunchIntentForPackage( activity.getBaseContext().getPackageName() );
                // The launch intent reopens the app's entry activity. FLAG_ACTIVITY_CLEAR_TOP
                // clears any activities above it if it is already in the task, so the relaunch
                // starts from that activity.
                i.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                activity.startActivity( i );
            }
        } );

        actionSheet.show();
    }


}
