/*
 * One forum as ForumService builds it from a reply; flatten sets parentId from its place in the
 * tree.
 */
package app.forum.data.model;

/**
 * A forum of the board; root forums have parentId "-1".
 */
public class ForumEntry {
    public String id;
    public String parentId;
    public String name;
    public String description;
    public String logoUrl;
    public boolean isNew;
    /** A forum that only holds sub-forums. */
    public boolean isSubOnly;
}
