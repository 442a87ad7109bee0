/*
 * Process-wide holder for one comment string, shared through INSTANCE. Its volatile field makes a
 * value set on one thread visible to get on other threads.
 */
package com.mathworks.cmlink.util.ui.dialog;

public class UnusedCommentStore {
    private volatile String fComment = null;
    private static final UnusedCommentStore INSTANCE = new UnusedCommentStore();

    public static UnusedCommentStore getInstance() {
        return INSTANCE;
    }

    public void set(String comment) {
        fComment = comment;
    }

    public String get() {
        return fComment;
    }

    public void wipe() {
        fComment = null;
    }
}
