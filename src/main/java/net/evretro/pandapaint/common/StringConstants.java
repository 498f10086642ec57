/*
 * Reads the backend, multiplayer room and object-storage settings from JVM system properties once,
 * when the class is first loaded, and builds the page addresses from the backend base. Some
 * addresses add a path to that base, and others are the base itself. Every field is a static
 * final, so the properties must be set before anything touches this class; setting them later
 * changes nothing. The room and storage endpoints fall back to the backend base when their own
 * property is absent.
 */
package net.evretro.pandapaint.common;

/**
 * 服务器地址与网页地址。后端地址是一个设置（系统属性 app.base_url），网页都在它下面
 */
public class StringConstants {

    /** 后端接口地址 */
    public static final String BASE_URL = System.getProperty("app.base_url", "http://127.0.0.1:8480/");

    /** 多人房间服务器地址 */
    public static final String ROOM_BASE_URL = System.getProperty("app.room_url", BASE_URL);

    /** 对象存储（OSS）的地址、存储空间与访问密钥 */
    public static final String OSS_ENDPOINT = System.getProperty("app.oss_endpoint", BASE_URL);
    /**
     * Bucket name comes from app.oss_bucket, with a fixed default name when the property is unset.
     * The suffixes above are joined to BASE_URL with no separator, so an app.base_url value needs
     * its trailing slash.
     */
    public static final String OSS_BUCKET = System.getProperty("app.oss_bucket", "objects");
    /**
     * The key id and secret come from app.oss_key_id and app.oss_key_secret. Like every other
     * constant here, they are fixed at class load.
     */
    public static final String OSS_ACCESS_KEY_ID = System.getProperty("app.oss_key_id", "local");
    public static final String OSS_ACCESS_KEY_SECRET = System.getProperty("app.oss_key_secret", "local");

    /** 网页前缀，其后接页面路径（排行、交流、房间分享） */
    public static final String baseUrl = BASE_URL;

    /** 账号相关网页前缀（注销账号） */
    public static final String webBaseUrl = BASE_URL + "web/";

    /** 协议与说明页前缀（隐私政策、用户协议、小黑屋） */
    public static final String secondValue = BASE_URL + "agreement/";

    /** 评分页前缀 */
    public static final String fourthValue = BASE_URL + "mark/";

    /** 画布尺寸帮助页 */
    public static final String sixthValue = BASE_URL + "help/canvas-size";

    /** 意见反馈页 */
    public static final String eighthValue = BASE_URL + "feedback";

    /** 作品分享链接前缀 */
    public static final String ninthValue = BASE_URL + "share/";

    /** 导出图片水印前缀（站点地址） */
    public static final String tenthValue = BASE_URL;

    /** 版本更新检查地址前缀 */
    public static final String eleventhValue = BASE_URL;

    /** 群详情页前缀，其后接群ID */
    public static final String detailUrlPrefix = BASE_URL + "group/detail?id=";

    /** 社区规则页 */
    public static final String communityRuleUrl = BASE_URL + "rules/community";

    /** 应用介绍页 */
    public static final String introUrl = BASE_URL + "intro";

    /** 应用分享页 */
    public static final String shareUrl = BASE_URL + "download";

    /** 网页中不允许打开的地址片段 */
    public static final String blockedUrlPart = "/blocked/";

    /** 网页页面的默认地址 */
    public static final String DEFAULT_WEB_URL = BASE_URL;

    /** 商品页：商品ID、用户ID */
    public static final String PRODUCT_PAGE_URL = BASE_URL + "product?id=%s&userId=%s";
}
