/*
 * Runs Epg3Task, started from a tabs activity, with a comma-separated list of channel ids, a start
 * time in Unix seconds and a period of 2. It then checks the guide the server returns for each
 * channel. The channels come back in the order they were asked for. Each channel's first programme
 * covers the start time, and its last one starts within two hours of it.
 */
package tv.obvonix.tv;

import static org.junit.Assert.*;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import tv.obvonix.AppTest;
import tv.obvonix.entities.Epg3;
import tv.obvonix.entities.Epg3Item;
import tv.obvonix.entities.EpgItem;
import tv.obvonix.tasks.Epg3Task;

/** Epg3Task, which no screen calls yet: the guide of several channels at once. */
public class Epg3TaskTest extends AppTest {

	private final Object[] answer = new Object[2];

	private void epg3(String cids, long from) {
		answer[1] = null;
		new Epg3Task(openTabs(), (result, error) -> {
			answer[0] = result;
			answer[1] = error;
		}, Map.of("cids", cids, "dtime", String.valueOf(from), "period", "2")).startTask();
		waitFor(() -> answer[1] != null);
	}

	@Test
	public void answersTheGuideOfSeveralChannelsFromAGivenTime() {
		// The start is one hour ahead, in seconds, so the requested window runs from now plus one
		// hour.
		long from = System.currentTimeMillis() / 1000 + 3600;
		epg3("203,101", from);
		assertEquals("", answer[1]);
		List<Epg3Item> channels = ((Epg3) answer[0]).getEpg3();
		assertEquals(List.of(203, 101), List.of(channels.get(0).getId(), channels.get(1).getId()));
		assertEquals("Night Club", channels.get(0).getName());
		for (Epg3Item channel : channels) {
			List<EpgItem> guide = channel.getEpg();
			assertTrue(guide.get(0).getUt_start() <= from && from < guide.get(1).getUt_start());
			// With period 2 the last programme must start before from + 7200, which is two hours
			// in seconds.
			assertTrue(guide.get(guide.size() - 1).getUt_start() < from + 7200);
			assertNotNull(guide.get(0).getProgname());
		}

		epg3("101,999", from); // the service's errors reach the caller with their text
		assertEquals(13, ((Epg3) answer[0]).getError().getCode());
		assertEquals("Канал не найден", answer[1]);
	}
}
