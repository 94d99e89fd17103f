/*
 * Holds the app's server endpoint addresses as static string constants. It also holds two Google
 * Maps web service addresses, a flag and one shared mutable order number. Nearly every endpoint is
 * URL_BASE joined with "/index.php/<controller>/<action>", so changing that one host moves them
 * together. Each is a static final String built only from literals and other constants, so Java
 * inlines its value into every class that reads it, and those classes must be recompiled after a
 * change. A private helper shows the request pattern: an empty multipart entity is sent through
 * HttpUtil, and a listener parses the JSON reply.
 */
package club.dorletia.app;

import club.dorletia.app.utils.HttpUtil;
import club.dorletia.app.utils.MyMultipartEntity;
import club.dorletia.app.utils.OnHttpLoadListener;

import org.json.JSONObject;

/**
 * The controller segment groups the endpoints: api_member_account, api_me, api_member,
 * api_mission, api_activity and api_pay. The action segment usually matches the constant's suffix,
 * but not always. URL_denyMission calls denyMatch, URL_getCharacter_list calls getCharacterList
 * and URL_getLevelPlans calls getLevelPlans_v4. The URL_mission_* constants call
 * startMission_comfirm, startMission_respond, finishMission_comfirm and finishMission_respond.
 * Match a server action by its path string, not by the field name.
 */
public class AppConfig {

    /**
     * This mutable process-wide value has no initializer, so it reads as null until some caller
     * assigns it. This class never reads or writes it. As a plain static field, it is lost when
     * the process ends.
     */
    public static String orderNumber;
    /**
     * This is also a compile-time constant, so reading classes keep the inlined "N" until they are
     * recompiled. Compare it with a value read at runtime using equals, because == on strings
     * compares references.
     */
    public static final String VERSION_IS_CONTINENTAL="N";

    /**
	 * 当前域名
	 */
	public static final String URL_BASE = "https://app.ride-service.example";
    /**
     * Unlike URL_BASE, this host has no "app." prefix. No constant in this class is built on it,
     * so changing URL_BASE leaves it as it is.
     */
    public static final String URL_UID = "https://ride-service.example";
    /**
     * Both download constants hold the same https address and neither follows URL_BASE. A
     * host change means editing both lines.
     */
    public static final String URL_DOWNLOAD_APK_1="https://app.ride-service.example/files/apk/app.apk";//下载地址
    public static final String URL_DOWNLOAD_APK_2="https://app.ride-service.example/files/apk/app.apk";
    /**
     * This is an absolute Google Places Details address, independent of URL_BASE. It carries no
     * query string, so the caller must append parameters such as place_id and key. The "json" path
     * segment selects a JSON reply.
     */
    public static final String URL_place_details = "https://maps.googleapis.com/maps/api/place/details/json";//Google Place获取地址详细信息
    /**
     * This is a Google Directions address, also absolute and without parameters. A request must
     * append at least origin, destination and key as query parameters, and the reply is JSON
     * because of the "json" path segment.
     */
    public static final String URL_directions = "https://maps.googleapis.com/maps/api/directions/json";//Google Directions
	
	/**
	 * 登录
	 */
	public static final String URL_LOGIN = URL_BASE + "/index.php/api_member_account/login";

    /**
     * 注册
     */
    public static final String URL_REGISTER = URL_BASE + "/index.php/api_member_account/register";

    /**
     * 重置密码
     */
    public static final String URL_RESETPASS = URL_BASE + "/index.php/api_member_account/resetPass";


    /**
     * 获取注册校验码
     */
    public static final String URL_getPhoneCode_reg = URL_BASE + "/index.php/api_member_account/getPhoneCode_reg";

    /**
     * 发送注册校验码
     */
    public static final String URL_sendAuthSms_reg = URL_BASE + "/index.php/api_member_account/sendAuthSms_reg";

    /**
     * 校验注册
     */
    public static final String URL_confirmAuthSms_reg = URL_BASE + "/index.php/api_member_account/confirmAuthSms_reg";
    /**
     * 获取认证信息
     */
    public static final String URL_getMyAuth = URL_BASE + "/index.php/api_member_account/getMyAuth";
    /**
     * 上传身份证
     */
    public static final String URL_uploadID = URL_BASE + "/index.php/api_member_account/uploadID";

