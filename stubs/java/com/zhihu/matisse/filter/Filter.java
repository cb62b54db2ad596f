// Stand-in for Matisse (com.zhihu.matisse), which no registry serves: picking goes through the
// system picker intent. A rule that rejects items.
package com.zhihu.matisse.filter;

public abstract class Filter {
}
