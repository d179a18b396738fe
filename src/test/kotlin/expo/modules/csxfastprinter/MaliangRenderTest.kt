/*
 * Renders small JSON element lists through MaliangRender on Robolectric's application and judges
 * each page only by where its dark pixels fall. ink collects those pixels and bounds reduces them
 * to a rectangle. This lets the tests check alignment, vertical centring, clipping, bold weight,
 * QR placement and the 180-degree turn without comparing whole images.
 */
package expo.modules.csxfastprinter

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import org.json.JSONException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The dark pixels of a page, as (x, y). */
fun ink(page: Bitmap): List<Pair<Int, Int>> {
  val pixels = IntArray(page.width * page.height)
  page.getPixels(pixels, 0, page.width, 0, 0, page.width, page.height)
  // A pixel counts as ink when its red channel is below 128. A flat index i maps back to x = i %
  // width and y = i / width, so on a 448 px wide page index 900 is (4, 2).
  return pixels.indices.filter { Color.red(pixels[it]) < 128 }.map { it % page.width to it / page.width }
}

@RunWith(RobolectricTestRunner::class)
class MaliangRenderTest {

  private fun render(vararg elements: String): Bitmap {
    val render = MaliangRender()
    // Wraps the given element strings in an elements array; with no arguments the array is empty.
    render.init(RuntimeEnvironment.getApplication(), """{"elements":[${elements.joinToString(",")}]}""")
    return render.render()
  }

  /**
   * The defaults are a 56 by 20 box at the origin holding WWW at fontsize 3. Each test changes one
   * field at a time.
   */
  private fun text(hpos: String = "flex-start", vpos: String = "flex-start", bold: Boolean = false,
                   fontsize: Int = 3, y: Int = 0, height: Int = 20) =
    """{"type":"text","props":{"text":"WWW","fontsize":$fontsize,"x":0,"y":$y,"width":56,"height":$height,
      "styleBold":$bold,"autoReturn":false,"hpos":"$hpos","vpos":"$vpos"}}"""

  private fun bounds(page: Bitmap): Rect {
    val ink = ink(page)
    // minOf and maxOf throw on an empty list, so bounds needs a page with some ink.
    return Rect(ink.minOf { it.first }, ink.minOf { it.second }, ink.maxOf { it.first }, ink.maxOf { it.second })
  }

  // The page is turned 180 degrees, so the start edge of a box ends up on the right and its top at the bottom.
  @Test
  fun alignsTextAndTurnsThePage() {
    val start = bounds(render(text("flex-start")))
    val centre = bounds(render(text("center")))
    val other = bounds(render(text("flex-end")))
    assertTrue("$start", start.right > 440 && start.bottom > 300)
    // Centred text in the full-width box must centre on x = 224, half of 448, within 4 px.
    assertEquals(224f, centre.exactCenterX(), 4f)
    assertTrue("$other", other.left < 8)
  }

  @Test
  fun centresTextVerticallyOnlyWhenAsked() {
    val top = bounds(render(text(vpos = "flex-start")))
    val centred = bounds(render(text(vpos = "center")))
    // At 8 px per unit, the box is 160 px tall and the text is 24 px. Centring therefore moves the
    // text (160 - 24) / 2 = 68 px, and after the turn top-aligned text sits lower on the page.
    assertTrue("$top $centred", top.bottom - centred.bottom > 40)
  }

  // A 48 px text in a 40 px box at y = 80 px is neither centred nor drawn past the box's lower
  // edge, which the turn puts at row 200.
  @Test
  fun clipsTextThatDoesNotFitToItsBox() {
    val box = bounds(render(text(vpos = "center", fontsize = 6, y = 10, height = 5)))
    // Unturned, the text would span rows 80 to 128, but the box ends at row 120. The turn maps
    // this to rows 200 to 240, so the ink must start at row 200 and stop above 240.
    assertTrue("$box", box.top in 199..201 && box.bottom < 240)
  }

  @Test
  fun drawsBoldTextHeavier() {
    // Bold text must produce more than 20% more ink than the same plain text.
    assertTrue(ink(render(text(bold = true))).size > ink(render(text(bold = false))).size * 1.2)
  }

  @Test
  fun drawsQrCodeInItsTurnedBox() {
    val qr = bounds(render("""{"type":"qrcode","props":{"text":"42","x":0,"y":0,"width":10,"height":10}}"""))
    // The 10 by 10 box is 80 px square, so after the turn the code must lie in the bottom-right 80
    // px corner.
    assertTrue("$qr", qr.left >= 448 - 80 && qr.top >= 320 - 80)
  }

  @Test
  fun blankCodesAndUnknownTypesDrawNothing() {
    // ink is used rather than bounds here because bounds throws on a blank page.
    assertTrue(ink(render()).isEmpty())
    assertTrue(ink(render(
      """{"type":"qrcode","props":{"text":"  ","x":0,"y":0,"width":10,"height":10}}""",
      """{"type":"qrcode","props":{"text":" ","x":0,"y":0,"width":10,"height":10}}""",
      """{"type":"barcode","props":{"text":" ","x":0,"y":20,"width":40,"height":8}}""",
      """{"type":"logo","props":{}}""")).isEmpty())
  }

  @Test
  fun missingPropThrows() {
    assertThrows(JSONException::class.java) {
      // This text element lacks styleBold, autoReturn, hpos and vpos. The expected JSONException
      // shows that at least one of them is read with a throwing getter.
      render("""{"type":"text","props":{"text":"WWW","fontsize":3,"x":0,"y":0,"width":56,"height":20}}""")
    }
  }
}
