/*
 * Holds the relative paths of the cloud service endpoints as string constants, one per operation,
 * each with a short description of its purpose above it. Every value begins with a slash and
 * carries no scheme or host, so it names only the path part of a request address. The constants
 * cover accounts and login, verification codes, families, rooms and members, devices and firmware,
 * groups, scenes and automations, messages, Bluetooth mesh, repairs, panels and advertising.
 */
package com.velrivik.tsmart.cloud;

/**
 * Fields declared in an interface are implicitly public, static and final, and these are
 * initialised with string literals, so each is a compile-time constant copied into the classes
 * that read it; changing a path therefore needs those classes recompiled. Several operations have
 * a second constant whose path ends in a dotted number segment such as /2.2.0 or differs in a v2
 * or v3 segment; these are distinct endpoints, and the constant a caller picks decides which one a
 * request reaches.
 */
public interface HttpUrl {
    /**
     * 获取验证码
     */
    String GET_VERIFICATION_CODE = "/code/v3/getCode";

    /**
     * 获取验证码
     */
    String GET_VERIFICATION_CODE_V2 = "/code/v2/getCode";

    /**
     * 验证码校验
     */
    String CHECK_VERIFICATION_CODE = "/code/v2/checkCode";

    /**
     * 注册账号
     */
    String REGISTER_ACCOUNT = "/account/v2/regist";

    /**
     * 注册账号
     */
    String REGISTER_ACCOUNT_2_2_0 = "/account/v2/regist/2.2.0";

    /**
     * 忘记密码
     */
    String FORGOT_PASSWORD = "/account/v2/fetchPwd";

    /**
     * 应用登录
     */
    String APP_LOGIN = "/appLogin/v2/login";

    /**
     * 获取滑块图片
     */
    String SLIDE_GET_IMG = "/code/slide/getImg";

    /**
     * 验证滑块图片验证码是否正确
     */
    String SLIDE_CODE_CHECK = "/code/slideCode/check";

    /**
     * 应用退出
     */
    String APP_LOGOUT = "/appLogin/v2/logout";

    /**
     * 快速登录
     */
    String APP_QUICK_LOGIN = "/appLogin/v2/quickLogin";

    /**
     * 快速登录校验
     */
    String QUICK_LOGIN_CHECK = "/appLogin/v2/quickLogin/checkV2";

    /**
     * 用户扫描扫码登录二维码
     */
    String SCAN_LOGIN_TV = "/appLogin/v2/tv_token/generate";

    /**
     * 刷新 accessToken
     */
    String REFRESH_ACCESS_TOKEN = "/appLogin/v2/refreshAccessToken";

    /**
     * 修改用户信息
     */
    String MODIFY_USER_INFO = "/appLogin/v2/account/modify";

    /**
     * 反馈信息上报
     */
    String APP_USER_FEEDBACK = "/feedback/save";

    /**
     * 三方登录
     */
    String THIRD_PARTY_LOGIN = "/account/v2/thirdPartyLogin";

    /**
     * 三方绑定用户登录
     */
    String THIRD_PARTY_BIND_LOGIN_USER = "/account/v2/thirdPartyBindUserForLogin";

    /**
     * 根据手机号码或邮箱地址判断账号是否已经注销
     */
    String IS_DELETE = "/account/v2/isDelete";

    /**
     * 获取国家列表
     */
    String GET_COUNTRY = "/account/v2/getCountry";

    /**
     * 国家列表
     */
    String COUNTRY_LIST = "/country/list";

    /**
     * 修改密码
     */
    String MODIFY_PASSWORD = "/account/v2/modifyPassword";

    /**
     * 通过验证码修改密码
     */
    String MODIFY_PWD_CODE = "/account/v2/modifyPwdByCode";

    /**
     * 修改手机号码/邮箱地址
     */
    String MODIFY_ACCOUNT = "/account/v2/modifyAccount";

    /**
     * 账号注销
     */
    String DELETE = "/account/v2/delete";

    /**
     * 个人信息
     */
    String GET_SELF_INFO = "/account/v2/getSelfInfo";

    /**
     * 修改头像
     */
    String MODIFY_HEAD_IMAGE = "/account/v2/headImg";

