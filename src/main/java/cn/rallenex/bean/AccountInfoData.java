/*
 * Holds one user's account profile: contact and company details, personal preferences, four option
 * lists, a balance and two yes/no flags. Only the profile fields a user can edit have setters. The
 * phone number, RmtId, image URL, balance and both flags are read-only here, so their values come
 * only from however the object is filled. Getters and setters pass the stored objects straight
 * through, so a list returned by a getter is the same list this object keeps.
 */
package cn.rallenex.bean;

import cn.rallenex.net.model.SectionNameOptions;

import java.util.List;

public class AccountInfoData {
    /**
     * Field names keep a leading capital; a mapper that matches keys to field names fills each
     * field from the key spelled the same way, so renaming a field changes which key fills it.
     */
    private String PhoneNumber;
    private String CompanyName;
    private String CompanyAddress;
    private String RmtId;
    private String RealName;
    private String NickName;
    private String Gender;
    private String Birthday;
    private String ProfessionDescription;
    private String Profession;
    private String FreeTimeActivity;
    private String KTVMerchant;
    private String SpaName;
    private String BrandOfCigarette;
    private String WineBarName;
    private String CateringRecommend;
    private String OtherRecommend;
    private String ImageUrl;
    /**
     * Each of the four lists stays null until filled or set, and nothing here swaps in an empty
     * list, so callers that iterate must check for null first.
     */
    private List<SectionNameOptions> PersonalHobbies;
    private List<SectionNameOptions> WineTypes;
    private List<SectionNameOptions> TeaTypes;
    private List<SectionNameOptions> CuisineTypes;
    /**
     * Reads 0.0 when never filled, which looks the same as a real zero balance. Being a double,
     * sums of it can carry binary rounding, e.g. 0.1 + 0.2 gives 0.30000000000000004.
     */
    private double AvailableAmount;
    /**
     * Both flags default to false when absent, so a missing value reads as "not set" and "not
     * allowed".
     */
    private boolean AlreadySetPaymentPasswordInd;
    private boolean AllowChatReduceGoldCoins;

    public boolean isAlreadySetPaymentPasswordInd() {
        return AlreadySetPaymentPasswordInd;
    }

    public boolean isAllowChatReduceGoldCoins() {
        return AllowChatReduceGoldCoins;
    }

    public double getAvailableAmount() {
        return AvailableAmount;
    }

    public String getPhoneNumber() {
        return PhoneNumber;
    }

    public String getCompanyName() {
        return CompanyName;
    }

    public void setCompanyName(String value) {
        this.CompanyName = value;
    }

    public String getCompanyAddress() {
        return CompanyAddress;
    }

    public void setCompanyAddress(String value) {
        this.CompanyAddress = value;
    }

    public String getRmtId() {
        return RmtId;
    }

    public String getRealName() {
        return RealName;
    }

    public void setRealName(String value) {
        this.RealName = value;
    }

    public String getNickName() {
        return NickName;
    }

    public void setNickName(String value) {
        this.NickName = value;
    }

    public String getGender() {
        return Gender;
    }

    public void setGender(String value) {
        this.Gender = value;
    }

    public String getBirthday() {
        return Birthday;
    }

    public void setBirthday(String value) {
        this.Birthday = value;
    }

    public String getProfessionDescription() {
        return ProfessionDescription;
    }

    public void setProfessionDescription(String value) {
        this.ProfessionDescription = value;
    }

    public String getProfession() {
        return Profession;
    }

    public void setProfession(String value) {
        this.Profession = value;
    }

    public String getFreeTimeActivity() {
        return FreeTimeActivity;
    }

    public void setFreeTimeActivity(String value) {
        this.FreeTimeActivity = value;
    }

    public String getKTVMerchant() {
        return KTVMerchant;
    }

    public void setKTVMerchant(String value) {
        this.KTVMerchant = value;
    }

    public String getSpaName() {
        return SpaName;
    }

    public void setSpaName(String value) {
        this.SpaName = value;
    }

    public String getBrandOfCigarette() {
        return BrandOfCigarette;
    }

    public void setBrandOfCigarette(String value) {
        this.BrandOfCigarette = value;
    }

    public String getWineBarName() {
        return WineBarName;
    }

    public void setWineBarName(String value) {
        this.WineBarName = value;
    }

    public String getCateringRecommend() {
        return CateringRecommend;
    }

    public void setCateringRecommend(String value) {
        this.CateringRecommend = value;
    }

    public String getOtherRecommend() {
        return OtherRecommend;
    }

    public void setOtherRecommend(String value) {
        this.OtherRecommend = value;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public List<SectionNameOptions> getPersonalHobbies() {
        return PersonalHobbies;
    }

    /**
     * Stores the caller's list itself, so later changes the caller makes to that list show through
     * this object.
     */
    public void setPersonalHobbies(List<SectionNameOptions> value) {
        this.PersonalHobbies = value;
    }

    public List<SectionNameOptions> getWineTypes() {
        return WineTypes;
    }

    public void setWineTypes(List<SectionNameOptions> value) {
        this.WineTypes = value;
    }

    public List<SectionNameOptions> getTeaTypes() {
        return TeaTypes;
    }

    public void setTeaTypes(List<SectionNameOptions> value) {
        this.TeaTypes = value;
    }

    public List<SectionNameOptions> getCuisineTypes() {
        return CuisineTypes;
    }

    public void setCuisineTypes(List<SectionNameOptions> value) {
        this.CuisineTypes = value;
    }
}
