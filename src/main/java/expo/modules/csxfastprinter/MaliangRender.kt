/*
 * Turns a JSON print description into a bitmap: init parses the string and sets up a 448 by 320
 * BitmapWriter, then render walks the elements array, passes each text, qrcode or barcode entry to
 * the writer, and returns the writer's end result. Element coordinates, sizes and font sizes are
 * multiplied by 8 before they reach the writer. init must run before render.
 */
package expo.modules.csxfastprinter

import android.content.Context
import android.graphics.Bitmap
import org.json.JSONObject

class MaliangRender {

  private lateinit var context: Context
  private lateinit var data: JSONObject
  private lateinit var bitmapWriter: BitmapWriter
  
  fun init(applicationContext: Context, printData: String) {
    context = applicationContext
    data = JSONObject(printData)
    bitmapWriter = BitmapWriter()
    // With the 8x scale below, this canvas covers element coordinates 0 to 56 across and 0 to 40
    // down.
    bitmapWriter.init(448, 320, 0)
  }

  fun render(): Bitmap {
    val elements = data.getJSONArray("elements")
    // Any element missing type or a needed prop makes the org.json getters throw JSONException,
    // which aborts the whole render.
    for (i in 0 until elements.length()) {
      val item = elements.getJSONObject(i)
      // superText and text share one renderer, and any other type is skipped without error.
      when(item.getString("type")) {
        "superText" -> this.renderText(item)
        "text" -> this.renderText(item)
        "qrcode" -> this.renderQrCode(item)
        "barcode" -> this.renderBarCode(item)
      }
    }
    return bitmapWriter.end()
  }

  private fun renderText(element: JSONObject) {
    val props = element.getJSONObject("props")
    val text = props.getString("text")
    // For example, fontsize 2.5 becomes 20, and an x of 10 becomes 80.
    val fontSize = props.getDouble("fontsize").toFloat() * 8
    val x = props.getInt("x").toFloat() * 8
    val y = props.getInt("y").toFloat() * 8
    val width = props.getInt("width").toFloat() * 8
    val height = props.getInt("height").toFloat() * 8
    val bold = props.getBoolean("styleBold")
    val autoReturn = props.getBoolean("autoReturn")
    // 0 = left, 1 = center, anything else = right
    val hpos = when(props.getString("hpos")) {
        "flex-start" -> 0
        "center" -> 1
        else -> 2
    }
    // Only a vpos of center turns on vertical centering, and any other value leaves it false.
    var vcenter = false
    when(props.getString("vpos")) {
        "center" -> vcenter = true
    }
    // autoReturn true passes 0 as the second TextType argument, and false passes 1.
    bitmapWriter.addText(
      text,
      BitmapWriter.TextType(fontSize, if (autoReturn) 0 else 1, bold, hpos, vcenter),
      BitmapWriter.PositionType(x, y, width, height))
  }

  private fun renderQrCode(element: JSONObject) {
    val props = element.getJSONObject("props")
    val text = props.getString("text")
    val x = props.getInt("x").toFloat() * 8
    val y = props.getInt("y").toFloat() * 8
    val width = props.getInt("width").toFloat() * 8
    val height = props.getInt("height").toFloat() * 8
    bitmapWriter.addQrCode(
      text, 
      BitmapWriter.PositionType(x, y, width, height));
  }

  private fun renderBarCode(element: JSONObject) {
    val props = element.getJSONObject("props")
    val text = props.getString("text")
    val x = props.getInt("x").toFloat() * 8
    val y = props.getInt("y").toFloat() * 8
    val width = props.getInt("width").toFloat() * 8
    val height = props.getInt("height").toFloat() * 8
    bitmapWriter.addBarCode(
      text,
      BitmapWriter.PositionType(x, y, width, height)
    )
  }

}
