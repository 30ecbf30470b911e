/*
 * Retrofit interface whose two calls each POST to the base URL itself, with no request body, and
 * return RxJava Observables of the parsed response.
 */
package com.telmelio.servermonitorplus.provider;

import com.telmelio.servermonitorplus.entity.ErrorInfo;
import com.telmelio.servermonitorplus.entity.TestIpInfo;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.POST;

public interface UpLoadErrorInfoService {

    @POST(".")
    Observable<ErrorInfo> uploadErrorInfo();

    @POST(".")
    Observable<TestIpInfo> loadRepo();


}
