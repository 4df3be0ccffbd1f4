package caldetix.chart.renderer

import scala.collection.mutable.TreeMap

/**
 * An SVG scale made of bounds: each SVG stands for the values from its bound up to the next bound.
 * A value below every bound gets the lowest bound's SVG.
 */
class LookupSVGScale extends SVGScale {

	protected val bounds: TreeMap[Double, String] = TreeMap()

	def add(value: Double, svg: String): Unit = bounds += (value -> svg)

	def svg(value: Double): String = bounds.rangeTo(value).lastOption.getOrElse(bounds.head)._2
}
