/*
 * Requests EPG data through Connection.epg3 with the caller's params, and Epg3Parser parses it
 * into an Epg3 while the parse is timed. No loading dialog is shown; the result goes through
 * returnResult, so code 11 or 12 logs in again and reruns the same request.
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
import tv.obvonix.entities.Epg3;
import tv.obvonix.listeners.ResponseListener;
import tv.obvonix.parsers.Epg3Parser;
import tv.obvonix.service.Connection;
import tv.obvonix.util.MyLog;

public class Epg3Task extends BaseTask{



    public Epg3Task(FragmentActivity activity, ResponseListener responseListener, Map<String, String> params){
        // Overwrites BaseTask.TAG so returnResult's re-login log also names this task.
        TAG = "Epg3Task";
        listener = responseListener;
        this.activity = activity;
        this.params = params;
    }

    public void startTask(){
	    executeParallel(new EnterTask());
    }    

    private class EnterTask extends AsyncTask<Void, HttpResponse, Object> {
        private Epg3 prepareData(HttpResponse response, InputStream resp){
            Epg3 result = null;
            if (response != null && resp != null){
                JsonReader reader = null;
                try {
                    reader = new JsonReader(new InputStreamReader(resp, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                }
                if (reader != null){
                    long start = System.currentTimeMillis();
                    result = Epg3Parser.doParse(reader);
                    // Logs the bare parse duration in milliseconds under Epg3Task.
                    MyLog.i(TAG, String.valueOf(System.currentTimeMillis() - start));
                } else {
                    // Sets the inherited error field, which returnResult sends to the listener
                    // with a null result.
                    error = activity.getString(R.string.server_response_corr);
                }
            } else {
                // Also reached when a response exists but getContent threw.
                error = activity.getString(R.string.not_resp);
            }
            return result;
        }

        @Override
        protected Object doInBackground(Void... arg0) {
            HttpResponse response = Connection.epg3(params);
            InputStream resp = null;
            if (response != null) {
                try {
                    resp = response.getEntity().getContent();
                } catch (IOException e) {
                    MyLog.e("IOEx",e.toString());
                }
            }
            // Runs off the UI thread; activity is only used for string lookups in prepareData.
            return prepareData(response, resp);
        }

        @Override
        public void onPostExecute(Object result) {
            // Runs on the UI thread after the background request.
            returnResult(result);
        }

    }
}
