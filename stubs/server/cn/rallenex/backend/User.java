// Stands in for the backend's user account record (server side of the backend stand-in).
package cn.rallenex.backend;

import java.util.ArrayList;
import java.util.List;

public class User {
    public int UserId;
    public String PhoneNumber = "";
    public String Password = "";
    public String PaymentPassword = "";
    public String Token;
    public String EaseMobPassword = "";
    public String RmtId = "";
    public String NickName = "";
    public String RealName = "";
    public String ImageUrl = "";
    public String Gender = "";
    public String Birthday = "";
    public String CompanyName = "";
    public String CompanyAddress = "";
    public String Profession = "";
    public String ProfessionDescription = "";
    public String FreeTimeActivity = "";
    public String KTVMerchant = "";
    public String SpaName = "";
    public String BrandOfCigarette = "";
    public String WineBarName = "";
    public String CateringRecommend = "";
    public String OtherRecommend = "";
    public List<Option> PersonalHobbies = new ArrayList<>();
    public List<Option> WineTypes = new ArrayList<>();
    public List<Option> TeaTypes = new ArrayList<>();
    public List<Option> CuisineTypes = new ArrayList<>();
    public boolean AllowChatReduceGoldCoins;
    public double AvailableAmount;
    public int GoldCoins;

    /** A chosen section option (SectionNameOptions on the app side). */
    public static class Option {
        public String Name;
        public String Value;
    }
}
