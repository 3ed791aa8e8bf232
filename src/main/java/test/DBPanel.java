/*
 * Double-buffered panel: subclasses draw into bufferG, an off-screen image the panel's size, and a
 * drawing thread started by iniciar calls actualizarEstado and dibujarBuffer, then repaints the
 * panel from the image, until parar clears isRunning.
 */
package test;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

public abstract class DBPanel extends JPanel implements Runnable {
    protected Graphics bufferG;
    protected volatile boolean isRunning = false;
    private BufferedImage buffer;
    private Thread hilo;
    //milisegundos entre cuadros
    private int pausa = 40;

    public abstract void actualizarEstado();

    public abstract void dibujarBuffer();

    public void iniciar() {
        isRunning = true;
        hilo = new Thread(this, "DBPanel");
        hilo.start();
    }

    //espera a que el hilo de dibujo termine lo que estaba haciendo
    public void parar() {
        isRunning = false;
        try {
            if (hilo != null) {
                hilo.join();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void run() {
        while (isRunning) {
            crearBuffer();
            actualizarEstado();
            dibujarBuffer();
            repaint();
            try {
                Thread.sleep(pausa);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    //el buffer se crea de nuevo cuando cambia el tamanio del panel
    private void crearBuffer() {
        int ancho = Math.max(1, getWidth());
        int alto = Math.max(1, getHeight());
        if (buffer == null || buffer.getWidth() != ancho || buffer.getHeight() != alto) {
            BufferedImage nuevo = new BufferedImage(ancho, alto, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = nuevo.createGraphics();
            // clearRect clears to the panel's background, the colour of the ring's hole.
            g.setBackground(getBackground());
            bufferG = g;
            buffer = nuevo;
        }
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (buffer != null) {
            g.drawImage(buffer, 0, 0, null);
        }
    }
}
