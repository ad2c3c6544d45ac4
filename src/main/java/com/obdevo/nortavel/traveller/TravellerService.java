package com.obdevo.nortavel.traveller;

import com.obdevo.nortavel.applyFor.model.Traveller;
import com.obdevo.nortavel.net.CommonBean;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

import rx.Observable;

/**
 * The user's travellers on the api host: the plain list under rest/traveller and the frequent
 * travellers with their certificates under v3/traveller.
 */
public interface TravellerService {

    @GET("rest/traveller")
    Observable<CommonBean> getTravellers();

    @POST("rest/traveller")
    Observable<CommonBean> save(@Body Traveller traveller);

    @PUT("rest/traveller/{travellerId}")
    Observable<CommonBean> update(@Path("travellerId") String travellerId, @Body Traveller traveller);

    @DELETE("rest/traveller/{travellerId}")
    Observable<CommonBean> delete(@Path("travellerId") String travellerId);

    @GET("v3/traveller")
    Observable<CommonBean> getTravellersNew();

    /**
     * Creates or, when travellerId is set, replaces a frequent traveller with its certificates.
     */
    @POST("v3/traveller")
    Observable<CommonBean> saveNew(@Body Traveller traveller);
}
