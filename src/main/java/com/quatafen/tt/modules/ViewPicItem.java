/*
 * Wraps a single url string; its serialVersionUID is 1L, unlike the -1 of its sibling classes.
 */
package com.quatafen.tt.modules;

import java.io.Serializable;

public class ViewPicItem implements Serializable {

    private static final long serialVersionUID = 1L;
    public String url;
}
