/*
 * Program values are kept as a ContentValues row keyed by the platform's TvContract
 * preview-program columns, and each setter puts one column and returns the builder for chaining.
 */
package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.content.Intent;
import android.media.tv.TvContract;
import android.net.Uri;

/**
 * Stand-in for androidx.tvprovider (not served here): a program is the TvContract row that its
 * builder's setters fill.
 */
public class BaseProgram {
    private final ContentValues values;

    BaseProgram(ContentValues values) {
        this.values = values;
    }

    public ContentValues toContentValues() {
        return new ContentValues(values);
    }

    @SuppressWarnings("unchecked")
    public static class Builder<T extends Builder<T>> {
        protected final ContentValues values = new ContentValues();

        public T setId(long id) {
            values.put(TvContract.PreviewPrograms._ID, id);
            return (T) this;
        }

        public T setType(int type) {
            values.put(TvContract.PreviewPrograms.COLUMN_TYPE, type);
            return (T) this;
        }

        public T setTitle(String title) {
            values.put(TvContract.PreviewPrograms.COLUMN_TITLE, title);
            return (T) this;
        }

        public T setDescription(String description) {
            values.put(TvContract.PreviewPrograms.COLUMN_SHORT_DESCRIPTION, description);
            return (T) this;
        }

        public T setLongDescription(String description) {
            values.put(TvContract.PreviewPrograms.COLUMN_LONG_DESCRIPTION, description);
            return (T) this;
        }

        public T setContentId(String contentId) {
            values.put(TvContract.PreviewPrograms.COLUMN_CONTENT_ID, contentId);
            return (T) this;
        }

        public T setInternalProviderId(String id) {
            values.put(TvContract.PreviewPrograms.COLUMN_INTERNAL_PROVIDER_ID, id);
            return (T) this;
        }

        public T setPosterArtUri(Uri uri) {
            // A null uri is stored as the string "null" here, unlike androidx, which stores a null
            // column; the same holds for setPreviewVideoUri.
            values.put(TvContract.PreviewPrograms.COLUMN_POSTER_ART_URI, String.valueOf(uri));
            return (T) this;
        }

        public T setPosterArtAspectRatio(int ratio) {
            values.put(TvContract.PreviewPrograms.COLUMN_POSTER_ART_ASPECT_RATIO, ratio);
            return (T) this;
        }

        public T setPreviewVideoUri(Uri uri) {
            values.put(TvContract.PreviewPrograms.COLUMN_PREVIEW_VIDEO_URI, String.valueOf(uri));
            return (T) this;
        }

        public T setTransient(boolean isTransient) {
            values.put(TvContract.PreviewPrograms.COLUMN_TRANSIENT, isTransient ? 1 : 0);
            return (T) this;
        }

        public T setIntent(Intent intent) {
            values.put(TvContract.PreviewPrograms.COLUMN_INTENT_URI, intent.toUri(Intent.URI_INTENT_SCHEME));
            return (T) this;
        }
    }
}
