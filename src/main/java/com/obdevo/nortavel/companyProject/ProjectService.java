package com.obdevo.nortavel.companyProject;

import com.obdevo.nortavel.net.CommonBean;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Endpoints for company projects. Paths are relative to the Retrofit base URL, and the
 * default-project call uses the v3/user prefix instead of rest/company.
 */
public interface ProjectService {
    /**
     * get projects in companyId
     * @param companyId company id
     * @param onlyEnabled onlyEnabled
     * @param page page
     * @return project list
     */
    @GET("rest/company/{companyId}/project")
    Observable<CommonBean> getProjects(@Path("companyId")String companyId, @Query("onlyEnabled")boolean onlyEnabled, @Query("page")int page);

    /**
     * query project with project key words
     * @param companyId companyId
     * @param key project key
     * @param onlyEnabled onlyEnabled
     * @param page page
     * @return project list
     */
    @GET("rest/company/{companyId}/project/search")
    Observable<CommonBean> getProjectByKey(@Path("companyId")String companyId, @Query("key")String key, @Query("onlyEnabled")boolean onlyEnabled, @Query("page")int page);

    /***
     * get projects by projectIds
     * @param companyId companyId
     * @param ids project ids
     * @return  projects
     */
    @GET("rest/company/{companyId}/project/cpId")
    Observable<CommonBean> getProjectByCompanyIdAndProjectId(@Path("companyId")String companyId, @Query("ids")String ids);

    /**
     * get department default project
     * @param companyId companyId
     * @return project array
     */
    @GET("v3/user/{companyId}/default/project")
    Observable<CommonBean> getDepartmentProjectById(@Path("companyId")String companyId);
}
