/*
 * A picture and the link it leads to, held as an image URL and an href, both strings.
 */
package cn.rallenex.bean;

import java.io.Serializable;

public class ImageData implements Serializable {
    private String ImageUrl;
    private String Href;

    public String getImageUrl() {
        return ImageUrl;
    }

    public String getHref() {
        return Href;
    }
}
