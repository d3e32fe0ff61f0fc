/*
 * Shows the account's contracts as swipeable pages, one child page fragment per contract, with
 * previous and next buttons. Contracts come from the AccountParameters cache when it holds any,
 * otherwise they are parsed from the "contract" argument. The static lastPage carries the current
 * page across fragment instances: it is saved in onDetach and restored after the adapter is set.
 * The page transformer calls updateNavigationButtons on every transform, so button visibility
 * follows swipes.
 */
package com.taltatix.eclients.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.taltatix.eclients.R;
import com.taltatix.eclients.model.AccountParameters;
import com.taltatix.eclients.model.parser.Contract;
import com.taltatix.eclients.model.parser.ContractsResponse;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment that contains the multiple pages with one contract each
 */
public class HomeFragment extends Fragment {
	/**
	 * Static, so the saved page outlives this fragment instance and is reapplied by the next one.
	 */
	public static int lastPage = 0;

	private ImageButton prevButton;
	private ImageButton nextButton;
	private ViewPager pager;
	private List<Contract> contracts;
	private PagerAdapter pagerAdapter;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.home_fragment, container, false);
		String contractJson = getArguments().getString("contract", null);

		// A non-empty cached list takes priority. A null argument makes the JSONObject constructor
		// throw, which leads to the back-press exit, and pager stays null.
		try {
			if(AccountParameters.getInstance().getContracts() != null && AccountParameters.getInstance().getContracts().contracts().size() > 0)
				contracts = AccountParameters.getInstance().getContracts().contracts();
			else
				contracts = new ContractsResponse(new JSONObject(contractJson)).contracts();
		} catch (JSONException | NullPointerException e) {
			e.printStackTrace();
			getActivity().onBackPressed();
			return result;
		}

		pager = result.findViewById(R.id.pager);
		prevButton = result.findViewById(R.id.prev_btn);
		nextButton = result.findViewById(R.id.next_btn);
		pagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());

		pager.setAdapter(pagerAdapter);
		// The true argument asks ViewPager to draw pages in reverse order while this transformer
		// is active.
		pager.setPageTransformer(true, new ZoomOutPageTransformer());

		prevButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Stops at the first page.
				if (pager.getCurrentItem() > 0)
					pager.setCurrentItem(pager.getCurrentItem() - 1, true);
			}
		});

		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The check lets a call go one past the last index, which ViewPager clamps to its
				// last page.
				if (pager.getCurrentItem() < contracts.size())
					pager.setCurrentItem(pager.getCurrentItem() + 1, true);
			}
		});

		// Out-of-range values are ignored. With lastPage 3 and two contracts, the pager stays on
		// page 0.
		setCurrentPageIndex(HomeFragment.lastPage);
		updateNavigationButtons();

		return result;
	}

	@Override
	public void onDetach() {
		// pager is null when onCreateView left early, so there is no page to save then.
		if (pager != null)
			lastPage = this.getCurrentPageIndex();
		super.onDetach();
	}

	public int getCurrentPageIndex() {
		return pager.getCurrentItem();
	}

	public void setCurrentPageIndex(int index) {
		if(index < contracts.size())
			pager.setCurrentItem(index, false);
	}

	private void updateNavigationButtons() {
		int index = pager.getCurrentItem();

		prevButton.setVisibility((index == 0) ? View.INVISIBLE : View.VISIBLE);
		// With three contracts, index 0 hides previous and shows next, index 1 shows both, and
		// index 2 hides next.
		nextButton.setVisibility((index < contracts.size() - 1) ? View.VISIBLE : View.INVISIBLE);
	}

	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Each page receives its index and its contract serialized as JSON.
			HomePageFragment fragment = new HomePageFragment();
			Bundle args = new Bundle();

			args.putInt("contract_index", position);
			args.putString("contract", contracts.get(position).convertToString());
			fragment.setArguments(args);

			return fragment;
		}

		@Override
		public int getCount() {
			return contracts.size();
		}
	}

	private class ZoomOutPageTransformer implements ViewPager.PageTransformer {

		@Override
		public void transformPage(View view, float position) {
			int pageWidth = view.getWidth();
			int pageHeight = view.getHeight();

			// Pages beyond one width on either side are fully transparent.
			if (position < -1) {
				view.setAlpha(0);

			} else if (position <= 1) { // [-1,1]
				// The scale shrinks linearly and bottoms out at 0.85 from |position| 0.15 onward.
				// At position 0.1, the scale is 0.9 and the alpha is 0.7 + (0.05/0.15)*0.3 = 0.8.
				float scaleFactor = Math.max(0.85f, 1 - Math.abs(position));
				float verticalMargin = pageHeight * (1 - scaleFactor) / 2;
				float horizontalMargin = pageWidth * (1 - scaleFactor) / 2;
				// Shifts the shrunken page back toward the centre, mirrored for the left and right
				// sides.
				if (position < 0) {
					view.setTranslationX(horizontalMargin - verticalMargin / 2);
				} else {
					view.setTranslationX(-horizontalMargin + verticalMargin / 2);
				}

				view.setScaleX(scaleFactor);
				view.setScaleY(scaleFactor);
				view.setAlpha(0.7f + (((scaleFactor - 0.85f) / (1 - 0.85f)) * (1 - 0.7f)));

			} else {
				view.setAlpha(0);
			}

			// Runs for each visible page on each scroll step, which keeps the buttons in step with
			// the current item.
			updateNavigationButtons();
		}
	}

	public void setTabletFragment(Fragment newFragment) {
		// instantiateItem returns the page already created for the current position, so the change
		// reaches the visible page.
		HomePageFragment currentFragment = (HomePageFragment) pagerAdapter.instantiateItem(pager, pager.getCurrentItem());
		currentFragment.setTabletFragment(newFragment);
	}
}
