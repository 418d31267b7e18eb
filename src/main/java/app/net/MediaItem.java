/*
 * Declares the accessors that a media entry must supply: text fields, duration, MIME type, source
 * information, child entries and request details. It also nests a listener type for change notices
 * and holds no state of its own.
 */
package app.net;

import java.util.List;

import app.media.RequestInfo;

/**
 * 影音項目資料載體。
 * 描述單一音訊/影片條目，含標題、作者、路徑、時長、縮圖與子項目。
 *
 * @deprecated 已不建議再有新使用端
 */
@Deprecated
public abstract class MediaItem {

    public abstract Object getExtra();

    public abstract String getAlbum();

    public abstract String getPath();

    public abstract String getTitle();

    /**
     * The boxed Double lets implementations return null, so callers must check for it before
     * unboxing.
     */
    public abstract Double getDuration();

    public abstract String getThumbnailUrl();

    public abstract String getMimeType();

    public abstract String getArtist();

    public abstract StockTableAdapter getSourceInfo();

    public abstract List<StockTableAdapter> getChildren();

    @Deprecated
    public abstract RequestInfo getRequestInfo();

    /**
     * @deprecated 已不建議再有新使用端
     */
    @Deprecated
    public interface MediaItemListener {
        void onItemChanged(MediaItem item);
    }
}
