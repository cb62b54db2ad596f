package util

object StringUtil {
    // Splits text after each sentence end (。！？!?. or a line break) for speaking piece by piece;
    // blank pieces are dropped.
    fun splitSentences(text: String): Array<String> {
        return text.split(Regex("(?<=[。！？!?.\\n])")).map { it.trim() }.filter { it.isNotEmpty() }.toTypedArray()
    }
}
