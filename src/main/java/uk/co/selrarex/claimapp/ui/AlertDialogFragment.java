/*
 * Builds a two-button alert dialog from a title, message and button labels kept in the fragment's
 * argument Bundle, and reports a positive click to an optional callback. Callers use create for
 * the default labels and token, or newInstance to choose their own. Both store the texts in the
 * arguments and the callback in a field. onCreateDialog reads the arguments back when the dialog
 * is built.
 */
package uk.co.selrarex.claimapp.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class AlertDialogFragment extends DialogFragment {

    /**
     * Callback for the positive button; when one is set, it gets the click instead of the fragment
     * dismissing itself.
     */
    public interface ActionAlertDialog {
        void onPostivieButtonClick();
    }

    private static final String KEY_TITLE = "title";

    private static final String KEY_MESSAGE = "message";

    private static final String KEY_TOKEN = "token";

    private static final String KEY_OK_BTN = "okName";

    private static final String KEY_CANCEL_BTN = "cancelName";

    private static final String DEFAULT_OK_NAME = "Ok";

    private static final String DEFAULT_CANCEL_NAME = "Cancel";

    /**
     * Token stored by create; callers of newInstance pass their own.
     */
    private static final int DEFAULT_TOKEN = 0;

    /**
     * Set by newInstance directly on the instance, unlike the texts, which go through the
     * arguments Bundle.
     */
    private ActionAlertDialog listener;

    public static final AlertDialogFragment create(final String title,
            final String message, final ActionAlertDialog listener) {
        // create gives the labels "Ok" and "Cancel" and token 0.
        return newInstance(title, message, DEFAULT_TOKEN, DEFAULT_OK_NAME, DEFAULT_CANCEL_NAME, listener);
    }

    public static AlertDialogFragment newInstance(final String title,
            final String msg, final int token, final String okName,
            final String cancelName, final ActionAlertDialog listener) {
        final AlertDialogFragment dialog = new AlertDialogFragment();
        final Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putString(KEY_MESSAGE, msg);
        args.putInt(KEY_TOKEN, token);
        args.putString(KEY_OK_BTN, okName);
        args.putString(KEY_CANCEL_BTN, cancelName);
        dialog.setArguments(args);
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Bundle args = getArguments();
        final AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity());
        builder.setTitle(args.getString(KEY_TITLE));
        builder.setMessage(args.getString(KEY_MESSAGE))
                .setPositiveButton(args.getString(KEY_OK_BTN),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(final DialogInterface dialog,
                                    final int id) {
                                // With a listener the click is only forwarded, and dismiss() is
                                // called only when no listener was given.
                                if (listener != null) {
                                    listener.onPostivieButtonClick();
                                } else {
                                    dismiss();
                                }
                            }
                        })
                .setNegativeButton(args.getString(KEY_CANCEL_BTN),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog,
                                    final int id) {
                                // Cancel dismisses whether or not a listener is set.
                                dismiss();
                            }
                        });
        return builder.create();
    }
}
