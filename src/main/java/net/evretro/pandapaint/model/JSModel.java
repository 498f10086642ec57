/*
 * Groups the data shapes passed as JSON between web pages and the app. The outer class has no
 * state or methods, only static nested beans. Each bean is marked ignoreUnknown, so an extra key
 * from a page is skipped instead of failing the read, while a missing key leaves 0, false or null.
 * Jackson derives each key from the getter and setter names, so renaming an accessor changes the
 * key. Some shapes are shared by subclassing: QueryBrushes reuses InstallSuccessBrushes, and
 * ProductInfoModel reuses LeaveMessageData.
 */
package net.evretro.pandapaint.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * The JSON objects the web pages exchange with the app through the JS bridge (JsonUtils).
 */
public class JSModel {
    /**
     * Describes one template by id, name and size. templateSize is a long, so sizes above
     * Integer.MAX_VALUE (2,147,483,647) fit without overflow.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class CheckTemplateSizeItem {
        private String id;
        private String name;
        private long templateSize;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public long getTemplateSize() {
            return templateSize;
        }

        public void setTemplateSize(long templateSize) {
            this.templateSize = templateSize;
        }
    }

    /**
     * Mirrors the id and name of CheckTemplateSizeItem but replaces the size with minRam, an int
     * that reads as 0 when its key is absent.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class CheckTemplateSizeRetItem {
        private String id;
        private String name;
        /** GB */
        private int minRam;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getMinRam() {
            return minRam;
        }

