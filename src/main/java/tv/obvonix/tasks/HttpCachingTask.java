/*
 * Fetches the http_caching setting: Connection.getSettings runs in the background with
 * var=http_caching, HttpCachingParser turns the body into an HttpCaching, and the result or null
 * goes directly to resultListener. returnResult is not used, so a session error code reaches the
 * caller unchanged instead of triggering a re-login.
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
import tv.obvonix.entities.login.HttpCaching;
import tv.obvonix.listeners.ResponseListener;
import tv.obvonix.parsers.HttpCachingParser;
import tv.obvonix.service.Connection;
import tv.obvonix.util.MyLog;

public class HttpCachingTask extends BaseTask {

    private Context mContext;

    private ResponseListener resultListener;

    public HttpCachingTask(ResponseListener listener, Context context) {
        resultListener = listener;
        mContext = context;
    }

    @Override
    public void startTask() {
        executeParallel(new EnterTask());
    }

    private class EnterTask extends AsyncTask<Void, HttpResponse, Object> {
        /**
         * Shadows BaseTask.error; it stays null on success, so the listener gets null as its error
         * text.
         */
        private String error;
        private HttpCaching prepareData(HttpResponse response, InputStream resp){
            HttpCaching result = null;
            if (response != null && resp != null){
                JsonReader reader = null;
                try {
                    // The encoding exception is swallowed; a null reader is reported as a corrupt
                    // response.
                    reader = new JsonReader(new InputStreamReader(resp, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                }
                if (reader != null){
                    result = HttpCachingParser.doParse(reader);
                } else {
                    error = mContext.getString(R.string.server_response_corr);
                }
            }else {
                // No HTTP response or no readable body; the listener receives null with this message.
                error = mContext.getString(R.string.not_resp);
            }
            return result;
        }
        /**
         * Declared to return HttpCaching, a narrower type than the Object result parameter, which
         * Java allows for an override.
         */
        @Override
        protected HttpCaching doInBackground(Void... arg0) {
            // A new map each run; BaseTask.params is never set by this task.
            Map<String, String> params = new HashMap<String, String>();
            params.put("var", "http_caching");
            HttpResponse response = Connection.getSettings(mContext, params);
            InputStream resp = null;
            if (response != null) {
                try {
                    // On failure resp remains null and prepareData reports not_resp.
                    resp = response.getEntity().getContent();
                } catch (IOException e) {
                    MyLog.e("IOEx", e.toString());
                }
            }
            return prepareData(response, resp);
        }
        @Override
        public void onPostExecute(Object result) {
            // Called on the UI thread with whatever the background step produced.
            resultListener.onResult(result, error);
        }

    }
}
