/*
 * Wraps a list of translators whose element type is unchecked, read as Any?.
 */
package app.translation

class TranslatorHolder(
    val translators: List<*>
)
