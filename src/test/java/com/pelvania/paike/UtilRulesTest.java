/*
 * Checks fixed inputs against expected outputs for SystemUtils' version comparison and
 * register-form checks, and for DataUtils' clock text, time-ago text and the mapping between a
 * position in a multi-segment video and a segment index with an offset.
 */
package com.pelvania.paike;

import android.content.Context;

import com.pelvania.paike.util.DataUtils;
import com.pelvania.paike.util.SystemUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Version comparison, the register form's formats, and DataUtils' time and segment arithmetic. */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

	@Test
	public void isGreaterComparesVersionsSegmentBySegmentAsNumbers() {
		// As text, "1.9" would beat "1.10" because '9' > '1', so this pair shows the segments are
		// compared as numbers.
		assertTrue(SystemUtils.isGreater("1.10", "1.9"));
		assertFalse(SystemUtils.isGreater("1.9", "1.10"));
		// With an equal prefix, the version that has an extra segment is the greater one.
		assertTrue(SystemUtils.isGreater("1.0.1", "1.0"));
		assertFalse(SystemUtils.isGreater("1.0", "1.0.1"));
		// A blank version is not greater than a real one, while a real version is greater than the
		// empty string.
		assertFalse(SystemUtils.isGreater(" ", "1.0"));
		assertTrue(SystemUtils.isGreater("1.0", ""));
	}

	@Test
	public void emailAndPasswordFormats() {
		assertTrue(SystemUtils.emailFormats("paike@example.com"));
		assertTrue(SystemUtils.emailFormats("li.ming-1@mail.example.cn"));
		for (String bad : new String[] { null, "a@b.c", "paike.example.com", "paike@example", "paike@@example.com",
				"paike@exa mple.com", "paike_paike_paike_paike_paike@example.com" }) {
			// All of these must be refused: null, one-letter parts, no @, no dot after the @, a
			// doubled @, a space, and a 29-character part before the @.
			assertFalse(bad, SystemUtils.emailFormats(bad));
		}
		// The accepted "pai_12" has 6 characters and "paike_1234567890" has 16. The refused
		// "paike" has 5 and "paike_12345678901" has 17, so these samples bound the length at 6 to
		// 16. Spaces and Chinese characters are refused.
		assertTrue(SystemUtils.passwordFormat("pai_12") && SystemUtils.passwordFormat("paike_1234567890"));
		for (String bad : new String[] { null, "paike", "paike_12345678901", "paike 123", "paike密码123" }) {
			assertFalse(bad, SystemUtils.passwordFormat(bad));
		}
	}

	@Test
	public void timesReadAsAClockAndAsTimeAgo() {
		// 3725999 ms is 3725.999 s, which is 1 h 2 min 5.999 s. It reads 01:02:05, so the fraction
		// is dropped, not rounded.
		assertEquals("01:02:05", DataUtils.stringForTime(3725999));
		Context c = RuntimeEnvironment.getApplication();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar cal = Calendar.getInstance();
		// The current moment, formatted in the same pattern, reads as the now text.
		assertEquals(c.getString(R.string.now), DataUtils.compareDate(f.format(cal.getTime()), c));
		cal.add(Calendar.YEAR, -3);
		// Three years back reads "3" followed by the years-ago text.
		assertEquals("3" + c.getString(R.string.year_ago), DataUtils.compareDate(f.format(cal.getTime()), c));
		// a date in another format is shown as it came
		assertEquals("2013-05-01", DataUtils.compareDate("2013-05-01", c));
	}

	@Test
	public void aWholeVideoPositionMapsToASegmentAndAnOffsetAndBack() {
		List<Integer> d = Arrays.asList(10, 20, 30);
		// Segment lengths are in seconds and the total is in milliseconds: 10 + 20 + 30 = 60 s =
		// 60000 ms.
		assertEquals(60000, DataUtils.getVideoDuration(d));
		// 45 s lies 15 s into the third segment, which starts at 30 s
		assertEquals(2, DataUtils.getCurrentVideos(45000, d));
		assertEquals(15000, DataUtils.getCurrentVideoSeekTOPosition(45000, d));
		// Segment 2 starts after 10 + 20 = 30 s, that is 30000 ms, and segment 0 starts at 0.
		assertEquals(30000, DataUtils.getCurrentVideosPostionBefore(2, d));
		assertEquals(0, DataUtils.getCurrentVideosPostionBefore(0, d));
	}
}
