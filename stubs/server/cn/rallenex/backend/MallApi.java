// Stands in for the backend's mall endpoints (seed.json "Mall"): the home banners, the product categories, the
// malls (1 the general mall, 2 and 3 star malls) with their merchants and products (price, category, properties
// with their options, an HTML detail), the product search by merchant / mall kind / category / keyword in pages,
// the product detail with its style sheet, and the generated images the banners and products show.
package cn.rallenex.backend;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class MallApi {
    private static final Map<Backend, MallApi> APIS = Collections.synchronizedMap(new WeakHashMap<>());
    private static final String CSS = "#product_detail { margin: 8px; font-size: 15px; color: #333; } #product_detail img { max-width: 100%; }";

    public static class Banner {
        public String Image;
        public String Href;
    }

    public static class Mall {
        public int MallId;
        public String MallName;
    }

    public static class Merchant {
        public int MerchantId;
        public String MerchantName;
        public int MallId;
    }

    public static class Property {
        public String Name;
        public List<String> Options;
    }

    public static class Product {
        public int ProductId;
        public String ProductName;
        public double ProductPrice;
        public int MerchantId;
        public String Category;
        public List<Property> Properties;
        public String Detail;
    }

    public List<Banner> Banners;
    public List<String> Categories;
    public List<Mall> Malls;
    public List<Merchant> Merchants;
    public List<Product> Products;

    public static MallApi of(Backend b) {
        return APIS.get(b);
    }

    static void register(Backend b) {
        MallApi api = b.seed("Mall", MallApi.class);
        APIS.put(b, api);
        b.on("/Common/GetAppBanners", req -> api.Banners.stream().map(x -> {
            Map<String, Object> m = new HashMap<>();
            m.put("ImageUrl", image(b, x.Image));
            m.put("Href", x.Href);
            return m;
        }).collect(Collectors.toList()));
        b.on("/Mall/GetProductCategory", req -> api.Categories.stream()
                .map(c -> Collections.singletonMap("Name", c)).collect(Collectors.toList()));
        b.on("/Mall/SearchProduct", req -> {
            int merchantId = req.intParam("MerchantId");
            String category = req.param("Category") == null ? "" : req.param("Category");
            String keyword = req.param("Keyword") == null ? "" : req.param("Keyword");
            int size = req.intParam("PageSize");
            return api.Products.stream()
                    .filter(p -> merchantId != 0 ? p.MerchantId == merchantId
                            : (api.merchant(p).MallId != 1) == req.boolParam("StarMallInd"))
                    .filter(p -> category.isEmpty() || category.equals(p.Category))
                    .filter(p -> p.ProductName.contains(keyword))
                    .skip((long) (req.intParam("PageIndex") - 1) * size).limit(size)
                    .map(p -> api.json(b, p)).collect(Collectors.toList());
        });
        b.on("/Mall/GetProductDetailInfo", req -> {
            Product p = api.product(req.intParam("ProductId"));
            Map<String, Object> m = api.json(b, p);
            m.put("ProductDetail", p.Detail);
            m.put("BaseCssUrl", b.url() + "/Mall/ProductDetail.css");
            return m;
        });
        b.on("/Mall/ProductDetail.css", req -> CSS.getBytes(StandardCharsets.UTF_8));
        // A plain one-colour PNG per image name (the pictures themselves are art this stand-in does not have).
        b.on("/Common/Image", req -> {
            BufferedImage img = new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((req.param("Name").hashCode() & 0xff) / 255f, 0.5f, 0.9f);
            for (int y = 0; y < 160; y++) {
                for (int x = 0; x < 320; x++) {
                    img.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        });
    }

    static String image(Backend b, String name) {
        return b.url() + "/Common/Image?Name=" + name;
    }

    public Product product(int productId) {
        return Products.stream().filter(p -> p.ProductId == productId).findFirst()
                .orElseThrow(() -> new Backend.Fail("商品不存在"));
    }

    public Merchant merchant(Product p) {
        return Merchants.stream().filter(m -> m.MerchantId == p.MerchantId).findFirst().get();
    }

    public Mall mall(Merchant merchant) {
        return Malls.stream().filter(m -> m.MallId == merchant.MallId).findFirst().get();
    }

    /** The product as the app's Product bean reads it. */
    private Map<String, Object> json(Backend b, Product p) {
        Map<String, Object> m = new HashMap<>();
        m.put("ProductId", p.ProductId);
        m.put("ProductName", p.ProductName);
        m.put("ProductPrice", p.ProductPrice);
        m.put("ImageUrl", image(b, "p" + p.ProductId));
        m.put("Properties", p.Properties);
        return m;
    }
}