    /**
     * 编辑用户信息
     */
    String MODIFY_ACCOUNT_INFO = "/account/v2/editAccountInfo";

    /**
     * 绑定手机号码/邮箱地址
     */
    String BIND_PHONE_OR_EMAIL = "/account/v2/modifyAccount";

    /**
     * 获取地址
     */

    String GET_ADDRESS = "/account/v2/getAddress";

    /**
     * 修改地址
     */
    String MODIFY_ADDRESS = "/account/v2/editAddress";

    /**
     * 上报用户 token
     */
    String REPORT_TOKEN = "/appLogin/v2/account/reportToken";

    /**
     * 获取家庭列表
     */
    String FAMILY_LIST = "/family/list";

    /**
     * 获取家庭二维码
     */
    String FAMILY_QR_CODE = "/family/qrCode/content/get";

    /**
     * 家庭二维码添加成员
     */
    String FAMILY_QR_CODE_MEMBER_ADD = "/family/qr/member/add";

    /**
     * 最后访问的家庭
     */
    String RECENT_MEMBER = "/family/recentMember";

    /**
     * 添加家庭
     */
    String ADD_FAMILY = "/family/addFamily";

    /**
     * 添加家庭
     */
    String ADD_FAMILY_2_2_1 = "/family/addFamily/2.2.1";


    /**
     * 设置家庭位置
     */
    String FAMILY_SET_LOCATION = "/family/set/location";

    /**
     * 家庭数据统计
     */
    String FAMILY_DEVICE_COUNT = "/family/device/count";

    /**
     * 家庭联动统计
     */
    String FAMILY_LINKAGE_COUNT = "/family/linkage/count";

    /**
     * 家庭日常统计
     */
    String FAMILY_SCENE_COUNT = "/family/scene/count";

    /**
     * 家庭天气
     */
    String FAMILY_WEATHER_GET = "/family/get/weather";

    /**
     * 获取家庭位置
     */
    String FAMILY_LOCATION_GET = "/family/get/location";

    /**
     *  设置家庭定位id
     */
    String FAMILY_SET_LOCATIONID = "/family/set/locationId";

    /**
     * 获取行政区域信息
     */
    String GET_REGION_INFO = "/district/v2/list";

    /**
     * 家庭成员列表
     */
    String FAMILY_MEMBER_LIST = "/family/memberList";
    /**
     * 编辑家庭名称
     */
    String EDIT_FAMILY_NAME = "/family/editFamilyName";
    /**
     * 获取区域天气
     */
    String DISTRICT_WEATHER_LIST = "/district/v2/weather/list";
    /**
     * 获取产品所有数据点列表
     */
    String PRODUCT_APP_ALL_POINT_LIST = "/product/appAllPointList";
    /**
     * 获取设备信息所有点
     */
    String DEVICE_DATA_POINT_DETAIL = "/device/v2/data_point/detail";

    /**
     * 获取设备信息所有点
     */
    String DEVICE_DATA_POINT_DETAIL_224 = "/device/data_point/detail/2.2.4";
    /**
     * 获取设备信息
     */
    String DEVICE_INFO = "/device/v2/detail";

    /**
     * 获取设备信息
     */
    String DEVICE_INFO_2_1_0 = "/device/v2/detail/2.1.0";
    /**
     * 查询设备详情
     */
    String DEVICE_INFO_HAS_SERVICE = "/device/hasMarketService/detail";
    /**
     * 获取产品最新版本固件信息
     */
    String CHECK_FIRMWARE_VERSION = "/firmware/upgradePackage/get";
    /**
     * 获取产品最新版本固件信息
     */
    String FIRMWARE_PRODUCT_UPGRADE_PACKAGE_GET = "/firmware/product/upgradePackage/get";
    /**
     * 修改设备名称
     */
    String MODIFY_DEVICE_NAME = "/device/name/modify";
    /**
     * 获取设备网络配置帮助
     */
    String SETUP_NET_HELP = "/help/view";
    /**
     * 获取设备网络配置信息
     */
    String SETUP_NET_INFO = "/setupStep/view";

