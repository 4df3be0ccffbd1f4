/*
 * Draws each data item of an XY plot as a picture taken from an SVG scale instead of a filled
 * block. For every item, the cell's screen rectangle is computed the way the parent block renderer
 * lays it out. The item's z value picks an SVG from the scale, which Batik renders to a bitmap at
 * the cell's size. The bitmap is cached by z and drawn at the cell's corner. The cache lives in
 * the renderer and is cleared whenever the scale is replaced.
 */
package caldetix.chart.renderer.xy

import org.jfree.chart.renderer.xy.{XYBlockRenderer,XYItemRendererState}
import org.jfree.chart.plot.{CrosshairState,PlotOrientation,PlotRenderingInfo,XYPlot}
import org.jfree.data.xy.{XYDataset,XYZDataset}
import org.jfree.chart.axis.ValueAxis
import java.awt._
import java.awt.geom.Rectangle2D
import java.awt.image.BufferedImage
import org.apache.batik.dom.svg.SVGDOMImplementation
import org.apache.batik.transcoder.{TranscodingHints,TranscoderInput,TranscoderOutput,SVGAbstractTranscoder,XMLAbstractTranscoder}
import org.apache.batik.transcoder.image.ImageTranscoder
import scala.collection.mutable.{Map=>MutableMap}
import caldetix.chart.renderer.{SVGScale,LookupSVGScale}

class XYSVGRenderer extends XYBlockRenderer {

	protected var _svgScale: LookupSVGScale = new LookupSVGScale
	def svgScale = _svgScale
	/**
	 * Cached bitmaps belong to the old scale, so they are dropped first; the cast means only a
	 * LookupSVGScale can be assigned.
	 */
	def svgScale_=(scale: SVGScale) = {
		if(!cachedItems.isEmpty)
			cachedItems.clear
		_svgScale = scale.asInstanceOf[LookupSVGScale]
	}

	override def drawItem(g2: Graphics2D, state: XYItemRendererState, dataArea: Rectangle2D , info: PlotRenderingInfo, 
		plot: XYPlot, domainAxis: ValueAxis, rangeAxis: ValueAxis, dataset: XYDataset, series: Int, item: Int, crosshairState: CrosshairState, pass: Int) {
		// get the data point...
		val x = dataset.getXValue(series, item)
		val y = dataset.getYValue(series, item)
		// Without an XYZDataset every item keeps z = 0.0, so all items share one SVG and one
		// cached bitmap.
		var z: Double = 0.0
		if(dataset.isInstanceOf[XYZDataset]) {
			z = dataset.asInstanceOf[XYZDataset].getZValue(series, item)
		}

		// Reflection to get the private xOffset, yOffset fields of XYBlockRenderer
		val xOffset = classOf[XYBlockRenderer].getDeclaredField("xOffset")
		val yOffset = classOf[XYBlockRenderer].getDeclaredField("yOffset")
		xOffset.setAccessible(true)
		yOffset.setAccessible(true)	
			
		// With x = 2, xOffset = -0.5 and block width 1, the cell spans data values 1.5 to 2.5
		// before mapping to screen coordinates.
		val xx0 = domainAxis.valueToJava2D(x + xOffset.get(this).asInstanceOf[java.lang.Double].doubleValue(), dataArea, plot.getDomainAxisEdge)
		val yy0 = rangeAxis.valueToJava2D(y + yOffset.get(this).asInstanceOf[java.lang.Double].doubleValue(), dataArea, plot.getRangeAxisEdge)
		val xx1 = domainAxis.valueToJava2D(x + getBlockWidth + xOffset.get(this).asInstanceOf[java.lang.Double].doubleValue(), dataArea, plot.getDomainAxisEdge)
		val yy1 = rangeAxis.valueToJava2D(y + getBlockHeight + yOffset.get(this).asInstanceOf[java.lang.Double].doubleValue(), dataArea, plot.getRangeAxisEdge)
		
		import math.{abs,min}
		val block =
			// min and abs give a positive size even when the axis maps upward; a horizontal plot
			// swaps screen x and y.
			if(plot.getOrientation.equals(PlotOrientation.HORIZONTAL))
				   new Rectangle2D.Double(min(yy0, yy1), min(xx0, xx1), abs(yy1 - yy0), abs(xx0 - xx1))
			else   new Rectangle2D.Double(min(xx0, xx1), min(yy0, yy1), abs(xx1 - xx0), abs(yy1 - yy0))
		
		g2.setStroke(new BasicStroke(1))

		

		val size = new Dimension2D.Float(block.getWidth.toFloat, block.getHeight.toFloat)
		// An entry is reused only if its size matches exactly, so a resize or zoom re-renders the
		// SVG.
		if(!cachedItems.contains(z) ||
			(cachedItems(z).size.width != size.width || cachedItems(z).size.height != size.height)
		) {
			// Set the transcoding hints
			val hints = new TranscodingHints
			hints.put(SVGAbstractTranscoder.KEY_WIDTH, size.width)
			hints.put(SVGAbstractTranscoder.KEY_HEIGHT, size.height)
			hints.put(XMLAbstractTranscoder.KEY_DOM_IMPLEMENTATION, SVGDOMImplementation.getDOMImplementation)
			hints.put(XMLAbstractTranscoder.KEY_DOCUMENT_ELEMENT_NAMESPACE_URI, "http://www.w3.org/2000/svg")
			hints.put(XMLAbstractTranscoder.KEY_DOCUMENT_ELEMENT, "svg")
			hints.put(XMLAbstractTranscoder.KEY_XML_PARSER_VALIDATING, false)

			// Run the transcoding
			val transcoder = new BufferedImageTranscoder
			transcoder.setTranscodingHints(hints)
			val input = new TranscoderInput(svgScale.svg(z))
			// The output is null because writeImage keeps the bitmap in the transcoder instead of
			// writing it out.
			transcoder.transcode(input, null)
		
			this.cachedItems += (z -> new CachedItem(Toolkit.getDefaultToolkit.createImage(transcoder.getImage.getSource), size))
		}

		// The bitmap is drawn at the cell's truncated corner at its own pixel size.
		g2.drawImage(
			cachedItems(z).image, 
			block.getX.toInt, block.getY.toInt, 
			cachedItems(z).image.getWidth(null), cachedItems(z).image.getHeight(null), 
			null
		)

		val entities = state.getEntityCollection
		if(entities != null)
			// Registering the cell as an entity lets tooltips and clicks find the item.
			addEntity(entities, block, dataset, series, item, 0.0, 0.0)	
	}

	protected object Dimension2D {
		protected[XYSVGRenderer] class Float(val width: scala.Float, val height: scala.Float)
	}
	protected class CachedItem(val image: java.awt.Image, val size: Dimension2D.Float)
	/**
	 * Keyed by exact z value, so each distinct z gets its own entry.
	 */
	protected var cachedItems: MutableMap[Double, CachedItem] = MutableMap()

	/* Custom transcoder that allows us to transcode an SVG to a BufferedImage */
	protected class BufferedImageTranscoder extends ImageTranscoder {
		protected var img: BufferedImage = null

		/**
		 * Makes an ARGB bitmap, so transparent parts of the SVG stay transparent.
		 */
		def createImage(width: Int, height: Int): BufferedImage = {
			img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB)
			img
		}

		def writeImage(img: BufferedImage, out: TranscoderOutput) = this.img = img

		def getImage = img
	}
}
