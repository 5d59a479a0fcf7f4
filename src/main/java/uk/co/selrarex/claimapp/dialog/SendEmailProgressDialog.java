/*
 * Shows a progress indicator that cannot be cancelled while an email is being sent. It stays on
 * screen until other code dismisses the fragment.
 */
package uk.co.selrarex.claimapp.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;

import uk.co.selrarex.claimapp.R;

public class SendEmailProgressDialog extends DialogFragment
{
   public static final String TAG = SendEmailProgressDialog.class.getName();

   public static SendEmailProgressDialog show(final FragmentTransaction ft)
   {
      final SendEmailProgressDialog dialog = SendEmailProgressDialog.getInstance();
      dialog.show(ft, SendEmailProgressDialog.TAG);
      return dialog;
   }

   public static SendEmailProgressDialog getInstance()
   {
      return new SendEmailProgressDialog();
   }

   @Override
   public Dialog onCreateDialog(final Bundle savedInstanceState)
   {
      final ProgressDialog dialog = new ProgressDialog(getActivity());

      // Set on the fragment rather than the dialog so that back presses and outside taps cannot
      // close it during the send.
      setCancelable(false);

      dialog.setTitle(R.string.send_email_dialog_title);
      // The resource is resolved to text first because ProgressDialog.setMessage takes a
      // CharSequence.
      dialog.setMessage(getString(R.string.send_email_dialog_message));

      return dialog;
   }
}
