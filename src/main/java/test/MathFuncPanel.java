/*
 * Draws the state of two competing threads as a ring and an inner disc whose colors follow the
 * shared flags. It also runs repeated simulations that compare measured resource use against two
 * formulas and a linear model. Keys 1–3 pick which timing is swept, reset the series and start two
 * Dekker1 threads; each finished use raises doEfi, which dibujarBuffer turns into a printEfi call.
 * Every fifth such call records a point, appends it to datos.txt, stops the threads, waits a
 * second and starts the next run with mVarUso one higher. Key P plots the three series.
 */
package test;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.LinkedList;

import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.RefineryUtilities;

public class MathFuncPanel extends DBPanel implements KeyListener {

    /**
     * Radii are recomputed from the panel size on every draw, so these starting values are
     * replaced on the first paint.
     */
    private int mC2RE = 60;
    private int mC1RE = 100;
    private int mC1RI = 70;
    //bola gris pequenia-thread q
    //bola gris grande-thread si
    //pallaso- estado actual
    private Color mColorC1 = Color.GREEN;
    /**
     * mColorC1 above marks a set flag or the current turn, this one a cleared flag, and mColorC3
     * the no-turn state.
     */
    private Color mColorC2 = Color.RED;
    private Color mColorC3 = Color.GRAY;
    XYSeries mSerie1 = new XYSeries("Simulado");
    XYSeries mSerie2 = new XYSeries("Teorico");
    XYSeries mSerie3 = new XYSeries("Modelo");
    /**
     * Swept value: it becomes the time between uses in mode 1 or the use time in mode 2, and it
     * grows by one per run. It is never reset, so a later mode continues from where the previous
     * run left it.
     */
    int mVarUso = 50;
    //listas para guardar la informacion que se genero
    LinkedList<Double> serie1x = new LinkedList<Double>();
    LinkedList<Double> serie1y = new LinkedList<Double>();
    LinkedList<Double> serie2x = new LinkedList<Double>();
    LinkedList<Double> serie2y = new LinkedList<Double>();

    /**
     * Stays 0 until a key picks 1, 2 or 3; with 0, simular leaves both times unchanged.
     */
    private int modo = 0;
    private int tiempoDeUsoUsuario = 50;
    private int tiempoEntreUsosUsuario = 50;
    //los siguientes son los coeficientes utilizados para el modelo estadistico
    double b0 = 82.18278623;
    double b1 = 0.27108816;
    double b2 = -0.19649245;
  
