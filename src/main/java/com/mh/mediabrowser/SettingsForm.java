/*
 * Builds a form with four choice groups (start mode, skin, font and language) and applies the
 * choices when OK is pressed. The skin, font and language groups each begin with a no-change entry
 * and a standard entry, followed by one entry per file found in a fixed folder. The file paths are
 * kept in arrays so a selection can be mapped back to its file. OK stores the start mode and loads
 * the chosen skin, font or strings, while Back applies nothing. Both then show MainMenu with the
 * screen number given to the constructor.
 */
package com.mh.mediabrowser;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import com.cyvotor.FileUtil;

/**
 * Settings form: start mode, skin, font and language pack.
 */

class SettingsForm extends Form implements CommandListener{

    ChoiceGroup modeChoice;
    ChoiceGroup skinChoice;
    ChoiceGroup fontChoice;
    ChoiceGroup langChoice;
    /**
     * Passed on to MainMenu after either command.
     */
    int nextScreen;
    /**
     * Hold the full paths listed in buildUi; choice entry i+2 corresponds to array index i.
     */
    String[] skinFiles;
    String[] fontFiles;
    String[] langFiles;

    public SettingsForm(int nextScreen) {
        super(mme.localization.settingsLabel);
    	try {
    		this.nextScreen = nextScreen;
    		buildUi();
    	} catch (Exception e) { e.printStackTrace(); }
    }

    private void buildUi() throws Exception {
		modeChoice = new ChoiceGroup(mme.localization.loadVariantLabel, Choice.POPUP);
		skinChoice = new ChoiceGroup(mme.localization.skinLabel, Choice.EXCLUSIVE);
		fontChoice = new ChoiceGroup(mme.localization.fontLabel, Choice.EXCLUSIVE);
		langChoice = new ChoiceGroup(mme.localization.languageLabel, Choice.EXCLUSIVE);
		
		modeChoice.append(mme.localization.lastStateLabel, null);
		modeChoice.append(mme.localization.mainMenuLabel, null);
		modeChoice.append(mme.localization.musicLabel, null);
		modeChoice.append(mme.localization.videoLabel, null);

		skinChoice.append(mme.localization.noChangesLabel, null);
		skinChoice.append(mme.localization.standardLabel, null);
		skinFiles = FileUtil.listFilesFiltered("0:/Misc/MME/Skins", false, FileUtil.FILTER_MHS);			
		try {
			// Labels are file names without folder and extension. An exception, such as from a
			// name with no dot or a null listing, ends the loop quietly and keeps the entries
			// added so far.
			for (int i = 0; i < skinFiles.length; i++)
	    		skinChoice.append(skinFiles[i].substring(skinFiles[i].lastIndexOf('/')+1, skinFiles[i].lastIndexOf('.')), null);
		}
		catch (Exception e) { }						

		fontChoice.append(mme.localization.noChangesLabel, null);
		fontChoice.append(mme.localization.standardLabel, null);
		fontFiles = FileUtil.listFilesFiltered("0:/Misc/MME/Fonts", false, FileUtil.FILTER_MHF);			
		try {
			for (int i = 0; i < fontFiles.length; i++)
	    		fontChoice.append(fontFiles[i].substring(fontFiles[i].lastIndexOf('/')+1, fontFiles[i].lastIndexOf('.')), null);
		}
		catch (Exception e) { }						

		langChoice.append(mme.localization.noChangesLabel, null);
		langChoice.append(mme.localization.standardLabel, null);
		langFiles = FileUtil.listFilesFiltered("0:/Misc/MME/LangPacks", false, FileUtil.FILTER_MHL);			
		try {
			for (int i = 0; i < langFiles.length; i++)
	    		langChoice.append(langFiles[i].substring(langFiles[i].lastIndexOf('/')+1, langFiles[i].lastIndexOf('.')), null);
		}
		catch (Exception e) { }						

		append(modeChoice);    	
    	append(skinChoice);
    	append(fontChoice);
    	append(langChoice);
    	
    	setCommandListener(this);
    	addCommand(new Command(mme.localization.okText, Command.OK, 0));
    	addCommand(new Command(mme.localization.cancelLabel, Command.BACK, 1));
    }
    
	public void commandAction(Command c, Displayable d) {		
		if (c.getCommandType() == Command.OK) {
			// Stored as the popup index: 0 last state, 1 main menu, 2 music, 3 video.
			Settings.startMode = modeChoice.getSelectedIndex();
			// Index 0 leaves the skin unchanged and 1 loads the standard skin by passing
			// null.null. Higher indices skip those two entries, so index 3 loads skinFiles[1].
			if (skinChoice.getSelectedIndex() == 1)
				mme.skinLoader.loadSkin("null.null");
			else if (skinChoice.getSelectedIndex() > 1)
				mme.skinLoader.loadSkin(skinFiles[skinChoice.getSelectedIndex()-2]);
			if (fontChoice.getSelectedIndex() == 1)
				mme.readerScreen.buildFont("null.null");
			else if (fontChoice.getSelectedIndex() > 1)
				mme.readerScreen.buildFont(fontFiles[fontChoice.getSelectedIndex()-2]);
			// After any font change, the reader's page offsets are recomputed with the column
			// count for the current orientation.
			if (fontChoice.getSelectedIndex() > 0 && mme.readerScreen != null)
				mme.readerScreen.updatePageOffsets(mme.settings.rotated ? BookReader.altGridCols : BookReader.gridCols);
			if (langChoice.getSelectedIndex() == 1)
				mme.localization.loadStrings("null.null");
			else if (langChoice.getSelectedIndex() > 1)
				mme.localization.loadStrings(langFiles[langChoice.getSelectedIndex()-2]);				
			mme.showScreen(new MainMenu(nextScreen)); 
		} else {
			// Cancel returns without applying any selection.
			mme.showScreen(new MainMenu(nextScreen)); 
		}
	}
}
