/*
 * Signs in: Connection.login posts the given params in the background, LoginParser builds a Login,
 * and a loading dialog stays up for the whole request. BaseTask also uses this task to renew an
 * expired session, passing the stored name and password and a listener that reruns the original
 * task.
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
import tv.obvonix.entities.login.Login;
import tv.obvonix.listeners.ResponseListener;
import tv.obvonix.parsers.LoginParser;
import tv.obvonix.service.Connection;
import tv.obvonix.util.MyLog;
import tv.obvonix.util.Utility;

public class LoginTask extends BaseTask {

    public LoginTask(Map<String, String> inparams, ResponseListener responseListener,
            Activity activity, boolean usePassword) {
        TAG = "LoginTask";
        // returnResult passes the Login here once the dialog is dismissed.
        listener = responseListener;
        params = inparams;
        // Needed for the loading dialog and the error strings, both used on every run.
        this.activity = activity;

    }

    @Override
    public void startTask() {
        executeParallel(new EnterTask());
    }

    private class EnterTask extends AsyncTask<Void, HttpResponse, Object> {
        private Login prepareData(HttpResponse response, InputStream resp) {
            Login result = null;
            if (response != null && resp != null) {
                JsonReader reader = null;
                try {
                    reader = new JsonReader(new InputStreamReader(resp, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    MyLog.e(TAG, e.toString());
                }
                if (reader != null) {
                    result = LoginParser.doParse(reader);
                } else {
                    // Goes to the inherited error field and reaches the listener with a null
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
            // Runs off the UI thread; a null response leads to not_resp.
            HttpResponse response = Connection.login(params);

            InputStream resp = null;
            if (response != null) {
                try {
                    resp = response.getEntity().getContent();
                } catch (IOException e) {
                    MyLog.e(TAG, e.toString());
                }
            }
            return prepareData(response, resp);
        }

        @Override
        public void onPostExecute(Object resp) {
            // Dismissed first so the listener, which may rerun a waiting task, starts with no
            // dialog open.
            Utility.dismissLoadingDialog(activity);
            returnResult(resp);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread before the request starts, on every run of this task.
            Utility.showLoadingDialog(activity);
        }

    }

}
