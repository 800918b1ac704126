/*
 * Shows a modal choice dialog over the given choices and keeps the picked Integer, or -1 if the
 * user cancels or closes it; callers read the result afterwards with getValue.
 */
package valletra;

import java.awt.Frame;

import javax.swing.JOptionPane;

public class PickStackDialog {
    private int id = -1;
    public PickStackDialog(Frame parent, final Integer[] choices, String subject){
        // Ask the user for a new slot location.
        Integer temp = (Integer) JOptionPane.showInputDialog(parent, "Which " + subject + " should the item be in?\nNormally you will not need to change this!", "Picker", JOptionPane.PLAIN_MESSAGE, null, choices, "");
        if (temp != null) id = temp; else return;
    }
    public int getValue() {
        return id;
    }
}
