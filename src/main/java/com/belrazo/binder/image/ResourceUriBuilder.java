package com.belrazo.binder.image;

/**
 * Schemes of the image uris the loaders read: a local file or an app resource.
 */
public enum ResourceUriBuilder {
    FILE("file"),
    ANDROID_RESOURCE("android.resource");

    private final String prefix;

    ResourceUriBuilder(String scheme) {
        this.prefix = scheme + "://";
    }

    /**
     * The uri of path in this scheme; a path already in it is returned as is.
     */
    public String wrap(String path) {
        if (path == null) {
            return null;
        }
        return path.startsWith(prefix) ? path : prefix + path;
    }

    public String build(String path) {
        return wrap(path);
    }

    public String buildUri(String path) {
        return wrap(path);
    }
}
