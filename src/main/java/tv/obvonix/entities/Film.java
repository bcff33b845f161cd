/*
 * Holds one film's details. Text fields such as actors, ratings and budget are kept as strings;
 * id, length and year are ints; and videos is a list of Video. Everything is plain get and set
 * except getDescription, which replaces null with an empty string.
 */
package tv.obvonix.entities;

import java.io.Serializable;
import java.util.List;

public class Film implements Serializable{
	
	private static final long serialVersionUID = -2631121484343336820L;
	
	private String actors;
	private String awards;
	private String budget;
	private String country;
	private String description;
	private String director;
	private String genre_str;
	private int id;	
	private int length;
	private String name;
	private String name_orig;
	private String poster;
	private String rate_imdb;
	private String rate_kinopoisk;
	private String rate_mpaa;
	private String scenario;
	private String studio;
	/**
	 * Stored and returned by reference, so changes made through the returned list are seen by
	 * every holder of this Film.
	 */
	private List<Video> videos;
	/**
	 * Stays 0 until setYear runs, as length does until setLength; here year is an int, while
	 * Vod_Item keeps its year as a string.
	 */
	private int year;
	/**
	 * Unlike Channel's flag, this one has no default, so it is null until setPasswordProtected
	 * runs and callers that unbox the result must handle that.
	 */
	private Boolean passwordProtected;
	
	public String getActors() {
		return actors;
	}
	public String getAwards() {
		return awards;
	}
	public String getBudget() {
		return budget;
	}
	public String getCountry() {
		return country;
	}
	public String getDescription() {
		// Writes the empty string back into the field on first read, so later calls and
		// serialization see "" rather than null; the other string getters here can still return
		// null.
		if (description == null) {
			description = "";
		}
		return description;
	}
	public String getDirector() {
		return director;
	}
	public String getGenre_str() {
		return genre_str;
	}
	public int getId() {
		return id;
	}
	public int getLength() {
		return length;
	}
	public String getName() {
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
	public String getScenario() {
		return scenario;
	}
	public String getStudio() {
		return studio;
	}
	public List<Video> getVideos() {
		return videos;
	}
	public int getYear() {
		return year;
	}
	public void setActors(String actors) {
		this.actors = actors;
	}
	public void setAwards(String awards) {
		this.awards = awards;
	}
	public void setBudget(String budget) {
		this.budget = budget;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setDirector(String director) {
		this.director = director;
	}
	public void setGenre_str(String genre_str) {
		this.genre_str = genre_str;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setLength(int length) {
		this.length = length;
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
	public void setScenario(String scenario) {
		this.scenario = scenario;
	}
	public void setStudio(String studio) {
		this.studio = studio;
	}
	public void setVideos(List<Video> videos) {
		this.videos = videos;
	}
	public void setYear(int year) {
		this.year = year;
	}
	public Boolean getPasswordProtected() {
		return passwordProtected;
	}
	public void setPasswordProtected(Boolean passwordProtected) {
		this.passwordProtected = passwordProtected;
	}
}
