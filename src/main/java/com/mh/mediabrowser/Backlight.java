/*
 * Tracks whether the backlight is on and switches the device light to match.
 */
package com.mh.mediabrowser;

import com.siemens.mp.game.Light;

class Backlight {
	public boolean on=false;

	public Backlight() {
	}

	public void setOn(boolean on) {
		this.on = on;
		if (this.on){
			Light.setLightOn();
		}
		else {
			Light.setLightOff();
		}
	}
}
