/*
 * Collects the event keys reported for usage tracking, one public static final String per user
 * action. The painting-module keys come first, followed by keys for the main pages, tabs, profile,
 * splash, login and social actions. Every key is produced by StringDecoder.decode when the class
 * initializes, so none of them is a compile-time constant. Callers therefore read each field at
 * run time instead of having its text inlined, and the keys cannot serve as switch case labels.
 */
package net.evretro.pandapaint.model;

import net.evretro.pandapaint.StringDecoder;

/**
 * Only static members are declared and no constructor is written, so Java supplies a public
 * no-argument one and the class is used through its fields. The first access to any member runs
 * every decode call in declaration order. If one of those calls throws, initialization fails with
 * ExceptionInInitializerError, and every later use of the class gets NoClassDefFoundError instead
 * of a key.
 */
public class StatisticsData {
    static final String empty = null;

    // 绘画模块
    public static final String paint = StringDecoder.decode("");//进入绘画的数量
    public static final String draft = StringDecoder.decode("");//进入草稿的数量
    public static final String developer = StringDecoder.decode("");
    public static final String help = StringDecoder.decode("");//进入帮助页面事件
    public static final String mark = StringDecoder.decode("");
    public static final String about = StringDecoder.decode("");//进入关于我们页面事件
    public static final String rate = StringDecoder.decode("");//进入评价App页面事件
    public static final String photo = StringDecoder.decode("");//进入从相册选图编辑页面事件
    public static final String saveDraft = StringDecoder.decode("");//保存草稿
    public static final String share = StringDecoder.decode("");//点击绘画分享按钮
    /**
     * The tool key marks opening the toolbar as a whole, while the keys that follow each stand for
     * a specific toolbar or brush choice. Those keys are separate constants, so tracking one does
     * not imply the others.
     */
    public static final String tool = StringDecoder.decode("");//进入工具条页面
    public static final String lineTool = StringDecoder.decode("");//进入直线工具条事件
    public static final String circleTool = StringDecoder.decode("");//进入圆形工具条事件
    public static final String rectTool = StringDecoder.decode("");//进入矩形工具条事件
    public static final String pen = StringDecoder.decode("");//进入画笔工具条事件
    public static final String eraser = StringDecoder.decode("");//进入橡皮擦工具条事件
    public static final String pencil = StringDecoder.decode("");//选择铅笔事件
    public static final String ballpen = StringDecoder.decode("");//选择圆珠笔事件
    public static final String airpen = StringDecoder.decode("");//选择喷枪事件
    public static final String markpen = StringDecoder.decode("");//选择马克笔事件
    public static final String colorpen = StringDecoder.decode("");//选择彩色笔事件
    public static final String crayonpen = StringDecoder.decode("");//选择蜡笔事件
    public static final String opacityFast = StringDecoder.decode("");//快速调整不透明度
    /**
     * The identifier is spelled widthFasat as it stands, and every reference must use that exact
     * name; renaming it means changing each caller.
     */
    public static final String widthFasat = StringDecoder.decode("");//快速调整笔宽
    public static final String pallete = StringDecoder.decode("");//进入调色页面
    public static final String hsv = StringDecoder.decode("");//进入调色HSV
    public static final String baseColor = StringDecoder.decode("");//进入调色基础颜色
    public static final String memoryColor = StringDecoder.decode("");//进入调色过程颜色
    public static final String addLayer = StringDecoder.decode("");//进入添加图层事件
    public static final String copyLayer = StringDecoder.decode("");//进入复制图层事件
    public static final String clearLayer = StringDecoder.decode("");//进入清空图层事件
    public static final String deleteLayer = StringDecoder.decode("");//进入删除图层事件
    public static final String blendMode = StringDecoder.decode("");//进入调整图层混合模式事件
    public static final String layerOrder = StringDecoder.decode("");//进入调整图层顺序事件
    public static final String full = StringDecoder.decode("");//进入全屏模式事件
    /**
     * This closes the painting-module group; the keys after it belong to the main-page tracking
     * set and are all initialized the same way.
     */
    public static final String name = StringDecoder.decode("");

// 主页面埋点
    /**
     * 主页浏览
     */
    public static final String main_page_track = StringDecoder.decode("");

    /**
     * 关注添加
     */
    public static final String main_focus_track = StringDecoder.decode("");

    /**
     * 关注点击
     */
    public static final String main_focus_type_click = StringDecoder.decode("");

    /**
     * 专题点击
     */
    public static final String main_topic_track = StringDecoder.decode("");

    /**
     * 搜索
     */
    public static final String main_search_click = StringDecoder.decode("");

    /**
     * 私信点击
     */
    public static final String main_im_track = StringDecoder.decode("");

    /**
     * 系统消息点击
     */
    public static final String main_message_track = StringDecoder.decode("");

    /**
     * tab_home（首页）点击
     */
    public static final String tab_home_click = StringDecoder.decode("");

    /**
     * tab_find（发现）点击
     */
    public static final String tab_find_click = StringDecoder.decode("");

