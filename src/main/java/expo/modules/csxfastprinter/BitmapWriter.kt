/*
 * Renders a print label into an in-memory bitmap. init creates a white RGB_565 page and its
 * canvas. addText, addQrCode and addBarCode then each draw onto that shared canvas at a given
 * position, and end returns the page turned by 180 degrees. init must run first, because bitmap
 * and canvas are lateinit and using them before assignment throws. ZXing encodes QR and Code 128
 * content into BitMatrix grids, which are copied pixel by pixel into bitmaps before being drawn.
 */
package expo.modules.csxfastprinter

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.Log
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix
import com.google.zxing.oned.Code128Writer
import com.google.zxing.qrcode.QRCodeWriter
import java.util.EnumMap

class BitmapWriter {

    /**
     * Coordinates and sizes in page pixels; width and height bound the text box, QR code or
     * barcode.
     */
    data class PositionType(val x: Float,val y: Float,val width: Float,val height: Float)
    /**
     * align 0 is normal, 1 is centered and 2 is opposite, and any other value falls back to
     * normal; numberLine becomes the layout's maximum line count.
     */
    data class TextType(val fontSize: Float,val numberLine: Int,val bold: Boolean,val align: Int,val verticallyCenter: Boolean )
    private lateinit var bitmap: Bitmap
    private lateinit var canvas: Canvas

