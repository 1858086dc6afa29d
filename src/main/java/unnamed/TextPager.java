package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Wraps a text into lines no wider than width pixels (character by character, as Chinese has no
 * spaces; '\n' breaks a line) and groups the lines into pages that fit height.
 */
public class TextPager {
	private Vector lines = new Vector();
	private int linesPerPage;

	public TextPager(String text, int width, int height, int lineGap, Font font) {
		StringBuffer line = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\n') {
				// An empty line is still added, so blank lines in the text are kept.
				lines.addElement(line.toString());
				line.setLength(0);
				continue;
			}
			// The length check puts a character wider than width alone on its line instead of
			// making empty lines.
			if (line.length() > 0 && font.stringWidth(line.toString() + c) > width) {
				lines.addElement(line.toString());
				line.setLength(0);
			}
			line.append(c);
		}
		if (line.length() > 0) {
			lines.addElement(line.toString());
		}
		// Gaps count only between lines. For example, height 100, font 16, gap 4 gives 104 / 20 =
		// 5 lines.
		linesPerPage = Math.max(1, (height + lineGap) / (font.getHeight() + lineGap));
	}

	public int pageCount() {
		// Empty text still counts as one page.
		return Math.max(1, (lines.size() + linesPerPage - 1) / linesPerPage);
	}

	/** The lines of page n, counted from 1; a page out of range gives no lines. */
	public String[] getPage(int n) {
		int from = (n - 1) * linesPerPage;
		int to = Math.min(lines.size(), from + linesPerPage);
		String[] page = new String[Math.max(0, to - from)];
		for (int i = 0; i < page.length; i++) {
			page[i] = (String) lines.elementAt(from + i);
		}
		return page;
	}
}
