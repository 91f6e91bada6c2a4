// Stand-in for the Mapbox Maps SDK (style expression DSL), not the real library.
package com.mapbox.maps.extension.style.expressions.dsl.generated

import com.mapbox.maps.extension.style.expressions.generated.Expression

fun interpolate(block: Expression.InterpolatorBuilder.() -> Unit): Expression = Expression.interpolate(block)
fun step(block: Expression.ExpressionBuilder.() -> Unit): Expression = Expression.step(block)
fun match(block: Expression.ExpressionBuilder.() -> Unit): Expression = Expression.match(block)
fun switchCase(block: Expression.ExpressionBuilder.() -> Unit): Expression = Expression.switchCase(block)
fun all(block: Expression.ExpressionBuilder.() -> Unit): Expression = Expression.all(block)
fun any(block: Expression.ExpressionBuilder.() -> Unit): Expression = Expression.any(block)
fun eq(block: Expression.ExpressionBuilder.() -> Unit): Expression = Expression.eq(block)
fun coalesce(block: Expression.ExpressionBuilder.() -> Unit): Expression = Expression.coalesce(block)
fun concat(block: Expression.ExpressionBuilder.() -> Unit): Expression = Expression.concat(block)
fun get(key: String): Expression = Expression.get(key)
fun has(key: String): Expression = Expression.has(key)
fun zoom(): Expression = Expression.zoom()
fun linear(): Expression = Expression.linear()
fun literal(value: String): Expression = Expression.literal(value)
fun literal(value: Double): Expression = Expression.literal(value)
fun literal(value: Long): Expression = Expression.literal(value)
fun literal(value: Boolean): Expression = Expression.literal(value)
fun literal(value: List<Any>): Expression = Expression.literal(value)
fun rgb(red: Double, green: Double, blue: Double): Expression = Expression.rgb(red, green, blue)
fun rgba(red: Double, green: Double, blue: Double, alpha: Double): Expression = Expression.rgba(red, green, blue, alpha)
