/*
 * Declares the client's server calls as one annotated interface. Each method names a query path
 * under index.php with @Endpoint and binds its arguments to request fields through @Param,
 * @FileParam, @Tag or @TitleParam. It returns a BaseObserver typed with the module class the
 * response is expected to decode into. Every method takes a java.util.Observer as its last
 * argument, and some declare it nullable. Several methods share one endpoint and differ only in
 * the fields they send or the type they decode, so the path alone does not identify the operation.
 */
package api

import app.observe.BaseObserver
import com.quatafen.tt.modules.ActionResult
import com.quatafen.tt.modules.AppOnlineResult
import com.quatafen.tt.modules.BBSBrief
import com.quatafen.tt.modules.BBSDetail
import com.quatafen.tt.modules.BBSHome
import com.quatafen.tt.modules.BBSLikeResult
import com.quatafen.tt.modules.BBSTopResult
import com.quatafen.tt.modules.BlogHome
import com.quatafen.tt.modules.ChatListResult
import com.quatafen.tt.modules.CheckName
import com.quatafen.tt.modules.CommonParkUidResult
import com.quatafen.tt.modules.CommonResult
import com.quatafen.tt.modules.ContentDetail
import com.quatafen.tt.modules.CreateBBSDiyResult
import com.quatafen.tt.modules.DayTopResult
import com.quatafen.tt.modules.DoGiftResult
import com.quatafen.tt.modules.GetBBSDiyResult
import com.quatafen.tt.modules.GetBBSLikeResult
import com.quatafen.tt.modules.GetLuckyResult
import com.quatafen.tt.modules.GetTaskResult
import com.quatafen.tt.modules.GetVoteResult
import com.quatafen.tt.modules.GiftLogResult
import com.quatafen.tt.modules.HelpInfoResult
import com.quatafen.tt.modules.InviteInfoResult
import com.quatafen.tt.modules.InviteTopResult
import com.quatafen.tt.modules.Iscn
import com.quatafen.tt.modules.KindnessResult
import com.quatafen.tt.modules.LoginData
import com.quatafen.tt.modules.MyAssets
import com.quatafen.tt.modules.MyFrends
import com.quatafen.tt.modules.NewsList
import com.quatafen.tt.modules.ParseUrlResult
import com.quatafen.tt.modules.PostReplySendResult
import com.quatafen.tt.modules.ReplyListResult
import com.quatafen.tt.modules.SearchResult
import com.quatafen.tt.modules.ShareUserResult
import com.quatafen.tt.modules.ShowGiftResult
import com.quatafen.tt.modules.SiteMap
import com.quatafen.tt.modules.UpgradeResult
import com.quatafen.tt.modules.UploadResult
import com.quatafen.tt.modules.UserHomeResult
import http.Endpoint
import http.FileParam
import http.Param
import http.Tag
import http.TitleParam
import java.util.Observer

interface ParkApi {

    // 用户登录
    @Endpoint("index.php?app=user&act=dologin")
    fun login(
        @Param("username") username: String,
        @Param("password") password: String,
        mHttpObserver: Observer
    ): BaseObserver<LoginData>

    // 检查用户名
    @Endpoint("index.php?app=user&act=checkname")
    fun checkName(
        @Param("username") username: String,
        mHttpObserver: Observer
    ): BaseObserver<CheckName>

    // 用户注册
    @Endpoint("index.php?app=user&act=doreg")
    fun register(
        @Param("username") username: String,
        @Param("password") password: String,
        mHttpObserver: Observer
    ): BaseObserver<LoginData>

    // 获取聊天列表
    @Endpoint("/index.php?app=home&act=chatlist")
    fun getChatList(
        @Param("p") page: String?,  // 分页参数
        mHttpObserver: Observer
    ): BaseObserver<ChatListResult>

