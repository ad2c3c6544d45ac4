/*
 * Runs the startup loading screen. It optionally migrates data between companies, fetches the
 * company list, and runs three parallel downloads (account policies, city packages, exchange
 * rates). It then optionally imports workdays and finally checks the local city database before
 * opening the main screen. Most stages record their name through setLoadingProcess, and the
 * full-screen retry popup reads that name to decide which stage to run again. The three parallel
 * requests share requestResults and finishedRequests: each completion bumps the counter and calls
 * checkAllRequestsDone, which moves on only when all three report success. Airport and train
 * station lists are refreshed separately in the background, depending on status values from a
 * server dictionary.
 */
package com.obdevo.nortavel.dataLoading;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.applyFor.model.DictItem;
import com.obdevo.nortavel.applyFor.model.Project;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.booking.BookingService;
import com.obdevo.nortavel.booking.entity.AirportCity;
import com.obdevo.nortavel.booking.entity.TrainStation2;
import com.obdevo.nortavel.city.CityDBHelper;
import com.obdevo.nortavel.company.CityLoadEvent;
import com.obdevo.nortavel.company.CompanyService;
import com.obdevo.nortavel.company.CompanySelectedEvent;
import com.obdevo.nortavel.company.city.City;
import com.obdevo.nortavel.company.model.CityPackage;
import com.obdevo.nortavel.company.config.Company;
import com.obdevo.nortavel.company.policy.AccountsPolicy;
import com.obdevo.nortavel.company.policy.CompanyPolicy;
import com.obdevo.nortavel.db.CacheDatabaseHelper;
import com.obdevo.nortavel.keyValue.KeyValue;
import com.obdevo.nortavel.main.activity.MainReplaceActivity;
import com.obdevo.nortavel.net.CommonBean;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.net.RestErrorResume;
import com.obdevo.nortavel.net.subscriber.NetHandleSubscriber;
import com.obdevo.nortavel.service.InitService;
import com.obdevo.nortavel.travel.TravelService;
import com.obdevo.nortavel.utils.CommonUtils;
import com.obdevo.nortavel.utils.Constant;
import com.obdevo.nortavel.utils.DialogUtil;
import com.obdevo.nortavel.utils.PreferenceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Shows progress through the status views and the oil GIF. City loading progress arrives as a
 * CityLoadEvent on the EventBus registered in onCreate, and the retry popup is shown through a
 * SHOW_RETRY handler message.
 */
public class DataLoadingActivity extends BaseActivity {

    /**
     * GIF that showState loads while work is in progress.
     */
    private ImageView loadingIcon;

    /**
     * Headline and detail text for the city upgrade status; onEvent fills them and showState hides
     * them again.
     */
    private TextView stateHeadline, stateDetail;

    private ImageView stateIcon;

    /**
     * Full-screen popup built in onCreate. Its button re-runs the stage named by the stored
     * loading process, and it is shown only through a SHOW_RETRY message.
     */
    private PopupWindow retryPopup;

    /**
     * One-shot guards; only a failed city package request clears its own.
     */
    private boolean cityPackageRequested = false;
    private boolean workdayRequested = false;
    /**
     * Number of the three parallel requests that have finished in the current round, whatever the
     * outcome. resetRequestState replaces it with a fresh zero, and the retry button sets it to
     * the number of successes before sending again.
     */
    private AtomicInteger finishedRequests = new AtomicInteger(0);
    /**
     * Outcome per request key: false until that request succeeds or returns a logic error. A
     * request method sends only when its key is present, so resetRequestState must fill the map
     * first; while the map is empty the request methods do nothing.
     */
    private HashMap<String, Boolean> requestResults = new HashMap<>();

    /**
     * Read from the simple_data intent extra, 0 when absent. 0 runs the migration branch of
     * startLoading, and any other value goes straight to loadCompanyInfo. It is set to 1 after a
     * successful migration so the second pass of startLoading loads company info.
     */
    private int simpleDataMode;
    private long startTime;

