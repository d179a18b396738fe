// Example host: does the Expo runtime's part under Robolectric, Android's host here. It creates
// the module named in expo-module.config.json, gives it an app context whose React context is
// the application, and calls init, getBase64 and print by their names.
// Start: mvn -B test -Dtest=ExampleHost -Dtemplate=example/label.json -Dmodel=CSX-40
package example

import android.content.Context
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import java.io.File

/**
 * Reads the first class name under android.modules in expo-module.config.json, resolved against
 * the working directory, and builds that class through its no-argument constructor. A missing file
 * or key, an empty list, an unknown class or a class that is not a Module throws here.
 */
fun loadModule(reactContext: Context?): ModuleDefinition {
  val config = JSONObject(File("expo-module.config.json").readText())
  val name = config.getJSONObject("android").getJSONArray("modules").getString(0)
  val module = Class.forName(name).getDeclaredConstructor().newInstance() as Module
  // This is set before definition() is called because appContext is lateinit. A null reactContext
  // is passed through as it is.
  module.appContext = AppContext(reactContext)
  return module.definition()
}

@RunWith(RobolectricTestRunner::class)
class ExampleHost {

  @Test
  fun run() {
    // The printer stand-in logs where each page goes.
    ShadowLog.stream = System.out
    val module = loadModule(RuntimeEnvironment.getApplication())
    // Both properties fall back to the values in the Start line, so the run also works without -D
    // flags.
    val template = File(System.getProperty("template", "example/label.json")).readText()
    // init comes first because getBase64 and print both render with the state that init stores.
    module.call("init", System.getProperty("model", "CSX-40"))
    println("${module.name}.getBase64: " + module.call("getBase64", template))
    module.call("print", template)
  }
}
