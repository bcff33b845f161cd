/*
 * Parses a movie-details response into a MovieInfo carrying a Film, an error and a message amount.
 * prepareData reads the top-level object, handing "film" to readFilm and "error" to the inherited
 * readError, and reading "messages" as a long. readFilm in turn hands "videos" to readVideos,
 * which calls readVideo once per array element. Each reader method consumes exactly one object or
 * array, from its begin call to its end call, so the caller's stream position stays valid. Any
 * exception aborts the whole parse.
 */
package tv.obvonix.parsers;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.util.ArrayList;
import java.util.List;

import tv.obvonix.entities.Film;
import tv.obvonix.entities.MovieInfo;
import tv.obvonix.entities.Video;

public class MovieInfoParser extends DefaultParser {
	
	/**
	 * Returns null on any parse failure; the reader is closed either way.
	 */
	public static MovieInfo doParse(JsonReader reader) {
		MovieInfo movieInfo = null;
		try {
			movieInfo = prepareData(reader);
			reader.close();
		} catch (Exception e) {
			closeQuietly(reader);
			movieInfo = null;
		}
		return movieInfo;
	}
	
	/**
	 * messagesAmount starts at -1, so a response without a "messages" key reports -1 rather than
	 * 0. A present "messages" must be a number, or a numeric string, or nextLong throws.
	 */
	private static MovieInfo prepareData(JsonReader reader) throws Exception {
		Film film = null;
		tv.obvonix.entities.Error error = null;
		long messagesAmount = -1;

		reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				if (name.equals("film")) {
					film = readFilm(reader);
				} else if (name.equals("error")) {
					error = readError(reader);
				} else if (name.equals("messages")) {
					messagesAmount = reader.nextLong();
				} else {
					reader.skipValue();
				}
			}
		reader.endObject();
		
