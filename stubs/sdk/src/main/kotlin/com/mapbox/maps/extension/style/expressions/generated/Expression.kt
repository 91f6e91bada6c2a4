// Stand-in for the Mapbox Maps SDK (style expressions), not the real library.
package com.mapbox.maps.extension.style.expressions.generated

import android.graphics.Color
import com.mapbox.bindgen.Value

/** A style expression: `[operator, arguments...]`, or a literal value. Kept as data, not evaluated. */
class Expression : Value {
    /** The literal value, or null when this is not a literal. */
    val literalValue: Any?

    private constructor(operator: String, arguments: List<Expression>) :
        super(listOf(Value(operator)) + arguments) {
        literalValue = if (operator == "literal") arguments.lastOrNull()?.literalValue else null
    }

    private constructor(literal: Any, contents: Any?) : super(contents) {
        literalValue = literal
    }

    fun isLiteral(): Boolean = literalValue != null

    inline fun <reified T> getLiteral(): T? = literalValue as? T

    /** Base builder: an operator and its arguments. */
    abstract class Builder(internal val operator: String) {
        internal val arguments = ArrayList<Expression>()
        open fun build(): Expression = Expression(operator, arguments)
    }

    /** Builder of an expression, with functions that add arguments. */
    open class ExpressionBuilder(operator: String) : Builder(operator) {
        fun addArgument(expression: Expression): ExpressionBuilder = apply { arguments.add(expression) }
        private fun add(expression: Expression): ExpressionBuilder = addArgument(expression)
        private fun add(operator: String, block: ExpressionBuilder.() -> Unit) =
            add(ExpressionBuilder(operator).apply(block).build())

        fun literal(value: String) = add(Companion.literal(value))
        fun literal(value: Double) = add(Companion.literal(value))
        fun literal(value: Long) = add(Companion.literal(value))
        fun literal(value: Boolean) = add(Companion.literal(value))
        fun literal(value: List<Any>) = add(Companion.literal(value))
        fun literal(value: HashMap<String, Any>) = add(Companion.literal(value))
        fun get(key: String) = add(Companion.get(key))
        fun get(block: ExpressionBuilder.() -> Unit) = add("get", block)
        fun has(key: String) = add(Companion.has(key))
        fun has(block: ExpressionBuilder.() -> Unit) = add("has", block)
        fun zoom() = add(Companion.zoom())
        fun color(intColor: Int) = add(Companion.color(intColor))
        fun rgb(red: Double, green: Double, blue: Double) = add(Companion.rgb(red, green, blue))
        fun rgba(red: Double, green: Double, blue: Double, alpha: Double) = add(Companion.rgba(red, green, blue, alpha))
        fun eq(block: ExpressionBuilder.() -> Unit) = add("==", block)
        fun neq(block: ExpressionBuilder.() -> Unit) = add("!=", block)
        fun gt(block: ExpressionBuilder.() -> Unit) = add(">", block)
        fun gte(block: ExpressionBuilder.() -> Unit) = add(">=", block)
        fun lt(block: ExpressionBuilder.() -> Unit) = add("<", block)
        fun lte(block: ExpressionBuilder.() -> Unit) = add("<=", block)
        fun all(block: ExpressionBuilder.() -> Unit) = add("all", block)
        fun any(block: ExpressionBuilder.() -> Unit) = add("any", block)
        fun not(block: ExpressionBuilder.() -> Unit) = add("!", block)
        fun match(block: ExpressionBuilder.() -> Unit) = add("match", block)
        fun step(block: ExpressionBuilder.() -> Unit) = add("step", block)
        fun switchCase(block: ExpressionBuilder.() -> Unit) = add("case", block)
        fun coalesce(block: ExpressionBuilder.() -> Unit) = add("coalesce", block)
        fun concat(block: ExpressionBuilder.() -> Unit) = add("concat", block)
        fun image(block: ExpressionBuilder.() -> Unit) = add("image", block)
        fun featureState(block: ExpressionBuilder.() -> Unit) = add("feature-state", block)
        fun toNumber(block: ExpressionBuilder.() -> Unit) = add("to-number", block)
        fun sum(block: ExpressionBuilder.() -> Unit) = add("+", block)
        fun product(block: ExpressionBuilder.() -> Unit) = add("*", block)
        fun interpolate(block: InterpolatorBuilder.() -> Unit) = add(Companion.interpolate(block))

        /** Adds the arguments of [block] as one input/output pair. */
        fun stop(block: ExpressionBuilder.() -> Unit): ExpressionBuilder = apply(block)
        fun stop(input: Double, block: ExpressionBuilder.() -> Unit): ExpressionBuilder =
            apply { add(Companion.literal(input)); block() }
        fun stop(input: Expression, output: Expression): ExpressionBuilder = add(input).add(output)
        fun stop(input: Double, output: Double): ExpressionBuilder =
            add(Companion.literal(input)).add(Companion.literal(output))
        fun stop(pair: Pair<Expression, Expression>): ExpressionBuilder = add(pair.first).add(pair.second)
    }

