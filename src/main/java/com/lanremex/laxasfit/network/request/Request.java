/*
 * Retrofit interface: each method posts its map as form fields to a path resolved against
 * NetWorkManager's base URL and returns an Observable of the parsed answer, to be run through
 * NetWorkManager.toSubscribe.
 */
package com.lanremex.laxasfit.network.request;

import com.lanremex.laxasfit.network.bean.BaseBean;
import com.lanremex.laxasfit.network.bean.LoginBean;
import com.lanremex.laxasfit.network.bean.UserInfoResponse;
import com.lanremex.laxasfit.network.bean.VersionBean;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The server's API.
 */
public interface Request {

    @FormUrlEncoded
    @POST("user/login")
    Observable<LoginBean> postLogin(@FieldMap Map<String, String> map);

    /**
     * Answers with the same LoginBean shape as user/login.
     */
    @FormUrlEncoded
    @POST("user/renew")
    Observable<LoginBean> postLoginRenew(@FieldMap Map<String, String> map);

    /**
     * The profile comes back encoded in UserInfoResponse's info field.
     */
    @FormUrlEncoded
    @POST("user/info")
    Observable<UserInfoResponse> getUserInfo(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("user/info/update")
    Observable<BaseBean> postUserInfo(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("member/life")
    Observable<BaseBean> postAddMemberLife(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("app/version")
    Observable<VersionBean> getAppVersion(@FieldMap Map<String, String> map);

    /**
     * Shares VersionBean with app/version.
     */
    @FormUrlEncoded
    @POST("firmware/config")
    Observable<VersionBean> getFirmwareConfig(@FieldMap Map<String, String> map);
}