    // 获取聊天记录列表
    @Endpoint("index.php?app=home&act=chatlog")
    fun getChatLog(
        @Param("p") page: String?,
        @Param("uid") uid: String?,
        mHttpObserver: Observer
    ): BaseObserver<ChatListResult>

    // 发送消息
    @Endpoint("index.php?app=home&act=chatnew")
    fun sendChat(
        @Param("username") username: String?,
        @Param("content") content: String?,
        @Param("from") from: String?,
        mHttpObserver: Observer
    ): BaseObserver<CommonResult>

    // 获取金币分配信息
    @Endpoint("index.php?app=pub&act=goldistr")
    fun getGoldDistribution(
        mHttpObserver: Observer
    ): BaseObserver<HelpInfoResult>

    // 搜索功能
    @Endpoint("index.php?app=index&act=search")
    fun search(
        @Param("keyword") keyword: String?,  // 搜索关键字
        @Param("maxtime") maxTime: String?,
        mHttpObserver: Observer  // 回调接口
    ): BaseObserver<SearchResult>

    // 上传图片
    @Endpoint("index.php?app=index&act=doupload")
    fun uploadImage(
        @Tag tag: String?,
        @FileParam("imagefile") imageFile: String?,  // 图片文件
        mHttpObserver: Observer
    ): BaseObserver<UploadResult>

    // 投票
    @Endpoint("index.php?app=index&act=dovote")
    fun vote(
        @Param("cid") cid: String?,  // cid 参数
        mHttpObserver: Observer  // 回调接口
    ): BaseObserver<CommonParkUidResult>   // 返回 CommonParkUidResult 类型数据

    // 更改头像
    @Endpoint("index.php?app=home&act=changeface")
    fun changeAvatar(
        @FileParam("imagefile") imageFile: String?,
        mHttpObserver: Observer
    ): BaseObserver<UploadResult>

    // 更新IM设置
    @Endpoint("index.php?app=home&act=userconfig")
    fun updateImSetting(
        @Param("buyimsg") buyImMsg: String?,
        mHttpObserver: Observer
    ): BaseObserver<CommonResult>

    // 更新密码
    @Endpoint("index.php?app=home&act=userconfig")
    fun changePassword(
        @Param("pwdold") oldPassword: String,
        @Param("password1") newPassword: String,
        @Param("password2") confirmPassword: String,
        mHttpObserver: Observer
    ): BaseObserver<CommonResult>

    // 更新邮箱
    @Endpoint("index.php?app=home&act=userconfig")
    fun updateEmail(
        @Param("email") email: String,
        mHttpObserver: Observer
    ): BaseObserver<CommonResult>

    // 更新性别
    @Endpoint("index.php?app=home&act=userconfig")
    fun updateSex(
        @Param("sex") sex: String?,
        mHttpObserver: Observer
    ): BaseObserver<CommonResult>

    // 获取回复列表
    @Endpoint("index.php?app=index&act=replylist")
    fun getReplyList(
        @Param("cid") cid: String?,
        @Param("uprid") uprid: String?,
        @Param("start") start: String?,
        mHttpObserver: Observer
    ): BaseObserver<ReplyListResult>

    // 新闻列表
    @Endpoint("index.php?app=index&act=newslist")
    fun getNewsList(
        @Param("maxtime") maxtime: String?,
        @Param("showtop") showtop: String?,
        mHttpObserver: Observer
    ): BaseObserver<NewsList>

    // 论坛首页
    @Endpoint("index.php?app=index&act=bbshome")
    fun getBbsHome(
        @Param("maxtime") maxtime: String?,
        @Param("showtop") showtop: String?,
        mHttpObserver: Observer
    ): BaseObserver<BBSHome>

    // 发贴
    @Endpoint("index.php?app=index&act=dopost")
    fun createThread(
        @Tag tag: String,
        @Param("bbsid") bbsid: String,  // 版块 ID
        @Param("subject") subject: String,  // 帖子主题
        @Param("content") content: String,  // 帖子内容
        @Param("isorig") isorig: String,  // 是否原创
        @TitleParam("title") title: String,
        mHttpObserver: Observer
    ): BaseObserver<PostReplySendResult>

