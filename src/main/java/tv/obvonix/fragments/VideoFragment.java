/*
 * Holds a genres child fragment and, on large layouts, wires search, cancel, refresh and
 * new/popular toggle buttons that drive a MoviesFragment child. onActivityCreated calls update(),
 * which adds GenresFragment only when the genres_fragment container is empty, so a recreated
 * fragment keeps its existing child. Search sends non-empty text to
 * MoviesFragment.doRequestSearch, refresh and toggle pass the clicked view to
 * MoviesFragment.onClick, and cancel clears the search text.
 */
package tv.obvonix.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ToggleButton;

import tv.obvonix.R;
import tv.obvonix.util.MyLog;

public class VideoFragment extends BaseFragment implements View.OnClickListener {

	/**Tag for Logs*/
	private static final String TAG = "VideoFragment";

	/**
	 * Set only when update() creates a new child; after recreation it stays null.
	 */
	private GenresFragment genres;
	private ToggleButton toggleNewOrPopular;
	private EditText moviesSearch;
	public MenuItem menuItem;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		MyLog.i(TAG, "setUserVisibleHint = "+ isVisibleToUser);
	}

	private void update() {
		MyLog.i(TAG, "update");
		BaseFragment fragment = (BaseFragment) getChildFragmentManager()
				.findFragmentById(R.id.genres_fragment);

		if (fragment == null) {
			genres = new GenresFragment();
			getChildFragmentManager().beginTransaction()
					.replace(R.id.genres_fragment, genres).commit();
			// commit() is asynchronous, so updateData runs on the new instance before the
			// transaction has executed.
			genres.updateData();
		}

		// Outside large layouts these views are not looked up, so toggleNewOrPopular and
		// moviesSearch stay null and getNewOrPopToggle returns null.
		if (isLarge()) {
			toggleNewOrPopular = (ToggleButton) getView().findViewById(R.id.toggle_new_popular);
			toggleNewOrPopular.setOnClickListener(this);
			moviesSearch = (EditText) getView().findViewById(R.id.movies_search);
			getView().findViewById(R.id.search).setOnClickListener(this);
			getView().findViewById(R.id.cancel).setOnClickListener(this);
			getView().findViewById(R.id.main_refresh).setOnClickListener(this);
		}
	}

	public ToggleButton getNewOrPopToggle() {
		return toggleNewOrPopular;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		MyLog.i(TAG, "onActivityCreated");
		super.onActivityCreated(savedInstanceState);
		update();
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.search: {
			MoviesFragment fragment = (MoviesFragment) getChildFragmentManager().findFragmentById(
					R.id.movies_fragment);
			if (fragment != null) {
				String query = moviesSearch.getText().toString();
				// Only a completely empty query is ignored; spaces are sent as typed.
				if (!query.equals(""))
					fragment.doRequestSearch(query);
			}
			break;
		}
		case R.id.cancel: {
			moviesSearch.getText().clear();
			break;
		}
		case R.id.main_refresh:
		case R.id.toggle_new_popular: {
			MoviesFragment fragment = (MoviesFragment) getChildFragmentManager().findFragmentById(R.id.movies_fragment);
			if (fragment != null)
				fragment.onClick(view);
			break;
		}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		MyLog.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		// Lets this fragment take part in the options menu.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MyLog.i(TAG, "onCreateView");
		return inflater.inflate(R.layout.genres_layout, container, false);
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		MyLog.i(TAG, "onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}
}
