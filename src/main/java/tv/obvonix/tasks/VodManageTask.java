/*
 * Sends one set_user_rates command and returns the parsed TempMessage reply through returnResult.
 * The command's porn parameter is pass or hide depending on toOpen, and the protect code is sent
 * with it. doInBackground builds the params and posts them with Connection.vod_manage, prepareData
 * parses the body, and onPostExecute hands the result on.
 */
package tv.obvonix.tasks;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.HttpResponse;

import tv.obvonix.R;
import tv.obvonix.entities.TempMessage;
import tv.obvonix.listeners.ResponseListener;
import tv.obvonix.parsers.TempMessageParser;
import tv.obvonix.service.Connection;

public class VodManageTask extends BaseTask {
	private boolean toOpen;
	private String code;
	
	public VodManageTask(FragmentActivity activ, ResponseListener listener, boolean toOpen, String code) {
		this.listener = listener;
		activity = activ;
		this.toOpen = toOpen;
		this.code = code;
	}

	@Override
	public void startTask() {
		executeParallel(new EnterTask());
	}

	private class EnterTask extends AsyncTask<Void, HttpResponse, Object> {
		@Override
		protected TempMessage doInBackground(Void... v) {
			InputStream resp = null;
			// подготавливаем запрос в соответствии с параметрами, которые передал клиент
			params = new HashMap<String, String>();
			params.put("cmd", "set_user_rates");
			// When toOpen is true the request sends porn=pass; when it is false it sends
			// porn=hide. protect_code carries code in both cases.
			if (toOpen) {
				params.put("porn" ,"pass");
				params.put("protect_code", code);
			}
			else {
				params.put("porn" ,"hide");
				params.put("protect_code", code);
			}
			// передаем параметры запроса
			HttpResponse response = Connection.vod_manage(activity, params);
			if (response != null) {
				try {
					// An IllegalStateException or an IOException from getContent leaves resp null,
					// and prepareData reports that as no response.
					resp = response.getEntity().getContent();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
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
