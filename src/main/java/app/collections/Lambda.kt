/*
 * Abstract serializable base for lambda objects, whose toString comes from
 * Reflection.renderLambdaToString.
 */
package app.collections

import java.io.Serializable
import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.Reflection

/**
 * Base class for lambda objects.
 */
abstract class Lambda<out R>(arity: Int) : FunctionBase<R>, Serializable {

    override fun toString(): String = Reflection.renderLambdaToString(this)
}
