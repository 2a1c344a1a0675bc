package com.up.ads.analysis.session;

/**
 * <p>
 * 数据分发 session
 */
public interface EventDispatcher {
    /**
     * 设置存取数据库session
     *
     * @param session db会话
     */
    void setSession(DbSession session);

    /**
     * Requests another database poll for unsent events.
     */
    void dispatch();

    /**
     * Retries a dispatch held back for lack of a user id.
     */
    void resume();
}
