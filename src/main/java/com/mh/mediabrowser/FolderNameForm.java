package com.mh.mediabrowser;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * New playlist name input form with OK/Cancel choice
 */
@SuppressWarnings("unused")
class FolderNameForm extends Form implements CommandListener {
	/** Input field for playlist name */
	TextField nameField;
	private int				playlistType;
	private int				filterMode;
	/**
	 * Create form with defined parameters
	 * @param playlistType playlist type passed to the playlist store
	 * @param filterMode file filter passed on to the storage list
	 */	
	public FolderNameForm(int playlistType, int filterMode) {
		super(Localization.createPlaylistLabel);
		try {
			// The fields are set before buildForm() so the OK and Cancel handlers can pass them
			// on.
			this.playlistType = playlistType;
			this.filterMode = filterMode;
			buildForm();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	private void buildForm() throws Exception {		
		// The name field starts as "new_list" and accepts at most 50 characters of any kind.
		nameField = new TextField(Localization.playlistNamePrompt, "new_list", 50, TextField.ANY);
		append(nameField);
		setCommandListener(this);
		addCommand(new Command(Localization.okText, Command.OK, 1));
		addCommand(new Command(Localization.cancelLabel, Command.CANCEL, 0));
	}
	public void commandAction(Command c, Displayable parent) {
		if (c.getCommandType()==Command.OK) {
			// The returned index identifies the new playlist; it is handed to the root list as its
			// playlist index for later additions.
			int i = mme.playlistStore.addPlaylist(nameField.getString(), playlistType);
			mme.showScreen(new StorageRootList(i, playlistType, filterMode));
		}
		if (c.getCommandType()==Command.CANCEL) {
			mme.showScreen(new PlaylistView(playlistType, filterMode, 0));
		}		
	}
}