    /**
     * 上传无犯罪纪录
     */
    public static final String URL_uploadNoCriminalRecord = URL_BASE + "/index.php/api_member_account/uploadNoCriminalRecord";
    /**
     * 获取个人用户资料
     */
    public static final String URL_getMyInfo = URL_BASE + "/index.php/api_member_account/getMyInfo";

    /**
     * 送礼(无行程)
     */
    public static final String URL_sendGift_nomission = URL_BASE + "/index.php/api_me/sendGift_nomission";

    /**
     * 获取车辆认证
     */
    public static final String URL_getMyAuthCars = URL_BASE + "/index.php/api_member_account/getMyAuthCars";
    /**
     * 获取我的相册
     */
    public static final String URL_getMyAlbum = URL_BASE + "/index.php/api_member_account/getMyAlbum";
    /**
     * 删除车辆认证
     */
    public static final String URL_deleteCarAuth = URL_BASE + "/index.php/api_member_account/deleteCarAuth";
    /**
     * 上传车辆认证
     */
    public static final String URL_uploadCarAuth = URL_BASE + "/index.php/api_member_account/uploadCarAuth";

    /**
     * 发送身份校验码
     */
    public static final String URL_sendAuthSms = URL_BASE + "/index.php/api_member_account/sendAuthSms";

    /**
     * 校验身份校验码
     */
    public static final String URL_confirmAuthSms = URL_BASE + "/index.php/api_member_account/confirmAuthSms";

    /**
     * 发送重置密码校验码
     */
    public static final String URL_sendAuthSms_resetPass = URL_BASE + "/index.php/api_member_account/sendAuthSms_resetPass";

    /**
     * 补充注册资料
     */
    public static final String URL_registerMore = URL_BASE + "/index.php/api_member_account/registerMore";

    /**
     * 上传用户资料
     */
    public static final String URL_uploadUserInfo = URL_BASE + "/index.php/api_member_account/uploadUserInfo";

    /**
     * 更新紧急联络人
     */
    public static final String URL_updateEmergContact = URL_BASE + "/index.php/api_member_account/updateEmergContact";

    /**
     * 获取城市列表
     */
    public static final String URL_getCityList = URL_BASE + "/index.php/api_member_account/getCityList";
    /**
     * 获取聊天用的会员信息
     */
    public static final String URL_getMemberInfoForIm_android = URL_BASE + "/index.php/api_member/getMemberInfoForIm_android";
    /**
     * 获取兴趣分类列表
     */
    public static final String URL_getInterestSortList = URL_BASE + "/index.php/api_member_account/getInterestSortList";

    /**
     * 取得性格列表
     */
    public static final String URL_getCharacter_list = URL_BASE + "/index.php/api_member_account/getCharacterList";

    /**
     * 取得交往意向列表
     */
    public static final String URL_getRelationship_list = URL_BASE + "/index.php/api_member_account/getRelationshipList";

    /**
     * 取得兴趣清单
     */
    public static final String URL_getInterestList = URL_BASE + "/index.php/api_member_account/getInterestList";

    /**
     * 获取系统封面
     */
    public static final String URL_getSystemCovers = URL_BASE + "/index.php/api_member_account/getSystemCovers";


    /**
     * 上传照片
     */
    public static final String URL_uploadPhoto = URL_BASE + "/index.php/api_member_account/uploadPhoto";
    /**
     * 首页
     */
    public static final String URL_index = URL_BASE + "/index.php/api_me/index";

    /**
     * 获取车辆品牌列表
     */
    public static final String URL_getCarBrandList = URL_BASE + "/index.php/api_member_account/getCarBrandList";
    /**
     * This resolves to URL_BASE plus /index.php/api_mission/uploadRecord. It is a different action
     * from URL_uploalUsageRecord, which targets api_me/uploalUsageRecord with the same spelling as
     * its field name.
     */
    public static final String URL_uploadRecord = URL_BASE + "/index.php/api_mission/uploadRecord";
    /**
     * 确认行程
     */
    public static final String URL_confirmMission = URL_BASE + "/index.php/api_mission/confirmMission";


