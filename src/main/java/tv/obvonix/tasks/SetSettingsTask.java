/*
 * Pushes five settings to the server, one request per setting. startTask reads each setting's
 * current value from the Settings object into values, then launches one EnterTask per entry of
 * paramNames and passes that entry's index as a string. Each EnterTask sends the pair var=name,
 * val=value, parses the reply into a TempMessage and hands it to returnResult, so results come
 * back once per setting. All the tasks read paramNames and values, and startTask fills values
 * before it starts any of them.
 */
package tv.obvonix.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.HttpResponse;

import tv.obvonix.R;
import tv.obvonix.entities.TempMessage;
import tv.obvonix.entities.login.Settings;
import tv.obvonix.listeners.ResponseListener;
import tv.obvonix.parsers.TempMessageParser;
import tv.obvonix.service.Connection;
import tv.obvonix.util.MyLog;

public class SetSettingsTask extends BaseTask {
	private Settings settings;
	/**
	 * Order matters: index i names the parameter here and picks its value at the same position in
	 * values.
	 */
	private String[] paramNames = {"http_caching", "stream_server", "timeshift", "timezone", "bitrate"};
	private String[] values;
	
	public SetSettingsTask(ResponseListener listener, Activity activity, Settings settings) {
		this.listener = listener;
		this.activity = activity;
		this.settings = settings; 
	}

	@Override
	public void startTask() {
		try {
			// The array is built before any task starts, so a null anywhere in these getter chains
			// throws before a single request is sent and lands in the catch below.
			values = new String[]{settings.getHttp_caching().getSettings().getValue(),
					settings.getStream_server().getSettings().getValue(),
					settings.getTimeshift().getSettings().getValue(),
					settings.getTimezone().getSettings().getValue(),
					settings.getBitrate().getSettings().getValue()
			};
			for (int i = 0; i < paramNames.length; i++) {	
				// The index travels as a string because the task takes String parameters.
				// doInBackground parses it back and reads the same position in paramNames and
				// values; for example, "2" sends timeshift with the third value.
				executeParallel(new EnterTask(), String.valueOf(i));
			}
		}
		catch (NullPointerException e) {
			if (activity != null)
				Toast.makeText(activity, activity.getString(R.string.settings_not_saved), Toast.LENGTH_SHORT).show();
		}
	}

	private class EnterTask extends AsyncTask<String, HttpResponse, Object> {
		@Override
		protected TempMessage doInBackground(String... arg0) {
			String index = arg0[0];
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("var", paramNames[Integer.parseInt(index)]);
			map.put("val", values[Integer.parseInt(index)]);
			HttpResponse response = Connection.setSettings(activity, map);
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
		private TempMessage prepareData(HttpResponse response, InputStream resp) {
			TempMessage temp = null;
			// параметры принимаемых данных
			if (response != null && resp != null) {
				JsonReader reader = null;
				try {
					reader = new JsonReader(new InputStreamReader(resp, "UTF-8"));
				} catch (UnsupportedEncodingException e) {

				}
				if (reader != null)
					temp = TempMessageParser.doParse(reader);
				else
					error = activity.getString(R.string.server_response_corr);
			}
			else
				error = activity.getString(R.string.not_resp);
			return temp;
		}

		@Override
		public void onPostExecute(Object resp) {
			returnResult(resp);
		}
	};
}
