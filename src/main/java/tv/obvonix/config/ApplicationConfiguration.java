/*
 * Sets up app-wide state at start-up: initConfig merges a properties file from external storage
 * into the system properties, configures the shared ImageLoader, stores the Application as context
 * and loads the saved password from shared preferences. Every field is static, so all instances
 * share it, including the one getInstance returns. Favourite channel ids live in the same
 * preferences file as one comma-separated string. They are reached through getContext, so
 * initConfig or setContext must run before either favourites method.
 */
package tv.obvonix.config;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import tv.obvonix.util.MyLog;

public class ApplicationConfiguration {

	private static final String TAG = "ApplicationConfiguration";

	private static ApplicationConfiguration mInstance = null;
	private static ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private static DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.displayer(new RoundedBitmapDisplayer(10))
			.build();
	/**
	 * Empty until initConfig reads the code kept in settings ("protectedPass") or
	 * setProtectedPassword is called.
	 */
	private static String protectedPassword = "";

	private static Context context;

	public static ApplicationConfiguration getInstance() {
		if (mInstance == null) {
			mInstance = new ApplicationConfiguration();
		}
		return mInstance;
	}

	public void initConfig(Application application) {
		MyLog.i(TAG, "initConfig");
		readPropertiesFromSDCard();
		initImageLoader(application);
		this.setContext(application);
		protectedPassword = application.getSharedPreferences("GudzonTV", Context.MODE_PRIVATE)
				.getString("protectedPass", "");
	}

	private static final String GUDZON_SD_DIR = "gudzintv";
	private static final String GUDZON_SD_FILENAME = "gudzontv.properties";

	/**
	 * Ends with a separator so a file name can be appended directly, as readPropertiesFromSDCard
	 * does.
	 */
	public String getSDCardDir() {
		return Environment.getExternalStorageDirectory()
				+ File.separator + GUDZON_SD_DIR + File.separator;
	}

	private void readPropertiesFromSDCard() {
		String propFileName = getSDCardDir() + GUDZON_SD_FILENAME;
		// The current system properties become the defaults, so getProperty returns the file's
		// value when the file has the key and falls back to the earlier system value otherwise.
		Properties localProperties = new Properties(System.getProperties());
		try {
			FileInputStream in = new FileInputStream(propFileName);
			try {
				localProperties.load(in);
			} finally {
				in.close();
			}
		} catch (FileNotFoundException e) {
			MyLog.e(TAG, "Config file not found: " + propFileName);
		} catch (IOException e) {
			MyLog.e(TAG, "Error reading config file: " + propFileName
					+ " error: " + e.getLocalizedMessage());
		}
		// Runs even when the file is missing or unreadable; the new object then only wraps the old
		// properties as defaults, so getProperty lookups give the same results as before.
		System.setProperties(localProperties);
	}

	public ImageLoadingListener getImageLoadingListener() {
		return animateFirstListener;
	}

	public DisplayImageOptions getDisplayImageOptions() {
		return options;
	}

	public void initImageLoader(Context context) {

		// Loader threads run at Thread.NORM_PRIORITY - 2, which is 3. The disk cache is capped at
		// 52,428,800 bytes and cache files are named from MD5 hashes. LIFO order loads the most
		// recently requested image first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024)
				// 50 Mb
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.build();

		ImageLoader.getInstance().init(config);
	}

	public String getProtectedPassword() {
		return protectedPassword;
	}

	public void setProtectedPassword(String newPass) {
		protectedPassword = newPass;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		ApplicationConfiguration.context = context;
	}

	private static final String FAV_CHANNELS = "fav_channels";

	public List<Integer> getFavoriteChannels() {
		SharedPreferences prefs = getContext().getSharedPreferences(
				"GudzonTV",
				Context.MODE_PRIVATE);
		List<Integer> retChannelsIds = new ArrayList<Integer>();
		String favoriteChannelsEncoded = prefs.getString(FAV_CHANNELS, "");
		MyLog.i(TAG, "Favorites IDs: " + favoriteChannelsEncoded);
		// Without this check an empty string would split into one empty token and Integer.parseInt
		// would throw; with it, no saved favourites give an empty list. A saved "3,17,42" gives
		// [3, 17, 42], and any non-numeric token throws NumberFormatException.
		if (!favoriteChannelsEncoded.isEmpty()) {
			for (String s : favoriteChannelsEncoded.split(",")) {
				retChannelsIds.add(Integer.parseInt(s));
			}
		}

		return retChannelsIds;
	}

	public void saveFavoriteChannels(List<Integer> channelsIDs) {
		// Writes the format getFavoriteChannels reads: [3, 17, 42] becomes "3,17,42", and an empty
		// list becomes an empty string that reads back as an empty list.
		String channelsIDs_str = TextUtils.join(",", channelsIDs);

		getContext()
				.getSharedPreferences(
						"GudzonTV",
						Context.MODE_PRIVATE).edit().remove(FAV_CHANNELS)
				.putString(FAV_CHANNELS, channelsIDs_str).commit();
	}

}
