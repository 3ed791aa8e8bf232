/*
 * Drives the main window with synthetic key presses and checks the panel, the chart window, the
 * datos.txt results file and the worker threads. abrir builds and shows frmMain on the event
 * thread and takes the panel as the content pane's first component. cerrar stops drawing,
 * interrupts the current run's Dekker1 threads and disposes every window, so later tests find no
 * showing frames. Tests share the static fields of Dekker1 and RecursoCompartido and the datos.txt
 * file, which persists between tests. esperar polls a condition for up to 10 seconds, and arco
 * paints the panel off-screen and samples one pixel.
 */
package test;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class FrmMainTest {
    private frmMain frame;
    private MathFuncPanel panel;
    private final Path datos = Paths.get("datos.txt");

    @Before
    public void abrir() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            frame = new frmMain();
            frame.setVisible(true);
        });
        // Read after invokeAndWait returns, so the frame is fully built.
        panel = (MathFuncPanel) frame.getContentPane().getComponent(0);
    }

    @After
    public void cerrar() throws Exception {
        // Drawing is stopped and the workers released before disposal, so no thread keeps running
        // into the next test.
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
        // A second S must not start a second loop; counting live threads named "DBPanel" catches a
        // duplicate.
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
        // The drawing thread repaints about every 40 ms, so the colour is polled rather than read
        // once. With mTurno 1 the left arc at 195° is green and the right arc at 345° red; with
        // mTurno 0 both are gray.
        esperar(() -> arco(195).equals(Color.GREEN));
        assertEquals(Color.RED, arco(345));
        Dekker1.mTurno = 0;
        esperar(() -> arco(195).equals(Color.GRAY));
        assertEquals(Color.GRAY, arco(345));
    }

    @Test
    public void laTeclaCCambiaLosColores() throws Exception {
        tecla(KeyEvent.VK_S);
        Dekker1.mTurno = 1;
        esperar(() -> arco(195).equals(Color.GREEN));
        tecla(KeyEvent.VK_C);
        // getRandColor never gives 255 in a channel, so never pure green or red
        esperar(() -> !arco(195).equals(Color.GREEN));
        assertNotEquals(Color.RED, arco(345));
    }

    @Test
    public void laTeclaPMuestraLasTresSeriesYSuCierreNoTerminaElPrograma() throws Exception {
        tecla(KeyEvent.VK_P);
        ChartPlotter plotter = null;
        for (Window w : Window.getWindows()) {
            // isShowing skips plotters that earlier tests disposed but Window.getWindows still
            // lists.
            if (w instanceof ChartPlotter && w.isShowing()) {
                plotter = (ChartPlotter) w;
            }
        }
        assertNotNull(plotter);
        XYSeriesCollection series = (XYSeriesCollection) ((ChartPanel) plotter.getContentPane())
                .getChart().getXYPlot().getDataset();
        // assertSame requires the chart to hold the panel's own series objects, so points added
        // later appear without a new dataset.
        assertSame(panel.mSerie1, series.getSeries("Simulado"));
        assertSame(panel.mSerie2, series.getSeries("Teorico"));
        assertSame(panel.mSerie3, series.getSeries("Modelo"));
        ChartPlotter cerrado = plotter;
        // WINDOW_CLOSING triggers the default close operation; DISPOSE_ON_CLOSE must leave the
        // main frame displayable, whereas EXIT_ON_CLOSE would end the JVM.
        SwingUtilities.invokeAndWait(() -> cerrado.dispatchEvent(new WindowEvent(cerrado, WindowEvent.WINDOW_CLOSING)));
        assertFalse(plotter.isDisplayable());
        assertTrue(frame.isDisplayable());
    }

    @Test
    public void cadaModoGuardaUnPuntoConSusTiempos() throws Exception {
        int[] t = barrer(KeyEvent.VK_1);
        assertArrayEquals(new int[] {50, 100}, t);
        // Worked check: times 50 and 100 give a loss of (100 − 50) / 150 = 1/3, so the theoretical
        // value is 100 × 2/3 = 66.67, at x 100.
        comprobarPunto(0, 100, 66.67, 76.09);
        esperar(() -> panel.mSerie1.getItemCount() == 2);
        // The second point sits at x 101, so each point advances mVarUso by one.
        assertEquals(101.0, panel.mSerie1.getX(1).doubleValue(), 0);
        detener();

        t = barrer(KeyEvent.VK_2);
        assertArrayEquals(new int[] {100, 50}, t);
        // Times 100 and 50 give a negative loss, clamped to 0, so the theoretical value is 100.
        comprobarPunto(0, 100, 100, 99.47);
        detener();

        t = barrer(KeyEvent.VK_3);
        // Mode 3 draws each time in [50, 150), so the expected values are recomputed from the line
        // actually written.
        assertTrue(t[0] >= 50 && t[0] < 150 && t[1] >= 50 && t[1] < 150);
        double perdida = Math.max(0, (t[1] - t[0]) / (double) (t[0] + t[1]));
        // Here x is t0 + t1, and the model is the linear form b0 + b1·t0 + b2·t1 using the panel's
        // own coefficients.
        comprobarPunto(0, t[0] + t[1], 100 * (1 - perdida), panel.b0 + panel.b1 * t[0] + panel.b2 * t[1]);
    }

    @Test
    public void laQuintaTeclaFGuardaUnPunto() throws Exception {
        tecla(KeyEvent.VK_1);
        // The first run's threads are kept so that their ending can be checked after the mode key.
        List<Dekker1> anteriores = panel.usuarios;
        for (int i = 0; i < 3; i++) {
            tecla(KeyEvent.VK_F);
        }
        // a mode key mid-run ends that run's threads and counts the checks from zero
        tecla(KeyEvent.VK_2);
        comprobarTerminados(anteriores);
        for (int i = 0; i < 4; i++) {
            tecla(KeyEvent.VK_F);
        }
        // Four F presses after the mode change add no point; the fifth adds one.
        assertEquals(0, panel.mSerie1.getItemCount());
        tecla(KeyEvent.VK_F);
        assertEquals(1, panel.mSerie1.getItemCount());
    }

    @Test
    public void laTeclaXDetieneElDibujoYLosHilos() throws Exception {
        // before any sweep
        tecla(KeyEvent.VK_X);
        tecla(KeyEvent.VK_S);
        tecla(KeyEvent.VK_1);
        // right after a point the drawing thread is about to start the next run
        esperar(() -> panel.mSerie1.getItemCount() == 1);
        tecla(KeyEvent.VK_X);
        assertFalse(panel.isRunning);
        // thread 2 of the run just started was waiting for its turn
        comprobarTerminados(panel.usuarios);
        // After a 300 ms settle, mTiempoDeUso must not grow for 1.5 s, so no worker is still using
        // the resource.
        Thread.sleep(300);
        long uso = RecursoCompartido.mTiempoDeUso;
        Thread.sleep(1500);
        assertEquals(uso, (long) RecursoCompartido.mTiempoDeUso);
    }

    @Test
    public void trasXElDibujoNoCuentaUnUsoDeLaCorridaParada() throws Exception {
        tecla(KeyEvent.VK_1);
        for (int i = 0; i < 4; i++) {
            tecla(KeyEvent.VK_F);
        }
        // Waits for doEfi before X. After S restarts drawing, no point from the stopped run may
        // appear within 300 ms.
        esperar(() -> RecursoCompartido.doEfi);
        tecla(KeyEvent.VK_X);
        tecla(KeyEvent.VK_S);
        Thread.sleep(300);
        assertEquals(0, panel.mSerie1.getItemCount());
    }

    /** Starts the display and a sweep from mVarUso 100; returns the first line's times. */
    private int[] barrer(int modo) throws Exception {
        // datos.txt keeps lines from earlier tests, so the lines already present are counted and
        // this sweep's line is found at that index.
        int antes = Files.exists(datos) ? Files.readAllLines(datos).size() : 0;
        tecla(KeyEvent.VK_S);
        // Set after S but before the mode key, so the sweep starts at 100.
        panel.mVarUso = 100;
        tecla(modo);
        // printEfi adds to mSerie3 last
        esperar(() -> panel.mSerie3.getItemCount() > 0);
        // The first two comma-separated fields of the line are the run's two times.
        String[] linea = Files.readAllLines(datos).get(antes).split(",");
        return new int[] {Integer.parseInt(linea[0]), Integer.parseInt(linea[1])};
    }

    private void comprobarPunto(int i, double x, double teorico, double modelo) {
        for (XYSeries s : new XYSeries[] {panel.mSerie1, panel.mSerie2, panel.mSerie3}) {
            // All three series must share the same x for point i, matched exactly.
            assertEquals(x, s.getX(i).doubleValue(), 0);
        }
        assertEquals(teorico, panel.mSerie2.getY(i).doubleValue(), 0.01);
        assertEquals(modelo, panel.mSerie3.getY(i).doubleValue(), 0.01);
    }

    private void detener() throws Exception {
        // parar joins the drawing thread before the workers are interrupted.
        panel.parar();
        liberar(panel.usuarios);
    }

    /**
     * Package-visible and static so Dekker1Test reuses it. Each thread gets an interrupt and up to
     * 2 s to end; no failure is raised if it outlives that.
     */
    static void liberar(List<Dekker1> hilos) throws InterruptedException {
        for (Dekker1 h : hilos) {
            h.interrupt();
            h.join(2000);
        }
    }

    /**
     * There is no interrupt here: each thread must end on its own within 1 s.
     */
    private static void comprobarTerminados(List<Dekker1> hilos) throws InterruptedException {
        for (Dekker1 h : hilos) {
            h.join(1000);
            assertFalse(h.isAlive());
        }
    }

    private void tecla(int codigo) throws Exception {
        // The event goes to the frame, not the panel, so the frame's key listener must forward it.
        // invokeAndWait lets the handler finish before the test goes on.
        SwingUtilities.invokeAndWait(() -> frame.dispatchEvent(new KeyEvent(frame, KeyEvent.KEY_PRESSED,
                System.currentTimeMillis(), 0, codigo, KeyEvent.CHAR_UNDEFINED)));
    }

    /** Colour the panel shows in the middle of the ring at the given angle. */
    private Color arco(double grados) {
        BufferedImage img = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
        try {
            // Painting on the event thread into a fresh image captures what the panel shows at
            // that moment.
            SwingUtilities.invokeAndWait(() -> panel.paint(img.getGraphics()));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // A radius of 0.4 times the smaller side is taken as the ring's middle. Because screen y
        // grows downward, the sine is subtracted; for example, 195° lands left of and slightly
        // below the centre.
        double r = Math.min(img.getWidth(), img.getHeight()) * .4;
        int x = (int) (img.getWidth() / 2 + r * Math.cos(Math.toRadians(grados)));
        int y = (int) (img.getHeight() / 2 - r * Math.sin(Math.toRadians(grados)));
        return new Color(img.getRGB(x, y));
    }

    private static void esperar(BooleanSupplier condicion) throws InterruptedException {
        // The loop polls every 20 ms and fails with "timed out" after 10 s.
        long fin = System.currentTimeMillis() + 10000;
        while (!condicion.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < fin);
            Thread.sleep(20);
        }
    }
}
