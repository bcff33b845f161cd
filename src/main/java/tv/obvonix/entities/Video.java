/*
 * Serializable description of one video file: codec, format, pixel size, length, byte size, title
 * and address, each filled by a setter. Only the format, id and title have getters, so those three
 * are the only fields other code can read back.
 */
package tv.obvonix.entities;

import java.io.Serializable;

/**
 * One video file of a film; its id is the fileid that vod_geturl takes.
 */
public class Video implements Serializable {

	private static final long serialVersionUID = -3470532647126757975L;

	private String codec;
	private String format;
	private int height;
	private int id;
	/**
	 * The length is kept as the text it arrives in, not as a number of seconds.
	 */
	private String length;
	/**
	 * Plain int, so the size must fit into a signed 32-bit value.
	 */
	private int size;
	private String title;
	private String url;
	private int width;

	public void setCodec(String codec) {
		this.codec = codec;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setWidth(int width) {
		this.width = width;
	}

}
