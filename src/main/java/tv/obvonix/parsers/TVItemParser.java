/*
 * Parses a channel-list response into a TVItem of groups, each holding channels. prepareData
 * routes "groups" to readGroups, which calls readGroup per element. readGroup hands "channels" to
 * readChannels, which calls readChannel per element, so the nesting of the methods mirrors the
 * JSON nesting of object, array, object, array, object. "error" goes to the inherited readError,
 * and "messages" is read as a long that defaults to -1. Any exception at any depth makes doParse
 * return null.
 */
package tv.obvonix.parsers;

import com.google.gson.stream.JsonReader;

import java.util.ArrayList;
import java.util.List;

import tv.obvonix.entities.Channel;
import tv.obvonix.entities.Group;
import tv.obvonix.entities.TVItem;

public class TVItemParser extends DefaultParser {	
	
	public static TVItem doParse(JsonReader reader) {
		TVItem tvItem = null;
		try {
			tvItem = prepareData(reader);
			reader.close();
		} catch (Exception e) {
			closeQuietly(reader);
			tvItem = null;
		}
		return tvItem;
	}
	
	private static TVItem prepareData(JsonReader reader) throws Exception {		
		List<Group> groups = null;
		tv.obvonix.entities.Error error = null;
		long messagesAmount = -1;
		
		reader.beginObject();
			while (reader.hasNext()) {			
				String name = reader.nextName();
				if (name.equals("groups")) {
					groups = readGroups(reader);
				} else if (name.equals("error")) {
					error = readError(reader);
				} else if (name.equals("messages")) {
					messagesAmount = reader.nextLong();
				} else {
					reader.skipValue();
				} 
	        }
		reader.endObject();
		TVItem tvItem = new TVItem();
		tvItem.setGroups(groups);
		tvItem.setError(error);
		tvItem.setMessagesAmount(messagesAmount);
		return tvItem;
	}

	/**
	 * Integer fields go through nextInt, so a value such as 1.5, or one beyond the int range,
	 * throws and voids the whole response. epg_start and epg_end use nextLong.
	 */
	private static Channel readChannel(JsonReader reader) throws Exception {
		
		int id = 0;
		String name = null;
		int is_video = 0;
		int have_archive = 0;
		// 14 * 24 = 336, which is used only when the channel object has no "archive_hours" key. An
		// explicit value replaces it.
		int archive_hours = 14 * 24;
		String icon = null;
		String epg_progname = null;
		long epg_start = 0;
		long epg_end = 0;
		int hide = 0;
		boolean passwordProtected = false;
		
		reader.beginObject();
		while (reader.hasNext()) {
			String thisName = reader.nextName();
			if (thisName.equals("id")) {
				id = reader.nextInt();
			} else if (thisName.equals("name")) {
				name = reader.nextString();
			} else if (thisName.equals("is_video")) {
				is_video = reader.nextInt();
			} else if (thisName.equals("have_archive")) {
				have_archive = reader.nextInt();
			} else if (thisName.equals("archive_hours")) {
				archive_hours = reader.nextInt();
			} else if (thisName.equals("icon")) {
				icon = reader.nextString();
			} else if (thisName.equals("epg_progname")) {
				epg_progname = reader.nextString();
			} else if (thisName.equals("epg_start")) {
				epg_start = reader.nextLong();
			} else if (thisName.equals("epg_end")) {
				epg_end = reader.nextLong();
			} else if (thisName.equals("hide")) {
				hide = reader.nextInt();
			} else if (thisName.equals("protected")){
				if (reader.nextLong() == 1)
					passwordProtected = true;
				else 
					passwordProtected = false;					
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();
		Channel theChannel = new Channel();
		theChannel.setId(id);
		theChannel.setName(name);
		theChannel.setIs_video(is_video);
		theChannel.setHave_archive(have_archive);
		theChannel.setArchive_hours(archive_hours);
		theChannel.setIcon(icon);
		theChannel.setEpg_progname(epg_progname);
		theChannel.setEpg_start(epg_start);
		theChannel.setEpg_end(epg_end);
		theChannel.setHide(hide);		
		theChannel.setPasswordProtected(passwordProtected);
		return theChannel;
	}

	private static ArrayList<Channel> readChannels(JsonReader reader) throws Exception {
		ArrayList<Channel> channels = new ArrayList<Channel>();
		
		reader.beginArray();
		while (reader.hasNext()) {
			channels.add(readChannel(reader));
		}
		reader.endArray();
		
		return channels;
	}

	/**
	 * A group without a "channels" key keeps null channels rather than an empty list.
	 */
	private static Group readGroup(JsonReader reader) throws Exception {
		Group g;
		String name = null;
		int id = 0;
		ArrayList<Channel> channels = null;
		
		reader.beginObject();
		while (reader.hasNext()) {
			String thisName = reader.nextName();
			if (thisName.equals("id")) {
				id = reader.nextInt();
			} else if (thisName.equals("name")) {
				name = reader.nextString();
			} else if (thisName.equals("channels")) {
				channels = readChannels(reader);
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();
		
		g = new Group();
		g.setId(id);
		g.setName(name);
		g.setChannels(channels);
		return g;
	}

	/**
	 * Each element must be an object, and an empty array yields an empty list.
	 */
	private static ArrayList<Group> readGroups(JsonReader reader) throws Exception {
		ArrayList<Group> groups = new ArrayList<Group>();
		
		reader.beginArray();
		while (reader.hasNext()) {
			groups.add(readGroup(reader));
		}
		reader.endArray();
		
		return groups;
	}

}
