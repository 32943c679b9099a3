/*
 * The list kinds a topic page can show, passed serialized under ARG_DISPLAY_MODE.
 */
package app.forum.constants.types;

/**
 * What a topic list shows.
 */
public enum DisplayMode {
    Browse, Timeline, Subscribed, Unread, Search, StartedBy, RepliedBy, Participated
}
