/*
 * Stand-in for a JSR-135 player of the phone's media engine (see Manager). The file is read
 * through the Siemens file stand-in and its length taken from the file itself: wav and midi
 * through javax.sound, mp4 and 3gp from their 'mvhd' box; other types have an unknown length.
 * While started, the media time runs; at the end the player stops and sends END_OF_MEDIA.
 * No sound or picture is produced.
 */
package javax.microedition.media;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;
import javax.sound.midi.MidiSystem;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

import com.siemens.mp.io.File;

class FilePlayer implements Player, Runnable {
	private static final String[] UNTIMED_TYPES = { ".amr", ".imy", ".mfi", ".srt" };

	private final String path;
	private final Vector listeners = new Vector();
	private final Level volume = new Level();
	private Video video;
	private long duration = TIME_UNKNOWN;
	private long mediaTime = 0;
	private long startedAt;
	private int state = UNREALIZED;
	private int run = 0;

	FilePlayer(String path) throws IOException, MediaException {
		this.path = path;
		if (File.exists(path) < 0) {
			throw new IOException("No such file: " + path);
		}
		File file = new File();
		int fd = file.open(path);
		byte[] data;
		try {
			data = new byte[file.length(fd)];
			file.read(fd, data, 0, data.length);
		} finally {
			file.close(fd);
		}
		String name = path.toLowerCase();
		try {
			if (name.endsWith(".wav")) {
				AudioFileFormat f = AudioSystem.getAudioFileFormat(new ByteArrayInputStream(data));
				duration = (long) (f.getFrameLength() * 1000000L / f.getFormat().getFrameRate());
			} else if (name.endsWith(".mid") || name.endsWith(".midi")) {
				duration = MidiSystem.getSequence(new ByteArrayInputStream(data)).getMicrosecondLength();
			} else if (name.endsWith(".mp4") || name.endsWith(".3gp")) {
				video = new Video();
				readBoxes(data, 0, data.length);
			} else if (!endsWithAny(name, UNTIMED_TYPES)) {
				throw new MediaException("Unknown media type: " + path);
			}
		} catch (MediaException e) {
			throw e;
		} catch (Exception e) {
			throw new MediaException("Cannot read " + path + ": " + e);
		}
	}

	private static boolean endsWithAny(String name, String[] endings) {
		for (int i = 0; i < endings.length; i++) {
			if (name.endsWith(endings[i])) {
				return true;
			}
		}
		return false;
	}

	private static long number(byte[] d, int at, int size) {
		long n = 0;
		for (int i = 0; i < size; i++) {
			n = (n << 8) | (d[at + i] & 0xff);
		}
		return n;
	}

	/** Walks the boxes of an mp4 or 3gp file for the movie length and the video track's size. */
	private void readBoxes(byte[] d, int from, int to) {
		for (int at = from; at + 8 <= to;) {
			int size = (int) number(d, at, 4);
			String type = new String(d, at + 4, 4);
			if (size < 8 || at + size > to) {
				return;
			}
			int body = at + 8;
			boolean v1 = d[body] == 1;
			if (type.equals("moov") || type.equals("trak")) {
				readBoxes(d, body, at + size);
			} else if (type.equals("mvhd")) {
				long timescale = number(d, body + (v1 ? 20 : 12), 4);
				long length = number(d, body + (v1 ? 24 : 16), v1 ? 8 : 4);
				duration = timescale > 0 ? length * 1000000L / timescale : TIME_UNKNOWN;
			} else if (type.equals("tkhd")) {
				int sizeAt = body + (v1 ? 88 : 76);
				int width = (int) (number(d, sizeAt, 4) >> 16);
				if (width > 0) {
					video.sourceWidth = width;
					video.sourceHeight = (int) (number(d, sizeAt + 4, 4) >> 16);
				}
			}
			at += size;
		}
	}

	public synchronized void realize() throws MediaException {
		checkOpen();
		if (state < REALIZED) {
			state = REALIZED;
		}
	}

	public synchronized void prefetch() throws MediaException {
		realize();
		if (state < PREFETCHED) {
			state = PREFETCHED;
		}
	}

	/**
	 * Unlike a JSR-135 player, this stub sends no STARTED or STOPPED event to its listeners; the
	 * only event it sends is END_OF_MEDIA, from run.
	 */
	public synchronized void start() throws MediaException {
		prefetch();
		if (state == STARTED) {
			return;
		}
		if (duration != TIME_UNKNOWN && mediaTime >= duration) {
			mediaTime = 0;
		}
		state = STARTED;
		startedAt = System.currentTimeMillis();
		run++;
		if (duration != TIME_UNKNOWN) {
			new Thread(this).start();
		}
	}

