/*
 * Background refresh of the local hotel-city table. onHandleIntent stores the application context,
 * then checkDataStatus requests the system_data_status dictionary and compares its
 * data_status_hotel_city entry with the status saved in preferences. Only when they differ does
 * fetchHotelCities download the city list, replace every row of the hotel-city table and save the
 * new status. If that request ends in onError, the bundled hotel_citys.json asset is imported
 * through importCitiesFromStream instead, without saving a status. The gson and context fields are
 * filled by checkDataStatus and onHandleIntent, so both must run before fetchHotelCities receives
 * data.
 */
package com.obdevo.nortavel.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.support.annotation.Nullable;

import com.nortavel.dao.HotelCityDao;
import com.nortavel.dao.entity.City;
import com.nortavel.dao.manager.DbManager;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obdevo.nortavel.applyFor.model.DictItem;
import com.obdevo.nortavel.booking.HotelService;
import com.obdevo.nortavel.net.CommonBean;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.net.RestErrorResume;
import com.obdevo.nortavel.travel.TravelService;
import com.obdevo.nortavel.utils.CommonUtils;
import com.obdevo.nortavel.utils.FileUtils;
import com.obdevo.nortavel.utils.PreferenceUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 做一个数据维护的服务，用来管理本地数据和对比服务器上的数据
 */
public class DataService extends IntentService {

    /**
     * Application context captured in onHandleIntent; the network and preference calls below read
     * it.
     */
    private Context context;
    /**
     * Created in checkDataStatus and also read by fetchHotelCities when it parses the city list.
     */
    private Gson gson;

    public DataService() {
        this("DataService");
    }

    public DataService(String name) {
        super(name);
    }

    /**
     * Builds a City from four required string members. If any member is absent, JsonObject.get
     * returns null and getAsString throws. Inside importCitiesFromStream that ends the stream
     * through onError, and nothing is written.
     */
    private City parseHotelCity(JsonObject jsonObject) {
        Gson gson = new Gson();
        City city = new City();
        String cityName = jsonObject.get("cityName").getAsString();
        String pinyinName = jsonObject.get("pinyinName").getAsString();
        String cityCode = jsonObject.get("cityCode").getAsString();
        String id = jsonObject.get("id").getAsString();
        city.setCityName(cityName);
        city.setPinyinName(pinyinName);
        city.setId(id);
        city.setCityCode(cityCode);

        return city;
    }

    /**
     * The flatMap does all the work as a side effect and returns an empty Observable, so the
     * subscriber never receives an item. The request runs on the io scheduler, and this method
     * returns as soon as it is started.
     */
    private void checkDataStatus() {
        gson = new Gson();
        NetUtils.getInstance(context).getRetrofit().create(TravelService.class)
                .getSeatByDict("system_data_status")
                .onErrorResumeNext(new RestErrorResume())
                .flatMap(new Func1<CommonBean, Observable<CommonBean>>() {
                    @Override
                    public Observable<CommonBean> call(CommonBean commonBean) {
                        if (commonBean.getData() != null) {
                            List<DictItem> items = gson.fromJson(commonBean.getData(), new TypeToken<List<DictItem>>() {
                            }.getType());
                            final String status = PreferenceUtils.getInstance(context).getHotelCityStatus();
                            final String result = CommonUtils.INSTANCE.findStatusByDictName("data_status_hotel_city", items);
                            // TextUtils.equals treats two nulls as equal, so a missing dictionary
                            // entry with no saved status starts no fetch. Any other difference
                            // starts one, including a first run with nothing saved.
                            if (!android.text.TextUtils.equals(result, status)) {
                                fetchHotelCities(result);
                            }
                        }
                        return Observable.empty();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Subscriber<CommonBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(CommonBean commonBean) {

                    }
                });
    }

    /**
     * Parses the whole text as one JSON array and emits one City per element on the computation
     * scheduler. The results are gathered in cityList and written on the main thread once the
     * stream completes.
     */
    private void importCitiesFromStream(InputStream inputStream, final String status) {
        String result = FileUtils.convertToString(inputStream, "utf-8");
        final Gson gson = new Gson();
        final List<City> cityList = new ArrayList<>();
        Observable.just(result)
                .flatMap(new Func1<String, Observable<JsonElement>>() {
                    @Override
                    public Observable<JsonElement> call(String listStr) {
                        JsonArray jsonArray = gson.fromJson(listStr, JsonArray.class);
                        return Observable.from(jsonArray);
                    }
                })
                .flatMap(new Func1<JsonElement, Observable<City>>() {
                    @Override
                    public Observable<City> call(JsonElement jsonElement) {
                        return Observable.just(parseHotelCity(jsonElement.getAsJsonObject()));
                    }
                })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<City>() {
                    @Override
                    public void onCompleted() {
                        // Sorting uses City's natural ordering. Rows are deleted only here in
                        // onCompleted, so a parse failure that ends in onError leaves the previous
                        // rows in place.
                        Collections.sort(cityList);
                        HotelCityDao hotelCityDao = DbManager.getSession().getHotelCityDao();
                        hotelCityDao.deleteAll();
                        hotelCityDao.insertInTx(cityList);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.getMessage();
                    }

                    @Override
                    public void onNext(City hotelCity) {
                        cityList.add(hotelCity);
                    }
                });
    }

    /**
     * On rc 0 the table is replaced and the status is saved, so the next check sees a match; other
     * rc values change nothing.
     */
    private void fetchHotelCities(final String status) {
        NetUtils.getInstance(context)
                .getHotelPlatformRetrofit()
                .create(HotelService.class)
                .getHotelCities()
                .onErrorResumeNext(new RestErrorResume())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Subscriber<CommonBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // 读取assert里面的文件
                        try {
                            AssetManager am = getAssets();
                            // The fallback import passes no status, so the saved status stays as
                            // it was and the next run fetches again while the dictionary value
                            // still differs.
                            InputStream inputStream = am.open("hotel_citys.json");

                            importCitiesFromStream(inputStream, null);
                        } catch (Exception e1) {
                            e1.getMessage();
                        }
                    }

                    @Override
                    public void onNext(CommonBean commonBean) {
                        // A null response is skipped. Here Gson maps data directly into City
                        // objects, unlike the field-by-field parseHotelCity used for the asset
                        // file.
                        if (commonBean == null) return;
                        if (commonBean.getRc() == 0) {
                            List<City> cities = gson.fromJson(commonBean.getData(), new TypeToken<List<City>>() {
                            }.getType());
                            HotelCityDao hotelCityDao = DbManager.getSession().getHotelCityDao();
                            hotelCityDao.deleteAll();
                            hotelCityDao.insertInTx(cities);
                            PreferenceUtils.getInstance(context).setHotelCityStatus(status);
                        }
                    }
                });
    }


    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // The context must be set before checkDataStatus starts, because its callbacks and
        // fetchHotelCities read it.
        context = getApplicationContext();

        this.checkDataStatus();
    }
}