    /**
     * The new-task and clear-task flags make the main screen the only activity, so back cannot
     * return to this screen.
     */
    private void navigateToMain() {
        Intent intent = new Intent(this, MainReplaceActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Resets the status area: the headline, detail and icon are hidden, and the oil GIF is loaded
     * into loadingIcon with disk caching turned off.
     */
    private void showState(int state, int num) {
        stateHeadline.setVisibility(View.GONE);
        stateDetail.setVisibility(View.GONE);
        stateIcon.setVisibility(View.GONE);

        loadingIcon.setVisibility(View.VISIBLE);
        Glide.with(this)
                .load(Integer.valueOf(R.drawable.oil))
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(loadingIcon);
    }

    /**
     * Static so that it needs only a Context, and runs on io threads without being awaited;
     * failures end silently because onError is empty. It first reads the system_data_status
     * dictionary and uses its data_status_train_station entry to decide whether the station list
     * must be downloaded again.
     */
    public static void loadTrainStations(final Context context) {
        Observable<CommonBean> trainStationObservable;
        Subscriber<CommonBean> stationSubscriber;
        // With no cached list, any non-null dictionary leads to a download; the status is stored
        // only so the next run can compare against it.
        if (!CommonUtils.INSTANCE.hasCachedTrainStation()) {
            final Gson gson = new Gson();
            trainStationObservable =
                    NetUtils.getInstance(context)
                            .getRetrofit()
                            .create(TravelService.class)
                            .getSeatByDict("system_data_status")
                            .onErrorResumeNext(new RestErrorResume())
                            .flatMap(new Func1<CommonBean, Observable<CommonBean>>() {
                                @Override
                                public Observable<CommonBean> call(CommonBean commonBean) {
                                    // A null payload yields an empty stream, so the subscriber
                                    // gets no onNext and the cache stays as it is.
                                    if (commonBean.getData() != null) {
                                        List<DictItem> dict = gson.fromJson(commonBean.getData(), new TypeToken<List<DictItem>>() {
                                        }.getType());
                                        String status = CommonUtils.INSTANCE.findStatusByDictName("data_status_train_station", dict);
                                        if (!CommonUtils.INSTANCE.isTextEmpty(status)) {
                                            PreferenceUtils.getInstance(context).setTrainStationStatus(status);
                                        }
                                        return NetUtils.getInstance(context)
                                                .getPlatformRetrofit()
                                                .create(BookingService.class)
                                                .getTrainStations();
                                    }
                                    return Observable.empty();
                                }
                            })
                            .subscribeOn(Schedulers.io())
                            .observeOn(Schedulers.io());
            stationSubscriber = new Subscriber<CommonBean>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(CommonBean commonBean) {
                    if (commonBean == null) {
                        return;
                    }
                    // Only rc 0 is parsed into TrainStation2 items and saved; other codes are
                    // dropped.
                    if (commonBean.getRc() == 0) {
                        List<TrainStation2> trainStationList = gson.fromJson(commonBean.getData(), new TypeToken<List<TrainStation2>>() {
                        }.getType());

                        CacheDatabaseHelper.getInstance(context).saveTrainStations(trainStationList);

                    }
                }
            };
        } else {
            // With a cached list, the download happens only when the stored status is empty or
            // differs from the server's.
            final Gson gson = new Gson();
            trainStationObservable =
                    NetUtils.getInstance(context)
                            .getRetrofit()
                            .create(TravelService.class)
                            .getSeatByDict("system_data_status")
                            .onErrorResumeNext(new RestErrorResume())
                            .flatMap(new Func1<CommonBean, Observable<CommonBean>>() {
                                @Override
                                public Observable<CommonBean> call(CommonBean commonBean) {
                                    if (commonBean.getData() != null) {
                                        List<DictItem> dict = gson.fromJson(commonBean.getData(), new TypeToken<List<DictItem>>() {
                                        }.getType());

                                        String oldStatus = PreferenceUtils.getInstance(context).getTrainStationStatus();
                                        String newStatus = CommonUtils.INSTANCE.findStatusByDictName("data_status_train_station", dict);

                                        // Example: stored status empty and server "5" stores "5"
                                        // and downloads. Stored "5" and server "6" stores "6" and
                                        // downloads. Stored and server both "5" falls through to
                                        // the empty stream and keeps the cache.
                                        if (TextUtils.isEmpty(oldStatus)) {
                                            if (!CommonUtils.INSTANCE.isTextEmpty(newStatus)) {
                                                PreferenceUtils.getInstance(context).setTrainStationStatus(newStatus);
                                            }
                                            return NetUtils.getInstance(context)
                                                    .getPlatformRetrofit()
                                                    .create(BookingService.class)
                                                    .getTrainStations();
                                        } else if (!oldStatus.equals(newStatus)) {
                                            // Here the new status is written even when it is
                                            // empty, unlike the empty-stored branch above, which
                                            // writes only a non-empty value.
                                            PreferenceUtils.getInstance(context).setTrainStationStatus(newStatus);
                                            return NetUtils.getInstance(context)
                                                    .getPlatformRetrofit()
                                                    .create(BookingService.class)
                                                    .getTrainStations();
                                        }

                                    }
                                    return Observable.empty();
                                }
                            })
                            .subscribeOn(Schedulers.io())
                            .observeOn(Schedulers.io());
            stationSubscriber = new Subscriber<CommonBean>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(CommonBean commonBean) {
                    if (commonBean == null) {
                        return;
                    }
                    if (commonBean.getRc() == 0) {
                        List<TrainStation2> trainStationList = gson.fromJson(commonBean.getData(), new TypeToken<List<TrainStation2>>() {
                        }.getType());

                        CacheDatabaseHelper.getInstance(context).saveTrainStations(trainStationList);
                    }
                }
            };
        }
        // Subscribing starts the chain; the subscription is not added to the activity's
        // subscriptions list.
        trainStationObservable.subscribe(stationSubscriber);
    }

