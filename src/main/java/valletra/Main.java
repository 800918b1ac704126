/*
 * A Swing editor for savegame inventories: a tree on the left lists each inventory container and
 * its items, the right pane shows the selected item's fields, and the bottom text area is the log
 * that SAVHandler writes to. Open, Reload and Exit first go through saveFirst, so unsaved edits
 * can be saved or the action cancelled. After a load, refillTree has the handler rebuild the
 * shared root node and then expands every row. The Item menu edits the selected InventoryGeneric
 * in place, passes it to the handler with its container number and index, and repaints that node.
 * The Lock item's text follows the handler's lock state.
 */
package valletra;

import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import res.InventoryGeneric;
import res.ListableItem;

public class Main extends javax.swing.JFrame {

    /**
     * The values 0 to 15 offered by PickStackDialog for both stack fields; Integer objects so they
     * can go straight into the dialog.
     */
    private static final Integer[] STACK_CHOICES = new Integer[16];
    static {
        for (int x = 0; x < STACK_CHOICES.length; x++) STACK_CHOICES[x] = x;
    }

    /**
     * Owns the open savegame, its modified flag and its lock state; every file action in the menus
     * goes through it.
     */
    private SAVHandler handler;
    private FrmAbout about;
    /**
     * Root of the tree, shared with SAVHandler.populateTree, which fills it with container and
     * item nodes.
     */
    private DefaultMutableTreeNode root;

    public Main() throws IOException {
        super("InvEdit 0.2e");
        initComponents();
        // jTextArea1 only exists once initComponents has run, so the handler must be built after
        // it to get the log area.
        handler = new SAVHandler(jTextArea1);
        about = new FrmAbout();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
                // Created before the JTree so the tree's model wraps this same node; refillTree
                // relies on that when it reloads the model after the handler refills root.
                root = new DefaultMutableTreeNode("Inventories");
                jTree1 = new javax.swing.JTree(root);
                jTextArea1 = new javax.swing.JTextArea(8, 60);
                jTextArea2 = new javax.swing.JTextArea(10, 30);
                jMenuBar1 = new javax.swing.JMenuBar();
                jMenu1 = new javax.swing.JMenu("File");
                jMenu2 = new javax.swing.JMenu("Item");
                jMenu3 = new javax.swing.JMenu("Help");

                // Closing asks about unsaved edits first, as File > Exit does.
                setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
                // With the default close disabled above, the window only closes through the exit
                // path, which can cancel; that path ignores the event, so null is passed.
                addWindowListener(new java.awt.event.WindowAdapter() {
                    public void windowClosing(java.awt.event.WindowEvent evt) {
                        jMenuItemExitActionPerformed(null);
                    }
                });
                jTextArea1.setEditable(false);
                jTextArea2.setEditable(false);
                // Every selection change, including the one caused by a model reload, refreshes
                // the details pane.
                jTree1.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener() {
                    public void valueChanged(javax.swing.event.TreeSelectionEvent evt) {
                        showDetails();
                    }
                });

