/*
 * Starts the program by creating and showing an frmMain window.
 */
package test;

public class Main {
    public Main() {
    }
    
    public static void main(String[] args) {
        frmMain f = new frmMain();
        f.setVisible(true);
    }
}
