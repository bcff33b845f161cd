/*
 * Parses a genre list reply into a Genres entity. doParse runs prepareData over one object,
 * sending the genres array through readGenres and readGenre and errors through the inherited
 * readError. Unlike the other parsers here, its methods are instance methods, so a GenresParser
 * object is needed to call them.
 */
package tv.obvonix.parsers;

import com.google.gson.stream.JsonReader;

import java.util.ArrayList;

import tv.obvonix.entities.Genre;
import tv.obvonix.entities.Genres;
import tv.obvonix.util.MyLog;

public class GenresParser extends DefaultParser {

	private static final String TAG = "GenresParser";

	/**
	 * Never closes the reader, on success or on failure, so the caller must close it. A failure is
	 * logged, and null is returned.
	 */
	public Genres doParse(JsonReader reader) {
		Genres result = null;
		try {
			result = prepareData(reader);
		} catch (Exception e) {
			MyLog.e(TAG, e.toString());
		}
		return result;
	}

	private Genres prepareData(JsonReader reader) throws Exception {
		ArrayList<Genre> genres = null;
		tv.obvonix.entities.Error error = null;
		// -1 stays if the reply has no messages key.
		long messages = -1L;
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();

			if (name.equals("genres")) {
				genres = readGenres(reader);
			} else if (name.equals("error")) {
				error = readError(reader);
			} else if (name.equals(MESSAGES)) {
				messages = reader.nextLong();
			} else {
				reader.skipValue();
			}
		}// while
		reader.endObject();
		Genres result = new Genres();
		result.setGenres(genres);
		result.setError(error);
		result.setMessagesAmount(messages);
		return result;
	}// prepareData

	/**
	 * A missing id gives 0 and a missing name gives null; other keys are skipped.
	 */
	private Genre readGenre(JsonReader reader) throws Exception {
		int id = 0;
		String name = null;
		reader.beginObject();
		while (reader.hasNext()) {
			String curName = reader.nextName();
			if (curName.equals(ID)) {
				id = reader.nextInt();
			} else if (curName.equals("name")) {
				name = reader.nextString();
			} else {
				reader.skipValue();
			}
		}// while
		reader.endObject();
		Genre result = new Genre();
		result.setId(id);
		result.setName(name);
		return result;
	}// readGenre

	private ArrayList<Genre> readGenres(JsonReader reader) throws Exception {
		ArrayList<Genre> result = new ArrayList<Genre>();
		reader.beginArray();
		while (reader.hasNext()) {
			result.add(readGenre(reader));
		}
		reader.endArray();
		return result;
	}// readGenres

}
