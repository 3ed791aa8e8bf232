/*
 * Holds the static state shared by the user threads and the panel: the per-thread want and using
 * flags, the stop flag, the run's start time and accumulated use time, and a random source.
 * agregarTiempoDeUso adds a finished use and raises doEfi for the panel to consume.
 */
package test;

import java.util.Calendar;
import java.util.Random;

public class RecursoCompartido {
    static boolean T1QE = false; //T1QE=Thread 1 Quiere Entrar
    static boolean T2QE = false;
    static boolean T1EU = false; //T1EU=Thread 1 Esta Usando
    static boolean T2EU = false;
    static boolean fin = false;//para la finalizacion de los threads cuando la simulacion termina
    static Integer mNumeroCorrelativo = 1;

    //Variables para calcular la eficiencia total
    static Calendar mInicioDeSimulacion = Calendar.getInstance();
    static Long mTiempoDeUso = 0L;

    /**
     * Synchronized on the class, so the two threads' additions to the Long total do not
     * interleave.
     */
    public static synchronized void agregarTiempoDeUso(int pTiempoDeUso){
        mTiempoDeUso+=pTiempoDeUso;
        doEfi = true;        
    }
    //para generar numero aleatorios
    static Random r = new Random();
    static boolean doEfi = false;

    /**
     * Polar-method normal sample: pairs are redrawn until they fall inside the unit circle, then
     * the result is scaled to a standard deviation of 50 around pMedia and truncated to int.
     */
    public static int randNO(int pMedia) {
        float x1, x2, w, y1;

        do {
                x1 = (float) ( 2 * Math.random() - 1 );
                x2 = (float) ( 2 * Math.random() - 1 );
                w = x1*x1 + x2*x2;
        } while ( w >= 1 );

        w = (float) Math.sqrt( ( -2 * Math.log( w ) ) / w );
        y1 = x1 * w;
        //desviacion estandar fija de 50
        y1 *=50;
        y1 += pMedia;

        return (int) y1;
    }
}
