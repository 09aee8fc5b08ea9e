/*
 * Lists the stored playlists of one type behind a leading "new" entry and routes the user's
 * choice. The new entry opens FolderNameForm, any other entry loads that playlist's variants and
 * opens FileListScreen, Delete removes the playlist and rebuilds the list, and Back returns to the
 * screen chosen by mode. The type, filter and mode are static fields, so each new PlaylistView
 * overwrites them for all instances.
 */
package com.mh.mediabrowser;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

class PlaylistView extends List implements CommandListener {

    private static int playlistType;
    private static int filterMode;
    private static int mode;

    public PlaylistView(int type, int filter, int mode) {
        super(Localization.playlistsLabel, List.IMPLICIT);
        try {
            PlaylistView.mode = mode;
            playlistType = type;
            filterMode = filter;
            loadItems(type);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void loadItems(int type) throws Exception {
        this.setCommandListener(this);
        // List index 0 is this entry, so playlist i appears at index i+1, and the handlers
        // subtract one.
        this.append("<" + Localization.newBadge + ">", null);
        String[] names = mme.playlistStore.getPlaylistNames(type);

        System.out.println("appending");
        try {
            for (int i = 0; i < names.length; i++) {
                this.append(names[i], null);
            }
        } catch (Exception ex) {
            this.append("null", null);
        }

        this.addCommand(new Command(Localization.backLabel, Command.BACK, 0));
        this.addCommand(new Command(Localization.deleteLabel, Command.STOP, 4));
    }

    public void commandAction(Command c, Displayable d) {
        if (c.getCommandType() == Command.BACK) {
            switch (mode) {
                case 0:
                    mme.showScreen(new MainMenuList());
                    break;
                case 1:
                    mme.showScreen(mme.playerScreen);
                    break;
                case 2:
                    mme.togglePlayback();
                    mme.showScreen(mme.videoScreen);
                    break;
                case 3:
                    mme.showScreen(mme.readerScreen);
                    break;
            }

        } else if (c.getCommandType() == Command.STOP) {
            // Index 0 is the new entry and -1 means nothing is selected, so neither deletes
            // anything.
            if (this.getSelectedIndex() > 0) {
                System.out.println("del");
                mme.playlistStore.removePlaylist(this.getSelectedIndex() - 1, playlistType);
                // The rebuilt list passes mode 0, so Back from it goes to the main menu whatever
                // mode this one had.
                mme.showScreen(new PlaylistView(playlistType, filterMode, 0));
            }
        } else {
            switch (this.getSelectedIndex()) {
                case 0:
                    mme.showScreen(new FolderNameForm(playlistType, filterMode));
                    break;
                default:
                    int p = this.getSelectedIndex() - 1;
                    mme.playlistStore.loadVariants(p, playlistType);
                    mme.showScreen(new FileListScreen(p, playlistType, filterMode, 0));
                    break;
            }

        }
    }
}
