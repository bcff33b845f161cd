/*
 * Stores a Vod object in the local database off the main thread while a loading dialog is shown.
 * onPreExecute shows the dialog. doInBackground calls addVods on the shared MySQLiteOpenHelper
 * instance and logs the elapsed time and the count it returns. onPostExecute then dismisses the
 * dialog.
 */
package tv.obvonix.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import org.apache.http.HttpResponse;

import tv.obvonix.entities.Vod;
import tv.obvonix.service.MySQLiteOpenHelper;
import tv.obvonix.util.MyLog;
import tv.obvonix.util.Utility;

public class UpdateTask {
	private final String TAG = "UpdateTask";
	private Vod vod;
	private Activity context;
	
	public UpdateTask(Activity c, Vod vod) {
		this.context = c;
		this.vod = vod;
	}
	
	public void startTask() {
		MyLog.i(TAG, "Started");
		// This class does not extend BaseTask; it only uses BaseTask's static executeParallel.
		BaseTask.executeParallel(new EnterTask());
	}

	private class EnterTask extends AsyncTask<Void, HttpResponse, Object> { 
		@Override
		protected Object doInBackground(Void... o) {
			long stime = System.currentTimeMillis();
			int added = MySQLiteOpenHelper.getInstance().addVods(vod);
			MyLog.i(TAG, "DB update done in " + (System.currentTimeMillis() - stime)
					+ " msec. added: " + added);
			return null;
		}
		
		@Override
		public void onPostExecute(Object resp) {
			Utility.dismissLoadingDialog(context);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Utility.showLoadingDialog(context);
		}
	};
}
