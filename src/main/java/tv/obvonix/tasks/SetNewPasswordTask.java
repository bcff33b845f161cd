/*
 * Sends a change of the pcode setting: the old and new values passed to the constructor go through
 * Connection.setSettings in the background, and the reply is parsed into a TempMessage and handed
 * to returnResult. A session error there logs in again and resends the same change.
 */
package tv.obvonix.tasks;

import android.app.Activity;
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
import tv.obvonix.entities.TempMessage;
import tv.obvonix.listeners.ResponseListener;
import tv.obvonix.parsers.TempMessageParser;
import tv.obvonix.service.Connection;
import tv.obvonix.util.MyLog;

public class SetNewPasswordTask extends BaseTask {

	/**
	 * Kept on the task so a rerun after re-login rebuilds the same request.
	 */
	private String oldPass;
	private String newPass;

	public SetNewPasswordTask(ResponseListener listener, Activity activity, String oldPass, String newPass){
		TAG = "SetNewPasswordTask";
		this.listener = listener;
		this.activity = activity; 
		this.oldPass = oldPass;
		this.newPass = newPass;
	}

	@Override
	public void startTask() {
		executeParallel(new EnterTask());
	}

	private class EnterTask extends AsyncTask<Void, HttpResponse, Object> {

		private TempMessage prepareData(HttpResponse response, InputStream resp){
			TempMessage result = null;
			if (response != null && resp != null){
				JsonReader reader = null;
				try {
					reader = new JsonReader(new InputStreamReader(resp, "UTF-8"));
				} catch (UnsupportedEncodingException e) {	}
				if (reader != null){
					result = TempMessageParser.doParse(reader);
				} else {
					error = activity.getString(R.string.server_response_corr);
				}
			} else {
				error = activity.getString(R.string.not_resp);
			}
			return result;
		}

		@Override
		protected TempMessage doInBackground(Void... arg0) {
			Map<String, String> params = new HashMap<String, String>();
			// Built per run rather than stored in BaseTask.params.
			params.put("var", "pcode");
			params.put("old_code", oldPass);
			params.put("new_code", newPass);
			// The confirmation is always the new value, so no mismatch can be sent from here.
			params.put("confirm_code", newPass);
			HttpResponse response = Connection.setSettings(activity, params);
			InputStream resp = null;
			if (response != null) {
				try {
					resp = response.getEntity().getContent();
				} catch (IOException e) {
					// A failed body read leaves resp null and prepareData reports not_resp.
					MyLog.e(TAG, e.toString());
				}
			} 
			return  prepareData(response, resp);
		}
		@Override
		public void onPostExecute(Object result) {
			// Runs on the UI thread; error holds the text prepareData set, if any.
			returnResult(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}
}
