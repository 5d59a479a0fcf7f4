/*
 * Shows a titled list of emergency phone numbers read from the app's content provider. The list
 * starts with an empty PhoneNumbersAdapter, and a CursorLoader created in onViewCreated fills it
 * once the query finishes.
 */
package uk.co.selrarex.claimapp.ui.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import uk.co.selrarex.claimapp.R;
import uk.co.selrarex.claimapp.adapter.PhoneNumbersAdapter;
import uk.co.selrarex.claimapp.store.ClaimAppContentProvider;
import uk.co.selrarex.claimapp.ui.control.TitlebarControl;
import uk.co.selrarex.claimapp.utils.AppUtils;
import uk.co.selrarex.claimapp.utils.Logger;

public class EmergencyFragment extends Fragment {

    private static final int                    EMERGENCY_NUMBERS_LOADER_ID = 0x10;

    private final static String                 TAG                         = EmergencyFragment.class.getSimpleName();
    private final static Logger                 LOG                         = Logger.getLogger(TAG);
    private ListView                            list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.emergency_layout, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // initLoader reuses an existing loader with this id when the view is recreated and passes
        // its last cursor straight to onLoadFinished instead of querying again.
        getLoaderManager().initLoader(EMERGENCY_NUMBERS_LOADER_ID, null, callback);
    }

    private void initViews(View view) {
        ((TitlebarControl) view.findViewById(R.id.titlebar)).setTitle(R.string.emergency);
        list = (ListView) view.findViewById(R.id.list);
        list.setAdapter(new PhoneNumbersAdapter(getActivity(), null));
        AppUtils.fixBackgroundRepeat(view.findViewById(R.id.emergency_layout_id));
    }
    
    private final LoaderManager.LoaderCallbacks<Cursor> callback = new LoaderManager.LoaderCallbacks<Cursor>() {
        
        @Override
        public Loader<Cursor> onCreateLoader(int laoderId, Bundle data) {
            // Passing null for the projection, selection, arguments and sort order asks the
            // provider for every column of every row at that URI.
            return new CursorLoader(getActivity(), ClaimAppContentProvider.EMERGENCY_PHONES_URI, null, null, null, null);
        }
        
        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // changeCursor closes the adapter's previous cursor, so each new load result replaces
            // the old one without leaving it open.
            LOG.d("Finish load Emergency numbers: %d", cursor.getCount());
            ((CursorAdapter) list.getAdapter()).changeCursor(cursor);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {}
    };
}
