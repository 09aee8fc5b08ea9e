/*
 * Tests the book reader on a 30 KB text of numbered lines: rows, pages, sliding between 10 KB
 * blocks, the rotated layout, layout by the font's column count, sections, bookmarks and drawing.
 * The reader keeps its position in Settings.textBlock and Settings.pageStart and its words behind
 * BookReader.lineAt. The helpers map a page back to a sample line by finding the next word "line"
 * and reading the number after it, and map a byte offset to a line by counting line feeds. Most
 * tests open the text through the last file in mme.conf and key -1 on the player screen, or
 * through the file browser.
 */
package com.mh.mediabrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The book reader: rows, pages, the sliding 10 KB blocks, the rotated layout and sections. */
public class ReaderTest extends PhoneTest {
	/**
	 * The sample text, kept so that byte offsets can be turned into line numbers.
	 */
	private String text;

	/** Opens a 30 KB text with key -1 on the player screen, as the first visit does. */
	private void openText() throws Exception {
		text = putText("0:/Text/book.txt");
		// The sixth entry names the text as the last file, so key -1 on the player opens it.
		putArray("mme.conf", "50", "false", "0", "0", "0", "0:/Text/book.txt", "0", "0", "false", "0");
		start();
		shown(MainMenu.class);
		mme.showScreen(mme.playerScreen);
		shown(MainCanvas.class);
		key(-1);
		shown(BookReader.class);
	}

	/** The number of the sample line that the page starts in. */
	private int lineNumberAtPage() {
		for (int i = Settings.pageStart;; i++) {
			if (BookReader.lineAt(i).startsWith("line")) {
				return Integer.parseInt(BookReader.lineAt(i + 1).trim()) - 1;
			}
		}
	}

	/** The number of the sample line that holds a byte of the file. */
	private int lineNumberAtByte(int offset) {
		String before = text.substring(0, offset);
		return before.length() - before.replace("\n", "").length();
	}

	/** Turns pages with the key until the block changes; the page must move by one page only. */
	private void turnUntilTheBlockSlides(int key, int block) throws Exception {
		// Fails after 300 pages. Each turn may move the shown line by at most 12, so the slide
		// itself must not skip text.
		for (int pages = 0; Settings.textBlock != block; pages++) {
			assertTrue("the block slides to " + block, pages < 300);
			int line = lineNumberAtPage();
			key(key);
			int moved = Math.abs(lineNumberAtPage() - line);
			assertTrue("one page is at most 12 lines: " + moved, moved <= 12);
		}
	}

	@Test
	public void rowsAndPagesMoveAndTheBlockSlidesBothWays() throws Exception {
		openText();
		assertTrue("the last text is loaded on the first visit", BookReader.lineCount() > 1000);
		// 8 moves down a row and 2 moves back one. -60 and -59 move a whole page forward and back.
		key(56);
		int row = Settings.pageStart;
		assertTrue(row > 0);
		key(50);
		assertTrue(Settings.pageStart < row);
		key(-60);
		int page = Settings.pageStart;
		assertTrue(page > row);
		key(-59);
		assertTrue(Settings.pageStart < page);

		// Going forward, block 1 is entered only once the page is at or past byte 15360, half a
		// block past 10240. Going back, block 0 returns by the time the page is at or before that
		// byte again.
		turnUntilTheBlockSlides(-14, 1);
		assertTrue(lineNumberAtPage() >= lineNumberAtByte(15360));
		turnUntilTheBlockSlides(-13, 0);
		assertTrue(lineNumberAtPage() <= lineNumberAtByte(10240 + 5120));
	}

	@Test
	public void theRotatedLayoutTurnsPagesWithOtherKeys() throws Exception {
		openText();
		// 1 toggles the rotated layout, where rows are cut by altGridCols.
		key(49);
		assertTrue(Settings.rotated);
		assertEquals("the rows are laid out for the rotated columns",
				BookReader.nextPageStart(BookReader.altLineOffsets[0], BookReader.altGridCols), BookReader.altLineOffsets[1]);
		// In the rotated layout -60 leaves the page at 0, -61 goes forward, 6 goes back, and -62
		// ends at 0.
		key(-60);
		assertEquals(0, Settings.pageStart);
		key(-61);
		int page = Settings.pageStart;
		assertTrue(page > 0);
		key(54);
		assertTrue(Settings.pageStart < page);
		key(-62);
		assertEquals(0, Settings.pageStart);
		key(49);
		key(-60);
		assertTrue(Settings.pageStart > 0);
	}

	/** Each row of the page holds no more words than the reader draws: cols characters. */
	private void assertRowsFit(int cols) {
		// Each row spans the words from one offset up to the next.
		int[] rows = BookReader.lineOffsetsA;
		for (int i = 1; i < rows.length; i++) {
			String row = "";
			for (int w = rows[i - 1]; w < rows[i]; w++) {
				row += BookReader.lineAt(w);
			}
			assertTrue("row " + i + ": " + row, row.length() <= cols);
		}
	}

