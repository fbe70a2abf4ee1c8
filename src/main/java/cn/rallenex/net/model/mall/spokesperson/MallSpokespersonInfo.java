/*
 * Plain holder of one spokesperson: id, nickname, image URL and introduction.
 */
package cn.rallenex.net.model.mall.spokesperson;

public class MallSpokespersonInfo {
    public int SpokespersonId;
    public String NickName;
    public String ImageUrl;
    public String Introduction;
}
