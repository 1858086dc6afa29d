/*
 * Checks small helpers directly: TextPager's wrapping and paging, the five-entry key queue with
 * its edge and click flags, GameUtils' byte readers, indexed resource streams and splitString, and
 * XorEncoder. The key test sets hidden so the game loop stops polling, leaving its own pollKeys
 * calls as the only ones, and restores it in finally.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Font;

import org.junit.Test;

import main.huluwa;

/** The rules the title path rests on: text paging, the key queue, the data readers, the encoder. */
public class RulesTest {
	@Test
	public void textPagerWrapsByWidthBreaksOnNewlineAndPagesByHeight() throws Exception {
		Game.start();
		Font font = GameScreen.font;
		int w = font.stringWidth("\u846b\u82a6\u5a03");
		// The width fits exactly three characters and the height fits two lines plus 5. Six
		// characters wrap into two lines of three, the seventh ends at the newline and the last
		// stands alone, so four lines make two pages.
		TextPager pager = new TextPager("\u846b\u82a6\u5a03\u846b\u82a6\u5a03\u846b\n\u5a03", w, font.getHeight() * 2 + 5, 5, font);
		assertArrayEquals(new String[] { "\u846b\u82a6\u5a03", "\u846b\u82a6\u5a03" }, pager.getPage(1));
		assertArrayEquals(new String[] { "\u846b", "\u5a03" }, pager.getPage(2));
		assertEquals(2, pager.pageCount());
		// Pages count from 1; a page past the end is an empty array.
		assertEquals(0, pager.getPage(3).length);
	}

	@Test
	public void keyQueueHoldsFiveSnapshotsAndReportsEdgesAndClicks() throws Exception {
		Game.start();
		huluwa.screen.hidden = true; // the game loop stops polling
		Game.frames(2);
		try {
			huluwa.screen.resetKeys();
			for (int i = 1; i <= 5; i++) {
				assertTrue(GameScreen.enqueueKey(i));
			}
			// Five entries fill the queue, so the sixth is refused with false.
			assertFalse(GameScreen.enqueueKey(6));
			for (int i = 1; i <= 5; i++) {
				assertEquals(i, GameScreen.dequeueKey());
			}
			GameScreen.keyMask = 512;
			assertEquals(512, GameScreen.dequeueKey()); // empty queue: the live mask

			huluwa.screen.resetKeys();
			// Each pollKeys call takes one snapshot. Going from 4 to 5 gives new 1 (5 & ~4) and
			// released 0. Going to 0 releases 5. Getting 1 again soon after gives clicked 1.
			GameScreen.keyState = 4;
			GameScreen.enqueueKey(5);
			GameScreen.enqueueKey(0);
			GameScreen.enqueueKey(1);
			GameScreen.pollKeys();
			assertEquals(1, GameScreen.newKeys);
			assertEquals(0, GameScreen.releasedKeys);
			GameScreen.pollKeys();
			assertEquals(5, GameScreen.releasedKeys);
			GameScreen.pollKeys();
			assertEquals(1, GameScreen.clickedKeys); // the same key again within 4 polls
			GameScreen.pollKeys();
			assertEquals(0, GameScreen.clickedKeys);
		} finally {
			huluwa.screen.resetKeys();
			huluwa.screen.hidden = false;
		}
	}

	@Test
	public void readersAndSplitString() throws Exception {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(new byte[] { 1, (byte) 0xff }));
		// Big-endian: the bytes 1 and 0xff give 0x1ff, and 0xff, 0xfe read as the signed value -2.
		assertEquals(0x1ff, GameUtils.readShort(in));
		// From offset 1, four bytes read big-endian as 0, 0, 1, 0x2c: 256 + 44 = 300.
		assertEquals(300, GameUtils.readIntAt(new byte[] { 9, 0, 0, 1, 0x2c }, 1, 4, false));
		assertEquals(-2, GameUtils.readShortAt(new byte[] { (byte) 0xff, (byte) 0xfe }, 0));

		DataInputStream second = GameUtils.openIndexedStream("/indexed.bin", 1);
		assertEquals(4, GameUtils.entrySize(1));
		assertEquals(-2, GameUtils.readShort(second));
		assertEquals(300, GameUtils.readWord(second));
		// big.bin is written beside indexed.bin: a count of 2, two offsets, 9000 filler bytes,
		// then -2 as entry 1. Opening entry 1 has to get past the filler.
		java.io.File big = new java.io.File(RulesTest.class.getResource("/indexed.bin").toURI().resolve("big.bin"));
		java.io.DataOutputStream out = new java.io.DataOutputStream(new java.io.FileOutputStream(big));
		out.writeShort(2);
		out.writeInt(9000);
		out.writeInt(9004);
		out.write(new byte[9000]); // entry 1 lies past what the stream reads in one go
		out.writeShort(-2);
		out.close();
		assertEquals(-2, GameUtils.readShort(GameUtils.openIndexedStream("/big.bin", 1)));

		// Each part is trimmed and a trailing empty part is kept; a string without the separator
		// comes back as one part.
		assertArrayEquals(new String[] { "a", "b", "" }, GameUtils.splitString(" a ,b,", ","));
		assertArrayEquals(new String[] { "ab" }, GameUtils.splitString("ab", ";"));
	}

	@Test
	public void xorEncoderGivesFourDigitsPerCharWithTheKeyRepeating() {
		// 'a'^'k' = 10, 'b'^'k' = 9, 'c'^'k' = 8: the one-character key repeats
		assertEquals("001000090008", XorEncoder.xorEncode("abc", "k"));
		assertEquals("", XorEncoder.xorEncode("", "k"));
	}
}
