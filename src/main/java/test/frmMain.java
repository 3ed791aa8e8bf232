/*
 * The program's main window: one MathFuncPanel fills it and receives the window's key presses.
 * Closing the window ends the program.
 */
package test;

import java.awt.BorderLayout;

import javax.swing.JFrame;

public class frmMain extends JFrame {
    private MathFuncPanel mPanel = new MathFuncPanel();

    public frmMain() {
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void jbInit() throws Exception {
        this.setTitle("Dekker");
        this.setSize(500, 500);
        this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        this.getContentPane().add(mPanel, BorderLayout.CENTER);
        this.addKeyListener(mPanel);
    }
}
