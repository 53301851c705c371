/*
 * Server endpoint addresses as string constants, nearly all formed by appending a path to the API
 * base, so changing that base moves every endpoint except the package download. Some reference the
 * base as UrlConstant.API_ZIJIA_URL, which is the same value. Each is plain http except login,
 * which swaps the base's scheme. Startup posts a version to the city-list endpoint, and the push
 * receiver posts the user and client ids to the client-id endpoint.
 */
package cn.com.fenrabex.jiuyuan.constant;

/*
 * 网络链接常量
 */
public class UrlConstant {
    /**
     * Download location of the app package; built on its own, not from the API base, so it must be
     * changed separately.
     */
    public static final String APKURL = "http://tow-rescue.example/images/app.apk";
    /**
     * Ends in a slash, so each path is appended without one: VERSION is this base plus
     * "system/version.json". Concatenations of constants like these are compile-time constants
     * that Java copies into the classes using them, so those classes need recompiling after a
     * change; LOGIN_URL is the exception, since its replaceFirst runs when the class loads. There
     * the regex "^http:" matches only at the very start, turning http: into https: and keeping the
     * rest, while a base already on https: would stay unchanged. Path text must match the server
     * exactly.
     */
    public static final String API_ZIJIA_URL = "http://tow-rescue.example/drive-travel/api/";
    // 版本更新
    public static final String VERSION = API_ZIJIA_URL + "system/version.json";
    // 注册第一步
    public static final String REGISTER_FIRST = UrlConstant.API_ZIJIA_URL + "userLogin/registFirst.json";
    // 获取验证码
    public static final String SMS_URL = API_ZIJIA_URL + "userLogin/sms.json";

    // 注册第二步
    public static final String REGISTER_PERSONAL_FIRST = UrlConstant.API_ZIJIA_URL + "userLogin/registSecond.json";
    // 登录
    public static final String LOGIN_URL = API_ZIJIA_URL.replaceFirst("^http:", "https:") + "userLogin/userLogin.json";
    // 更换公司
    public static final String UPDATECOMPPANY = API_ZIJIA_URL + "user/updateCompnayinfo.json";
    // 修改密码
    public static final String MODIFYPASSWORD_URL = API_ZIJIA_URL + "userLogin/modifyPassword.json";

    // 忘记密码
    public static final String FORGETPASSWORD_URL = API_ZIJIA_URL + "userLogin/forgetPassword.json";
    // 公司列表
    public static final String GETCOMPANYLIST = API_ZIJIA_URL + "userLogin/getCompanyList.json";

    // 修改个人信息
    public static final String UPDATEPERSONINFO_URL = API_ZIJIA_URL + "user/updatePersoninfo.json";
    // 创建公司
    public static final String ADDCOMPPANY = API_ZIJIA_URL + "userLogin/addCompany.json";
    // 获取token
    public static final String SYSTEM_GET_TOKEN = API_ZIJIA_URL + "userLogin/getToken.json";
    // 提交意见
    public static final String ADDFEEDBACK = API_ZIJIA_URL + "system/addFeedback.json";
    // 保存图片
    public static final String SYSTEM_POST_PICTURE = API_ZIJIA_URL + "upload/addSrc.json";

    //更新个推ID
    public static final String GETUI_ID = API_ZIJIA_URL + "userLogin/updateCId.json";

    //首页共享车辆列表
    public static final String HOME_SHARE_LIST = API_ZIJIA_URL + "businessCar/indexShare.json";

    // 城市列表
    public static final String CITY_LIST = API_ZIJIA_URL + "system/getCitysList.json";

    // 首页广告栏
    public static final String ADS_HOME = API_ZIJIA_URL + "driving/carouselImage.json";

