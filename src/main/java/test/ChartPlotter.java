/*
 * Window that shows a dataset's series as an XY line chart. Closing it closes only this window.
 */
package test;

import javax.swing.JFrame;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.xy.XYDataset;

public class ChartPlotter extends JFrame {
    private JFreeChart mGrafico;

    /**
     * If the chart build throws, the exception is printed and the window is still returned.
     */
    public ChartPlotter(String pTitulo, XYDataset pDatos) {
        super(pTitulo);
        try {
            jbInit(pTitulo, pDatos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void jbInit(String pTitulo, XYDataset pDatos) throws Exception {
        // The legend and tooltips are on and URLs are off; the axis labels stay fixed whatever the
        // dataset holds.
        mGrafico = ChartFactory.createXYLineChart(pTitulo, "Tiempo", "Eficiencia", pDatos,
                PlotOrientation.VERTICAL, true, true, false);
        this.setContentPane(new ChartPanel(mGrafico));
        this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    }

    public void setDataSet(XYDataset pDatos) {
        // Swaps the plot's dataset in place, keeping the title and axes, and the panel redraws
        // from the new data.
        mGrafico.getXYPlot().setDataset(pDatos);
    }
}
