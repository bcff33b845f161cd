/*
 * Fetches EPG data via Connection.epg with the caller's params and parses it into an Epg,
 * optionally covering the request with a loading dialog. The dialog is shown before the background
 * work and dismissed after it, then returnResult delivers the result, logging in again on code 11
 * or 12.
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
import tv.obvonix.entities.Epg;
import tv.obvonix.listeners.ResponseListener;
import tv.obvonix.parsers.EpgParser;
import tv.obvonix.service.Connection;
import tv.obvonix.util.MyLog;
import tv.obvonix.util.Utility;

public class EpgTask extends BaseTask {

    /**
     * When true, a loading dialog covers the request; false loads silently.
     */
    private boolean showDialog;

    public EpgTask(FragmentActivity activity, ResponseListener responseListener,
            Map<String, String> params, boolean showDialog) {
        // Replaces BaseTask.TAG, so both the IO log below and returnResult use this name.
        TAG = "EpgTask";
        listener = responseListener;
        this.activity = activity;
        this.params = params;
        this.showDialog = showDialog;
    }

    public void startTask() {
        executeParallel(new EnterTask());
    }

    private class EnterTask extends AsyncTask<Void, HttpResponse, Object> {
        private Epg prepareData(HttpResponse response, InputStream resp) {
            Epg result = null;
            if (response != null && resp != null) {
                JsonReader reader = null;
                try {
                    reader = new JsonReader(new InputStreamReader(resp, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                }
                if (reader != null) {
                    result = EpgParser.doParse(reader);
                } else {
                    // Corrupt-response text goes to the inherited error field that returnResult
                    // forwards.
                    error = activity.getString(R.string.server_response_corr);
                }
            } else {
                // No HTTP response or no readable body; the listener receives null with this message.
                error = activity.getString(R.string.not_resp);
            }
            return result;
        }

        @Override
        protected Object doInBackground(Void... arg0) {
            HttpResponse response = Connection.epg(params);
            InputStream resp = null;
            if (response != null) {
                try {
                    resp = response.getEntity().getContent();
                } catch (IOException e) {
                    // A failed body read leaves resp null; prepareData then reports not_resp.
                    MyLog.e(TAG, e.toString());
                }
            }
            return prepareData(response, resp);
        }

        @Override
        public void onPostExecute(Object result) {
            // Dismissed before returnResult so the dialog is gone even when a re-login opens its
            // own dialog.
            if (showDialog) {
                Utility.dismissLoadingDialog(activity);
            }
            returnResult(result);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, pairing with the dismiss in
            // onPostExecute.
            if (showDialog) {
                Utility.showLoadingDialog(activity);
            }
        }

    }

}
