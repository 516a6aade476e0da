package so.talktalk.android.softclient.talktalk.db;

import java.util.List;

import so.talktalk.android.softclient.talktalk.entitiy.ConfigEntity;
import so.talktalk.android.softclient.talktalk.entitiy.FriendEntity;
import so.talktalk.android.softclient.talktalk.entitiy.FriendImageAndText;
import so.talktalk.android.softclient.talktalk.entitiy.InviteGroupEntity;
import so.talktalk.android.softclient.talktalk.entitiy.RecentEntity;
import so.talktalk.android.softclient.talktalk.entitiy.RecentImageAndText;
import so.talktalk.android.softclient.talktalk.entitiy.SessionEntity;
import so.talktalk.android.softclient.talktalk.entitiy.UserEntity;
import so.talktalk.android.softclient.talktalk.session.SessionImageAndText;

/**
 * 操作数据库的接口
 *
 */
public interface DBOperatorInterface extends BaseDBOperator {
    /**
     * 用户表中插入数据方法
     *
     * @param userEntity 传入userentity实体数据
     */
    public abstract void updateUserData(UserEntity userEntity);

    /**
     * 查询好友数据方法
     */
    public abstract List<FriendImageAndText> selectFriendData();

    /**
     * 用户表中按ID查询用户表数据方法
     *
     * @param id 传入查询条件参数
     */
    public abstract List<InviteGroupEntity> selectFriendData(List<String> id);

    /**
     * 读本地用户信息
     */
    public abstract UserEntity readUserInfos(String id);

    /**
     * 获得一群用户
     */
    public abstract List<UserEntity> getUsers(List<String> ids);

    /**
     * 用户表中按ID查询用户表数据方法，判断是否为群
     *
     * @param id 传入查询条件参数
     */
    public abstract boolean isGroup(String id);

    /**
     * 查询最大的updateAt数值
     */
    public abstract String selectMaxUpdatedAt(String sessionId);

    /**
     * 查询个人最大的updateAt数值
     */
    public abstract String selectMaxUpdatedAt(String tabName, String updated_at);

    /**
     * 查询最小的updated_at数值
     */
    public abstract String selectMinUpdatedAt(String sessionId);

    /**
     * 查询所有机器人对象
     */
    public List<FriendImageAndText> getAllRobot();

    /**
     * 更新recent表数据
     *
     * @param recentEntity 传入recententity实体数据
     */
    public abstract void updateRecentData(RecentEntity recentEntity);

    /**
     * 从表中查询出userSessionid
     *
     * @param id 传入查询条件参数
     */
    public String selectSeesionId(String id);


    /**
     * 表中按ID删除friend表信息
     *
     * @param id 传入删除条件参数
     */
    public abstract int deleteFriend(String id);

    /**
     * 表中按ID删除recent表信息
     *
     * @param id 传入删除条件参数
     */
    public abstract int deleteRecent(String id);

    /**
     * 表中按ID删除session表信息
     *
     * @param msgId 传入删除条件参数
     */
    public abstract int deleteSession(String msgId, String sessionId);


    /**
     * 按ID查询recent表数据方法
     *
     * @param id 传入查询条件参数
     */
    public abstract String selectRecentData(String id);

    /**
     * 用户表中将未读条数置0的方法
     *
     * @param id 传入查询条件参数
     */
    public abstract void updateRecentUnreadCount(String id);

    /**
     * 更新recent表中的时间
     *
     * @param id 传入查询条件参数
     */
    public abstract void updateRecentTime(String id, String time);

    /**
     * 用户表中将未读条数返回的方法
     *
     * @param id 返回所有最近条数的countnumber
     */
    public abstract String selectRecentUnreadCount(String id);

    /**
     * 用户表中将所有的recent数据返回
     */
    public abstract List<RecentImageAndText> selectRecentDataAll(String myid);

