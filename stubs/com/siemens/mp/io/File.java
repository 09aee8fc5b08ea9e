/*
 * Stand-in for the Siemens phone's file API (com.siemens.mp.io.File), written from the calls that
 * MME makes. The phone's drives live as folders under a root folder of this machine, named by the
 * system property siemens.fs.root (default: "phone" in the working folder):
 * "0:/Music/a.wav" is ROOT/0/Music/a.wav, "4:/..." (the memory card) ROOT/4/..., and a path with no
 * drive, such as "mme.conf", lies in the MIDlet's own folder ROOT/midlet.
 */
package com.siemens.mp.io;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Hashtable;

public class File {
	public static final String ROOT_PROPERTY = "siemens.fs.root";

	private static final Hashtable handles = new Hashtable();
	private static int lastHandle = 0;

	private static java.io.File toLocal(String path) {
		// The one-argument form: MicroEmulator rewrites System.getProperty in the classes it loads.
		String root = System.getProperty(ROOT_PROPERTY);
		if (root == null) {
			root = "phone";
		}
		path = path.replace('\\', '/');
		if (path.length() > 1 && path.charAt(1) == ':') {
			return new java.io.File(root, path.charAt(0) + path.substring(2));
		}
		return new java.io.File(new java.io.File(root, "midlet"), path);
	}

	private static RandomAccessFile handle(int fd) throws IOException {
		RandomAccessFile f = (RandomAccessFile) handles.get(new Integer(fd));
		if (f == null) {
			throw new IOException("Bad file handle " + fd);
		}
		return f;
	}

	/** Opens the file, creating it and any missing folders; returns its handle. */
	public int open(String path) throws IOException {
		java.io.File f = toLocal(path);
		if (f.getParentFile() != null) {
			f.getParentFile().mkdirs();
		}
		RandomAccessFile raf;
		try {
			raf = new RandomAccessFile(f, "rw");
		} catch (IOException e) {
			raf = new RandomAccessFile(f, "r");
		}
		synchronized (handles) {
			lastHandle++;
			handles.put(new Integer(lastHandle), raf);
			return lastHandle;
		}
	}

	public int close(int fd) throws IOException {
		handle(fd).close();
		handles.remove(new Integer(fd));
		return 0;
	}

	public int read(int fd, byte[] buf, int offset, int len) throws IOException {
		return handle(fd).read(buf, offset, len);
	}

	public int write(int fd, byte[] buf, int offset, int len) throws IOException {
		handle(fd).write(buf, offset, len);
		return len;
	}

	public int seek(int fd, int pos) throws IOException {
		handle(fd).seek(pos);
		return pos;
	}

	public int length(int fd) throws IOException {
		return (int) handle(fd).length();
	}

	/** Above 0 when the file or folder is there, below 0 when it is missing. */
	public static int exists(String path) {
		return toLocal(path).exists() ? 1 : -1;
	}

	public static int delete(String path) throws IOException {
		if (!toLocal(path).delete()) {
			throw new IOException("Cannot delete " + path);
		}
		return 1;
	}

	public static int copy(String source, String dest) throws IOException {
		java.io.File to = toLocal(dest);
		if (to.getParentFile() != null) {
			to.getParentFile().mkdirs();
		}
		FileInputStream in = new FileInputStream(toLocal(source));
		FileOutputStream out = new FileOutputStream(to);
		try {
			byte[] buf = new byte[4096];
			for (int n = in.read(buf); n > 0; n = in.read(buf)) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
		return 1;
	}

	/** The names in a folder, sorted. */
	public static String[] list(String path) throws IOException {
		String[] names = toLocal(path).list();
		if (names == null) {
			throw new IOException("Not a folder: " + path);
		}
		Arrays.sort(names);
		return names;
	}

	public static boolean isDirectory(String path) throws IOException {
		return toLocal(path).isDirectory();
	}

	/** The path in the phone's own form, with backslashes. */
	public static String buildPath(String path) {
		return path.replace('/', '\\');
	}
}
