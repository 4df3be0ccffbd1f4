/*
 * Checks that bounds added out of order still resolve to the greatest bound not above a value, and
 * that values below all bounds get the lowest.
 */
package caldetix.chart.renderer

import org.junit.Test
import org.junit.Assert.assertEquals

class LookupSVGScaleTest {

	@Test def givesTheSVGOfTheGreatestBoundNotAboveTheValue() {
		val scale = new LookupSVGScale
		scale.add(2, "c")
		scale.add(0, "a")
		scale.add(1, "b")
		assertEquals("b", scale.svg(1))
		assertEquals("b", scale.svg(1.5))
		assertEquals("c", scale.svg(7))
		assertEquals("a", scale.svg(-3))
	}
}
