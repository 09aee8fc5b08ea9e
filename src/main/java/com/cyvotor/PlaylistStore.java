/*
 * Holds playlists in static state for two kinds, indexed by type minus TYPE_APL, so TYPE_APL uses
 * slot 0 and TYPE_VPL slot 1. For each kind, playlistNames holds the names, saved to "pll0.utf" or
 * "pll1.utf". variantFiles holds each playlist's file list, which is read on demand from the name
 * plus ".apl" or ".vpl" and written back by saveVariants. The constructor must run before any
 * static method, since it creates both arrays and loads the names. loadPlaylist makes one list
 * current; nextFile and previousFile then move currentIndex through it, using playOrder as a short
 * history for shuffle and for going back.
 */
package com.cyvotor;

import java.util.Random;

public class PlaylistStore {
	/**
	 * Only TYPE_APL and TYPE_VPL map to the two slots the constructor creates: 6601 - 6601 = 0 and
	 * 6602 - 6601 = 1.
	 */
	public final static int TYPE_LIST = 660;
	public final static int TYPE_APL = 6601;
	public final static int TYPE_VPL = 6602;
	public final static int TYPE_LBR = 6603;
	public static int currentType = TYPE_APL;

	public static int currentIndex = -1;
	/**
	 * Sized by rebuildPlayOrder; -1 marks a slot that holds no track.
	 */
	public static int[] playOrder = new int[0];

	private static String[][][] variantFiles = null;
	private static String[][] playlistNames = null;

	/**
	 * This is the same array object as one entry of variantFiles, not a copy. The add methods
	 * compare references so that it follows when they replace that array.
	 */
	private static String[] currentPlaylist = null;

	public PlaylistStore() {
		playlistNames = null;
		variantFiles = new String[2][0][0];
		playlistNames = new String[2][0];
		
		try {
			// A missing name file makes readStringArray return null, so vars.length throws and
			// this kind starts with no playlists. Only this first block prints the exception.
			String[] vars = FileUtil.readStringArray("pll0.utf");
			// Every playlist starts with an empty file list, so hasFiles is false until
			// loadVariants reads it.
			variantFiles[0] = new String[vars.length][0];
			playlistNames[0] = vars;
		} catch (Exception e) {
			playlistNames[0] = new String[0];
			variantFiles[0] = new String[0][0];
			System.out.println(e);
		}
		
		try {
			String[] vars = FileUtil.readStringArray("pll1.utf");
			variantFiles[1] = new String[vars.length][0];
			playlistNames[1] = vars;
		} catch (Exception e) {
			playlistNames[1] = new String[0];
			variantFiles[1] = new String[0][0];
		}
		
		
	}

	/**
	 * Returns the stored array itself. addPlaylist and removePlaylist replace it, so a reference
	 * held from before keeps the old names.
	 */
	public static String[] getPlaylistNames(int type) {
		String[] vars = playlistNames[type - TYPE_APL];
		for(int m=0; m<playlistNames[type-TYPE_APL].length; m++)
			System.out.println("1 pllsn[type-6601] " + m
				+ " = " + playlistNames[type-TYPE_APL][m]);
		if (vars == null)
			vars = new String[0];
		return vars;
	}

	/**
	 * A bad index yields an empty array; otherwise the live list is returned, and swapFiles
	 * changes it in place.
	 */
	public static String[] getFiles(int variant, int type) {
		String[] files = new String[0];
		try {
			files = variantFiles[type - TYPE_APL][variant];
		} catch (Exception e) {
		}
		return files;
	}

	/**
	 * Returns 0 when either index is out of range or the list is null.
	 */
	public static int getVariantCount(int index, int type) {
		int count = 0;
		try {
			count = variantFiles[type - TYPE_APL][index].length;
		} catch (Exception e) {
		}
		return count;
	}

	public static String getCurrentFile() {
		String ret = "";
		if (currentPlaylist != null && currentIndex >= 0) {
			try {
				ret = currentPlaylist[currentIndex];
			} catch (Exception e) {
			}
		}
		return ret;
	}

