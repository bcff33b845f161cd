/*
 * Loads the genre list: Connection.genres is called in the background with the caller's params, a
 * GenresParser instance turns the body into a Genres, and returnResult forwards it, logging in
 * again and refetching on code 11 or 12. No dialog is shown.
 */
package tv.obvonix.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

import org.apache.http.HttpResponse;

import tv.obvonix.R;
import tv.obvonix.entities.Genres;
import tv.obvonix.listeners.ResponseListener;
import tv.obvonix.parsers.GenresParser;
import tv.obvonix.service.Connection;
import tv.obvonix.util.MyLog;

public class GenresTask extends BaseTask {
    public GenresTask(Activity context, ResponseListener responseListener,
            Map<String, String> params) {
        // Set in BaseTask so returnResult and the logs below share this name.
        TAG = "GenresTask";
        listener = responseListener;
        activity = context;
        this.params = params;
    }

    @Override
    public void startTask() {
        executeParallel(new EnterTask());
    }

    private class EnterTask extends AsyncTask<Void, HttpResponse, Object> {
        private Genres prepareData(HttpResponse response, InputStream resp) {
            Genres result = null;
            // As in the other tasks, a failed getContent reports not_resp like a missing response.
            if (response != null && resp != null) {
                JsonReader reader = null;
                try {
                    reader = new JsonReader(new InputStreamReader(resp, "UTF-8"));
                } catch (IOException e) {
                    // Catching IOException also covers UnsupportedEncodingException, its subclass;
                    // the error is logged and the reader stays null.
                    MyLog.e(TAG, e.toString());
                }
                if (reader != null) {
                    // Unlike the other tasks' parsers, this one is called on a fresh instance each
                    // run.
                    result = new GenresParser().doParse(reader);
                } else {
                    // Stored in the inherited error field that returnResult forwards with a null
                    // result.
                    error = activity.getString(R.string.server_response_corr);
                }
            } else {
                error = activity.getString(R.string.not_resp);
            }
            return result;
        }

        @Override
        protected Object doInBackground(Void... arg0) {
            HttpResponse response = Connection.genres(params);
            InputStream resp = null;
            if (response != null) {
                try {
                    resp = response.getEntity().getContent();
                } catch (IOException e) {
                    // resp stays null, which prepareData reports as not_resp.
                    MyLog.e(TAG, e.toString());
                }
            }
            return prepareData(response, resp);
        }

        @Override
        public void onPostExecute(Object result) {
            returnResult(result);
        }

        @Override
        protected void onPreExecute() {
            // Only the default behaviour; nothing is prepared before the request.
            super.onPreExecute();
        }

    }
}
