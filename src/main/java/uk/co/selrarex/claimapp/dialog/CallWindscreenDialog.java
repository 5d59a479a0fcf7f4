/*
 * Shows a cancellable prompt offering to call the windscreen cover line, and loads that line's
 * phone number from the content provider while the dialog is built. onCreateDialog starts a
 * loader, and its callbacks copy the number into a field. The Call button uses the field to open
 * the dialer. Until onLoadFinished has stored a value, pressing Call only writes a log entry.
 */
package uk.co.selrarex.claimapp.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import uk.co.selrarex.claimapp.R;
import uk.co.selrarex.claimapp.store.ClaimAppContentProvider;
import uk.co.selrarex.claimapp.ui.fragment.ClaimFragment;
import uk.co.selrarex.claimapp.utils.Logger;

public class CallWindscreenDialog extends DialogFragment
{
   public static final String TAG = CallWindscreenDialog.class.getName();

   private static final Logger LOG = Logger.getLogger(CallWindscreenDialog.TAG);

   /**
    * Stays null while the load is pending or when the provider returns no row.
    */
   private String windscreenNumber;

   private final LoaderManager.LoaderCallbacks<Cursor> callback = new LoaderManager.LoaderCallbacks<Cursor>()
   {
      @Override
      public Loader<Cursor> onCreateLoader(final int id, final Bundle args)
      {
         // The windscreen row id appended to the phones URI selects one entry. The null arguments
         // request every column with no filter or ordering.
         final Uri uri = Uri.withAppendedPath(ClaimAppContentProvider.PHONES_URI, ClaimFragment.WINDSCREEN_NUMBER_ID);

         return new CursorLoader(getActivity(), uri, null, null, null, null);
      }

      @Override
      public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor)
      {
         // An empty cursor makes moveToFirst return false, so only its count is logged. Otherwise
         // column 0 of the first row is taken as the number, so the provider must place it first.
         if (cursor.moveToFirst())
         {
            CallWindscreenDialog.this.windscreenNumber = cursor.getString(0);
            CallWindscreenDialog.LOG.d("!Windscreen number fetched from DB: %s", CallWindscreenDialog.this.windscreenNumber);
         }
         else
         {
            CallWindscreenDialog.LOG.d("!Windscreen number can't fetched from DB: cursor size: %d", cursor.getCount());
         }
      }

      @Override
      public void onLoaderReset(final Loader<Cursor> loader)
      {}
   };

   private final DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener()
   {
      @Override
      public void onClick(final DialogInterface dialog, final int which)
      {

         // Taps can come before the asynchronous load finishes, so the number is checked first.
         if (CallWindscreenDialog.this.windscreenNumber == null)
         {
            CallWindscreenDialog.LOG.d("!!!!Insurer number not already fetched from DB");
         }
         else
         {
            // The dialer opens with the number prefilled, and the user still has to confirm the
            // call.
            final Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + CallWindscreenDialog.this.windscreenNumber));

            startActivity(intent);
         }
      }
   };

   /**
    * Commits the given transaction by showing a new instance under TAG.
    */
   public static CallWindscreenDialog show(final FragmentTransaction ft)
   {
      final CallWindscreenDialog dialog = CallWindscreenDialog.getInstance();
      dialog.show(ft, CallWindscreenDialog.TAG);
      return dialog;
   }

   public static CallWindscreenDialog getInstance()
   {
      return new CallWindscreenDialog();
   }

   @Override
   public Dialog onCreateDialog(final Bundle savedInstanceState)
   {
      laodWindscreenPhoneNumber();
      final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      builder.setCancelable(true);
      // The title and message come from the insurer strings, while the number comes from the
      // windscreen entry.
      builder.setTitle(R.string.call_insurer_dialog_title);
      builder.setMessage(R.string.call_insurer_dialog_message);
      builder.setNegativeButton(R.string.later, null);
      builder.setPositiveButton(R.string.call_cap, this.positiveListener);

      return builder.create();
   }

   private void laodWindscreenPhoneNumber()
   {
      LOG.d("!start load WINDSCREEN COVER PHONE NUMBER from db");
      // Reuses any loader already registered under this id in this fragment, so recreating the
      // dialog does not repeat the query.
      getLoaderManager().initLoader(ClaimFragment.WINDSCREEN_NUMBER_LOADER_ID, null, this.callback);
   }

}
