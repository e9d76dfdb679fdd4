/*
 * An immutable pair of asset URL and icon name, either of which may be null, made through its
 * Builder. build copies the builder's current values, so the builder can be reused afterwards.
 */
package com.pelnenix.view.util;

/** Where an image comes from: an app drawable by name, else an asset URL. */
public class ImageSource {
    private final String assetUrl;
    private final String iconName;

    private ImageSource(Builder builder) {
        assetUrl = builder.assetUrl;
        iconName = builder.iconName;
    }

    public String getAssetUrl() { return assetUrl; }

    public String getIconName() { return iconName; }

    public static class Builder {
        private String assetUrl;
        private String iconName;

        public Builder assetUrl(String assetUrl) { this.assetUrl = assetUrl; return this; }

        public Builder iconName(String iconName) { this.iconName = iconName; return this; }

        public ImageSource build() { return new ImageSource(this); }
    }
}
