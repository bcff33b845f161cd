/*
 * Fetches the stream server setting from the server in the background and passes it to a listener.
 * startTask launches one EnterTask. Its doInBackground asks Connection.getSettings for
 * var=stream_server and parses the body into a StreamServer. onPostExecute then calls the listener
 * with that object and an error text.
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
import tv.obvonix.entities.login.StreamServer;
import tv.obvonix.listeners.ResponseListener;
import tv.obvonix.parsers.StreamServerParser;
import tv.obvonix.service.Connection;
import tv.obvonix.util.MyLog;

public class StreamServerTask extends BaseTask {
	private Context mContext;
	private ResponseListener resultListener;
	
	public StreamServerTask(ResponseListener listener, Context context) {
		this.resultListener = listener; 
		mContext = context;
	}

	@Override
	public void startTask() {
		executeParallel(new EnterTask());
	}

	private class EnterTask extends AsyncTask<Void, HttpResponse, Object> {
		/**
		 * Stays null on success. It is set to the not-responding message when there is no response
		 * or body, and to the bad-response message when no reader could be built; in both cases
		 * the result is null.
		 */
		private String error;
		@Override
		protected StreamServer doInBackground(Void... v) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("var", "stream_server");
			HttpResponse response = Connection.getSettings(mContext, map);
			InputStream resp = null;
			if (response != null)
				try {
					resp = response.getEntity().getContent();
				} catch (IOException e) {
					MyLog.e("IOEx", e.toString());
				}
			return prepareData(response, resp);
		}

		@SuppressWarnings("resource")
		private StreamServer prepareData(HttpResponse response, InputStream resp) {
			StreamServer res = null;
			// параметры принимаемых данных
			if (response != null && resp != null) {
				JsonReader reader = null;
				try {
					reader = new JsonReader(new InputStreamReader(resp, "UTF-8"));
				} catch (UnsupportedEncodingException e) {

				}
				if (reader != null)
					res = StreamServerParser.doParse(reader);
				else
					this.error = mContext.getString(R.string.server_response_corr);
			}
			else
				this.error = mContext.getString(R.string.not_resp);
			return res;
		}

		@Override
		public void onPostExecute(Object result) {
			// Called on the main thread after doInBackground, so the listener receives either the
			// parsed object or null together with the error text.
			resultListener.onResult(result, error);
		}
	};
}
