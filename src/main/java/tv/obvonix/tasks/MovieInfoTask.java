/*
 * Fetches movie information: Connection.movie_info is called in the background with the caller's
 * params, MovieInfoParser builds a MovieInfo, and returnResult delivers it. A loading dialog
 * covers each run, and a session error triggers a re-login that reruns the request with the same
 * params.
 */
package tv.obvonix.tasks;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.HttpResponse;

import tv.obvonix.R;
import tv.obvonix.entities.MovieInfo;
import tv.obvonix.listeners.ResponseListener;
import tv.obvonix.parsers.MovieInfoParser;
import tv.obvonix.service.Connection;
import tv.obvonix.util.MyLog;
import tv.obvonix.util.Utility;

public class MovieInfoTask extends BaseTask {

    public MovieInfoTask(FragmentActivity activity, Map<String, String> params,
            ResponseListener responseListener) {
        // TAG is left as "BaseTask", so returnResult logs under that name.
        listener = responseListener;
        this.activity = activity;
        this.params = params;
    }

    public void startTask() {
        executeParallel(new EnterTask());
    }

    private class EnterTask extends AsyncTask<Void, HttpResponse, Object> {

        private MovieInfo prepareData(HttpResponse response, InputStream resp) {
            MovieInfo result = null;
            if (response != null && resp != null) {
                JsonReader reader = null;
                try {
                    reader = new JsonReader(new InputStreamReader(resp, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                }
                if (reader != null) {
                    result = MovieInfoParser.doParse(reader);
                } else {
                    error = activity.getString(R.string.server_response_corr);
                }
            } else {
                error = activity.getString(R.string.not_resp);
            }
            return result;
        }

        @Override
        protected Object doInBackground(Void... arg0) {
            // Runs off the UI thread with the params given to the constructor.
            HttpResponse response = Connection.movie_info(params);
            InputStream resp = null;
            if (response != null) {
                try {
                    resp = response.getEntity().getContent();
                } catch (IOException e) {
                    // resp stays null, so prepareData reports not_resp even though a response
                    // arrived.
                    MyLog.e("IOEx", e.toString());
                }
            }
            return prepareData(response, resp);
        }

        @Override
        public void onPostExecute(Object result) {
            // Dismissed before returnResult so a re-login's own dialog is not stacked on this one.
            Utility.dismissLoadingDialog(activity);
            returnResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Paired with the dismiss in onPostExecute; both run on the UI thread.
            Utility.showLoadingDialog(activity);
        }

    }

}