    /**
     * tab_message（私信）点击
     */
    public static final String tab_message_click = StringDecoder.decode("");

    /**
     * tab_mine（我的）点击
     */
    public static final String tab_mine_click = StringDecoder.decode("");
    /**
     * tab_make（绘画）点击
     */
    public static final String tab_make_click = StringDecoder.decode("");

    /**
     * 发现顶部的banner点击
     */
    public static final String find_banner_click = StringDecoder.decode("");

    /**
     * 我的画册
     */
    public static final String mine_album_click = StringDecoder.decode("");


    /**
     * 我的粉丝
     */
    public static final String mine_fans_click = StringDecoder.decode("");

    /**
     * 使用帮助
     */
    public static final String mine_help_click = StringDecoder.decode("");

    /**
     * 我的创意
     */
    public static final String mine_draw_idea_click = StringDecoder.decode("");

    /**
     * 我的主页
     */
    public static final String mine_homepage_click = StringDecoder.decode("");

    /**
     * 我的关注
     */
    public static final String mine_attentions_click = StringDecoder.decode("");

    /**
     * 我的收藏
     */
    public static final String mine_collect_click = StringDecoder.decode("");

    /**
     * 我的草稿
     */
    public static final String mine_draft_click = StringDecoder.decode("");

    /**
     * 为大熊猫评分
     */
    public static final String mine_rate_click = StringDecoder.decode("");

    /**
     * 设置
     */
    public static final String mine_setting_click = StringDecoder.decode("");

    /**
     * vip专区
     */
    public static final String mine_vip_click = StringDecoder.decode("");

    /**
     * 我的钱包
     */
    public static final String mine_wallet_click = StringDecoder.decode("");

    /**
     * 我的作品
     */
    public static final String mine_works_click = StringDecoder.decode("");

    /**
     * 关注所有画师
     */
    public static final String subscription_all_click = StringDecoder.decode("");

    /**
     * 单个关注的画师
     */
    public static final String subscription_item_click = StringDecoder.decode("");

    /**
     * 关注所有画册
     */
    public static final String subscription_album_all_click = StringDecoder.decode("");

    /**
     * 单个关注的画册
     */
    public static final String subscription_album_item_click = StringDecoder.decode("");

    /**
     * 专题页面浏览
     */
    public static final String topic_detail_track = StringDecoder.decode("");

    /**
     * 绘画保存草稿
     */
    public static final String paint_savedraft_click = StringDecoder.decode("");

    /**
     * 绘画发布
     */
    public static final String paint_publish_click = StringDecoder.decode("");

    /**
     * 发布-发送
     */
    public static final String publish_send_click = StringDecoder.decode("");

    /**
     * 作品详情
     */
    public static final String workdetail_page_track = StringDecoder.decode("");

    /**
     * 分享
     */
    public static final String workdetail_share_click = StringDecoder.decode("");

    /**
     * 作品回放
     */
    public static final String workdetail_replay_click = StringDecoder.decode("");

    /**
     * 推荐作品
     */
    public static final String workdetail_recommend_click = StringDecoder.decode("");

    /**
     * 开屏
     */
    public static final String flash_page_track = StringDecoder.decode("");

    /**
     * 广告页点击
     */
    public static final String flash_page_ad_click = StringDecoder.decode("");

    /**
     * 跳过按钮点击
     */
    public static final String flash_page_skip_click = StringDecoder.decode("");

    /**
     * 登录页浏览
     */
    public static final String login_page_track = StringDecoder.decode("");

    /**
     * 登录按钮点击
     */
    public static final String login_button_click = StringDecoder.decode("");
    /**
     * 微信登录
     */
    public static final String login_wechat_click = StringDecoder.decode("");
    /**
     * 注册按钮点击
     */
    public static final String login_register_click = StringDecoder.decode("");
    /**
     * 忘记密码按钮点击
     */
    public static final String login_forget_pwd_click = StringDecoder.decode("");
    /**
     * 注册成功
     */
    public static final String login_register_success_event = StringDecoder.decode("");
    /**
     * 作品点赞
     */
    public static final String user_work_praise_click = StringDecoder.decode("");
    /**
     * 作品评论
     */
    public static final String user_work_comment_click = StringDecoder.decode("");
    /**
     * 作品送礼
     */
    public static final String user_work_send_gift_click = StringDecoder.decode("");
    /**
     * 关注按钮点击
     */
    public static final String user_follow_click = StringDecoder.decode("");
    /**
     * 取消关注按钮点击
     */
    public static final String user_unFollow_click = StringDecoder.decode("");
    /**
     * 绘画选择单人
     */
    public static final String make_single_draw_click = StringDecoder.decode("");
    /**
     * 绘画选择多人
     */
    public static final String make_multi_draw_click = StringDecoder.decode("");
    /**
     * 绘画选择动态作画
     */
    public static final String make_dynamic_click = StringDecoder.decode("");
    /**
     * 绘画选择草稿
     */
    public static final String make_draft_click = StringDecoder.decode("");



    public static void event(String key) {

    }

}