                addMenuItem(jMenu1, "Open...", 'o').addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        jMenuItemOpenActionPerformed(evt);
                    }
                });
                addMenuItem(jMenu1, "Save", 's').addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        handler.doSave();
                    }
                });
                addMenuItem(jMenu1, "Reload", 'r').addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        jMenuItemReloadActionPerformed(evt);
                    }
                });
                // Kept in a field because Open, Reload and the lock toggle all rewrite its text.
                jMenuItemLock = addMenuItem(jMenu1, "Lock file", 'l');
                jMenuItemLock.addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        jMenuItemLockActionPerformed(evt);
                    }
                });
                jMenu1.addSeparator();
                addMenuItem(jMenu1, "Exit", 'x').addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        jMenuItemExitActionPerformed(evt);
                    }
                });

                // The string picks the branch in editItem and is also shown in its dialogs: "type"
                // and "slot" use a list, both strings starting with "stack" use the stack dialog,
                // and the two capacity strings fall through to a typed number.
                addMenuItem(jMenu2, "Type...", 't').addActionListener(editAction("type"));
                addMenuItem(jMenu2, "Slot...", 'l').addActionListener(editAction("slot"));
                addMenuItem(jMenu2, "Stack...", 's').addActionListener(editAction("stack"));
                addMenuItem(jMenu2, "Stack position...", 'p').addActionListener(editAction("stack position"));
                addMenuItem(jMenu2, "Capacity...", 'c').addActionListener(editAction("capacity"));
                addMenuItem(jMenu2, "Max capacity...", 'm').addActionListener(editAction("max capacity"));

                addMenuItem(jMenu3, "About...", 'a').addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        about.setVisible(true);
                    }
                });

                jMenuBar1.add(jMenu1);
                jMenuBar1.add(jMenu2);
                jMenuBar1.add(jMenu3);
                setJMenuBar(jMenuBar1);

                javax.swing.JSplitPane top = new javax.swing.JSplitPane(javax.swing.JSplitPane.HORIZONTAL_SPLIT,
                                new javax.swing.JScrollPane(jTree1), new javax.swing.JScrollPane(jTextArea2));
                top.setDividerLocation(220);
                // Tree and details sit in the upper half, with the log below.
                getContentPane().add(new javax.swing.JSplitPane(javax.swing.JSplitPane.VERTICAL_SPLIT,
                                top, new javax.swing.JScrollPane(jTextArea1)));
                pack();
    }

    /**
     * Returns the new item so each caller can chain its action listener.
     */
    private javax.swing.JMenuItem addMenuItem(javax.swing.JMenu menu, String text, char mnemonic) {
        javax.swing.JMenuItem item = new javax.swing.JMenuItem(text);
        item.setMnemonic(mnemonic);
        menu.add(item);
        return item;
    }

    /**
     * Asks whether unsaved edits are saved first. Returns false when the user cancels.
     */
    private boolean saveFirst() {
        // Nothing to save, so proceed without a dialog.
        if (!handler.isModified()) return true;
        int answer = JOptionPane.showConfirmDialog(this, "The savegame has unsaved changes. Save them first?", "InvEdit", JOptionPane.YES_NO_CANCEL_OPTION);
        if (answer == JOptionPane.YES_OPTION) handler.doSave();
        // Yes saves and proceeds, No proceeds without saving, while Cancel or closing the dialog
        // returns false so the caller stops.
        return answer == JOptionPane.YES_OPTION || answer == JOptionPane.NO_OPTION;
    }

    private void refillTree() {
        // The handler changes root's children behind the model's back, so the model must be
        // reloaded for the tree to show them.
        handler.populateTree(root);
        ((DefaultTreeModel) jTree1.getModel()).reload();
        // getRowCount is re-read on every pass and grows as rows expand, so the loop reaches
        // nested levels as well as the top one.
        for (int x = 0; x < jTree1.getRowCount(); x++) jTree1.expandRow(x);
        showDetails();
    }

    private void jMenuItemOpenActionPerformed(java.awt.event.ActionEvent evt) {
        // Cancelling the save question stops the action before the file chooser is shown.
        if (!saveFirst()) return;
        JFileChooser chooser = new JFileChooser();
        if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) return;
        // The tree is refilled even when setFile fails, because the handler keeps the file that
        // was already open.
        if (handler.setFile(chooser.getSelectedFile())) jMenuItemLock.setText("Lock file");
        refillTree();
    }

    private void jMenuItemReloadActionPerformed(java.awt.event.ActionEvent evt) {
        if (!saveFirst()) return;
        // A failed reload leaves the menu text and the tree as they were.
        if (handler.reload()) {
            jMenuItemLock.setText("Lock file");
            refillTree();
        }
    }

    private void jMenuItemLockActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            // toggleLock returns true when the file is now locked, so the menu then offers the
            // opposite action.
            jMenuItemLock.setText(handler.toggleLock() ? "Unlock file" : "Lock file");
        } catch (Exception e) {
            // SAVHandler has already logged why.
        }
    }

    private void jMenuItemExitActionPerformed(java.awt.event.ActionEvent evt) {
        if (saveFirst()) System.exit(0);
    }

    /**
     * The selected tree node when it holds an item, else null.
     */
    private DefaultMutableTreeNode selectedItemNode() {
        // Null when nothing is selected; container nodes hold Integer numbers and the root holds a
        // String, so only item leaves pass the check below.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) jTree1.getLastSelectedPathComponent();
        if (node == null || !(node.getUserObject() instanceof InventoryGeneric)) return null;
        return node;
    }

    private java.awt.event.ActionListener editAction(final String field) {
        return new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                editItem(field);
            }
        };
    }

    /**
     * Asks for a new value of one field of the selected item and hands the change to the handler.
     * A cancelled dialog, or text that is not a number, changes nothing.
     */
    private void editItem(String field) {
        DefaultMutableTreeNode node = selectedItemNode();
        if (node == null) return;
        InventoryGeneric item = (InventoryGeneric) node.getUserObject();
        if (field.equals("type") || field.equals("slot")) {
            ListableItem[] choices = field.equals("type") ? handler.getAllItemList() : handler.getAllSlots();
            int current = field.equals("type") ? item.getType() : item.getSlot();
            // The current value is used as a list index, so the preselected entry is right when
            // ids equal indexes; a value past the end, such as 20 with 16 entries, preselects the
            // first entry.
            ListableItem choice = (ListableItem) JOptionPane.showInputDialog(this, "Which " + field + " should the item have?", "Picker", JOptionPane.PLAIN_MESSAGE, null, choices, choices[current < choices.length ? current : 0]);
            if (choice == null) return;
            if (field.equals("type")) item.setType(choice.getId()); else item.setSlot(choice.getId());
        } else if (field.startsWith("stack")) {
            // getValue returns -1 when the dialog is cancelled.
            int value = new PickStackDialog(this, STACK_CHOICES, field).getValue();
            if (value == -1) return;
            if (field.equals("stack")) item.setStacknr(value); else item.setStackps(value);
        } else {
            // Capacity fields only exist on some items; for the rest both capacity actions do
            // nothing.
            if (!item.hasCapacity()) return;
            String text = JOptionPane.showInputDialog(this, "New " + field + ":", "");
            if (text == null) return;
            float value;
            try {
                // Trimming lets input with surrounding spaces, such as " 12.5 ", parse.
                value = Float.parseFloat(text.trim());
            } catch (NumberFormatException e) {
                jTextArea1.append("Not a number: \"" + text + "\"\n");
                return;
            }
            if (field.equals("capacity")) item.setCapacity(value); else item.setMaxCapacity(value);
        }
        // The parent node holds the container number and the node's index under it is the item's
        // position in that container, which is the pair modifyInventoryItem takes; nodeChanged
        // then redraws the label, which can change with the type.
        handler.modifyInventoryItem((Integer) ((DefaultMutableTreeNode) node.getParent()).getUserObject(), node.getParent().getIndex(node), item);
        ((DefaultTreeModel) jTree1.getModel()).nodeChanged(node);
        showDetails();
    }

    private void showDetails() {
        DefaultMutableTreeNode node = selectedItemNode();
        if (node == null) {
            jTextArea2.setText("");
            return;
        }
        InventoryGeneric item = (InventoryGeneric) node.getUserObject();
        // The slot name depends on both the slot number and the backpack flag.
        String text = "Name: " + item + "\nType id: " + item.getType()
                + "\nSlot: " + SAVHandler.getSlotName(item.getSlot(), item.getInBackpack())
                + "\nStack: " + item.getStacknr() + "\nStack position: " + item.getStackps()
                + "\nOffset: " + item.getOffset();
        // Capacity lines appear only for items that have capacity fields.
        if (item.hasCapacity())
            text += "\nCapacity: " + item.getCapacity() + "\nMax capacity: " + item.getMaxCapacity();
        jTextArea2.setText(text);
    }

    public static void main(String[] args) {
        // The frame is built and shown on the event dispatch thread.
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                try {
                    new Main().setVisible(true);
                } catch (IOException e) {
                    // Any IOException from building the frame ends the program with status -1.
                    e.printStackTrace(System.err); System.exit(-1);
                }
            }
        });
    }

    // Variables declaration
        private javax.swing.JMenu jMenu1;
        private javax.swing.JMenu jMenu2;
        private javax.swing.JMenu jMenu3;
        private javax.swing.JMenuBar jMenuBar1;
        private javax.swing.JMenuItem jMenuItemLock;
        /**
         * jTextArea1 is the log, jTextArea2 the details of the selected item.
         */
        private javax.swing.JTextArea jTextArea1;
        private javax.swing.JTextArea jTextArea2;
        private javax.swing.JTree jTree1;
        // End of variables declaration
}
