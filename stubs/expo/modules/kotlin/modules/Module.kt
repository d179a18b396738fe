// Stand-in for expo-modules-core's Module: the base class that the Expo runtime creates,
// gives an app context, and asks for its definition.
package expo.modules.kotlin.modules

import expo.modules.kotlin.AppContext

abstract class Module {
  lateinit var appContext: AppContext

  abstract fun definition(): ModuleDefinition
}
