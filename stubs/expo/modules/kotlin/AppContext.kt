// Stand-in for expo-modules-core's AppContext, which the Expo runtime hands each module;
// only the React context that the module reads, an Android Context or null.
package expo.modules.kotlin

import android.content.Context

class AppContext(val reactContext: Context?)
