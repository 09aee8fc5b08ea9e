/*
 * Checks the files behind the settings: mme.conf written by Settings.save and read by
 * Settings.load, language packs read by Localization.loadStrings, skins read by
 * SkinLoader.loadSkin, and reader fonts read by BookReader.loadFontSheet and buildFont. Each
 * loader gets a file on the card. It must either take its values and leave a cache file in the
 * MIDlet folder, or fall back to the built-in values and delete that cache when the file is
 * missing, short or unparsable. The skin and font tests start the MIDlet first.
 */
package com.mh.mediabrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.cyvotor.FileUtil;

/** The files behind Settings: mme.conf, language packs, skins and reader fonts. */
public class ConfigFilesTest extends PhoneTest {

	/**
	 * Saves with the given start mode and returns the third entry of mme.conf, where the port is
	 * written.
	 */
	private String savedPort(boolean restart, int mode) {
		Settings.startMode = mode;
		Settings.save(restart);
		return FileUtil.readStringArray("mme.conf")[2];
	}

	@Test
	public void theStartModeChoosesTheSavedPort() {
		Settings.port = 6602;
		// With port 6602, modes 0 and 3 save 6602, mode 1 saves 0 and mode 2 saves 6601. A save
		// for restart keeps 6602 even in mode 1.
		assertEquals("6602", savedPort(false, 0));
		assertEquals("0", savedPort(false, 1));
		assertEquals("6601", savedPort(false, 2));
		assertEquals("6602", savedPort(false, 3));
		assertEquals("6602", savedPort(true, 1));
		Settings.volume = 75;
		Settings.lastFile = "0:/Text/a.txt";
		savedPort(false, 0);
		Settings.volume = 0;
		Settings.port = 0;
		// Zeroing the fields first shows that load restores volume, port and last file from the
		// file just saved.
		Settings.load();
		assertEquals(75, Settings.volume);
		assertEquals(6602, Settings.port);
		assertEquals("0:/Text/a.txt", Settings.lastFile);
	}

	@Test
	public void aBrokenConfigIsDropped() throws Exception {
		// A two-entry config, with x where the full file has a flag, is deleted by load.
		putArray("mme.conf", "50", "x");
		Settings.load();
		assertFalse(file("mme.conf").exists());
	}

	@Test
	public void aLanguagePackMapsLinesByOrderAndSkipsComments() throws Exception {
		// Forty lines, with a comment at 3 and an empty line at 9. n counts only the other lines,
		// so they read s0 to s37, and the expected labels are counted over those 38 lines alone.
		String[] lines = new String[40];
		for (int i = 0, n = 0; i < lines.length; i++) {
			lines[i] = i == 3 ? "# a comment" : i == 9 ? "" : "s" + n++;
		}
		// This line holds a backslash, which the pack must load as a slash.
		lines[1] = "a\\b";
		putLines("0:/L/Test.mhl", lines);
		Localization.loadStrings("0:/L/Test.mhl");
		assertEquals("s0", Localization.okText);
		assertEquals("a/b", Localization.settingsLabel);
		assertEquals("s2", Localization.quickJumpLabel);
		assertEquals("s7", Localization.languageLabel);
		assertEquals("s37", Localization.sendLabel);
		assertTrue(file("lng.cashe.mhl").exists());
	}

	@Test
	public void aMissingOrShortPackFallsBackAndDropsTheCache() throws Exception {
		// A stale cache plus a missing pack restores the built-in labels and deletes the cache.
		putLines("lng.cashe.mhl", "x");
		Localization.loadStrings("0:/L/None.mhl");
		assertEquals("Файлы", Localization.filesLabel);
		assertFalse(file("lng.cashe.mhl").exists());

		Localization.okText = "changed";
		// Two lines are too few for a pack, so okText goes back to the built-in OK.
		putLines("0:/L/Short.mhl", "one", "two");
		Localization.loadStrings("0:/L/Short.mhl");
		assertEquals("OK", Localization.okText);
		assertFalse(file("lng.cashe.mhl").exists());
	}