    /**
     * 获取设备网络配置信息
     */
    String SETUP_NET_INFO_224 = "/setupStep/view/2.2.4";
    /**
     * 触发设备升级
     */
    String FIRMWARE_UPDATE = "/firmware/upgrade";
    /**
     * 升级状态更新
     */
    String FIRMWARE_UPGRADE_STATUS = "/firmware/upgradestatus/update";

    /**
     * 下载固件升级包链接
     */
    String FIRMWARE_UPGRADE_PACKAGE_DOWNLOAD_LINK = "/firmware/upgradePackage/downloadLink";
    /**
     * 添加房间
     */
    String ADD_ROOM = "/family/addRoom";
    /**
     * 删除房间
     */
    String DELETE_ROOM = "/family/deleteRoom";
    /**
     * 房间名称修改
     */
    String EDIT_ROOM_NAME = "/family/editRoomName";
    /**
     * 房间列表
     */
    String FAMILY_ROOM_LIST = "/family/roomList";

    /**
     * 房间添加设备
     */
    String FAMILY_ROOM_DEVICE_ADD = "/family/room/device/add";

    /**
     * 房间移除设备
     */
    String FAMILY_ROOM_DEVICE_REMOVE = "/family/room/device/remove";

    /**
     * 房间设置
     */
    String FAMILY_ROOM_SETTING = "/family/room/setting";

    /**
     * 添加家庭成员
     */
    String ACCOUNT_ADD_MEMBER = "/family/acc/member/addv2";

    /**
     * 移除家庭成员
     */
    String REMOVE_MEMBER = "/family/removeMember";

    /**
     * 家庭内移除设备
     */
    String DEVICE_UNBIND = "/family/device/unbind/v2";

    /**
     * 离开家庭
     */
    String LEAVE_FAMILY = "/family/leave";

    /**
     * 修改家庭成员名称
     */
    String EDIT_MEMBER_NAME = "/family/editMemberName";

    /**
     * 根据家庭id获取设备列表
     */
    String FAMILY_DEVICE_LIST = "/family/v2/device/list";
    /**
     * 根据家庭id获取设备列表
     */
    String FAMILY_DEVICE_LIST_2_1_0 = "/family/device/list/2.1.0";
    /**
     * 设置家庭用户权限
     */
    String SET_USER_TYPE = "/family/setUserType";
    /**
     * 绑定蓝牙网关设备
     */
    String FAMILY_DEVICE_BIND = "/family/device/bind/v2";
    /**
     * 获取子设备列表
     */
    String DEVICE_SUBDEVICE_LIST = "/device/v2/subDevice/list";
    /**
     * 获取产品列表
     */
    String PRODUCT_LIST = "/device/app_product_category/list";
    /**
     * 网关类型设备目录
     */
    String DEVICE_GATEWAYTYPEDEVICES_LIST = "/device/v2/gatewayTypeDevices/list";

    /**
     * 获取群组列表
     */
    String GROUP_LIST = "/group/list";
    /**
     * 创建或更新群组信息
     */
    String GROUP_CREATE_UPDATE = "/group/createOrUpdate";
    /**
     * 编辑群组名称
     */
    String GROUP_NAME_EDIT = "/group/name/edit";
    /**
     * 解散群组
     */
    String GROUP_DISSOLVE = "/group/dissolve";
    /**
     * 群组控制
     */
    String GROUP_DEVICE_CONTROL = "/group/device/control";
    /**
     * 群组详细信息
     */
    String GROUP_DETAIL = "/group/detail";

    /**
     * 获取群组 Mesh 地址信息
     */
    String GROUP_GET_ADDRESS = "/group/mesh/getAddress";
    /**
     * 根据地址列表获取设备信息列表
     */
    String GROUP_GET_DEVICE_ADDR_LIST = "/group/mesh/getDeviceAddrList";

