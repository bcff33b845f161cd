/*
 * Shows a pull-to-refresh list of movie genres and opens a movie list for the chosen one. The
 * genre data lives in a static Genres object shared across instances, and GenresTask replies go to
 * onResult, which rebuilds the list with an all-movies entry first. A one-item VodTask reply
 * handled by infoListener supplies the catalogue total. That total labels the all-movies entry and
 * may start a full download through getAllMovies, updateListener and UpdateTask. A click sends a
 * filtered VodTask; moviesListener then builds poster URLs and a Bundle for showMovies, which puts
 * a MoviesFragment in a side pane or in place of this fragment.
 */
package tv.obvonix.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tv.obvonix.R;
import tv.obvonix.adapters.GenresListAdapter;
import tv.obvonix.entities.Genre;
import tv.obvonix.entities.Genres;
import tv.obvonix.entities.Vod;
import tv.obvonix.entities.Vod_Item;
import tv.obvonix.listeners.ResponseListener;
import tv.obvonix.service.Connection;
import tv.obvonix.service.MySQLiteOpenHelper;
import tv.obvonix.tasks.GenresTask;
import tv.obvonix.tasks.UpdateTask;
import tv.obvonix.tasks.VodTask;
import tv.obvonix.util.MyLog;
import tv.obvonix.util.Utility;

