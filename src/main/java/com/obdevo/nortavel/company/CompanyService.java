package com.obdevo.nortavel.company;

import com.google.gson.JsonObject;
import com.obdevo.nortavel.net.CommonBean;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Company endpoints on the api host. The calls without a company id answer for every company the
 * signed-in user belongs to.
 */
public interface CompanyService {

    /**
     * The user's companies, each with the user's own staff record.
     */
    @GET("rest/company")
    Observable<CommonBean> getCompanyInfo();

    /**
     * One company by id or by the key of its QR code.
     */
    @GET("rest/company/{companyId}")
    Observable<CommonBean> getCompany(@Path("companyId") String companyId);

    /**
     * {"reimbursePolicyList": [...], "accountPolicyList": [...]} of the user's companies.
     */
    @GET("rest/company/policy")
    Observable<CommonBean> companyPolicies();

    /**
     * {"cityPackageList": [...], "cityList": [...]} of the user's companies.
     */
    @GET("rest/company/cityPackage")
    Observable<CommonBean> companyCityPackage();

    /**
     * The exchange rates the user's companies fix, one item per company and currency.
     */
    @GET("rest/company/exchangeRate")
    Observable<CommonBean> exchangeRate();

    @GET("rest/company/{companyId}/payAccount")
    Observable<CommonBean> getPayAccounts(@Path("companyId") String companyId);

    /**
     * The functions switched on for the company (booking, check-in ...).
     */
    @GET("rest/company/{companyId}/appConfig")
    Observable<CommonBean> queryAppConfigs(@Path("companyId") String companyId);

    /**
     * A page of notices: {"content": [...]}.
     */
    @GET("rest/company/{companyId}/notice")
    Observable<CommonBean> getNotices(@Path("companyId") String companyId,
                                      @Query("onlyEnabled") boolean onlyEnabled,
                                      @Query("size") int size);

    @GET("rest/company/{companyId}/customField")
    Observable<CommonBean> customFields(@Path("companyId") String companyId);

    @GET("rest/company/{companyId}/contact")
    Observable<CommonBean> companyContact(@Path("companyId") String companyId);

    @GET("rest/company/{companyId}/contract")
    Observable<CommonBean> companyContract(@Path("companyId") String companyId);

    /**
     * Asks to join the company as a staff member; the body holds the staff details the user gave.
     */
    @POST("rest/company/{companyId}/join")
    @Headers("Content-Type: application/json")
    Observable<CommonBean> joinCompany(@Path("companyId") String companyId, @Body JsonObject param);
}
