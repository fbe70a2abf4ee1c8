/*
 * Each endpoint URL is built by appending a fixed path to AppConfig.baseUrl at call time. Nothing
 * is cached, so a base changed through AppConfig.setBaseUrl applies to every later call. Paths
 * fall under server areas: Account, Contact, Mall, Cart, Common and Album. getApkDownloadUrl
 * returns AppConfig.downloadUrl. The share-title and barcode methods return fixed absolute
 * addresses that ignore the base.
 */
package cn.rallenex.network;

import cn.rallenex.rmt.AppConfig;

public class RequestUrl {

    /**
     * With baseUrl set to B, the result is B + "/Account/Login". The base should have no trailing
     * slash, or the joined URL gets a double slash.
     */
    public static String getLoginUrl() {
        return AppConfig.baseUrl + "/Account/Login";
    }

    public static String getAccountInfoUrl() {
        return AppConfig.baseUrl + "/Account/GetMyAccountInfo";
    }

    /**
     * The four Send*ValidationCode endpoints each serve a different flow: new account, forgotten
     * password, setting and resetting the payment password. Each only asks the server to send a
     * code.
     */
    public static String getCreateValiCodeUrl() {
        return AppConfig.baseUrl + "/Account/SendCreateAccountPhoneValidationCode";
    }

    public static String getForgetPwdValiCodeUrl() {
        return AppConfig.baseUrl + "/Account/SendForgetPasswordPhoneValidationCode";
    }

    public static String getSetPayPwdValiCodeUrl() {
        return AppConfig.baseUrl + "/Account/SendSetPaymentPasswordValidationCode";
    }

    public static String getResetPayPwdValiCodeUrl() {
        return AppConfig.baseUrl + "/Account/SendReSetPaymentPasswordValidationCode";
    }

    public static String getUpdateAvatarUrl() {
        return AppConfig.baseUrl + "/Account/UpdateAvatar";
    }

    public static String getContactInfoUrl() {
        return AppConfig.baseUrl + "/Contact/GetContactInfo";
    }

    /**
     * Unlike most builders here this name has no "get" prefix, but it works the same way.
     */
    public static String updateUserInfoUrl() {
        return AppConfig.baseUrl + "/Account/UpdateUserInfo";
    }

    public static String sendFeedbackUrl() {
        return AppConfig.baseUrl + "/Common/AddUserFeedback";
    }

    public static String getCreateAccountUrl() {
        return AppConfig.baseUrl + "/Account/CreateAccount";
    }

    public static String getCreateChargeOrderUrl() {
        return AppConfig.baseUrl + "/Account/CreateChargeOrder";
    }

    /**
     * Pairs with getCreateValiCodeUrl. The code sent there is checked here, before
     * getCreateAccountUrl is called.
     */
    public static String getCheckCreateValiCodeUrl() {
        return AppConfig.baseUrl + "/Account/CheckCreateAccountPhoneValidationCode";
    }

    /**
     * Pairs with getForgetPwdValiCodeUrl. The checked code precedes the call to
     * getResetPasswordUrl.
     */
    public static String getCheckForgetValiCodeUrl() {
        return AppConfig.baseUrl + "/Account/CheckForgetPasswordPhoneValidationCode";
    }

    public static String getResetPasswordUrl() {
        return AppConfig.baseUrl + "/Account/ResetPassword";
    }

    /**
     * Set, reset and change payment password are three separate endpoints. Set and reset each have
     * their own code-sending endpoint above.
     */
    public static String getSetPayPwdUrl() {
        return AppConfig.baseUrl + "/Account/SetPaymentPassword";
    }

    public static String getResetPayPwdUrl() {
        return AppConfig.baseUrl + "/Account/ResetPaymentPassword";
    }

    public static String getChangePayPwdUrl() {
        return AppConfig.baseUrl + "/Account/ChangePaymentPassword";
    }

    public static String getAddBankCardUrl() {
        return AppConfig.baseUrl + "/Account/BindBankCard";
    }

    /**
     * Posts a withdrawal request to the Account area. The resulting transactions are listed
     * through getBackAccountUrl.
     */
    public static String getCashUrl() {
        return AppConfig.baseUrl + "/Account/WithdrawRequest";
    }

    public static String getContactsUrl() {
        return AppConfig.baseUrl + "/Contact/GetMyContact";
    }

    /**
     * Search, category and detail lookups all use the Mall area.
     */
    public static String getSearchProductUrl() {
        return AppConfig.baseUrl + "/Mall/SearchProduct";
    }

    public static String getCategoryUrl() {
        return AppConfig.baseUrl + "/Mall/GetProductCategory";
    }

    public static String getProductDetailUrl() {
        return AppConfig.baseUrl + "/Mall/GetProductDetailInfo";
    }

    public static String getCartInfoUrl() {
        return AppConfig.baseUrl + "/Cart/GetCartInfo";
    }

    public static String getDeliveryAddressUrl() {
        return AppConfig.baseUrl + "/Common/GetDeliveryAddresses";
    }

    public static String getProvincesUrl() {
        return AppConfig.baseUrl + "/Common/GetProvinces";
    }

    public static String getCitiesUrl() {
        return AppConfig.baseUrl + "/Common/GetCities";
    }

    public static String getOrdersUrl() {
        return AppConfig.baseUrl + "/Cart/GetOrders";
    }

    public static String getAddAddressUrl() {
        return AppConfig.baseUrl + "/Common/SaveDeliveryAddress";
    }

    public static String getDelAddressUrl() {
        return AppConfig.baseUrl + "/Common/DeleteDeliveryAddress";
    }