    public MathFuncPanel() {
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void jbInit() throws Exception {
        this.setLayout(null);
    }

    public void keyTyped(KeyEvent e) {
    }

    //el panel no actualiza estado propio
    @Override
    public void actualizarEstado() {
    }

    @Override
    public void dibujarBuffer() {
        //limpiar el buffer
        int ancho = this.getWidth();
        int alto = this.getHeight();
        int menor;
        if (ancho < alto) {
            menor = ancho;
        } else {
            menor = alto;
        }
        // The ring's outer and inner radii and the disc radius are fractions of the smaller side;
        // for example, a 400x300 panel gives 135, 105 and 90 pixels.
        mC1RE = (int) (menor * .45);
        mC1RI = (int) (menor * .35);
        mC2RE = (int) (menor * .3);

        bufferG.clearRect(0, 0, ancho, alto);
        //c1 --safe base
        int centroX = ancho / 2;
        int centroY = alto / 2;
        int posx = centroX - mC1RE;
        int posy = centroY - mC1RE;
        Color C1 = Color.RED;
        Color C2 = Color.RED;
        Color C3 = Color.RED;
        Color C4 = Color.RED;
        Color C5 = Color.RED;
        Color C6 = Color.RED;

        // The upper arc shows turn 1 and the lower arc turn 2: green for the thread holding the
        // turn, red for the other, and both gray when mTurno is 0.
        if (Dekker1.mTurno == 0) {
            C1 = mColorC3;
            C2 = mColorC3;
        } else if (Dekker1.mTurno == 1) {
            C1 = mColorC1;
            C2 = mColorC2;
        } else if (Dekker1.mTurno == 2) {
            C2 = mColorC1;
            C1 = mColorC2;
        }
        // Each flag maps to green when true and red when false.
        if (RecursoCompartido.T1QE) {
            C3 = mColorC1;
        } else {
            C3 = mColorC2;
        }
        if (RecursoCompartido.T2QE) {
            C4 = mColorC1;
        } else {
            C4 = mColorC2;
        }
        if (RecursoCompartido.T1EU) {
            C5 = mColorC1;
        } else {
            C5 = mColorC2;
        }
        if (RecursoCompartido.T2EU) {
            C6 = mColorC1;
        } else {
            C6 = mColorC2;
        }
        //arco superior
        bufferG.setColor(C1);
        // Arcs use degrees counterclockwise from three o'clock: the turn arcs span 165–225 and
        // 315–375, and the small want-flag arcs 135–160 and 20–45.
        bufferG.fillArc(posx, posy, 2 * mC1RE, 2 * mC1RE, 165, 60);
        //flecha
        bufferG.setColor(C3);
        bufferG.fillArc(posx, posy, 2 * mC1RE, 2 * mC1RE, 135, 25);
        //arco inferior
        bufferG.setColor(C2);
        bufferG.fillArc(posx, posy, 2 * mC1RE, 2 * mC1RE, 315, 60);
        //flecha
        bufferG.setColor(C4);
        bufferG.fillArc(posx, posy, 2 * mC1RE, 2 * mC1RE, 20, 25);

        //c1--
        //hueco
        bufferG.setColor(this.getBackground());
        // Filling the inner circle with the background color turns the filled arcs into a ring.
        posx = centroX - mC1RI;
        posy = centroY - mC1RI;
        bufferG.fillOval(posx, posy, 2 * mC1RI, 2 * mC1RI);
        //c2
        posx = centroX - mC2RE;
        posy = centroY - mC2RE;

        //lado izquierdo
        bufferG.setColor(C5);
        // The left half shows T1EU and the right half T2EU; the 2-pixel shifts leave a gap between
        // them.
        bufferG.fillArc(posx - 2, posy, 2 * mC2RE, 2 * mC2RE, 90, 180);

        //lado derecho
        bufferG.setColor(C6);
        bufferG.fillArc(posx + 2, posy, 2 * mC2RE, 2 * mC2RE, 270, 180);

        // The flag raised by agregarTiempoDeUso is consumed here. Efficiency is therefore checked
        // on the drawing thread once per frame that sees a new use, not once per use.
        if (RecursoCompartido.doEfi) {
            printEfi();
            RecursoCompartido.doEfi = false;
        }
    }

    private void iniciarFunc() {
        // Returns early when isRunning is set, so a second S press does not call iniciar again.
        if (isRunning) {
            return;
        }
        iniciar();
    }

    public Color getRandColor() {
        int r = (int) (Math.random() * 255.0);
        int g = (int) (Math.random() * 255.0);
        int b = (int) (Math.random() * 255.0);
        return new Color(r, g, b);
    }

    void cambiarColores() {
        mColorC1 = getRandColor();
        mColorC2 = getRandColor();
        mColorC3 = getRandColor();
    }
    //hilos
    LinkedList<Dekker1> usuarios = new LinkedList<Dekker1>();
    private int tiempoDeUso = 0;
    private int tiempoEntreUsos = 0;
    private boolean save = false;

    /**
     * Stops the threads of the previous run, resets the shared counters and the turn, then builds
     * and starts two threads with the times chosen by modo. The instance count is zeroed first, so
     * the two constructors bring it to exactly 2.
     */
    public void simular() {
        terminarSimulacion();
        save = false;
        RecursoCompartido.fin = false;
        RecursoCompartido.mNumeroCorrelativo = 1;
        RecursoCompartido.mTiempoDeUso = 0L;
        Dekker1.mTurno = 1;
        Dekker1.mNumeroTotalDeThreads = 0;
        usuarios = new LinkedList<Dekker1>();
        //Aqui se especifica el numero de procesos
        int numeroDeProcesos = 2;
        // These give mode 3 times drawn uniformly from 50 to 149 ms.
        int t1 = 50 + RecursoCompartido.r.nextInt(100);
        int t2 = 50 + RecursoCompartido.r.nextInt(100);
        if (modo == 1) {
            tiempoDeUso = tiempoDeUsoUsuario;
            tiempoEntreUsos = mVarUso;
        } else if (modo == 2) {
            tiempoDeUso = mVarUso;
            tiempoEntreUsos = tiempoEntreUsosUsuario;
        } else if (modo == 3) {
            tiempoDeUso = t1;
            tiempoEntreUsos = t2;
        }
        mVarUso++;
        // Start time used as the elapsed-time base in printEfi.
        RecursoCompartido.mInicioDeSimulacion = Calendar.getInstance();
        for (int i = 0; i < numeroDeProcesos; i++) {
            Dekker1 temp = new Dekker1();
            temp.setMiTurno(i + 1);
            temp.setTiempoMaximoEntreUsos(tiempoEntreUsos);
            temp.setTiempoMaximoDeUso(tiempoDeUso);
            usuarios.add(temp);
            temp.start();            
        }
    }
    int efiTimes = 0;
    //muestra la eficiencia actual
    void printEfi() {
        // Only every fifth call records a point; the other calls just compute efficiency.
        efiTimes++;
        if (efiTimes == 5) {
            save = true;
            efiTimes = 0;
            System.out.println("Guardando---------------");
            System.out.println("Tiempo de Uso " + tiempoDeUso);
            System.out.println("Tiempo entre Usos " + tiempoEntreUsos);
        }
        Calendar now = Calendar.getInstance();
        long tiempoTotal = now.getTimeInMillis() - RecursoCompartido.mInicioDeSimulacion.getTimeInMillis();
        // Measured efficiency is the summed use time of both threads divided by elapsed wall time;
        // for example, 2000 ms of use in 4000 ms gives 50.
        Double eficiencia = RecursoCompartido.mTiempoDeUso / (double) tiempoTotal * 100;
        if (save) {
            System.out.println("tiempo total " + tiempoTotal);
            System.out.println("tiempo de uso " + RecursoCompartido.mTiempoDeUso);
            System.out.println("Correlativo " + RecursoCompartido.mNumeroCorrelativo);
            try {
                try {
                    // Lines are appended as use,between,efficiency, so runs accumulate in the file
                    // across program starts.
                    PrintWriter out = new PrintWriter(new FileOutputStream("datos.txt", true));
                    out.println(tiempoDeUso + "," + tiempoEntreUsos + "," + eficiencia);
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The x value is the swept time in modes 1 and 2, and the sum of both times in
                // mode 3.
                if (modo == 1) {
                    //caso 1              
                    serie1x.add((double) tiempoEntreUsos);
                    serie2x.add((double) tiempoEntreUsos);
                    mSerie1.add(tiempoEntreUsos, eficiencia);
                } else if (modo == 2) {
                    //caso 2
                    serie1x.add((double) tiempoDeUso);
                    serie2x.add((double) tiempoDeUso);
                    mSerie1.add(tiempoDeUso, eficiencia);
                } else if (modo == 3) {
                    //caso 3
                    serie1x.add((double) tiempoEntreUsos);
                    serie2x.add((double) tiempoDeUso);
                    serie2y.add(eficiencia);
                    mSerie1.add(tiempoEntreUsos + tiempoDeUso, eficiencia);
                }
                serie1y.add(eficiencia);
                System.out.println("eficiencia simulada " + eficiencia);
                //efi teorica
                int duracion = tiempoDeUso + tiempoEntreUsos;
                double numVeces = (double) 1000 / duracion;
                numVeces *= 2;
                double duracionEfectiva = tiempoDeUso * numVeces;
                if (duracionEfectiva > 1000) {
                    duracionEfectiva = 1000;
                }

                eficiencia = duracionEfectiva / 10.0;
                if (modo != 3) {
                    serie2y.add(eficiencia);
                }
                System.out.println("Eficiencia Teorica " + eficiencia);

                // Second formula counts only the wait beyond the use time as lost. For example,
                // use 50 and wait 150 lose 100 of 200, giving 50, and a wait shorter than the use
                // gives 100. Only this value goes into mSerie2.
                double desperdicio = tiempoEntreUsos - tiempoDeUso;
                double efi2 = desperdicio / duracion;
                if (efi2 < 0) {
                    efi2 = 0;
                }

                System.out.println("Eficiencia Teorica 2 " + 100 * (1 - efi2));
                eficiencia = (100 * (1 - efi2));

                // Linear model from the fitted coefficients, plotted as the third series on the
                // same x axis.
                double efiModelo = b0 + b1 * tiempoDeUso + b2 * tiempoEntreUsos;
                // a*x + b*y + c  = z
                // b0 + b1*usuario + b2*espera

                if (modo == 1) {
                    mSerie2.add(tiempoEntreUsos, eficiencia);
                    mSerie3.add(tiempoEntreUsos, efiModelo);
                } else if (modo == 2) {
                    mSerie2.add(tiempoDeUso, eficiencia);
                    mSerie3.add(tiempoDeUso, efiModelo);
                } else if (modo == 3) {
                    mSerie2.add(tiempoEntreUsos + tiempoDeUso, eficiencia);
                    mSerie3.add(tiempoEntreUsos + tiempoDeUso, efiModelo);
                }
            } catch (Exception e) {
            }
            // Stops the current threads, pauses the caller for a second, then starts the next run
            // with the updated mVarUso.
            terminarSimulacion();
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            save = false;
            simular();
        }
    }

    void terminarSimulacion() {
        // Interrupting ends each thread in a sleep or while it waits for its turn. A use they
        // signalled and the display has not counted is dropped, so a restarted display skips it.
        for (Dekker1 p : usuarios) {
            p.interrupt();
        }
        RecursoCompartido.doEfi = false;
    }

    void doPlot() {
        // The chart is built from the current series objects, so it shows the points recorded so
        // far.
        XYSeriesCollection dataset = new XYSeriesCollection();
        dataset.addSeries(mSerie1);
        dataset.addSeries(mSerie2);
        dataset.addSeries(mSerie3);
        ChartPlotter p = new ChartPlotter("Plotter", dataset);
        p.setDataSet(dataset);
        p.pack();
        RefineryUtilities.centerFrameOnScreen(p);
        p.setVisible(true);
    }

    public void keyPressed(KeyEvent e) {
        switch (e.getKeyCode()) {
            case KeyEvent.VK_S:
                iniciarFunc();
                break;
            case KeyEvent.VK_C:
                cambiarColores();
                break;
            case KeyEvent.VK_P:
                doPlot();
                break;
            // Each mode key clears the series and the count of checks before starting, so points
            // from different modes are not mixed.
            case KeyEvent.VK_1:
                modo = 1;
                preInit();
                simular();
                break;
            case KeyEvent.VK_2:
                modo = 2;
                preInit();
                simular();
                break;
            case KeyEvent.VK_3:
                modo = 3;
                preInit();
                simular();
                break;
            case KeyEvent.VK_F:
                printEfi();
                break;
            case KeyEvent.VK_X:
                // The drawing loop ends first, so a run it was starting is interrupted too.
                parar();
                terminarSimulacion();
            default:
                break;
        }
    }

    private void preInit() {
        // Fresh series objects are created rather than cleared, so a chart that is already open
        // keeps its earlier data.
        mSerie1 = new XYSeries("Simulado");
        mSerie2 = new XYSeries("Teorico");
        mSerie3 = new XYSeries("Modelo");
        serie1x.clear();
        serie1y.clear();
        serie2x.clear();
        serie2y.clear();
        efiTimes = 0;
    }

    public void keyReleased(KeyEvent e) {
    }
}
