// Stands in for the backend's profile endpoints: one field of the signed-in user's profile at a time, the option
// lists of the profile's choice rows (section codes from seed.json's "Sections") and the avatar upload.
package cn.rallenex.backend;

import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class ProfileApi {
    /** FieldName sent by the app to the User field it sets, for the plain text fields. */
    private static final Map<String, String> TEXT_FIELDS = new HashMap<>();
    /** FieldName of a choice row to its section code. */
    private static final Map<String, Integer> OPTION_FIELDS = new HashMap<>();

    static {
        TEXT_FIELDS.put("Name", "CompanyName");
        TEXT_FIELDS.put("Address", "CompanyAddress");
        for (String f : Arrays.asList("RealName", "NickName", "Gender", "Birthday", "ProfessionDescription",
                "FreeTimeActivity", "KTVMerchant", "SpaName", "BrandOfCigarette", "WineBarName", "CateringRecommend",
                "OtherRecommend")) {
            TEXT_FIELDS.put(f, f);
        }
        OPTION_FIELDS.put("ProfessionId", 1);
        OPTION_FIELDS.put("PersonalHobbies", 12);
        OPTION_FIELDS.put("WineType", 13);
        OPTION_FIELDS.put("TeaType", 14);
        OPTION_FIELDS.put("CuisineType", 15);
    }

    static void register(Backend b) {
        Map<Integer, List<User.Option>> sections = b.seed("Sections", new TypeToken<Map<Integer, List<User.Option>>>() {
        }.getType());

        b.on("/Common/GetSectionNameOptions", req -> sections.getOrDefault(req.intParam("SectionCode"), Collections.emptyList()));
        b.on("/Account/UpdateUserInfo", req -> {
            User u = req.user();
            String field = String.valueOf(req.param("FieldName"));
            String value = req.param("Value") == null ? "" : req.param("Value");
            Integer section = OPTION_FIELDS.get(field);
            if (section != null) {
                List<User.Option> chosen = new ArrayList<>();
                for (String v : value.isEmpty() ? new String[0] : value.split(",")) {
                    chosen.add(sections.get(section).stream().filter(o -> o.Value.equals(v)).findFirst()
                            .orElseThrow(() -> new Backend.Fail("选项不存在")));
                }
                setOptions(u, field, chosen);
                return null;
            }
            if (!TEXT_FIELDS.containsKey(field)) {
                throw new Backend.Fail("不能修改该资料");
            } else if (field.equals("NickName") && value.trim().isEmpty()) {
                throw new Backend.Fail("昵称不能为空");
            } else if (field.equals("Gender") && !value.equals("男") && !value.equals("女")) {
                throw new Backend.Fail("性别不正确");
            } else if (field.equals("Birthday")) {
                try {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    format.setLenient(false);
                    format.parse(value);
                } catch (ParseException e) {
                    throw new Backend.Fail("生日格式不正确");
                }
            }
            User.class.getField(TEXT_FIELDS.get(field)).set(u, value);
            return null;
        });
        b.on("/Account/UpdateAvatar", req -> {
            User u = req.user();
            String url = req.upload("Image");
            if (url == null) {
                throw new Backend.Fail("请选择图片");
            }
            u.ImageUrl = url;
            return Collections.singletonMap("ImageUrl", url);
        });
    }

    private static void setOptions(User u, String field, List<User.Option> chosen) {
        switch (field) {
            case "ProfessionId":
                u.Profession = chosen.stream().map(o -> o.Name).collect(Collectors.joining(", "));
                break;
            case "PersonalHobbies":
                u.PersonalHobbies = chosen;
                break;
            case "WineType":
                u.WineTypes = chosen;
                break;
            case "TeaType":
                u.TeaTypes = chosen;
                break;
            default:
                u.CuisineTypes = chosen;
        }
    }
}
