package app.feed.core;

/** Where a module's labels (its image URIs) are shown. */
public class LabelProvider {
    public enum Target { Launcher }
}