	public static String getFile(int file, int variant, int type) {
		String ret = "";
		try {
			// The entry comes before the playlist, the reverse of getFiles.
			ret = variantFiles[type - TYPE_APL][variant][file];

		} catch (Exception e) {
		}
		return ret;
	}

	public static void setCurrentIndex(int index) {
		currentIndex = index;
		pushPlayOrder(currentIndex);
	}

	/**
	 * The file list is read only when none is held. The history is cleared, but currentIndex is
	 * left as it was.
	 */
	public static void loadPlaylist(int variant, int type) {
		if (!hasFiles(variant, type)) {
			System.out.println("was neeb load!");
			loadVariants(variant, type);
		}
		currentPlaylist = variantFiles[type - TYPE_APL][variant];
		rebuildPlayOrder();
	}

	public static int addPlaylist(String name, int type) {
		String ext = "._pl";
		switch (type) {
		// TYPE_LBR keeps the "._pl" extension; the missing break on TYPE_VPL has no effect because it
		// is the last case.
		case TYPE_APL:
			ext = ".apl";
			break;
		case TYPE_VPL:
			ext = ".vpl";
		}
		int i = 1;
		String nwN = name;
		// Appends _1, _2 and so on until no file of that name exists: "Rock" with Rock.apl present
		// becomes "Rock_1", or "Rock_2" if that exists too.
		while (FileUtil.fileExists(nwN + ext))  {
			nwN = name + "_" + String.valueOf(i);
			i++;
		}
		int ret = 0;
		String[] tmp = null;
		String[][] v = null;
		tmp = playlistNames[type - TYPE_APL];
		v = variantFiles[type - TYPE_APL]; 
		// Both arrays grow by one together so names and lists keep matching indexes. Null lists
		// are copied as empty ones, and the new playlist starts empty.
		playlistNames[type - TYPE_APL] = new String[tmp.length + 1];
		variantFiles[type - TYPE_APL] =
			new String[tmp.length + 1][0];
		for (int j = 0; j < (tmp.length); j++) {
			playlistNames[type - TYPE_APL][j] = tmp[j];
			if(v[j]==null){
				variantFiles[type - TYPE_APL][j] = new String[0];
			}else{
				variantFiles[type - TYPE_APL][j] = v[j];
			}
		}
		playlistNames[type - TYPE_APL][playlistNames[type - TYPE_APL].length - 1] = nwN;
		ret = playlistNames[type - TYPE_APL].length - 1;
		System.out.println("ret=" + ret);
		// Only the name list is saved; the playlist's own file is not written until saveVariants
		// runs.
		FileUtil.saveStringArray("pll" + (type - TYPE_APL) + ".utf",
				playlistNames[type - TYPE_APL]);
		return ret;
	}

	public static void removePlaylist(int index, int type) {
		String ext = "._pl";
		switch (type) {
		case TYPE_APL:
			ext = ".apl";
			break;
		case TYPE_VPL:
			ext = ".vpl";
		}
		// index must be in range, or this throws before anything changes. The playlist's file is
		// deleted before its entry leaves the arrays.
		String dPl = playlistNames[type - TYPE_APL][index];
		FileUtil.deleteFile(dPl + ext);
		String[][] v = variantFiles[type - TYPE_APL]; 
		String[] n = playlistNames[type - TYPE_APL]; 
		variantFiles[type - TYPE_APL] = new String[v.length -1][0]; 
		playlistNames[type - TYPE_APL] = new String[n.length - 1]; 
		int j = 0;
		for (int i = 0; i < v.length; i++) {
			if (i != index) {
				variantFiles[type - TYPE_APL][j] = v[i];
				playlistNames[type - TYPE_APL][j] = n[i];
				j++;
			}
		}
		FileUtil.saveStringArray("pll" + (type - TYPE_APL) + ".utf",
				playlistNames[type - TYPE_APL]);

	}

	private static void rebuildPlayOrder() {
		if (currentPlaylist != null && currentPlaylist.length > 2) {
			// 10 files give (10 / 3) * 2 = 6 slots, 3 to 5 files give 2, and under 3 files give
			// none.
			playOrder = new int[(currentPlaylist.length / 3) * 2];
		} else {
			playOrder = new int[0];
		}
		for (int i = 0; i < playOrder.length; i++) {
			// previousFile reads -1 as "no earlier track".
			playOrder[i] = -1;
		}
	}

