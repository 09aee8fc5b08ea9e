package com.mh.mediabrowser;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.After;
import org.junit.Before;

/**
 * Runs the mme MIDlet in MicroEmulator's headless mode on a phone file system in a temporary
 * folder, and drives it as a user does: keys on the canvas on display, commands on the list or
 * form on display.
 */
public abstract class PhoneTest {
	/**
	 * A new temporary folder each time, so no test sees another's files.
	 */
	protected java.io.File root;

	@Before
	public void newPhone() throws Exception {
		root = Files.createTempDirectory("mme-phone").toFile();
		// Points the phone file system at the temporary folder before the MIDlet starts.
		System.setProperty("siemens.fs.root", root.getPath());
		// The static state of mme, PlaylistStore, Settings and BookReader outlives a test in this
		// JVM, so each field is reset here; private ones go through reflection.
		if (mme.player != null) {
			mme.player.close();
			mme.player = null;
		}
		mme.setVideoMode(false);
		mme.setErrorsSilenced(false);
		mme.readerScreen = null;
		com.cyvotor.PlaylistStore.currentIndex = -1;
		java.lang.reflect.Field playlist = com.cyvotor.PlaylistStore.class.getDeclaredField("currentPlaylist");
		playlist.setAccessible(true);
		playlist.set(null, null);
		MainCanvas.locked = false;
		Settings.volume = 50;
		Settings.shuffle = false;
		Settings.port = 0;
		Settings.playlistIndex = 0;
		Settings.trackIndex = 0;
		Settings.textBlock = 0;
		Settings.pageStart = 0;
		Settings.rotated = false;
		Settings.startMode = 0;
		Settings.lastFile = "0:/Misc/Text/readme.txt";
		java.lang.reflect.Field lines = BookReader.class.getDeclaredField("lines");
		lines.setAccessible(true);
		// An empty array, not null, as the reader's starting text.
		lines.set(null, new String[0]);
	}

	/** Ends the MIDlet, so that the next start does not destroy it on the next test's phone. */
	@After
	public void endMidlet() {
		if (mme.instance != null) {
			mme.instance.notifyDestroyed();
		}
	}

	/** The file of this machine behind a phone path. */
	protected java.io.File file(String path) {
		// Drive paths map to a folder per drive, for example "0:/Music/a.wav" to
		// root/0/Music/a.wav. Other paths are the MIDlet's own files, for example "pll0.utf" to
		// root/midlet/pll0.utf.
		if (path.length() > 1 && path.charAt(1) == ':') {
			return new java.io.File(root, path.charAt(0) + path.substring(2));
		}
		return new java.io.File(root, "midlet/" + path);
	}

	protected void put(String path, byte[] data) throws IOException {
		java.io.File f = file(path);
		// Creates the parent folders, so any path can be written in one call.
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();
	}

	/** Lines with CR LF ends, as the phone's text files have them. */
	protected void putLines(String path, String... lines) throws IOException {
		StringBuilder b = new StringBuilder();
		for (String line : lines) {
			b.append(line).append("\r\n");
		}
		// ISO-8859-1 writes one byte per character, so string offsets equal file offsets.
		put(path, b.toString().getBytes("ISO-8859-1"));
	}

	/** A 30 KB text of numbered lines, "line N of the long sample text for paging"; returns it. */
	protected String putText(String path) throws IOException {
		StringBuilder b = new StringBuilder();
		// Stops at the first line end past 30000 characters; each line is about 45 bytes.
		for (int i = 0; b.length() < 30000; i++) {
			b.append("line ").append(i).append(" of the long sample text for paging\r\n");
		}
		put(path, b.toString().getBytes("ISO-8859-1"));
		return b.toString();
	}