    /**
     * 用户表中将所有的recent数据返回
     */
    public abstract List<RecentImageAndText> selectRecentDataUseSessionid(String sessionid);

    /**
     * 用户表中将所有的recent数据返回
     */
    public abstract List<RecentImageAndText> selectRecentDataForSessionID();

    /**
     * 更新recent表中的sessionid
     */
    public abstract void updateRecentForSessionID(String oldSessionID, String newSessionID);

    /**
     * 表中按ID删除recent表信息
     *
     * @param id 传入删除条件参数
     */
    public abstract int deleteFriendRecent(String id);

    /**
     * 表中按ID删除session表信息
     *
     * @param id 传入删除条件参数
     */
    public abstract int deleteFriendSeesion(String id);

    /**
     * 表中按语音文件名删除session表信息
     *
     * @param filename 传入删除条件参数
     */
    public abstract int deleteSessionbyAmr(String filename);

    /**
     * 更新好友表数据
     *
     * @param friendEntity 传入friendentity实体数据
     */
    public abstract void updateFriendData(FriendEntity friendEntity);

    /**
     * 更新用户表中的语音文件名字段
     *
     * @param filename      传入查询条件参数
     * @param sessionEntity 传入sessionentity实体数据
     */
    public abstract void updateSessionDataFilename(String filename, SessionEntity sessionEntity);


    /**
     * 用户表中按ID查询session表数据方法
     */
    public abstract List<SessionImageAndText> selectSessionData(int index, String strSessionID);

    /**
     * 查询session表中未发送的数据
     */
    public abstract List<SessionImageAndText> selectSessionNotSend();

    /**
     * 用户表中按ID查询session表数据方法
     *
     * @param filename 传入查询条件参数
     */
    public abstract List<SessionImageAndText> selectSessionRecognizer(String sessionid, String filename);

    /**
     * 用户表中按ISREAD查询session表数据方法
     */
    public abstract List<String> selectSessionReadNotSend();

    /**
     * 更新session表数据
     *
     * @param sessionEntity 传入sessionentity实体数据
     */
    public abstract void updateSessionData(SessionEntity sessionEntity);

    /**
     * 更新session表读回执
     *
     * @param messageid 传入消息id信息
     */
    public abstract void updateSessionDataIsreadSend(String messageid, String flag);

    /**
     * 更新session表读回执
     *
     * @param messageid 传入消息id信息
     */
    public abstract void updateSessionDataIsread(String messageid);

    /**
     * 用户表中按ID删除session数据方法
     *
     * @param messageid 传入查询条件参数
     */
    public abstract void deleteSessionData(String messageid, String sessionid);

    /**
     * 用户表中按ID将sessionid更换
     *
     * @param oldSessionID 传入sessionid
     */
    public abstract void updateSessionDataForSessionID(String oldSessionID, String newSessionID);

    /**
     * 用户表中按ID删除所有数据方法
     *
     * @param id 传入查询条件参数
     */
    public abstract void deleteAllData(String id);

    /**
     * 用户表中按ID删除recent数据方法
     *
     * @param id 传入查询条件参数
     */
    public abstract int deleteRecentData(String id);

    /**
     * 用户表中按ID删除friend数据方法
     *
     * @param id 传入查询条件参数
     */
    public abstract int deleteFriendData(String id);

    /**
     * 删除所有
     */
    public abstract void deleteAllTalkTalk();

    /**
     * 清空表
     *
     * @param tableName 传入表名
     */
    public abstract void emptyTable(String tableName);


    /**
     * 用户表中按ID查询key表数据方法
     *
     * @param key 传入查询条件参数
     */
    public abstract String selectConfigData(String key);

    /**
     * 用户表中按ID查询key表数据方法
     *
     * @param key 传入查询条件参数
     */
    public abstract String selectConfigData(String key, String sessionid);

    /**
     * 用户表中更新key表中的数据
     */
    public abstract void updateConfigData(ConfigEntity configentity);
}
