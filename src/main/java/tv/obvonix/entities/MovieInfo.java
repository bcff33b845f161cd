package tv.obvonix.entities;

import java.io.Serializable;

/**
 * Answer of vod_info: the film with its videos.
 */
public class MovieInfo extends BaseEntity implements Serializable {

	private static final long serialVersionUID = -3521289658049934810L;

	private Film film;

	public Film getFilm() {
		return film;
	}

	public void setFilm(Film film) {
		this.film = film;
	}

}
