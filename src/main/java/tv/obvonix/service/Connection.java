/*
 * Sends form-encoded POST requests to the JSON API and returns the raw HttpResponse. Each public
 * call builds its address from host(), API_PATH and an endpoint name, then hands it to doRequest.
 * doRequest turns the parameter map into form fields, appends the session id from Login when one
 * exists, picks timeouts and executes the request with a new DefaultHttpClient. The static
 * isSettings flag is shared state: getSettings and setSettings set it just before calling
 * doRequest, which reads it to choose shorter timeouts and resets it after every request. Network
 * failures are logged and come back as null.
 */
package tv.obvonix.service;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

import tv.obvonix.R;
import tv.obvonix.entities.login.Login;
import tv.obvonix.util.MyLog;

public class Connection {
	private static String TAG = "Connection";

	private static final String HOST_HTTP = "http://iptv.example";
	private static final String HOST_HTTPS = "https://iptv.example";
	/** Property (set in gudzontv.properties or the System properties) that points at another host. */
	private static final String HOST_PROPERTY = "connection.host";

	private static final String API_PATH = "/api/json/";
	/**
	 * Timeouts are in milliseconds: 18 s to connect and 20 s of socket silence for regular calls,
	 * 5 s and 7 s for the settings calls.
	 */
	private static final int TIMEOUT_CONNECTION = 18000;
	private static final int TIMEOUT_SOCKET = 20000;
	private static final int TIMEOUT_CONNECTION_SETTINGS = 5000;
	private static final int TIMEOUT_SOCKET_SETTINGS = 7000;
	/**
	 * Read and then reset to false by doRequest, so it affects only the single request that
	 * follows the call that set it.
	 */
	private static boolean isSettings = false;

	/**
	 * Builds one name/value pair per map entry, in the map's iteration order; an empty map gives
	 * an empty list.
	 */
	private static List<NameValuePair> prepareParameters(
			Map<String, String> parameters) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : parameters.entrySet()) {
			list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		return list;
	}

	/**
	 * Returns null when httpPost is null or the request fails with an I/O or protocol error.
	 * Otherwise it returns the response whatever its HTTP status, so an error status still reaches
	 * the caller.
	 */
	private static HttpResponse doRequest(Map<String, String> parameters,
			HttpPost httpPost) {
		HttpResponse httpResponse = null;
		if (httpPost != null) {
			try {
				Login login = Login.getInstance();
				// Stays null when there are no parameters and no session; then no entity is set
				// and the POST has no body.
				List<NameValuePair> nameValuePairList = null;
				if (parameters != null) {
					nameValuePairList = prepareParameters(parameters);
				}
				if (login != null) {
					String sid = login.getSid();
					if (sid != null) {
						// The sid needs a list even when the caller passed no parameters. The form
						// field name comes from login.getSid_name().
						if (parameters == null) {
							nameValuePairList = new ArrayList<NameValuePair>();
						}
						nameValuePairList.add(new BasicNameValuePair(login
								.getSid_name(), sid));
					}
				}
				
				if (nameValuePairList != null) {
					httpPost.setEntity(new UrlEncodedFormEntity(
							nameValuePairList));
				}
				// parameters carry the session id and credentials, so only the URI is logged
				MyLog.i(TAG, "[START]" + httpPost.getURI());
				BasicHttpParams httpParams = new BasicHttpParams();
				if (!isSettings) {
					HttpConnectionParams.setConnectionTimeout(httpParams,
							TIMEOUT_CONNECTION);
					HttpConnectionParams.setSoTimeout(httpParams,
							TIMEOUT_SOCKET);
				} else {
					HttpConnectionParams.setConnectionTimeout(httpParams,
							TIMEOUT_CONNECTION_SETTINGS);
					HttpConnectionParams.setSoTimeout(httpParams,
							TIMEOUT_SOCKET_SETTINGS);
				}
				// A new client is built for each request, so no connection is shared between
				// calls.
				DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
				httpResponse = httpClient.execute(httpPost);
			} catch (ClientProtocolException protocolEx) {
				MyLog.i(TAG, "protocolEx: " + protocolEx);
				httpResponse = null;
			} catch (IOException ex) {
				MyLog.i(TAG, "IOException: " + ex);
				httpResponse = null;
			}
		}
		// Reset even when httpPost was null or the request failed, so the shorter timeouts never
		// carry over to a later call.
		isSettings = false;
		return httpResponse;
	}
	
	/** Read at each request, so that a host set by the properties applies at once. */
	private static String host() {
		return System.getProperty(HOST_PROPERTY, HOST_HTTPS);
	}

	/** The start of picture addresses, ending with "/": R.string.host, or the host in the property. */
	public static String imageHost(Context context) {
		// Without the property this is the R.string.host resource as stored. With the property set
		// to H, it is H followed by "/".
		String host = System.getProperty(HOST_PROPERTY);
		return host == null ? context.getString(R.string.host) : host + "/";
	}

	//API calls
	
	public static HttpResponse login(Map<String, String> parameters) {
		// The address is host() + "/api/json/" + endpoint; with no property set this call posts to
		// HOST_HTTPS + "/api/json/login".
		return doRequest(parameters, new HttpPost(host() + API_PATH
				+ "login"));
	}
	
	public static HttpResponse epg(Map<String, String> parameters) {
		return doRequest(parameters, new HttpPost(host() + API_PATH
				+ "epg"));
	}
	
	public static HttpResponse epg3(Map<String, String> parameters) {
		return doRequest(parameters, new HttpPost(host() + API_PATH
				+ "epg3"));
	}

	public static HttpResponse genres(Map<String, String> parameters) {
		return doRequest(parameters, new HttpPost(host() + API_PATH
				+ "vod_genres"));
	}

	public static HttpResponse getChannelUrl(Map<String, String> parameters) {
		return doRequest(parameters, new HttpPost(host() + API_PATH
				+ "get_url"));
	}

	public static HttpResponse getChannelsList(Map<String, String> parameters) {
		return doRequest(parameters, new HttpPost(host() + API_PATH
				+ "channel_list"));
	}

	public static HttpResponse getMovieUrl(Map<String, String> parameters) {
		return doRequest(parameters, new HttpPost(host() + API_PATH
				+ "vod_geturl"));
	}
	public static HttpResponse movie_info(Map<String, String> parameters) {
		return doRequest(parameters, new HttpPost(host() + API_PATH
				+ "vod_info"));
	}
	public static HttpResponse getSettings(Context context,
			Map<String, String> parameters) {
		// The flag has to be set right before doRequest, which consumes it; the same holds in
		// setSettings.
		isSettings = true;
		return doRequest(parameters, new HttpPost(host()
				+ API_PATH + "settings"));
		
	}

	public static HttpResponse setSettings(Context context,
			Map<String, String> parameters) {
		isSettings = true;
		return doRequest(parameters, new HttpPost(host()
				+ API_PATH + "settings_set"));
		
	}
	public static HttpResponse vod_list(Context context,
			Map<String, String> parameters) {
		return doRequest(parameters, new HttpPost(host()
				+ API_PATH + "vod_list"));
	}
	public static HttpResponse vod_manage(Context context,
			Map<String, String> parameters) {
		return doRequest(parameters, new HttpPost(host()
				+ API_PATH + "vod_manage"));
	}

}
