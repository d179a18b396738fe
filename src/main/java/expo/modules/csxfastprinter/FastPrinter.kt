/*
 * Turns a label template string into a page bitmap through MaliangRender. The page is either
 * handed to the LabelPrinter opened for the model or returned as base64 PNG text. Every call
 * renders afresh from the stored context, so each one parses the template again.
 */
package expo.modules.csxfastprinter

import android.content.Context
import android.graphics.Bitmap
import android.util.Base64
import labelprinter.LabelPrinter
import java.io.ByteArrayOutputStream

class FastPrinter {

  private lateinit var context: Context
  private lateinit var labelPrinter: LabelPrinter

  /**
   * Must run before print or getBase64, since the context and printer are lateinit.
   */
  fun init(context: Context, model: String) {
    this.context = context
    labelPrinter = LabelPrinter(model)
  }

  fun print(data: String) {
    labelPrinter.print(render(data))
  }

  fun getBase64(data: String): String {
    val png = ByteArrayOutputStream()
    // PNG is lossless, so Android ignores the quality of 100 for this format.
    render(data).compress(Bitmap.CompressFormat.PNG, 100, png)
    return Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP)
  }

  private fun render(data: String): Bitmap {
    val render = MaliangRender()
    render.init(context, data)
    return render.render()
  }
}
