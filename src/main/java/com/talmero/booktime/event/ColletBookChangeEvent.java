/*
 * Event describing a change to a book's collected state; the action code and the collected flag
 * are two views of the same change.
 */
package com.talmero.booktime.event;

public class ColletBookChangeEvent extends BaseWebSocketEvent{
    public static final int ACTION_DELETE = 0;
    public static final int ACTION_ADD = 1;

    private int action;
    private long bookId;
    private boolean collected;

    /**
     * Derives collected from action: ACTION_ADD (1) gives true, and any other value, such as 0 or
     * 2, gives false.
     */
    public ColletBookChangeEvent(int action, long bookId,boolean time) {
        super(time);
        this.action = action;
        this.collected = action==ACTION_ADD;
        this.bookId = bookId;
    }
    /**
     * Derives action from collected: true gives ACTION_ADD and false gives ACTION_DELETE.
     */
    public ColletBookChangeEvent(long bookId, boolean collected,boolean time) {
        super(time);
        this.collected = collected;
        this.action = collected?ACTION_ADD:ACTION_DELETE;
        this.bookId = bookId;
    }

    public int getAction() {
        return action;
    }

    /**
     * The setters change one field only, so setAction leaves collected as it was, and setCollected
     * leaves action as it was.
     */
    public void setAction(int action) {
        this.action = action;
    }

    public long getBookId() {
        return bookId;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public boolean isCollected() {
        return collected;
    }

    public void setCollected(boolean collected) {
        this.collected = collected;
    }
}
