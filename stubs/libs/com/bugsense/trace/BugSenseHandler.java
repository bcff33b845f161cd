package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the crash-report service's client library, which no registry serves. It sends
 * nothing: it logs what it is given and keeps the reports in memory.
 */
public class BugSenseHandler {

	private static final String TAG = "BugSenseHandler";

	public static String apiKey;
	public static String userIdentifier;
	public static final List<Exception> sentExceptions = new ArrayList<Exception>();

	public static void initAndStartSession(Context context, String key) {
		apiKey = key;
		Log.i(TAG, "session started");
	}

	public static void setUserIdentifier(String identifier) {
		userIdentifier = identifier;
	}

	public static void sendException(Exception exception) {
		sentExceptions.add(exception);
		Log.i(TAG, "report from " + userIdentifier + ": " + exception);
	}
}