	public synchronized void stop() throws MediaException {
		checkOpen();
		if (state == STARTED) {
			mediaTime = getMediaTime();
			state = PREFETCHED;
			run++;
			notifyAll();
		}
	}

	public synchronized void deallocate() {
		if (state == STARTED) {
			try {
				stop();
			} catch (MediaException e) {
			}
		}
		if (state == PREFETCHED) {
			state = REALIZED;
		}
	}

	/**
	 * Closing sends no CLOSED event here, whereas a JSR-135 player posts one to its listeners.
	 */
	public synchronized void close() {
		state = CLOSED;
		run++;
		notifyAll();
	}

	private void checkOpen() {
		if (state == CLOSED) {
			throw new IllegalStateException("Player is closed");
		}
	}

	/** Waits while started until the media time reaches the length, then sends END_OF_MEDIA. */
	public void run() {
		synchronized (this) {
			int myRun = run;
			while (run == myRun && getMediaTime() < duration) {
				try {
					wait(Math.max(1, (duration - getMediaTime()) / 1000));
				} catch (InterruptedException e) {
					return;
				}
			}
			if (run != myRun) {
				return;
			}
			mediaTime = duration;
			state = PREFETCHED;
			run++;
		}
		for (int i = 0; i < listeners.size(); i++) {
			((PlayerListener) listeners.elementAt(i)).playerUpdate(this, PlayerListener.END_OF_MEDIA,
					new Long(duration));
		}
	}

	public synchronized long setMediaTime(long now) throws MediaException {
		checkOpen();
		mediaTime = Math.max(0, duration == TIME_UNKNOWN ? now : Math.min(now, duration));
		startedAt = System.currentTimeMillis();
		notifyAll();
		return mediaTime;
	}

	public synchronized long getMediaTime() {
		if (state == STARTED) {
			return mediaTime + (System.currentTimeMillis() - startedAt) * 1000L;
		}
		return mediaTime;
	}

	public synchronized int getState() {
		return state;
	}

	public long getDuration() {
		return duration;
	}

	public String getContentType() {
		// Gives the file extension, such as "wav", where a JSR-135 player gives a MIME content
		// type such as "audio/x-wav".
		return path.substring(path.lastIndexOf('.') + 1);
	}

	/**
	 * The count is ignored, so the media plays once however many loops are asked for, unlike
	 * JSR-135, which repeats it.
	 */
	public void setLoopCount(int count) {
	}

	public void addPlayerListener(PlayerListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.addElement(listener);
		}
	}

	public void removePlayerListener(PlayerListener listener) {
		listeners.removeElement(listener);
	}

	public Control[] getControls() {
		return video != null ? new Control[] { volume, video } : new Control[] { volume };
	}

	public Control getControl(String type) {
		if (type.endsWith("VolumeControl")) {
			return volume;
		}
		if (type.endsWith("VideoControl")) {
			return video;
		}
		return null;
	}

	/** Keeps the level and the mute flag it is given. */
	static class Level implements VolumeControl {
		private int level = 100;
		private boolean muted;

		public void setMute(boolean mute) {
			muted = mute;
		}

		public boolean isMuted() {
			return muted;
		}

		public int setLevel(int value) {
			level = Math.max(0, Math.min(100, value));
			return level;
		}

		public int getLevel() {
			return level;
		}
	}

	/** Keeps the display mode, target and size; the source size comes from the 'tkhd' box. */
	static class Video implements VideoControl {
		int sourceWidth;
		int sourceHeight;
		int mode = -1;
		Object target;
		int width;
		int height;

		public Object initDisplayMode(int mode, Object arg) {
			// Only USE_DIRECT_VIDEO on a Canvas is accepted; JSR-135 also defines
			// USE_GUI_PRIMITIVE, which this stub rejects with IllegalArgumentException.
			if (mode != USE_DIRECT_VIDEO || !(arg instanceof Canvas)) {
				throw new IllegalArgumentException("Only USE_DIRECT_VIDEO on a Canvas");
			}
			this.mode = mode;
			target = arg;
			width = sourceWidth;
			height = sourceHeight;
			return null;
		}

		public void setDisplaySize(int width, int height) throws MediaException {
			if (width < 1 || height < 1) {
				throw new IllegalArgumentException("Bad size");
			}
			this.width = width;
			this.height = height;
		}

		public int getDisplayWidth() {
			return width;
		}

		public int getDisplayHeight() {
			return height;
		}

		/**
		 * The location is fixed at 0,0 here, while a JSR-135 VideoControl reports the location set
		 * for the video.
		 */
		public int getDisplayX() {
			return 0;
		}

		public int getDisplayY() {
			return 0;
		}

		public int getSourceWidth() {
			return sourceWidth;
		}

		public int getSourceHeight() {
			return sourceHeight;
		}
	}
}
