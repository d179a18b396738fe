// Stand-in for the label printer device: opened for a printer model, it writes each page it
// receives as a PNG file into the folder named by the system property labelprinter.dir
// (target/printed by default), and logs the file.
package labelprinter

import android.graphics.Bitmap
import android.util.Log
import java.io.File

class LabelPrinter(private val model: String) {

  fun print(page: Bitmap) {
    val folder = File(System.getProperty("labelprinter.dir", "target/printed"))
    folder.mkdirs()
    val file = File(folder, "$model-${System.nanoTime()}.png")
    file.outputStream().use { page.compress(Bitmap.CompressFormat.PNG, 100, it) }
    Log.i("LabelPrinter", "printed on $model: ${file.absolutePath}")
  }
}
