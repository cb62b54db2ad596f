package util;

import java.util.ArrayList;
import java.util.List;

public class StringUtil {

    /**
     * Cuts text after each sentence end (。！？!? or a line break), keeping the mark; blank pieces
     * are dropped. The pieces are what text-to-speech reads one by one.
     */
    public static String[] splitSentences(String text) {
        List<String> sentences = new ArrayList<>();
        for (String piece : text.split("(?<=[。！？!?\\n])")) {
            if (!piece.trim().isEmpty()) {
                sentences.add(piece);
            }
        }
        return sentences.toArray(new String[0]);
    }
}