    /**
     * 获取我的车辆
     */
    public static final String URL_getMyCars = URL_BASE + "/index.php/api_activity/getMyCars";
    /**
     * 获取交易状态
     */
    public static final String URL_getTradeStatus = URL_BASE + "/index.php/api_pay/getTradeStatus";

    /**
     * 拒绝匹配
     */
    public static final String URL_denyMission = URL_BASE + "/index.php/api_activity/denyMatch";
    /**
     * 同意匹配
     */

    public static final String URL_agreeMatch = URL_BASE + "/index.php/api_activity/agreeMatch";
    /**
     * 接受行程
     */
    public static final String URL_acceptMission = URL_BASE + "/index.php/api_activity/acceptMission";
    /**
     * 完成行程
     */
    public static final String URL_finishMission = URL_BASE + "/index.php/api_mission/finishMission";


    /**
     * 获取我的权限
     */
    public static final String URL_getMyPower = URL_BASE + "/index.php/api_me/getMyPower";

    /**获取订单号**/
    public static final String URL_getOrderNum = URL_BASE + "/index.php/api_pay/getOrderNum";

    /**
     * This constant and the next one target the api_me controller. The server actions are named
     * exactly isFreeNoCrime and isFillOutUid, so renaming a field here does not change the request
     * path.
     */
    public static final String URL_isFreeNoCrime = URL_BASE + "/index.php/api_me/isFreeNoCrime";
    public static final String URL_isFillOutUid = URL_BASE + "/index.php/api_me/isFillOutUid";

    /**
     * 送礼
     */
    public static final String URL_sendGift = URL_BASE + "/index.php/api_activity/sendGift";
    /**
     * 获取礼物列表
     */
    public static final String URL_getGiftList = URL_BASE + "/index.php/api_activity/getGiftList";
    /**
     * 获取我的司机行程
     */
    public static final String URL_getMyDriverMission = URL_BASE + "/index.php/api_mission/getMyDriverMission";

    /**
     * 取消行程
     */
    public static final String URL_cancelMission = URL_BASE + "/index.php/api_mission/cancelMission";

    /**
     * 获取系统公告
     */
    public static final String URL_getSysNote = URL_BASE + "/index.php/api_member/getSysNote";
    /**
     * 更新会员设定
     */
    public static final String URL_updateMemberSetting = URL_BASE + "/index.php/api_me/updateMemberSetting";


    /**
     * 发布司机行程
     */
    public static final String URL_postDriverMission = URL_BASE + "/index.php/api_mission/postDriverMission";
    /**
     * 发布乘客行程
     */
    public static final String URL_postPassengerMission = URL_BASE + "/index.php/api_mission/postPassengerMission";
    /**
     * 获取会员设定
     */
    public static final String URL_getMemberSetting = URL_BASE + "/index.php/api_me/getMemberSetting";

    /**
     * 开始行程
     */

    public static final String URL_startMission = URL_BASE + "/index.php/api_mission/startMission";

    /**
     * 更改行程状态
     */

    public static final String URL_changeMissionStatus = URL_BASE + "/index.php/api_mission/changeMissionStatus";


    /**
     * 发送求助位置
     */
    public static final String URL_sendHelpLoc = URL_BASE + "/index.php/api_mission/sendHelpLoc";

    /**
     * 获取会员评价信息
     */
    public static final String URL_getMemberEvalueInfoByID = URL_BASE + "/index.php/api_member/getMemberEvalueInfoByID";
    /**评价行程*/
    public static final String URL_evalueMission = URL_BASE + "/index.php/api_mission/evalueMission";

    /**
     * 钱包
     */
    public static final String URL_wallet = URL_BASE + "/index.php/api_me/wallet";
    /**
     * 获取我的乘客行程
     */
    public static final String URL_getMyPassengerMission = URL_BASE + "/index.php/api_mission/getMyPassengerMission";
    /**
     * 上传视频
     */
    public static final String URL_uploadVideo = URL_BASE + "/index.php/api_member_account/uploadVideo";


    /**
     * This endpoint sits in api_me, the same controller as the wallet and withdraw endpoints
     * around it. Its server action is named uidReward.
     */
    public static final String URL_uidReward = URL_BASE + "/index.php/api_me/uidReward";

