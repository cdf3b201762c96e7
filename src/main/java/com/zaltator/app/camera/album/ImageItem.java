/*
 * Serializable holder of an image's id, full path and thumbnail path.
 */
package com.zaltator.app.camera.album;

import java.io.Serializable;

public class ImageItem implements Serializable {
    public String imageId;
    public String imagePath;
    public String thumbnailPath;
}