	/** A string array file as FileUtil.saveStringArray writes it. */
	protected void putArray(String path, String... values) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(b);
		// An int count, then each value with writeUTF's two-byte length prefix.
		out.writeInt(values.length);
		for (String v : values) {
			out.writeUTF(v);
		}
		put(path, b.toByteArray());
	}

	/** One of the program's own images. */
	protected byte[] resource(String name) throws Exception {
		return Files.readAllBytes(java.nio.file.Paths.get(getClass().getResource("/com/mh/mme/" + name).toURI()));
	}

	/** A silent mono wav of the given length. */
	protected static byte[] wav(int ms) throws IOException {
		// 8000 Hz, 8-bit mono is 8 bytes per ms, so 300 ms is 2400 bytes.
		AudioFormat format = new AudioFormat(8000, 8, 1, true, false);
		byte[] samples = new byte[8 * ms];
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(samples), format, samples.length),
				AudioFileFormat.Type.WAVE, out);
		return out.toByteArray();
	}

	/** An mp4 of a movie header (timescale 1000) and one video track header. */
	protected static byte[] mp4(int ms, int width, int height) throws IOException {
		// Version 0 mvhd: timescale at offset 12 and duration at 16. At timescale 1000, ms is the
		// duration as is.
		byte[] mvhd = new byte[100];
		setInt(mvhd, 12, 1000);
		setInt(mvhd, 16, ms);
		byte[] tkhd = new byte[84];
		// tkhd width and height at 76 and 80 are 16.16 fixed point, so 176 is stored as 176 << 16.
		setInt(tkhd, 76, width << 16);
		setInt(tkhd, 80, height << 16);
		byte[] moov = cat(box("mvhd", mvhd), box("trak", box("tkhd", tkhd)));
		return cat(box("ftyp", "isom".getBytes()), box("moov", moov));
	}

	private static void setInt(byte[] b, int at, int v) {
		b[at] = (byte) (v >> 24);
		b[at + 1] = (byte) (v >> 16);
		b[at + 2] = (byte) (v >> 8);
		b[at + 3] = (byte) v;
	}

	private static byte[] box(String type, byte[] body) {
		// Each box has a four-byte big-endian size including its eight-byte header, then the
		// four-character type.
		byte[] b = new byte[8 + body.length];
		setInt(b, 0, b.length);
		System.arraycopy(type.getBytes(), 0, b, 4, 4);
		System.arraycopy(body, 0, b, 8, body.length);
		return b;
	}

	private static byte[] cat(byte[] a, byte[] b) {
		byte[] c = new byte[a.length + b.length];
		System.arraycopy(a, 0, c, 0, a.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}

	/** Starts the MIDlet as the phone does. */
	protected void start() {
		// --usesystemclassloader puts the MIDlet on the test's class path, and the tests read its
		// static fields directly.
		org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "com.mh.mediabrowser.mme" });
	}

	/** Starts the MIDlet and opens the text that is the first file of the first root, from Files. */
	protected BookReader startAndReadFromFiles() throws InterruptedException {
		start();
		shown(MainMenu.class);
		select(1);
		shown(StorageRootList.class);
		select(0);
		shown(FileBrowserList.class);
		// Row 0 of a folder list goes up a level, so row 1 is the first entry.
		select(1);
		return shown(BookReader.class);
	}

	/** Starts the MIDlet and opens the music playlists from the main menu. */
	protected PlaylistView openMusicPlaylists() throws Exception {
		start();
		shown(MainMenu.class);
		select(0);
		shown(MainMenuList.class);
		select(0);
		return shown(PlaylistView.class);
	}

	protected Displayable current() {
		return Display.getDisplay(mme.instance).getCurrent();
	}

	/** Waits until a screen of this class, other than the one given, is on display. */
	protected <T> T shown(Class<T> type, Object other) throws InterruptedException {
		// Screens change after the call that caused them, so this polls for up to about 3 s.
		for (int i = 0; i < 300; i++) {
			Displayable d = current();
			// Skipping the given screen lets a test wait for a new instance of the same class.
			if (type.isInstance(d) && d != other) {
				return type.cast(d);
			}
			Thread.sleep(10);
		}
		throw new AssertionError("expected " + type.getSimpleName() + " on display, found " + current());
	}

	protected <T> T shown(Class<T> type) throws InterruptedException {
		return shown(type, null);
	}

	protected void command(int type) {
		command(current(), type);
	}

	/** Gives a command to a screen as the phone does: through the listener the screen has set. */
	protected void command(Displayable d, Command c) {
		// commandAction through the display access reaches the listener the screen has set, as a
		// soft key does.
		org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(c, d);
	}

	protected void command(Displayable d, int type) {
		command(d, new Command("test", type, 0));
	}

	/** Moves the selection of the list on display. */
	protected void choose(int index) {
		((List) current()).setSelectedIndex(index, true);
	}

	/** Chooses a row of the list on display. */
	protected void select(int index) {
		List list = (List) current();
		list.setSelectedIndex(index, true);
		// SELECT_COMMAND is what an implicit list fires when a row is picked.
		command(list, List.SELECT_COMMAND);
	}

	protected void key(int code) throws Exception {
		Displayable d = current();
		// getMethod finds only public methods, so the screen on display must declare keyPressed
		// public.
		d.getClass().getMethod("keyPressed", int.class).invoke(d, code);
	}

	/** Waits until the condition holds. */
	protected static void waitFor(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
		// Polls for up to about 5 s; the last call runs the check again, so a failure reports the
		// message.
		for (int i = 0; i < 500; i++) {
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		assertTrue(what, condition.call());
	}
}
