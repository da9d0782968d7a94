/*
 * Pages a list of base fragments; its refresh hook returns the same fragment, so a flagged page is
 * re-added but keeps its instance.
 */
package com.galritra.adapter;

import android.support.v4.app.FragmentManager;

import com.galritra.fragment.basefragment.GalritraBaseFragment;

import java.util.List;

public class GalritraMainAdapter extends GalritraBaseFragmentAdapter<GalritraBaseFragment> {

	public GalritraMainAdapter(FragmentManager fm, List<GalritraBaseFragment> fragments) {
		super(fm, fragments);
	}

	@Override
	protected GalritraBaseFragment reflashFragment(GalritraBaseFragment oldFragment) {
		return oldFragment;
	}

}
