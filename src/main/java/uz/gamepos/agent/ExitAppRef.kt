/*
 * Wraps an ApplicationScope as a zero-argument function reference whose invoke calls
 * exitApplication on that scope, so exiting can be passed as a function value.
 */
package uz.gamepos.agent

import androidx.compose.ui.window.ApplicationScope
import kotlin.jvm.internal.FunctionReferenceImpl

private class ExitAppRef(scope: ApplicationScope) :
    FunctionReferenceImpl(0, scope, ApplicationScope::class.java, "exitApplication", "exitApplication()V", 0), () -> Any? {
    override fun invoke() { (receiver as ApplicationScope).exitApplication() }
}
