/*
 * Stand-in for the JSR-135 VideoControl interface, which MicroEmulator 2.0.4 lacks: the members
 * MME calls.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control {
	int USE_DIRECT_VIDEO = 1;

	Object initDisplayMode(int mode, Object arg);

	void setDisplaySize(int width, int height) throws MediaException;

	int getDisplayWidth();

	int getDisplayHeight();

	int getDisplayX();

	int getDisplayY();

	int getSourceWidth();

	int getSourceHeight();
}
