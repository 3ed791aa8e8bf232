package test;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;
import org.jfree.data.xy.XYSeriesCollection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class FrmMainTest {
    private frmMain frame;
    private MathFuncPanel panel;

    @Before
    public void abrir() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            frame = new frmMain();
            frame.setVisible(true);
        });
        panel = (MathFuncPanel) frame.getContentPane().getComponent(0);
    }

    @After
    public void cerrar() throws Exception {
        detener();
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    @Test
    public void lasTeclasDeLaVentanaLleganAlPanel() throws Exception {
        assertEquals(frame.getContentPane().getSize(), panel.getSize());
        tecla(KeyEvent.VK_S);
        tecla(KeyEvent.VK_S);
        assertTrue(panel.isRunning);
        long bucles = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().equals("DBPanel") && t.isAlive()).count();
        assertEquals(1, bucles);
    }

    @Test
    public void elAnilloMuestraElTurno() throws Exception {
        tecla(KeyEvent.VK_S);
        Dekker1.mTurno = 1;
        esperar(() -> arco(195).equals(Color.GREEN));
        assertEquals(Color.RED, arco(345));
        Dekker1.mTurno = 0;
        esperar(() -> arco(195).equals(Color.GRAY));
        assertEquals(Color.GRAY, arco(345));
    }

    @Test
    public void laTeclaPMuestraLasTresSeriesYSuCierreNoTerminaElPrograma() throws Exception {
        tecla(KeyEvent.VK_P);
        ChartPlotter plotter = null;
        for (Window w : Window.getWindows()) {
            if (w instanceof ChartPlotter && w.isShowing()) {
                plotter = (ChartPlotter) w;
            }
        }
        assertNotNull(plotter);
        XYSeriesCollection series = (XYSeriesCollection) ((ChartPanel) plotter.getContentPane())
                .getChart().getXYPlot().getDataset();
        assertSame(panel.mSerie1, series.getSeries("Simulado"));
        assertSame(panel.mSerie2, series.getSeries("Teorico"));
        assertSame(panel.mSerie3, series.getSeries("Modelo"));
        ChartPlotter cerrado = plotter;
        SwingUtilities.invokeAndWait(() -> cerrado.dispatchEvent(new WindowEvent(cerrado, WindowEvent.WINDOW_CLOSING)));
        assertFalse(plotter.isDisplayable());
        assertTrue(frame.isDisplayable());
    }

    private void detener() throws Exception {
        panel.parar();
        if (panel.usuarios != null) {
            liberar(panel.usuarios);
        }
    }

    /** Ends the given threads; one spinning for its turn does not sleep, so it is given its turn. */
    static void liberar(List<Dekker1> hilos) throws InterruptedException {
        for (Dekker1 h : hilos) {
            h.interrupt();
            h.join(500);
            if (h.isAlive()) {
                Dekker1.mTurno = h.getMiTurno();
                h.join(2000);
            }
        }
    }

    private void tecla(int codigo) throws Exception {
        SwingUtilities.invokeAndWait(() -> frame.dispatchEvent(new KeyEvent(frame, KeyEvent.KEY_PRESSED,
                System.currentTimeMillis(), 0, codigo, KeyEvent.CHAR_UNDEFINED)));
    }

    /** Colour the panel shows in the middle of the ring at the given angle. */
    private Color arco(double grados) {
        BufferedImage img = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
        try {
            SwingUtilities.invokeAndWait(() -> panel.paint(img.getGraphics()));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        double r = Math.min(img.getWidth(), img.getHeight()) * .4;
        int x = (int) (img.getWidth() / 2 + r * Math.cos(Math.toRadians(grados)));
        int y = (int) (img.getHeight() / 2 - r * Math.sin(Math.toRadians(grados)));
        return new Color(img.getRGB(x, y));
    }

    private static void esperar(BooleanSupplier condicion) throws InterruptedException {
        long fin = System.currentTimeMillis() + 10000;
        while (!condicion.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < fin);
            Thread.sleep(20);
        }
    }
}
