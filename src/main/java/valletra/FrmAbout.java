/*
 * Shows a small always-on-top window with three text labels and a Close button near the centre of
 * the screen. The constructor computes the position first, then initComponents builds and packs
 * the layout. Closing by the window control or by the button only hides the frame, so a caller can
 * show the same instance again.
 */
package valletra;

import java.awt.Dimension;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;

public class FrmAbout extends javax.swing.JFrame {

    public FrmAbout() {
        // The title given here is replaced by the setTitle call in initComponents.
        super("About");
        
        Dimension windowSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        int dx = (int)windowSize.getWidth();
        int dy = (int)windowSize.getHeight();
        int clientWidth = 215;
        int clientHeight = 117;
        
        // Subtracts half the client size from the screen centre using integer division; for
        // example, a 1920 by 1080 screen gives x = 960 - 107 = 853 and y = 540 - 58 = 482.
        this.setBounds((dx/2)-(clientWidth/2),(dy/2)-(clientHeight/2),clientWidth,clientHeight);
        
        // Runs after setBounds, and the pack() call inside replaces the size with the layout's
        // preferred size while keeping the computed top-left corner.
        initComponents();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
                jLabel1 = new javax.swing.JLabel();
                jLabel1.setText("InvEdit 0.2e");
                jLabel2 = new javax.swing.JLabel();
                jLabel3 = new javax.swing.JLabel();
                jButton1 = new javax.swing.JButton();
                
                // Hides rather than disposes, matching the Close button, so the frame and its
                // components persist between showings.
                setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
                setTitle("About InvEdit");
                setAlwaysOnTop(true);
                setResizable(false);
                jLabel2.setText("By Alex Sample");
                jLabel3.setText("E-Mail: contact@mail.example");
                jButton1.setMnemonic('c');
                jButton1.setText("Close");
                jButton1.setAlignmentX(0.5F);
                jButton1.setMargin(new java.awt.Insets(2, 2, 2, 2));
                jButton1.addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        jButton1ActionPerformed(evt);
                    }
                });
                
                GroupLayout layout = new GroupLayout(getContentPane());
                getContentPane().setLayout(layout);
                // The button's preferred width of 213 and unbounded maximum let it stretch across
                // the window; the labels share a non-resizable column in which only jLabel3 may
                // widen.
                layout.setHorizontalGroup(
                                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(jButton1, GroupLayout.DEFAULT_SIZE, 213, Short.MAX_VALUE)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                .addComponent(jLabel1)
                                .addComponent(jLabel2)
                                .addComponent(jLabel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))).addContainerGap())
                );
                // The button keeps a fixed height of 15, and the gap of at least 28 above it
                // absorbs any extra vertical space.
                layout.setVerticalGroup(
                                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jLabel1)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jLabel2)
                                .addGap(18, 18, 18)
                                .addComponent(jLabel3)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 28, Short.MAX_VALUE)
                                .addComponent(jButton1, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap())
                );
                pack();
    }//GEN-END:initComponents

    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton1ActionPerformed
        // Only hides the frame; nothing is released, so it can be made visible again.
        setVisible(false);
    }//GEN-LAST:event_jButton1ActionPerformed
    
    // Variables declaration//GEN-BEGIN:variables
        private javax.swing.JButton jButton1;
        private javax.swing.JLabel jLabel1;
        private javax.swing.JLabel jLabel2;
        private javax.swing.JLabel jLabel3;
        // End of variables declaration//GEN-END:variables
    
    
}
