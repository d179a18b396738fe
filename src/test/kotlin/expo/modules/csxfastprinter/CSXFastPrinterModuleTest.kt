/*
 * Drives the module only through loadModule and its named calls, as the example host does. Each
 * test loads a fresh module and calls init before anything else. TemporaryFolder gives every test
 * an empty directory, and the labelprinter.dir property points print at it, so listFiles sees only
 * the pages from that test.
 */
package expo.modules.csxfastprinter

import android.graphics.BitmapFactory
import android.util.Base64
import example.loadModule
import expo.modules.kotlin.modules.ModuleDefinition
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CSXFastPrinterModuleTest {

  @get:Rule
  val folder = TemporaryFolder()

  private val template = File("example/label.json").readText()

  /**
   * Decodes the base64 text back into a Bitmap. BitmapFactory returns null for bytes it cannot
   * decode.
   */
  private fun getBase64Page(module: ModuleDefinition) =
    Base64.decode(module.call("getBase64", template) as String, Base64.NO_WRAP).let {
      BitmapFactory.decodeByteArray(it, 0, it.size)
    }

  @Test
  fun initWithoutReactContextLeavesThePrinterUninitialised() {
    val module = loadModule(null)
    module.call("init", "CSX-40")
    // With a null context, the init call itself succeeds. The failure only surfaces at print, as
    // an UninitializedPropertyAccessException.
    assertThrows(UninitializedPropertyAccessException::class.java) { module.call("print", template) }
  }

  @Test
  fun getBase64ReturnsThePageAsPng() {
    val module = loadModule(RuntimeEnvironment.getApplication())
    module.call("init", "CSX-40")
    val page = getBase64Page(module)
    // The page must be 448 by 320 px.
    assertEquals(448 to 320, page.width to page.height)
    assertTrue(ink(page).isNotEmpty())
  }

  @Test
  fun printHandsThePageToThePrinterOfTheModel() {
    System.setProperty("labelprinter.dir", folder.root.path)
    val module = loadModule(RuntimeEnvironment.getApplication())
    module.call("init", "CSX-40")
    module.call("print", template)
    // single() fails unless print wrote exactly one file.
    val printed = folder.root.listFiles()!!.single()
    assertTrue(printed.name.startsWith("CSX-40"))
    // sameAs compares dimensions, config and every pixel. Because both PNGs are lossless, the
    // printed page and the getBase64 page must match exactly.
    assertTrue(printed.readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }.sameAs(getBase64Page(module)))
  }
}