    /**
     * 群组内状态改变监听上报
     */
    String GROUP_SHORTCUT_ONOFF = "/group/shortcut/onoff";
    /**
     * 获取群组可添加设备列表
     */
    String GROUP_ABLE_DEVICE_LIST = "/group/groupAbleDevice/list";
    /**
     * 获取首页情景列表
     */
    String SCENE_FOR_HOME_LIST = "/scene_linkage/scene/homeList";
    /**
     * 获取自动化列表
     */
    String SCENE_LINKAGE_LINKAGE_LIST = "/scene_linkage/linkage/list";
    /**
     * 编辑自动化
     */
    String SCENE_LINKAGE_EDIT_LINKAGE = "/scene_linkage/linkage/edit";
    /**
     * 新增自动化
     */
    String SCENE_LINKAGE_ADD_LINKAGE = "/scene_linkage/linkage/add";
    /**
     * 新增情景
     */
    String SCENE_LINKAGE_ADD_SCENE = "/scene_linkage/scene/add";

    /**
     * 删除情景
     */
    String SCENE_LINKAGE_DELETE_SCENE = "/scene_linkage/scene/delete";

    /**
     * 编辑情景
     */
    String SCENE_LINKAGE_EDIT_SCENE = "/scene_linkage/scene/edit";

    /**
     * 名称（ Mesh ID ）获取 Mesh 地址
     */
    String SCENE_LINKAGE_GET_SCENE_ID = "/scene_linkage/mesh/getSceneId";
    /**
     * 获取情景列表
     */
    String SCENE_LINKAGE_SCENE_LIST = "/scene_linkage/scene/list";

    /**
     * 新增情景行为
     */
    String SCENE_LINKAGE_ADD_SCENE_ACTION = "/scene_linkage/scene/action/add";

    /**
     * 编辑情景行为
     */
    String SCENE_LINKAGE_EDIT_SCENE_ACTION = "/scene_linkage/scene/action/edit";

    /**
     * 删除情景行为
     */
    String SCENE_LINKAGE_DELETE_SCENE_ACTION = "/scene_linkage/scene/action/delete";

    /**
     * 执行情景
     */
    String SCENE_LINKAGE_SCENE_EXECUTE = "/scene_linkage/scene/execute";

    /**
     * 情景详情
     */
    String SCENE_LINKAGE_SCENE_DETAIL = "/scene_linkage/scene/detail";

    /**
     * 开启 或 关闭自动化
     */
    String SCENE_LINKAGE_LINKAGE_EXECUTE = "/scene_linkage/linkage/on-off";

    /**
     * 新增自动化行为
     */
    String SCENE_LINKAGE_ADD_LINKAGE_ACTION = "/scene_linkage/linkage/action/add";

    /**
     * 编辑自动化行为
     */
    String SCENE_LINKAGE_EDIT_LINKAGE_ACTION = "/scene_linkage/linkage/action/edit";

    /**
     * 删除自动化行为
     */
    String SCENE_LINKAGE_DELETE_LINKAGE_ACTION = "/scene_linkage/linkage/action/delete";

    /**
     * 删除自动化
     */
    String SCENE_LINKAGE_DELETE_LINKAGE = "/scene_linkage/linkage/delete";

    /**
     * 自动化详情
     */
    String SCENE_LINKAGE_LINKAGE_DETAIL = "/scene_linkage/linkage/detail";

    /**
     * 名称（ Mesh ID ）获取 Mesh 地址
     */
    String SCENE_LINKAGE_GET_LINKAGE_ID = "/scene_linkage/mesh/getLinkageId";

    /**
     * 获取设备的情景 ID 列表
     */
    String SCENE_LINKAGE_GET_DEVICE_SCENE_ID_LIST = "/scene_linkage/mesh/getDeviceSceneIdList";

    /**
     * 获取设备的自动化 ID 列表
     */
    String SCENE_LINKAGE_GET_DEVICE_LINKAGE_ID_LIST = "/scene_linkage/mesh/getDeviceLinkageIdList";

    /**
     * 新增自动化条件
     */
    String SCENE_LINKAGE_ADD_LINKAGE_CONDITION = "/scene_linkage/linkage/condition/add";

    /**
     * 编辑自动化条件
     */
    String SCENE_LINKAGE_EDIT_LINKAGE_CONDITION = "/scene_linkage/linkage/condition/edit";

    /**
     * 删除自动化条件
     */
    String SCENE_LINKAGE_DELETE_LINKAGE_CONDITION = "/scene_linkage/linkage/condition/delete";

