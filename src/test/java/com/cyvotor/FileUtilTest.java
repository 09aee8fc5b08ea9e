/*
 * Checks FileUtil.listFilesFiltered on a folder of the emulated phone card holding twelve files
 * with different extensions and a subfolder with one wav. Each call names a folder, whether to
 * descend into subfolders, and a filter constant. The expected arrays give full paths in the order
 * they are returned, and a missing folder or an empty result yields null rather than an empty
 * array.
 */
package com.cyvotor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.mh.mediabrowser.PhoneTest;

/** FileUtil.listFilesFiltered: the filters, the folders and recursion. */
public class FileUtilTest extends PhoneTest {
	private String[] list(String path, boolean recursive, int filter) {
		return FileUtil.listFilesFiltered(path, recursive, filter);
	}

	@Test
	public void eachFilterKeepsItsTypes() throws Exception {
		// Each type gets its own letter so the expected arrays show the order. They match plain
		// string order, in which the uppercase S of Sub sorts before a lowercase a.
		String[] names = { "a.wav", "b.mp4", "c.3gp", "d.mid", "e.txt", "f.apl", "g.vpl", "h.mhs", "i.mhf", "j.mhl",
				"k.jpg", "l.midi" };
		for (String name : names) {
			put("0:/F/" + name, new byte[1]);
		}
		put("0:/F/Sub/m.wav", new byte[1]);
		String f = "0:/F/";
		assertArrayEquals(new String[] { f + "Sub", f + "a.wav", f + "b.mp4", f + "c.3gp", f + "d.mid", f + "e.txt",
				f + "f.apl", f + "g.vpl", f + "h.mhs", f + "i.mhf", f + "j.mhl", f + "k.jpg", f + "l.midi" },
				list("0:/F", false, FileUtil.FILTER_NONE));
		// FILTER_ALL keeps the subfolder and the media and text files, but drops the .apl, .vpl,
		// .mhs, .mhf, .mhl and .jpg entries.
		assertArrayEquals(new String[] { f + "Sub", f + "a.wav", f + "b.mp4", f + "c.3gp", f + "d.mid", f + "e.txt",
				f + "l.midi" }, list("0:/F", false, FileUtil.FILTER_ALL));
		// A .3gp counts as both audio and video, so it appears here and again under FILTER_VIDEO.
		assertArrayEquals(new String[] { f + "a.wav", f + "c.3gp", f + "d.mid", f + "l.midi" },
				list("0:/F", false, FileUtil.FILTER_AUDIO));
		assertArrayEquals(new String[] { f + "b.mp4", f + "c.3gp" }, list("0:/F", false, FileUtil.FILTER_VIDEO));
		assertArrayEquals(new String[] { f + "e.txt" }, list("0:/F", false, FileUtil.FILTER_TEXT));
		assertArrayEquals(new String[] { f + "f.apl", f + "g.vpl" }, list("0:/F", false, FileUtil.FILTER_PLAYLIST));
		assertArrayEquals(new String[] { f + "h.mhs" }, list("0:/F", false, FileUtil.FILTER_MHS));
		assertArrayEquals(new String[] { f + "i.mhf" }, list("0:/F", false, FileUtil.FILTER_MHF));
		assertArrayEquals(new String[] { f + "j.mhl" }, list("0:/F", false, FileUtil.FILTER_MHL));
		// With recursion and the audio filter, the subfolder's wav is listed but not Sub itself,
		// while FILTER_ALL lists both Sub and Sub/m.wav.
		assertArrayEquals(new String[] { f + "Sub/m.wav", f + "a.wav", f + "c.3gp", f + "d.mid", f + "l.midi" },
				list("0:/F", true, FileUtil.FILTER_AUDIO));
		assertArrayEquals(new String[] { f + "Sub", f + "Sub/m.wav", f + "a.wav", f + "b.mp4", f + "c.3gp",
				f + "d.mid", f + "e.txt", f + "l.midi" }, list("0:/F", true, FileUtil.FILTER_ALL));
	}

	@Test
	public void aMissingFolderOrNoMatchGivesNull() throws Exception {
		// A missing folder and a folder with no matching file both give null, not an empty array.
		assertNull(list("0:/Nowhere", false, FileUtil.FILTER_AUDIO));
		put("0:/F/e.txt", new byte[1]);
		assertNull(list("0:/F", false, FileUtil.FILTER_VIDEO));
	}
}