    /**
     * 提领申请
     */
    public static final String URL_do_withdraw = URL_BASE + "/index.php/api_me/do_withdraw";
    /**
     * 取得提领历史
     */
    public static final String URL_getWithdrawHistory = URL_BASE + "/index.php/api_me/getWithdrawHistory";

    /**
     * 确认结束行程
     */
    public static final String URL_mission_finish_comfirm = URL_BASE + "/index.php/api_mission/finishMission_comfirm";

    /**
     * 回应结束行程
     */
    public static final String URL_mission_finish_respond = URL_BASE + "/index.php/api_mission/finishMission_respond";

    /**
     * 确认开始行程
     */
    public static final String URL_mission_start_comfirm = URL_BASE + "/index.php/api_mission/startMission_comfirm";

    /**
     * 回应开始行程
     */
    public static final String URL_mission_start_respond = URL_BASE + "/index.php/api_mission/startMission_respond";

    /**
     * 发送求助短信
     */
    public static final String URL_sendHelpSMS = URL_BASE + "/index.php/api_mission/sendHelpSMS";

    /**
     * 获取分享路线文字
     */
    public static final String URL_getShareRouteText = URL_BASE + "/index.php/api_mission/getShareRouteText";

    /**
     * 校验重置密码校验码
     */
    public static final String URL_confirmAuthSms_resetPass = URL_BASE + "/index.php/api_member_account/confirmAuthSms_resetPass";

    /**
     * 删除照片
     */
    public static final String URL_deletePhoto = URL_BASE + "/index.php/api_member_account/deletePhoto";

    /**
     * 发送分享路线短信
     */
    public static final String URL_sendShareRouteSMS = URL_BASE + "/index.php/api_mission/sendShareRouteSMS";
    /**
     * 取得行程信息
     */
    public static final String URL_getMissionInfoByMid = URL_BASE + "/index.php/api_activity/getMissionInfoByMid";
    /**
     * 更新位置
     */
    public static final String URL_updateLocation = URL_BASE + "/index.php/api_mission/updateLocation";
    /**
     * 记录观看视频
     */
    public static final String URL_insertLookVideo = URL_BASE + "/index.php/api_member/insertLookVideo";

    /**
     * 领取任务奖励
     */
    public static final String URL_receiveMissionReward = URL_BASE + "/index.php/api_member_account/receiveMissionReward";

    /**
     * 获取校验码
     */
    public static final String URL_getPhoneCode = URL_BASE + "/index.php/api_member_account/getPhoneCode";
    /**
     * 获取我的通知
     */
    public static final String URL_getMyNotice = URL_BASE + "/index.php/api_me/getMyNotice";

    /**
     * 获取已支付订单
     */
    public static final String URL_getMyPaidOrder = URL_BASE + "/index.php/api_pay/getMyPaidOrder";

    /**
     * 获取未读通知数量
     */
    public static final String URL_getUnreadNoticeNum = URL_BASE + "/index.php/api_me/getUnreadNoticeNum";
    /**
     * 获取收礼记录
     */
    public static final String URL_getReceiveGiftRecord = URL_BASE + "/index.php/api_me/getReceiveGiftRecord";
    /**
     * 获取送礼记录
     */
    public static final String URL_getGiveGiftRecord = URL_BASE + "/index.php/api_me/getGiveGiftRecord";

    /**获取支付规划*/
    public static final String URL_getLevelPlans = URL_BASE+"/index.php/api_pay/getLevelPlans_v4";
    /**获取接客支付规划*/
    public static final String URL_getPickupPlans  = URL_BASE+"/index.php/api_pay/getPickupPlans";

    /**司机首页*/
    public static final String URL_getDriverMainPage  = URL_BASE+"/index.php/api_activity/getDriverMainPage";
    /**司机匹配列表*/
    public static final String URL_getDriverMatchList  = URL_BASE+"/index.php/api_activity/getDriverMatchList";
    /**乘客首页*/
    public static final String URL_getPassengerMainPage  = URL_BASE+"/index.php/api_activity/getPassengerMainPage";
    /**乘客匹配列表*/
    public static final String URL_getPassengerMatchList  = URL_BASE+"/index.php/api_activity/getPassengerMatchList";

