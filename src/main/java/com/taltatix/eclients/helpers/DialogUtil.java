/*
 * Shows the app's modal alert dialogs from an Activity: a one-button box built from
 * custom_alert_box and a two-button box built from custom_dialog_box, both styled with Fira Sans
 * fonts from the assets. The shorter showMessage overloads and the error helpers fill in defaults
 * and funnel into these two builders. Each builder returns without showing anything when the
 * activity is null, finishing or destroyed. Button taps in both builders dismiss the dialog first
 * and then call the optional DialogInterface listener.
 */
package com.taltatix.eclients.helpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltatix.eclients.R;

import java.net.SocketException;

public class DialogUtil {
    /**
     * Picks the text from the exception type: a SocketException shows the no-connection string,
     * and any other exception, including null, shows the timeout string.
     */
    public static void showDefaultSystemErrorMessage(Activity activity, Exception e) {
        // This check runs before activity.getString, which could not run on a null activity.
        if (activity == null || isActivityFinished(activity)) return;
        if (e instanceof SocketException) {
            showMessage(activity, activity.getString(R.string.dialog_no_internect_connection));
        } else {
            showMessage(activity, activity.getString(R.string.dialog_request_timeout));
        }
    }

    public static void showDefaultRequestErrorMessage(Activity activity) {
        // The text is a fixed French literal, not a string resource, so it stays the same whatever
        // the device language; it is also the fallback used when showMessage receives a null
        // message.
        showMessage(activity, "Une erreur est survenue. Veuillez réessayer dans quelques instants.");
    }

    /**
     * ServerError builds the text from the command, the server message and the HTTP code; if it
     * returns null, showMessage falls back to the generic error text.
     */
    public static void showRequestErrorMessage(Activity activity, String command, String message, int httpErrorCode) {
        showMessage(activity,
                ServerError.getErrorMessage(activity,
                        command,
                        message,
                        httpErrorCode));
    }

    /**
     * showMessage is not given any command
     *
     * @param activity Activity.
     * @param message  String.
     */
    public static void showMessage(Activity activity, String message) {
        // A null message is replaced by the generic error text. That call passes a non-null
        // literal back into this method, so the recursion stops after one step.
        if (message == null) {
            DialogUtil.showDefaultRequestErrorMessage(activity);
            return;
        }
        // Passing no title hides the title view in the one-button box.
        DialogUtil.showMessage(activity, null, message);
    }

    public static void showMessage(Activity activity, String title, String message) {
        // With no listener, the OK button only closes the dialog.
        DialogUtil.showMessage(activity, title, message, null);
    }

