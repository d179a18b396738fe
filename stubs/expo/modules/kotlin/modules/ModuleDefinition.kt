// Stand-in for expo-modules-core's ModuleDefinition builder: it keeps the module's name and
// each function by its name, so that a host can call it with its argument. Async functions
// are called on the host's thread and return their result.
package expo.modules.kotlin.modules

class ModuleDefinition(body: ModuleDefinition.() -> Unit) {
  var name = ""
    private set
  private val functions = mutableMapOf<String, (Any?) -> Any?>()

  init {
    body()
  }

  fun Name(name: String) {
    this.name = name
  }

  @Suppress("UNCHECKED_CAST")
  fun <P, R> Function(name: String, body: (P) -> R) {
    functions[name] = { argument -> body(argument as P) }
  }

  fun <P, R> AsyncFunction(name: String, body: (P) -> R) = Function(name, body)

  fun call(name: String, argument: Any?): Any? =
    functions.getValue(name)(argument)
}