        public void setMinRam(int minRam) {
            this.minRam = minRam;
        }
    }

    /**
     * Order details, where payType chooses among the values noted on it and the other fields come
     * straight from the JSON with no checks.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class CommodityOrder {
        private int orderId;
        /** 1 wallet, 2 WeChat */
        private int payType;
        /**
         * An int, so it carries no fraction, unlike the decimal-string prices of LeaveMessageData;
         * 0 when the key is absent.
         */
        private int price;
        /**
         * Null when absent and passed on as given.
         */
        private String prepareId;

        public int getOrderId() {
            return orderId;
        }

        public void setOrderId(int orderId) {
            this.orderId = orderId;
        }

        public int getPayType() {
            return payType;
        }

        public void setPayType(int payType) {
            this.payType = payType;
        }

        public int getPrice() {
            return price;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public String getPrepareId() {
            return prepareId;
        }

        public void setPrepareId(String prepareId) {
            this.prepareId = prepareId;
        }
    }

    /**
     * Share details: a link, an image, a user id, a product id and a real name. Strings default to
     * null and ids to 0.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class CommodityShare {
        private String url;
        private String image;
        private int userId;
        private int productId;
        private String realName;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public int getProductId() {
            return productId;
        }

        public void setProductId(int productId) {
            this.productId = productId;
        }

        public String getRealName() {
            return realName;
        }

        public void setRealName(String realName) {
            this.realName = realName;
        }
    }

    /**
     * Earnings summary with three account flags. cashableMoney and rmbRate are floats, so an
     * amount such as 0.1 is stored inexactly; worldCoinRate is an int.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class EarnMoney {
        private float cashableMoney;
        private String realName;
        private float rmbRate;
        private int worldCoinRate;
        /**
         * The is prefix is part of the JSON key. Both the getter isIsPayPwdSeted and the setter
         * setIsPayPwdSeted yield the property name isPayPwdSeted, so that is the key read and
         * written. The same holds for isPhoneSeted and isWxBinded. Renaming the getter to
         * isPayPwdSeted would change the key to payPwdSeted.
         */
        private boolean isPayPwdSeted;
        private boolean isPhoneSeted;
        private boolean isWxBinded;

        public float getCashableMoney() {
            return cashableMoney;
        }

        public void setCashableMoney(float cashableMoney) {
            this.cashableMoney = cashableMoney;
        }

        public String getRealName() {
            return realName;
        }

        public void setRealName(String realName) {
            this.realName = realName;
        }

        public float getRmbRate() {
            return rmbRate;
        }

        public void setRmbRate(float rmbRate) {
            this.rmbRate = rmbRate;
        }

        public int getWorldCoinRate() {
            return worldCoinRate;
        }

        public void setWorldCoinRate(int worldCoinRate) {
            this.worldCoinRate = worldCoinRate;
        }

        public boolean isIsPayPwdSeted() {
            return isPayPwdSeted;
        }

        public void setIsPayPwdSeted(boolean isPayPwdSeted) {
            this.isPayPwdSeted = isPayPwdSeted;
        }

        public boolean isIsPhoneSeted() {
            return isPhoneSeted;
        }

        public void setIsPhoneSeted(boolean isPhoneSeted) {
            this.isPhoneSeted = isPhoneSeted;
        }

        public boolean isIsWxBinded() {
            return isWxBinded;
        }

        public void setIsWxBinded(boolean isWxBinded) {
            this.isWxBinded = isWxBinded;
        }
    }

    /**
     * A user given by id, name and avatar; the id reads as 0 when its key is absent.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class GiveVipUser {
        private int id;
        private String name;
        private String avatar;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }
    }

    /**
     * An order id paired with a file URL, both taken from the JSON unchecked.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class InstallBrushOrTemplate {
        private int orderId;
        private String fileUrl;

        public int getOrderId() {
            return orderId;
        }

        public void setOrderId(int orderId) {
            this.orderId = orderId;
        }

        public String getFileUrl() {
            return fileUrl;
        }

        public void setFileUrl(String fileUrl) {
            this.fileUrl = fileUrl;
        }
    }

    /**
     * An order id with the brush id strings for it; QueryBrushes reuses this exact shape.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class InstallSuccessBrushes {
        private int orderId;
        private ArrayList<String> brushIds;

        public int getOrderId() {
            return orderId;
        }

        public void setOrderId(int orderId) {
            this.orderId = orderId;
        }

        public ArrayList<String> getBrushIds() {
            return brushIds;
        }

        public void setBrushIds(ArrayList<String> brushIds) {
            this.brushIds = brushIds;
        }
    }

    /**
     * Same keys as QueryTemplates but typed as List rather than ArrayList. Jackson fills a List
     * field with an ArrayList by default, so the content read is the same.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class InstallSuccessTemplates {
        private int orderId;
        private List<String> templateIds;

        public int getOrderId() {
            return orderId;
        }

        public void setOrderId(int orderId) {
            this.orderId = orderId;
        }

        public List<String> getTemplateIds() {
            return templateIds;
        }

        public void setTemplateIds(List<String> templateIds) {
            this.templateIds = templateIds;
        }
    }

    /**
     * User and device details in one object. Jackson takes key names from the accessors, so
     * getCur_user_id, getDevice_brand and the other underscored accessors produce keys that keep
     * their underscores, such as cur_user_id and os_version. These sit beside camel-case keys such
     * as userId and deviceId.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class JSUserInfo {
        private int userId;
        /**
         * Held apart from userId. Nothing here makes the two equal, and each reads as 0 when its
         * key is missing.
         */
        private int cur_user_id;
        private String nick;
        private String avatar;
        private String token;
        private String device;
        private String device_brand;
        private String device_model;
        private String deviceId;
        private String os_version;
        private String platform;
        private String channel;
        /**
         * A string here, while JSVerInfo holds verCode as an int, so moving a value between the
         * two needs parsing or formatting.
         */
        private String version_code;

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public int getCur_user_id() {
            return cur_user_id;
        }

        public void setCur_user_id(int cur_user_id) {
            this.cur_user_id = cur_user_id;
        }

        public String getNick() {
            return nick;
        }

        public void setNick(String nick) {
            this.nick = nick;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getDevice() {
            return device;
        }

        public void setDevice(String device) {
            this.device = device;
        }

        public String getDevice_brand() {
            return device_brand;
        }

        public void setDevice_brand(String device_brand) {
            this.device_brand = device_brand;
        }

        public String getDevice_model() {
            return device_model;
        }

        public void setDevice_model(String device_model) {
            this.device_model = device_model;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public String getOs_version() {
            return os_version;
        }

        public void setOs_version(String os_version) {
            this.os_version = os_version;
        }

        public String getPlatform() {
            return platform;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        public String getChannel() {
            return channel;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public String getVersion_code() {
            return version_code;
        }

        public void setVersion_code(String version_code) {
            this.version_code = version_code;
        }
    }

    /**
     * Version code as an int and version name as a string; a missing code reads as 0.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class JSVerInfo {
        private int verCode;
        private String verName;

        public int getVerCode() {
            return verCode;
        }

        public void setVerCode(int verCode) {
            this.verCode = verCode;
        }

        public String getVerName() {
            return verName;
        }

        public void setVerName(String verName) {
            this.verName = verName;
        }
    }

    /**
     * Carries the same leaveTime and showMessage pair as LocalLeaveMessageData. The product card
     * sits nested under a product key, whereas LocalLeaveMessageData has those keys flattened into
     * the object.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class LeaveMessageModel {
        private int toUserId;
        /**
         * A long, 0 when the key is absent.
         */
        private long leaveTime;
        private boolean showMessage;
        /**
         * Null when the key is missing. Its keys are exactly those of LeaveMessageData, since
         * ProductInfoModel adds nothing.
         */
        private ProductInfoModel product;

        public int getToUserId() {
            return toUserId;
        }

        public void setToUserId(int toUserId) {
            this.toUserId = toUserId;
        }

        public long getLeaveTime() {
            return leaveTime;
        }

        public void setLeaveTime(long leaveTime) {
            this.leaveTime = leaveTime;
        }

        public boolean isShowMessage() {
            return showMessage;
        }

        public void setShowMessage(boolean showMessage) {
            this.showMessage = showMessage;
        }

        public ProductInfoModel getProduct() {
            return product;
        }

        public void setProduct(ProductInfoModel product) {
            this.product = product;
        }
    }

    /**
     * Adds no fields, so it reads and writes the same keys as LeaveMessageData and can be used
     * wherever LeaveMessageData is expected.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ProductInfoModel extends LeaveMessageData {
    }

    /**
     * Adds nothing to InstallSuccessBrushes: its keys are orderId and brushIds, and an instance
     * can be passed where InstallSuccessBrushes is expected.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class QueryBrushes extends InstallSuccessBrushes {
    }

    /**
     * Uses the keys orderId and templateIds, like InstallSuccessTemplates. It is a separate class
     * rather than a subclass, so neither type can stand in for the other.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class QueryTemplates {
        private int orderId;
        private ArrayList<String> templateIds;

        public int getOrderId() {
            return orderId;
        }

        public void setOrderId(int orderId) {
            this.orderId = orderId;
        }

        public ArrayList<String> getTemplateIds() {
            return templateIds;
        }

        public void setTemplateIds(ArrayList<String> templateIds) {
            this.templateIds = templateIds;
        }
    }

    /**
     * A brush path with names and brush ids held as two lists.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class UploadBrushInfo {
        private String brushPath;
        /**
         * Nothing here keeps this list the same length as brushIds, so code that pairs them by
         * index has to check both sizes.
         */
        private ArrayList<String> names;
        private ArrayList<String> brushIds;

        public String getBrushPath() {
            return brushPath;
        }

        public void setBrushPath(String brushPath) {
            this.brushPath = brushPath;
        }

        public ArrayList<String> getNames() {
            return names;
        }

        public void setNames(ArrayList<String> names) {
            this.names = names;
        }

        public ArrayList<String> getBrushIds() {
            return brushIds;
        }

        public void setBrushIds(ArrayList<String> brushIds) {
            this.brushIds = brushIds;
        }
    }

    /**
     * An image URL with its width and height as ints, each 0 when missing.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class UploadImgModel {
        private String url;
        private int imgWidth;
        private int imgHeight;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getImgWidth() {
            return imgWidth;
        }

        public void setImgWidth(int imgWidth) {
            this.imgWidth = imgWidth;
        }

        public int getImgHeight() {
            return imgHeight;
        }

        public void setImgHeight(int imgHeight) {
            this.imgHeight = imgHeight;
        }
    }

    /**
     * Image settings: rateW and rateH as ints, maxSize and compressSize as floats. The units are
     * not fixed here, and every field reads as 0 when absent, so rateW divided by an absent rateH
     * would divide by 0.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class UploadImgRequest {
        private int rateW;
        private int rateH;
        /**
         * A float, so a JSON value like 1.5 keeps its fraction here, unlike the int rates above.
         */
        private float maxSize;
        private float compressSize;

        public int getRateW() {
            return rateW;
        }

        public void setRateW(int rateW) {
            this.rateW = rateW;
        }

        public int getRateH() {
            return rateH;
        }

        public void setRateH(int rateH) {
            this.rateH = rateH;
        }

        public float getMaxSize() {
            return maxSize;
        }

        public void setMaxSize(float maxSize) {
            this.maxSize = maxSize;
        }

        public float getCompressSize() {
            return compressSize;
        }

        public void setCompressSize(float compressSize) {
            this.compressSize = compressSize;
        }
    }

    /**
     * A draft path plus names, template ids and sizes as three separate lists; nothing here checks
     * that their lengths agree.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class UploadTemplateInfo {
        private String draftPath;
        private ArrayList<String> names;
        private ArrayList<String> templateIds;
        /**
         * Elements are boxed Long, so a JSON null inside the array becomes a null element, and
         * unboxing it throws NullPointerException.
         */
        private ArrayList<Long> templateSize;

        public String getDraftPath() {
            return draftPath;
        }

        public void setDraftPath(String draftPath) {
            this.draftPath = draftPath;
        }

        public ArrayList<String> getNames() {
            return names;
        }

        public void setNames(ArrayList<String> names) {
            this.names = names;
        }

        public ArrayList<String> getTemplateIds() {
            return templateIds;
        }

        public void setTemplateIds(ArrayList<String> templateIds) {
            this.templateIds = templateIds;
        }

        public ArrayList<Long> getTemplateSize() {
            return templateSize;
        }

        public void setTemplateSize(ArrayList<Long> templateSize) {
            this.templateSize = templateSize;
        }
    }
}