    /**
     * Chooses the first stage by simpleDataMode and then unpacks the bank icons. After a
     * successful migration it runs twice: once in mode 0 and once in mode 1.
     */
    private void startLoading() {
        if (simpleDataMode == 0) {
            setTitle(R.string.data_migration);
            final Company sourceCompany = (Company) getIntent().getSerializableExtra("delivery_entity");
            final Project project = (Project) getIntent().getSerializableExtra("delivery_entity_sub");
            // Without both migration extras there is nothing to move, so the company info fetch is
            // skipped and the local city data check decides the next step.
            if (sourceCompany == null || project == null) {
                checkLocalDataAndEnter();
            } else {
                subscriptions.add(NetUtils.getInstance(this).migrateData(
                                sourceCompany.getCompanyId(),
                                project.getCpId(),
                                new NetHandleSubscriber(actionHandler, this) {
                                    @Override
                                    public void onError(Throwable e) {
                                        super.onError(e);

                                        // A failed migration call resets the status area and then
                                        // signs the user out.
                                        showState(2, 0);

                                        NetUtils.getInstance(DataLoadingActivity.this).signOut(actionHandler, DataLoadingActivity.this);
                                    }

                                    @Override
                                    protected void onLogicError(int rc, String messsage, JsonElement resultObject) {

                                        // rc 1001 bypasses the base handler: the request is marked
                                        // ended and a no-permission toast is shown, and the flow
                                        // stops on this screen.
                                        if (rc == 1001) {
                                            actionHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                                            Toast.makeText(DataLoadingActivity.this, R.string.no_permission_migrate, Toast.LENGTH_SHORT).show();
                                            return;
                                        }

                                        super.onLogicError(rc, messsage, resultObject);
                                    }

                                    @Override
                                    protected void onSuccess(JsonElement data) {
                                        // The response's count field is passed to showState, and
                                        // CompanySelectedEvent informs EventBus subscribers that
                                        // the company changed.
                                        showState(1, data.getAsJsonObject().get("count").getAsInt());
                                        EventBus.getDefault().post(new CompanySelectedEvent());

                                        // After 2000 ms the flow restarts in mode 1, which goes on
                                        // to loadCompanyInfo.
                                        actionHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                simpleDataMode = 1;
                                                showState(0, 0);
                                                startLoading();
                                            }
                                        }, 2 * 1000);
                                    }
                                }
                        )
                );
            }
            // This runs right after the migration request is sent, before its result arrives. So
            // when loadCompanyInfo runs in mode 1, isFirstLogin is false, and an rc 2007 there
            // leads to checkLocalDataAndEnter rather than the customer service dialog.
            PreferenceUtils.getInstance(this).setFirstLogin(false);
        } else {
            setTitle(R.string.load_company_info);
            loadCompanyInfo();
        }

        // Called on every pass; extractBankIcons itself does nothing once its directory exists.
        extractBankIcons();
    }

    /**
     * Follows the same two-branch scheme as loadTrainStations, but checks data_status_airport and
     * receives the raw JsonObject response.
     */
    public static void loadAirports(final Context context) {
        Observable<JsonObject> airportObservable;
        Subscriber<JsonObject> airportSubscriber;
        if (!CommonUtils.INSTANCE.hasCachedAirport()) {
            final Gson gson = new Gson();
            airportObservable =
                    NetUtils.getInstance(context)
                            .getRetrofit()
                            .create(TravelService.class)
                            .getSeatByDict("system_data_status")
                            .onErrorResumeNext(new RestErrorResume())
                            .flatMap(new Func1<CommonBean, Observable<JsonObject>>() {
                                @Override
                                public Observable<JsonObject> call(CommonBean commonBean) {
                                    if (commonBean.getData() != null) {
                                        List<DictItem> dict = gson.fromJson(commonBean.getData(), new TypeToken<List<DictItem>>() {
                                        }.getType());
                                        String status = CommonUtils.INSTANCE.findStatusByDictName("data_status_airport", dict);
                                        if (!CommonUtils.INSTANCE.isTextEmpty(status)) {
                                            PreferenceUtils.getInstance(context).setAirportStatus(status);
                                        }
                                        return NetUtils.getInstance(context)
                                                .getPlatformRetrofit()
                                                .create(BookingService.class)
                                                .getAirPorts();
                                    }
                                    return Observable.empty();
                                }
                            })
                            .subscribeOn(Schedulers.io())
                            .observeOn(Schedulers.io());
            airportSubscriber = new Subscriber<JsonObject>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(JsonObject jsonObject) {
                    // rc is compared as the string "0", and only then is the data array parsed
                    // into AirportCity items and saved.
                    if ("0".equals(jsonObject.get("rc").getAsString())) {
                        List<AirportCity> airportCityList = gson.fromJson(jsonObject.get("data").getAsJsonArray(), new TypeToken<List<AirportCity>>() {
                        }.getType());

                        CacheDatabaseHelper.getInstance(context).saveAirports(airportCityList);
                    }
                }
            };
        } else {
            final Gson gson = new Gson();
            airportObservable =
                    NetUtils.getInstance(context)
                            .getRetrofit()
                            .create(TravelService.class)
                            .getSeatByDict("system_data_status")
                            .onErrorResumeNext(new RestErrorResume())
                            .flatMap(new Func1<CommonBean, Observable<JsonObject>>() {
                                @Override
                                public Observable<JsonObject> call(CommonBean commonBean) {
                                    if (commonBean.getData() != null) {
                                        List<DictItem> dict = gson.fromJson(commonBean.getData(), new TypeToken<List<DictItem>>() {
                                        }.getType());

                                        String oldStatus = PreferenceUtils.getInstance(context).getAirportStatus();
                                        String newStatus = CommonUtils.INSTANCE.findStatusByDictName("data_status_airport", dict);
                                        if (TextUtils.isEmpty(oldStatus)) {
                                            if (!CommonUtils.INSTANCE.isTextEmpty(newStatus)) {
                                                PreferenceUtils.getInstance(context).setAirportStatus(newStatus);
                                            }
                                            return NetUtils.getInstance(context)
                                                    .getPlatformRetrofit()
                                                    .create(BookingService.class)
                                                    .getAirPorts();
                                        } else if (!oldStatus.equals(newStatus)) {
                                            // Unlike the train station branch, a changed but empty
                                            // status is not written here, so the stored value
                                            // stays and the next run compares against it again.
                                            if (!CommonUtils.INSTANCE.isTextEmpty(newStatus)) {
                                                PreferenceUtils.getInstance(context).setAirportStatus(newStatus);
                                            }
                                            return NetUtils.getInstance(context)
                                                    .getPlatformRetrofit()
                                                    .create(BookingService.class)
                                                    .getAirPorts();
                                        }

                                    }
                                    return Observable.empty();
                                }
                            })
                            .subscribeOn(Schedulers.io())
                            .observeOn(Schedulers.io());
            airportSubscriber = new Subscriber<JsonObject>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(JsonObject jsonObject) {
                    if ("0".equals(jsonObject.get("rc").getAsString())) {
                        List<AirportCity> airportCityList = gson.fromJson(jsonObject.get("data").getAsJsonArray(), new TypeToken<List<AirportCity>>() {
                        }.getType());

                        CacheDatabaseHelper.getInstance(context).saveAirports(airportCityList);
                    }
                }
            };
        }
        // As with the stations, the subscription is not added to the activity's subscriptions
        // list.
        airportObservable.subscribe(airportSubscriber);

    }

    /**
     * Decides whether the local city database must be rebuilt. It then either enters the main
     * screen or stays here to wait for city loading progress delivered as CityLoadEvent.
     */
    private void checkLocalDataAndEnter() {
        boolean action = false;
        KeyValue configSummaryValue = PreferenceUtils.getInstance(this).getKeyValue("config_location");
        if (configSummaryValue != null) {
            // 如果文件不匹配，或者没有文件，就需要重新初始化
            JsonObject configSummary = new Gson().fromJson(configSummaryValue.getValue(), JsonObject.class);
            // A rebuild is needed when the sha256 in the config_location summary differs from the
            // stored city pin, or when the cities_data.db file is missing; without a summary, only
            // the missing file counts.
            action = !configSummary.get("sha256").getAsString().equals(PreferenceUtils.getInstance(DataLoadingActivity.this).getCityPin())
                    || !getDatabasePath("cities_data.db").exists();
        } else if (!getDatabasePath("cities_data.db").exists()) {
            action = true;
        }

        // needFix also forces a rebuild and clears the city-fixed flag first.
        if (CityDBHelper.getInstance(this).needFix()) {
            PreferenceUtils.getInstance(this).setCityFixed(false);
            action = true;
        }

        if (action) {
            // InitService is started for the rebuild. If the database already holds some data, the
            // user goes on to the main screen while the service runs. Otherwise the process
            // becomes city and this screen waits for the event that ends in navigateToMain or the
            // retry popup.
            startService(new Intent(this, InitService.class));
            if (CityDBHelper.getInstance(this).hasAnyData()) {
                PreferenceUtils.getInstance(this).setLoadingProcess("main");
                navigateToMain();
            } else {
                PreferenceUtils.getInstance(this).setLoadingProcess("city");
            }
            startTime = System.currentTimeMillis();
        } else {
            PreferenceUtils.getInstance(this).setLoadingProcess("main");
            navigateToMain();
        }
    }

    /**
     * Each request method sets its own process name synchronously before its network call starts.
     * The final "data" write then replaces them, so after this returns the retry button takes its
     * data branch.
     */
    private void requestRemoteData() {
        requestAccountPolicy();
        requestCityPackage();
        requestExchangeRate();
        PreferenceUtils.getInstance(this).setLoadingProcess("data");
    }

    /**
     * Acts only when finishedRequests equals the map size of three; it is synchronized because the
     * request callbacks run on io threads. Example: account policy and exchange rate succeed and
     * the city package hits a network error. The map then holds two true and one false,
     * finishedRequests is 3 and sucCount is 2, so the retry popup is shown instead of the workday
     * step.
     */
    private synchronized void checkAllRequestsDone() {
        if (requestResults.size() == finishedRequests.get()) {
            int sucCount = 0;
            Object[] keys = requestResults.keySet().toArray();
            for (Object key : keys) {
                sucCount += requestResults.get(key) ? 1 : 0;
            }
            if (sucCount == finishedRequests.get()) {
                requestWorkdays();
            } else {
                showRetryPopup();
            }
        }
    }

    /**
     * Unpacks each entry of the bank_icon.zip asset into files/bank_icon, copying it through a 10
     * KiB buffer into a file named after the entry. The directory's existence is the only marker,
     * so once the directory has been created, later calls return without reading the archive.
     */
    private void extractBankIcons() {
        File bankIconDir = new File(getFilesDir(), "bank_icon");
        if (!bankIconDir.exists()) {
            if (bankIconDir.mkdirs()) {
                try {
                    ZipInputStream zipInputStream = new ZipInputStream(getAssets().open("bank_icon.zip"));
                    byte[] buffer = new byte[1024 * 10];
                    ZipEntry nextEntry;
                    while ((nextEntry = zipInputStream.getNextEntry()) != null) {
                        String fileName = nextEntry.getName();
                        FileOutputStream bankIconOut = new FileOutputStream(bankIconDir.getAbsolutePath() + "/" + fileName);
                        int readLen;
                        // read returns -1 at the end of the current entry, not of the whole
                        // archive, so this loop copies exactly one file.
                        while ((readLen = zipInputStream.read(buffer)) != -1) {
                            bankIconOut.write(buffer, 0, readLen);
                        }
                        bankIconOut.close();
                        zipInputStream.closeEntry();
                    }
                    zipInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches the user's companies and handles the result on the main thread. Success and most
     * logic errors go on to the three parallel requests, rc 2007 branches on first login, and
     * network errors either end the session on HTTP 400 or show the retry popup.
     */
    private void loadCompanyInfo() {
        showState(0, 0);
        PreferenceUtils.getInstance(this).setLoadingProcess("company");
        NetUtils.getInstance(this).getRetrofit().create(CompanyService.class).getCompanyInfo()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetHandleSubscriber(actionHandler, this, false) {

                    long requestStart;

                    @Override
                    protected void onLogicError(int rc, String message, JsonElement resultObject) {
                        // Any rc other than 2007 is reported by the base handler, and the flow
                        // still goes on to the parallel requests, as it does on success.
                        if (rc != 2007) {
                            super.onLogicError(rc, message, resultObject);
                            resetRequestState();
                            requestRemoteData();

                        } else if (PreferenceUtils.getInstance(DataLoadingActivity.this).isFirstLogin()) {
                            // On first login with rc 2007, the dialog offers to dial the customer
                            // service number from resources or to cancel; both buttons finish the
                            // activity.
                            DialogUtil.showTip(DataLoadingActivity.this,
                                    "没有找到该公司，请联系客服人员 ",
                                    "010-00000000",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent();
                                            intent.setAction("android.intent.action.DIAL");
                                            intent.setData(Uri.parse(getString(R.string.zyrf_customer_service_tel)));
                                            startActivity(intent);
                                            dialog.dismiss();
                                            finish();
                                        }
                                    },
                                    true, "取消",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            finish();
                                        }
                                    });
                        } else {
                            // When it is not the first login, rc 2007 skips the company data and
                            // goes to the local city check.
                            checkLocalDataAndEnter();
                        }
                    }

                    @Override
                    protected void onSuccess(JsonElement data) {
                        requestStart = System.currentTimeMillis();

                        // The company list is stored whole. Each staff member's non-empty email is
                        // also saved to the cache database, and the insert is skipped when none
                        // were found.
                        ArrayList<Company> companyList = gson.fromJson(data, new TypeToken<ArrayList<Company>>() {
                        }.getType());
                        PreferenceUtils.getInstance(DataLoadingActivity.this).setCompanies(companyList);

                        ArrayList<String> emails = new ArrayList<>();
                        for (Company company : companyList) {
                            if (!TextUtils.isEmpty(company.getStaff().getStaffUserEmail())) {
                                emails.add(company.getStaff().getStaffUserEmail());
                            }
                        }
                        if (emails.size() > 0) {
                            CacheDatabaseHelper.getInstance(DataLoadingActivity.this).insertEmailAddresses(emails);
                        }
                        // resetRequestState must come before requestRemoteData, because each
                        // request method sends only when its key is already in the map.
                        resetRequestState();
                        requestRemoteData();
                    }

                    @Override
                    protected void onNetworkError(Throwable e) {
                        // HTTP 400 is handled as an expired session. Other failures show the retry
                        // popup, which calls loadCompanyInfo again because the process is company.
                        if (e instanceof HttpException && ((HttpException) e).code() == 400) {
                            onSessionExpired();
                        } else {
                            super.onNetworkError(e);
                            showRetryPopup();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        requestStart = System.currentTimeMillis();
                    }
                });
    }

    /**
     * Starts a fresh round: the counter goes to zero and all three keys are put as false. This
     * both enables the request methods and makes three the target that checkAllRequestsDone waits
     * for.
     */
    private void resetRequestState() {
        finishedRequests = new AtomicInteger(0);
        requestResults = new HashMap<>();
        requestResults.put("cityPackage", false);
        requestResults.put("exchangeRate", false);
        requestResults.put("accountPolicy", false);
    }

    /**
     * Goes through a handler message so that handleMessage shows the popup; the callbacks that
     * call this run on io threads.
     */
    private void showRetryPopup() {
        actionHandler.sendEmptyMessage(Constant.MessageCode.SHOW_RETRY);
    }

    /**
     * Skipped when the key is absent or already true. A logic error is recorded as true, the same
     * as a success, so only a network error leaves the entry false and leads to the retry popup.
     * On success, both the reimbursement and account policy lists are cached.
     */
    private void requestAccountPolicy() {
        if (requestResults.containsKey("accountPolicy")) {
            boolean value = requestResults.get("accountPolicy");
            if (value) {
                return;
            }
            PreferenceUtils.getInstance(this).setLoadingProcess("accountPolicy");
            subscriptions.add(NetUtils.getInstance(this).getRetrofit().create(CompanyService.class).companyPolicies()
                    .subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                    .subscribe(new NetHandleSubscriber(actionHandler, this, false) {

                        long requestStart;

                        @Override
                        protected void onLogicError(int rc, String message, JsonElement resultObject) {
                            super.onLogicError(rc, message, resultObject);
                            requestResults.put("accountPolicy", true);
                            finishedRequests.addAndGet(1);
                            checkAllRequestsDone();
                        }

                        @Override
                        protected void onSuccess(JsonElement data) {
                            requestStart = System.currentTimeMillis();
                            requestResults.put("accountPolicy", true);
                            finishedRequests.addAndGet(1);
                            ArrayList<CompanyPolicy> companyPolicies = gson.fromJson(data.getAsJsonObject().get("reimbursePolicyList"), new TypeToken<ArrayList<CompanyPolicy>>() {
                            }.getType());
                            ArrayList<AccountsPolicy> accountsPolicies = gson.fromJson(data.getAsJsonObject().get("accountPolicyList"), new TypeToken<ArrayList<AccountsPolicy>>() {
                            }.getType());
                            CacheDatabaseHelper.getInstance(DataLoadingActivity.this).saveCompanyPolicies(companyPolicies);
                            CacheDatabaseHelper.getInstance(DataLoadingActivity.this).saveAccountPolicies(accountsPolicies);
                            checkAllRequestsDone();
                        }

                        @Override
                        protected void onNetworkError(Throwable e) {
                            super.onNetworkError(e);
                            // A network failure counts the request as finished but leaves its
                            // entry false, so the round ends with the retry popup once the others
                            // finish.
                            finishedRequests.addAndGet(1);
                            checkAllRequestsDone();
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                            requestStart = System.currentTimeMillis();
                        }
                    }));
        }
    }

    /**
     * cityPackageRequested keeps a sent request from being sent again; a network failure clears it
     * so that retry sends it once more.
     */
    private void requestCityPackage() {
        // Unlike the other two request methods, this one also has a one-shot flag. The flag is set
        // before the map check, so it stays set even when the call returns early on a true entry
        // or an absent key.
        if (cityPackageRequested) {
            return;
        }
        cityPackageRequested = true;
        if (requestResults.containsKey("cityPackage")) {
            boolean value = requestResults.get("cityPackage");
            if (value) {
                return;
            }
            PreferenceUtils.getInstance(this).setLoadingProcess("cityPackage");
            subscriptions.add(NetUtils.getInstance(this).getRetrofit().create(CompanyService.class).companyCityPackage()
                    .subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                    .subscribe(new NetHandleSubscriber(actionHandler, this, false) {

                        long requestStart;

                        @Override
                        protected void onLogicError(int rc, String message, JsonElement resultObject) {
                            super.onLogicError(rc, message, resultObject);
                            requestResults.put("cityPackage", true);
                            finishedRequests.addAndGet(1);
                            checkAllRequestsDone();
                        }

                        @Override
                        protected void onSuccess(JsonElement data) {
                            requestStart = System.currentTimeMillis();

                            requestResults.put("cityPackage", true);
                            finishedRequests.addAndGet(1);
                            // Both the cityPackageList and cityList arrays from the same response
                            // are parsed and saved before the round is checked.
                            ArrayList<CityPackage> cityPackageList = gson.fromJson(data.getAsJsonObject().get("cityPackageList"), new TypeToken<ArrayList<CityPackage>>() {
                            }.getType());
                            ArrayList<City> cityList = gson.fromJson(data.getAsJsonObject().get("cityList"), new TypeToken<ArrayList<City>>() {
                            }.getType());
                            CacheDatabaseHelper.getInstance(DataLoadingActivity.this).saveCityPackages(cityPackageList);
                            CacheDatabaseHelper.getInstance(DataLoadingActivity.this).saveCities(cityList);
                            checkAllRequestsDone();
                        }

                        @Override
                        protected void onNetworkError(Throwable e) {
                            super.onNetworkError(e);
                            finishedRequests.addAndGet(1);
                            // Clearing the flag is what lets the retry button's call to
                            // requestRemoteData send this request again; success and logic errors
                            // leave it set.
                            cityPackageRequested = false;
                            checkAllRequestsDone();
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                            requestStart = System.currentTimeMillis();
                        }
                    }));
        }
    }

    /**
     * Follows the same pattern as requestAccountPolicy; the success payload is stored as it is
     * through setCompanyExchangeRate, without parsing.
     */
    private void requestExchangeRate() {
        if (requestResults.containsKey("exchangeRate")) {
            boolean value = requestResults.get("exchangeRate");
            if (value) {
                return;
            }
            PreferenceUtils.getInstance(this).setLoadingProcess("exchangeRate");
            subscriptions.add(NetUtils.getInstance(this).getRetrofit().create(CompanyService.class).exchangeRate()
                    .subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                    .subscribe(new NetHandleSubscriber(actionHandler, this, false) {

                        long requestStart;

                        @Override
                        protected void onLogicError(int rc, String message, JsonElement resultObject) {
                            super.onLogicError(rc, message, resultObject);
                            requestResults.put("exchangeRate", true);
                            finishedRequests.addAndGet(1);
                            checkAllRequestsDone();
                        }

                        @Override
                        protected void onSuccess(JsonElement data) {
                            requestResults.put("exchangeRate", true);
                            finishedRequests.addAndGet(1);
                            PreferenceUtils.getInstance(DataLoadingActivity.this).setCompanyExchangeRate(data);
                            checkAllRequestsDone();
                        }

                        @Override
                        protected void onNetworkError(Throwable e) {
                            super.onNetworkError(e);
                            finishedRequests.addAndGet(1);
                            checkAllRequestsDone();
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                            requestStart = System.currentTimeMillis();
                        }
                    }));
        }
    }

    /**
     * Runs at most once per activity because of workdayRequested. Workdays are imported only when
     * the cache reports it needs them, and every outcome (success, logic error or network error)
     * ends in checkLocalDataAndEnter.
     */
    private void requestWorkdays() {
        if (workdayRequested) {
            return;
        }
        workdayRequested = true;
        if (CacheDatabaseHelper.getInstance(this).needsWorkDayImport()) {
            subscriptions.add(NetUtils.getInstance(this).getWorkday(new NetHandleSubscriber(actionHandler, this) {

                long requestStart;

                @Override
                protected void onLogicError(int rc, String message, JsonElement resultObject) {
                    super.onLogicError(rc, message, resultObject);
                    checkLocalDataAndEnter();
                }

                @Override
                protected void onNetworkError(Throwable e) {
                    super.onNetworkError(e);
                    checkLocalDataAndEnter();
                }

                @Override
                public void onStart() {
                    super.onStart();
                    requestStart = System.currentTimeMillis();
                }

                @Override
                protected void onSuccess(@Nullable JsonElement data) {
                    requestStart = System.currentTimeMillis();
                    // The payload is read as a JSON array of workdays and saved before the city
                    // check.
                    CacheDatabaseHelper.getInstance(DataLoadingActivity.this).saveWorkDays(data.getAsJsonArray());
                    checkLocalDataAndEnter();
                }
            }));
        } else {
            checkLocalDataAndEnter();
        }
    }

    @Override
    protected void onEndRequest() {

    }

    @Override
    protected void onStartRequest(String message) {

    }

    /**
     * Sets up the views and the retry popup, starts the background airport and train station
     * refreshes, and begins the flow with startLoading. The EventBus registration here pairs with
     * the unregister in onDestroy.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_loading);
        EventBus.getDefault().register(this);

        stateHeadline = (TextView) findViewById(R.id.tv_state_show);
        stateIcon = (ImageView) findViewById(R.id.iv_state);
        stateDetail = (TextView) findViewById(R.id.tv_state);
        loadingIcon = (ImageView) findViewById(R.id.iv_loading_rf);

        simpleDataMode = getIntent().getIntExtra("simple_data", 0);

        retryPopup = new PopupWindow();
        View content = LayoutInflater.from(this).inflate(R.layout.layout_retry, null, false);
        ((ImageView) content.findViewById(R.id.iv_retry)).setImageResource(R.drawable.oil_failed);
        // The popup reuses the retry layout, showing the failure image with its text hidden.
        content.findViewById(R.id.tv_retry).setVisibility(View.GONE);
        // These refreshes run independently of the loading flow, and nothing here waits for them.
        loadAirports(DataLoadingActivity.this);
        loadTrainStations(DataLoadingActivity.this);
        content.findViewById(R.id.btn_retry)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // retry
                        switch (PreferenceUtils.getInstance(DataLoadingActivity.this).getLoadingProcess()) {
                            case "company":
                                loadCompanyInfo();
                                break;
                            case "data":
                                // only the requests not yet done are sent again, so the round counts from the done ones
                                finishedRequests.set(Collections.frequency(requestResults.values(), true));
                                requestRemoteData();
                                break;
                            // city is set by checkLocalDataAndEnter; rerunning that check restarts
                            // InitService if a rebuild is still needed.
                            case "city":
                                checkLocalDataAndEnter();
                                break;
                            // Any other value, such as main or a single request name, only closes
                            // the popup.
                            default:
                                break;
                        }
                        retryPopup.dismiss();
                    }
                });
        retryPopup.setOutsideTouchable(false);
        retryPopup.setContentView(content);
        retryPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Sized to the full display so it covers the whole loading screen.
        retryPopup.setWidth(displayMetrics.widthPixels);
        retryPopup.setHeight(displayMetrics.heightPixels);

        showState(0, 0);
        startLoading();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Shows the popup centred on the window's decor view; every message is also passed to the
        // base handler.
        if (msg.what == Constant.MessageCode.SHOW_RETRY) {
            retryPopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
        return super.handleMessage(msg);
    }

    /**
     * Reacts to city loading progress. The event is wrapped in an Observable that subscribes and
     * observes on the main thread, so the view updates run there whichever thread posted the
     * event.
     */
    @Subscribe
    public void onEvent(CityLoadEvent event) {
        Observable.just(event)
                .flatMap(new Func1<CityLoadEvent, Observable<?>>() {
                    @Override
                    public Observable<?> call(CityLoadEvent cityLoadEvent) {
                        if (cityLoadEvent.isFinished()) {
                            // finish
                            stateHeadline.setText(R.string.complete);
                            // Success opens the main screen. On failure, the retry popup appears,
                            // and with the process set to city its button reruns
                            // checkLocalDataAndEnter.
                            if (cityLoadEvent.isSuccess()) {
                                stateIcon.setImageResource(R.drawable.check_green);
                                stateDetail.setText(R.string.city_data_upgrade_success);
                                navigateToMain();
                            } else {
                                stateIcon.setImageResource(R.drawable.cross_red);
                                stateDetail.setText(R.string.city_data_upgrade_failed);
                                showRetryPopup();
                            }
                        } else {
                            // start
                            stateHeadline.setText(R.string.wait_a_moment);
                            stateDetail.setText(R.string.city_data_upgrading);
                            stateIcon.setImageResource(R.drawable.autorenew_blue);
                            stateIcon.startAnimation(AnimationUtils.loadAnimation(DataLoadingActivity.this, R.anim.data_migrate_loading));
                        }
                        // The emitted value only completes the chain; subscribe() is called with
                        // no handlers.
                        return Observable.just(0);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the base teardown so no further CityLoadEvent is delivered to this
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
