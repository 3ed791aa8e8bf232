/*
 * Runs one simulated user thread that repeatedly announces it wants the shared resource, spins
 * until the static turn counter equals its own number, holds the resource for its use time, then
 * passes the turn on and waits before asking again. The want and using flags for turns 1 and 2
 * live in RecursoCompartido, where the panel reads them to draw the state, and each use adds its
 * time to the shared total. The turn and both times should be set before start so the first pass
 * uses them.
 */
package test;

public class Dekker1 extends Thread{
    /**
     * Number of the thread allowed to use the resource; 0 means none, and values run from 1 to
     * mNumeroTotalDeThreads, then wrap back to 1.
     */
    static volatile Integer mTurno = 0;
    /**
     * Counts constructed instances; the turn rotation wraps at this value, so it must be zeroed
     * before a new set of threads is built.
     */
    static Integer mNumeroTotalDeThreads = 0;
    private Integer mTiempoMaximoEntreUsos = 1000;
    private Integer mTiempoMaximoDeUso = 1000;
    /**
     * 1 or 2 selects which pair of flags this thread sets; any other value sets no flag.
     */
    private Integer mMiTurno = 0;
    
    public Dekker1() {
        mNumeroTotalDeThreads++;    
    }
    
    public void run() {
        try{
        // Repeats until fin is set, or until an interrupt ends run: during a sleep it throws to the
        // catch below, and while waiting for the turn it returns.
        while(!(RecursoCompartido.fin)){           
            //Entry Section
            if(mMiTurno==1)
            RecursoCompartido.T1QE = true;
            else if(mMiTurno == 2)
            RecursoCompartido.T2QE = true;
            
            while (!(mTurno.equals(mMiTurno)))
                if (isInterrupted() || RecursoCompartido.fin) return;
            // The using flag is raised only once the turn is ours.
            if(mMiTurno==1)
            RecursoCompartido.T1EU = true;
            else if(mMiTurno == 2)
            RecursoCompartido.T2EU = true;
            
            /**************************************************************
             * *************************************************************
             * AREA CRITICA PROTEGIDA
             * *************************************************************
             */
            //duerme el tiempo de uso indicado
            {                
                //aumentar el numero correlativo
                RecursoCompartido.mNumeroCorrelativo++;
                // The whole use time is slept, and exactly that amount is added to the shared
                // total.
                int intervalo = mTiempoMaximoDeUso;
                Thread.sleep(intervalo);
                //se agrega el tiempo de uso del thread al total
                RecursoCompartido.agregarTiempoDeUso(intervalo);
                
                // Both flags drop here, before the turn is handed to the next thread.
                if(mMiTurno==1){
                        RecursoCompartido.T1EU = false;
                        RecursoCompartido.T1QE = false;
                }
                else if(mMiTurno == 2){
                        RecursoCompartido.T2EU = false;
                        RecursoCompartido.T2QE = false;
                }
            }
            /**************************************************************
             * *************************************************************
             * FIN AREA CRITICA PROTEGIDA
             * *************************************************************
             */            
            //Exit Section
            if(mTurno<mNumeroTotalDeThreads)
                mTurno++;
            else
                mTurno = 1;
            
            // By this point the turn has moved on: with two threads, 1 goes to 2 and 2 wraps back
            // to 1. The pause before the next request is the full time between uses.
            if(mMiTurno==1)
                RecursoCompartido.T1QE = false;
            else if(mMiTurno == 2)
                RecursoCompartido.T2QE = false;

            // An interrupt sent by terminarSimulacion lands in one of the two sleeps, or in the wait
            // for the turn, and ends the loop.
            Thread.sleep(mTiempoMaximoEntreUsos);
        }
        }catch(Exception e){
            
        }
            
    }
    
    public void setMiTurno(Integer mMiTurno) {
        this.mMiTurno = mMiTurno;
    }

    public Integer getMiTurno() {
        return mMiTurno;
    }

    public void setTiempoMaximoEntreUsos(Integer mTiempoMaximoEntreUsos) {
        this.mTiempoMaximoEntreUsos = mTiempoMaximoEntreUsos;
    }

    public Integer getTiempoMaximoEntreUsos() {
        return mTiempoMaximoEntreUsos;
    }

    public void setTiempoMaximoDeUso(Integer mTiempoMaximoDeUso) {
        this.mTiempoMaximoDeUso = mTiempoMaximoDeUso;
    }

    public Integer getTiempoMaximoDeUso() {
        return mTiempoMaximoDeUso;
    }

}
