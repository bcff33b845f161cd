/*
 * Requests a playback URL for a movie or a channel and returns the parsed ChannelUrl through
 * returnResult. The caller supplies the request params, a type that picks the endpoint, and
 * isLive, which decides whether a loading dialog surrounds the request.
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
import tv.obvonix.entities.login.ChannelUrl;
import tv.obvonix.listeners.ResponseListener;
import tv.obvonix.parsers.ChannelParser;
import tv.obvonix.service.Connection;
import tv.obvonix.util.Utility;

public class UrlTask extends BaseTask {
	private boolean isLive;
	private String type;
	
	public UrlTask(Activity activ, ResponseListener listener, Map<String, String> par, String type, boolean isLive) {
		this.listener = listener;
		activity = activ;
		params = par;
		this.type = type;
		this.isLive = isLive;
	}

	@Override
	public void startTask() {
		executeParallel(new EnterTask());
	}

	private class EnterTask extends AsyncTask<Void, HttpResponse, Object> {
		@Override
		protected Object doInBackground(Void... v) {
			HttpResponse response = null;
			// Only "vod" and "channel" pick a request. Any other type leaves response null, so
			// prepareData reports the not-responding error and the result is null. A null type
			// throws here.
			if (type.equals("vod"))
				response = Connection.getMovieUrl(params);
			else if (type.equals("channel"))
				response = Connection.getChannelUrl(params);
			InputStream resp = null;
			if (response != null) {
				try {
					resp = response.getEntity().getContent();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return prepareData(response, resp);
		}

		@SuppressWarnings("resource")
		private ChannelUrl prepareData(HttpResponse response, InputStream resp) {
			ChannelUrl res = null;
			// параметры принимаемых данных
			if (response != null && resp != null) {
				JsonReader reader = null;
				try {
					reader = new JsonReader(new InputStreamReader(resp, "UTF-8"));
				} catch (UnsupportedEncodingException e) {

				}
				if (reader != null)
					res = ChannelParser.doParse(reader);
				else
					error = activity.getString(R.string.server_response_corr);
			}
			else
				error = activity.getString(R.string.not_resp);
			return res;
		}

		@Override
		public void onPostExecute(Object resp) {
			// The dialog is dismissed before returnResult, so it is gone before the listener runs.
			// Both this method and onPreExecute check the same isLive flag, which is set only in
			// the constructor, so show and dismiss pair up.
			if (isLive)
				Utility.dismissLoadingDialog(activity);
			returnResult(resp);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (isLive)
				Utility.showLoadingDialog(activity);
		}
	}
}