public class GenresFragment extends BaseFragment implements ResponseListener,
		AdapterView.OnItemClickListener {

	/**
	 * Static, so the loaded list is shared by every instance and outlives a recreated fragment; it
	 * is also saved to and restored from the instance state.
	 */
	private static Genres genres = new Genres();
	private static String TAG = "GenresFragment";

	/**
	 * Page size for the movie list opened by a genre click.
	 */
	private static final int NUMS_PER_SCREEN = 20;

	private GenresListAdapter listAdapter;

	private PullToRefreshListView mContainer;
	private ListView mListView;

	private boolean mDualPane;

	private int idGenre;
	/**
	 * Start time of getAllMovies, used only for the timing log in updateListener.
	 */
	private long stime;

	/**
	 * Requests the newest movies in a single page sized to the whole catalogue count; with
	 * totalMovies at 350 it asks for nums=350, page=1. Called from infoListener once the total is
	 * known.
	 */
	public void getAllMovies() {
		stime = System.currentTimeMillis();
		MyLog.i(TAG, "Updates vods started.");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", "last");
		params.put("nums", Integer.toString(totalMovies));
		params.put("page", "1");

		VodTask vodTask = new VodTask(getActivity(), params, updateListener,
				false);
		vodTask.startTask();
	}

	public void updateData() {
		if (genres.getGenres().size() == 0) {
			// Starts the genre request and, alongside it, a one-item movie request whose only use
			// is the total read in infoListener.
			GenresTask t = new GenresTask(getActivity(), this, null);
			t.startTask();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("type", "last");
			map.put("nums", "1");
			map.put("page", "1");

			VodTask vodTask = new VodTask(getActivity(), map, infoListener,
					false);
			vodTask.startTask();
		}
	}

	private void update() {
		mContainer = (PullToRefreshListView) getView().findViewById(
				R.id.genres_list);
		mContainer
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-to-refresh reloads only the genres; onResult ends the refresh
						// indicator.
						GenresTask t = new GenresTask(getActivity(),
								GenresFragment.this, null);
						t.startTask();
					}
				});

		mListView = mContainer.getRefreshableView();
		mListView.setOnItemClickListener(GenresFragment.this);
		// The adapter receives the static list object itself, which onResult later edits in place.
		listAdapter = new GenresListAdapter(getActivity(), genres.getGenres());

		mListView.setAdapter(listAdapter);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		MyLog.i(TAG, "onActivityCreated");
		super.onActivityCreated(savedInstanceState);

		View detailsFrame = getActivity().findViewById(R.id.movies_fragment);
		// Two panes when the activity has a visible movies_fragment container; showMovies uses
		// this to choose where the movie list goes.
		mDualPane = detailsFrame != null
				&& detailsFrame.getVisibility() == View.VISIBLE;

		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("data")) {
				// Restoring before update() matters, because update() hands the current genres
				// list to the adapter.
				genres = (Genres) savedInstanceState
						.getSerializable("data");
			}
		}

		update();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MyLog.i(TAG, "onCreateView");
		return inflater.inflate(R.layout.genres_fragment, container, false);
	}

	@Override
	public void onItemClick(AdapterView<?> parentView, View v, int pos, long id) {
		// List positions are shifted by one relative to the genres list
		if (pos > 0) {
			pos--;
		} else {
			// Position 0 and below fall back to entry 0; for example pos 3 selects genres index 2.
			pos = 0;
		}
		idGenre = genres.getGenres().get(pos).getId();

		HashMap<String, String> map = new HashMap<String, String>();
		// -1 is the "all movies" entry, which sends no genre filter
		if (idGenre != -1) {
			map.put("genre", String.valueOf(idGenre));
		}
		// On large screens the parent must be a VideoFragment; its toggle chooses "best" instead
		// of "last".
		if (isLarge()) {
			VideoFragment parent = (VideoFragment) getParentFragment();
			if (parent.getNewOrPopToggle().isChecked()) {
				map.put("type", "best");
			} else {
				map.put("type", "last");
			}
		} else {
			map.put("type", "last");
		}

		// Always the first page of NUMS_PER_SCREEN items; moviesListener handles the reply.
		map.put("nums", String.valueOf(NUMS_PER_SCREEN));
		map.put("page", String.valueOf(1));

		VodTask vodTask = new VodTask(getActivity(), map, moviesListener, true);
		vodTask.startTask();
	}

	@Override
	public void onResult(Object result, String error) {
		if (isAdded()) {
			if (!error.isEmpty()) {
				showToastMessage(error, true);
			} else {
				Genres obj = (Genres) result;
				if (obj != null) {
					if (null == obj.getError()) {

						// Cleared and refilled in place, so the list object the adapter holds
						// stays the same.
						genres.getGenres().clear();

						// Entry 0 is a synthetic all-movies item with id -1. Its name carries the
						// total only if infoListener has already set totalMovies; for example 350
						// gives the "all" string followed by "  [ 350 ]".
						Genre genre = new Genre();

						genre.setId(-1);
						genre.setName(getString(R.string.all)
								+ (totalMovies != -1 ? "  [ " + totalMovies
										+ " ]" : ""));
						genres.getGenres().add(genre);
						genres.getGenres().addAll(obj.getGenres());

						listAdapter.notifyDataSetChanged();
					} else {
						showToastMessage(
								Utility.checkError(obj.getError(),
										getActivity()), true);
					}
				} else {
					showToastMessage(getString(R.string.server_response_corr),
							true);
				}
			}
			// Runs on every outcome, so the pull indicator always stops.
			mContainer.onRefreshComplete();
		}
	}

	@Override
	public void onResume() {
		MyLog.i(TAG, "onResume");

		Utility.showHeap(getClass().getSimpleName());
		super.onResume();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		MyLog.i(TAG, "setUserVisibleHint = " + isVisibleToUser);
		if (isVisibleToUser) {
			// The same pair of requests as updateData, started only while the static list is still
			// empty.
			if (genres.getGenres().size() == 0) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("type", "last");
				map.put("nums", "1");
				map.put("page", "1");

				VodTask vodTask = new VodTask(getActivity(), map, infoListener,
						false);
				vodTask.startTask();

				GenresTask t = new GenresTask(getActivity(), this, null);
				t.startTask();
			}
		}
	}

	/**
	 * Catalogue total set by infoListener; -1 means not yet known and leaves the count out of the
	 * all entry's name.
	 */
	private int totalMovies = -1;

	/**
	 * Handles the one-item request; only the reported total is used.
	 */
	private ResponseListener infoListener = new ResponseListener() {

		@Override
		public void onResult(Object result, String error) {
			if (isAdded()) {
				if (!error.isEmpty()) {
					showToastMessage(error, true);
				} else {
					Vod obj = (Vod) result;
					if (obj != null) {
						if (null == obj.getError()) {
							totalMovies = obj.getTotal();

							// The local database decides from the total whether a full catalogue
							// download is needed.
							if (MySQLiteOpenHelper.getInstance()
									.needToUpdateVODs(totalMovies)) {
								getAllMovies();
							}
							// If the genres arrived first, their all entry is renamed here with
							// the count; if this reply arrives first, onResult adds the count
							// itself.
							if (genres.getGenres().size() != 0) {
								genres.getGenres()
										.get(0)
										.setName(
												getString(R.string.all)
														+ (totalMovies != -1 ? "  [ "
																+ totalMovies
																+ " ]"
																: ""));
								listAdapter.notifyDataSetChanged();
							}

						} else {
							showToastMessage(
									Utility.checkError(obj.getError(),
											getActivity()), true);
						}
					} else {
						showToastMessage(
								getString(R.string.server_response_corr), true);
					}
				}
			}
		}
	};

	/**
	 * Receives the full catalogue requested by getAllMovies and hands it to UpdateTask.
	 */
	private ResponseListener updateListener = new ResponseListener() {

		@Override
		public void onResult(Object result, String error) {
			if (isAdded()) {
				if (!error.isEmpty()) {
					showToastMessage(error, true);
				} else {
					Vod obj = (Vod) result;
					if (obj != null) {
						if (null == obj.getError()) {
							MyLog.i(TAG,
									"All movies request time (ms): "
											+ (System.currentTimeMillis() - stime));
							new UpdateTask(getActivity(), obj).startTask();
						} else {
							showToastMessage(
									Utility.checkError(obj.getError(),
											getActivity()), true);
						}
					} else {
						showToastMessage(
								getString(R.string.server_response_corr), true);
					}
				}
			}
		}
	};

	/**
	 * Receives the first page for a clicked genre and opens the movie list.
	 */
	private ResponseListener moviesListener = new ResponseListener() {

		@Override
		public void onResult(Object result, String error) {
			if (isAdded()) {
				if (!error.isEmpty()) {
					showToastMessage(error, true);
				} else {
					Vod obj = (Vod) result;
					if (obj != null) {
						if (null == obj.getError()) {
							List<String> urls = new ArrayList<String>();
							for (Vod_Item row : obj.getRows()) {
								// Each poster URL is the image host followed by the row's poster
								// path, kept in row order.
								String url = new StringBuilder(
										Connection.imageHost(getActivity())).append(
										row.getPoster()).toString();
								urls.add(url);

							}
							Bundle args = new Bundle();
							args.putInt("idGenre", idGenre);
							// These casts require getRows() to return an ArrayList at runtime;
							// urls is built as one.
							args.putSerializable("vod_items",
									(ArrayList<Vod_Item>) obj.getRows());
							args.putStringArrayList("urls",
									(ArrayList<String>) urls);

							showMovies(args);
						} else {
							showToastMessage(
									Utility.checkError(obj.getError(),
											getActivity()), true);
						}
					} else {
						showToastMessage(
								getString(R.string.server_response_corr), true);
					}
				}
			}
		}
	};

	@Override
	public void onSaveInstanceState(Bundle outState) {
		MyLog.i(TAG, "onSaveInstanceState");
		super.onSaveInstanceState(outState);
		if (genres != null) {
			outState.putSerializable("data", genres);
		}
	}

	/**
	 * In two-pane mode the movie list fills the side container with no back-stack entry. Otherwise
	 * it takes this fragment's container and is added to the back stack, so back returns to the
	 * genres. Both commit allowing state loss, since replies can arrive after state was saved.
	 */
	public void showMovies(Bundle args) {
		MoviesFragment fragment = new MoviesFragment();
		fragment.setArguments(args);
		if (mDualPane) {
			getFragmentManager().beginTransaction()
					.replace(R.id.movies_fragment, fragment)
					.commitAllowingStateLoss();
		} else {
			getFragmentManager().beginTransaction()
					.replace(getId(), fragment)
					.addToBackStack(null)
					.commitAllowingStateLoss();
		}
	}

	@Override
	public void onStart() {
		MyLog.i(TAG, "onStart");
		super.onStart();
	}
}
