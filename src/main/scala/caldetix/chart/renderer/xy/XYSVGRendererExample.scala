/*
 * Builds a 4-by-3 grid whose z cycles through the SVG files given after the output path, maps each
 * z to its file through a lookup scale, and has XYSVGRenderer draw the chart into a 400-by-300
 * PNG.
 */
package caldetix.chart.renderer.xy

import java.io.File
import org.jfree.chart.{ChartUtilities,JFreeChart}
import org.jfree.chart.axis.NumberAxis
import org.jfree.chart.plot.XYPlot
import org.jfree.data.xy.DefaultXYZDataset
import caldetix.chart.renderer.LookupSVGScale

/* Draws a small grid whose z steps through the given SVGs and saves the chart as a PNG. */
object XYSVGRendererExample {

	def main(args: Array[String]) {
		if(args.length < 2) {
			println("usage: XYSVGRendererExample <chart.png> <svg for z 0> [<svg for z 1> ...]")
			sys.exit(1)
		}
		val scale = new LookupSVGScale
		for(i <- 1 until args.length)
			scale.add(i - 1, new File(args(i)).toURI.toString)

		val columns = 4
		val rows = 3
		val cells = (0 until columns * rows).toArray
		val dataset = new DefaultXYZDataset
		// Cell 5 gets x 1, y 1 and, with two SVGs, z 1; the argument check above keeps the modulus
		// from being zero.
		dataset.addSeries("grid", Array(
			cells.map(c => (c % columns).toDouble),
			cells.map(c => (c / columns).toDouble),
			cells.map(c => (c % (args.length - 1)).toDouble)
		))

		val renderer = new XYSVGRenderer
		renderer.svgScale = scale
		val plot = new XYPlot(dataset, new NumberAxis("x"), new NumberAxis("y"), renderer)
		ChartUtilities.saveChartAsPNG(new File(args(0)), new JFreeChart(plot), 400, 300)
	}
}
