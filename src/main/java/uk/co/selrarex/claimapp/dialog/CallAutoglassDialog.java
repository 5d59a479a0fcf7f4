/*
 * Shows a cancellable prompt offering to call the glass repair line, and fetches that line's phone
 * number from the app's content provider in the background while the dialog is built.
 * onCreateDialog starts a loader whose callbacks store the number in a field. The Call button
 * reads that field and, once it is set, opens the phone dialer with the number filled in. Because
 * loading is asynchronous, a tap on Call before onLoadFinished has run is only logged and does
 * nothing else.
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

public class CallAutoglassDialog extends DialogFragment
{
   public static final String TAG = CallAutoglassDialog.class.getName();

   private static final Logger LOG = Logger.getLogger(CallAutoglassDialog.TAG);

   /**
    * Null until onLoadFinished reads a row; onLoaderReset leaves the last value in place.
    */
   private String autoglassNumber;

   private final LoaderManager.LoaderCallbacks<Cursor> callback = new LoaderManager.LoaderCallbacks<Cursor>()
   {
      @Override
      public Loader<Cursor> onCreateLoader(final int id, final Bundle args)
      {
         // Appending the row id to the phones URI makes the query target a single entry. The null
         // projection, selection and sort order leave the columns to the provider.
         final Uri uri = Uri.withAppendedPath(ClaimAppContentProvider.PHONES_URI, ClaimFragment.AUTOGLASS_NUMBER_ID);

         return new CursorLoader(getActivity(), uri, null, null, null, null);
      }

      @Override
      public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor)
      {
         // moveToFirst returns false for an empty cursor, so the number stays null and Call stays
         // inert. Only column 0 of the first row is read, so the provider must return the number
         // as its first column.
         if (cursor.moveToFirst())
         {
            CallAutoglassDialog.this.autoglassNumber = cursor.getString(0);
            CallAutoglassDialog.LOG.d("!Autoglass number fetched from DB: %s", CallAutoglassDialog.this.autoglassNumber);
         }
         else
         {
            CallAutoglassDialog.LOG.d("!Autoglass number can't fetched from DB: cursor size: %d", cursor.getCount());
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

         // Guards against a tap that arrives before the loader has delivered its result.
         if (CallAutoglassDialog.this.autoglassNumber == null)
         {
            CallAutoglassDialog.LOG.d("!!!!Autoglass number not already fetched from DB");
         }
         else
         {
            // ACTION_DIAL only fills in the dialer and leaves the user to place the call, so no
            // call permission is needed.
            final Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + CallAutoglassDialog.this.autoglassNumber));

            startActivity(intent);
         }
      }
   };

   /**
    * Creates a fresh instance and shows it under TAG through the given transaction, which show
    * commits.
    */
   public static CallAutoglassDialog show(final FragmentTransaction ft)
   {
      final CallAutoglassDialog dialog = CallAutoglassDialog.getInstance();
      dialog.show(ft, CallAutoglassDialog.TAG);
      return dialog;
   }

   public static CallAutoglassDialog getInstance()
   {
      return new CallAutoglassDialog();
   }

   @Override
   public Dialog onCreateDialog(final Bundle savedInstanceState)
   {
      laodAutoglassPhoneNumber();
      final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      builder.setCancelable(true);
      builder.setTitle(R.string.call_autoglass_dialog_title);
      builder.setMessage(R.string.call_autoglass_dialog_message);
      // With a null listener, Later simply dismisses the dialog.
      builder.setNegativeButton(R.string.later, null);
      builder.setPositiveButton(R.string.call_cap, this.positiveListener);

      return builder.create();
   }

   private void laodAutoglassPhoneNumber()
   {
      LOG.d("!start load AUTOGLASS PHONE NUMBER from db");
      // initLoader reuses an existing loader with this id in this fragment's loader manager. A
      // rebuilt dialog therefore gets the cursor that was already loaded, and the query is not run
      // again.
      getLoaderManager().initLoader(ClaimFragment.AUTOGLASS_NUMBER_LOADER_ID, null, this.callback);
   }

}