    // 回帖
    @Endpoint("index.php?app=index&act=doreply")
    fun postReply(
        @Tag tag: String,
        @Param("cid") cid: String,
        @Param("uprid") uprid: String,
        @Param("content") content: String,
        @Param("pic") pic: String,
        mHttpObserver: Observer
    ): BaseObserver<PostReplySendResult>

    // 发言
    @Endpoint("index.php?app=index&act=dopost")
    fun postBbs(
        @Tag tag: String,
        @Param("bbsid") bbsid: String,
        @Param("content") content: String,
        @Param("pic") pic: String?,
        @TitleParam("title") title: String,
        mHttpObserver: Observer
    ): BaseObserver<PostReplySendResult>

    // 用户主页
    @Endpoint("index.php?app=index&act=userhome")
    fun getUserHome(
        mHttpObserver: Observer
    ): BaseObserver<UserHomeResult>

    // 上报浏览时间
    @Endpoint("index.php?app=pub&act=viewtime")
    fun setViewTime(
        @Param("cid") cid: String?,
        @Param("viewtime") viewTime: String?,
        @Param("from") from: String?,
        mHttpObserver: Observer?
    ): BaseObserver<CommonResult>

    /**
     * Fetches pub&act=bbstop with no request fields and takes only the observer. Compare
     * getBbsDetail and getBbsList, which both post bbsid and maxtime to index&act=bbslist. They
     * take the two in swapped argument order and decode different types, BBSDetail versus
     * NewsList. Because both values are plain strings, callers must follow the argument order of
     * the exact method they call, or the two ids end up in the wrong fields without any compile
     * error.
     */
    @Endpoint("index.php?app=pub&act=bbstop")
    fun getBbsTop(
        mHttpObserver: Observer
    ): BaseObserver<BBSTopResult>

    // 获取板块简要信息
    @Endpoint("index.php?app=pub&act=showbbs")
    fun getBbsBrief(
        @Param("bbsid") bbsid: String?,
        mHttpObserver: Observer
    ): BaseObserver<BBSBrief>

    // 获取板块帖子列表
    @Endpoint("index.php?app=index&act=bbslist")
    fun getBbsDetail(
        @Param("bbsid") bbsid: String?,
        @Param("maxtime") maxtime: String?,
        mHttpObserver: Observer
    ): BaseObserver<BBSDetail>

    // 赠礼情况
    @Endpoint("index.php?app=home&act=getgift")
    fun getGift(
        @Param("cid") cid: String?,
        @Param("uid") uid: String?,
        @Param("rid") rid: String?,
        mHttpObserver: Observer
    ): BaseObserver<ShowGiftResult>

    // 赠送礼物
    @Endpoint("index.php?app=home&act=dogift")
    fun sendGift(
        @Param("cid") cid: String?,
        @Param("rid") rid: String?,
        @Param("gift_id") giftId: String?,
        @Param("uid") uid: String?,
        @Param("bbsid") bbsid: String?,
        mHttpObserver: Observer
    ): BaseObserver<DoGiftResult>

    // 显示礼物
    @Endpoint("index.php?app=home&act=showgift")
    fun showGift(
        @Param("cid") cid: String?,
        @Param("uid") uid: String?,
        @Param("rid") rid: String?,
        @Param("gift_id") giftId: String?,
        @Param("gift_type") giftType: String?,
        @Param("bbsid") bbsid: String?,
        mHttpObserver: Observer
    ): BaseObserver<ShowGiftResult>

    // 网址解析
    @Endpoint("index.php?app=pub&act=parseurl")
    fun parseUrl(
        @Param("url") url: String?,  // 待解析的 URL
        mHttpObserver: Observer
    ): BaseObserver<ParseUrlResult>

