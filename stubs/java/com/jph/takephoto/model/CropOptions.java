// Stand-in for TakePhoto 4.x (com.jph.takephoto.model.CropOptions): crop settings. The stand-in does
// not crop, so they are only kept.
package com.jph.takephoto.model;

public class CropOptions {
    private int aspectX, aspectY;
    private boolean withOwnCrop;

    public static class Builder {
        private final CropOptions options = new CropOptions();

        public Builder setAspectX(int aspectX) {
            options.aspectX = aspectX;
            return this;
        }

        public Builder setAspectY(int aspectY) {
            options.aspectY = aspectY;
            return this;
        }

        public Builder setWithOwnCrop(boolean withOwnCrop) {
            options.withOwnCrop = withOwnCrop;
            return this;
        }

        public CropOptions create() {
            return options;
        }
    }
}
