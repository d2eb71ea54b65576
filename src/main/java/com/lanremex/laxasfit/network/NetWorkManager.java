/*
 * Builds one Retrofit Request client for the server and runs calls through toSubscribe. Each call
 * runs on the io scheduler, and an answer whose code isn't "0" becomes an ApiException. Every
 * error is mapped to an ApiException, and results arrive on the main thread. A NO_LOGIN error also
 * sends a broadcast that only this app can receive, before the caller's error handler runs.
 */
package com.lanremex.laxasfit.network;

import android.content.Intent;

import com.lanremex.laxasfit.MyApp;
import com.lanremex.laxasfit.R;
import com.lanremex.laxasfit.network.bean.BaseBean;
import com.lanremex.laxasfit.network.exception.ApiException;
import com.lanremex.laxasfit.network.request.Request;

import java.io.IOException;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's requests to its server (address: the server_url setting).
 */
public class NetWorkManager {
    private static Request request;
    private static String baseUrl;

    public static void setBaseUrl(String url) {
        baseUrl = url;
        // Dropping the client makes the next getRequest build one for the new address.
        request = null;
    }

    public static String getBaseUrl() {
        // Without a set address, the server_url string resource is used.
        return baseUrl != null ? baseUrl : MyApp.getApplication().getString(R.string.server_url);
    }

    /**
     * synchronized, so two threads don't build two clients.
     */
    public static synchronized Request getRequest() {
        if (request == null) {
            request = new Retrofit.Builder()
                    .baseUrl(getBaseUrl())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(Request.class);
        }
        return request;
    }

    /**
     * Runs the request off the main thread and delivers on it; failures reach onError as ApiException.
     */
    public static <T extends BaseBean> Disposable toSubscribe(Observable<T> observable, Consumer<T> onNext, Consumer<Throwable> onError) {
        return observable.subscribeOn(Schedulers.io())
                .map(bean -> {
                    // Any other code, null included, fails the call with the server's code and
                    // msg.
                    if (!"0".equals(bean.getCode())) {
                        throw new ApiException(bean.getCode(), bean.getMsg());
                    }
                    return bean;
                })
                .onErrorResumeNext((Throwable t) -> Observable.error(toApiException(t)))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onNext, t -> {
                    // Errors here have already been mapped by toApiException.
                    if (ApiException.NO_LOGIN.equals(((ApiException) t).getCode())) {
                        MyApp.getApplication().sendBroadcast(new Intent("com.lanremex.laxasfit.no_login")
                                .setPackage(MyApp.getApplication().getPackageName()));
                    }
                    onError.accept(t);
                });
    }

    /**
     * An HTTP error keeps its status as the code, so 404 becomes "404". An IOException, such as a
     * lost connection, becomes NO_NETWORK. Anything else becomes "-1", and a null message is given
     * as the text null.
     */
    private static ApiException toApiException(Throwable t) {
        if (t instanceof ApiException) {
            return (ApiException) t;
        } else if (t instanceof HttpException) {
            return new ApiException(String.valueOf(((HttpException) t).code()), t.getMessage());
        } else if (t instanceof IOException) {
            return new ApiException(ApiException.NO_NETWORK, t.getMessage());
        }
        return new ApiException("-1", String.valueOf(t.getMessage()));
    }
}
