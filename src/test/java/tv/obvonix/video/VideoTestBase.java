package tv.obvonix.video;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;

import tv.obvonix.AppTest;
import tv.obvonix.R;
import tv.obvonix.activity.FragmentTabsPager;
import tv.obvonix.config.ApplicationConfiguration;
import tv.obvonix.entities.Genres;
import tv.obvonix.entities.TempMessage;
import tv.obvonix.entities.Vod_Item;
import tv.obvonix.fragments.GenresFragment;
import tv.obvonix.service.MySQLiteOpenHelper;
import tv.obvonix.tasks.VodManageTask;

/** The Video tab as the app starts; the app's statics are reset as a new process would have them. */
public abstract class VideoTestBase extends AppTest {

	/** What a new process of the app starts with: no genres cached, the database not yet opened. */
	@Before
	@After
	public void restartApp() throws Exception {
		((Genres) statik(GenresFragment.class, "genres")).getGenres().clear();
		SQLiteDatabase db = (SQLiteDatabase) statik(MySQLiteOpenHelper.class, "db");
		if (db != null && db.isOpen())
			db.close();
		for (String name : new String[] { "db", "mInstance" })
			field(MySQLiteOpenHelper.class, name).set(null, null);
		field(MySQLiteOpenHelper.class, "isOpened").set(null, false);
	}

	private static Field field(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	private static Object statik(Class<?> c, String name) throws Exception {
		return field(c, name).get(null);
	}

	/** Logs in, selects the Video tab and waits for the genres and, if it runs, the catalogue sync. */
	protected FragmentTabsPager openVideo() {
		FragmentTabsPager activity = openTabs();
		activity.getSupportActionBar().setSelectedNavigationItem(1);
		waitFor(() -> activity.findViewById(R.id.genres_list) != null
				&& list(activity, R.id.genres_list).getCount() > 2
				&& row(list(activity, R.id.genres_list), 1, R.id.genres_item_text).contains("["));
		int total = Integer.parseInt(row(list(activity, R.id.genres_list), 1, R.id.genres_item_text)
				.replaceAll("\\D", ""));
		waitFor(() -> !MySQLiteOpenHelper.getInstance().needToUpdateVODs(total));
		return activity;
	}

	protected static ListView list(FragmentTabsPager activity, int id) {
		return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
	}

	/** Text of a view in the row at a list position (0 is the pull header). */
	protected static String row(ListView list, int position, int id) {
		return text(list.getAdapter().getView(position, null, list), id);
	}

	protected static String text(FragmentTabsPager activity, int id) {
		return text(activity.findViewById(R.id.pager), id);
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	protected static List<Vod_Item> films(FragmentTabsPager activity) {
		ListView list = list(activity, R.id.movies_list);
		List<Vod_Item> items = new ArrayList<Vod_Item>();
		for (int i = 1; i <= list.getAdapter().getCount() - 2; i++)
			items.add((Vod_Item) list.getItemAtPosition(i));
		return items;
	}

	/** Taps a list row (position 0 is the pull header) and waits for the request it sends. */
	protected static void tap(FragmentTabsPager activity, int listId, int position, String call) {
		int before = server.count(call);
		list(activity, listId).performItemClick(null, position, position);
		waitFor(() -> server.count(call) > before);
	}

	/** Clicks a view and waits for the request it sends. */
	protected static void click(FragmentTabsPager activity, int id, String call) {
		int before = server.count(call);
		activity.findViewById(id).performClick();
		waitFor(() -> server.count(call) > before);
	}

	/** Form parameters of the last request of a call, without the session id. */
	protected static Map<String, String> withoutSid(String call) {
		Map<String, String> params = server.lastParams(call);
		params.remove("iptv_sid");
		return params;
	}

	/** Pulls a list as far as it refreshes: what the list does then is the listener the code set. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected static void pull(FragmentTabsPager activity, int id) {
		PullToRefreshBase view = (PullToRefreshBase) activity.findViewById(id);
		try {
			((PullToRefreshBase.OnRefreshListener) field(PullToRefreshBase.class, "mOnRefreshListener")
					.get(view)).onRefresh(view);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Runs VodManageTask and returns {answer, error text}. */
	protected static Object[] manage(FragmentTabsPager activity, boolean show, String code) {
		Object[] result = new Object[2];
		new VodManageTask(activity, (res, error) -> {
			result[0] = res;
			result[1] = error;
		}, show, code).startTask();
		waitFor(() -> result[1] != null);
		return result;
	}

	protected static void showProtected(FragmentTabsPager activity, boolean show) {
		assertEquals(1, ((TempMessage) manage(activity, show, "0000")[0]).getMessage().getCode());
	}

	/** Rows of the given SQL on the app's database file, read through a connection of its own. */
	protected static List<String> query(String sql) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(ApplicationConfiguration.getInstance()
				.getSDCardDir() + "Iptvapp.db", null, SQLiteDatabase.OPEN_READONLY);
		List<String> rows = new ArrayList<String>();
		try (Cursor c = db.rawQuery(sql, null)) {
			while (c.moveToNext()) {
				StringBuilder b = new StringBuilder();
				for (int i = 0; i < c.getColumnCount(); i++)
					b.append(i == 0 ? "" : "|").append(c.getString(i));
				rows.add(b.toString());
			}
		} finally {
			db.close();
		}
		return rows;
	}
}
