package callback;

/**
 * The script chosen in the language dialog.
 */
public interface LanguageSelectListener {
    void onLanguageSelected(int language);
}
