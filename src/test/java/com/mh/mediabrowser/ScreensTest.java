/*
 * Drives the media browser through its screens with the PhoneTest helpers. Each test puts media
 * and string-array files into the phone's folders and calls start(). It then moves with select,
 * choose, command and key, and checks with shown(...) which screen is up and what mme.player
 * holds. Durations are compared in microseconds, the unit FilePlayer reports, so a wav(700) clip
 * is expected as 700000. Several tests begin from resumeVideoPlaylist, which leaves the app's
 * video screen up with a three-entry video playlist.
 */
package com.mh.mediabrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

import org.junit.Test;

import com.cyvotor.FileUtil;
import com.cyvotor.PlaylistStore;

/** The branches under the jobs' screens. */
public class ScreensTest extends PhoneTest {

	@Test
	public void withoutTheEnglishPackTheBuiltInStringsStay() throws Exception {
		start();
		// No English pack is among the files put, so the main menu keeps its built-in title.
		assertEquals("Главное меню", shown(MainMenu.class).getTitle());
	}

	/** Starts on the video screen, as a saved port of 6602 does. */
	private void resumeVideoPlaylist() throws Exception {
		put("0:/Videos/v.mp4", mp4(5000, 176, 144));
		putArray("pll1.utf", "clips");
		// The index pll1.utf names "clips", so clips.vpl is the video playlist that is resumed; it
		// lists the same clip three times.
		putArray("clips.vpl", "0:/Videos/v.mp4", "0:/Videos/v.mp4", "0:/Videos/v.mp4");
		putArray("mme.conf", "50", "false", "6602", "0", "0", "x", "0", "0", "false", "0");
		start();
		// An identity check: the screen shown must be the app's own videoScreen instance, not
		// merely some VolumeCanvas.
		assertTrue(shown(VolumeCanvas.class) == mme.videoScreen);
	}

	@Test
	public void aSavedVideoPortResumesTheVideoPlaylist() throws Exception {
		resumeVideoPlaylist();
		assertEquals("0:/Videos/v.mp4", PlaylistStore.getCurrentFile());
		// mp4(5000, ...) is expected to give a 5000000 µs length, which FilePlayer takes from the
		// clip's mvhd box.
		assertEquals(5000000, mme.player.getDuration());
	}

	@Test
	public void anAudioFileFromTheBrowserPlaysAfterAVideoPlaylist() throws Exception {
		put("0:/Music/a.wav", wav(700));
		resumeVideoPlaylist();
		mme.showScreen(new FileBrowserList("0:/Music"));
		shown(FileBrowserList.class);
		// Row 0 is "..", so row 1 is a.wav, whose player must be started with its 700000 µs length
		// in place of the video.
		select(1);
		assertEquals(700000, mme.player.getDuration());
		assertEquals(Player.STARTED, mme.player.getState());

		mme.showScreen(mme.videoScreen);
		shown(VolumeCanvas.class);
		key(54);
		// After key 54 on the video screen, the player's video display width is expected to be
		// 144.
		assertEquals(144, ((VideoControl) mme.player.getControl("VideoControl")).getDisplayWidth());
	}

	@Test
	public void aFolderWithNothingToListShowsDotDotAndBack() throws Exception {
		put("0:/Music/Docs/letter.doc", new byte[1]);
		start();
		MainMenu menu = shown(MainMenu.class);
		mme.showScreen(new FileBrowserList("0:/Music/Docs"));
		FileBrowserList docs = shown(FileBrowserList.class);
		// letter.doc gets no row, so the only row is "..", and selecting it moves up to 0:/Music.
		assertEquals(1, docs.size());
		select(0);
		assertEquals("0:/Music", shown(FileBrowserList.class, docs).currentPath);
		command(docs, Command.EXIT);
		shown(MainMenu.class, menu);
	}

	@Test
	public void aMissingFileInAPlaylistIsSkipped() throws Exception {
		put("0:/Music/b.wav", wav(5000));
		putArray("pll0.utf", "mix");
		// The first entry's file does not exist, so playback is expected to start at b.wav
		// instead.
		putArray("mix.apl", "0:/Music/gone.wav", "0:/Music/b.wav", "0:/Music/b.wav");
		start();
		shown(MainMenu.class);
		mme.showScreen(new FileListScreen(0, 6601, 123, 0));
		shown(FileListScreen.class);
		command(Command.SCREEN);
		shown(MainCanvas.class);
		assertEquals("0:/Music/b.wav", PlaylistStore.getCurrentFile());
		assertEquals(5000000, mme.player.getDuration());
	}

