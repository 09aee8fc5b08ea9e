/*
 * Drives the mme MIDlet end to end through the emulator, one test per user job. The jobs are
 * starting with a language pack, moving through the main menu, making, editing, deleting and
 * playing audio and video playlists, browsing folders, reading a text with sections and bookmarks,
 * choosing skin, font and language, and exiting. Each test writes its files onto the phone and
 * starts the MIDlet, then alternates a PhoneTest action (select, choose, command, key) with shown,
 * which waits for the next screen before the test reads it. Results are checked on screen and in
 * the files the program writes: pll0.utf, the .apl lists, mme.conf and the bookmarks. key calls
 * the screen's keyPressed, where MIDP numbers the digit keys 48 to 57 and the pound key 35.
 */
package com.mh.mediabrowser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

import org.junit.Test;

import com.cyvotor.FileUtil;
import com.cyvotor.PlaylistStore;

/** One test for each job of JOBS.md, through the MIDlet as the host starts it. */
public class JobsTest extends PhoneTest {

	/**
	 * Writes silent wavs t0, t1 and so on, of the given lengths, under 0:/Music, and makes them
	 * the only audio playlist, called name.
	 */
	private void putAudioPlaylist(String name, int... ms) throws Exception {
		String[] files = new String[ms.length];
		for (int i = 0; i < ms.length; i++) {
			files[i] = "0:/Music/t" + i + ".wav";
			put(files[i], wav(ms[i]));
		}
		putArray("pll0.utf", name);
		putArray(name + ".apl", files);
	}

	@Test
	public void startLoadsTheEnglishPackAndShowsTheMainMenu() throws Exception {
		// Copies the project's English pack onto the card so the start loads it in place of the
		// built-in strings.
		put("0:/Misc/MME/LangPacks/English.mhl", Files.readAllBytes(Paths.get("phone/0/Misc/MME/LangPacks/English.mhl")));
		start();
		MainMenu menu = shown(MainMenu.class);
		assertEquals("Main menu", menu.getTitle());
		assertEquals("Files", menu.getString(1));
		assertTrue(file("lng.cashe.mhl").exists());
	}

	@Test
	public void mainMenuOpensItsScreensAndBackReturns() throws Exception {
		start();
		MainMenu menu = shown(MainMenu.class);
		select(0);
		shown(MainMenuList.class);
		command(Command.BACK);
		// Passing the old menu makes shown wait for a new MainMenu rather than accept the one left
		// behind.
		menu = shown(MainMenu.class, menu);
		select(1);
		shown(StorageRootList.class);
		command(Command.EXIT);
		menu = shown(MainMenu.class, menu);
		select(2);
		shown(SettingsForm.class);
		mme.showScreen(new MainMenu(1));
		shown(MainMenu.class, menu);
		// CANCEL on the main menu leads to the player screen.
		command(Command.CANCEL);
		assertTrue(shown(MainCanvas.class) == mme.playerScreen);
	}

	@Test
	public void makeAPlaylistFromAFolder() throws Exception {
		put("0:/Music/a.wav", wav(100));
		put("0:/Music/b.wav", wav(100));
		put("0:/Music/c.wav", wav(100));
		put("0:/Music/notes.txt", "x".getBytes());
		put("0:/Text/notes.txt", "x".getBytes());
		openMusicPlaylists();
		// Row 0 of the playlist view creates a list, and OK keeps the suggested name new_list.
		select(0);
		shown(FolderNameForm.class);
		command(Command.OK);
		shown(StorageRootList.class);
		// HELP adds the audio of the highlighted root. Only the three Music wavs end up in the
		// list, and neither notes.txt does.
		choose(1);
		command(Command.HELP);
		choose(0);
		command(Command.HELP);
		command(Command.EXIT);
		shown(PlaylistView.class);
		assertArrayEquals(new String[] { "new_list" }, FileUtil.readStringArray("pll0.utf"));
		assertArrayEquals(new String[] { "0:/Music/a.wav", "0:/Music/b.wav", "0:/Music/c.wav" },
				FileUtil.readStringArray("new_list.apl"));
	}

