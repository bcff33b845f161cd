/*
 * Parses a stream-server settings response into a StreamServer holding a TempAlt settings block,
 * an error and a message amount. prepareData sends "settings" to readStreamServer, which reads the
 * name and value strings and hands "list" to readServerInfoList. That method calls readServerInfo
 * once per array element to build ip/descr pairs. doParse returns null if any step throws.
 */
package tv.obvonix.parsers;

import com.google.gson.stream.JsonReader;

import java.util.ArrayList;
import java.util.List;

import tv.obvonix.entities.login.ServerInfo;
import tv.obvonix.entities.login.StreamServer;
import tv.obvonix.entities.login.TempAlt;

public class StreamServerParser extends DefaultParser {	

	/**
	 * Returns null on any parse failure; the reader is closed either way.
	 */
	public static StreamServer doParse(JsonReader reader) {
		StreamServer streamServer = null;
		try {
			streamServer = prepareData(reader);
			reader.close();
		} catch (Exception e) {
			closeQuietly(reader);
			streamServer = null;
		}
		return streamServer;
	}
	
	private static StreamServer prepareData(JsonReader reader) throws Exception {
		TempAlt settings = null;
		tv.obvonix.entities.Error error = null;
		// -1 marks a response that has no "messages" key.
		long messagesAmount = -1;
		
		reader.beginObject();
			while (reader.hasNext()) {			
				String name = reader.nextName();
				if (name.equals("settings")) {
					settings = readStreamServer(reader);
				} else if (name.equals("error")) {
					error = readError(reader);
				} else if (name.equals("messages")) {
					messagesAmount = reader.nextLong();
				} else {
					reader.skipValue();
				}
	        }
		reader.endObject();
		
		StreamServer server = new StreamServer();
		server.setSettings(settings);
		server.setError(error);
		server.setMessagesAmount(messagesAmount);
		return server;
	}

	/**
	 * Keys other than ip and descr are skipped, and either one, if missing, stays null.
	 */
	private static ServerInfo readServerInfo(JsonReader reader) throws Exception {
		ServerInfo info;
		String ip = null;
		String descr = null;
		
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals("ip")) {
				ip = reader.nextString();
			} else if (name.equals("descr")) {
				descr = reader.nextString();
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();
		
		info = new ServerInfo();
		info.setIp(ip);
		info.setDescr(descr);
		return info;
	}

	/**
	 * Elements are collected in a growable list first, because the array length is unknown until
	 * endArray. They are then copied into an array sized from the list, so an empty JSON array
	 * gives a zero-length array.
	 */
	private static ServerInfo[] readServerInfoList(JsonReader reader) throws Exception{
		List<ServerInfo> listServerInfo = new ArrayList<ServerInfo>();	
		
		reader.beginArray();
			while (reader.hasNext()) {
				listServerInfo.add(readServerInfo(reader));
			}
		reader.endArray();
		
		return listServerInfo.toArray(new ServerInfo[listServerInfo.size()]);
	}

	/**
	 * A missing "list" key leaves the array null, and setList receives that null as it is.
	 */
	private static TempAlt readStreamServer(JsonReader reader) throws Exception {
		TempAlt tempAlt;
		String name = null;
		String value = null;
		ServerInfo[] list = null;
		
		reader.beginObject();
			while (reader.hasNext()) {
				String thisName = reader.nextName();
				if (thisName.equals("name")) {
					name = reader.nextString();
				} else if (thisName.equals("value")) {
					value = reader.nextString();
				} else if (thisName.equals("list")) {
					list = readServerInfoList(reader);
				} else {
					reader.skipValue();
				}
			}
		reader.endObject();
		
		tempAlt = new TempAlt();
		tempAlt.setList(list);
		tempAlt.setName(name);
		tempAlt.setValue(value);
		return tempAlt;
	}
	
}
