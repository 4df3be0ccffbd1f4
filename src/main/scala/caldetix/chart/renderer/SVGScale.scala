package caldetix.chart.renderer

/** Gives the URI of the SVG document that stands for a value. */
trait SVGScale {
	def svg(value: Double): String
}
