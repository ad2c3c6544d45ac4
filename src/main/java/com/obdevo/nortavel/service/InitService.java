/*
 * Service that keeps the local city database in step with a location data file. onStartCommand
 * compares the config_location sha256 with the saved city pin and downloads and imports the file
 * from its url when they differ. Otherwise, or without that entry, it imports the bundled
 * city_data.json only when cities_data.db is missing or the city-fixed flag is unset. importZones
 * builds StateZone trees with parseZone, flattens them with collectZones and collectCities into
 * five lists, and stores them through CityDBHelper. CityLoadEvent(false, false) marks a load
 * starting, (true, true) a successful import, and (true, false) a failure or no load.
 */
package com.obdevo.nortavel.service;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obdevo.nortavel.city.CityDBHelper;
import com.obdevo.nortavel.city.StateZone;
import com.obdevo.nortavel.company.CityLoadEvent;
import com.obdevo.nortavel.keyValue.KeyValue;
import com.obdevo.nortavel.net.FileResponseBody;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.utils.CommonUtils;
import com.obdevo.nortavel.utils.FileUtils;
import com.obdevo.nortavel.utils.PreferenceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 做一个数据维护的服务，用来管理本地数据和对比服务器上的数据
 */
public class InitService extends Service {

    /**
     * Recursively builds one StateZone from a JSON node. The id is the code at the top level and
     * parentId_code below it: codes A, B and C along one branch give ids A, A_B and A_B_C at
     * levels 0, 1 and 2. Any exception while reading this node makes the call return null. A child
     * that fails this way is added to its parent's children list as null.
     */
    private StateZone parseZone(int level, JsonObject jsonObject, String parentId) {
        StateZone zone = null;
        try {
            Gson gson = new Gson();
            String shortName = jsonObject.get("shortName").getAsString();
            String name = jsonObject.get("name").getAsString();
            String allName = jsonObject.get("allName").getAsString();
            String code = jsonObject.get("code").getAsString();

            // The airport and trainStation arrays are mapped by Gson straight into StateZone
            // lists; an absent member gives a null list.
            ArrayList<StateZone> airportList = jsonObject.has("airport") ? gson.fromJson(jsonObject.get("airport"),
                    new TypeToken<ArrayList<StateZone>>() {
                    }.getType()) : null;
            ArrayList<StateZone> trainStationList = jsonObject.has("trainStation") ? gson.fromJson(jsonObject.get("trainStation"),
                    new TypeToken<ArrayList<StateZone>>() {
                    }.getType()) : null;

            zone = new StateZone();
            // An empty or null parentId marks a top-level zone, which gets no parent id of its
            // own.
            if (TextUtils.isEmpty(parentId)) {
                zone.setId(code);
            } else {
                zone.setId(parentId + "_" + code);
                zone.setParentId(parentId);
            }
            zone.setAllName(allName);
            zone.setShortName(shortName);
            zone.setName(name);
            zone.setCode(code);
            zone.setLevel(level);

            if (jsonObject.has("category")) {
                zone.setCategory(jsonObject.get("category").getAsString());
            }
            if (jsonObject.has("enName")) {
                zone.setEnName(jsonObject.get("enName").getAsString());
            }
            if (jsonObject.has("depth")) {
                zone.setDepth(jsonObject.get("depth").getAsString());
            }
            if (jsonObject.has("depthPath")) {
                zone.setDepthPath(jsonObject.get("depthPath").getAsString());
            }
            if (jsonObject.has("depthName")) {
                zone.setDepthName(jsonObject.get("depthName").getAsString());
            }

            // These calls run after the optional members are set because applyParentAttributes
            // copies category, enName and the depth fields from this zone onto each station and
            // airport, along with this zone's id as their parent id.
            zone.setTrainStation(applyParentAttributes(zone, trainStationList));
            zone.setAirport(applyParentAttributes(zone, airportList));

            // The child member has three shapes. An object with a name is a single child. An
            // object without a name holds the real list under its own child array. An array lists
            // the children directly. Every child is parsed one level deeper with this zone's id as
            // parent.
            if (jsonObject.has("child")) {
                JsonElement child = jsonObject.get("child");
                if (child instanceof JsonObject) {
                    JsonObject childObject = child.getAsJsonObject();

                    ArrayList<StateZone> children = new ArrayList<>();
                    if (childObject.has("name")) {
                        children.add(parseZone(level + 1, childObject, zone.getId()));
                    } else {
                        JsonArray array = childObject.get("child").getAsJsonArray();
                        Iterator<JsonElement> iterator = array.iterator();

                        while (iterator.hasNext()) {
                            children.add(parseZone(level + 1, iterator.next().getAsJsonObject(), zone.getId()));
                        }
                    }
                    zone.setChild(children);
                } else {
                    JsonArray jsonArray = child.getAsJsonArray();

                    ArrayList<StateZone> childList = new ArrayList<>();

                    for (int i = 0; i < jsonArray.size(); i++) {
                        StateZone childZone = parseZone(level + 1, jsonArray.get(i).getAsJsonObject(), zone.getId());
                        childList.add(childZone);
                    }

                    zone.setChild(childList);
                }
            }
        } catch (Exception e) {
            e.getMessage();
            return null;
        }

        return zone;
    }

