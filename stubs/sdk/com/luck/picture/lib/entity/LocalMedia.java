// Stand-in for PictureSelector's picked media entry (com.luck.picture.lib.entity).
package com.luck.picture.lib.entity;

import java.io.Serializable;

public class LocalMedia implements Serializable {
    private final String path;

    public LocalMedia(String path) {
        this.path = path;
    }

    /** The stand-in's picture is already small, so the compressed file is the picture itself. */
    public String getCompressPath() {
        return path;
    }

    /** The stand-in's picture is already square, so the cropped file is the picture itself. */
    public String getCutPath() {
        return path;
    }
}
