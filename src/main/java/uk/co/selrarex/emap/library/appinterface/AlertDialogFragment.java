package uk.co.selrarex.emap.library.appinterface;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class AlertDialogFragment extends DialogFragment {

    private static final String DEFAULT_OK_NAME = "Ok";
    private static final String DEFAULT_CANCEL_NAME = "Cancel";
    private static final int DEFAULT_TOKEN = 0;
    private ActionAlertDialog listener;

    public interface ActionAlertDialog {
        public void onPostivieButtonClick(int token);
    }

    public static AlertDialogFragment newInstance(String title, String msg, ActionAlertDialog listener) {
        return newInstance(title, msg, DEFAULT_TOKEN, DEFAULT_OK_NAME, DEFAULT_CANCEL_NAME, listener);
    }

    public static AlertDialogFragment newInstance(String title, String msg, int token, ActionAlertDialog listener) {
        return newInstance(title, msg, token, DEFAULT_OK_NAME, DEFAULT_CANCEL_NAME, listener);
    }

    /**
     * Every value goes into the arguments Bundle, so the dialog rebuilds the same way after
     * recreation; the listener is kept only until then. cancelName is stored but no negative
     * button is ever added from it.
     */
    public static AlertDialogFragment newInstance(String title, String msg, int token, String okName, String cancelName, ActionAlertDialog listener) {
        AlertDialogFragment dialog = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", msg);
        args.putInt("token", token);
        args.putString("okName", okName);
        args.putString("cancelName", cancelName);
        dialog.setArguments(args);
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Without a listener of its own (none was passed, or the dialog was recreated) the dialog
        // reports to a host activity that implements ActionAlertDialog.
        if (listener == null && activity instanceof ActionAlertDialog) {
            listener = (ActionAlertDialog) activity;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(args.getString("title"));
        builder.setMessage(args.getString("message"))
                .setPositiveButton(args.getString("okName"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (listener != null) {
                            // With a listener present the dialog is not dismissed here; the
                            // listener decides. The token lets one activity tell several dialogs
                            // apart, with 0 as the default.
                            listener.onPostivieButtonClick(args.getInt("token"));
                        } else {
                            dismiss();
                        }
                    }
                });
        return builder.create();
    }
}