    /** Builder of an `interpolate` expression. */
    class InterpolatorBuilder(operator: String) : ExpressionBuilder(operator) {
        fun linear(): InterpolatorBuilder = apply { arguments.add(Companion.linear()) }
        fun exponential(value: Double): InterpolatorBuilder = apply { arguments.add(Companion.exponential(value)) }
        fun exponential(value: Expression): InterpolatorBuilder = apply { arguments.add(Companion.exponential(value)) }
    }

    companion object {
        private fun op(operator: String, vararg arguments: Expression) = Expression(operator, arguments.toList())

        @JvmStatic fun literal(value: String) = Expression(value, value)
        @JvmStatic fun literal(value: Double) = Expression(value, value)
        @JvmStatic fun literal(value: Long) = Expression(value, value)
        @JvmStatic fun literal(value: Boolean) = Expression(value, value)
        @JvmStatic fun literal(value: List<Any>) = op("literal", Expression(value, value.map { wrap(it) }))
        @JvmStatic fun literal(value: HashMap<String, Any>) =
            op("literal", Expression(value, HashMap(value.mapValues { wrap(it.value) })))

        private fun wrap(value: Any?): Value = when (value) {
            is Value -> value
            is Int -> Value(value.toLong())
            is Long -> Value(value)
            is Number -> Value(value.toDouble())
            is Boolean -> Value(value)
            is String -> Value(value)
            is List<*> -> Value(value.map { wrap(it) })
            else -> Value(value.toString())
        }

        @JvmStatic fun get(key: String) = op("get", literal(key))
        @JvmStatic fun get(key: String, expression: Expression) = op("get", literal(key), expression)
        @JvmStatic fun get(vararg expressions: Expression) = op("get", *expressions)
        @JvmStatic fun has(key: String) = op("has", literal(key))
        @JvmStatic fun zoom() = op("zoom")
        @JvmStatic fun linear() = op("linear")
        @JvmStatic fun exponential(base: Double) = op("exponential", literal(base))
        @JvmStatic fun exponential(base: Expression) = op("exponential", base)
        @JvmStatic fun rgb(red: Double, green: Double, blue: Double) =
            op("rgb", literal(red), literal(green), literal(blue))
        @JvmStatic fun rgba(red: Double, green: Double, blue: Double, alpha: Double) =
            op("rgba", literal(red), literal(green), literal(blue), literal(alpha))
        @JvmStatic fun color(intColor: Int) = rgba(
            Color.red(intColor).toDouble(), Color.green(intColor).toDouble(), Color.blue(intColor).toDouble(),
            Color.alpha(intColor) / 255.0,
        )
        @JvmStatic fun eq(vararg expressions: Expression) = op("==", *expressions)
        @JvmStatic fun neq(vararg expressions: Expression) = op("!=", *expressions)
        @JvmStatic fun gt(vararg expressions: Expression) = op(">", *expressions)
        @JvmStatic fun gte(vararg expressions: Expression) = op(">=", *expressions)
        @JvmStatic fun lt(vararg expressions: Expression) = op("<", *expressions)
        @JvmStatic fun lte(vararg expressions: Expression) = op("<=", *expressions)
        @JvmStatic fun all(vararg expressions: Expression) = op("all", *expressions)
        @JvmStatic fun any(vararg expressions: Expression) = op("any", *expressions)
        @JvmStatic fun not(expression: Expression) = op("!", expression)
        @JvmStatic fun match(vararg expressions: Expression) = op("match", *expressions)
        @JvmStatic fun step(vararg expressions: Expression) = op("step", *expressions)
        @JvmStatic fun interpolate(vararg expressions: Expression) = op("interpolate", *expressions)
        @JvmStatic fun switchCase(vararg expressions: Expression) = op("case", *expressions)
        @JvmStatic fun coalesce(vararg expressions: Expression) = op("coalesce", *expressions)
        @JvmStatic fun concat(vararg expressions: Expression) = op("concat", *expressions)
        @JvmStatic fun image(expression: Expression) = op("image", expression)
        @JvmStatic fun featureState(vararg expressions: Expression) = op("feature-state", *expressions)
        @JvmStatic fun toNumber(vararg expressions: Expression) = op("to-number", *expressions)
        @JvmStatic fun sum(vararg expressions: Expression) = op("+", *expressions)
        @JvmStatic fun product(vararg expressions: Expression) = op("*", *expressions)

        fun interpolate(block: InterpolatorBuilder.() -> Unit) = InterpolatorBuilder("interpolate").apply(block).build()
        fun step(block: ExpressionBuilder.() -> Unit) = ExpressionBuilder("step").apply(block).build()
        fun match(block: ExpressionBuilder.() -> Unit) = ExpressionBuilder("match").apply(block).build()
        fun switchCase(block: ExpressionBuilder.() -> Unit) = ExpressionBuilder("case").apply(block).build()
        fun all(block: ExpressionBuilder.() -> Unit) = ExpressionBuilder("all").apply(block).build()
        fun any(block: ExpressionBuilder.() -> Unit) = ExpressionBuilder("any").apply(block).build()
        fun eq(block: ExpressionBuilder.() -> Unit) = ExpressionBuilder("==").apply(block).build()
        fun coalesce(block: ExpressionBuilder.() -> Unit) = ExpressionBuilder("coalesce").apply(block).build()
        fun concat(block: ExpressionBuilder.() -> Unit) = ExpressionBuilder("concat").apply(block).build()
    }
}