	public static boolean hasFiles(int playlist, int type) {
		if ((variantFiles[type - TYPE_APL][playlist] != null)
				&& (variantFiles[type - TYPE_APL][playlist].length > 0)) {
			return true;
		} else {
			return false;
		}
	}

	public static void loadVariants(int playlist, int type) {
		if (!hasFiles(playlist, type)) {
			String variantTitle = playlistNames[type - TYPE_APL][playlist];
			String ext = "._pl";
			switch (type) {
			case TYPE_APL:
				ext = ".apl";
				break;
			case TYPE_VPL:
				ext = ".vpl";
			}
			// A missing or empty file stores an empty list, so hasFiles stays false and the next
			// load tries again.
			variantFiles[type - TYPE_APL][playlist] = FileUtil.readStringArray(variantTitle
					+ ext);
			if (variantFiles[type - TYPE_APL][playlist] == null)
				variantFiles[type - TYPE_APL][playlist] = new String[0];
		}
	}

	/**
	 * Writes the list in saveStringArray's format to the playlist's name plus its extension,
	 * replacing the earlier file.
	 */
	public static void saveVariants(int playlist, int type) {
		String ext = "._pl";
		switch (type) {
		case TYPE_APL:
			ext = ".apl";
			break;
		case TYPE_VPL:
			ext = ".vpl";
		}
		FileUtil.saveStringArray(playlistNames[type - TYPE_APL][playlist] + ext,
				variantFiles[type - TYPE_APL][playlist]);
	}

	/**
	 * Appends in memory only; nothing reaches disk until saveVariants runs.
	 */
	public static void addFile(String file, int m, int type) {
		System.out.println("file = " + file);
		if (variantFiles[type - TYPE_APL][m] == null) {
			System.out.println("null variant");
			variantFiles[type - TYPE_APL][m] = new String[1];
			variantFiles[type - TYPE_APL][m][0] = file;
			System.out.println("files[0] = " + variantFiles[type - TYPE_APL][m][0]);
		} else {
			System.out.println("not null variant");
			String[] oldFiles = variantFiles[type - TYPE_APL][m];
			variantFiles[type - TYPE_APL][m] = new String[oldFiles.length + 1];
			for (int i = 0; i < oldFiles.length; i++) {
				variantFiles[type - TYPE_APL][m][i] = oldFiles[i];
			}
			variantFiles[type -TYPE_APL][m][variantFiles[type - TYPE_APL][m].length-1] = file;
			// When the replaced list is the one playing, currentPlaylist moves to the new array so
			// the added file can be played.
			if (currentPlaylist == oldFiles)
				currentPlaylist = variantFiles[type - TYPE_APL][m];
			for(int i=0; i<variantFiles[type - TYPE_APL][m].length; i++){
				System.out.println("files " + i + " = " + variantFiles[type - TYPE_APL][m][i]);
			}
		}
		// The history is resized from currentPlaylist's length and cleared, whichever list
		// received the file.
		rebuildPlayOrder();
	}

	public static void addFiles(String[] files, int m, int type) {
		// A folder with nothing to add is listed as null by FileUtil.listFilesFiltered.
		if (files == null)
			return;
		if (variantFiles[type - TYPE_APL][m] == null) {
			int nwL = files.length;
			variantFiles[type - TYPE_APL][m] = new String[nwL];
			int j = 0;
			for (int i = 0; i < files.length; i++) {
				variantFiles[type - TYPE_APL][m][j] = files[i];
				j++;
			}
		} else {
			int j = 0;
			int nwL = files.length + variantFiles[type - TYPE_APL][m].length;
			String[] oldFiles = variantFiles[type - TYPE_APL][m];
			variantFiles[type - TYPE_APL][m] = new String[nwL];
			for (int i = 0; i < oldFiles.length; i++) {
				variantFiles[type - TYPE_APL][m][j] = oldFiles[i];
				j++;
			}
			for (int i = 0; i < files.length; i++) {
				variantFiles[type - TYPE_APL][m][j] = files[i];
				j++;
			}
			if (currentPlaylist == oldFiles)
				currentPlaylist = variantFiles[type - TYPE_APL][m];
		}
		rebuildPlayOrder();
	}