    /**
     * 移动设备到新房间
     */
    String DEVICE_MOVE_TO_NEW_ROOM = "/family/device/moveToNewRoom";

    /**
     * 修改全局的提醒开关接口
     */
    String MESSAGE_SWITCH_SET = "/family/message/switch/set";

    /**
     * 获取全局的提醒开关
     */
    String MESSAGE_SWITCH_GET = "/family/message/switch/get";

    /**
     * 查询消息列表（根据 type，区分家庭消息或者用户消息）
     */
    String FAMILY_MESSAGE_LIST = "/family/message/list";

    /**
     * 已读某条消息或者某些消息
     */
    String FAMILY_MESSAGE_ALL_READED = "/family/message/all/readed";

    /**
     * 删除某条消息或者某些消息
     */
    String FAMILY_MESSAGE_DELETE = "/family/message/delete";

    /**
     * 查询设备可读写的数据列表
     */
    String DEVICE_DATA_POINT_LIST = "/device/dataPoint/list";

    /**
     * 新增定时任务
     */
    String DEVICE_TASK_SAVE = "/device/task/save";

    /**
     * 获取定时任务列表
     */
    String DEVICE_TASK_LIST = "/device/task/list";

    /**
     * 编辑定时任务列表
     */
    String DEVICE_TASK_EDIT = "/device/task/edit";

    /**
     * 删除定时任务列表
     */
    String DEVICE_TASK_DELETE = "/device/task/delete";

    /**
     * 获取自定义情景
     */
    String SCENE_LINKAGE_CUSTOM_SCENE_LIST = "/scene_linkage/customSceneList/list";

    /**
     * 创建/编辑自定义情景
     */
    String SCENE_LINKAGE_CUSTOM_SCENE_ADD_EDIT = "/scene_linkage/customScene/addedit";

    /**
     * 获取推荐情景
     */
    String SCENE_LINKAGE_RECOMMEND_SCENE_LIST = "/scene_linkage/recommendScene/list";

    /**
     * 系统消息列表
     */
    String SYSTEM_MESSAGE_LIST = "/systemMessage/list";

    /**
     * 系统消息详情
     */
    String SYSTEM_MESSAGE_DETAIL = "/systemMessage/detail";

    /**
     * 系统通知消息已读
     */
    String SYSTEM_MESSAGE_ALL_READ = "/systemMessage/allRead";

    /**
     * 系统未读消息列表
     */
    String SYSTEM_MESSAGE_UNREAD_LIST = "/systemMessage/unRead/list";

    /**
     * 是否显示总消息小红点
     */
    String TOTAL_POINT_SHOW = "/systemMessage/totalPoint/show";

    /**
     * 保修维护红点
     */
    String REPAIR_RED_POINT = "/repair/redPoint/show";

    /**
     * 删除系统通知消息
     */
    String SYSTEM_MESSAGE_DELETE = "/systemMessage/delete";

    /**
     * 是否存在未读信息
     */
    String DEVICE_MESSAGE_HAS_UNREAD = "/device/message/hasUnRead";

    /**
     * 设备消息列表旧版
     */
    String DEVICE_MESSAGE_LIST = "/device/message/list";

    /**
     * 设备消息列表新版
     */
    String DEVICE_MESSAGE_LIST_2_2_1 = "/device/message/list/2.2.1";

    /**
     * 设备消息全部已读
     */
    String DEVICE_MESSAGE_ALL_READED = "/device/message/all/readed";

    /**
     * 设备消息单条已读或者删除
     */
    String DEVICE_MESSAGE_DELETE = "/device/message/delete";

    /**
     * 获取协议列表
     */
    String GET_PROTOCOL_LIST = "/protocol/list";

    /**
     * 查询设备列表
     */
    String DEVICE_ALL = "/device/all";

    /**
     * 获取域名
     */
    String DOMAIN_GET = "/domain/get";

    /**
     * 云端根据设备获取是否存在服务器
     */
    String COMPANY_PRODUCT_LIST = "/device/companyProduct/list";

    /**
     * 设备注册设备接入
     */
    String DOMAIN_REGISTER_GET = "/domain/register/get";