    // 每日热点
    @Endpoint("index.php?app=home&act=daytop")
    fun getDayTop(
        mHttpObserver: Observer
    ): BaseObserver<DayTopResult>

    // 分类索引界面
    @Endpoint("index.php?app=index&act=sitemap")
    fun getSiteMap(
        mHttpObserver: Observer
    ): BaseObserver<SiteMap>

    /**
     * Calls pub&act=iscn with no fields and decodes into Iscn, and its observer must be non-null.
     * The methods that declare Observer? instead allow null: setViewTime, sendFeedback,
     * followUser, blockUser, likeBbs, likeReply, deleteMessage, dislikeItem, submitVote and
     * cleanDialog. Changing a parameter between Observer and Observer? changes which callers
     * compile.
     */
    @Endpoint("index.php?app=pub&act=iscn")
    fun getIscn(
        mHttpObserver: Observer
    ): BaseObserver<Iscn>

    // 提交反馈
    @Endpoint("index.php?app=pub&act=feedback")
    fun sendFeedback(
        @Param("cid") cid: String?,
        @Param("rid") rid: String?,
        @Param("content") content: String?,  // 反馈内容
        mHttpObserver: Observer?
    ): BaseObserver<CommonResult>

    // 关注用户
    @Endpoint("index.php?app=my&act=dofollow")
    fun followUser(
        @Param("touid") touid: String,  // 用户 UID
        @Param("do") action: String,    // 操作
        mHttpObserver: Observer?
    ): BaseObserver<CommonResult>

    // 拉黑用户
    @Endpoint("index.php?app=index&act=doblack")
    fun blockUser(
        @Param("touid") touid: String?,
        @Param("do") action: String?,
        mHttpObserver: Observer?
    ): BaseObserver<CommonResult>

    // 我的关注
    @Endpoint("index.php?app=my&act=myfollows")
    fun updateMyFollows(
        @Param("uids") uids: String,
        mHttpObserver: Observer
    ): BaseObserver<CommonResult>

    // 得到关注新闻
    @Endpoint("index.php?app=index&act=followc")
    fun getFollowedNews(
        @Param("maxtime") maxtime: String,
        @Param("isOrig") isOrig: String,
        mHttpObserver: Observer
    ): BaseObserver<NewsList>

    // 邮箱绑定
    @Endpoint("index.php?app=home&act=bindmail")
    fun bindEmail(
        @Param("email") email: String,
        mHttpObserver: Observer
    ): BaseObserver<CommonResult>

    // 上传语音
    @Endpoint("index.php?app=index&act=doupload")
    fun uploadAudio(
        @Tag tag: String,
        @FileParam("audiofile") audioFile: String, // 音频文件
        mHttpObserver: Observer
    ): BaseObserver<UploadResult>

    // 点赞论坛
    @Endpoint("index.php?app=pub&act=bbslike")
    fun likeBbs(
        @Param("bbsid") bbsId: String?,  // 论坛ID
        @Param("val") value: String?,     // 点赞值
        mHttpObserver: Observer?
    ): BaseObserver<BBSLikeResult>

    // 点赞回复
    @Endpoint("index.php?app=index&act=replylike")
    fun likeReply(
        @Param("cid") cid: String?,
        @Param("rid") rid: String?,
        mHttpObserver: Observer?
    ): BaseObserver<CommonResult>

    // 获取版块点赞
    @Endpoint("index.php?app=pub&act=getbbslike")
    fun getBbsLikes(
        mHttpObserver: Observer
    ): BaseObserver<GetBBSLikeResult>

    // 删除消息
    @Endpoint("index.php?app=home&act=msgdel")
    fun deleteMessage(
        @Param("mid") mid: String?,
        @Param("recall") recall: String?,
        mHttpObserver: Observer?
    ): BaseObserver<CommonResult>

