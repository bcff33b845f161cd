/*
 * Groups the five settings entries a Login carries: bitrate, http_caching, stream_server,
 * timeshift and timezone. Four of them wrap a Temp, while StreamServer wraps a TempAlt; every
 * field stays null until its setter runs.
 */
package tv.obvonix.entities.login;

public class Settings {

	private Bitrate bitrate;
	private HttpCaching http_caching;
	private StreamServer stream_server;
	private Timeshift timeshift;
	/**
	 * The package's own TimeZone, not java.util.TimeZone, since that is not imported.
	 */
	private TimeZone timezone;

	public Bitrate getBitrate() {
		return bitrate;
	}

	public HttpCaching getHttp_caching() {
		return http_caching;
	}

	public StreamServer getStream_server() {
		return stream_server;
	}

	public Timeshift getTimeshift() {
		return timeshift;
	}

	public TimeZone getTimezone() {
		return timezone;
	}

	public void setBitrate(Bitrate bitrate) {
		this.bitrate = bitrate;
	}

	public void setHttp_caching(HttpCaching http_caching) {
		this.http_caching = http_caching;
	}

	public void setStream_server(StreamServer stream_server) {
		this.stream_server = stream_server;
	}

	public void setTimeshift(Timeshift timeshift) {
		this.timeshift = timeshift;
	}

	public void setTimezone(TimeZone timezone) {
		this.timezone = timezone;
	}

}
