/*
 * Shows an implicit list with music and video entries and opens a PlaylistView of the chosen type
 * in mode 0. Back returns to MainMenu(0). Labels come from mme.localization, and a failure while
 * adding items is only printed, which leaves the list partly built.
 */
package com.mh.mediabrowser;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import com.cyvotor.FileUtil;
import com.cyvotor.PlaylistStore;

/**
 * List of media types; choosing one opens the matching playlist view.
 */
class MainMenuList extends List implements CommandListener
{
	public MainMenuList()
	{
		super(mme.localization.playlistsLabel, List.IMPLICIT);
		try { buildItems(); }
		catch (Exception e) { e.printStackTrace(); }
	}
	
	private void buildItems() throws Exception
	{
		this.setCommandListener(this);
		this.append(mme.localization.musicLabel, null);
		this.append(mme.localization.videoLabel, null);
		this.addCommand(new Command(mme.localization.backLabel, Command.BACK, 0));
	}

	public void commandAction(Command c, Displayable d) {		
		if (c.getCommandType() == Command.BACK) 
			mme.showScreen(new MainMenu(0)); 
				else {
			// The selected position picks the playlist type: 0 for music, 1 for video.
			switch (this.getSelectedIndex()) {
				case 0:
					mme.showScreen(new PlaylistView(PlaylistStore.TYPE_APL, FileUtil.FILTER_AUDIO, 0));
					break;
				case 1:
					mme.showScreen(new PlaylistView(PlaylistStore.TYPE_VPL, FileUtil.FILTER_VIDEO, 0));
					break;
				case 2:
					mme.showScreen(new PlaylistView(PlaylistStore.TYPE_LBR, FileUtil.FILTER_TEXT, 0));
					break;
				default:
					break;
			}
		}
	}
			
}
