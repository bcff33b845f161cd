/*
 * Holds one item's details as strings plus an int id, and extends BaseEntity so it also carries
 * server time, messages amount and error. getName substitutes an empty string for null. The
 * password flag is stored as a Boolean but read back as a primitive boolean.
 */
package tv.obvonix.entities;

import java.io.Serializable;

public class Vod_Item extends BaseEntity implements Serializable{
	
	private static final long serialVersionUID = -2833844270003953304L;
	
	private String country;

	private String description;

	private String dt_modify;

	private String genre_str;

	private int id;

	private String name;

	private String name_orig;

	private String poster;

	private String rate_imdb;

	private String rate_kinopoisk;

	private String rate_mpaa;

	/**
	 * Kept as a string here, unlike Film, where year is an int.
	 */
	private String year;
	
	private Boolean isPasswordProtected;

	public String getCountry() {
		return country;
	}

	public String getDescription() {
		return description;
	}
	
	public String getDt_modify() {
		return dt_modify;
	}

	public String getGenre_str() {
		return genre_str;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		// A null name is replaced with "" and kept in the field, so this getter never returns
		// null.
		if (name == null) {
			name = "";
		}
		return name;
	}

	public String getName_orig() {
		return name_orig;
	}

	public String getPoster() {
		return poster;
	}

	public String getRate_imdb() {
		return rate_imdb;
	}

	public String getRate_kinopoisk() {
		return rate_kinopoisk;
	}

	public String getRate_mpaa() {
		return rate_mpaa;
	}
	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDt_modify(String dt_modify) {
		this.dt_modify = dt_modify;
	}

	public void setGenre_str(String genre_str) {
		this.genre_str = genre_str;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setName_orig(String name_orig) {
		this.name_orig = name_orig;
	}

	public void setPoster(String poster) {
		this.poster = poster;
	}

	public void setRate_imdb(String rate_imdb) {
		this.rate_imdb = rate_imdb;
	}

	public void setRate_kinopoisk(String rate_kinopoisk) {
		this.rate_kinopoisk = rate_kinopoisk;
	}

	public void setRate_mpaa(String rate_mpaa) {
		this.rate_mpaa = rate_mpaa;
	}

	public void setPasswordProtected(Boolean value) {
		this.isPasswordProtected = value;
	}

	/**
	 * Unboxes the stored Boolean, so setPasswordProtected must first have been called with a
	 * non-null value; otherwise this throws NullPointerException.
	 */
	public boolean getPasswordProtected() {
		return this.isPasswordProtected;
	}
	
	
	
}
