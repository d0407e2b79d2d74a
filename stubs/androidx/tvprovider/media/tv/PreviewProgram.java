package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.media.tv.TvContract;

/**
 * Stand-in for androidx.tvprovider's PreviewProgram (not served here): a program of an app's own
 * home screen channel.
 */
public class PreviewProgram extends BaseProgram {
    PreviewProgram(ContentValues values) {
        super(values);
    }

    public static class Builder extends BaseProgram.Builder<Builder> {
        public Builder setChannelId(long channelId) {
            values.put(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID, channelId);
            return this;
        }

        public Builder setWeight(int weight) {
            values.put(TvContract.PreviewPrograms.COLUMN_WEIGHT, weight);
            return this;
        }

        public PreviewProgram build() {
            return new PreviewProgram(values);
        }
    }
}
