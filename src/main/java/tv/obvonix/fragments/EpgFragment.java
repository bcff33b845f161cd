/*
 * Shows one channel's programme guide for one day in a pull-to-refresh list, lets the user step
 * from day to day, and starts playback of a chosen programme. A day change can come from the
 * previous/next buttons or from pulling the list down or up. Each first looks in a cache keyed by
 * day and channel, and otherwise requests the guide through EpgTask. That result arrives in
 * onResult, which moves curDate, redraws through curEpgChanging and caches the Epg. Tapping a
 * programme classifies it as not started, live, recorded or unavailable from its Unix-second start
 * times and the channel's archive settings. A stream URL is then requested through UrlTask, and
 * urlListener hands it to PlayerActivity or an external video app according to a stored
 * preference. update, called from onActivityCreated, creates the handler, animator, cache and
 * views that every other method relies on.
 */
package tv.obvonix.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import tv.obvonix.R;
import tv.obvonix.activity.PlayerActivity;
import tv.obvonix.adapters.EpgAdapter;
import tv.obvonix.config.ApplicationConfiguration;
import tv.obvonix.entities.ChannelWrapper;
import tv.obvonix.entities.Epg;
import tv.obvonix.entities.EpgItem;
import tv.obvonix.entities.login.ChannelUrl;
import tv.obvonix.listeners.ResponseListener;
import tv.obvonix.tasks.EpgTask;
import tv.obvonix.tasks.UrlTask;
import tv.obvonix.util.MyLog;
import tv.obvonix.util.Utility;

