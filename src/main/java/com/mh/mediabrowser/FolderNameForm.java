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
	private int				mode;
	private int				depth;
	/**
	 * Create form with defined parameters
	 * @param mode playlist mode passed to the playlist store
	 * @param depth file filter passed on to the storage list
	 */	
	public FolderNameForm(int mode, int depth) {
		super(Localization.createPlaylistLabel);
		try {
			// The fields are set before buildForm() so the OK and Cancel handlers can pass them
			// on.
			this.mode = mode;
			this.depth = depth;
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
			// session id for later additions.
			int i = mme.playlistStore.addPlaylist(nameField.getString(), mode);
			mme.showScreen(new StorageRootList(i, mode, depth));
		}
		if (c.getCommandType()==Command.CANCEL) {
			mme.showScreen(new PlaylistView(mode, depth, 0));
		}		
	}
}
