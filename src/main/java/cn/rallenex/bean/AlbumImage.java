/*
 * One album picture: its numeric id and the URL it is loaded from.
 */
package cn.rallenex.bean;

public class AlbumImage {
    private int ImageId;
    private String ImageUrl;

    public int getImageId() {
        return ImageId;
    }

    public String getImageUrl() {
        return ImageUrl;
    }
}