public class EpgFragment extends BaseFragment implements View.OnClickListener, ResponseListener {
    private static final String TAG = "EpgActivity";
    /**
     * Five minutes in milliseconds. A live programme is requested as a recording only after more
     * than this much time has passed since its start.
     */
    private static final int MILLIS_FOR_RECORD = 300000;
    /**
     * A pull sets nothing here, while the buttons set this to false so that curEpgChanging plays
     * the slide animation once. curEpgChanging then resets it to true.
     */
    private boolean isOverScroll = true;
    /**
     * The day being shown, in "ddMMyy" form, also used as the key of savedEpgData.
     */
    private String curDate;
    private ChannelWrapper curChannel;
    private TextView channelName;
    private Epg curEpg;
    /**
     * isRecorded, isLive and curEpgItem are set when an item is tapped, and urlListener reads them
     * later when the stream URL arrives.
     */
    protected boolean isRecorded;
    protected boolean isLive;
    protected EpgItem curEpgItem;
    private ImageView channelImage;
    private TextView tvDate;
    private PullToRefreshListView mContainer;
    private ArrayList<EpgItem> mListItems;
    private ArrayAdapter<EpgItem> mAdapter;
    /**
     * Start of the programme after the tapped one, in Unix seconds, or 0 when the tapped one is
     * last in the list. It is passed to the player as "gmt_next".
     */
    protected long gmtNext;
    /**
     * Receives the UrlTask result. Success is signalled by an empty error string, so error must
     * not be null. A bean with no error field and URL "protected" only produces a password toast.
     */
    private ResponseListener urlListener = new ResponseListener() {
        @Override
        public void onResult(Object bean, String error) {
            if (isAdded()) {
                if (!error.isEmpty())
                    showToastMessage(error, true);
                else {
                    ChannelUrl channel = (ChannelUrl) bean;
                    if (channel != null) {
                        if (channel.getError() == null) {
                            if (channel.getUrl().equals("protected"))
                                showToastMessage(getString(R.string.password_required), true);
                            else {
                                // 0 (the default) and 1 open PlayerActivity,
                                // and anything else goes to an external app.
                                int playerChosen = preferences.getInt("playerChosen", 0);
                                Bundle b = new Bundle();
                                // For any player other than the default, every "/ts" and every
                                // backslash are stripped from the URL. For example, "a\/b/ts"
                                // becomes "a/b". The replaceAll argument is the regex for a single
                                // backslash.
                                if (playerChosen != 0)
                                    channel.setUrl(channel.getUrl().replace("/ts", "").replaceAll("\\\\", ""));
                                b.putString("path", channel.getUrl());
                                // "gmt" is the programme start in Unix seconds, taken from the
                                // item tapped before the request was made.
                                b.putLong("gmt", curEpgItem.getUt_start());
                                b.putLong("gmt_next", gmtNext);
                                b.putString("name", curChannel.getName());
                                b.putInt("cid", curChannel.getCid());
                                b.putString("info", curEpgItem.getProgname());
                                b.putBoolean("isLive", isLive);
                                b.putBoolean("isRecorded", isRecorded);
                                b.putBoolean("isVideo", true);
                                // Values 0 and 1 both open PlayerActivity with the bundle under
                                // "channel".
                                if (playerChosen == 0) {
                                    Intent i = new Intent(getActivity(), PlayerActivity.class);
                                    i.putExtra("channel", b);
                                    startActivity(i);
                                } else if (playerChosen == 1) {
                                    Intent i = new Intent(getActivity(), PlayerActivity.class);
                                    i.putExtra("channel", b);
                                    startActivity(i);
                                } else
                                    try {
                                        Intent i = new Intent(Intent.ACTION_VIEW);
                                        i.setDataAndType(Uri.parse(channel.getUrl()), "video/*");
                                        startActivity(i);
                                    } catch (Exception e) {
                                        showToastMessage(getString(R.string.mx_player_url), false);
                                    }
                            }
                        } else
                            showToastMessage(Utility.checkError(channel.getError(), getActivity()), true);
                    } else {
                        showToastMessage(getString(R.string.server_response_corr), true);
                    }
                }
            }
        }
    };
    /**
     * Direction of the last network request. onResult reads it so that the animation and refresh
     * match the way the user moved.
     */
    private boolean isPrev;
    /**
     * Start of the shown day in milliseconds, parsed in the default time zone. On large layouts it
     * is pushed to the parent ChannelsFragment toolbar.
     */
    private long timeForToolbar;
    private Locale locale;
    private Handler mHandler;
    private AnimatorSet mAnimatorSet;
    /**
     * Cache of downloaded guides: each "ddMMyy" key maps to a list with one wrapper per channel
     * fetched for that day. findCachedEpgIndex searches it, and onResult fills it.
     */
    private HashMap<String, List<EpgDownloadedWrapper>> savedEpgData;
    /**
     * The shown day formatted as "EEE dd MMM" in the fragment's locale, used for the date text and
     * the pull indicator label.
     */
    private String curFormattedDate;
    /** The day of the guide that has just arrived. */
    private String requestedDate;
    /**
     * Opened in update; only the "playerChosen" entry is read, in urlListener.
     */
    private SharedPreferences preferences;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // update looks up views with getView(), so it can only run once onCreateView has returned
        // a view.
        update();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        MyLog.i(TAG, "setUserVisibleHint = " + isVisibleToUser);
    }

    /**
     * Refills the list from curEpg straight away, but the adapter is only notified, and the pull
     * indicator closed, 500 ms later on mHandler. The labels, parent toolbar and channel name are
     * updated at once. An empty guide still replaces the list and then shows a toast.
     */
    private void curEpgChanging(boolean isPrevious) {
        mHandler.postDelayed(new Runnable() {
            public void run() {
                mContainer.onRefreshComplete();
                mAdapter.notifyDataSetChanged();
            }
        }, 500);
        mListItems.clear();
        mListItems.addAll(curEpg.getEpg());
        tvDate.setText(curFormattedDate);
        mContainer.getLoadingLayoutProxy().setLastUpdatedLabel(curFormattedDate);
        if (isLarge()) {
            ((ChannelsFragment) getParentFragment()).changeText(timeForToolbar);
        }
        channelName.setText(curChannel.getName());
        // The slide animation runs only for button-driven changes. isOverScroll is then reset so
        // that a following pull does not animate.
        if (!isOverScroll)
            playAnimation(isPrevious);
        isOverScroll = true;
        if (curEpg.getEpg().isEmpty())
            showToastMessage(getString(R.string.play_error), false);
    }

    /**
     * Computes the neighbouring day from curDate without touching the label fields and remembers
     * the direction in isPrev. curDate itself stays as it is until onResult succeeds.
     */
    private void doRequest(boolean isPrevious, int cid, boolean prog) {
        HashMap<String, String> params = new HashMap<>();
        final String date;
        isPrev = isPrevious;
        if (isPrevious)
            date = getPreviousDate(curDate, false);
        else
            date = getNextDate(curDate, false);
        params.put("day", date);
        // Still the label of the day currently shown, because getPreviousDate/getNextDate were
        // called with updateLabel=false.
        mContainer.getLoadingLayoutProxy().setLastUpdatedLabel(curFormattedDate);
        params.put("cid", String.valueOf(cid));
        // curDate and its label move to the requested day only when its guide arrives, so a
        // failed request leaves them on the day shown. onResult files the Epg under that date.
        new EpgTask(getActivity(), new ResponseListener() {
            @Override
            public void onResult(Object object, String error) {
                requestedDate = date;
                EpgFragment.this.onResult(object, error);
            }
        }, params, false).startTask();
    }

    /**
     * Parses a "ddMMyy" day with a UK locale and formats it as "EEE dd MMM" in the field locale,
     * so locale must already be set. On success it also sets timeForToolbar and curFormattedDate
     * and, on large layouts, informs the parent. On a parse failure it returns "" and leaves those
     * fields unchanged.
     */
    private String getCurDate(String date) {
        SimpleDateFormat format = new SimpleDateFormat("ddMMyy", Locale.UK);
        String pattern = "EEE dd MMM";
        try {
            Date day = format.parse(date);
            SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, locale);
            timeForToolbar = day.getTime();
            if (isLarge()) {
                ((ChannelsFragment) getParentFragment()).changeText(timeForToolbar);
            }
            curFormattedDate = dateFormat.format(day);
            MyLog.i(TAG, "Current formatted date: " + curFormattedDate);
            return curFormattedDate;
        } catch (ParseException e) {
            MyLog.i(TAG, "Current date parse exception: " + e.toString());
        }
        return "";
    }

    private String getNextDate(String date, boolean updateLabel) {
        SimpleDateFormat format = new SimpleDateFormat("ddMMyy", Locale.UK);
        String pattern = "EEE dd MMM";
        try {
            Date day = format.parse(date);
            // Steps one calendar day in "ddMMyy", e.g. "310115" becomes "010215", also across a
            // daylight-saving change. Returns "" if date does not parse.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(day);
            calendar.add(Calendar.DATE, 1);
            day = calendar.getTime();
            String nextDate = format.format(day.getTime());
            SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, locale);
            // With updateLabel=false this is a pure lookup. With true it also updates the toolbar time
            // and the label shown for the day.
            if (updateLabel) {
                timeForToolbar = day.getTime();
                curFormattedDate = dateFormat.format(day);
            }
            MyLog.i(TAG, "Next date: " + nextDate);
            return nextDate;
        } catch (ParseException e) {
            MyLog.i(TAG, "Next date parse exception: " + e.toString());
        }
        return "";
    }

    /**
     * Mirror of getNextDate, one calendar day back. For example, "010215" becomes "310115". It
     * returns "" if date does not parse.
     */
    private String getPreviousDate(String date, boolean updateLabel) {
        SimpleDateFormat format = new SimpleDateFormat("ddMMyy", Locale.UK);
        String pattern = "EEE dd MMM";
        try {
            Date day = format.parse(date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(day);
            calendar.add(Calendar.DATE, -1);
            day = calendar.getTime();
            String prevDate = format.format(day.getTime());
            SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, locale);
            if (updateLabel) {
                timeForToolbar = day.getTime();
                curFormattedDate = dateFormat.format(day);
            }
            MyLog.i(TAG, "Previous date: " + prevDate);
            return prevDate;
        } catch (ParseException e) {
            MyLog.i(TAG, "Previous date parse exception: " + e.toString());
        }
        return "";
    }

    /**
     * Slides the list one view width out, then in from the opposite side; each half takes 300 ms.
     * Going to the previous day, it moves right off the screen and then comes back from the left.
     * Going to the next day, it moves the other way.
     */
    private void playAnimation(boolean isPrevious) {
        ObjectAnimator left = ObjectAnimator.ofFloat(mContainer, "translationX", 0, isPrevious ? getView().getWidth() : -getView().getWidth());
        ObjectAnimator right = ObjectAnimator.ofFloat(mContainer, "translationX", isPrevious ? -getView().getWidth() : getView().getWidth(), 0);
        mAnimatorSet.playSequentially(left, right);
        mAnimatorSet.setDuration(300);
        mAnimatorSet.start();
    }

    /**
     * Returns the position, within the list cached for date, of the first wrapper whose cid
     * matches. Null entries are still counted, so the result can be passed straight to get(). The
     * result is -1 when the date has no list or no wrapper matches.
     */
    private int findCachedEpgIndex(String date, int cid) {
        if (savedEpgData.containsKey(date)) {
            List<EpgDownloadedWrapper> epgList = savedEpgData.get(date);
            int count = 0;
            for (EpgDownloadedWrapper wrapper : epgList) {
                if (wrapper != null) {
                    if (wrapper.getCid() == cid) {
                        return count;
                    }
                }
                count++;
            }
        }
        return -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epg_layout, container, false);
    }

    /**
     * Handles an EpgTask result. Only a non-null Epg without an error field moves curDate to
     * requestedDate, relabels, redraws and caches the guide. Any other outcome shows a toast and
     * keeps the current day. The pull indicator is closed in every case while the fragment is
     * added.
     */
    @Override
    public void onResult(Object object, String error) {
        if (isAdded()) {
            if (!error.isEmpty())
                showToastMessage(error, true);
            else {
                curEpg = (Epg) object;
                if (curEpg != null) {
                    if (curEpg.getError() == null) {
                        curDate = requestedDate;
                        getCurDate(curDate);
                        curEpgChanging(isPrev);
                        // Appends the guide under its date, creating that date's list on the first
                        // download. Entries are only added here after a cache miss, so a
                        // day/channel pair is normally stored once.
                        if (savedEpgData.containsKey(curDate)) {
                            List<EpgDownloadedWrapper> epgList = savedEpgData.get(curDate);
                            epgList.add(new EpgDownloadedWrapper(curChannel.getCid(), curEpg));
                            savedEpgData.remove(curDate);
                            savedEpgData.put(curDate, epgList);
                        } else {
                            List<EpgDownloadedWrapper> epgList = new ArrayList<>();
                            epgList.add(new EpgDownloadedWrapper(curChannel.getCid(), curEpg));
                            savedEpgData.put(curDate, epgList);
                        }
                    } else
                        showToastMessage(Utility.checkError(curEpg.getError(), getActivity()), true);
                } else {
                    showToastMessage(getString(R.string.server_response_corr), true);
                }
            }
            mContainer.onRefreshComplete();
        }
    }

    /**
     * Reads the "epg", "date" ("ddMMyy") and "channel" arguments and wires up all views and
     * listeners. Without arguments only the handler, animator, preferences and date-bar visibility
     * are set, and everything else stays null.
     */
    public void update() {
        mHandler = new Handler();
        mAnimatorSet = new AnimatorSet();
        preferences = getActivity().getSharedPreferences("GudzonTV", Context.MODE_PRIVATE);
        LinearLayout llDate = (LinearLayout) getView().findViewById(R.id.toolbar_date);
        // On large layouts the parent shows the date through changeText, so the local date bar is
        // hidden.
        llDate.setVisibility(isLarge() ? View.GONE : View.VISIBLE);
        Bundle args = getArguments();
        if (args != null) {
            curEpg = (Epg) args.getSerializable("epg");
            curDate = args.getString("date");
            curChannel = (ChannelWrapper) args.getSerializable("channel");
            getView().findViewById(R.id.prevDateClick).setOnClickListener(this);
            getView().findViewById(R.id.nextDateClick).setOnClickListener(this);
            savedEpgData = new HashMap<>();
            // Must be set before getCurDate below, which formats with this locale.
            locale = new Locale("ru");
            channelImage = (ImageView) getView().findViewById(R.id.chImage);
            channelName = (TextView) getView().findViewById(R.id.channel_name);
            tvDate = (TextView) getView().findViewById(R.id.date);
            curFormattedDate = getCurDate(curDate);
            tvDate.setText(curFormattedDate);
            mContainer = (PullToRefreshListView) getView().findViewById(R.id.ptr_listview);
            // BOTH enables both pulls: pulling down steps to the previous day and pulling up to
            // the next.
            mContainer.setMode(PullToRefreshBase.Mode.BOTH);
            ImageLoader.getInstance().displayImage(curChannel.getUrl(), channelImage, ApplicationConfiguration.getInstance().getDisplayImageOptions(), ApplicationConfiguration.getInstance().getImageLoadingListener());
            channelName.setText(curChannel.getName());
            mContainer.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // The lookup uses updateLabel=false so the displayed date is unchanged. Only a
                    // cache hit moves curDate (with updateLabel=true); a miss leaves it to doRequest.
                    int neededIndex = findCachedEpgIndex(getPreviousDate(curDate, false), curChannel.getCid());
                    if (neededIndex == -1)
                        doRequest(true, curChannel.getCid(), false);
                    else {
                        curDate = getPreviousDate(curDate, true);
                        curEpg = savedEpgData.get(curDate).get(neededIndex).getEpg();
                        curEpgChanging(true);
                    }
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    int neededIndex = findCachedEpgIndex(getNextDate(curDate, false), curChannel.getCid());
                    if (neededIndex == -1)
                        doRequest(false, curChannel.getCid(), false);
                    else {
                        curDate = getNextDate(curDate, true);
                        curEpg = savedEpgData.get(curDate).get(neededIndex).getEpg();
                        curEpgChanging(false);
                    }
                }
            });
            ListView listView = mContainer.getRefreshableView();
            listView.setLongClickable(true);
            // List positions include the pull-to-refresh header at 0. So index - 1 is the tapped
            // programme and index is the one after it. For example, tapping the first programme
            // gives index 1, which means item 0, and item 1 is the next programme.
            mContainer.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int index,
                                        long id) {
                    curEpgItem = curEpg.getEpg().get(index - 1);
                    long ut_programm_end, ut_now;
                    ut_now = System.currentTimeMillis() / 1000L;
                    // For the last programme there is no next start, so its end is taken as one
                    // hour after its start and gmtNext is 0.
                    if (index < curEpg.getEpg().size())
                        ut_programm_end = gmtNext = curEpg.getEpg().get(index).getUt_start();
                    else {
                        ut_programm_end = 3600L + curEpgItem.getUt_start();
                        gmtNext = 0;
                    }
                    // Live means strictly after the start and strictly before the end. At exactly
                    // the start second the programme is neither live nor treated as not yet
                    // started.
                    isLive = (ut_now > curEpgItem.getUt_start())
                            && (ut_now < ut_programm_end);
                    if (ut_now < curEpgItem.getUt_start())
                        showToastMessage(getString(R.string.is_not_started), true);
                    else {
                        // A past programme can be played only if the channel records and the
                        // programme started within archiveHours. For example, with 72 hours, its
                        // start must be later than now minus 259200 seconds.
                        if (!isLive && (!curChannel.getHasRecord() || curEpgItem.getUt_start() <= (ut_now - curChannel.getArchiveHours() * 3600))) {
                            showToastMessage(getString(R.string.is_not_recorded), true);
                        } else {
                            Map<String, String> params = new HashMap<>();
                            long programStartMillis = curEpgItem.getUt_start() * 1000L;
                            long curTime = System.currentTimeMillis();
                            // Every past programme counts as recorded. A live one counts only if
                            // the channel records and more than five minutes have passed since its
                            // start. For example, a live programme that started four minutes ago
                            // gives false, so the request carries only cid and asks for the live
                            // stream.
                            isRecorded = !isLive || (isLive && curChannel.getHasRecord()
                                    && (curTime - programStartMillis) > MILLIS_FOR_RECORD);
                            params.put("cid", String.valueOf(curChannel.getCid()));
                            if (isRecorded)
                                params.put("gmt", String.valueOf(curEpgItem.getUt_start()));
                            // The answer goes to urlListener, which reads the isLive, isRecorded
                            // and gmtNext values set above.
                            new UrlTask(getActivity(), urlListener, params, "channel", true).startTask();
                        }
                    }
                }
            });
            mListItems = curEpg.getEpg();
            // The adapter receives the channel's record flag and archive hours, presumably to mark
            // which items can be played.
            mAdapter = new EpgAdapter(getActivity(), mListItems, curChannel.getHasRecord(), curChannel.getArchiveHours());
            listView.setAdapter(mAdapter);
            int count = 0;
            long ut_now = System.currentTimeMillis() / 1000L;
            // Selects the programme airing now: start <= now < next start. The last item is
            // open-ended via Long.MAX_VALUE, and if none matches the list keeps its position.
            // List positions count the pull header first, hence count + 1.
            for (EpgItem item : mListItems) {
                long nextProgramStart;
                if (count + 1 < mListItems.size())
                    nextProgramStart = mListItems.get(count + 1).getUt_start();
                else nextProgramStart = Long.MAX_VALUE;
                boolean currentProgram = (ut_now >= (item.getUt_start()) && ut_now < nextProgramStart);
                if (currentProgram) {
                    listView.setSelection(count + 1);
                    break;
                }
                count++;
            }
        }
    }

    /**
     * Works like the pull handlers, but first clears isOverScroll so that the day change is
     * animated. It also passes true as the unused third doRequest argument.
     */
    @Override
    public void onClick(View v) {
        int neededIndex;
        switch (v.getId()) {
            case R.id.prevDateClick:
                isOverScroll = false;
                // The lookup does not touch the labels. Only a cache hit calls getPreviousDate
                // again with updateLabel=true, moving curDate and the label together.
                neededIndex = findCachedEpgIndex(getPreviousDate(curDate, false), curChannel.getCid());
                if (neededIndex == -1)
                    doRequest(true, curChannel.getCid(), true);
                else {
                    curDate = getPreviousDate(curDate, true);
                    curEpg = savedEpgData.get(curDate).get(neededIndex).getEpg();
                    curEpgChanging(true);
                }
                break;
            case R.id.nextDateClick:
                isOverScroll = false;
                // Same flow as the previous-day case, one day forward.
                neededIndex = findCachedEpgIndex(getNextDate(curDate, false), curChannel.getCid());
                if (neededIndex == -1)
                    doRequest(false, curChannel.getCid(), true);
                else {
                    curDate = getNextDate(curDate, true);
                    curEpg = savedEpgData.get(curDate).get(neededIndex).getEpg();
                    curEpgChanging(false);
                }
                break;
        }
    }

    /**
     * One cache entry in savedEpgData: the guide downloaded for one channel id on the day given by
     * its map key.
     */
    class EpgDownloadedWrapper {
        private int cid;
        private Epg epg;

        public EpgDownloadedWrapper(int cid, Epg epg) {
            this.cid = cid;
            this.epg = epg;
        }

        public int getCid() {
            return cid;
        }

        public Epg getEpg() {
            return epg;
        }
    }
}
