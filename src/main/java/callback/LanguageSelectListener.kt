package callback

// Script chosen in the language dialog of the article screen (0 simplified, 1 and 2 traditional).
interface LanguageSelectListener {
    fun onLanguageSelected(language: Int)
}
