/*
 * Builds a simple alert with only an OK button. Its title, message and cancelability come from the
 * arguments bundle, so a recreated fragment shows the same content. Callers create it through
 * getInstance and show it themselves.
 */
package uk.co.selrarex.claimapp.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import uk.co.selrarex.claimapp.R;

public class EmailStatusAlertDialog extends DialogFragment
{

   public static final String TAG = EmailStatusAlertDialog.class.getSimpleName();

   /**
    * Prefixing the keys with the class's simple name keeps them apart from other argument keys.
    */
   private static final String EXTRA_CANCELABLE = TAG.concat(".EXTRA_CANCELABLE");
   private static final String EXTRA_TITLE = TAG.concat(".EXTRA_TITLE");
   private static final String EXTRA_MESSAGE = TAG.concat(".EXTRA_MESSAGE");

   public static final EmailStatusAlertDialog getInstance(final int titleId, final int messageId, final boolean cancelable)
   {
      final EmailStatusAlertDialog dialog = new EmailStatusAlertDialog();

      // 3 is only the initial capacity, matching the three values stored.
      final Bundle args = new Bundle(3);

      args.putBoolean(EXTRA_CANCELABLE, cancelable);
      args.putInt(EXTRA_TITLE, titleId);
      args.putInt(EXTRA_MESSAGE, messageId);

      dialog.setArguments(args);

      return dialog;
   }

   @Override
   public Dialog onCreateDialog(final Bundle savedInstanceState)
   {
      final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

      final Bundle args = getArguments();

      // Cancelability is set on the fragment, not the builder, because DialogFragment applies its
      // own flag to the dialog it shows. If the key is missing, the dialog is cancelable.
      setCancelable(args.getBoolean(EXTRA_CANCELABLE, true));
      // Title and message are string resource ids, not literal text.
      builder.setTitle(args.getInt(EXTRA_TITLE));
      builder.setMessage(args.getInt(EXTRA_MESSAGE));
      builder.setPositiveButton(R.string.ok, null);

      return builder.create();
   }

}