	@Test
	public void theFirstPageIsCutByTheColumnsOfTheFontInUse() throws Exception {
		putText("0:/Text/book.txt");
		// A font cache with 15 columns is already in the MIDlet folder, so the reader uses it from
		// the first page.
		putLines("font.cashe.mhf", "# font", "Narrow", "255", "255", "255", "229", "229", "229", "5", "7", "15", "20",
				"27", "16");
		put("font.cashe.png", resource("font.png"));
		startAndReadFromFiles();
		assertRowsFit(15);
		int[] rows = BookReader.lineOffsetsA.clone();
		key(-60);
		// The next page starts where nextPageStart places the row after the last row.
		assertEquals("the next page follows the last row", BookReader.nextPageStart(rows[rows.length - 1], 15),
				Settings.pageStart);

		// Reopening the text through the player keeps the 15-column layout.
		mme.showScreen(mme.playerScreen);
		shown(MainCanvas.class);
		key(-1);
		shown(BookReader.class);
		assertRowsFit(15);
	}

	@Test
	public void aFontChosenInSettingsLaysOutTheOpenPage() throws Exception {
		putLines("0:/Misc/MME/Fonts/Narrow.mhf", "# font", "Narrow", "255", "255", "255", "229", "229", "229", "5", "7",
				"15", "20", "27", "16");
		put("0:/Misc/MME/Fonts/Narrow.png", resource("font.png"));
		openText();
		key(-60);
		int page = Settings.pageStart;
		// 0 goes to the main menu. The font picked there must re-lay the open page from the same
		// first word.
		key(48);
		shown(MainMenu.class);
		select(2);
		shown(SettingsForm.class).fontChoice.setSelectedIndex(2, true);
		command(javax.microedition.lcdui.Command.OK);
		shown(MainMenu.class);
		command(javax.microedition.lcdui.Command.CANCEL);
		shown(BookReader.class);
		assertEquals(page, BookReader.lineOffsetsA[0]);
		assertTrue("the second row follows the first", BookReader.lineOffsetsA[1] > page);
		assertRowsFit(15);
	}

	@Test
	public void aSectionOpensAtItsByteOffset() throws Exception {
		openText();
		key(57);
		shown(SectionInputForm.class).tf1.setString("7");
		command(javax.microedition.lcdui.Command.OK);
		shown(BookReader.class);
		assertEquals(1, Settings.textBlock);
		int line = lineNumberAtPage();
		// Section 7 starts at 7 × 2560 = 17920 bytes, in block 1, and the page must be within five
		// lines of that byte.
		assertTrue(line + " near byte 17920", line >= lineNumberAtByte(7 * 2560) && line <= lineNumberAtByte(7 * 2560) + 5);

		key(57);
		SectionInputForm form = shown(SectionInputForm.class);
		// An empty field leaves the form on display.
		form.tf1.setString("");
		command(javax.microedition.lcdui.Command.OK);
		assertTrue("an empty field is no section", current() == form);
		// 99 is past the end and lands on section 11, at byte 28160, the last section start below
		// 30 KB. That byte lies in block 2.
		form.tf1.setString("99");
		command(javax.microedition.lcdui.Command.OK);
		shown(BookReader.class);
		assertEquals(2, Settings.textBlock);
		line = lineNumberAtPage();
		assertTrue(line + " in the last section", line >= lineNumberAtByte(11 * 2560) && line <= lineNumberAtByte(11 * 2560) + 5);
	}

	@Test
	public void aBookmarkPastTheEndOfAShrunkTextStartsAtTheTop() throws Exception {
		putText("0:/Text/book.txt");
		putArray("bmk/0/Text/book.txt/book.conf", "9", "40");
		startAndReadFromFiles();
		assertEquals(0, Settings.textBlock);
		assertEquals(0, Settings.pageStart);
		assertEquals("line 0 ", BookReader.lineAt(0) + BookReader.lineAt(1));
	}

	@Test
	public void aShortTextAndTheEndOfALongOneAreDrawn() throws Exception {
		putLines("0:/Text/a.txt", "A short note.", "Two lines only.");
		text = putText("0:/Text/b.txt");
		BookReader reader = startAndReadFromFiles();
		// Paints the short note onto a 132 by 176 image in both layouts, as pressing 1 twice
		// toggles rotation on and off.
		javax.microedition.lcdui.Graphics g = javax.microedition.lcdui.Image.createImage(132, 176).getGraphics();
		reader.paint(g);
		key(49);
		reader.paint(g);
		key(49);

		mme.showScreen(new FileBrowserList("0:/Text"));
		shown(FileBrowserList.class);
		// Row 2 of 0:/Text is b.txt, since row 1 is a.txt below the up row.
		select(2);
		reader = shown(BookReader.class, reader);
		// Pages to the end, painting each page, for up to 500 turns.
		for (int i = 0; i < 500 && Settings.pageStart < BookReader.lineCount(); i++) {
			key(-14);
			reader.paint(g);
		}
		assertTrue("the text ends", Settings.pageStart >= BookReader.lineCount());
		// One page back from the end lands within the last 600 bytes.
		key(-13);
		assertTrue("back to the last page", lineNumberAtPage() > lineNumberAtByte(text.length() - 600));
	}
}
