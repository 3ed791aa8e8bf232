/*
 * Two tests of Dekker1 and RecursoCompartido. The first runs two Dekker1 threads with turns 1 and
 * 2 and polls the shared flags until at least 200 units of use are recorded, failing if T1EU and
 * T2EU are ever both set. The second draws 20000 values from randNO and checks their mean and
 * spread.
 */
package test;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class Dekker1Test {

    @Test
    public void dosHilosSeTurnanElRecurso() throws Exception {
        // set up as MathFuncPanel.simular does
        RecursoCompartido.fin = false;
        // These are static fields shared with the GUI tests, so each is reset before any thread
        // starts; stale values would carry over from an earlier run.
        RecursoCompartido.mTiempoDeUso = 0L;
        RecursoCompartido.T1EU = false;
        RecursoCompartido.T2EU = false;
        Dekker1.mTurno = 1;
        Dekker1.mNumeroTotalDeThreads = 0;
        List<Dekker1> hilos = Arrays.asList(new Dekker1(), new Dekker1());
        for (int i = 0; i < 2; i++) {
            hilos.get(i).setMiTurno(i + 1);
            hilos.get(i).setTiempoMaximoDeUso(20);
            hilos.get(i).setTiempoMaximoEntreUsos(20);
            hilos.get(i).start();
        }
        long fin = System.currentTimeMillis() + 5000;
        // The 5-second deadline stops the loop if the threads stall; the assertion after the loop
        // then reports that case.
        while (RecursoCompartido.mTiempoDeUso < 200 && System.currentTimeMillis() < fin) {
            assertFalse(RecursoCompartido.T1EU && RecursoCompartido.T2EU);
            Thread.sleep(1);
        }
        // Interrupts and joins both threads so they do not outlive the test.
        FrmMainTest.liberar(hilos);
        assertTrue(RecursoCompartido.mTiempoDeUso >= 200);
    }

    @Test
    public void randNOSeReparteAlrededorDeLaMedia() {
        int n = 20000;
        double suma = 0, cuadrados = 0;
        for (int i = 0; i < n; i++) {
            int v = RecursoCompartido.randNO(500);
            suma += v;
            cuadrados += (double) v * v;
        }
        double media = suma / n;
        // Population standard deviation as sqrt(E[v²] − mean²); with argument 500 it should come
        // out near 50, within 3.
        double desviacion = Math.sqrt(cuadrados / n - media * media);
        assertEquals(500, media, 3);
        assertEquals(50, desviacion, 3);
    }
}
