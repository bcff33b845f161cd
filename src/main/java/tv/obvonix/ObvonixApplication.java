package tv.obvonix;

import android.app.Application;

import tv.obvonix.config.ApplicationConfiguration;

/**
 * Gives every screen the application context, the image loader and the settings of
 * gudzontv.properties before the first activity starts.
 */
public class ObvonixApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ApplicationConfiguration.getInstance().initConfig(this);
	}
}
