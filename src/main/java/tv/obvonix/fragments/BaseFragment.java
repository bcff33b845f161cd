/*
 * Abstract base for the app's fragments, supplying shared string keys for preferences and bundles,
 * a screen-size check and a toast helper. Subclasses must implement setUserVisibleHint, which is
 * redeclared abstract here.
 */
package tv.obvonix.fragments;

import android.content.res.Configuration;
import android.support.v4.app.Fragment;
import android.widget.Toast;

/**
 * Base class for Fragments. You should extend it for your fragments.
 * 
 */
public abstract class BaseFragment extends Fragment {

	/**
	 * Same value as Login.APP, so fragments and Login read and write one SharedPreferences file.
	 */
	protected static final String APP = "GudzonTV";
	protected static final String AUTO_ENTER = "autoEnter";
	/**
	 * Boolean preference read by AccountFragment: when true, it logs in with stored credentials
	 * instead of showing the form.
	 */
	protected static final String AUTO_IN = "autoIn";
	protected static final String BEST = "best";
	protected static final String BITMAP = "bitmap";
	protected static final String BITRATE = "bitrate";
	protected static final String CHANNEL = "channel";
	protected static final String CHANNELS = "channels";
	protected static final String CID = "cid";
	protected static final String DATE = "date";
	/**
	 * SimpleDateFormat patterns: abbreviated weekday, two-digit day and abbreviated month; and six
	 * digits of day, month and two-digit year.
	 */
	protected static final String DATE_DAY_PATTERN = "EEE dd MMM";
	protected static final String DATE_PATTERN = "ddMMyy";
	protected static final String DAY = "day";
	protected static final String ENABLE_PROTECTED = "enableProtected";
	/**
	 * Charset name for ISO-8859-1, a single-byte encoding.
	 */
	protected static final String ENCODING = "iso-8859-1";
	protected static final String EPG = "epg";
	protected static final String FILE_ID = "fileid";
	protected static final String FIRST_TIME = "firstTime";
	protected static final String GENRE = "genre";
	protected static final String GET = "get";
	protected static final String GMT = "gmt";
	protected static final String GMT_NEXT = "gmt_next";
	protected static final String HTTP_CACH = "httpCach";
	protected static final String ID = "id";
	protected static final String INFO = "info";
	protected static final String IS_LIVE = "isLive";
	protected static final String IS_VIDEO = "isVideo";
	protected static final String LAST = "last";
	protected static final String MOVIE_ITEM = "movieItem";

	protected static final String NAME = "name";
	protected static final String NUMS = "nums";
	protected static final String ONE_SECTION = "oneSection";
	protected static final String PAGE = "page";
	protected static final String PATH = "path";
	protected static final String PLAYER_CHOSEN = "playerChosen";
	protected static final String PROTECTED_PASS = "protectedPass";
	protected static final String PROTECT_CODE = "protect_code";

	protected static final String QUERY = "query";
	protected static final String REMEMBER_ME = "rememberMe";

	protected static final String RESP = "Resp";
	protected static final String SET = "set";

	protected static final String SETTINGS = "settings";
	protected static final String SHOW = "show";
	protected static final String SHOW_ALL = "show_all";
	protected static final String STREAM_SERVER = "streamServer";
	/**
	 * A subclass that declares its own TAG hides this one, as AccountFragment and ChannelsFragment
	 * do.
	 */
	protected static final String TAG = "BaseFragment";
	protected static final String TEXT = "text";
	protected static final String TIMESHIFT = "timeshift";
	protected static final String TIMEZONE = "timezone";
	protected static final String TYPE = "type";

	protected static final String URL = "url";

	protected static final String VOD = "vod";

	/**
	 * Keeps only the size bits of screenLayout and compares the constants: large and xlarge return
	 * true, while small, normal and undefined return false.
	 */
	protected boolean isLarge() {
		return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * Redeclared abstract, so every concrete subclass must implement it and cannot reach
	 * Fragment's version through super.
	 */
	@Override
	public abstract void setUserVisibleHint(boolean isVisibleToUser);

	/**
	 * Shows a short toast only when isShow is true and an activity is attached; otherwise it does
	 * nothing, so callers can pass a flag instead of branching.
	 */
	public void showToastMessage(String message, boolean isShow) {
		if (isShow && getActivity() != null) {
			Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
		}
	}
}