	@Test
	public void savingNeedsThreeEntriesAndBackDropsAShortPlaylist() throws Exception {
		put("0:/Music/a.wav", wav(100));
		start();
		shown(MainMenu.class);
		mme.showScreen(new FolderNameForm(6601, 123));
		shown(FolderNameForm.class);
		command(Command.OK);
		shown(StorageRootList.class);
		select(0);
		FileBrowserList browser = shown(FileBrowserList.class);
		// Row 1 in the browser is a.wav; ITEM adds it, and EXIT with that single entry gives an
		// Alert rather than a saved playlist.
		choose(1);
		command(Command.ITEM);
		command(Command.EXIT);
		shown(Alert.class);
		// The playlist's name is already in pll0.utf, and BACK from the browser removes it again,
		// leaving the index empty.
		assertEquals(1, FileUtil.readStringArray("pll0.utf").length);
		command(browser, Command.BACK);
		shown(MainMenu.class);
		assertEquals(0, FileUtil.readStringArray("pll0.utf").length);
	}

	@Test
	public void everyBrowserEntryHasItsRow() throws Exception {
		put("0:/Music/Live.mp4/c.wav", wav(100));
		put("0:/Music/a.midi", new byte[1]);
		put("0:/Music/b.wav", wav(700));
		start();
		shown(MainMenu.class);
		mme.showScreen(new FileBrowserList("0:/Music"));
		FileBrowserList browser = shown(FileBrowserList.class);
		// The rows are "..", the folder Live.mp4, a.midi and b.wav. Live.mp4 takes the folder
		// image despite its extension, and a.midi takes the unknown-type image.
		assertEquals(4, browser.size());
		assertTrue(browser.getImage(1) == browser.imgDir);
		assertTrue(browser.getImage(2) == browser.imgUnknown);
		select(3);
		assertEquals(700000, mme.player.getDuration());
	}

	@Test
	public void allNineStorageRootsAreListedAndTheListAnswers() throws Exception {
		for (String folder : new String[] { "0:/Misc", "0:/Music", "0:/Sounds", "0:/Text", "0:/Videos", "4:/Music",
				"4:/Sounds", "4:/Text", "4:/Videos" }) {
			file(folder).mkdirs();
		}
		start();
		MainMenu menu = shown(MainMenu.class);
		select(1);
		StorageRootList roots = shown(StorageRootList.class);
		assertEquals(9, roots.size());
		// Row 8, the last of the nine, is the memory card's Videos folder; selecting it opens
		// 4:/Videos.
		assertEquals("Videos(MMC)", roots.getString(8));
		select(8);
		assertEquals("4:/Videos", shown(FileBrowserList.class).currentPath);
		command(roots, Command.EXIT);
		shown(MainMenu.class, menu);
	}

	@Test
	public void aPlaylistWithoutItsFileOrWithADotInAFolderListsWithItsCommands() throws Exception {
		putArray("pll0.utf", "gone", "dots");
		putArray("dots.apl", "0:/Music.old/old.wav", "0:/Music/noext", "0:/Music/b.wav");
		PlaylistView view = openMusicPlaylists();
		// Row 1 is the playlist "gone", which has no .apl file, so its list is empty; HELP from
		// that list still leads to the storage roots.
		select(1);
		FileListScreen files = shown(FileListScreen.class);
		assertEquals(0, files.size());
		command(Command.HELP);
		shown(StorageRootList.class);

		mme.showScreen(view);
		shown(PlaylistView.class);
		select(2);
		files = shown(FileListScreen.class, files);
		assertEquals(" old", files.getString(0));
		assertEquals(" noext", files.getString(1));
		// Each row shows the entry's name with a leading space and without folder or extension,
		// even where the folder name holds a dot.
		assertEquals(" b", files.getString(2));
	}

	@Test
	public void aPlaylistWithNoFileToPlayLeavesThePlayerQuiet() throws Exception {
		String[] broken = { "0:/Music/x.wav", "0:/Music/y.wav", "0:/Music/z.wav" };
		for (String f : broken) {
			// One-byte files exist but hold no playable media, so no player is expected to be
			// left.
			put(f, new byte[1]);
		}
		putArray("pll0.utf", "gone", "broken");
		putArray("broken.apl", broken);
		PlaylistView view = openMusicPlaylists();
		select(2);
		shown(FileListScreen.class);
		select(0);
		shown(MainCanvas.class);
		assertNull(mme.player);

		mme.showScreen(view);
		shown(PlaylistView.class);
		select(1);
		shown(FileListScreen.class);
		// SCREEN on the empty "gone" playlist must also leave mme.player null.
		command(Command.SCREEN);
		assertNull(mme.player);
	}
}
