/*
 * Serializable answer body extending BaseEntity that carries the genres as a list of Genre
 * records.
 */
package tv.obvonix.entities;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of vod_genres.
 */
public class Genres extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 3102228744887297882L;

	/**
	 * Starts as an empty list, so getGenres returns an empty list rather than null unless
	 * setGenres is handed null.
	 */
	private ArrayList<Genre> genres = new ArrayList<Genre>();

	public ArrayList<Genre> getGenres() {
		return genres;
	}

	public void setGenres(ArrayList<Genre> genres) {
		this.genres = genres;
	}

}
