/*
 * An enum with a single screen kind, FeedArticleView.
 */
package app.forum.constants.types;

public enum ScreenType {
    FeedArticleView
}