    /**
     * Each call builds a fresh page, so anything drawn before is dropped.
     */
    fun init(pageW: Int = 56, pageH: Int = 40, direction: Int = 0){
        val ( bitmap, canvas) = basicBitmap(pageW,pageH)
        this.bitmap=bitmap
        this.canvas=canvas
    }
    fun addText(text: String, textConfig: TextType, position: PositionType){
        val textPaint= TextPaint().apply {
            textSize=textConfig.fontSize
            color =Color.BLACK
            style= Paint.Style.FILL
            isFakeBoldText=textConfig.bold
        }
        val alignment= when(textConfig.align){
            0 ->Layout.Alignment.ALIGN_NORMAL
            1 ->Layout.Alignment.ALIGN_CENTER
            2 ->Layout.Alignment.ALIGN_OPPOSITE
            else -> Layout.Alignment.ALIGN_NORMAL
        }

        // Lines wrap at the box width truncated to Int, and text beyond numberLine lines is not
        // laid out.
        val staticLayout=StaticLayout.Builder
            .obtain(text, 0, text.length, textPaint, position.width.toInt())
            .setAlignment(alignment)
            .setMaxLines(textConfig.numberLine)
            .build()
        val textHeight=staticLayout.height
        canvas.save()
        // Centering applies only when the text is shorter than the box; for example, a box 40 high
        // with text 24 high shifts down by (40 - 24) / 2 = 8.
        if(textConfig.verticallyCenter && textHeight<position.height){
            canvas.translate(position.x, position.y+(position.height-textHeight)/2);
        } else {
            canvas.translate(position.x, position.y);
        }
        // The clip uses the translated coordinates, so 0,0 is the box corner, and overflowing
        // lines are cut at the box bottom.
        if (textHeight >position.height) {
            canvas.clipRect(0f,0f, position.width, position.height);
        }
        staticLayout.draw(canvas)
        // Undoes the translate and clip so later draws use page coordinates again.
        canvas.restore()
    }
    fun addQrCode(data: String, position: PositionType) {
        Log.d(TAG, "generateQrImage: text=$data size=${position.width}")
        // 去掉首尾空白字符，内容为空时不生成二维码
        // Strips characters with code 0x20 or lower from both ends; blank input gives an empty text.
        val text = data.trim { it <= ' ' }
        if (text.isNotEmpty()) {
            // A margin of 1 keeps a one-module quiet zone; the matrix size is read back below
            // instead of assuming the requested size.
            val hints = EnumMap<EncodeHintType, Any>(EncodeHintType::class.java)
            hints[EncodeHintType.CHARACTER_SET] = "UTF-8"
            hints[EncodeHintType.MARGIN] = 1
            val writer = QRCodeWriter()
            try {
                val matrix: BitMatrix = writer.encode(
                    text,
                    BarcodeFormat.QR_CODE,
                    position.width.toInt(),
                    position.height.toInt(),
                    hints
                )
                val height: Int = matrix.height
                val width: Int = matrix.width
                val bitmap: Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
                for (x in 0 until width) {
                    for (y in 0 until height) {
                        bitmap.setPixel(x, y, if (matrix.get(x, y)) Color.BLACK else Color.WHITE)
                    }
                }
                canvas.drawBitmap(bitmap, position.x, position.y, null)
            } catch (e: WriterException) {
                e.printStackTrace()
                // Encoding errors are logged and rethrown to the caller, unlike in addBarCode,
                // where they are only logged.
                throw e
            }
        }
    }
    fun addBarCode(data: String, position: PositionType) {
        Log.d(TAG, "generateBarcodeImage: text=$data width=${position.width} height=${position.height}")
        // Blank content draws nothing.
        if (data.trim().isEmpty()) return
        val hints = EnumMap<EncodeHintType, Any>(EncodeHintType::class.java)
        hints[EncodeHintType.CHARACTER_SET] = "UTF-8"
        // A zero margin lets the bars start at the box's left edge.
        hints[EncodeHintType.MARGIN] = 0
        val writer = Code128Writer()
        try {
            val containerWidth=position.width.toInt()
            val containerHeight=position.height.toInt()
            val matrix: BitMatrix = writer.encode(
                data,
                BarcodeFormat.CODE_128,
                containerWidth,
                containerHeight,
                hints
            )
            val bitmap: Bitmap = Bitmap.createBitmap(containerWidth, containerHeight, Bitmap.Config.RGB_565)
            // Only the first containerWidth columns and containerHeight rows of the matrix are
            // copied.
            for (x in 0 until containerWidth) {
                for (y in 0 until containerHeight) {
                    bitmap.setPixel(x, y, if (matrix.get(x, y)) Color.BLACK else Color.WHITE)
                }
            }
            // Reserves 15 pixels under the bars for the text; for example, a height of 50 gives a
            // 65-pixel-high bitmap with the text baseline at y = 65.
            val textHeightAndBarcodeDistance=15
            val writableHeight =containerHeight+ textHeightAndBarcodeDistance
            // ARGB_8888 starts fully transparent, so the page's white shows through around the
            // text in the reserved strip.
            val barcodeBitmap=Bitmap.createBitmap(containerWidth,writableHeight, Bitmap.Config.ARGB_8888)
            val barcodeCanvas=Canvas(barcodeBitmap)
            barcodeCanvas.drawBitmap(bitmap, 0f,0f, null)
            val textPaint=Paint().apply {
                color=Color.BLACK
                textSize=18f
                textAlign=Paint.Align.CENTER
            }
            barcodeCanvas.drawText(data, (containerWidth/2).toFloat(), writableHeight.toFloat(),textPaint)
            canvas.drawBitmap(barcodeBitmap, position.x, position.y, null)
        } catch (e: WriterException) {
            e.printStackTrace()
        }
    }
    /**
     * Replaces the stored page with the rotated copy and returns it; a 180-degree turn keeps the
     * width and height.
     */
    fun end(): Bitmap {
        val matrix= Matrix()
        matrix.postRotate(180F)
        bitmap=Bitmap.createBitmap(bitmap,0,0,bitmap.width,bitmap.height,matrix,true)
        return bitmap
    }
    private fun basicBitmap(
        width: Int,
        height: Int,
    ): Pair<Bitmap, Canvas> {
        // 72 * 8 = 576; wider pages are only logged, and the bitmap is still created.
        if (width > 72 * 8) {
            Log.e("打印机服务", "不支持大于576像素的模板")
        }
        Log.d(TAG, "basicBitmap: width=$width height=$height")
        val bitmap: Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
        val canvas=Canvas(bitmap)
        // RGB_565 has no alpha, so the page is filled white first, and undrawn areas print blank.
        canvas.drawColor(Color.WHITE)
        return bitmap to canvas
    }

    companion object {
        const val TAG = "CSXBitmapPrinter"
    }
    }
