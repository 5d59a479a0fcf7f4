/*
 * Shows a list of actions for a damaged area and passes the chosen action to the rest of the app
 * as a broadcast rather than a direct callback. The caller says whether the area is already
 * marked. That flag travels in the fragment arguments, so it survives recreation, and it selects
 * which item list is shown. A tap maps the item position to a DamageAreasControl action code,
 * which is sent under ACTION_DIALOG to any receiver registered for it.
 */
package uk.co.selrarex.claimapp.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;

import uk.co.selrarex.claimapp.R;
import uk.co.selrarex.claimapp.ui.control.claim.DamageAreasControl;

public class DamagedAreaOptionsDialog extends DialogFragment
{
   public static final String TAG = DamagedAreaOptionsDialog.class.getName();

   private static final String KEY_IS_MARKED = DamagedAreaOptionsDialog.TAG + ".KEY_IS_MARKED";

   private DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
   {

      @Override
      public void onClick(final DialogInterface dialog, final int which)
      {
         // Positions must match the item order in both string arrays. For example, tapping the
         // third item (which == 2) sends ACTION_MARK_UNMARK, and any position past 2 throws.
         int action;

         // one action per list item
         switch (which)
         {
            case 0:
               action = DamageAreasControl.ACTION_PICK_FROM_CAMERA;
            break;
            case 1:
               action = DamageAreasControl.ACTION_PICK_FROM_GALLERY;
            break;
            case 2:
               action = DamageAreasControl.ACTION_MARK_UNMARK;
            break;
            default:
               throw new RuntimeException("Unknown item: " + which);
         }

         // The action code is sent as an int extra under KEY_ACTION. The dialog closes because
         // AlertDialog dismisses itself after an item tap, not because of code here.
         final Intent data = new Intent(DamageAreasControl.ACTION_DIALOG);
         data.putExtra(DamageAreasControl.KEY_ACTION, action);

         getActivity().sendBroadcast(data);
      }
   };

   public static DamagedAreaOptionsDialog show(final FragmentTransaction ft, final boolean isMarked)
   {
      final DamagedAreaOptionsDialog dialog = DamagedAreaOptionsDialog.getInstance(isMarked);
      dialog.show(ft, DamagedAreaOptionsDialog.TAG);
      return dialog;
   }

   public static DamagedAreaOptionsDialog getInstance(final boolean isMarked)
   {
      final Bundle args = new Bundle();
      // Stored in the arguments rather than a field so that the value is restored when the system
      // recreates the fragment.
      args.putBoolean(KEY_IS_MARKED, isMarked);

      final DamagedAreaOptionsDialog dialog = new DamagedAreaOptionsDialog();
      dialog.setArguments(args);
      return dialog;
   }

   @Override
   public Dialog onCreateDialog(final Bundle savedInstanceState)
   {
      final Bundle args = getArguments();
      final boolean markedDamagedArea = args.getBoolean(KEY_IS_MARKED);

      // A marked area and an unmarked area get different item lists, but both lists are read
      // through the same position mapping.
      final int itemsId =
         (markedDamagedArea) ? R.array.marked_damaged_area_options : R.array.unmarked_damaged_area_options;

      final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      builder.setCancelable(true);
      builder.setIcon(R.drawable.ic_dialog);
      builder.setTitle(R.string.damaged_areas_title);
      builder.setItems(itemsId, this.listener);

      return builder.create();
   }
}
