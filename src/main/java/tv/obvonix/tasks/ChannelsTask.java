/*
 * Loads the channel list: Connection.getChannelsList sends the caller's params in the background,
 * TVItemParser builds a TVItem, and the parse time is logged. The result goes through
 * returnResult, so a session error logs in again and refetches the list with the same params
 * before the listener hears back.
 */
package tv.obvonix.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.HttpResponse;

import tv.obvonix.R;
import tv.obvonix.entities.TVItem;
import tv.obvonix.listeners.ResponseListener;
import tv.obvonix.parsers.TVItemParser;
import tv.obvonix.service.Connection;
import tv.obvonix.util.MyLog;

public class ChannelsTask extends BaseTask {

    /**
     * Hides BaseTask.TAG; the inner task logs under this name, while returnResult still logs under
     * "BaseTask".
     */
    private final String TAG = "ChannelsTask";

    public ChannelsTask(Activity activity, Map<String, String> params,
            ResponseListener responseListener) {
        this.listener = responseListener;
        this.activity = activity;
        this.params = params;
    }

    @Override
    public void startTask() {
        executeParallel(new EnterTask());
    }

    private class EnterTask extends AsyncTask<Void, Void, Object> {
        private TVItem prepareData(HttpResponse response, InputStream resp) {
            TVItem result = null;
            if (response != null && resp != null) {
                JsonReader reader = null;
                try {
                    reader = new JsonReader(new InputStreamReader(resp, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    MyLog.e(TAG, e.getMessage());
                }
                if (reader != null) {
                    // Only the parse is timed, not the network request.
                    long start = System.currentTimeMillis();
                    result = TVItemParser.doParse(reader);
                    MyLog.i(TAG, "Parsing time (ms) : " + (System.currentTimeMillis() - start));
                } else {
                    // The error field written here is the one inherited from BaseTask, which
                    // returnResult forwards with the null result.
                    error = activity.getString(R.string.server_response_corr);
                }
            } else {
                error = activity.getString(R.string.not_resp);
            }
            return result;
        }

        @Override
        protected Object doInBackground(Void... arg0) {
            HttpResponse response = Connection.getChannelsList(params);
            InputStream resp = null;
            if (response != null) {
                try {
                    // A failed body read leaves resp null, so prepareData reports not_resp.
                    resp = response.getEntity().getContent();
                } catch (IOException e) {
                    MyLog.e("IOEx", e.toString());
                }
            }
            return prepareData(response, resp);
        }

        @Override
        public void onPostExecute(Object result) {
            // Runs on the UI thread; it may start a re-login instead of calling the listener
            // directly.
            returnResult(result);
        }

        @Override
        protected void onPreExecute() {
            // Does nothing beyond the default; no dialog is shown for this task.
            super.onPreExecute();
        }
    }
}