	@Test
	public void skinAndFontLoadFromFilesAndFallBackWhenMissing() throws Exception {
		start();
		shown(MainMenu.class);
		// 74 lines. The first 44 repeat 0, 0, 8, 8, which gives the logo a width of 8. Every later
		// line holds its own index, so shadowColor[2] reads 73 and listOffset[0] reads 53.
		String[] skin = new String[74];
		for (int i = 0; i < 74; i++) {
			skin[i] = i < 44 ? (i % 4 < 2 ? "0" : "8") : String.valueOf(i);
		}
		putLines("0:/S/Blue.mhs", skin);
		put("0:/S/Blue.png", resource("meinskin.png"));
		SkinLoader.loadSkin("0:/S/Blue.mhs");
		assertEquals(8, SkinLoader.logo.getWidth());
		assertEquals(73, SkinLoader.shadowColor[2]);
		assertEquals(53, SkinLoader.listOffset[0]);
		assertTrue(file("skin.cashe.png").exists());
		// A missing skin restores the built-in one, whose logo is 83 wide, and leaves no skin
		// cache.
		SkinLoader.loadSkin("0:/S/None.mhs");
		assertEquals(83, SkinLoader.logo.getWidth());
		assertFalse(file("skin.cashe.mhs").exists());

		// A name line, then numbers: the fifth line gives lineColor[0] = 4 and the last gives
		// altGridRows = 15.
		putLines("0:/F/Big.mhf", "Big", "1", "2", "3", "4", "5", "6", "5", "7", "20", "19", "26", "15");
		put("0:/F/Big.png", resource("font.png"));
		assertTrue(BookReader.loadFontSheet("0:/F/Big.mhf"));
		assertEquals(4, BookReader.lineColor[0]);
		assertEquals(15, BookReader.altGridRows);
		assertTrue(file("font.cashe.mhf").exists());
		// A missing font returns false, restores the built-in gridCols of 21 and deletes the font
		// cache.
		assertFalse(BookReader.loadFontSheet("0:/F/None.mhf"));
		assertEquals(21, BookReader.gridCols);
		assertFalse(file("font.cashe.mhf").exists());
	}

	@Test
	public void aBrokenSkinOrAFontWithoutItsImageFallsBackAndIsNotCached() throws Exception {
		start();
		shown(MainMenu.class);
		// A single line is rejected as a skin.
		put("0:/S/One.mhs", "7".getBytes());
		put("0:/S/One.png", resource("meinskin.png"));
		SkinLoader.loadSkin("0:/S/One.mhs");
		assertEquals(83, SkinLoader.logo.getWidth());
		assertFalse(file("skin.cashe.mhs").exists());

		String[] skin = new String[74];
		for (int i = 0; i < 74; i++) {
			skin[i] = i == 60 ? "x" : i < 44 ? (i % 4 < 2 ? "0" : "8") : String.valueOf(i);
		}
		putLines("0:/S/Bad.mhs", skin);
		put("0:/S/Bad.png", resource("meinskin.png"));
		SkinLoader.loadSkin("0:/S/Bad.mhs");
		assertEquals(83, SkinLoader.logo.getWidth());
		assertEquals(6, SkinLoader.listOffset[0]);
		assertFalse(file("skin.cashe.mhs").exists());

		// The font has no png beside it, so buildFont keeps the built-in grid and background and
		// writes no cache.
		putLines("0:/F/Lone.mhf", "Lone", "1", "2", "3", "4", "5", "6", "5", "7", "20", "19", "26", "15");
		BookReader.buildFont("0:/F/Lone.mhf");
		assertEquals(21, BookReader.gridCols);
		assertEquals(255, BookReader.bgColor[0]);
		assertFalse(file("font.cashe.mhf").exists());
	}
}
