/*
 * Declares the HTTP calls for shared painting rooms: paging a room's message history, searching,
 * creating, joining, quitting, destroying and extending rooms, kicking users, handing over
 * ownership, and requesting, granting and releasing control of a layer. Room, layer and apply ids
 * go into the path. Every other value, including those on POSTs, goes in the query string, because
 * no call here is form-encoded or has a body.
 */
package net.evretro.pandapaint.api;

import net.evretro.pandapaint.model.result.CreateRoomResult;
import net.evretro.pandapaint.model.result.ExtendTimeResult;
import net.evretro.pandapaint.model.result.QueryRoomResult;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.paint.model.WebSocketDataEntity;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface RoomApi {


    /**
     * History is paged from startSeq, with pageSize items per page, rather than by page number.
     */
    @GET("room/{ROOM_ID}/msg/list")
    Call<WebSocketDataEntity.HistoryPaintData> getRoomMessages(
            @Path("ROOM_ID") int roomId,
            @Query("userId") int userId,
            @Query("startSeq") int startSeq,
            @Query("pageSize") int pageSize
    );


    /**
     * The search keyword is sent as the keyword query parameter and paged by page number, unlike
     * the sequence paging of getRoomMessages.
     */
    @GET("room/search")
    Call<QueryRoomResult> searchRooms(
            @Query("keyword") String key,
            @Query("pageNo") int page,
            @Query("pageSize") int pageSize
    );

    /**
     * Paths that start with a slash, like this one, resolve from the host root of the base URL.
     * Paths without one resolve under the base URL's own path.
     */
    @POST("/room/create")
    Call<CreateRoomResult> createRoom(
            @Query("name") String name,
            @Query("userId") int userId,
            @Query("userLimit") int userLimit,
            @Query("pwd") String pwd,
            @Query("type") int type,
            @Query("allowWatch") int allowWatch,
            @Query("paintVersion") int paintVersion,
            @Query("nick") String nick);

    @POST("room/{ROOM_ID}/destroy")
    Call<ResultBase> destroyRoom(@Path("ROOM_ID") int roomId,
            @Query("userId") int userId
    );

    /**
     * Returns the same CreateRoomResult as createRoom, and sends paintVersion and pwd just as
     * createRoom does.
     */
    @POST("/room/{ROOM_ID}/join")
    Call<CreateRoomResult> joinRoom(
            @Path("ROOM_ID") int roomId,
            @Query("userId") int userId,
            @Query("paintVersion") int paintVersion,
            @Query("pwd")String pwd);

    /**
     * Has the same shape as destroyRoom; only the last path segment differs.
     */
    @POST("room/{ROOM_ID}/quit")
    Call<ResultBase> quitRoom(@Path("ROOM_ID") int roomId,
            @Query("userId") int userId
    );


    @POST("/room/{ROOM_ID}/extendDate")
    Call<ExtendTimeResult> extendTime(@Path("ROOM_ID") int roomId,
                                      @Query("userId") int userId
    );

    /**
     * userId is the acting user, and kickedUserId is the user removed from the room.
     */
    @POST("/room/{ROOM_ID}/kick")
    Call<ResultBase> kickUser(@Path("ROOM_ID") int roomId,
                              @Query("userId") int userId,
                              @Query("kickedUserId") int kickedUserId
    );

    /**
     * changeTo carries the id of the user who is to become the owner.
     */
    @POST("room/{ROOM_ID}/changeOwner")
    Call<ResultBase> changeOwner(@Path("ROOM_ID") int roomId,
                                 @Query("userId") int userId,
                                 @Query("changeTo") int changeTo
    );
/*
==================== 图层控制权相关接口 ==========================
 */

    /**
     * 申请控制某个图层
     * @param layerId 申请控制的图层
     */
    @POST("room/{ROOM_ID}/control/apply/{LAYER_ID}")
    Call<ResultBase> applyControl(
            @Path("ROOM_ID") int roomId,
            @Path("LAYER_ID") int layerId,
            @Query("userId") int userId
    );



    /**
     * 处理别人控制请求
     * @param roomId roomId
     * @param applyId 申请id
     * @param action 处理方式
     */
    @POST("room/{ROOM_ID}/control/deal/{APPLY_ID}")
    Call<ResultBase> dealApply(
            @Path("ROOM_ID") int roomId,
            @Path("APPLY_ID") int applyId,
            @Query("userId") int userId,
            @Query("action") int action
    );

    /**
     * 释放图层
     * @param roomId roomId
     * @param layerId 图层id
     * @param userId 操作者id
     */
    @POST("room/{ROOM_ID}/control/release/{LAYER_ID}")
    Call<ResultBase> releaseControl(
            @Path("ROOM_ID")int roomId,
            @Path("LAYER_ID")int layerId,
            @Query("userId") int userId
    );


    /**
     * 获取加入的房间列表
     * @param page 页数
     * @param size 每页数量
     * @param userId 用户id
     * @param role 状态
     */
    @GET("room/joinedRoom/list")
    Call<QueryRoomResult> getJoinedRooms(
            @Query("pageNo") int page,
            @Query("pageSize") int size,
            @Query("userId") int userId,
            @Query("status") int role
    );




}
