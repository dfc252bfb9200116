package com.pelvania.paike;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvania.paike.activity.MainActivity;
import com.pelvania.paike.activity.SquerActivity;
import com.pelvania.paike.start.AppStart;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestCase {

	@Test
	public void startShowsTheSquareWithTheRankedVideosTwoToARow() {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(runUntil(new Callable<Boolean>() {
			public Boolean call() {
				ListView list = AppStart.squerList(main);
				return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		}));
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof SquerActivity);
		ListAdapter rows = AppStart.squerList(main).getAdapter();
		// 20 ranked videos on the first page, two to a row
		assertEquals(10, rows.getCount());
		// the most played approved video comes first
		String top = server.state().videos.values().stream().filter(v -> "approved".equals(v.status))
				.max((a, b) -> a.plays - b.plays).get().title;
		TextView title = (TextView) rows.getView(0, null, null).findViewById(R.id.list_item_title1);
		assertEquals(top, title.getText().toString());
		assertTrue(main.findViewById(R.id.channel_radio) != null && main.findViewById(R.id.download_radio) != null
				&& main.findViewById(R.id.livechannel_radio) != null);
	}
}
