/*
 * Plain data holder for one row of a media list. It is filled and read by other code and has no
 * behaviour of its own.
 */
package com.appyet.entity.mediastore;

/**
 * A media file, or a folder of them, as the media lists show it. itemType 0 is a header row.
 */
public class MediaStoreItem {
    public int itemType;
    public String title;
    public String filePath;
    /** Files in a folder. */
    public int count;
    /** Length in milliseconds. */
    public long duration;
    /** "Local.Video", "Local.Audio" or "Local.Image". */
    public String mediaType;
    public String thumbnailUrl;
}
