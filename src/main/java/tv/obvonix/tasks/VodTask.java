/*
 * Downloads the VOD list for the given params and returns the parsed Vod through returnResult,
 * optionally behind a loading dialog. doInBackground times the network request and the parsing
 * separately and logs both figures.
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
import tv.obvonix.entities.Vod;
import tv.obvonix.listeners.ResponseListener;
import tv.obvonix.parsers.VodParser;
import tv.obvonix.service.Connection;
import tv.obvonix.util.MyLog;
import tv.obvonix.util.Utility;

public class VodTask extends BaseTask {
	private boolean toShow;
	
	public VodTask(FragmentActivity activ, Map<String, String> par, ResponseListener listener, boolean show) {
		// Sets the inherited TAG that the timing log lines in doInBackground use.
		TAG = "VodTask";
		this.listener = listener;
		activity = activ;
		params = par;
		toShow = show;
	}

	@Override
	public void startTask() {
		executeParallel(new EnterTask());
	}

	private class EnterTask extends AsyncTask<Void, HttpResponse, Object> {
		@Override
		protected Vod doInBackground(Void... v) {
			long stime = System.currentTimeMillis();
			HttpResponse response = Connection.vod_list(activity, params);
			InputStream resp = null;
			if (response != null) {
				try {
					resp = response.getEntity().getContent();
				} catch (IOException e) {
					MyLog.e("IOEx", e.toString());
				}
			}
			MyLog.i(TAG, "Request time (ms): " + (System.currentTimeMillis() - stime));
			// The timer restarts here so the parsing figure leaves out request time. For example,
			// a request finishing at 1200 ms and parsing finishing at 1500 ms logs 1200 and then
			// 300.
			stime = System.currentTimeMillis();
			Vod res = prepareData(response, resp);
			MyLog.i(TAG, "Parsing time (ms): " + (System.currentTimeMillis() - stime));
			return res;
		}

		@SuppressWarnings("resource")
		private Vod prepareData(HttpResponse response, InputStream resp) {
			Vod res = null;
			// параметры принимаемых данных
			if (response != null && resp != null) {
				JsonReader reader = null;
				try {
					reader = new JsonReader(new InputStreamReader(resp, "UTF-8"));
				} catch (UnsupportedEncodingException e) {

				}
				if (reader != null)
					res = VodParser.doParse(reader);
				else
					error = activity.getString(R.string.server_response_corr);
			}
			else
				error = activity.getString(R.string.not_resp);
			return res;
		}

		@Override
		public void onPostExecute(Object resp) {
			// toShow gates both the show in onPreExecute and this dismiss, and it is set only in
			// the constructor, so the dismiss pairs with the earlier show.
			if (toShow)
				Utility.dismissLoadingDialog(activity);
			returnResult(resp);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (toShow)
				Utility.showLoadingDialog(activity);
		}
	};
}
