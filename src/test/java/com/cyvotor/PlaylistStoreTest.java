/*
 * Exercises PlaylistStore's static state. Audio (TYPE_APL) and video (TYPE_VPL) playlists keep
 * their names in pll0.utf and pll1.utf and their entries in a name.apl or name.vpl file, all in
 * the string array format that putArray writes. The tests call loadPlaylist, then setCurrentIndex,
 * nextFile and previousFile, checking the play order, the wrap at the end, the history that
 * previousFile walks back, and the playOrder array that shuffle consults to avoid recent tracks.
 * Each test constructs PlaylistStore before the static calls.
 */
package com.cyvotor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import com.mh.mediabrowser.PhoneTest;

/** Playlists: names, files, and the order of play with its history. */
public class PlaylistStoreTest extends PhoneTest {
	private static final String[] SIX = { "a", "b", "c", "d", "e", "f" };

	/**
	 * Writes an audio playlist named six and loads it as the playing list, and a second call gives
	 * a fresh order with no history.
	 */
	private void loadSix() throws Exception {
		putArray("pll0.utf", "six");
		putArray("six.apl", SIX);
		new PlaylistStore();
		PlaylistStore.loadPlaylist(0, PlaylistStore.TYPE_APL);
	}

	@Test
	public void aTakenNameGetsANumberAndRemovingDropsNameAndFile() throws Exception {
		// With mix.apl and mix_1.apl already on disk, addPlaylist must name the new list mix_2.
		put("mix.apl", new byte[1]);
		put("mix_1.apl", new byte[1]);
		new PlaylistStore();
		// addPlaylist returns the index within its own type, so both calls give 0: one entry lands
		// in pll0.utf and the other in pll1.utf.
		assertEquals(0, PlaylistStore.addPlaylist("mix", PlaylistStore.TYPE_APL));
		assertEquals(0, PlaylistStore.addPlaylist("clip", PlaylistStore.TYPE_VPL));
		assertArrayEquals(new String[] { "mix_2" }, FileUtil.readStringArray("pll0.utf"));
		assertArrayEquals(new String[] { "clip" }, FileUtil.readStringArray("pll1.utf"));

		PlaylistStore.addFiles(new String[] { "x", "y", "z" }, 0, PlaylistStore.TYPE_APL);
		PlaylistStore.saveVariants(0, PlaylistStore.TYPE_APL);
		// Index 1 is y, and the removal reaches the file, which then holds only x and z.
		PlaylistStore.removeFile(1, 0, PlaylistStore.TYPE_APL);
		assertArrayEquals(new String[] { "x", "z" }, FileUtil.readStringArray("mix_2.apl"));
		PlaylistStore.removePlaylist(0, PlaylistStore.TYPE_APL);
		assertEquals(0, FileUtil.readStringArray("pll0.utf").length);
		assertFalse(file("mix_2.apl").exists());
	}

	@Test
	public void nextWrapsAroundAndPreviousWalksTheHistoryBack() throws Exception {
		loadSix();
		// Six tracks give a playOrder of four entries.
		assertEquals(4, PlaylistStore.playOrder.length);
		for (int i = 0; i < 6; i++) {
			assertEquals(SIX[i], PlaylistStore.nextFile(false));
		}
		// After the last track, f, the order wraps to a.
		assertEquals("a", PlaylistStore.nextFile(false));
		// previousFile walks back through the tracks already played, newest first, and the current
		// file follows it.
		assertEquals("f", PlaylistStore.previousFile());
		assertEquals("e", PlaylistStore.previousFile());
		assertEquals("d", PlaylistStore.previousFile());
		assertEquals("d", PlaylistStore.getCurrentFile());

		loadSix();
		PlaylistStore.setCurrentIndex(0);
		// With nothing played since the load, previousFile stays on the current track.
		assertEquals("nothing was played before a", "a", PlaylistStore.previousFile());
		assertEquals("b", PlaylistStore.nextFile(false));
		assertEquals("a", PlaylistStore.previousFile());
	}

	@Test
	public void aListUnderThreeFilesOrWithoutItsFilePlaysWithoutHistory() throws Exception {
		// pll0.utf names two lists, but only two.apl exists.
		putArray("pll0.utf", "two", "gone");
		putArray("two.apl", "a", "b");
		new PlaylistStore();
		PlaylistStore.loadPlaylist(0, PlaylistStore.TYPE_APL);
		PlaylistStore.setCurrentIndex(0);
		// From index 0 the next of two tracks is b. With fewer than three tracks there is no
		// history, so previousFile stays on b.
		assertEquals("b", PlaylistStore.nextFile(false));
		assertEquals("b", PlaylistStore.previousFile());
		// Every one of fifty shuffled picks must be one of the two tracks.
		for (int n = 0; n < 50; n++) {
			String file = PlaylistStore.nextFile(true);
			assertTrue(file, file.equals("a") || file.equals("b"));
		}
		// The list whose file is missing loads with no entries, and nextFile then gives an empty
		// string.
		PlaylistStore.loadVariants(1, PlaylistStore.TYPE_APL);
		assertEquals(0, PlaylistStore.getFiles(1, PlaylistStore.TYPE_APL).length);
		PlaylistStore.loadPlaylist(1, PlaylistStore.TYPE_APL);
		PlaylistStore.setCurrentIndex(0);
		assertEquals("", PlaylistStore.nextFile(false));
	}

	@Test
	public void aFileAddedToThePlayingListIsPlayedNext() throws Exception {
		loadSix();
		// Index 5 is the last track, f. A track added to the playing list is returned next instead
		// of the order wrapping to a.
		PlaylistStore.setCurrentIndex(5);
		PlaylistStore.addFile("g", 0, PlaylistStore.TYPE_APL);
		assertEquals("g", PlaylistStore.nextFile(false));
		PlaylistStore.addFiles(new String[] { "h" }, 0, PlaylistStore.TYPE_APL);
		assertEquals("h", PlaylistStore.nextFile(false));
	}

	@Test
	public void shuffleStaysInTheListAndSkipsTheRecentTracks() throws Exception {
		loadSix();
		// On each of 200 shuffles the pick must be in the list and must differ from playOrder
		// entries 1 to 3 as they were before the call.
		for (int n = 0; n < 200; n++) {
			int[] before = PlaylistStore.playOrder.clone();
			String file = PlaylistStore.nextFile(true);
			int index = Arrays.asList(SIX).indexOf(file);
			assertTrue(file, index >= 0);
			for (int j = 1; j < before.length; j++) {
				assertTrue("played again too soon: " + file, before[j] != index);
			}
		}
	}
}
