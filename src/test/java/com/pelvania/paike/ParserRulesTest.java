/*
 * Feeds the response parsers hand-written JSON through JSONUtils.consume, and calls HttpApiV2
 * against the test server, to fix how each handles failure answers, missing fields and odd values.
 * Results that expose no getter are read by reflection through field, so the private field names
 * titleOk, descOk and isActive are part of what these tests depend on.
 */
package com.pelvania.paike;

import com.pelvania.paike.domain.PlayInfo;
import com.pelvania.paike.domain.SensitiveWord;
import com.pelvania.paike.domain.VideoComment;
import com.pelvania.paike.domain.VideosCollectAdd;
import com.pelvania.paike.domain.VideosListComment;
import com.pelvania.paike.exception.AiXiYouParserException;
import com.pelvania.paike.parsers.ActivityListParser;
import com.pelvania.paike.parsers.DeleteResultParser;
import com.pelvania.paike.parsers.Parser;
import com.pelvania.paike.parsers.PlayInfoParser;
import com.pelvania.paike.parsers.UpdateResultParser;
import com.pelvania.paike.parsers.UserIsActivteParser;
import com.pelvania.paike.parsers.UserParser;
import com.pelvania.paike.parsers.VerifyWordParser;
import com.pelvania.paike.parsers.VideoCollectAddParser;
import com.pelvania.paike.parsers.VideoCommentAddParser;
import com.pelvania.paike.parsers.VideoListCommentParser;
import com.pelvania.paike.parsers.VideoListParser;
import com.pelvania.paike.util.JSONUtils;

import org.junit.Test;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

/** The parsers' rules and HttpApiV2's error path, which every caller catches. */
public class ParserRulesTest extends AppTestCase {

	@Test
	public void apiThrowsOnABadAnswerAndOnAFailedRequest() {
		// Uses the application's own API instance, so the request path is the same one the screens
		// use.
		final HttpApiV2 api = MyApplication.getInstance().getHttpApiV2();
		// the server fails on a page that is no number (HTTP 500)
		assertThrows(IOException.class, () -> api.getVideoList("96", "x", "20"));
		// a "fail" answer has no play info for PlayInfoParser
		assertThrows(AiXiYouParserException.class, () -> api.getPlayInfo("no-such-video"));
		// Stopping the server comes last in this test; once it is down the request cannot connect
		// and fails with an IOException.
		server.stop();
		assertThrows(IOException.class, () -> api.getRank(1));
	}

	@Test
	public void failedAnswersParseToNullOrToFailWithTheServersMessage() throws Exception {
		String fail = "{\"status\":\"fail\",\"msg\":\"您已经收藏过该视频\"}";
		for (Parser<?> p : new Parser<?>[] { new VideoListParser(), new UserParser(), new ActivityListParser(),
				new DeleteResultParser(), new UpdateResultParser(), new VideoCommentAddParser() }) {
			// The parser's class name is the assertion message, so a failure names the parser that
			// did not return null.
			assertNull(p.getClass().getSimpleName(), JSONUtils.consume(p, fail));
		}
		// An answer with a total but no content list also yields null, as does a success status
		// without user data.
		assertNull(JSONUtils.consume(new VideoListParser(), "{\"total\":\"3\"}"));
		assertNull(JSONUtils.consume(new UserParser(), "{\"status\":\"success\"}"));
		// The collect-add parser keeps a failure as an object, so its status and the server's
		// message reach the caller.
		VideosCollectAdd c = (VideosCollectAdd) JSONUtils.consume(new VideoCollectAddParser(), fail);
		assertEquals("fail", c.getStatus());
		assertEquals("您已经收藏过该视频", c.getMsg());
	}

	@Test
	public void verifyFlagsTheFieldsThatMsgNames() throws Exception {
		// msg names the offending fields, and each case expects titleOk,descOk; e.g. "title" alone
		// gives false,true.
		String[][] cases = { { "title,description", "false,false" }, { "title", "false,true" }, { "description", "true,false" } };
		for (String[] c : cases) {
			SensitiveWord w = (SensitiveWord) JSONUtils.consume(new VerifyWordParser(),
					"{\"status\":\"novalid\",\"msg\":\"" + c[0] + "\"}");
			assertEquals("novalid", w.getStatus());
			assertEquals(c[0], c[1], field(w, "titleOk") + "," + field(w, "descOk"));
		}
	}

	@Test
	public void aBareActivationValueIsWrappedAndReadAsZeroMinusOneOrOne() throws Exception {
		// The answer is a bare value rather than a JSON object; 0, -1 and 1 are kept as they are,
		// while 2 is read as -2.
		String[][] cases = { { "0", "0" }, { "-1", "-1" }, { "1", "1" }, { "2", "-2" } };
		for (String[] c : cases) {
			assertEquals(c[0], c[1], field(JSONUtils.consume(new UserIsActivteParser(), c[0]), "isActive"));
		}
		// An object with no value is a parse error, not a default.
		assertThrows(AiXiYouParserException.class, () -> JSONUtils.consume(new UserIsActivteParser(), "{}"));
	}

	@Test
	public void commentsTurnSmileyTagsIntoImageTokensAndDropBlankOnes() throws Exception {
		// Smiley tags become [image_N] tokens taken from the file name (12.gif gives [image_12]),
		// and a whitespace-only comment is dropped, so three entries give two comments.
		String img = "<img src='http://img.bbs.cntv.cn/images/smilies/apicomment/";
		List<VideoComment> l = ((VideosListComment) JSONUtils.consume(new VideoListCommentParser(),
				"{\"total\":\"3\",\"content\":[{\"uname\":\"a\",\"content\":\"好" + img + "3.gif' />看" + img
						+ "12.gif' />\"},{\"uname\":\"b\",\"content\":\"  \"},{\"uname\":\"c\",\"content\":\"不错\"}]}"))
				.getComments();
		assertEquals(2, l.size());
		assertEquals("好[image_3]看[image_12]", l.get(0).getCotent());
		assertEquals("c", l.get(1).getUname());
		assertEquals("不错", l.get(1).getCotent());
		// no comments: DetailActivity still reads the list
		assertEquals(0, ((VideosListComment) JSONUtils.consume(new VideoListCommentParser(), "{\"total\":\"0\"}"))
				.getComments().size());
	}

	@Test
	public void playInfoKeepsEveryDurationWhenAnEntryHasNoUrl() throws Exception {
		// The second entry has no url: urls gets one entry while durations keeps both, so the two
		// lists differ in length.
		PlayInfo p = (PlayInfo) JSONUtils.consume(new PlayInfoParser(), "{\"status\":\"success\",\"data\":{\"videoList\":"
				+ "{\"videoList\":[{\"url\":\"http://h/0.mp4\",\"duration\":\"40\"},{\"duration\":\"20\"}]}}}");
		assertEquals(Arrays.asList("http://h/0.mp4"), p.getPlay_urls());
		assertEquals(Arrays.asList(40, 20), p.getDurations());
	}

	/**
	 * getDeclaredField looks only at the object's own class, not its superclasses.
	 */
	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