    // 获取内容详情
    @Endpoint("index.php?app=index&act=view")
    fun getContentDetail(
        @Param("cid") cid: String?,
        mHttpObserver: Observer
    ): BaseObserver<ContentDetail>

    // 踩
    @Endpoint("index.php?app=index&act=dislike")
    fun dislikeItem(
        @Param("cid") cid: String?,
        @Param("rid") rid: String?,
        mHttpObserver: Observer?
    ): BaseObserver<CommonParkUidResult>

    // 转载文章
    @Endpoint("index.php?app=index&act=doforward")
    fun forward(
        @Param("cid") cid: String,
        mHttpObserver: Observer
    ): BaseObserver<CommonResult>

    // 博客主页
    @Endpoint("index.php?app=index&act=bloghome")
    fun getBlogHome(
        @Param("uid") uid: String?,
        @Param("search") search: String?,
        @Param("keyword") keyword: String?,
        @Param("maxtime") maxtime: String?,
        @Param("tag") tag: String?,
        mHttpObserver: Observer
    ): BaseObserver<BlogHome>

    // 帮助信息
    @Endpoint("index.php?app=pub&act=helpinfo")
    fun getHelpInfo(
        mHttpObserver: Observer
    ): BaseObserver<HelpInfoResult>

    /**
     * Posts title, sex and data to home&act=bbsdiy and decodes a CreateBBSDiyResult. All three
     * fields are nullable strings, and the interface puts no constraint on the format of data, so
     * the caller is responsible for building it. getBbsDiy below uses the same act, and the two
     * are distinguished only by its extra getbbsdiy=1 flag and by the fields sent. Editing one
     * endpoint string without the other can make the read and write paths disagree.
     */
    @Endpoint("index.php?app=home&act=bbsdiy")
    fun createBbsDiy(
        @Param("title") title: String?,
        @Param("sex") sex: String?,
        @Param("data") data: String?,
        mHttpObserver: Observer
    ): BaseObserver<CreateBBSDiyResult>

    @Endpoint("index.php?app=home&act=bbsdiy&getbbsdiy=1")
    fun getBbsDiy(
        mHttpObserver: Observer
    ): BaseObserver<GetBBSDiyResult>

    // 邀请信息
    @Endpoint("index.php?app=pub&act=inviteinfo")
    fun getInviteInfo(
        mHttpObserver: Observer
    ): BaseObserver<InviteInfoResult>

    // 发送邀请
    @Endpoint("index.php?app=home&act=doinvite")
    fun sendInvite(
        @Param("cid") cid: String?,
        @Param("per_gold") perGold: String?,
        @Param("uids") uids: String?,
        @Param("dbname") dbname: String?,
        @Param("tid") tid: String?,
        @Param("subject") subject: String?,
        mHttpObserver: Observer
    ): BaseObserver<CommonResult>

    // 邀请排行
    @Endpoint("index.php?app=pub&act=invitetop")
    fun getInviteTop(
        mHttpObserver: Observer
    ): BaseObserver<InviteTopResult>

    // 获取分享用户
    @Endpoint("index.php?app=home&act=getshareuser")
    fun getShareUser(
        mHttpObserver: Observer
    ): BaseObserver<ShareUserResult>

    // 获取好友列表
    @Endpoint("index.php?app=index&act=myfriends")
    fun getMyFriends(
        mHttpObserver: Observer
    ): BaseObserver<MyFrends>

    // 赠礼记录
    @Endpoint("index.php?app=home&act=giftlog")
    fun getGiftLog(
        @Param("p") page: String?,  // 分页参数
        mHttpObserver: Observer
    ): BaseObserver<GiftLogResult>

    // 得到更新包
    @Endpoint("index.php?app=pub&act=getupgrade")
    fun getUpgrade(
        mHttpObserver: Observer
    ): BaseObserver<UpgradeResult>

