/*
 * Supplies the claim wizard's pages to a ViewPager, with one page for each ClaimScreenType in
 * declaration order. Pages are built on demand and kept in a map by position, so the fragment can
 * fill, clear or save a given page against the shared Claim. The WHERE page is one control created
 * in the constructor and reused. Activity lifecycle callbacks go only to that control, while the
 * no-argument onCreate and onDestroy sweep every page that is currently live.
 */
package uk.co.selrarex.claimapp.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.TreeMap;

import uk.co.selrarex.claimapp.ClaimScreenType;
import uk.co.selrarex.claimapp.model.Claim;
import uk.co.selrarex.claimapp.ui.control.LifecycleListener;
import uk.co.selrarex.claimapp.ui.control.claim.BaseClaimControl;
import uk.co.selrarex.claimapp.ui.control.claim.DamageAreasControl;
import uk.co.selrarex.claimapp.ui.control.claim.DamageControl;
import uk.co.selrarex.claimapp.ui.control.claim.HowControl;
import uk.co.selrarex.claimapp.ui.control.claim.NewClaimControl;
import uk.co.selrarex.claimapp.ui.control.claim.WhereControl;
import uk.co.selrarex.claimapp.ui.control.claim.WhoControl;
import uk.co.selrarex.claimapp.ui.fragment.ClaimFragment;
import uk.co.selrarex.claimapp.utils.Logger;

public class ClaimWizardAdapter extends PagerAdapter implements LifecycleListener {

	private static final String TAG = ClaimWizardAdapter.class.getSimpleName();
	private static final Logger LOG = Logger.getLogger(TAG);

	private Claim claim;
	private ClaimFragment fragment;
	private Context context;

	/**
	 * This one WhereControl receives the map lifecycle calls and is also returned as the WHERE
	 * page. It is built before setClaim can run, so it is handed the field's initial value.
	 */
	private LifecycleListener mapListener;

	/**
	 * Holds only the pages the pager currently has instantiated, so lookups for other positions
	 * return null. A TreeMap keeps them in position order for the lifecycle sweeps.
	 */
	private final TreeMap<Integer, BaseClaimControl> views = new TreeMap<Integer, BaseClaimControl>();

	public ClaimWizardAdapter(ClaimFragment fragment) {
		this.fragment = fragment;

		context = fragment.getActivity();
		mapListener = new WhereControl(context, claim);
	}

	public void setClaim(Claim claim) {
		this.claim = claim;
	}

	@Override
	public int getCount() {
		return ClaimScreenType.values().length;
	}

	@Override
	public Object instantiateItem(ViewGroup collection, int position) {
		//create new item view
		BaseClaimControl view;
		// A position maps to an enum ordinal, so position 1 gives WHERE and position 5 gives
		// DAMAGE_AREAS. A position of 6 or more throws ArrayIndexOutOfBoundsException before the
		// default branch is reached.
		switch (ClaimScreenType.values()[position]) {
			case START_NEW:
				view = new NewClaimControl(fragment, claim);
				break;
			case WHERE:
				// Returns the same instance each time, rather than a new control.
				view = (WhereControl) mapListener;
				break;
			case DAMAGE:
				view = new DamageControl(fragment, claim);
				break;
			case HOW:
				LOG.d("Create new HOW CONTROL with claim: " + claim.getHow());
				view = new HowControl(context, claim);
				break;
			case WHO:
				view = new WhoControl(context, claim);
				break;
			case DAMAGE_AREAS:
				view = new DamageAreasControl(fragment, claim);
				break;
			default:
				throw new RuntimeException("Unknown claim screen for position " + position);
		}
		collection.addView(view);
		views.put(position, view);

		//fill new item view with data
		initItem(position, claim);

		// Creating the damage-areas page also makes the fragment send its image intent, which
		// happens again every time the pager recreates that page.
		if (view != null && view instanceof DamageAreasControl)
			fragment.sendImageIntent();

		return view;
	}

	@Override
	public void destroyItem(ViewGroup collection, int position, Object view) {
		collection.removeView((View) view);
		// Removing the page from the map stops later sweeps and lookups from touching it. Any
		// exception from its teardown is discarded.
		BaseClaimControl control = views.remove(position);
		try {
			control.onDestroy();
		} catch (Exception ignor) {
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public void onCreate() {
		for (final BaseClaimControl view : views.values()) {
			if (view == null) {
				continue;
			}
			view.onCreate();
		}
	}

	@Override
	public void onDestroy() {
		for (final BaseClaimControl view : views.values()) {
			if (view == null) {
				continue;
			}
			try {
				view.onDestroy();
			} catch (Exception ignor) {
			}
		}
	}

	public void clearItem(int position, Claim claim) {
		BaseClaimControl view = views.get(position);
		view.clearView(claim);
	}

	public void initItem(int position, Claim claim) {
		// Replaces the adapter's claim as well, so pages instantiated later are built with this
		// claim.
		this.claim = claim;
		BaseClaimControl view = views.get(position);
		if (view != null)
			view.init(claim);
	}

	/**
	 * Does nothing if the current page is not instantiated, so no input is saved for it.
	 */
	public void saveCurrentState(Claim claim, int currentItem) {
		BaseClaimControl view = views.get(currentItem);
		if (view != null) {
			view.saveUserInput(claim);
		}
	}

	/**
	 * Forwards a new empty Bundle to the map control instead of savedInstance.
	 */
	@Override
	public void onCreate(Bundle savedInstance) {
		if (mapListener != null) {
			mapListener.onCreate(new Bundle());
		}
	}

	@Override
	public void onResume() {
		if (mapListener != null) {
			mapListener.onResume();
		}
	}

	@Override
	public void onPause() {
		if (mapListener != null) {
			mapListener.onPause();
		}
	}

	@Override
	public void onLowMemory() {
		if (mapListener != null) {
			mapListener.onLowMemory();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The map control writes into a new Bundle, so nothing it saves reaches outState.
		if (mapListener != null) {
			mapListener.onSaveInstanceState(new Bundle());
		}
	}
}
