/*
 * Receives video caching progress and a completion call saying whether the source is local.
 */
package com.mitevex.humanetcore.views;

public interface IVideoCacheView {

    void publishCachingProgress(float percent);

    void publishCachingComplete(boolean localSource);
}