    /**
     * Builds the one-button box. Only outside touches are blocked, so the back key can still
     * cancel it without calling the listener. When message is null, the message view keeps
     * whatever text the layout gives it.
     */
    public static void showMessage(Activity activity, String title, String message, DialogInterface.OnClickListener listener) {
        if (activity == null || isActivityFinished(activity)) return;
        {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_alert_box);
            dialog.setCanceledOnTouchOutside(false);

            TextView titleTextView = (TextView) dialog.findViewById(R.id.dialog_title);

            TextView messageTextView = (TextView) dialog.findViewById(R.id.message);
            Button okButton = (Button) dialog.findViewById(R.id.btn_ok);

            if (title != null) {
                titleTextView.setText(title);
            } else {
                titleTextView.setVisibility(View.GONE);
            }

            if (message != null) {
                messageTextView.setText(message);
            }

            // The dialog is dismissed before the listener runs. The listener then receives the OK
            // button's view id as its which argument, not a DialogInterface button constant.
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onClick(dialog, okButton.getId());
                    }
                }
            });

            // The fonts are loaded from assets on every call, so the file names must match the
            // files under assets/fonts or createFromAsset throws.
            Typeface tfRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/FiraSans-Regular.otf");
            Typeface tfLight = Typeface.createFromAsset(activity.getAssets(), "fonts/FiraSans-Light.otf");
            Typeface tfBold = Typeface.createFromAsset(activity.getAssets(), "fonts/FiraSans-Bold.otf");

            titleTextView.setTypeface(tfRegular);
            messageTextView.setTypeface(tfLight);
            okButton.setTypeface(tfBold);

            dialog.show();
        }
    }

    public static void showMessage(Activity activity,
                                   String title,
                                   String message,
                                   DialogInterface.OnClickListener positiveButtonOnClickListener,
                                   DialogInterface.OnClickListener negativeButtonOnClickListener) {
        // Uses the confirm and cancel string resources as button labels. The activity must be
        // non-null here, because getString runs before the null check in the full overload.
        DialogUtil.showMessage(
                activity,
                title,
                message,
                activity.getString(R.string.btn_common_confirm),
                positiveButtonOnClickListener,
                activity.getString(R.string.btn_common_cancel),
                negativeButtonOnClickListener);
    }

    public static void showMessage(Activity activity,
                                   String title,
                                   String message,
                                   String positiveButton,
                                   DialogInterface.OnClickListener positiveButtonOnClickListener,
                                   String negativeButton,
                                   DialogInterface.OnClickListener negativeButtonOnClickListener) {
        // No title icon is passed, so the image view is hidden.
        DialogUtil.showMessage(
                activity,
                title,
                message,
                positiveButton,
                positiveButtonOnClickListener,
                negativeButton,
                negativeButtonOnClickListener,
                null);
    }

    /**
     * Builds the two-button box. setCancelable(false) blocks both the back key and outside
     * touches, so the dialog closes only through its buttons. A null title, message or icon hides
     * its view, and a null button label keeps the layout's text.
     */
    public static void showMessage(final Activity activity,
                                   String title,
                                   String message,
                                   String positiveButton,
                                   final DialogInterface.OnClickListener positiveButtonOnClickListener,
                                   String negativeButton,
                                   final DialogInterface.OnClickListener negativeButtonOnClickListener,
                                   Drawable titleIcon) {
        if (activity == null || isActivityFinished(activity)) return;
        {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_dialog_box);
            dialog.setCancelable(false);

            ImageView imageView = dialog.findViewById(R.id.imageView);
            TextView titleTextView = (TextView) dialog.findViewById(R.id.dialog_title);
            TextView messageTextView = (TextView) dialog.findViewById(R.id.message);
            Button positiveButton1 = dialog.findViewById(R.id.btn_ok);
            Button negativeButton1 = dialog.findViewById(R.id.btn_cancel);

            if (titleIcon != null) {
                imageView.setImageDrawable(titleIcon);
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }

            if (title != null) {
                titleTextView.setText(title);
            } else {
                titleTextView.setVisibility(View.GONE);
            }

            if (message != null) {
                messageTextView.setText(message);
            } else {
                messageTextView.setVisibility(View.GONE);
            }

            if (positiveButton != null) {
                positiveButton1.setText(positiveButton);
            }
            if (negativeButton != null) {
                negativeButton1.setText(negativeButton);
            }
            // Each button dismisses the dialog first and then calls its own listener with that
            // button's view id. A null listener makes the button a plain close.
            positiveButton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                    if (positiveButtonOnClickListener != null) {
                        positiveButtonOnClickListener.onClick(dialog, positiveButton1.getId());
                    }
                }
            });

            negativeButton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                    if (negativeButtonOnClickListener != null) {
                        negativeButtonOnClickListener.onClick(dialog, negativeButton1.getId());
                    }
                }
            });
            Typeface tfRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/FiraSans-Regular.otf");
            Typeface tfLight = Typeface.createFromAsset(activity.getAssets(), "fonts/FiraSans-Light.otf");
            Typeface tfBold = Typeface.createFromAsset(activity.getAssets(), "fonts/FiraSans-Bold.otf");

            titleTextView.setTypeface(tfRegular);
            messageTextView.setTypeface(tfLight);
            positiveButton1.setTypeface(tfBold);
            negativeButton1.setTypeface(tfBold);
            dialog.show();
        }
    }

    /**
     * Returns a new listener on each call that dismisses whichever dialog it is given.
     */
    public static DialogInterface.OnClickListener defaultDismiss() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        };
    }

    /**
     * isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older devices rely on isFinishing
     * alone. Every builder calls this check, so no dialog is shown over an activity that is going
     * away.
     */
    public static boolean isActivityFinished(final Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return activity.isFinishing() || activity.isDestroyed();
        } else {
            return activity.isFinishing();
        }
    }
}