		MovieInfo info = new MovieInfo();
		info.setFilm(film);
		info.setError(error);
		info.setMessagesAmount(messagesAmount);
		return info;
	}

	/**
	 * Most keys carry a peek check. When the value is JSON null, that condition is false, control
	 * falls to skipValue and the local keeps its default, so "year": null gives year 0 and "name":
	 * null gives null. The null still has to be consumed by skipValue, or the next nextName would
	 * meet a value instead of a name.
	 */
	private static Film readFilm(JsonReader reader) throws Exception {
		Film f;
		int f_id = 0;
		String f_name = null;
		String f_name_orig = null;
		String f_description = null;
		String f_poster = null;
		int f_length = 0;
		int f_year = 0;
		String f_director = null;
		String f_scenario = null;
		String f_actors = null;
		String f_rate_imdb = null;
		String f_rate_kinopoisk = null;
		String f_rate_mpaa = null;
		String f_country = null;
		String f_genre_str = null;
		String f_studio = null;
		String f_awards = null;
		String f_budget = null;
		List<Video> f_videos = null;
		// The local is boxed but starts at false, and nextBoolean returns a primitive, so
		// setPasswordProtected never receives null from this method.
		Boolean f_password_protected = false;
		
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			// This key has no null check, so its value must be a JSON boolean. Anything else makes
			// nextBoolean throw, and the whole parse returns null.
			if (name.equals("password_protected")) {
				f_password_protected = reader.nextBoolean();
			} else if (name.equals("id") && reader.peek() != JsonToken.NULL) {
				f_id = reader.nextInt();
			} else if (name.equals("name") && reader.peek() != JsonToken.NULL) {
				f_name = reader.nextString();
			} else if (name.equals("name_orig") && reader.peek() != JsonToken.NULL) {
				f_name_orig = reader.nextString();
			} else if (name.equals("description") && reader.peek() != JsonToken.NULL) {
				f_description = reader.nextString();
			} else if (name.equals("poster") && reader.peek() != JsonToken.NULL) {
				f_poster = reader.nextString();
			} else if (name.equals("lenght") && reader.peek() != JsonToken.NULL) {
				f_length = reader.nextInt();
			} else if (name.equals("year") && reader.peek() != JsonToken.NULL) {
				f_year = reader.nextInt();
			} else if (name.equals("director") && reader.peek() != JsonToken.NULL) {
				f_director = reader.nextString();
			} else if (name.equals("scenario") && reader.peek() != JsonToken.NULL) {
				f_scenario = reader.nextString();
			} else if (name.equals("actors") && reader.peek() != JsonToken.NULL) {
				f_actors = reader.nextString();
			} else if (name.equals("rate_imdb") && reader.peek() != JsonToken.NULL) {
				f_rate_imdb = reader.nextString();
			} else if (name.equals("rate_kinopoisk") && reader.peek() != JsonToken.NULL) {
				f_rate_kinopoisk = reader.nextString();
			} else if (name.equals("rate_mpaa") && reader.peek() != JsonToken.NULL) {
				f_rate_mpaa = reader.nextString();
			} else if (name.equals("country") && reader.peek() != JsonToken.NULL) {
				f_country = reader.nextString();
			} else if (name.equals("genre_str") && reader.peek() != JsonToken.NULL) {
				f_genre_str = reader.nextString();
			} else if (name.equals("studio") && reader.peek() != JsonToken.NULL) {
				f_studio = reader.nextString();
			} else if (name.equals("awards") && reader.peek() != JsonToken.NULL) {
				f_awards = reader.nextString();
			} else if (name.equals("budget") && reader.peek() != JsonToken.NULL) {
				f_budget = reader.nextString();
			} else if (name.equals("videos") && reader.peek() != JsonToken.NULL) {
				f_videos = readVideos(reader);				
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();
		
		// The locals are copied into the Film only after endObject succeeds, so a partly read film
		// object is never returned.
		f = new Film();
		f.setActors(f_actors);
		f.setAwards(f_awards);
		f.setBudget(f_budget);
		f.setCountry(f_country);
		f.setDescription(f_description);
		f.setDirector(f_director);
		f.setGenre_str(f_genre_str);
		f.setId(f_id);
		f.setLength(f_length);
		f.setName(f_name);
		f.setName_orig(f_name_orig);
		f.setPoster(f_poster);
		f.setRate_imdb(f_rate_imdb);
		f.setRate_kinopoisk(f_rate_kinopoisk);
		f.setRate_mpaa(f_rate_mpaa);
		f.setScenario(f_scenario);
		f.setStudio(f_studio);
		f.setVideos(f_videos);
		f.setYear(f_year);
		f.setPasswordProtected(f_password_protected);
		return f;
	}

	/**
	 * This follows the same null-skip pattern as readFilm. "length" is read as a string here,
	 * while size, width and height are ints. A size such as 3000000000 exceeds 2147483647, so
	 * nextInt throws NumberFormatException and the whole response is lost.
	 */
	private static Video readVideo(JsonReader reader) throws Exception {
		Video video;
		int video_id = 0;
		String video_title = null;
		String video_format = null;
		String video_url = null;
		int video_size = 0;
		String video_length = null;
		String video_codec = null;
		int video_width = 0;
		int video_height = 0;
		
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals("id") && reader.peek() != JsonToken.NULL) {
				video_id = reader.nextInt();
			} else if (name.equals("title") && reader.peek() != JsonToken.NULL) {
				video_title = reader.nextString();
			} else if (name.equals("format") && reader.peek() != JsonToken.NULL) {
				video_format = reader.nextString();
			} else if (name.equals("url") && reader.peek() != JsonToken.NULL) {
				video_url = reader.nextString();
			} else if (name.equals("size") && reader.peek() != JsonToken.NULL) {
				video_size = reader.nextInt();
			} else if (name.equals("length") && reader.peek() != JsonToken.NULL) {
				video_length = reader.nextString();
			} else if (name.equals("codec") && reader.peek() != JsonToken.NULL) {
				video_codec = reader.nextString();
			} else if (name.equals("width") && reader.peek() != JsonToken.NULL) {
				video_width = reader.nextInt();
			} else if (name.equals("height") && reader.peek() != JsonToken.NULL) {
				video_height = reader.nextInt();
			} else {
				reader.skipValue();				
			}			
		}
		reader.endObject();
		
		video = new Video();
		video.setCodec(video_codec);
		video.setFormat(video_format);
		video.setHeight(video_height);
		video.setWidth(video_width);
		video.setLength(video_length);
		video.setSize(video_size);
		video.setTitle(video_title);
		video.setUrl(video_url);
		video.setId(video_id);
		return video;
	}

	/**
	 * Each element must be an object, since readVideo begins with beginObject.
	 */
	private static List<Video> readVideos(JsonReader reader) throws Exception {
		List<Video> videos = new ArrayList<Video>();
	
		reader.beginArray();
		while (reader.hasNext()) {
			videos.add(readVideo(reader));
		}
		reader.endArray();
		
		return videos;
	}

}
