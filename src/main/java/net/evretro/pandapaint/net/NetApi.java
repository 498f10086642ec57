package net.evretro.pandapaint.net;

import java.util.List;
import java.util.Map;

import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.bean.AlbumWork;
import net.evretro.pandapaint.net.bean.BonusStatusList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.o00oO0O.OooOO0;
import retrofit2.o00oO0O.Oooo000;
import retrofit2.o00oO0O.o00Oo0;
import retrofit2.o00oO0O.o00Ooo;
import retrofit2.o00oO0O.o0ooOOo;

public interface NetApi {

    @OooOO0
    io.reactivex.OooO<ResponseBody> getUrl(@o0ooOOo String url, @o00Ooo Map<String, String> maps);

    @retrofit2.o00oO0O.OooO
    @Oooo000
    io.reactivex.OooO<ResponseBody> postFormUrl(@o0ooOOo String url, @retrofit2.o00oO0O.OooO0o Map<String, String> maps);

    @retrofit2.o00oO0O.OooO
    @Oooo000
    io.reactivex.OooO<ResponseBody> postFormUrlWithQuery(@o0ooOOo String url,
            @o00Ooo Map<String, String> query,
            @retrofit2.o00oO0O.OooO0o Map<String, String> field);

    @Oooo000
    io.reactivex.OooO<ResponseBody> postUrl(@o0ooOOo String url,
            @o00Ooo Map<String, String> maps);

    @Oooo000("api/album/addWorksToOneAlbumV2")
    Call<ResultBase> addWorksToAlbum(@o00Oo0("userId") int userId,
            @o00Oo0("albumId") int albumId,
            @retrofit2.o00oO0O.OooO00o_2 List<AlbumWork> works);

    @OooOO0("api/bonus/searchStatus")
    Call<BonusStatusList> searchBonusStatus(@o00Oo0("userId") int userId, @o00Oo0("bonusId[]") List<Integer> ids);
}
