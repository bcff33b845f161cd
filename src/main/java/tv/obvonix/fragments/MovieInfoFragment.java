/*
 * Shows one film's details from a serialized MovieInfo passed in the arguments, and plays a chosen
 * video. Once the activity exists, update fills the text fields, loads the poster, wraps the
 * description around it and adds one clickable row per video. Each row is tagged with its video's
 * id, the film name and the film length. A row click sends the id as fileid through UrlTask, and
 * the answer comes back to onResult, which shows an error, asks for the protect password again, or
 * starts playback in PlayerActivity or in an external app. The title and preferences fields are
 * set in update and read later in onResult.
 */
package tv.obvonix.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.obvonix.R;
import tv.obvonix.activity.PlayerActivity;
import tv.obvonix.config.ApplicationConfiguration;
import tv.obvonix.entities.MovieInfo;
import tv.obvonix.entities.Video;
import tv.obvonix.entities.login.ChannelUrl;
import tv.obvonix.listeners.ResponseListener;
import tv.obvonix.service.Connection;
import tv.obvonix.tasks.UrlTask;
import tv.obvonix.util.MyLog;
import tv.obvonix.util.Utility;
import tv.obvonix.view.MyLeadingMarginSpan2;

public class MovieInfoFragment extends BaseFragment implements View.OnClickListener, ResponseListener
{

    private static final String TAG = "MovieInfoFragment";
    private SharedPreferences preferences;
    private List<String> paramList;
    private MovieInfo movieInfo;
    private TextView description;
    /**
     * Film name with its HTML markup parsed; onResult passes its plain text, with the tags gone,
     * as the player title.
     */
    private Spanned title;
    /**
     * Format codes are matched exactly, case included, against Video.getFormat to choose each
     * row's badge.
     */
    private final static String DVD = "dvd";
    private final static String TV = "tv";
    private final static String HD = "hd";
    private final static String FULLHD = "fullhd";

