package androidx.tvprovider.media.tv;

import android.content.ContentValues;

/**
 * Stand-in for androidx.tvprovider's WatchNextProgram (not served here): a program of the home
 * screen's Watch Next row.
 */
public class WatchNextProgram extends BaseProgram {
    WatchNextProgram(ContentValues values) {
        super(values);
    }

    public static class Builder extends BaseProgram.Builder<Builder> {
        public WatchNextProgram build() {
            return new WatchNextProgram(values);
        }
    }
}