    // 救援列表
    public static final String RESCUE_List = API_ZIJIA_URL + "businessCar/businessCarList.json";
    // 救援详情
    public static final String RESCUE_DETAIL = API_ZIJIA_URL + "businessCar/businessCarInfo.json";
    // 排队救援列表
    public static final String RESCUE_QUEUE_LIST = API_ZIJIA_URL + "businessCar/easyBusinessList.json";
    // 搜索救援
    public static final String RESCUE_SEARCH = API_ZIJIA_URL + "businessCar/serachBusinessList.json";
    // 新增救援
    public static final String RESCUE_ADD = API_ZIJIA_URL + "businessCar/createBusinessCar.json";
    // 修改救援
    public static final String RESCUE_UPDATE = API_ZIJIA_URL + "businessCar/updateBusiness.json";
    // 插队救援
    public static final String RESCUE_QUEUE_ADD = API_ZIJIA_URL + "businessCar/jumpAQueue.json";

    // 我的接单列表
    public static final String RESCUE_ORDER_LIST = API_ZIJIA_URL + "businessCar/turnoverList.json";
    // 新增接单
    public static final String RESCUE_ORDER_ADD = API_ZIJIA_URL + "businessCar/orderTaking.json";
    // 撤销接单
    public static final String RESCUE_ORDER_CANCLE = API_ZIJIA_URL + "businessCar/deleteTaking.json";
    // 添加标记
    public static final String RESCUE_SIGN_ADD = API_ZIJIA_URL + "businessCar/addmark.json";
    //联系人信息
    public static final String USER_SIMPLE_DETAIL = API_ZIJIA_URL + "user/userEasyDetail.json";
    //朋友列表
    public static final String FRIENDSLIST = API_ZIJIA_URL + "user/friendsList.json";

    //删除朋友
    public static final String DELETEFRIENDS = API_ZIJIA_URL + "user/deleteFriends.json";

    //添加好友
    public static final String FRIEND_ADD = API_ZIJIA_URL + "user/addFriends.json";

  //好友详情
    public static final String USER_FRIEND = API_ZIJIA_URL + "user/FriendDetail.json";

    // 投诉
    public static final String COMPLAINT_ORDER = API_ZIJIA_URL + "wallet/addComplain.json";
    // 评论
    public static final String ORDER_COMMENT =API_ZIJIA_URL+ "businessCar/addBusTip.json";

    //优惠券数量
    public static final String COUPON_NUM = API_ZIJIA_URL + "wallet/getWallectNumber.json";
    //优惠券列表
    public static final String COUPON_LIST = API_ZIJIA_URL + "wallet/getWallectLogList.json";
    //商城分类数量列表
    public static final String MALLTYPECOUNTLIST = API_ZIJIA_URL+"mall/mallTypeCountList.json";
    //商城分类列表
    public static final String MALLTYPELIST = API_ZIJIA_URL+"mall/mallTypeList.json";
    //商城商品列表
    public static final String MALLLIST = API_ZIJIA_URL+"mall/mallList.json";
    //创建商品
    public static final String CREATEMALL = API_ZIJIA_URL+"mall/createMall.json";
    //我的商品列表
    public static final String MYMALLLIST = API_ZIJIA_URL+"mall/myMallList.json";
    //删除商品
    public static final String DELETEMALL = API_ZIJIA_URL+"mall/deleteMall.json";
    //商品详情
    public static final String MALLINFO = API_ZIJIA_URL+"mall/mallInfo.json";
    //我的共享车辆列表
    public static final String MYBUSINESSCARLIST = API_ZIJIA_URL+"businessCar/myBusinessCarList.json";
    //删除我的共享车辆
    public static final String DELETEBUSINESSCAR = API_ZIJIA_URL+"businessCar/deleteBusinessCar.json";
    //群组详情
    public static final String GROUP_DETAIL = API_ZIJIA_URL+"user/getGroupInfo.json";
    //系统信息反馈
    public static final String ADDSYSTEMHANDLE = API_ZIJIA_URL+"system/addSystemHandle.json";


}
