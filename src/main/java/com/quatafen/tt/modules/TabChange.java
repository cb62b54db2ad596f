/*
 * Carries a tab index, a BBSItem and an isAdd flag that defaults to false.
 */
package com.quatafen.tt.modules;

import java.io.Serializable;

public class TabChange implements Serializable {

    static final long serialVersionUID = -1;
    public int index;
    public BBSItem item;
    public boolean isAdd = false;
}