	@Test
	public void openEditAndDeleteAPlaylist() throws Exception {
		putAudioPlaylist("mix", 100, 100, 100, 100);
		openMusicPlaylists();
		// Row 1 is the first playlist, mix, whose four wavs show the wav icon.
		select(1);
		FileListScreen files = shown(FileListScreen.class);
		assertEquals(4, files.size());
		assertTrue(files.getImage(0) == files.imageWav);
		choose(0);
		// STOP removes the chosen entry and rewrites mix.apl.
		command(Command.STOP);
		files = shown(FileListScreen.class, files);
		assertEquals(3, files.size());
		assertEquals(3, FileUtil.readStringArray("mix.apl").length);
		// A second STOP shows an Alert and leaves the file at three entries.
		command(Command.STOP);
		shown(Alert.class);
		assertEquals(3, FileUtil.readStringArray("mix.apl").length);

		// HELP on the list opens the roots, and ITEM on Music adds its four wavs. That includes
		// t0, removed earlier, so the list grows from 3 to 7.
		command(files, Command.HELP);
		shown(StorageRootList.class);
		choose(0);
		command(Command.ITEM);
		command(Command.EXIT);
		PlaylistView view = shown(PlaylistView.class);
		assertEquals(7, FileUtil.readStringArray("mix.apl").length);
		// STOP on row 1 of the playlist view deletes both the list name and its file.
		choose(1);
		command(Command.STOP);
		shown(PlaylistView.class, view);
		assertEquals(0, FileUtil.readStringArray("pll0.utf").length);
		assertFalse(file("mix.apl").exists());
	}

	@Test
	public void playAnAudioPlaylist() throws Exception {
		// The first track lasts 300 ms, so the switch to t1 at its end comes well within waitFor's
		// 500 tries of 10 ms.
		putAudioPlaylist("mix", 300, 5000, 5000);
		openMusicPlaylists();
		select(1);
		shown(FileListScreen.class);
		command(Command.SCREEN);
		assertTrue(shown(MainCanvas.class) == mme.playerScreen);
		waitFor("the end of the first track plays the second",
				() -> PlaylistStore.getCurrentFile().equals("0:/Music/t1.wav") && mme.player != null && mme.player.getState() == Player.STARTED);
		// 6 skips to t2. 1 pauses (PREFETCHED) and 1 again resumes. 2 raises the volume from 50 to
		// 75, 7 turns shuffle on, and # locks the keys, so the next 6 no longer skips.
		key(54);
		assertEquals("0:/Music/t2.wav", PlaylistStore.getCurrentFile());
		key(49);
		assertEquals(Player.PREFETCHED, mme.player.getState());
		key(49);
		assertEquals(Player.STARTED, mme.player.getState());
		key(50);
		assertEquals(75, Settings.volume);
		key(55);
		assertTrue(Settings.shuffle);
		key(35);
		key(54);
		assertEquals("locked", "0:/Music/t2.wav", PlaylistStore.getCurrentFile());
	}

