package com.mh.mediabrowser;

import static org.junit.Assert.assertEquals;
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
		assertEquals("Главное меню", shown(MainMenu.class).getTitle());
	}

	/** Starts on the video screen, as a saved port of 6602 does. */
	private void resumeVideoPlaylist() throws Exception {
		put("0:/Videos/v.mp4", mp4(5000, 176, 144));
		putArray("pll1.utf", "clips");
		putArray("clips.vpl", "0:/Videos/v.mp4", "0:/Videos/v.mp4", "0:/Videos/v.mp4");
		putArray("mme.conf", "50", "false", "6602", "0", "0", "x", "0", "0", "false", "0");
		start();
		assertTrue(shown(VolumeCanvas.class) == mme.settingsScreen);
	}

	@Test
	public void aSavedVideoPortResumesTheVideoPlaylist() throws Exception {
		resumeVideoPlaylist();
		assertEquals("0:/Videos/v.mp4", PlaylistStore.getCurrentFile());
		assertEquals(5000000, mme.player.getDuration());
	}

	@Test
	public void anAudioFileFromTheBrowserPlaysAfterAVideoPlaylist() throws Exception {
		put("0:/Music/a.wav", wav(700));
		resumeVideoPlaylist();
		mme.showScreen(new FileBrowserList("0:/Music"));
		shown(FileBrowserList.class);
		select(1);
		assertEquals(700000, mme.player.getDuration());
		assertEquals(Player.STARTED, mme.player.getState());

		mme.showScreen(mme.settingsScreen);
		shown(VolumeCanvas.class);
		key(54);
		assertEquals(144, ((VideoControl) mme.player.getControl("VideoControl")).getDisplayWidth());
	}

	@Test
	public void aFolderWithNothingToListShowsDotDotAndBack() throws Exception {
		put("0:/Music/Docs/letter.doc", new byte[1]);
		start();
		MainMenu menu = shown(MainMenu.class);
		mme.showScreen(new FileBrowserList("0:/Music/Docs"));
		FileBrowserList docs = shown(FileBrowserList.class);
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
		choose(1);
		command(Command.ITEM);
		command(Command.EXIT);
		shown(Alert.class);
		assertEquals(1, FileUtil.readStringArray("pll0.utf").length);
		command(browser, Command.BACK);
		shown(MainMenu.class);
		assertEquals(0, FileUtil.readStringArray("pll0.utf").length);
	}

	@Test
	public void everyBrowserEntryHasItsRow() throws Exception {
		put("0:/Music/a.midi", new byte[1]);
		put("0:/Music/b.wav", wav(700));
		start();
		shown(MainMenu.class);
		mme.showScreen(new FileBrowserList("0:/Music"));
		FileBrowserList browser = shown(FileBrowserList.class);
		assertEquals(3, browser.size());
		assertTrue(browser.getImage(1) == browser.imgUnknown);
		select(2);
		assertEquals(700000, mme.player.getDuration());
	}
}
