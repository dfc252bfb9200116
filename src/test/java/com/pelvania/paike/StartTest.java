/*
 * A single test checks that launching the main screen makes the square its current screen and
 * fills it with 20 ranked videos in 10 rows of two. The most played approved video in the stub
 * server's state comes first, in the first row's left cell, and the three tab buttons are present.
 */
package com.pelvania.paike;

import android.widget.ListAdapter;

import com.pelvania.paike.activity.MainActivity;
import com.pelvania.paike.activity.SquerActivity;
import com.pelvania.paike.start.AppStart;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestCase {

	@Test
	public void startShowsTheSquareWithTheRankedVideosTwoToARow() {
		MainActivity main = square();
		assertTrue(current(main) instanceof SquerActivity);
		ListAdapter rows = AppStart.squerList(main).getAdapter();
		// 20 ranked videos on the first page, two to a row
		assertEquals(10, rows.getCount());
		// the most played approved video comes first
		String top = server.state().videos.values().stream().filter(v -> "approved".equals(v.status))
				.max((a, b) -> a.plays - b.plays).get().title;
		assertEquals(top, text(rows.getView(0, null, null), R.id.list_item_title1));
		assertTrue(main.findViewById(R.id.channel_radio) != null && main.findViewById(R.id.download_radio) != null
				&& main.findViewById(R.id.livechannel_radio) != null);
	}
}
