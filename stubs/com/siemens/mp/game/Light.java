/*
 * Stand-in for the Siemens phone's backlight (com.siemens.mp.game.Light), a device: switching it
 * does nothing here.
 */
package com.siemens.mp.game;

public class Light {
	public static void setLightOn() {
	}

	public static void setLightOff() {
	}
}