	@Test
	public void playAVideoPlaylist() throws Exception {
		String[] clips = { "0:/Videos/v0.mp4", "0:/Videos/v1.mp4", "0:/Videos/v2.mp4" };
		put(clips[0], mp4(300, 176, 144));
		put(clips[1], mp4(5000, 176, 144));
		put(clips[2], mp4(5000, 176, 144));
		// Video lists go in pll1.utf and open from row 1 of the media menu.
		putArray("pll1.utf", "clips");
		putArray("clips.vpl", clips);
		start();
		shown(MainMenu.class);
		select(0);
		shown(MainMenuList.class);
		select(1);
		shown(PlaylistView.class);
		select(1);
		shown(FileListScreen.class);
		command(Command.SCREEN);
		assertTrue(shown(VolumeCanvas.class) == mme.videoScreen);
		// A 176 by 144 clip is expected to show at 144 by 132.
		VideoControl video = (VideoControl) mme.player.getControl("VideoControl");
		assertEquals(144, video.getDisplayWidth());
		assertEquals(132, video.getDisplayHeight());
		waitFor("the end of the first video plays the second",
				() -> PlaylistStore.getCurrentFile().equals(clips[1]) && mme.player != null && mme.player.getState() == Player.STARTED);
		// Key -26 pauses the video, and it is pressed again before 6 skips to the third clip.
		key(-26);
		assertEquals(Player.PREFETCHED, mme.player.getState());
		key(-26);
		key(54);
		assertEquals(clips[2], PlaylistStore.getCurrentFile());
	}

	@Test
	public void browseFoldersAndPlayAFile() throws Exception {
		put("0:/Music/Rock/x.wav", wav(100));
		put("0:/Music/y.wav", wav(4000));
		put("0:/Videos/z.mp4", mp4(100, 176, 144));
		start();
		shown(MainMenu.class);
		select(1);
		StorageRootList roots = shown(StorageRootList.class);
		assertEquals("Music", roots.getString(0));
		select(0);
		FileBrowserList music = shown(FileBrowserList.class);
		// Row 0 goes up, so the Rock folder is row 1, listed with a leading space.
		assertEquals(" Rock", music.getString(1));
		select(1);
		FileBrowserList rock = shown(FileBrowserList.class, music);
		select(0);
		// Row 0 inside Rock goes back to a new list for 0:/Music.
		music = shown(FileBrowserList.class, rock);
		assertEquals("0:/Music", music.currentPath);
		// Row 2 is y.wav. getDuration is in microseconds, so 4000 ms reads 4000000, and selecting
		// the file starts it playing.
		select(2);
		assertEquals(4000000, mme.player.getDuration());
		assertEquals(Player.STARTED, mme.player.getState());
		// Row 0 at the top of a root leads back to the list of roots.
		select(0);
		shown(StorageRootList.class);
	}

	@Test
	public void readATextWithPagesSectionsAndBookmarks() throws Exception {
		putText("0:/Text/book.txt");
		BookReader reader = startAndReadFromFiles();
		assertEquals("0:/Text/book.txt", Settings.lastFile);
		key(-60);
		assertTrue(Settings.pageStart > 0);
		// Turns pages until the reader slides to block 1, the second 10 KB block.
		for (int i = 0; i < 300 && Settings.textBlock == 0; i++) {
			key(-14);
		}
		assertEquals("the 10 KB block slides", 1, Settings.textBlock);
		assertTrue(BookReader.lineAt(Settings.pageStart).startsWith("line") || Settings.pageStart > 0);
		key(57);
		SectionInputForm jump = shown(SectionInputForm.class);
		// Section 10 starts at byte 25600, which lies in block 2.
		jump.tf1.setString("10");
		command(Command.OK);
		shown(BookReader.class, reader);
		assertEquals(2, Settings.textBlock);
		int position = Settings.pageStart;
		// 3 writes the bookmark under bmk followed by the text's path, holding the block and then
		// the page start.
		key(51);
		assertArrayEquals(new String[] { "2", String.valueOf(position) },
				FileUtil.readStringArray("bmk/0/Text/book.txt/book.conf"));

		// Zeroing the position and loading again shows that the bookmark restores both values.
		Settings.textBlock = 0;
		Settings.pageStart = 0;
		BookReader.loadBookmark();
		assertEquals(2, Settings.textBlock);
		assertEquals(position, Settings.pageStart);
	}

