package com.mh.mediabrowser;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Form for jumping to a numbered section of mme.readerScreen. Per the prompt, one section is 2.5 kB.
 */
class SectionInputForm extends Form implements CommandListener {

    TextField tf1;

    public SectionInputForm() {
        super(Localization.quickJumpLabel);
        try {
            buildForm();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void buildForm() throws Exception {

        // The ANY constraint and the size of 15 set here are replaced by NUMERIC and 10 just
        // below.
        tf1 = new TextField("", "", 15, TextField.ANY);
        tf1.setLabel(Localization.sectionNumberPrompt);
        tf1.setConstraints(TextField.NUMERIC);
        tf1.setMaxSize(10);
        // The field is prefilled with the current position.
        tf1.setString(String.valueOf(mme.readerScreen.currentSection()));
        this.setCommandListener(this);
        this.addCommand(new Command(Localization.okText, Command.OK, 1));
        this.addCommand(new Command(Localization.cancelLabel, Command.BACK, 2));
        this.append(tf1);
    }

    public void commandAction(Command cmd, Displayable d) {
        if (cmd.getCommandType() == Command.OK) {
            // An empty field is no number: the form stays until one is entered or it is cancelled.
            try {
                mme.readerScreen.openBlock(Integer.parseInt(tf1.getString()));
            } catch (NumberFormatException e) {
            }
        }
        if (cmd.getCommandType() == Command.BACK) {
            mme.showScreen(mme.readerScreen);
        }
    }
}
