/*
 * Binds Vod_Item objects to movie rows that show the name with a rating suffix, a description and
 * a poster. Both name and description pass through Html.fromHtml, so any markup in them is
 * rendered rather than shown as text. Posters come through the shared image loader, from the host
 * returned by Connection.imageHost joined with each item's poster path.
 */
package tv.obvonix.adapters;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import tv.obvonix.R;
import tv.obvonix.config.ApplicationConfiguration;
import tv.obvonix.entities.Vod_Item;
import tv.obvonix.fragments.MoviesFragment;
import tv.obvonix.service.Connection;

public class VodListAdapter extends ArrayAdapter<Vod_Item> {

    private FragmentActivity mActivity;
    private List<Vod_Item> items;

	public VodListAdapter(FragmentActivity context, MoviesFragment fragment, List<Vod_Item> items) {
		super(context, R.layout.movies_item, R.id.movies_item_name, items);
        this.items = items;
		mActivity = context;
	}

	/**
	 * Returns "" when both ratings equal "0.000"; otherwise it shows one rating, IMDB first. Imdb
	 * "7.5" gives " (IMDB 7.5)", and imdb "0.000" with kinopoisk "6.9" gives " (KP 6.9)". Ratings
	 * are compared as strings, so "0.0" counts as non-zero.
	 */
	private String getFormattedRating(Vod_Item item) {
		String sRes = "";
		if(!item.getRate_imdb().equals("0.000") || !item.getRate_kinopoisk().equals("0.000")) {
			String rate_txt = "";
			if(!item.getRate_imdb().equals("0.000")) {
				rate_txt += "IMDB " + item.getRate_imdb();			
			}	
			else if(!item.getRate_kinopoisk().equals("0.000")) {
				rate_txt += " KP " + item.getRate_kinopoisk();
			}
			// trim removes the leading space of the KP form before the parentheses are added.
			sRes = " (" + rate_txt.trim() + ")";
		}
		return sRes;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
        LayoutInflater inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(view==null)
    		view = inflater.inflate(R.layout.movies_item, null);
        // The row tag is the list position, not an item id.
        view.setTag(position);
        Vod_Item item = items.get(position);
		TextView tv_name = (TextView) view.findViewById(R.id.movies_item_name);
		tv_name.setText(Html.fromHtml(item.getName()+getFormattedRating(item)));
		TextView tv_desc = (TextView) view.findViewById(R.id.movies_item_desc);
		tv_desc.setText(Html.fromHtml(item.getDescription()));
		ImageView poster = (ImageView) view.findViewById(R.id.movies_item_poster);
        // The poster value is a path appended to the pictures' host.
        ImageLoader.getInstance().displayImage(Connection.imageHost(mActivity) + item.getPoster(), poster,
        		ApplicationConfiguration.getInstance().getDisplayImageOptions(),
                ApplicationConfiguration.getInstance().getImageLoadingListener());
        return view;
	}	
}
