/*
 * Holds one module entry of the data file. DataManager fills its fields, and tests may rewrite
 * forumUrl afterwards.
 */
package com.appyet.data;

/**
 * A module of the app, as the data file lists it.
 */
public class Module {
    public long id;
    /** "Forum" or "Download". */
    public String type;
    public String title;
    public String group;
    /** The forum's XML-RPC address, for a forum module. */
    public String forumUrl;
}
