// Stand-in for Matisse (com.zhihu.matisse), which no registry serves: picking goes through the
// system picker intent. The thumbnail loader the picker grid would use.
package com.zhihu.matisse.engine;

public interface ImageEngine {
}