    /**
     * 阅读一则通知
     */
    public static final String URL_readANotice = URL_BASE+"/index.php/api_me/readANotice";

    /**
     * 删除一则通知
     */
    public static final String URL_deleteANotice = URL_BASE+"/index.php/api_me/deleteANotice";
    /**
     * 发送110求助短信
     */
    public static final String URL_send110HelpSMS = URL_BASE+"/index.php/api_mission/send110HelpSMS";

    /**
     * 开始客服会话
     */
    public static final String URL_startCustomService = URL_BASE + "/index.php/api_member_account/startCustomService";

    /**
     * 我的黑名单
     */
    public static final String URL_myBlackList = URL_BASE + "/index.php/api_me/myBlackList";

    /**
     * 加入黑名单
     */
    public static final String URL_insertBlackList = URL_BASE + "/index.php/api_member/insertBlackList";

    /**
     * 删除黑名单
     */
    public static final String URL_deleteBlackList = URL_BASE + "/index.php/api_me/deleteBlackList";

    /**
     * 我的访客
     */
    public static final String URL_myGuest = URL_BASE + "/index.php/api_me/myGuest";

    /**
     * 我的浏览
     */
    public static final String URL_myVisit = URL_BASE + "/index.php/api_me/myVisit";

    /**
     * 历史行程
     */
    public static final String URL_myHistoryMission = URL_BASE + "/index.php/api_me/myHistoryMission";

    /**
     * 常见问题
     */
    public static final String URL_getQna = URL_BASE + "/index.php/api_me/getQna";

    /**
     * 上传使用记录
     */
    public static final String URL_uploalUsageRecord = URL_BASE + "/index.php/api_me/uploalUsageRecord";

    /**
     * 转入钱包
     */
    public static final String URL_do_towallet = URL_BASE + "/index.php/api_me/do_towallet";

    /**
     * 获取快速问候
     */
    public static final String URL_getQuickGreetings = URL_BASE + "/index.php/api_member/getQuickGreetings";
    /**
     * 删除快速问候
     */
    public static final String URL_deleteQuickGreetings = URL_BASE + "/index.php/api_member/deleteQuickGreetings";
    /**
     * 新增快速问候
     */
    public static final String URL_addQuickGreetings = URL_BASE + "/index.php/api_member/addQuickGreetings";
    /**
     * 更新快速问候
     */
    public static final String URL_updateQuickGreetings = URL_BASE + "/index.php/api_member/updateQuickGreetings";

    /**
    * 检查版本更新
    */
    public static final String URL_checkVersionUpdate = URL_BASE + "/index.php/api_me/checkVersionUpdate";

    /**更新提现设置**/
    public static final String URL_updateWithdrawSetting = URL_BASE + "/index.php/api_me/updateWithdrawSetting";

    /**
     * Sends one request to URL_getQuickGreetings with an empty multipart body and reads only the
     * integer "code" from the reply, keeping nothing. Being private and void, it returns nothing
     * to its caller. A parse failure shows up only as a printed stack trace.
     */
    private void getQuickGreetings() {
        // No parts are added to the entity, so the request body holds no form fields.
        MyMultipartEntity entity = new MyMultipartEntity();
        // Results come back through the listener's onSuccess or onFailure, each given a String.
        // The third argument is passed as null.
        new HttpUtil().send(URL_getQuickGreetings, entity, null, new OnHttpLoadListener() {
            @Override
            public void onSuccess(String s) {
                // One try covers both the parse and the field read, so a failure in either step
                // reaches the same catch.
                try {
                    // getInt throws JSONException when the text is not a JSON object, when "code"
                    // is absent, or when its value cannot be coerced to an int. For example,
                    // {"code":"1"} yields 1 because org.json coerces numeric strings, while
                    // {"code":"ok"} throws. The returned value is discarded either way.
                    new JSONObject(s).getInt("code");
                } catch (Exception e) {
                    // Catches an exception from the JSONObject constructor or from getInt and only
                    // prints it, so a malformed reply leaves no other trace.
                    e.printStackTrace();
                }
            }

            // The body is empty, so a failed request produces no visible effect.
            @Override
            public void onFailure(String s) {
            }
        });
    }
}
