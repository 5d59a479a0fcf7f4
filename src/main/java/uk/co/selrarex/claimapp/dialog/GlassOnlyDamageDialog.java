/*
 * Asks whether the damage is to glass only, then branches to one of two call prompts: Yes opens
 * CallAutoglassDialog and No opens CallWindscreenDialog. Each listener builds a fresh instance and
 * shows it through this fragment's manager, so the follow-up prompt replaces this one once the
 * button tap closes it. Closing this dialog with back or an outside tap opens neither prompt.
 */
package uk.co.selrarex.claimapp.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;

import uk.co.selrarex.claimapp.R;

public class GlassOnlyDamageDialog extends DialogFragment
{
   public static final String TAG = GlassOnlyDamageDialog.class.getName();

   private final DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener()
   {
      @Override
      public void onClick(final DialogInterface dialogInterface, final int which)
      {
         final CallWindscreenDialog dialog = CallWindscreenDialog.getInstance();
         // Called with a FragmentManager, show begins and commits its own transaction, so none is
         // passed in here.
         dialog.show(getFragmentManager(), CallWindscreenDialog.TAG);
      }
   };

   private final DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener()
   {
      @Override
      public void onClick(final DialogInterface dialogInterface, final int which)
      {
         final CallAutoglassDialog dialog = CallAutoglassDialog.getInstance();
         // Yes leads to the glass repair prompt, whose own loader then fetches its number.
         dialog.show(getFragmentManager(), CallAutoglassDialog.TAG);
      }
   };

   /**
    * For callers that already hold a transaction; showing the dialog commits it.
    */
   public static GlassOnlyDamageDialog show(final FragmentTransaction ft)
   {
      final GlassOnlyDamageDialog dialog = GlassOnlyDamageDialog.getInstance();
      dialog.show(ft, GlassOnlyDamageDialog.TAG);
      return dialog;
   }

   public static GlassOnlyDamageDialog getInstance()
   {
      return new GlassOnlyDamageDialog();
   }

   @Override
   public Dialog onCreateDialog(final Bundle savedInstanceState)
   {
      final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      builder.setCancelable(true);
      builder.setTitle(R.string.glass_only_damage_dialog_title);
      builder.setMessage(R.string.glass_only_damage_dialog_message);
      builder.setNegativeButton(R.string.no, this.negativeListener);
      builder.setPositiveButton(R.string.yes, this.positiveListener);

      return builder.create();
   }
}
