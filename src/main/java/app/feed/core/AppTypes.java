package app.feed.core;

/** Kinds of item lists and screens. */
public class AppTypes {
    public enum DisplayType { Module, Search, FeedQuery, FeedGroup, Preview, Download, Media, All }

    public enum ScreenType { FeedArticleView }
}