	@Test
	public void settingsChooseSkinFontAndLanguage() throws Exception {
		String[] skin = new String[74];
		int[] regions = { 132, 0, 132, 176, 0, 0, 132, 176, 134, 221, 15, 38, 4, 219, 83, 65, 0, 176, 132, 16, 0, 192,
				132, 16, 0, 208, 132, 7, 90, 244, 6, 7, 90, 236, 11, 7, 90, 228, 20, 7, 90, 220, 38, 8 };
		for (int i = 0; i < 74; i++) {
			skin[i] = String.valueOf(i < regions.length ? regions[i] : i);
		}
		putLines("0:/Misc/MME/Skins/Dark.mhs", skin);
		put("0:/Misc/MME/Skins/Dark.png", resource("meinskin.png"));
		// The comment line is passed over, so the first 200 becomes bgColor[0].
		putLines("0:/Misc/MME/Fonts/Big.mhf", "# font", "Big", "200", "200", "200", "100", "100", "100", "5", "7", "21",
				"20", "27", "16");
		put("0:/Misc/MME/Fonts/Big.png", resource("font.png"));
		String[] pack = new String[38];
		for (int i = 0; i < 38; i++) {
			pack[i] = "s" + i;
		}
		putLines("0:/Misc/MME/LangPacks/Test.mhl", pack);
		start();
		shown(MainMenu.class);
		select(2);
		SettingsForm form = shown(SettingsForm.class);
		// Index 2 of each choice picks the card file written above, as the asserted values show.
		form.modeChoice.setSelectedIndex(2, true);
		form.skinChoice.setSelectedIndex(2, true);
		form.fontChoice.setSelectedIndex(2, true);
		form.langChoice.setSelectedIndex(2, true);
		command(Command.OK);
		MainMenu menu = shown(MainMenu.class);
		assertEquals(2, Settings.startMode);
		assertEquals(44, SkinLoader.buttonSize[0]);
		assertTrue(file("skin.cashe.mhs").exists() && file("skin.cashe.png").exists());
		assertEquals(200, BookReader.bgColor[0]);
		assertTrue(file("font.cashe.mhf").exists() && file("font.cashe.png").exists());
		assertEquals("s0", Localization.okText);
		assertEquals("s26", menu.getString(1));
		assertTrue(file("lng.cashe.mhl").exists());

		select(2);
		form = shown(SettingsForm.class, form);
		// Language index 1 brings back the built-in strings and deletes the pack cache.
		form.langChoice.setSelectedIndex(1, true);
		command(Command.OK);
		shown(MainMenu.class, menu);
		assertEquals("Файлы", Localization.filesLabel);
		assertFalse(file("lng.cashe.mhl").exists());
	}

	@Test
	public void exitSavesSettingsReleasesThePlayerAndSavesTheBookmark() throws Exception {
		putText("0:/Text/book.txt");
		putAudioPlaylist("mix", 5000, 5000, 5000);
		// The port stored here is 6601, and the save at exit must replace it with 6602.
		putArray("mme.conf", "50", "false", "6601", "0", "0", "0:/Text/book.txt", "0", "0", "false", "3");
		start();
		shown(MainCanvas.class);
		assertNotNull(mme.player);
		// Key -1 on the player opens the last file in the reader.
		key(-1);
		shown(BookReader.class);
		key(-14);
		int position = Settings.pageStart;
		Player played = mme.player;
		// pauseApp must release the player, and a late CLOSED event from that player must not
		// rewrite mme.conf.
		mme.instance.pauseApp();
		assertNull(mme.player);
		mme.instance.playerUpdate(played, javax.microedition.media.PlayerListener.CLOSED, null);
		assertEquals("6601", FileUtil.readStringArray("mme.conf")[2]);
		// exitApp saves the config, now with port 6602, and writes the reader's page to the
		// bookmark.
		mme.exitApp();
		assertEquals("6602", FileUtil.readStringArray("mme.conf")[2]);
		assertEquals(String.valueOf(position), FileUtil.readStringArray("bmk/0/Text/book.txt/book.conf")[1]);
	}
}