    /**
     * 查询绑定
     */
    String DOMAIN_THIRD_BIND_CHECK = "/domainThirdBind/check";

    /**
     * 三方绑定
     */
    String THIRD_PARTY_BIND_AND_LOGIN_COVER = "/account/v2/thirdBindAccount/cover";

    /**
     * 接受邀请
     */
    String FAMILY_INVITE_ACCEPT = "/family/invite/accept";

    /**
     * 三方绑定
     */
    String THIRD_PARTY_BIND_AND_LOGIN_COVER_2_2_0 = "/account/v2/thirdBindAccount/cover/2.2.0";

    /**
     * 查询绑定
     */
    String THIRD_BIND_ACCOUNT_CHECK = "/account/v2/thirdBindAccount/check";

    /**
     * 解除三方绑定
     */
    String UNBIND_THIRD_PARTY_ACCOUNT = "/account/v2/unbindThirdPartyAccount";

    /**
     * 获取三方绑定账号信息
     */
    String THIRD_PARTY_ACCOUNTINFO = "/account/v2/thirdPartyAccountInfo";

    /**
     * 通用设备类型蓝牙mesh接入
     */
    String BLUETOOTH_MESH_CREATE_GET = "/bluetooth/mesh/createOrGet";

    /**
     * 上报蓝牙网关差量变化
     */
    String BLUETOOTH_MESH_GATEWAY_ADD = "/bluetooth/mesh/gateway/add";

    /**
     * 上报蓝牙网关差量变化
     */
    String BLUETOOTH_MESH_GATEWAY_REMOVE = "/bluetooth/mesh/gateway/remove";

    /**
     * 上报蓝牙 mesh 节点差量变化
     */
    String BLUETOOTH_MESH_NODE_ADD = "/bluetooth/mesh/node/add";

    /**
     * 获取蓝牙 mesh 单播地址
     */
    String BLUETOOTH_MESH_UNICAST_ADDRESS_GET = "/bluetooth/mesh/unicastAddress/get";

    /**
     * 蓝牙 MODEL 数据上报
     */
    String BLUETOOTH_UPLOAD_POINT_DATA = "/bluetooth/common/upload/data";

    /**
     * 蓝牙网关版本上报
     */
    String BLUETOOTH_UPLOAD_VERSION = "/bluetooth/common/upload/version";

    /**
     * 蓝牙 mesh 版本上报
     */
    String BLUETOOTH_MESH_UPLOAD_VERSION = "/bluetooth/mesh/upload/version";

    /**
     * 新增网关设备
     */
    String BLUETOOTH_MESH_GATEWAY_ADD_BIND = "/bluetooth/mesh/gateway/addAndBind";

    /**
     * 家庭维修点
     */
    String GET_REPAIR_POINT = "/repairPoint/list";

    /**
     * 创建或修改意见反馈
     */
    String REPAIR_BILL_MODIFY = "/repair/bill/modify";

    /**
     * 删除蓝牙 mesh 节点
     */
    String BLUETOOTH_MESH_NODE_DELETE = "/bluetooth/meshNode/delete";

    /**
     * 获取使用帮助
     */
    String GET_USER_GUIDE_LIST = "/guide/get";
    /**
     * 获取面板选中信息
     */
    String PANEL_SELECTED_INFO_GET = "/panel/selectedInfo/get";

    /**
     * 获取推荐面板模块信息
     */
    String PANEL_SELECTED_INFO_NON_PREVIEW_GET = "/panel/selectedInfo/nonPreview/get";

    /**
     *  获取开关生成面板RN版本
     */
    String PANEL_RN_VERSION_GET = "/panel/rnVersion/get";

    /**
     * 初始化推送
     */
    String APP_INIT = "/push/app/init";

    /**
     * 查询移动应用所有维修单据
     */
    String REPAIR_BILL_LIST = "/repair/bill/list";

    /**
     * 查询移动应用某一个维修单据详细
     */
    String REPAIR_BILL_DETAIL = "/repair/bill/detail";

    /**
     * 创建意见反馈
     */
    String REPAIR_BILL_CREATE = "/repair/bill/create";

    /**
     * 获取广告列表
     */
    String GET_AD = "/advertising/list";
}
