package com.talmero.booktime.base.update;

/**
 * Progress of the app update download, posted on EventBus. state: 0 downloading (progress in
 * percent), 1 failed, 2 finished.
 */
public class DownLoadProgress {

    private final int state;
    private final int progress;

    public DownLoadProgress(int state, int progress) {
        this.state = state;
        this.progress = progress;
    }

    public int getState() {
        return state;
    }

    public int getProgress() {
        return progress;
    }
}
