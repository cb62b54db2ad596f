package com.quatafen.tt.view;

/**
 * The range of list-row sections: 0 text, 1 one picture, 2 three pictures, 3 video.
 */
public class ItemView {

    public static int getFirstType() {
        return 0;
    }

    public static int getLastType() {
        return 3;
    }
}
