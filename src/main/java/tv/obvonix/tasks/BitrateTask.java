/*
 * Fetches the bitrate setting: Connection.getSettings is called with var=bitrate off the UI
 * thread, BitrateParser parses the body, and the Bitrate or null goes straight to resultListener
 * with the error text. Because returnResult is bypassed, server session errors do not trigger a
 * re-login here.
 */
package tv.obvonix.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;

import tv.obvonix.R;
import tv.obvonix.entities.login.Bitrate;
import tv.obvonix.listeners.ResponseListener;
import tv.obvonix.parsers.BitrateParser;
import tv.obvonix.service.Connection;
import tv.obvonix.util.MyLog;

public class BitrateTask extends BaseTask {

    private Context mContext;

    private ResponseListener resultListener;

    public BitrateTask(ResponseListener listener, Context context) {
        resultListener = listener;
        mContext = context;
    }

    @Override
    public void startTask() {
        executeParallel(new EnterTask());
    }

    private class EnterTask extends AsyncTask<Void, HttpResponse, Object> {
        /**
         * Shadows BaseTask.error, so on success the listener receives null rather than an empty
         * string.
         */
        private String error;

        private Bitrate prepareData(HttpResponse response, InputStream resp) {
            Bitrate result = null;
            if (response != null && resp != null) {
                JsonReader reader = null;
                try {
                    // The checked encoding exception is swallowed; a reader left null is reported
                    // as a corrupt server response.
                    reader = new JsonReader(new InputStreamReader(resp, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                }
                if (reader != null) {
                    result = BitrateParser.doParse(reader);
                } else {
                    error = mContext.getString(R.string.server_response_corr);
                }
            } else {
                // No HTTP response, or its body could not be read.
                error = mContext.getString(R.string.not_resp);
            }
            return result;
        }

        @Override
        protected Bitrate doInBackground(Void... arg0) {
            // Built per run, independent of BaseTask.params, which this task leaves unset.
            Map<String, String> params = new HashMap<String, String>();
            params.put("var", "bitrate");
            HttpResponse response = Connection.getSettings(mContext, params);
            InputStream resp = null;
            if (response != null) {
                try {
                    // If reading the body fails the stream stays null and prepareData reports
                    // not_resp.
                    resp = response.getEntity().getContent();
                } catch (IOException e) {
                    MyLog.e("IOEx", e.toString());
                }
            }
            return prepareData(response, resp);
        }

        @Override
        public void onPostExecute(Object result) {
            // Runs on the UI thread after doInBackground.
            resultListener.onResult(result, error);
        }

    }
}
