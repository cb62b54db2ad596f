// Stand-in for Matisse (com.zhihu.matisse), which no registry serves: picking goes through the
// system picker intent.
package com.zhihu.matisse.listener;

public interface OnCheckedListener {
}
