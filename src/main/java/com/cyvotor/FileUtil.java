/*
 * Reads and writes files through the platform File API and lists directory contents. A string list
 * is stored as a 4-byte count followed by one writeUTF record per string. The whole list is built
 * or parsed in memory and moved to or from the file in a single write or read; saveStringArray and
 * readStringArray are the two sides of this format. listFilesFiltered turns a filter code into a
 * list of extensions, then walks a directory, recursing if asked, to collect matching paths. Every
 * public method but the constructor is static, and caught IOExceptions are printed or ignored, so
 * callers see failure only as null or false.
 */
package com.cyvotor;

import com.siemens.mp.io.File;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class FileUtil {
	/**
	 * Filter codes are matched by value in listFilesFiltered, and the first branch that matches
	 * wins, so each code must stay distinct.
	 */
	public static int FILTER_NONE = 0;
	public static int FILTER_ALL = 578;
	public static int FILTER_EMPTY = 58;
	public static int FILTER_AUDIO = 123;
	public static int FILTER_VIDEO = 265;
	public static int FILTER_TEXT = 487;
	public static int FILTER_PLAYLIST = 660;

	/**
	 * These equal PlaylistStore's TYPE_APL, TYPE_VPL and TYPE_LBR, and FILTER_PLAYLIST equals its
	 * TYPE_LIST, so codes from either class can be passed to the other.
	 */
	public static int TYPE_APL = 6601;
	public static int TYPE_VPL = 6602;
	public static int TYPE_LBR = 6603;
	
	public static int FILTER_MHS = 661;
	public static int FILTER_MHF = 662;
	public static int FILTER_MHL = 663;
	
	/**
	 * Construction only runs init, whose body is empty; the static methods need no instance.
	 */
	public FileUtil() {
		try {
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reports whether File.list succeeds for path. The listing is discarded, and any exception,
	 * checked or not, prints the path and error and yields false.
	 */
	public static boolean isListable(String path) {
		try {
			File.list(path);
			return true;
		} catch (IOException e) {
			System.err.println("mfw.loadDiskDir(path, recr, filtr)");
			System.err.println("path = " + path);
			System.err.println(e);
			return false;
		} catch (Exception e) {
			System.err.println("mfw.loadDiskDir(path, recr, filtr)");
			System.err.println("path = " + path);
			System.err.println(e);
			return false;
		}
	}

	/**
	 * Only a positive return from File.exists counts as present, so zero counts as absent here;
	 * readStringArray and readBytes stop only on a negative value.
	 */
	public static boolean fileExists(String path) {
		boolean retVal = false;
		File file = new File();
		if (file.exists(path) > 0)
			retVal = true;
		return retVal;
	}

	/**
	 * writes a String[] to file
	 * 
	 * @param path
	 * @param data
	 */
	public static void saveStringArray(String path, String[] data) {
		File file = new File();
		int fHandle = 0;
		int code = 0;
		// Any earlier file at path is removed first, and a failed delete, as for a file that is
		// not there, is ignored.
		try {
			code = file.delete(path);
		} catch (IOException e) {
		}
		try {
			fHandle = file.open(path);
			if (fHandle < 0)
				throw (new IOException("Failed to open file"));
		} catch (IOException e) {
		}
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		DataOutputStream dOut = new DataOutputStream(bOut);
		// For {"a", "bc"} the buffer gets the 4-byte count 2, then 2 length bytes and "a", then 2
		// length bytes and "bc", 11 bytes in all. If data is null, it throws here and is caught,
		// so zero bytes are written.
		try {
			dOut.writeInt(data.length);
			for (int i = 0; i < data.length; i++) {
				dOut.writeUTF(data[i]);
			}
		} catch (Exception e) {
		}
		byte[] barray = bOut.toByteArray();

		try {
			file.write(fHandle, barray, 0, barray.length);
		} catch (IOException e) {
		}

		try {
			file.close(fHandle);
		} catch (IOException e) {
		}
		barray = null;
		file = null;
	}

	/**
	 * Reverses saveStringArray: the file is read whole into memory, then the leading count sizes
	 * the result and that many strings are decoded. Null comes back when the file is missing,
	 * cannot be opened, is empty, fails to read, or ends before the count is met.
	 */
	public static String[] readStringArray(String path) {
		File file = new File();
		int fHandle = 0;
		int code = 0;

		String FilePr = path;

		code = file.exists(FilePr);
		if (code < 0) {
			System.out.println("mfw no ex!");
			return (null);
		}

		int fSize = 0;
		try {
			fHandle = file.open(FilePr);
			if (fHandle < 0)
				throw (new IOException("Failed to open file"));
			fSize = file.length(fHandle);
		} catch (IOException e) {
			System.out.println("OpenFile " + e);
			return (null);
		}
		// An empty file holds no count, so it is treated like a missing one, but its handle is
		// still closed first.
		if (fSize <= 0) {
			try {
				file.close(fHandle);
			} catch (IOException e) {
			}
			System.out.println("mfw null file");
			return (null);
		}
		byte[] barray = new byte[fSize];
		try {
			file.read(fHandle, barray, 0, fSize);
		} catch (IOException e) {
			System.out.println("mfw read ex " + e);
			try {
				file.close(fHandle);
			} catch (IOException e2) {
			}
			return (null);
		}
		try {
			file.close(fHandle);
		} catch (IOException e) {
		}
		DataInputStream stream = null;
		ByteArrayInputStream bInput = new ByteArrayInputStream(barray);
		try {
			stream = new DataInputStream(bInput);
			String[] data = new String[stream.readInt()];
			for (int i = 0; i < data.length; i++) {
				data[i] = stream.readUTF();
			}
			return data;
		} catch (IOException e) {
			System.out.println(e);
			return null;
		}
	}

	/**
	 * reads the whole file; returns null if it is missing or empty
	 * 
	 * @param path
	 */

	public static byte[] readBytes(String path) {
		File file = new File();
		int fHandle = 0;
		int code = 0;
		int fSize = 0;
		byte[] buffer = null;

		code = file.exists(path);
		if (code < 0) {
			return (null);
		}
		// If open fails, fSize stays 0, and the empty-file branch below closes and returns null.
		try {
			fHandle = file.open(path);
			if (fHandle < 0)
				throw (new IOException("Failed to open file"));
			fSize = file.length(fHandle);
		} catch (IOException e) {
			System.out.println("OpenFile " + e);
		}
		if (fSize <= 0) {
			try {
				file.close(fHandle);
			} catch (IOException e) {
			}
			return (null);
		}
		byte[] barray = new byte[fSize];
		try {
			file.read(fHandle, barray, 0, fSize);
		} catch (IOException e) {

		}
		try {
			file.close(fHandle);
		} catch (IOException e) {
		}
		return barray;
	}

	public static String toPath(String path) {
		path.replace('/', '\\');
		// The returned path is File.buildPath's result with every backslash turned into a forward
		// slash.
		String variant = File.buildPath(path).replace('\\', '/');
		return variant;
	}

	/**
	 * Errors are printed, not thrown, so callers cannot tell whether the file was removed.
	 */
	public static void deleteFile(String path) {
		try {
			File.delete(path);
		} catch (IOException e) {
			System.out.println(e);
		}
	}

	/**
	 * Returns the entries of path that pass the filter chosen by filterMode, each prefixed with
	 * path and "/", and descends into subdirectories when recursive is true. Null comes back when
	 * listing fails or nothing was added. With no extension list and no recursion, the raw
	 * listing, directories included, is returned as is.
	 */
	public static String[] listFilesFiltered(String path, boolean recursive, 
			int filterMode) {
		System.err.println("mfw.loadDiskDir(" + path + ", " + recursive + ", "
				+ filterMode + ");");
		String[] ret = null;
		String[] tmp = null;
		String[] tmpi = null;
		String[] formats = null;
		
		// FILTER_NONE, or any code not listed below, leaves formats null, which means no extension
		// test.
		if (filterMode != FILTER_NONE) {
			if (filterMode == FILTER_ALL) {
				formats = new String[12];
				formats[0] = ".wav";
				formats[1] = ".3gp";
				formats[2] = ".mp4";
				formats[3] = ".amr";
				formats[4] = ".mid";
				formats[5] = ".midi";
				formats[6] = ".wav";
				formats[7] = ".srt";
				formats[8] = ".imy";
				formats[9] = ".mfi";
				formats[10] = ".txt";
				formats[11] = ".ztxt";
			}
			else if (filterMode == FILTER_AUDIO) {
				formats = new String[9];
				formats[0] = ".wav";
				formats[1] = ".3gp";
				formats[2] = ".amr";
				formats[3] = ".mid";
				formats[4] = ".midi";
				formats[5] = ".wav";
				formats[6] = ".srt";
				formats[7] = ".imy";
				formats[8] = ".mfi";
			}
			else if (filterMode == FILTER_VIDEO) {
				formats = new String[2];
				formats[0] = ".mp4";
				formats[1] = ".3gp";
			}
			else if (filterMode == FILTER_TEXT) {
				formats = new String[4];
				formats[0] = ".txt";
				formats[1] = ".mpt";
				formats[2] = ".mpz";
				formats[3] = ".tzt";
			}
			else if (filterMode == FILTER_PLAYLIST) {
				formats = new String[3];
				formats[0] = ".apl";
				formats[1] = ".vpl";
				formats[2] = ".lbr";
			}
			else if (filterMode == TYPE_APL) {
				formats = new String[1];
				formats[0] = ".apl";
			}
			else if (filterMode == TYPE_VPL) {
				formats = new String[1];
				formats[0] = ".vpl";
			}
			else if (filterMode == TYPE_LBR) {
				formats = new String[1];
				formats[0] = ".lbr";
			}
			else if (filterMode == FILTER_MHF){
				formats = new String[1];
				formats[0] = ".mhf";
			}
			else if (filterMode == FILTER_MHS){
				formats = new String[1];
				formats[0] = ".mhs";
			}
			else if (filterMode == FILTER_MHL){
				formats = new String[1];
				formats[0] = ".mhl";
			}
			else if (filterMode == FILTER_EMPTY) {
				formats = new String[0];
			}
		}
		try {
			tmp = File.list(path);
		} catch (IOException e) {
			System.err.println("mfw.loadDiskDir(path, recr, filtr)");
			System.err.println("path = " + path);
			System.err.println(e);
			return null;
		} catch (Exception e) {
			System.err.println("mfw.loadDiskDir(path, recr, filtr)");
			System.err.println("path = " +  path);
			System.err.println(e);
			return null;
		}
		try {
			for (int i = 0; i < tmp.length; i++) {
				// A listing of {"x.mp4"} under "a" becomes "a/x.mp4"; a null listing throws here
				// and the method returns null.
				tmp[i] = path + "/" + tmp[i];
			}
		} catch (NullPointerException e) {
			System.err.println("npe " + e);
			return null;
		}
		if (formats == null && recursive == false) {
			ret = tmp;
			tmp = null;
		} else {
			for (int i = 0; i < tmp.length; i++) {
				boolean addFile = true;
				boolean isDir = false;
				if (formats != null) {
					// Matching is a case-sensitive suffix test. addFile ends true at the first
					// matching extension and false if none matches.
					for (int f = 0; f < formats.length; f++) {
						if (tmp[i].endsWith(formats[f])) {
							addFile = true;
							break;
						} else {
							addFile = false;
						}
					}
				}
				try {
					// Directories are never added as plain entries; if this test throws, the entry
					// keeps the result of the extension test.
					if (File.isDirectory(tmp[i])) {
						isDir = true;
						addFile = false;
					}
				} catch (IOException e) {
					System.out.println(e);
				}
				// Only FILTER_ALL keeps a directory's own path, placed just ahead of its contents.
				if (filterMode == FILTER_ALL && isDir == true) {
					if (ret == null) {
						ret = new String[1];
						ret[0] = tmp[i];
					} else {
						tmpi = ret;
						ret = new String[tmpi.length + 1];
						for (int t = 0; t < tmpi.length; t++) {
							ret[t] = tmpi[t];
						}
						ret[ret.length - 1] = tmp[i];
					}
				}
				if (recursive == true && isDir == true) {
					// The recursion reuses recursive and filterMode, and a subdirectory with
					// nothing to add returns null and contributes nothing.
					tmpi = listFilesFiltered(tmp[i], recursive, filterMode);
				} else {
					tmpi = null;
				}
				if (tmpi != null) {
					if (ret == null) {
						ret = new String[tmpi.length];
						int j = 0;
						for (int t = 0; t < tmpi.length; t++) {
							ret[j] = tmpi[t];
							j++;
						}
						tmpi = null;
					} else {
						int j = 0;
						int nwLength = tmpi.length + ret.length;
						String[] old = ret;
						ret = new String[nwLength];
						for (int t = 0; t < old.length; t++) {
							ret[j] = old[t];
							j++;
						}
						for (int t = 0; t < tmpi.length; t++) {
							ret[j] = tmpi[t];
							j++;
						}
						tmpi = null;
					}
				}
				if (addFile == true) {
					// Each addition copies ret into a new array one longer, so results follow
					// listing order, with a subdirectory's contents at the point where it is
					// listed.
					if (ret == null) {
						ret = new String[1];
						ret[0] = tmp[i];
					} else {
						tmpi = ret;
						ret = new String[tmpi.length + 1];
						for (int t = 0; t < tmpi.length; t++) {
							ret[t] = tmpi[t];
						}
						ret[ret.length - 1] = tmp[i];
						tmpi = null;
					}
				}
			}
			tmp = null;
		}
		return ret;
	}

	private void init() throws Exception {

	}
}