    /**
     * Stamps each part with the parent's id and descriptive fields, changing the list in place and
     * returning it. A list that isListEmpty reports as empty passes through unchanged.
     */
    private ArrayList<StateZone> applyParentAttributes(StateZone parent, ArrayList<StateZone> parts) {
        if (!CommonUtils.INSTANCE.isListEmpty(parts)) {
            for (StateZone part : parts) {
                part.setParentId(parent.getId());
                part.setCategory(parent.getCategory());
                part.setEnName(parent.getEnName());
                part.setDepth(parent.getDepth());
                part.setDepthPath(parent.getDepthPath());
                part.setDepthName(parent.getDepthName());
            }
        }

        return parts;
    }

    /**
     * Post-order walk: every descendant is collected before the zone itself, so each zone at every
     * level ends up in cityList. A zone with airports is also added to airportCityList and its
     * airports to airportList. Train stations go to trainStationList without adding the zone
     * anywhere else. An exception is swallowed and stops only the work for the zone being handled.
     */
    private void collectZones(StateZone zone, ArrayList<StateZone> cityList, ArrayList<StateZone> trainStationList, ArrayList<StateZone> airportCityList, ArrayList<StateZone> airportList) {
        try {
            if (zone.getChild() != null) {
                ArrayList<StateZone> childZones = zone.getChild();
                if (!CommonUtils.INSTANCE.isListEmpty(childZones)) {
                    for (StateZone childZone : childZones) {
                        collectZones(childZone, cityList, trainStationList, airportCityList, airportList);
                    }
                }
            }
            final ArrayList<StateZone> baseAirports = zone.getAirport();
            final ArrayList<StateZone> trainStations = zone.getTrainStation();
            cityList.add(zone);
            if (!CommonUtils.INSTANCE.isListEmpty(baseAirports)) {
                airportList.addAll(baseAirports);
                airportCityList.add(zone);
            }
            if (!CommonUtils.INSTANCE.isListEmpty(trainStations)) {
                trainStationList.addAll(trainStations);
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * The pin is the sha256 of a downloaded file, or null for the bundled asset. A null pin leaves
     * the saved pin unchanged, so a differing config_location sha256 starts another download on
     * the next start.
     */
    private void importZones(InputStream inputStream, final String pin) {
        String result = FileUtils.convertToString(inputStream, "utf-8");

        final Gson gson = new Gson();
        final ArrayList<StateZone> cityList = new ArrayList<>();
        final ArrayList<StateZone> trainStationList = new ArrayList<>();
        final ArrayList<StateZone> airportCityList = new ArrayList<>();
        final ArrayList<StateZone> airportList = new ArrayList<>();
        final ArrayList<StateZone> cityMunicipalList = new ArrayList<>();

        Observable.just(result)
                .flatMap(new Func1<String, Observable<JsonElement>>() {
                    @Override
                    public Observable<JsonElement> call(String listStr) {
                        JsonArray jsonArray = gson.fromJson(listStr, JsonArray.class);
                        return Observable.from(jsonArray);
                    }
                })
                .flatMap(new Func1<JsonElement, Observable<StateZone>>() {
                    @Override
                    public Observable<StateZone> call(JsonElement jsonElement) {
                        // Each top-level element becomes a tree rooted at level 0 with an empty
                        // parent id.
                        return Observable.just(parseZone(0, jsonElement.getAsJsonObject(), ""));
                    }
                })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<StateZone>() {
                    @Override
                    public void onCompleted() {
                        // The four lists are sorted by StateZone's natural ordering;
                        // cityMunicipalList is stored in the order collectCities found its
                        // entries.
                        Collections.sort(cityList);
                        Collections.sort(trainStationList);
                        Collections.sort(airportCityList);
                        Collections.sort(airportList);

                        // saving to db
                        CityDBHelper.getInstance(InitService.this).putCities(cityList);
                        CityDBHelper.getInstance(InitService.this).putTrain(trainStationList);
                        CityDBHelper.getInstance(InitService.this).putAirportCities(airportCityList);
                        CityDBHelper.getInstance(InitService.this).putAirport(airportList);
                        CityDBHelper.getInstance(InitService.this).putCityMunicipal(cityMunicipalList);

                        if (!TextUtils.isEmpty(pin)) {
                            PreferenceUtils.getInstance(InitService.this).setCityPin(pin);
                        }
                        // The fixed flag is set after every completed import, from the asset or
                        // from a download; later starts check it to decide whether to skip the
                        // asset import.
                        PreferenceUtils.getInstance(InitService.this).setCityFixed(true);

                        EventBus.getDefault().post(new CityLoadEvent(true, true));
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A parse failure ends here, before any store call and without setting the
                        // pin or the fixed flag.
                        e.printStackTrace();
                        // 加载失败
                        EventBus.getDefault().post(new CityLoadEvent(true, false));
                    }

                    @Override
                    public void onNext(StateZone zone) {
                        collectZones(zone, cityList, trainStationList, airportCityList, airportList);
                        collectCities(zone, cityMunicipalList);
                    }
                });
    }

    /**
     * Collects city-level zones below the given zone, never the zone itself. A child named 中国 with
     * depthPath 0 is only descended into. A child with one of the four listed names, or whose
     * depthPath splits into three comma-separated parts such as 1,2,3, is collected and not
     * descended into. Any other child is searched recursively. A child whose depthPath or name is
     * null throws, and the catch then ends the walk of its remaining siblings.
     */
    private void collectCities(StateZone zone, ArrayList<StateZone> cityMunicipalList) {
        try {
            if (zone.getChild() != null) {
                ArrayList<StateZone> childZones = zone.getChild();
                if (!CommonUtils.INSTANCE.isListEmpty(childZones)) {
                    for (StateZone childZone : childZones) {
                        if(!(childZone.getDepthPath().equals("0") && childZone.getName().equals("中国"))) {
                            if (childZone.getName().equals("北京")
                                    || childZone.getName().equals("天津")
                                    || childZone.getName().equals("上海")
                                    || childZone.getName().equals("重庆")
                                    || childZone.getDepthPath().split(",").length == 3
                                    ) {
                                cityMunicipalList.add(childZone);
                            } else {
                                if(childZone.getDepthPath().split(",").length > 0) {
                                    collectCities(childZone, cityMunicipalList);
                                }
                            }
                        } else {
                            collectCities(childZone, cityMunicipalList);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only used by starting it.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        KeyValue keyValue = PreferenceUtils.getInstance(this).getKeyValue("config_location");
        if (keyValue != null) {
            // The config_location value is parsed as a JSON object whose sha256 and url members
            // are both required here.
            JsonObject jsonObject = new Gson().fromJson(keyValue.getValue(), JsonObject.class);
            final String sha256 = jsonObject.get("sha256").getAsString();

            // A mismatch starts a download, and that includes the case where no pin has been saved
            // yet.
            if (!sha256.equals(PreferenceUtils.getInstance(this).getCityPin())) {
                EventBus.getDefault().post(new CityLoadEvent(false, false));
                String url = jsonObject.get("url").getAsString();
                NetUtils.getInstance(this).downloadLoc(url, new FileResponseBody.ProgressListener() {
                    @Override
                    public void onProgress(long bytesWritten, long contentLength, boolean done) {
                        // Only the final callback, where done is true, imports the file saved
                        // under the sha256 name in the app files directory, and it passes the
                        // sha256 as the pin.
                        if (done) {
                            try {
                                importZones(new FileInputStream(new File(getFilesDir(), sha256)), sha256);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                // 加载失败
                                EventBus.getDefault().post(new CityLoadEvent(true, false));
                            }
                        }
                    }
                }, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A network failure posts the failure event and then imports the bundled
                        // asset without a pin, so a (true, true) event can follow the (true,
                        // false).
                        try {
                            e.printStackTrace();
                            // 加载失败
                            EventBus.getDefault().post(new CityLoadEvent(true, false));
                            AssetManager am = getAssets();
                            InputStream inputStream = am.open("city_data.json");

                            importZones(inputStream, null);
                        } catch (Exception e1) {
                            e1.getMessage();
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        ResponseBody responseBody = response.body();
                        // A 200 response body is handed to saveLocFile under the sha256 name,
                        // while the import itself happens in the progress listener. Any other
                        // status closes the body and posts the failure event, with no asset
                        // import.
                        if (response.code() == 200) {
                            InputStream inputStream = responseBody.byteStream();
                            FileUtils.saveLocFile(inputStream, sha256);
                        } else {
                            responseBody.close();
                            // 加载失败
                            EventBus.getDefault().post(new CityLoadEvent(true, false));
                        }
                    }
                });
            } else {
                // When the pin is current, the asset is imported only if the database file is
                // missing or the fixed flag was never set; otherwise the finished event is posted
                // at once.
                if (!getDatabasePath("cities_data.db").exists()) {
                    EventBus.getDefault().post(new CityLoadEvent(false, false));
                    try {
                        importZones(getAssets().open("city_data.json"), null);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // 加载失败
                        EventBus.getDefault().post(new CityLoadEvent(true, false));
                    }
                } else {
                    if (!PreferenceUtils.getInstance(InitService.this).getCityFixed()) {
                        EventBus.getDefault().post(new CityLoadEvent(false, false));
                        try {
                            importZones(getAssets().open("city_data.json"), null);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // 加载失败
                            EventBus.getDefault().post(new CityLoadEvent(true, false));
                        }
                    } else {
                        EventBus.getDefault().post(new CityLoadEvent(true, false));
                    }
                }
            }
        } else {
            // Without a config_location entry, the same database-file and fixed-flag checks decide
            // whether the bundled asset is imported.
            if (!getDatabasePath("cities_data.db").exists()) {
                EventBus.getDefault().post(new CityLoadEvent(false, false));
                try {
                    importZones(getAssets().open("city_data.json"), null);
                } catch (IOException e) {
                    e.printStackTrace();
                    // 加载失败
                    EventBus.getDefault().post(new CityLoadEvent(true, false));
                }
            } else {
                if (!PreferenceUtils.getInstance(InitService.this).getCityFixed()) {
                    EventBus.getDefault().post(new CityLoadEvent(false, false));
                    try {
                        importZones(getAssets().open("city_data.json"), null);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // 加载失败
                        EventBus.getDefault().post(new CityLoadEvent(true, false));
                    }
                } else {
                    if (!PreferenceUtils.getInstance(this).getCityFixed()) {
                        EventBus.getDefault().post(new CityLoadEvent(false, false));
                        try {
                            importZones(getAssets().open("city_data.json"), null);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        EventBus.getDefault().post(new CityLoadEvent(true, false));
                    }
                }
            }
        }
        // Returns the default start mode chosen by Service.
        return super.onStartCommand(intent, flags, startId);
    }
}
