/*
 * Draws small plots through XYSVGRenderer into images and checks the pixels and entities that
 * result, expecting the square SVG to paint red and the circle blue. Colours are read at fractions
 * of the data area, where each of two items fills one half. Counting scale lookups shows whether
 * one image per z is reused across draws.
 */
package caldetix.chart.renderer.xy

import java.awt.{Color,Rectangle}
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.jfree.chart.{ChartRenderingInfo,JFreeChart}
import org.jfree.chart.axis.NumberAxis
import org.jfree.chart.entity.XYItemEntity
import org.jfree.chart.plot.{PlotOrientation,XYPlot}
import org.jfree.data.xy.{DefaultXYDataset,DefaultXYZDataset,XYDataset}
import org.junit.Test
import org.junit.Assert.{assertEquals,assertThrows,assertTrue}
import scala.jdk.CollectionConverters._
import caldetix.chart.renderer.{SVGScale,LookupSVGScale}

class XYSVGRendererTest {

	val square = "example/square.svg"
	val circle = "example/circle.svg"

	def scale(svgs: String*) = {
		val scale = new LookupSVGScale
		for(i <- svgs.indices)
			// Index i becomes the bound, so the first SVG covers z below 1 and the second covers z
			// from 1 up.
			scale.add(i, new File(svgs(i)).toURI.toString)
		scale
	}

	def xyz(z0: Double, z1: Double) = {
		val dataset = new DefaultXYZDataset
		dataset.addSeries("s", Array(Array(0.0, 1.0), Array(0.0, 0.0), Array(z0, z1)))
		dataset
	}

	def renderer(scale: SVGScale) = {
		val renderer = new XYSVGRenderer
		renderer.svgScale = scale
		renderer
	}

	// Two items at x 0 and 1 whose blocks fill the data area, one half each.
	def plot(dataset: XYDataset, renderer: XYSVGRenderer) = {
		val plot = new XYPlot(dataset, new NumberAxis, new NumberAxis, renderer)
		// The x range is 2 wide and the items are 1 apart, so each block is expected to take half
		// the width and the whole height.
		plot.getDomainAxis.setRange(-0.5, 1.5)
		plot.getRangeAxis.setRange(-0.5, 0.5)
		plot
	}

	class Drawn(plot: XYPlot, width: Int = 200, height: Int = 100) {
		val image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB)
		val info = new ChartRenderingInfo
		val g2 = image.createGraphics
		new JFreeChart(plot).draw(g2, new Rectangle(width, height), info)
		g2.dispose
		val area = info.getPlotInfo.getDataArea

		// The colour at the given fractions of the data area's width and height.
		def colour(fx: Double, fy: Double) =
			new Color(image.getRGB((area.getX + fx * area.getWidth).toInt, (area.getY + fy * area.getHeight).toInt))
	}

	@Test def drawsEachItemAsTheSVGOfItsZ() {
		val vertical = new Drawn(plot(xyz(0, 1), renderer(scale(square, circle))))
		assertEquals(Color.RED, vertical.colour(0.25, 0.5))
		assertEquals(Color.BLUE, vertical.colour(0.75, 0.5))

		val turned = plot(xyz(0, 1), renderer(scale(square, circle)))
		// Horizontal orientation puts the domain axis upright with values growing upwards, so item
		// 0 lands in the lower half (fy 0.75) and item 1 in the upper half.
		turned.setOrientation(PlotOrientation.HORIZONTAL)
		val horizontal = new Drawn(turned)
		assertEquals(Color.RED, horizontal.colour(0.5, 0.75))
		assertEquals(Color.BLUE, horizontal.colour(0.5, 0.25))
	}

	@Test def drawsAPlainXYDatasetWithTheSVGForZero() {
		val dataset = new DefaultXYDataset
		dataset.addSeries("s", Array(Array(0.0, 1.0), Array(0.0, 0.0)))
		val drawn = new Drawn(plot(dataset, renderer(scale(square, circle))))
		// Without z values, both items are expected to use the SVG for z 0, so both halves are
		// red.
		assertEquals(Color.RED, drawn.colour(0.25, 0.5))
		assertEquals(Color.RED, drawn.colour(0.75, 0.5))
	}

	@Test def rendersOneImagePerZAgainWhenTheBlockSizeChanges() {
		var rendered = 0
		val counting = new LookupSVGScale {
			override def svg(value: Double) = { rendered += 1; super.svg(value) }
		}
		counting.add(0, new File(square).toURI.toString)
		val cached = plot(xyz(0, 0), renderer(counting))
		new Drawn(cached)
		new Drawn(cached)
		// Two draws at the same size looked up the scale once, so the image for z 0 was reused.
		assertEquals(1, rendered)
		val larger = new Drawn(cached, 400, 200)
		assertEquals(2, rendered)
		// Fraction 0.95 near the far corner checks that the redrawn image covers the whole larger
		// block.
		assertEquals(Color.RED, larger.colour(0.95, 0.95))
	}

	@Test def replacingTheScaleDropsTheCachedImages() {
		val replaced = renderer(scale(square))
		val drawn = plot(xyz(0, 0), replaced)
		assertEquals(Color.RED, new Drawn(drawn).colour(0.25, 0.5))
		replaced.svgScale = scale(circle)
		assertEquals(Color.BLUE, new Drawn(drawn).colour(0.25, 0.5))
		// A scale that is not a LookupSVGScale is expected to be refused with a
		// ClassCastException.
		assertThrows(classOf[ClassCastException], () => replaced.svgScale = new SVGScale { def svg(value: Double) = square })
	}

	@Test def addsAnEntityWithTheBlockAsItsArea() {
		val drawn = new Drawn(plot(xyz(0, 1), renderer(scale(square, circle))))
		val entities = drawn.info.getEntityCollection.getEntities.asScala.collect { case e: XYItemEntity => e }
		assertEquals(List(0, 1), entities.map(_.getItem).toList)
		for(e <- entities) {
			val block = e.getArea.getBounds2D
			// Item i's block starts i half-widths into the data area and spans its full height.
			assertEquals(drawn.area.getX + e.getItem * drawn.area.getWidth / 2, block.getX, 0.01)
			assertEquals(drawn.area.getY, block.getY, 0.01)
			assertEquals(drawn.area.getWidth / 2, block.getWidth, 0.01)
			assertEquals(drawn.area.getHeight, block.getHeight, 0.01)
		}
	}

	@Test def exampleWritesTheSVGsAsAPNG() {
		val png = File.createTempFile("chart", ".png")
		XYSVGRendererExample.main(Array(png.getPath, square, circle))
		val image = ImageIO.read(png)
		// Masking with 0xffffff drops alpha so the pure red and pure blue pixels of the two SVGs
		// can be found.
		val colours = (for(x <- 0 until image.getWidth; y <- 0 until image.getHeight) yield image.getRGB(x, y) & 0xffffff).toSet
		assertTrue(colours(0xff0000) && colours(0x0000ff))
		png.delete
	}
}
