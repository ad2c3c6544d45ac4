package com.obdevo.nortavel.applyFor;

import com.obdevo.nortavel.net.CommonBean;

import retrofit2.http.GET;
import retrofit2.http.Path;

import rx.Observable;

/**
 * 收单（receipts）相关请求接口
 */
public interface ReceiptsService {

    /**
     * 生成扫码登录的令牌 {drAccessToken, expiration(秒)}
     *
     * @param companyId 公司id
     */
    @GET("rest/company/{companyId}/token/generate")
    Observable<CommonBean> getGenerate(@Path("companyId") String companyId);
}