	/**
	 * id must be in range, since the copy expects exactly one entry to skip. Unlike the add
	 * methods, the result is saved at once.
	 */
	public static void removeFile(int id, int m, int type) {
		if (variantFiles[type - TYPE_APL][m] != null) {
			String[] oldFiles = variantFiles[type - TYPE_APL][m];
			variantFiles[type - TYPE_APL][m] = new String[oldFiles.length - 1];
			int j = 0;
			for (int i = 0; i < oldFiles.length; i++) {
				if (i != id) {
					variantFiles[type - TYPE_APL][m][j] = oldFiles[i];
					j++;
				}
			}
		}
		saveVariants(m, type);
	}

	/**
	 * Swaps in place, so if this is the playing list its order changes too, while currentIndex and
	 * the history stay as they were.
	 */
	public static void swapFiles(int p1, int p2, int m, int type) {
		String f1 = variantFiles[type - TYPE_APL][m][p2];
		variantFiles[type - TYPE_APL][m][p2] = variantFiles[type - TYPE_APL][m][p1];
		variantFiles[type - TYPE_APL][m][p1] = f1;
		f1 = null;
	}

	public static void pushPlayOrder(int trck) {
		// playOrder is a sliding window of recent indexes, newest last; an empty window, kept for
		// lists under 3 files, records nothing.
		for (int i = 0; i < (playOrder.length - 1); i++) {
			// Example: pushing 7 onto [-1, 3, 5] gives [3, 5, 7].
			playOrder[i] = playOrder[i + 1];
		}
		if (playOrder.length > 0)
			playOrder[playOrder.length - 1] = trck;
	}

	/**
	 * Needs a loaded currentPlaylist, since its length is read first. Without shuffle, the index
	 * steps forward and wraps from the last file to 0, and -1 goes to 0. With shuffle, indexes are
	 * drawn until one is in range and not in the history.
	 */
	public static String nextFile(boolean shuffle) {
		String ret = "";
		int index = currentIndex;
		int length = currentPlaylist.length;
		if (shuffle) {
			boolean rand = true;
			Random rG = new Random();
			int i = 0;
			while (rand) {
				if (length <= 0) {
					// An empty list ends the draw at once with index 0. Reading that index below
					// fails, so "" is returned and -1 is pushed.
					i = 2;
				} else {
					// Draws from -2 to length + 1, and out-of-range draws are retried.
					i = rG.nextInt(length + 4);
				}
				System.out.println("i=" + i);
				index = i - 2;
				rand = length > 0 && ((index < 0) || (index >= length));
				System.out.println(" i=" + index);
				// The check starts at slot 1 because the push below drops slot 0, so the oldest
				// track may come back. With the history at most two thirds of the list, a free
				// index is always left.
				for (int j = 1; j < playOrder.length; j++) {
					if (index == playOrder[j]) {
						System.out.println("yes");
						rand = true;
						break;
					}
				}
				System.out.println("  i=" + index);
			}
		} else {
			if (index < length - 1) {
				index = index + 1;
			} else {
				index = 0;
			}
		}
		currentIndex = index;
		try {
			ret  = currentPlaylist[index];
			pushPlayOrder(currentIndex);
		} catch (Exception e) {
			ret = "";
			pushPlayOrder(-1);
		}
		return ret;
	}

	public static String previousFile() {
		// Rotates the window right, so the newest entry, the current track, becomes the oldest and
		// the track played before it becomes current; with no track before it (a -1 entry, nothing
		// played yet, or an empty window) the current track stays.
		if (playOrder.length < 2 || playOrder[playOrder.length - 2] < 0)
			return getCurrentFile();
		// Example: history [2, 4, 7] with track 7 playing becomes [7, 2, 4], and track 4 becomes
		// current.
		int index = playOrder[playOrder.length - 1];
		for (int i = playOrder.length - 1; i > 0; i--) {
			playOrder[i] = playOrder[i - 1];
		}
		playOrder[0] = index;
		currentIndex = playOrder[playOrder.length - 1];
		return getCurrentFile();
	}
}
