/*
 * Stand-in for the phone's JSR-135 media engine, which takes the place of MicroEmulator's Manager:
 * createPlayer gives a FilePlayer for a "file://" locator of a phone path. No sound or picture is
 * produced; the player keeps its states and media time as JSR-135 says.
 */
package javax.microedition.media;

import java.io.IOException;

public final class Manager {
	public static Player createPlayer(String locator) throws IOException, MediaException {
		if (!locator.startsWith("file://")) {
			throw new MediaException("Not a file locator: " + locator);
		}
		return new FilePlayer(locator.substring("file://".length()));
	}
}
