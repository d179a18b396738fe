/*
 * Bridges JavaScript to a FastPrinter: init builds the printer for a model, and the async print
 * and getBase64 calls pass their string to it.
 */
package expo.modules.csxfastprinter

import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class CSXFastPrinterModule : Module() {

    /**
     * Only init assigns this, so calling print or getBase64 first throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var printer: FastPrinter

    override fun definition() = ModuleDefinition {

        Name("CSXFastPrinter")

        Function("init") { model: String ->
            printer = FastPrinter()
            appContext.reactContext?.let { context ->
                printer.init(context, model)
            }
        }

        AsyncFunction("print") { data: String ->
            printer.print(data)
        }

        AsyncFunction("getBase64") { data: String ->
            printer.getBase64(data)
        }

    }
}
