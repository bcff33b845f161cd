/*
 * Binds a list of Genre objects to rows that show each genre's name. getView tags each row with
 * the genre's id rather than its position, so click handlers read the tag to learn which genre was
 * picked.
 */
package tv.obvonix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import tv.obvonix.R;
import tv.obvonix.entities.Genre;

public class GenresListAdapter extends ArrayAdapter<Genre>{

	private Context mContext;
	private List<Genre> genres;
	
	public GenresListAdapter(Context context, List<Genre> genres) {
		super(context, R.layout.genres_item, R.id.genres_item_text, genres);
		this.genres = genres;
		mContext = context;		
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(view==null)
        	view = inflater.inflate(R.layout.genres_item, null);
		TextView tvGenreName = (TextView) view.findViewById(R.id.genres_item_text);
		tvGenreName.setText(genres.get(position).getName());
		// The tag is the genre id, not the row index; code reading it must treat it as an id.
		view.setTag(genres.get(position).getId());
		return view;
	}
}