    public static String getRegistrationSummaryUrl() {
        return AppConfig.baseUrl + "/Cart/GetRegistrationSummary";
    }

    public static String getCartTotalQtyUrl() {
        return AppConfig.baseUrl + "/Cart/GetTotalQty";
    }

    public static String getAddProductUrl() {
        return AppConfig.baseUrl + "/Cart/AddProduct";
    }

    public static String getRemovCartItemUrl() {
        return AppConfig.baseUrl + "/Cart/RemoveCartItem";
    }

    /**
     * The quantity change maps to the server path ChangeQty, not to a name matching this method.
     */
    public static String getEditCartItemNumUrl() {
        return AppConfig.baseUrl + "/Cart/ChangeQty";
    }


    /**
     * Updates the selected flag of a single cart item. getEditAllCartItemSelectStatusUrl updates
     * every item at once.
     */
    public static String getEditCartItemSelectStatusUrl() {
        return AppConfig.baseUrl + "/Cart/UpdateCartItemSelectedStatus";
    }

    public static String getCreateOrderUrl() {
        return AppConfig.baseUrl + "/Cart/CreateOrder";
    }

    /**
     * Continuing payment on an existing order calls SubmitOrder. getCreateOrderUrl builds a new
     * order instead.
     */
    public static String getContinuePayUrl() {
        return AppConfig.baseUrl + "/Cart/SubmitOrder";
    }

    public static String getOrderDetailUrl() {
        return AppConfig.baseUrl + "/Cart/GetOrderDetailInfo";
    }

    public static String getEditAllCartItemSelectStatusUrl() {
        return AppConfig.baseUrl + "/Cart/UpdateAllCartItemSelectedStatus";
    }


    /**
     * The three Album endpoints list, upload and delete images.
     */
    public static String getAlbumImagesUrl() {
        return AppConfig.baseUrl + "/Album/GetAllImages";
    }

    public static String getUpLoadAlbumUrl() {
        return AppConfig.baseUrl + "/Album/UploadImage";
    }

    public static String getDeleteImageUrl() {
        return AppConfig.baseUrl + "/Album/DeleteImage";
    }

    public static String getCustomerServiceContactsUrl() {
        return AppConfig.baseUrl + "/Contact/GetCustomerServiceContacts";
    }

    public static String getBannersUrl() {
        return AppConfig.baseUrl + "/Common/GetAppBanners";
    }

    public static String getSearchContactUrl() {
        return AppConfig.baseUrl + "/Contact/SearchContact";
    }

    /**
     * Sends a list of phone contacts for the server to check.
     */
    public static String checkPhoneContactListUrl() {
        return AppConfig.baseUrl + "/Contact/CheckPhoneContactList";
    }

    public static String getMyGoldCoinsStatementsUrl() {
        return AppConfig.baseUrl + "/Account/GetMyGoldCoinsStatements";
    }

    /**
     * All account transactions. getBackAccountUrl returns only the withdrawal ones, and
     * getMyGoldCoinsStatementsUrl returns gold coin movements.
     */
    public static String getTradeRecordUrl() {
        return AppConfig.baseUrl + "/Account/GetMyAccountTransactions";
    }

    public static String getBackAccountUrl() {
        return AppConfig.baseUrl + "/Account/GetMyAccountWithdrawTransactions";
    }

    public static String getSendContactRequestUrl() {
        return AppConfig.baseUrl + "/Contact/SendContactRequest";
    }

    public static String getAcceptContactRequestUrl() {
        return AppConfig.baseUrl + "/Contact/AcceptContactRequest";
    }

    public static String getAppVersionUrl() {
        return AppConfig.baseUrl + "/Common/GetAppVersion";
    }

    public static String getSectionNameOptionsUrl() {
        return AppConfig.baseUrl + "/Common/GetSectionNameOptions";
    }

    public static String getBanksUrl() {
        return AppConfig.baseUrl + "/Common/GetBanks";
    }

    public static String getUserBankCardsUrl() {
        return AppConfig.baseUrl + "/Account/GetUserBankCards";
    }

    /**
     * Reads AppConfig.downloadUrl, so setDownloadUrl changes this result and setBaseUrl does not.
     */
    public static String getApkDownloadUrl() {
        return AppConfig.downloadUrl;
    }

    /**
     * A fixed absolute address independent of AppConfig, so switching the base URL leaves it
     * pointing at the same host.
     */
    public static String getShareTitleUrl() {
        return "http://www.shop-app.example/download.html";
    }

    public static String getDownloadBarcodeUrl() {
        return "http://www.shop-app.example/images/barcode-app-download.png";
    }

    /**
     * Unlike the fixed share addresses above, the share link comes from an Account endpoint under
     * the configurable base.
     */
    public static String getShareLinkUrl() {
        return AppConfig.baseUrl + "/Account/GetShareLink";
    }

    /**
     * Used together with AppConfig.ADDRESS_BASE_INFO_VERSION to fetch the province, city and area
     * table.
     */
    public static String getAddressBaseInfoUrl(){
        return AppConfig.baseUrl + "/Common/GetAddressBaseInfo";
    }

    public static String getBatchUpdateUserInfoUrl(){
        return AppConfig.baseUrl + "/Account/BatchUpdateUserInfo";
    }

    /**
     * Requests agreement to a chat that reduces gold coins, through the Account area.
     */
    public static String getAgreeChatReduceGoldCoinsUrl(){
        return AppConfig.baseUrl + "/Account/AgreeChatReduceGoldCoins";
    }

    public static String getChangePasswordUrl(){
        return AppConfig.baseUrl + "/Account/ChangePassword";
    }



}