    // 在线时长上报
    @Endpoint("index.php?app=pub&act=apponline")
    fun getAppOnline(
        @Param("start") start: String,
        @Param("end") end: String,
        @Param("os") os: String,
        mHttpObserver: Observer
    ): BaseObserver<AppOnlineResult>

    /**
     * Sends only touid to home&act=dokeyuser and decodes a CommonResult. followUser and blockUser
     * pass a do field alongside touid, but this call carries no such field. The request for a
     * given touid is therefore identical on every call, whatever the caller intends.
     */
    @Endpoint("index.php?app=home&act=dokeyuser")
    fun toggleKeyUser(
        @Param("touid") touid: String?,
        mHttpObserver: Observer
    ): BaseObserver<CommonResult>

    // 获取投票
    @Endpoint("index.php?app=home&act=getvote")
    fun getVote(
        @Param("cid") cid: String?,
        mHttpObserver: Observer
    ): BaseObserver<GetVoteResult>

    // 提交投票
    @Endpoint("index.php?app=home&act=dovote")
    fun submitVote(
        @Param("cid") cid: String?,
        @Param("v_id") vId: String?,
        @Param("val") value: String?,
        mHttpObserver: Observer?
    ): BaseObserver<CommonResult>

    // 任务中心
    @Endpoint("index.php?app=task")
    fun getTask(
        mHttpObserver: Observer
    ): BaseObserver<GetTaskResult>

    // 账户信息
    @Endpoint("index.php?app=home&act=account")
    fun getAccount(
        mHttpObserver: Observer
    ): BaseObserver<KindnessResult>

    // My assets: gold and income figures
    @Endpoint("index.php?app=home&act=account")
    fun getMyAssets(
        mHttpObserver: Observer
    ): BaseObserver<MyAssets>

    // 幸运时刻
    @Endpoint("index.php?app=home&act=getlucky")
    fun getLucky(
        @Param("cid") cid: String?,
        mHttpObserver: Observer
    ): BaseObserver<GetLuckyResult>

    // 参与幸运时刻
    @Endpoint("index.php?app=home&act=dolucky")
    fun doLucky(
        @Param("cid") cid: String?,
        @Param("l_id") luckyId: String?,
        mHttpObserver: Observer
    ): BaseObserver<CommonResult>

    // 版块帖子列表
    @Endpoint("index.php?app=index&act=bbslist")
    fun getBbsList(
        @Param("maxtime") maxtime: String,
        @Param("bbsid") bbsid: String,
        mHttpObserver: Observer
    ): BaseObserver<NewsList>

    // 清空对话
    @Endpoint("index.php?app=home&act=cleandialog")
    fun cleanDialog(
        @Param("type") type: String,
        mHttpObserver: Observer?
    ): BaseObserver<InviteTopResult>

    // 捐赠礼物
    @Endpoint("index.php?app=home&act=giftdonate")
    fun getKindness(
        mHttpObserver: Observer
    ): BaseObserver<KindnessResult>

    /**
     * Posts to home&act=delkey with no fields and decodes a CommonResult; with no identifier
     * argument, every call sends the same request. Nearby, cleanDialog sends only a type field to
     * cleandialog and decodes InviteTopResult, and reportBug sends os and info to pub&act=bug.
     */
    @Endpoint("index.php?app=home&act=delkey")
    fun deleteKey(
        mHttpObserver: Observer
    ): BaseObserver<CommonResult>

    // 上报错误
    @Endpoint("index.php?app=pub&act=bug")
    fun reportBug(
        @Param("os") os: String,
        @Param("info") info: String,
        mHttpObserver: Observer
    ): BaseObserver<CommonResult>

    // 用户动态
    @Endpoint("index.php?app=home&act=action")
    fun doAction(
        @Param("p") p: String?,
        @Param("type") type: String?,
        mHttpObserver: Observer
    ): BaseObserver<ActionResult>

}
