/*
 * Shows a paged list of VOD items and opens the details of the one tapped. One shared params map
 * describes the list request: initParams fills genre, type, nums and page, while search, the
 * toggle and refresh rewrite type and page, and every VodTask sends that map. moviesListener
 * appends the returned rows, or replaces them when toClear is set, and moves pageNumber on by one,
 * so each pull from the list's end asks for the next page. A tap may first ask for the protect
 * password; then MovieInfoTask fetches the details, and showMovieInfo puts a MovieInfoFragment in
 * the side pane or in place of this list. The parent VideoFragment supplies the menu item used as
 * a spinner and, on large screens, the new/popular toggle.
 */
package tv.obvonix.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import tv.obvonix.R;
import tv.obvonix.adapters.VodListAdapter;
import tv.obvonix.config.ApplicationConfiguration;
import tv.obvonix.entities.MovieInfo;
import tv.obvonix.entities.Vod;
import tv.obvonix.entities.Vod_Item;
import tv.obvonix.listeners.ResponseListener;
import tv.obvonix.tasks.MovieInfoTask;
import tv.obvonix.tasks.VodTask;
import tv.obvonix.util.MyLog;
import tv.obvonix.util.Utility;

public class MoviesFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener
{
    private static final String TAG = "MoviesActivity";
    /**
     * Rows per page, sent as nums.
     */
    private static final int NUMS_PER_SCREEN = 20;
    private Map<String, String> params;
    private ToggleButton toggleNewPopular;
    private EditText searchMovies;
    private VodListAdapter adapter;
    private String bitmapUrl;
    private ListView actualListView;
    private PullToRefreshListView mPullRefreshListView;
    private List<String> urls;
    private List<Vod_Item> vod_items;
    /**
     * The item last tapped; the password dialog's button opens it after the password is typed.
     */
    private Vod_Item currVod;
    /**
     * Next page to ask for; it starts at 2 in update and rises by one after each successful list
     * answer.
     */
    private int pageNumber;
    /**
     * True when the next answer replaces the list (search, toggle, refresh) and false when it is
     * appended (pull from the end).
     */
    private boolean toClear;
    private int idGenre;
    private EditText password;
    private AlertDialog passwordDialog;
    /**
     * True when the activity shows the movie_info_fragment container, set in onActivityCreated; it
     * decides where showMovieInfo puts the details.
     */
    private boolean mDualPane;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        MyLog.i(TAG, "setUserVisibleHint = " + isVisibleToUser);
    }

    private void setPageNumber(int pageNumber)
    {
        this.pageNumber = pageNumber;
    }

    /**
     * The answer comes back to moviesListener, which reads the toClear field, not this argument.
     */
    private void doRequest(boolean toClear)
    {
        new VodTask(getActivity(), params, moviesListener, toClear).startTask();
    }

    /**
     * Builds the list request from the current fields, so it must run after idGenre and pageNumber
     * are set; update calls it last, which makes page 2 the first page a pull asks for.
     */
    private void initParams()
    {
        // Any id other than -1 is sent as the genre filter.
        if (idGenre != -1)
            params.put("genre", String.valueOf(idGenre));
        // On large screens the parent VideoFragment owns the toggle, and its state picks best or
        // last; smaller screens start with last and change it through their own toggle in onClick.
        if (isLarge())
        {
            if(((VideoFragment)getParentFragment()).getNewOrPopToggle().isChecked())
                params.put("type", "best");
            else
                params.put("type", "last");
        }
        else
            params.put("type", "last");
        params.put("nums", String.valueOf(NUMS_PER_SCREEN));
        params.put("page", String.valueOf(pageNumber));
    }

    private void update()
    {
        // Large screens hide this fragment's toolbar and search box, so only smaller screens wire
        // up the local toggle and refresh button.
        if(isLarge())
        {
            getView().findViewById(R.id.movies_toolbar).setVisibility(View.GONE);
            getView().findViewById(R.id.movies_search_layout).setVisibility(View.GONE);
        }
        else
        {
            getView().findViewById(R.id.movies_toolbar).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.movies_search_layout).setVisibility(View.VISIBLE);
            toggleNewPopular = (ToggleButton)getView().findViewById(R.id.toggle_new_popular);
            toggleNewPopular.setOnClickListener(this);
            getView().findViewById(R.id.main_refresh).setOnClickListener(this);
        }
        getView().findViewById(R.id.search).setOnClickListener(this);
        getView().findViewById(R.id.cancel).setOnClickListener(this);
        searchMovies = (EditText)getView().findViewById(R.id.movies_search);
        // Enter on key down hides the keyboard and searches for the text as typed; other keys and
        // the key-up event pass through unhandled.
        searchMovies.setOnKeyListener(new View.OnKeyListener()
        {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                boolean res = false;
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER)
                {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchMovies.getWindowToken(), 0);
                    doRequestSearch(searchMovies.getText().toString());
                    res = true;
                }
                return res;
            }
        });
        // A fresh map each time update runs, so any earlier search or page is dropped.
        params = new HashMap<String, String>();
        Bundle bundle = getArguments();
        // All three keys must be present; if any is missing, the list starts empty and idGenre
        // keeps its default of 0, which initParams then sends as genre 0.
        if (bundle != null && bundle.containsKey("vod_items") && bundle.containsKey("urls") && bundle.containsKey("idGenre"))
        {
            urls = bundle.getStringArrayList("urls");
            vod_items = (ArrayList<Vod_Item>) bundle.getSerializable("vod_items");
            idGenre = bundle.getInt("idGenre");
        }
        if (urls == null)
        {
            urls = new ArrayList<String>();
        }
        // A pull from the end asks for page 2 first, while a search, toggle or refresh resets to
        // page 1.
        pageNumber = 2;
        if (vod_items == null)
        {
            vod_items = new ArrayList<Vod_Item>();
        }
        // The adapter shares vod_items, so the listener's clear and addAll change what it shows
        // once it is notified.
        adapter = new VodListAdapter(getActivity(), this, vod_items);
        mPullRefreshListView = (PullToRefreshListView)getView().findViewById(R.id.movies_list);

        // Only pulling up at the end of the list loads more; there is no pull-down refresh.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // The page entry is rewritten with the current pageNumber and the rows will be
                // appended; a failed answer leaves pageNumber unchanged, so the next pull asks for
                // the same page again.
                params.remove("page");
                params.put("page", String.valueOf(pageNumber));
                MyLog.i("Utility", params.toString());
                toClear = false;
                doRequest(false);
            }
        });
        actualListView = mPullRefreshListView.getRefreshableView();
        actualListView.setAdapter(adapter);
        actualListView.setOnItemClickListener(this);
        initParams();
    }

    /**
     * Switches the request to a text search from page 1, keeping genre and nums, and the answer
     * replaces the list. The query stays in params until the toggle removes it, so later pulls
     * page through the search results.
     */
    public void doRequestSearch(String key)
    {
        params.remove("type");
        params.remove("page");
        params.put("type", "text");
        try
        {
            // The bytes in the platform charset are read back as ISO-8859-1, one char per byte;
            // with UTF-8 as that charset, é (bytes C3 A9) becomes the two chars Ã and ©.
            // ISO-8859-1 is a standard charset, so the catch only logs.
            params.put("query", new String(key.getBytes(), "iso-8859-1"));
        }
        catch (UnsupportedEncodingException e)
        {
            MyLog.i(TAG, e.toString());
        }
        toClear = true;
        pageNumber = 1;
        params.put("page", String.valueOf(pageNumber));
        doRequest(true);
    }

    public int getPageNumber()
    {
        return pageNumber;
    }

    /**
     * Returns the live map, not a copy; changes made by callers go into the next request.
     */
    public Map<String, String> getParams()
    {
        return params;
    }

    public List<String> getUrls()
    {
        return urls;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Decided on each activity creation: a visible movie_info_fragment container in the
        // activity layout means details get a side pane.
        View detailsFrame = getActivity().findViewById(R.id.movie_info_fragment);
        mDualPane = detailsFrame != null && detailsFrame.getVisibility() == View.VISIBLE;
        update();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Reloads from page 1 and replaces the list, keeping the current type and any search
            // query.
            case R.id.main_refresh:
                params.remove("page");
                pageNumber = 1;
                params.put("page", String.valueOf(pageNumber));
                toClear = true;
                // Falls back to the newest list when params has no type yet.
                if (!params.containsKey("type"))
                {
                    params.put("type", "last");
                    params.put("nums", String.valueOf(NUMS_PER_SCREEN));
                    params.put("page", String.valueOf(pageNumber));
                }
                doRequest(true);
                break;
            // Leaves search mode by dropping the query, then reloads the chosen order from page 1.
            case R.id.toggle_new_popular:
                params.remove("type");
                params.remove("query");
                if(((ToggleButton)v).isChecked())
                    params.put("type", "best");
                else
                    params.put("type", "last");
                params.remove("page");
                pageNumber = 1;
                params.put("page", String.valueOf(pageNumber));
                toClear = true;
                doRequest(true);
                break;
            case R.id.search:
                String str = searchMovies.getText().toString();
                // An empty box sends nothing.
                if(!str.equals(""))
                    doRequestSearch(str);
                break;
            case R.id.cancel:
                // Clears only the text; params and the list keep the last search.
                searchMovies.getText().clear();
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.movies_layout, container, false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, final int position, long id)
    {
        // The parent's menu item shows a progress view until an answer arrives or the password
        // dialog is cancelled.
        if (((VideoFragment)getParentFragment()).menuItem != null)
            MenuItemCompat.setActionView(((VideoFragment)getParentFragment()).menuItem, R.layout.progress);
        // Positions are one higher than indexes in vod_items, as the list view has a header row
        // before the items; position 1 is vod_items.get(0).
        currVod = vod_items.get(position - 1);
        bitmapUrl = currVod.getPoster();
        // A protected item asks for a password only while none is stored; with one stored it opens
        // at once, and moviesItemListener clears the password if the server answers with code 19.
        if (currVod.getPasswordProtected() && ApplicationConfiguration.getInstance().getProtectedPassword().equals(""))
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            LayoutInflater inflater = getActivity().getLayoutInflater();

            View view = inflater.inflate(R.layout.change_settings_protected_dialog, null);
            builder.setView(view);

            passwordDialog = builder.create();
            // Cancelled, the dialog sends no request, so the spinner the tap put up is taken off.
            passwordDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                public void onCancel(DialogInterface dialog)
                {
                    if (((VideoFragment)getParentFragment()).menuItem != null)
                        MenuItemCompat.setActionView(((VideoFragment)getParentFragment()).menuItem, null);
                }
            });

            password = (EditText)view.findViewById(R.id.ch_password);

            password.requestFocus();

            // In portrait the keyboard is forced open 100 ms after the dialog is built, from a
            // timer thread.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            {
                final Timer timer = new Timer();
                TimerTask task = new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        // One run: the timer's thread ends, and a detached fragment has no
                        // activity to ask.
                        timer.cancel();
                        Activity activity = getActivity();
                        if (activity == null)
                            return;
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInputFromWindow(password.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                    }
                };
                timer.schedule(task, 100);
            }
            TextView tv = (TextView)view.findViewById(R.id.ch_cancel);
            tv.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    passwordDialog.cancel();
                }
            });
            // The typed text is stored as the shared protect password before the item opens, so
            // openMovie sends it and later taps reuse it.
            TextView ok = (TextView)view.findViewById(R.id.ch_remember);
            ok.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    ApplicationConfiguration.getInstance().setProtectedPassword(password.getText().toString());
                    passwordDialog.dismiss();
                    openMovie(currVod);
                }
            });
            passwordDialog.show();
        }
        else
        {
            openMovie(currVod);
        }
    }

    /**
     * Uses its own map, which hides the params field, so loading details leaves the list request
     * untouched; protect_code is the stored password, possibly empty.
     */
    private void openMovie(Vod_Item item)
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", String.valueOf(item.getId()));
        params.put("protect_code", ApplicationConfiguration.getInstance().getProtectedPassword());
        new MovieInfoTask(getActivity(), params, moviesItemListener).startTask();
    }

    /**
     * Handles MovieInfoTask answers: it removes the spinner, then asks for the password again,
     * shows an error, or passes the details on with the poster path.
     */
    private ResponseListener moviesItemListener = new ResponseListener()
    {
        @Override
        public void onResult(Object object, String error)
        {
            if (isAdded())
            {
                if (((VideoFragment)getParentFragment()).menuItem != null)
                    MenuItemCompat.setActionView(((VideoFragment)getParentFragment()).menuItem, null);
                // Code 19 is checked before the error string, so a MovieInfo carrying it gets the
                // password message and a cleared password, and the next tap shows the dialog.
                if (object != null && ((MovieInfo)object).getError() != null && ((MovieInfo)object).getError().getCode() == 19)
                {
                    showToastMessage(getString(R.string.password_required), true);
                    ApplicationConfiguration.getInstance().setProtectedPassword("");
                }
                else if (!error.isEmpty())
                {
                    showToastMessage(error, true);
                }
                else
                {
                    MovieInfo movieInfo = (MovieInfo)object;
                    if (movieInfo != null)
                    {
                        if (movieInfo.getError() == null)
                        {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("movieItem", movieInfo);
                            // bitmapUrl is the poster of the tapped item, which MovieInfoFragment
                            // appends to the image host.
                            bundle.putString("bitmap", bitmapUrl);
                            showMovieInfo(bundle);
                        }
                        else
                            showToastMessage(Utility.checkError(movieInfo.getError(), getActivity()), true);
                    }
                    else
                        showToastMessage(getString(R.string.server_response_corr), true);
                }
            }
        }
    };

    @Override
    public void onResume()
    {
        Utility.showHeap(getClass().getSimpleName());
        super.onResume();
    }

    /**
     * Handles every VodTask answer, whether it comes from a pull, search, toggle or refresh.
     */
    public ResponseListener moviesListener = new ResponseListener()
    {
        @Override
        public void onResult(Object object, String error)
        {
            if (isAdded())
            {
                if (((VideoFragment)getParentFragment()).menuItem != null)
                    MenuItemCompat.setActionView(((VideoFragment)getParentFragment()).menuItem, null);
                // Ends the pull animation for every answer, failed ones included.
                mPullRefreshListView.onRefreshComplete();
                if (!error.isEmpty())
                {
                    showToastMessage(error, true);
                }
                else
                {
                    Vod vod = (Vod)object;
                    if (vod != null)
                    {
                        if (vod.getError() == null)
                        {
                            // Example: a refresh sets toClear, so 20 rows replace the list and
                            // pageNumber goes from 1 to 2; a pull then appends the next 20 rows
                            // and makes it 3.
                            if (toClear)
                                vod_items.clear();
                            vod_items.addAll(vod.getRows());
                            setPageNumber(getPageNumber() + 1);
                            adapter.notifyDataSetChanged();
                            // After a replace, the selection goes to the first item below the
                            // header, back at the top.
                            if (toClear)
                                actualListView.setSelectionAfterHeaderView();
                        }
                        else
                            showToastMessage(Utility.checkError(vod.getError(), getActivity()), true);
                    }
                    else
                        showToastMessage(getString(R.string.server_response_corr), true);
                }
            }
        }
    };

    public void setToClear(boolean toClear)
    {
        this.toClear = toClear;
    }

    public void setUrls(ArrayList<String> urls)
    {
        this.urls = urls;
    }   
    
    /**
     * In dual pane the details replace the side container with no back stack entry; otherwise they
     * replace this fragment's own container, and the back stack entry lets Back return to the
     * list. commitAllowingStateLoss does not throw if the answer arrives after the activity has
     * saved its state.
     */
    public void showMovieInfo(Bundle bundle)
    {
        MovieInfoFragment fragment = new MovieInfoFragment();
        fragment.setArguments(bundle);
        if (mDualPane)
            getFragmentManager().beginTransaction().replace(R.id.movie_info_fragment, fragment).commitAllowingStateLoss();
        else
        {
            getFragmentManager().beginTransaction().replace(this.getId(), fragment).addToBackStack(null).commitAllowingStateLoss();
        }
    }
}
