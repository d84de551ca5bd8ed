package com.cydelor.childtravel.http;

/**
 * The values are static final fields computed when the class is initialized, so setting the system
 * property after the class has loaded does not change them. The base must end with a slash,
 * because "index.php" is joined to it directly. For example, a base ending in "/qin/" gives
 * ".../qin/index.php", and LOGIN then yields ".../qin/index.php?s=/App/Public/login.html".
 * Endpoints are plain strings with no parameters; post supplies request parameters separately
 * through RequestParams.
 */
public class HttpRequestAddress {

    // 图片服务器地址: the system property childtravel.server, by default the production address
    public static final String PIC_ADDRESS = System.getProperty("childtravel.server", "http://203.0.113.10/qin/");
    // 接口地址
    public static final String HOST_ADDRESS = PIC_ADDRESS + "index.php";
   
    /** 注册 */
    public static final String REGISTER = "?s=/App/Public/register.html";
    
    /** 登陆接口 */
    public static final String LOGIN = "?s=/App/Public/login.html";

    /** 版本更新 */
    public static final String VERSION_UPDATE = "?s=/App/Public/version_check.html";

    /** 获取验证码接口 */
    public static final String GET_AUTH_CODE = "?s=/App/Sms/sendCode.html";

    /** 修改密码 */
    public static final String ALTER_PWD = "?s=/App/Public/retrievePwd.html";

    /** 玩家资料 */
    public static final String USER_INFO = "?s=/App/User/userInfo.html";
    
    /** 修改玩家资料 */
    public static final String MODIFICATION_USER_INFO = "?s=/App/User/updateUserInfo.html";
    
    /** 绑定手机号 */
    public static final String BOUND_MOBILE = "?s=/App/User/bind_phone.html";
    
    /** 玩家足迹 */
    public static final String MY_FOOTPRINT = "?s=/App/User/footmark.html";

    /** 活动类型列表 */
    public static final String ACTIVITY_TYPE = "?s=/App/Public/actcate.html";
    
    
    /** 系统消息列表 **/
    public static final String SYSTEM_MESSAGE = "?s=/App/SystemMessage/lists.html";
    
    /** 玩家列表 **/
    public static final String ACTIVITY_MEMBER = "?s=/App/User/userList.html";

    /** 我的好友 */
    public static final String MY_FRIEND = "?s=/App/User/myFriends.html";

    /** 添加好友接口 */
    public static final String ADD_FRIEND = "?s=/App/User/applyFriend.html";

    /** 手机号添加好友接口 */
    public static final String PHONE_ADD_FRIEND = "?s=/App/User/telApplyFriend.html";

    /** 赞或踩 */
    public static final String PRAISE_AND_TRAMPLE = "?s=/App/User/approve.html";

    /** 我的TDC */
    public static final String MY_TDC = "?s=/App/User/myCode.html";

    /** 反馈建议 */
    public static final String FEED_BACK = "?s=/App/Public/feedback.html";

    /** 专属适龄表 */
    public static final String SUIT_AGE = "?s=/App/Public/babyage.html";

    /** 第三方登录 */
    public static final String WX = "?s=/App/Public/w_thirdLoad.html";

    /** 亲子活动列表或热门列表 */
    public static final String ACTIVITY_LIST_AND_HOT_ACTIVITY = "?s=/App/Public/actList.html";

    /** 首页活动详情 */
    public static final String ACTIVITY_DETAILS = "?s=/App/act/actDetail.html";

    /** 系统消息申请 **/
    public static final String APPLY_FOR_ACTIVITY = "?s=/App/SystemMessage/apply.html";
    
    /** 处理申请 **/
    public static final String DISPOSE_APPLY = "?s=/App/SystemMessage/reply.html";
   
   /** 好友活动 **/
   public static final String FRIEND_ACTIVITY = "?s=/App/Act/friendAct.html";
   
   /** 发布活动 **/
   public static final String RELEASE_ACTIVITY = "?s=/App/Act/edit.html";
   
   /** 结束活动 **/
   public static final String END_ACTIVITY = "?s=/App/Act/endAct.html";
   
   /** 我参与的活动列表 **/
   public static final String MY_ACTIVITY = "?s=/App/Act/myActList.html";
   
   /** 删除活动 **/
   public static final String DELETE_ACTIVITY = "?s=/App/act/del.html";
   
   /** 找回密码 **/
   public static final String FIND_PWD = "/index.php?s=/App/public/retrievePwd.html";
   
   /** 活动搜索 **/
   public static final String SEARCH_ACTIVITY = "?s=/App/act/search.html";
   
   /** 活动相册接口 **/
   public static final String PHOTO_ALBUM = "?s=/App/ActAlbum/albumList.html";
   
   /** 我参与的活动 **/
   public static final String HISTORY_ACTIVITY = "?s=/App/User/myact.html";
   
   /** 获得当前活动图片 */
   public static final String PICTURE = "?s=/App/public/actPic.html";
   /** 添加活动图片接口 **/
   public static final String ACTIVITY_ADD_PIC = "?s=/App/ActAlbum/add.html";
   /** 我的活动相册图片 **/
   public static final String ACTIVITY_PICTURE = "?s=/App/ActAlbum/myalbum.html";
   /** 删除活动图片 **/
   public static final String DEL_PHOTO = "?s=/App/ActAlbum/del.html";
   
}