    /**
     * Logs the visibility change and does nothing else.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        MyLog.i(TAG, "setUserVisibleHint = " + isVisibleToUser);
    }

    /**
     * Reads everything from the arguments; without a movieItem entry it only loads the preferences
     * and leaves the layout as inflated.
     */
    private void update()
    {
        Bundle bundle = getArguments();
        // Kept for onResult, which reads playerChosen from it when a stream URL arrives.
        preferences = getActivity().getSharedPreferences("GudzonTV", Context.MODE_PRIVATE);
        if (bundle != null && bundle.containsKey("movieItem"))
        {
            description = (TextView) getView().findViewById(R.id.movie_info_description);
            movieInfo = (MovieInfo)bundle.getSerializable("movieItem");
            title = Html.fromHtml(movieInfo.getFilm().getName());
            ((TextView) getView().findViewById(R.id.movie_info_title)).setText(title);
            ((TextView) getView().findViewById(R.id.country)).setText(movieInfo.getFilm().getCountry());
            // A year of 0 leaves the year view as the layout has it rather than showing 0.
            if(movieInfo.getFilm().getYear() != 0)
                ((TextView) getView().findViewById(R.id.year)).setText(String.valueOf(movieInfo.getFilm().getYear()));
            ((TextView) getView().findViewById(R.id.genre)).setText(movieInfo.getFilm().getGenre_str());
            ((TextView) getView().findViewById(R.id.director)).setText(movieInfo.getFilm().getDirector());
            ((TextView) getView().findViewById(R.id.actors)).setText(movieInfo.getFilm().getActors());
            ((TextView) getView().findViewById(R.id.scenario)).setText(movieInfo.getFilm().getScenario());
            // A rating string of exactly 0.000 counts as no rating and is not shown; any other
            // text, such as 7.250, is shown as given.
            if(!movieInfo.getFilm().getRate_imdb().equals("0.000"))
                ((TextView) getView().findViewById(R.id.IMDB)).setText(movieInfo.getFilm().getRate_imdb());
            if(!movieInfo.getFilm().getRate_kinopoisk().equals("0.000"))
                ((TextView) getView().findViewById(R.id.kinopoisk)).setText(movieInfo.getFilm().getRate_kinopoisk());            
            if (getView() != null)
            {
                ImageView poster = (ImageView) getView().findViewById(R.id.poster);

                // The poster URL is the image host followed by the path stored under bitmap, the
                // poster value MoviesFragment puts there; the shared display options and loading
                // listener come from ApplicationConfiguration.
                ImageLoader.getInstance().displayImage(Connection.imageHost(getActivity()) + bundle.getString("bitmap"), poster, ApplicationConfiguration.getInstance().getDisplayImageOptions(), ApplicationConfiguration.getInstance().getImageLoadingListener());
                SpannableString spannableString = new SpannableString(Html.fromHtml(movieInfo.getFilm().getDescription()));
                float textSize = description.getPaint().getTextSize();
                // Wraps the description around the poster: the number of lines is poster height
                // over text size, and the indent is 110% of the poster height. For example, a 300
                // px poster with 15 px text gives 20 lines and a 330 px margin. The height is the
                // layout's, as the poster is not measured yet.
                int text_lines = Math.round(poster.getLayoutParams().height / textSize);
                int margin = (int) (poster.getLayoutParams().height * 1.1f);
                spannableString.setSpan(new MyLeadingMarginSpan2(text_lines, margin), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                description.setText(spannableString);
            }

            /**
             *  List of videos - for serials
             */
            LinearLayout series = (LinearLayout) getView().findViewById(R.id.series);
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int pos = 0;
            // pos follows the loop index, so each row's tag gets the id of the video that row
            // shows.
            for (Video video : movieInfo.getFilm().getVideos())
            {
                View v = inflater.inflate(R.layout.series_list_item, null);
                ImageView iv = (ImageView)v.findViewById(R.id.serie_type);

                String format = video.getFormat();
                // The checks are separate, not chained; a format matching none of the four leaves
                // the badge with no background set.
                if (format.equals(FULLHD))
                    iv.setBackgroundResource(R.drawable.full_hd);
                if (format.equals(HD))
                    iv.setBackgroundResource(R.drawable.hd);
                if (format.equals(DVD))
                    iv.setBackgroundResource(R.drawable.dvd);
                if (format.equals(TV))
                    iv.setBackgroundResource(R.drawable.tv);

                ((TextView) v.findViewById(R.id.serie_type_name)).setText(video.getTitle());
                // Hides the divider under the last row, so n videos show n minus 1 dividers; a
                // single video is the last row too.
                if (movieInfo.getFilm().getVideos().size() == 1 || pos == movieInfo.getFilm().getVideos().size() - 1)
                    v.findViewById(R.id.divider).setVisibility(View.GONE);
                series.addView(v);
                // Tag order is fixed: index 0 is the video id, which onClick reads; index 1 is the
                // film name and index 2 the length.
                List<String> params = new ArrayList<String>();
                params.add(String.valueOf(movieInfo.getFilm().getVideos().get(pos).getId()));
                params.add(movieInfo.getFilm().getName());
                params.add(String.valueOf(movieInfo.getFilm().getLength()));
                v.setTag(params);
                v.setOnClickListener(this);
                pos++;
            }

            series.requestFocus();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Runs after super so the view from onCreateView exists; update reads it through getView.
        update();
    }

    @Override
    public void onClick(View v)
    {
        // Only the video rows built in update carry a tag; other clicks are ignored.
        if (v.getTag() != null)
        {
            paramList = (List<String>)v.getTag();
            Map<String, String> params = new HashMap<String, String>();
            params.put("fileid", paramList.get(0));
            // The request runs asynchronously, and the stream URL comes back to this fragment's
            // onResult, passed as the listener.
            new UrlTask(getActivity(), this, params, "vod", true).startTask();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.movie_info_layout, container, false);
    }

    @Override
    public void onResult(Object object, String error)
    {
        // Drops answers that arrive after the fragment is detached, when getString and
        // startActivity would have no activity.
        if (isAdded())
        {

            // A non-empty error string wins over the object; an empty one means the object holds
            // the answer.
            if (!error.isEmpty())
            {
                showToastMessage(error, true);
            }
            else
            {
                ChannelUrl channelUrl = (ChannelUrl)object;
                if (channelUrl != null)
                {
                    if (channelUrl.getError() == null)
                    {
                        // A URL of protected means no stream was given; the stored password is
                        // cleared, and MoviesFragment asks for a new one the next time a protected
                        // item is tapped while it is empty.
                        if (channelUrl.getUrl().equals("protected"))
                        {
                            showToastMessage(getString(R.string.password_required), true);
                            ApplicationConfiguration.getInstance().setProtectedPassword("");
                        }
                        else
                        {
                            // A value of 0 uses the in-app PlayerActivity. Any other value
                            // hands the URL to an external app through ACTION_VIEW.
                            int player = preferences.getInt("playerChosen", 0);
                            channelUrl.setUrl(channelUrl.getUrl().replace("/ts","").replaceAll("\\\\", ""));
                            if (player == 0)
                            {
                                // The player gets the URL as path, the plain title as info and vod
                                // as true, wrapped in a bundle under channel.
                                Bundle bundle = new Bundle();

                                bundle.putString("path", channelUrl.getUrl());
                                bundle.putString("info", title.toString());
                                bundle.putBoolean("vod", true);
                                Intent i = new Intent(getActivity(), PlayerActivity.class);
                                i.putExtra("channel", bundle);
                                startActivity(i);
                            }
                            else
                            {
                                try
                                {
                                    Intent vlc = new Intent(Intent.ACTION_VIEW);
                                    vlc.setDataAndType(Uri.parse(channelUrl.getUrl()), "video/*");
                                    vlc.putExtra("itemTitle", title.toString());
                                    vlc.putExtra("title", title.toString());
                                    startActivity(vlc);
                                }
                                catch (Exception e)
                                {
                                    // Reached when startActivity throws, for example when no app
                                    // can handle the intent; this message is shown with false,
                                    // unlike the other toasts here.
                                    showToastMessage(getString(R.string.mx_player_url), false);
                                }
                            }
                        }
                    }
                    else
                        showToastMessage(Utility.checkError(channelUrl.getError(), getActivity()), true);
                }
                else
                    showToastMessage(getString(R.string.server_response_corr), true);
            }
        }
    }
}
