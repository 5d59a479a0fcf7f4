/*
 * Shows a titled list of other-product phone numbers loaded from the content provider, with a
 * header that opens the website and a footer that opens the terms and conditions. The view setup
 * attaches an empty PhoneNumbersAdapter and the click handlers. A CursorLoader started in
 * onViewCreated then hands the query result to that adapter. The same click listener serves both
 * the header and the footer and tells them apart by view id.
 */
package uk.co.selrarex.claimapp.ui.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import uk.co.selrarex.claimapp.R;
import uk.co.selrarex.claimapp.adapter.PhoneNumbersAdapter;
import uk.co.selrarex.claimapp.store.ClaimAppContentProvider;
import uk.co.selrarex.claimapp.ui.activity.TermsAndConditionActivity;
import uk.co.selrarex.claimapp.ui.control.TitlebarControl;
import uk.co.selrarex.claimapp.utils.AppUtils;
import uk.co.selrarex.claimapp.utils.Logger;

public class OtherProductsFragment extends Fragment {
    private static final int                    OTHER_PROD_NUMBERS_LOADER_ID = 0x20;

    private final static String                 TAG                          = OtherProductsFragment.class
                                                                                     .getSimpleName();
    private final static Logger                 LOG                          = Logger.getLogger(TAG);
    private ListView                            list;
    /**
     * Kept as a field so onLoadFinished can give the cursor straight to the adapter without
     * getting it back from the list and casting it.
     */
    private PhoneNumbersAdapter                 adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.other_products_layout, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // On view recreation an existing loader with this id is reused, and its last result is
        // delivered again rather than running a new query.
        getLoaderManager().initLoader(OTHER_PROD_NUMBERS_LOADER_ID, null, callback);
    }

    private void initViews(View view) {
        ((TitlebarControl) view.findViewById(R.id.titlebar)).setTitle(R.string.other_products);
        list = (ListView) view.findViewById(R.id.list);
        // The null cursor leaves the list empty until the first load finishes.
        list.setAdapter(adapter = new PhoneNumbersAdapter(getActivity(), null));

        view.findViewById(R.id.header).setOnClickListener(onClickListener);
        view.findViewById(R.id.footer).setOnClickListener(onClickListener);
        AppUtils.fixBackgroundRepeat(view.findViewById(R.id.other_prod_layout_id));
    }

    private final View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Only the header and footer ids are handled; any other view that gets this listener
            // just has its id logged in hexadecimal.
            switch (view.getId()) {
                case R.id.header:
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(getString(R.string.website_url)));
                    // startActivity throws ActivityNotFoundException when no installed app can
                    // view the URL; catching it keeps the fragment running and only logs the
                    // error.
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        LOG.d(e);
                    }
                    break;
                case R.id.footer:
                    // The terms and conditions screen is opened through
                    // TermsAndConditionActivity.start, which is given the hosting activity as its
                    // context.
                    TermsAndConditionActivity.start(getActivity());
                    break;
                default:
                    LOG.d("Unsupported button id: %x", view.getId());
            }

        }
    };

    private final LoaderManager.LoaderCallbacks<Cursor> callback             = new LoaderManager.LoaderCallbacks<Cursor>() {

                                                                                 @Override
                                                                                 public Loader<Cursor> onCreateLoader(int laoderId, Bundle data) {
                                                                                     // Same full query as the emergency list, but against
                                                                                     // the other-products URI: no projection, selection
                                                                                     // or sort order, so all rows and columns come back.
                                                                                     return new CursorLoader(getActivity(),
                                                                                             ClaimAppContentProvider.OTHER_PROD_PHONES_URI,
                                                                                             null, null, null, null);
                                                                                 }

                                                                                 @Override
                                                                                 public void onLoadFinished(Loader<Cursor> loader,
                                                                                         Cursor cursor) {
                                                                                     LOG.d("Finish load Emergency numbers: %d",
                                                                                             cursor.getCount());
                                                                                     // changeCursor closes the previously held cursor, so
                                                                                     // repeated loads do not leave earlier cursors open.
                                                                                     adapter.changeCursor(cursor);
                                                                                 }

                                                                                 @Override
                                                                                 public void onLoaderReset(Loader<Cursor> loader) {
                                                                                 }
                                                                             };
}
