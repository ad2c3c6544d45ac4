/*
 * Builds one shared set of HTTP clients and Retrofit instances on first use, then exposes one
 * method per backend call that creates a Retrofit service proxy, runs the request and subscribes
 * the caller's Subscriber. init sets up a single OkHttpClient with header, URL, auth, Gson and
 * host interceptors, shared by the main, platform, hotel and receipts Retrofit instances. The auth
 * host gets its own client that uses basic-auth credentials and retries on connection failure.
 * Most methods run the request on the io scheduler and deliver results on the Android main thread.
 * Some chain calls with flatMap, so a token or update response arrives before the dependent
 * request is sent. The static batch helpers build JSON bodies keyed by an operator name and read
 * the static gson field that init assigns, so an instance must exist before they are used.
 */
package com.obdevo.nortavel.net;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obdevo.nortavel.account.AccountService;
import com.obdevo.nortavel.account.model.Account;
import com.obdevo.nortavel.applyFor.ApplyForService;
import com.obdevo.nortavel.applyFor.model.Travel;
import com.obdevo.nortavel.applyFor.model.Traveller;
import com.obdevo.nortavel.approval.ApprovalService;
import com.obdevo.nortavel.base.CustomApplication;
import com.obdevo.nortavel.booking.BookingService;
import com.obdevo.nortavel.company.CompanyService;
import com.obdevo.nortavel.company.config.Company;
import com.obdevo.nortavel.companyProject.ProjectService;
import com.obdevo.nortavel.keyValue.OnlineKeyService;
import com.obdevo.nortavel.net.interceptor.BasicAuthenticatorInterceptor;
import com.obdevo.nortavel.net.interceptor.FileInterceptor;
import com.obdevo.nortavel.net.interceptor.GsonInterceptor;
import com.obdevo.nortavel.net.interceptor.HeaderIntercept;
import com.obdevo.nortavel.net.interceptor.HostRedirectInterceptor;
import com.obdevo.nortavel.net.interceptor.RequestAuthInterceptor;
import com.obdevo.nortavel.net.interceptor.UrlFormatInterceptor;
import com.obdevo.nortavel.net.subscriber.NetHandleSubscriber;
import com.obdevo.nortavel.net.subscriber.NetSubscriber;
import com.obdevo.nortavel.order.OrderService;
import com.obdevo.nortavel.reimburse.ReimburseService;
import com.obdevo.nortavel.reimburse.model.Reimburse;
import com.obdevo.nortavel.setting.model.AccountItem;
import com.obdevo.nortavel.staff.StaffService;
import com.obdevo.nortavel.thirdPart.ThirdPartService;
import com.obdevo.nortavel.traveller.TravellerService;
import com.obdevo.nortavel.user.UserInfo;
import com.obdevo.nortavel.user.UserService;
import com.obdevo.nortavel.utils.CommonUtils;
import com.obdevo.nortavel.utils.Constant;
import com.obdevo.nortavel.utils.DateUtils;
import com.obdevo.nortavel.utils.FileUtils;
import com.obdevo.nortavel.utils.NotEmptyStringSerializer;
import com.obdevo.nortavel.utils.PreferenceUtils;
import com.obdevo.nortavel.workDay.WorkDayService;

import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class NetUtils {
    /**
     * Operator names used as the single top-level key of batch bodies. OPERATOR_DELETE also
     * switches the batch helpers to send bare ids instead of whole serialized objects.
     */
    public static final String OPERATOR_CREATE = "create";
    public static final String OPERATOR_SELECT = "select";
    public static final String OPERATOR_UPDATE = "update";
    public static final String OPERATOR_DELETE = "delete";
    /**
     * Page size passed by orderList, applyList and expenseList, so each page request asks for 30
     * items.
     */
    private final byte COMMON_SIZE = 30;
    /**
     * Static so the static batch helpers can use it. It stays null until init runs from the first
     * getInstance call, and it is also handed to every GsonConverterFactory.
     */
    private static Gson gson;
    /**
     * Lazily created singleton. getInstance creates it once and returns the same object on every
     * later call.
     */
    private static NetUtils INSTANCE;
    /**
     * Carries the full interceptor chain. It is shared by retrofit, platformRetrofit,
     * hotelPlatformRetrofit and receiptsRetrofit, and the download methods derive per-call clients
     * from it with newBuilder.
     */
    private OkHttpClient client;
    private OkHttpClient downloadClient;
    private Retrofit retrofit;
    /**
     * Built on a separate client that uses basic-auth credentials, so calls to the token, refresh
     * and sign-out endpoints do not go through RequestAuthInterceptor.
     */
    private Retrofit authRetrofit;
    private Retrofit hotelPlatformRetrofit;
    private Retrofit platformRetrofit;
    private Retrofit receiptsRetrofit;

    /**
     * Holds whatever getInstance passed in, which is CustomApplication.instance, so it is the
     * application context. It is given to NetSubscriber in prolongSession.
     */
    private Context context;

    /**
     * Private so the only way to construct the object is getInstance. init runs here, and that is
     * what fills the static gson field.
     */
    private NetUtils(Context context) {
        this.context = context;
        init(context);

    }

    /**
     * Puts every id into one array under the operator key, for example "delete" with ["a","b"]
     * gives {"delete":["a","b"]}. An empty list gives an empty array, and a null list throws
     * NullPointerException at the for-each.
     */
    public static JsonObject simpleBatchParam(String operator, List<String> sets) {
        JsonObject param = new JsonObject();
        JsonArray array = new JsonArray();
        for (String id : sets) {
            array.add(id);
        }
        param.add(operator, array);
        return param;
    }

    /**
     * For delete, sends only the accountsId values. For any other operator, each Account is
     * serialized whole with the shared gson and parsed back as a JsonArray, so the registered
     * String adapter applies to every field.
     */
    public static JsonObject batchAccountParam(ArrayList<Account> accounts, String operator) {
        JsonObject param = new JsonObject();
        if (OPERATOR_DELETE.equals(operator)) {
            JsonArray array = new JsonArray();
            for (Account account : accounts) {
                array.add(account.getAccountsId());
            }
            param.add(operator, array);
            return param;
        }
        String json = gson.toJson(accounts);
        JsonArray array = gson.fromJson(json, JsonArray.class);
        param.add(operator, array);
        return param;
    }

    /**
     * Same shape as batchAccountParam but keyed on travelId for delete. A null list returns null
     * instead of an object, so callers must check the result before adding it to a request.
     */
    public static JsonObject batchTravelParam(ArrayList<Travel> travels, String operator) {
        if (travels != null) {
            JsonObject param = new JsonObject();
            if (OPERATOR_DELETE.equals(operator)) {
                JsonArray array = new JsonArray();
                for (Travel travel : travels) {
                    array.add(travel.getTravelId());
                }
                param.add(operator, array);
                return param;
            }
            String json = gson.toJson(travels);
            JsonArray array = gson.fromJson(json, JsonArray.class);
            param.add(operator, array);
            return param;
        }
        return null;
    }


    /**
     * 出行人关联
     */
    public static String createTravellerIds(ArrayList<Traveller> travellers) {
        // Joins traveller ids with ", ". For example ids t1 and t2 give "[t1, t2]" from
        // Arrays.toString, and the substring strips the brackets to "t1, t2". An empty list gives
        // "[]" and becomes "", and a null list returns "" right away.
        ArrayList<String> temp = new ArrayList<>();
        if (travellers == null) {
            return "";
        }
        for (Traveller traveller : travellers) {
            temp.add(traveller.getTravellerId());
        }
        String result = Arrays.toString(temp.toArray());
        return result.substring(1, result.length() - 1);
    }

    /**
     * The context argument is not used. The instance is always built from
     * CustomApplication.instance, so whatever the caller passes, the stored context is the
     * application.
     */
    public static NetUtils getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new NetUtils(CustomApplication.instance);
        }
        return INSTANCE;
    }

    /**
     * gson is created first because every converter factory below takes it. A converter built
     * before gson was set would capture null.
     */
    private void init(Context context) {
        // setLenient lets the converters accept JSON that strict parsing would reject, and the
        // String type adapter is applied to every String field Gson reads or writes.
        gson = new GsonBuilder().registerTypeAdapter(String.class,
                new NotEmptyStringSerializer()).setLenient().create();
        // Interceptors run in the order they are added for each request. Automatic retry on
        // connection failure is turned off, so a dropped connection goes straight to the
        // subscriber's error path. Connect timeout is 30 seconds and read timeout is 60 seconds.
        client = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(new HeaderIntercept(context))
                .addInterceptor(new UrlFormatInterceptor())
                .addInterceptor(new RequestAuthInterceptor(context))
                .addInterceptor(new GsonInterceptor())
                .addInterceptor(new HostRedirectInterceptor())
                .retryOnConnectionFailure(false)
                .build();
        // Retrofit asks converter factories in the order they are registered. StringFactory is
        // therefore consulted before Gson, which is why methods typed with Subscriber<String>
        // receive raw text.
        retrofit = new Retrofit.Builder().client(client)
                .baseUrl("https://api.travel.example/")
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(new StringFactory())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        // Differs from the main client: BasicAuthenticatorInterceptor replaces
        // RequestAuthInterceptor, GsonInterceptor is absent, and retryOnConnectionFailure is true.
        OkHttpClient.Builder authClient = new OkHttpClient.Builder().connectTimeout
                (30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(new HeaderIntercept(context))
                .addInterceptor(new UrlFormatInterceptor())
                .addInterceptor(new BasicAuthenticatorInterceptor("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET"))
                .addInterceptor(new HostRedirectInterceptor())
                .retryOnConnectionFailure(true);
        authRetrofit = new Retrofit.Builder().client(authClient.build())
                .baseUrl("https://auth.travel.example/")
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(new StringFactory())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        // Shares the main client, so it uses the same interceptors and connection pool; only the
        // base URL differs.
        platformRetrofit = new Retrofit.Builder().client(client)
                .baseUrl("https://platform.travel.example/")
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(new StringFactory())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        // NullOnEmptyConverterFactory is registered after StringFactory and before Gson, so it is
        // consulted before Gson for non-String bodies. The call adapter's position among the
        // converter calls does not affect converter order.
        hotelPlatformRetrofit = new Retrofit.Builder().client(client)
                .baseUrl("https://hotel.travel.example/")
                .addConverterFactory(new StringFactory())
                .addConverterFactory(new NullOnEmptyConverterFactory())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        // Shares the main client and exposes it only through getReceiptsRetrofit; no request
        // method in this class uses it directly.
        receiptsRetrofit = new Retrofit.Builder().client(client)
                .baseUrl("https://receipts.travel.example/")
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(new StringFactory())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
    }

    private static class TrustAllManager implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] chain,
                                       String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain,
                                       String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[]{};
        }
    }

    //region user
    public Observable<JsonObject> token(String username, String password) {
        // Returns the request unscheduled and unsubscribed, so the caller picks the threads. The
        // grant type "password" is sent to the auth host together with the credentials.
        return authRetrofit.create(UserService.class)
                .token("password", username, password);
    }

    /**
     * Runs synchronously on the calling thread through execute, so it must be called off the
     * Android main thread. An HTTP error status still returns a Response object, while an
     * IOException such as a timeout returns null.
     */
    public retrofit2.Response<String> refreshToken(String refreshToken) {
        retrofit2.Call<String> refresh = authRetrofit.create(UserService.class)
                .refreshToken("refresh_token", refreshToken);
        try {
            return refresh.execute();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Fire-and-forget call with every callback empty, so success and every error kind are ignored.
     * The returned Subscription only lets the caller cancel it.
     */
    public Subscription prolongSession() {
        return retrofit.create(UserService.class)
                .prolongSession()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetSubscriber(context) {
                    @Override
                    protected void onFatalError(int rc, String msg, JsonElement data, String requestId) {

                    }

                    @Override
                    protected void onLogicError(int rc, String msg, JsonElement data) {

                    }

                    @Override
                    protected void onNetworkError(Throwable e) {

                    }

                    @Override
                    protected void onSuccess(JsonElement data) {

                    }
                });
    }

    /**
     * The Handler and Activity go to NetHandleSubscriber, which receives the response on the main
     * thread. onSuccess does nothing, so local logout happens only in the onLogicError branch.
     */
    public Subscription signOut(final Handler handler, final Activity context) {
        return authRetrofit.create(UserService.class)
                .signOut()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetHandleSubscriber(handler, context) {
                    @Override
                    protected void onSuccess(@Nullable JsonElement data) {

                    }

                    @Override
                    protected void onLogicError(int rc, String msg, JsonElement data) {
                        // When rc is 2000, the handler gets REQUEST_END, a message is shown and
                        // the local session is cleared through localLogout; the return skips the
                        // superclass handling. Any other rc falls through to super.onLogicError.
                        if (rc == 2000) {
                            handler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                            com.coder.zzq.smartshow.a.c.a("退出成功");
                            CommonUtils.INSTANCE.localLogout(context);
                            return;
                        }
                        super.onLogicError(rc, msg, data);
                    }
                });
    }

    /**
     * Same pattern as most methods here: request on io, callbacks on the main thread, and the
     * Subscription is returned so the caller can unsubscribe when the screen goes away.
     */
    public Subscription reset(String phone, Subscriber<CommonBean> subscriber) {
        return retrofit.create(UserService.class)
                .reset(phone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Subscribes internally, so the caller gets no result. Emitted values are dropped and errors
     * are only printed, which makes this fire-and-forget; uploadUserConfig relies on it.
     */
    public Subscription updateInfo(String userId, JsonObject param) {
        return retrofit.create(UserService.class)
                .updateUserinfo(userId, param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * The flag only picks bind or unBind for the same openId; threading and delivery are the same
     * for both branches.
     */
    public Subscription bind(boolean bind, String openId, Subscriber<CommonBean> subscriber) {
        Observable<CommonBean> bindResult = bind ?
                retrofit.create(UserService.class).bind(openId) :
                retrofit.create(UserService.class).unBind(openId);
        return bindResult
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Same branch-by-flag shape as bind, but for a PIN.
     */
    public Subscription bindPin(boolean bind, String pin, Subscriber<CommonBean> subscriber) {
        Observable<CommonBean> bindResult = bind ?
                retrofit.create(UserService.class).bindPin(pin) :
                retrofit.create(UserService.class).unBindPin(pin);
        return bindResult
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public Subscription migrateData(String loginName, String companyId, Subscriber<CommonBean> subscriber) {
        return retrofit.create(UserService.class)
                .migrate(loginName, companyId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public Subscription getAllAccounts(Subscriber<CommonBean> subscriber) {
        return retrofit.create(UserService.class)
                .getAllAccounts()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Fetches every account once, splits the data array into single AccountItems, keeps those
     * whose type equals the argument, and rewraps each one into its own CommonBean. The
     * subscriber's onNext runs once per match, so with types [1,2,1] and type 1 it is called
     * twice, and with no match it is never called before onCompleted.
     */
    public Subscription getLoginAccountByType(int type, Subscriber<CommonBean> subscriber) {
        return retrofit.create(UserService.class)
                .getAllAccounts()
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<CommonBean, Observable<AccountItem>>() {
                    @Override
                    public Observable<AccountItem> call(CommonBean commonBean) {
                        if (commonBean != null && commonBean.getData() != null) {
                            // The response parsing and filtering run on the io thread, because
                            // observeOn to the main thread comes after the last flatMap.
                            ArrayList<AccountItem> data = gson.fromJson(commonBean.getData(), new TypeToken<ArrayList<AccountItem>>() {
                            }.getType());
                            return Observable.from(data);
                        }
                        return null;
                    }
                })
                .filter(new Func1<AccountItem, Boolean>() {
                    @Override
                    public Boolean call(AccountItem accountItem) {
                        return accountItem != null && accountItem.getType() == type;
                    }
                })
                .flatMap(new Func1<AccountItem, Observable<CommonBean>>() {
                    @Override
                    public Observable<CommonBean> call(AccountItem accountItem) {
                        CommonBean result = new CommonBean();
                        // The gson round trip turns the typed AccountItem back into a JsonObject,
                        // so the subscriber sees the same CommonBean data shape as other calls.
                        result.setData(gson.fromJson(gson.toJson(accountItem), JsonObject.class));
                        return Observable.just(result);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * observeOn uses io, not the main thread, so the subscriber's callbacks run on a background
     * thread and any UI work inside them must be posted to the main thread.
     */
    public Subscription checkUpdate(Subscriber<CommonBean> subscriber) {
        return retrofit.create(OnlineKeyService.class)
                .getSingleKeyValue("android_update")
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(subscriber);
    }

    public Subscription getWorkday(Subscriber<CommonBean> subscriber) {
        // The process default time zone is switched to GMT+08 only while the two dates are
        // formatted, and is set back to the saved zone before the request starts.
        TimeZone previousZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08"));
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+08"));

        // The end date is computed first. The calendar still holds the current year at this point,
        // so the next line's YEAR - 1 is based on it; in year Y the range is Jan 1 of Y-1 to Dec
        // 31 of Y. Calendar.set keeps the current time of day.
        calendar.set(calendar.get(Calendar.YEAR), Calendar.DECEMBER, 31);
        String end = DateUtils.getAccountDate(calendar.getTimeInMillis());

        calendar.set(calendar.get(Calendar.YEAR) - 1, Calendar.JANUARY, 1);
        String start = DateUtils.getAccountDate(calendar.getTimeInMillis());
        TimeZone.setDefault(previousZone);

        return retrofit.create(WorkDayService.class)
                .getWorkday(start, end)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Typed Subscriber<String>, so the raw body goes through StringFactory instead of Gson.
     */
    public Subscription ctripBizLogin(HashMap<String, String> params, Subscriber<String> subscriber) {
        return retrofit.create(BookingService.class)
                .ctripBizLogin(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public Subscription ctripLogin(HashMap<String, String> params, Subscriber<String> subscriber) {
        return retrofit.create(BookingService.class)
                .ctripLogin(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * newBuilder derives a client that keeps the shared interceptors and connection pool and adds
     * a network-level FileInterceptor that reports progress to listener. enqueue runs
     * asynchronously, so the callbacks run on an OkHttp worker thread, not the main thread.
     */
    public void downloadApk(String url, FileResponseBody.ProgressListener listener) {
        client.newBuilder()
                .addNetworkInterceptor(new FileInterceptor(listener))
                .build()
                .newCall(new Request.Builder().url(url)
                        .header("contentType", "Content-Type: application/vnd.android.package-archive").build())
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Passes the body stream straight to FileUtils.saveApk. A failed
                        // connection only prints the stack trace and the listener gets no failure
                        // signal.
                        FileUtils.saveApk(response.body().byteStream());
                    }
                });
    }

    /**
     * Same progress-reporting client as downloadApk, but the caller's Callback receives the
     * Response on an OkHttp worker thread and is responsible for reading and closing the body.
     */
    public void downloadLoc(String url, FileResponseBody.ProgressListener listener, Callback callback) {
        client.newBuilder()
                .addNetworkInterceptor(new FileInterceptor(listener))
                .build()
                .newCall(new Request.Builder().url(url)
                        .header("contentType", "Content-Type: application/json").build())
                .enqueue(callback);
    }

    /**
     * The body always carries isPhone true, with the business type and order id as applyId. sgId
     * goes as a separate path or query argument.
     */
    public Subscription sgglLogin(String sgId, int type, String orderId, Subscriber<CommonBean> subscriber) {
        JsonObject param = new JsonObject();
        param.addProperty("businessType", type);
        param.addProperty("applyId", orderId);
        param.addProperty("isPhone", true);
        return retrofit.create(BookingService.class)
                .sgglLogin(sgId, param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Only the user id is sent; the result arrives on the main thread like the other login calls.
     */
    public Subscription szzcLogin(String userId, Subscriber<CommonBean> subscriber) {
        return retrofit.create(BookingService.class)
                .szzcLogin(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * The caller builds the whole body, and the Subscriber<String> gets the raw text through
     * StringFactory.
     */
    public Subscription zhxLogin(JsonObject param, Subscriber<String> subscriber) {
        return retrofit.create(BookingService.class)
                .zhxLogin(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Builds the same three-field body as sgglLogin and only calls a different BookingService
     * endpoint.
     */
    public Subscription xltkjLogin(String sgId, int type, String orderId, Subscriber<CommonBean> subscriber) {
        JsonObject param = new JsonObject();
        param.addProperty("businessType", type);
        param.addProperty("applyId", orderId);
        param.addProperty("isPhone", true);
        return retrofit.create(BookingService.class)
                .xltkjLogin(sgId, param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }
    //endregion

    //region company
    public Subscription searchProject(String companyId, String key, int page, Subscriber<CommonBean> subscriber) {
        // The keyword search sends the same true flag as getProjects, plus a page number.
        return retrofit.create(ProjectService.class)
                .getProjectByKey(companyId, key, true, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * The page number and the true flag are passed through unchanged.
     */
    public Subscription getProjects(int page, String companyId, Subscriber<CommonBean> subscriber) {
        return retrofit.create(ProjectService.class)
                .getProjects(companyId, true, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * The caller builds the whole join body.
     */
    public Subscription joinCompany(String companyId, JsonObject param, Subscriber<CommonBean> subscriber) {
        return retrofit.create(CompanyService.class)
                .joinCompany(companyId, param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public Subscription getCompanies(Subscriber<CommonBean> subscriber) {
        return retrofit.create(CompanyService.class)
                .getCompanyInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public Subscription getCompany(String companyId, Subscriber<CommonBean> subscriber) {
        return retrofit.create(CompanyService.class)
                .getCompany(companyId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public Subscription companyContact(String companyId, Subscriber<CommonBean> subscriber) {
        return retrofit.create(CompanyService.class)
                .companyContact(companyId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public Subscription getCompanyContract(String companyId, Subscriber<CommonBean> subscriber) {
        return retrofit.create(CompanyService.class)
                .companyContract(companyId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public Subscription getPayAccount(String companyId, Subscriber<CommonBean> subscriber) {
        return retrofit.create(CompanyService.class)
                .getPayAccounts(companyId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * The project ids are joined as "p1, p2" by stripping the brackets from Arrays.toString.
     * Passing no ids gives "[]" and sends an empty string.
     */
    public Subscription getProjectsById(Subscriber<CommonBean> subscriber, String companyId, String... projects) {
        String format = Arrays.toString(projects);
        return retrofit.create(ProjectService.class)
                .getProjectByCompanyIdAndProjectId(companyId, format.substring(1, format.length() - 1))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * The filter body comes from the caller and is sent as is.
     */
    public Subscription getStaffs(String companyId, JsonObject param, Subscriber<CommonBean> subscriber) {
        return retrofit.create(StaffService.class)
                .getStaffs(companyId, param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Always sends true as the second argument alongside the caller's body.
     */
    public Subscription updateStaff(String companyId, JsonObject param, Subscriber<CommonBean> subscriber) {
        return retrofit.create(StaffService.class)
                .update(companyId, true, param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * The request flag is passed through to the join endpoint.
     */
    public Subscription join(String companyId, boolean request, Subscriber<CommonBean> subscriber) {
        return retrofit.create(StaffService.class)
                .join(companyId, request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public Subscription getTravellers(Subscriber<CommonBean> subscriber) {
        return retrofit.create(TravellerService.class)
                .getTravellers()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Deletes a single traveller by id; it does not use the batch helpers.
     */
    public Subscription deleteTraveller(String travellerId, Subscriber<CommonBean> subscriber) {
        return retrofit.create(TravellerService.class)
                .delete(travellerId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Takes no arguments and returns the account types in CommonBean data.
     */
    public Subscription accountsType(Subscriber<CommonBean> subscriber) {
        return retrofit.create(AccountService.class)
                .accountsType()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }
    //endregion

    //region kv
    public Subscription onlineKeyValue(String key, Subscriber<CommonBean> subscriber) {
        // unsubscribeOn(io) makes unsubscribe work run on io rather than on whichever thread calls
        // unsubscribe, such as the main thread.
        return retrofit.create(OnlineKeyService.class)
                .getSingleKeyValue(key)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public Subscription onlineKeyValues(Subscriber<CommonBean> subscriber) {
        // Same scheduling as onlineKeyValue but fetches every key at once.
        return retrofit.create(OnlineKeyService.class)
                .getKeyValue()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }
    //endregion

    //region booking
    public Subscription searchCTrip(ArrayList<Company> companies, Subscriber<CommonBean> subscriber) {
        // current is read once, so every company in the batch uses the same window: from current
        // minus 1209600000 ms (14 × 86,400,000 ms) to current. Each company becomes its own
        // request, and flatMap merges them, so the subscriber gets one onNext per company in
        // whatever order responses arrive. An empty list completes with no requests.
        final long current = System.currentTimeMillis();
        return Observable.<ArrayList<Company>>just(companies)
                .flatMap(new Func1<ArrayList<Company>, Observable<Company>>() {
                    @Override
                    public Observable<Company> call(ArrayList<Company> waits) {
                        return Observable.from(waits);
                    }
                })
                .flatMap(new Func1<Company, Observable<CommonBean>>() {
                    @Override
                    public Observable<CommonBean> call(Company company) {
                        // search the last two weeks
                        return retrofit.create(OrderService.class)
                                .searchCTrip(DateUtils.getNidingFormat(current - 1209600000L),
                                        DateUtils.getNidingFormat(current), company.getCompanyId())
                                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(subscriber);
    }

    /**
     * Observes on io, so the subscriber runs on a background thread.
     */
    public Subscription ctripBizCallback(String orderId, Subscriber<CommonBean> subscriber) {
        return retrofit.create(BookingService.class)
                .bizCallback(orderId)

                .subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .subscribe(subscriber);
    }

    /**
     * Refreshes a single order by id, with the result on the main thread.
     */
    public Subscription refreshCtrip(String orderId, Subscriber<CommonBean> subscriber) {
        return retrofit.create(BookingService.class)
                .refresh(orderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Like ctripBizCallback, results stay on io, so the subscriber must not touch views directly.
     */
    public Subscription cTripCallback(String url, Subscriber<CommonBean> subscriber) {
        return retrofit.create(BookingService.class)
                .callback(url)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(subscriber);
    }

    /**
     * Sends one order by id; the result arrives on the main thread.
     */
    public Subscription sendToPartner(String orderId, Subscriber<CommonBean> subscriber) {
        return retrofit.create(BookingService.class)
                .send(orderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public Subscription orderList(boolean withoutHotel, boolean stopLoad, int page, byte source, Subscriber<CommonBean> subscriber) {
        // withoutHotel picks the unlinked-order endpoint, stopLoad becomes 1 or 0, and each page
        // holds COMMON_SIZE items. For example page 2 with stopLoad true asks for page 2, flag 1
        // and size 30 from the chosen endpoint.
        Observable<CommonBean> booking = withoutHotel ? retrofit.create(OrderService.class).getUnlinkedOrderWithSource(source, stopLoad ? 1 : 0, page, COMMON_SIZE) : retrofit.create(OrderService.class).getOrderWithSource(source, stopLoad ? 1 : 0, page, COMMON_SIZE);
        return booking
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public Subscription orderInfo(String orderId, Subscriber<CommonBean> subscriber) {
        // Looks up one order by id.
        return retrofit.create(OrderService.class)
                .orderInfo(orderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public Subscription scanCompanyCarQRCode(String applyId, JsonObject param, Subscriber<CommonBean> subscriber) {
        // The apply id and caller body go to createCompanyCarOrder, so one scan creates one order.
        return retrofit.create(OrderService.class)
                .createCompanyCarOrder(applyId, param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }
    //endregion

    //region approval
    public Subscription sendApproval(boolean auto, String applyId, JsonArray targets, Subscriber<CommonBean> subscriber) {
        // In auto mode targetList is left out and only documentId is sent. Otherwise the caller's
        // targets array is attached as is, including when it is null.
        JsonObject param = new JsonObject();
        param.addProperty("documentId", applyId);
        if (!auto)
            param.add("targetList", targets);
        return retrofit.create(ApprovalService.class)
                .submit(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public Subscription approvalNew(boolean pass, String reason, String approvalId, Subscriber<CommonBean> subscriber) {
        JsonObject param = new JsonObject();
        // pass maps to state 1 and reject to state 2. content is sent only when reason is neither
        // null nor empty, because TextUtils.isEmpty covers both.
        param.addProperty("state", pass ? 1 : 2);
        if (!TextUtils.isEmpty(reason)) {
            param.addProperty("content", reason);
        }
        return retrofit.create(ApprovalService.class)
                .apply(approvalId, param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public Subscription operatorExpenseApprovalNew(String companyId, String approvalId, HashMap<String, Object> params,
                                                   Subscriber<CommonBean> subscriber) {
        // Goes to platformRetrofit, so it uses the platform host while still running through the
        // shared client's interceptors.
        return platformRetrofit.create(ReimburseService.class)
                .operatorExpense(companyId, approvalId, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public Subscription operatorApplyApprovalNew(String companyId, String approvalId, HashMap<String, Object> params,
                                                 Subscriber<CommonBean> subscriber) {
        // Same platform-host pattern as the expense approval; the params map goes through
        // unchanged.
        return platformRetrofit.create(ApplyForService.class)
                .operatorApply(companyId, approvalId, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public Subscription submitApprovalNew(String companyId, String approvalId,
                                          Subscriber<CommonBean> subscriber) {
        // No body is built; only the company and approval ids are sent.
        return platformRetrofit.create(ApprovalService.class)
                .submitNew(companyId, approvalId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public Subscription rollBackApprovalNew(String companyId, String approvalId, String recipientId,
                                            Subscriber<CommonBean> subscriber) {
        // The recipient id decides which step the approval returns to and is passed through
        // unchanged.
        return platformRetrofit.create(ApprovalService.class)
                .rollBackNew(companyId, approvalId, recipientId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }
    //endregion

    //region apply
    public Subscription getApply(String applyId, Subscriber<CommonBean> subscriber) {
        // Fetches one apply record by id from the main host.
        return retrofit.create(ApplyForService.class)
                .getByApplyId(applyId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public Subscription applyList(String companyId, int page, String projectId, Subscriber<CommonBean> subscriber) {
        // Sends COMMON_SIZE as the page size and projectId as an extra filter.
        return retrofit.create(ApplyForService.class)
                .getList(companyId, page, COMMON_SIZE, projectId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public Subscription uploadApplyAttachment(String applyId, List<MultipartBody.Part> parts, Subscriber<CommonBean> subscriber) {
        // The caller prepares the multipart parts; this method only schedules the upload.
        return retrofit.create(ApplyForService.class)
                .uploadAttachment(applyId, parts)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public Subscription deleteApplyAttachment(String applyId, JsonObject param, Subscriber<CommonBean> subscriber) {
        // The caller's body says which attachments to delete for the apply.
        return retrofit.create(ApplyForService.class)
                .deleteAttachment(applyId, param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public Subscription applyEmail(Subscriber<CommonBean> subscriber, String applyId, String... emails) {
        // The addresses are joined as "a, b" by stripping the brackets from Arrays.toString. Zero
        // addresses send an empty string.
        String s = Arrays.toString(emails);
        return retrofit.create(ApplyForService.class)
                .email(applyId, s.substring(1, s.length() - 1))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }
    //endregion

    //region expense
    public Subscription getExpenseCheckList(String applyId, boolean sendMail, int scatter, int batch,
                                            Subscriber<CommonBean> subscriber) {
        // The two flags and two counts are passed through unchanged to the check-list endpoint.
        return retrofit.create(ReimburseService.class)
                .getExpenseCheckList(applyId, sendMail, scatter, batch)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public Subscription scanExpense(String url, Subscriber<CommonBean> subscriber) {
        // The scanned url is sent as is to the scan endpoint.
        return retrofit.create(ReimburseService.class)
                .scan(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public Subscription expenseList(String companyId, String projectId, int page, Subscriber<CommonBean> subscriber) {
        // Page size is COMMON_SIZE, like applyList.
        return retrofit.create(ReimburseService.class)
                .getExpenseList(companyId, projectId, page, COMMON_SIZE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public Subscription uploadExpenseAttachment(String applyId, List<MultipartBody.Part> parts, Subscriber<CommonBean> subscriber) {
        // Same multipart pattern as uploadApplyAttachment but against ReimburseService.
        return retrofit.create(ReimburseService.class)
                .uploadAttachment(applyId, parts)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public Subscription deleteExpenseAttachment(String id, JsonObject param, Subscriber<CommonBean> subscriber) {
        // The id and body pick which expense attachments to delete.
        return retrofit.create(ReimburseService.class)
                .deleteAttachment(id, param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public Subscription expenseEmail(Subscriber<CommonBean> subscriber, boolean needUploadReimburse,
                                     final Reimburse reimburse, String... emails) {
        String s = Arrays.toString(emails);
        Observable<CommonBean> sender;
        // When the stored hasMoreInvoice flag differs from needUploadReimburse, the local
        // Reimburse is changed at once, before any request runs. The update is then sent, and the
        // email goes out only after the update emits. For example a stored false with need true
        // sets it to true, updates, then emails. If the flags already match, only the email is
        // sent.
        if (reimburse.isHasMoreInvoice() != needUploadReimburse) {
            reimburse.setHasMoreInvoice(needUploadReimburse);
            sender = retrofit.create(ReimburseService.class).update(reimburse, reimburse.getReimburseId())
                    .flatMap(new Func1<CommonBean, Observable<CommonBean>>() {
                        @Override
                        public Observable<CommonBean> call(CommonBean bean) {
                            return retrofit.create(ReimburseService.class)
                                    .email(reimburse.getReimburseId(),
                                            s.substring(1, s.length() - 1));
                        }
                    });
        } else {
            sender = retrofit.create(ReimburseService.class)
                    .email(reimburse.getReimburseId(),
                            s.substring(1, s.length() - 1));
        }
        return sender
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public Subscription emaillAll(Subscriber<CommonBean> subscriber, boolean needUploadReimburse,
                                  final Reimburse reimburse, String... emails) {
        String s = Arrays.toString(emails);
        Observable<CommonBean> sender;
        // Same update-then-email rule as expenseEmail, with a second flatMap that emails the
        // linked apply after the expense email emits, so up to three requests run one after
        // another. An error at any step stops the chain and reaches the subscriber's onError.
        if (reimburse.isHasMoreInvoice() != needUploadReimburse) {
            reimburse.setHasMoreInvoice(needUploadReimburse);
            sender = retrofit.create(ReimburseService.class).update(reimburse, reimburse.getReimburseId())
                    .flatMap(new Func1<CommonBean, Observable<CommonBean>>() {
                        @Override
                        public Observable<CommonBean> call(CommonBean bean) {
                            return retrofit.create(ReimburseService.class)
                                    .email(reimburse.getReimburseId(),
                                            s.substring(1, s.length() - 1));
                        }
                    })
                    .flatMap(new Func1<CommonBean, Observable<CommonBean>>() {
                        @Override
                        public Observable<CommonBean> call(CommonBean bean) {
                            return retrofit.create(ApplyForService.class)
                                    .email(reimburse.getApplyId(), s.substring(1, s.length() - 1));
                        }
                    });
        } else {
            // With the flag unchanged, the update is skipped but the expense email still comes
            // before the apply email.
            sender = retrofit.create(ReimburseService.class)
                    .email(reimburse.getReimburseId(),
                            s.substring(1, s.length() - 1))
                    .flatMap(new Func1<CommonBean, Observable<CommonBean>>() {
                        @Override
                        public Observable<CommonBean> call(CommonBean bean) {
                            return retrofit.create(ApplyForService.class)
                                    .email(reimburse.getApplyId(), s.substring(1, s.length() - 1));
                        }
                    });
        }
        return sender
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }
    //endregion

    //region thirdPart
    public Subscription checkInvoice(final JsonObject param, Subscriber<JsonObject> subscriber) {
        // A fresh token is fetched first, and its "token" element is copied into the caller's
        // param object. The caller's JsonObject is therefore changed. Both requests run on io
        // because subscribeOn applies to the whole chain.
        return retrofit.create(ThirdPartService.class)
                .getToken()
                .flatMap(new Func1<JsonObject, Observable<JsonObject>>() {
                    @Override
                    public Observable<JsonObject> call(JsonObject jsonObject) {
                        param.add("token", jsonObject.get("token"));
                        return retrofit.create(ThirdPartService.class).checkInvoice(param);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public Subscription queryInvoice(JsonObject jsonObject, Subscriber<JsonObject> subscriber) {
        // Sends fixed identifier strings with the caller's body; no token is fetched first.
        return retrofit.create(ThirdPartService.class)
                .checkInvoice("fpyz.api", "queryFp", jsonObject)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public Subscription queryInvoiceList(Subscriber<JsonObject> subscriber) {
        // Sends the same fixed identifier with an empty JSON object string as the payload.
        return retrofit.create(ThirdPartService.class)
                .getInvoiceList("fpyz.api", "getSimpleDataModel", "{}")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public Subscription checkInvoiceQR(final String qrCode, Subscriber<JsonObject> subscriber) {
        return retrofit.create(ThirdPartService.class)
                .getToken()
                .flatMap(new Func1<JsonObject, Observable<JsonObject>>() {
                    @Override
                    public Observable<JsonObject> call(JsonObject jsonObject) {
                        // Unlike checkInvoice, the scan string is added to the token response
                        // object itself, and that object becomes the request body, so all fields
                        // of the token response are sent along.
                        jsonObject.addProperty("scanStr", qrCode);
                        return retrofit.create(ThirdPartService.class).checkInvoiceQR(jsonObject);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public Subscription checkInvoiceByOCR(final Map<String, Object> parameter, Subscriber<JsonObject> subscriber) {
        return retrofit.create(ThirdPartService.class)
                .getToken()
                .flatMap(new Func1<JsonObject, Observable<JsonObject>>() {
                    @Override
                    public Observable<JsonObject> call(JsonObject jsonObject) {
                        // The token is stored in the caller's map as a JsonElement, not a String,
                        // so the map is changed and its token value keeps the Gson element type.
                        parameter.put("token", jsonObject.get("token"));
                        return retrofit.create(ThirdPartService.class)
                                .checkImagByOCR(parameter);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    //endregion

    //region zte
    public Subscription searchZteFlights(Map params, Subscriber subscriber) {
        // Uses platformRetrofit and a raw Subscriber. The response type is not checked at compile
        // time, so the caller must expect whatever BookingService declares.
        return platformRetrofit.create(BookingService.class)
                .searchZteFlights(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public Subscription searchZteCabins(Map params, Subscriber subscriber) {
        // Same platform-host pattern; params goes through unchanged.
        return platformRetrofit.create(BookingService.class)
                .searchZteCabins(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public Subscription validateZtePrice(Map params, Subscriber subscriber) {
        // Price validation uses the same raw-typed subscription as the flight search.
        return platformRetrofit.create(BookingService.class)
                .validateZtePrice(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public Subscription submitZteOrder(JsonObject params, Subscriber subscriber) {
        // Takes a JsonObject body instead of a Map; otherwise the same as the other platform
        // booking calls.
        return platformRetrofit.create(BookingService.class)
                .submitZteOrder(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public Subscription validateZteRefund(Map params, Subscriber subscriber) {
        // The refund check runs before submitZteRefund in the same raw-typed style.
        return platformRetrofit.create(BookingService.class)
                .validateZteRefund(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public Subscription submitZteRefund(Map params, Subscriber subscriber) {
        // Submits the refund with the caller's params unchanged.
        return platformRetrofit.create(BookingService.class)
                .submitZteRefund(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public Subscription searchZteSingChanges(Map params, Subscriber subscriber) {
        // Searches changes on the platform host.
        return platformRetrofit.create(BookingService.class)
                .searchZteSingChanges(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public Subscription searchZteSingChangeCarbins(Map params, Subscriber subscriber) {
        // Cabin search for a change, same pattern.
        return platformRetrofit.create(BookingService.class)
                .searchZteSingChangeCarbins(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public Subscription validateZteSingChange(Map params, Subscriber subscriber) {
        // Validates a change before submitZteSingChange.
        return platformRetrofit.create(BookingService.class)
                .validateZteSingChange(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public Subscription submitZteSingChange(Map params, Subscriber subscriber) {
        // Submits the change; the result goes to the raw subscriber on the main thread.
        return platformRetrofit.create(BookingService.class)
                .submitZteSingChange(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    //用于更新用户信息的配置
    public void uploadUserConfig() {
        // Does nothing when no user info is stored. Otherwise it builds a body from local
        // preferences and sends it through updateInfo, which ignores the result.
        UserInfo userinfo = PreferenceUtils.getInstance(CustomApplication.instance).getUserinfo();
        if (userinfo != null) {
            JsonObject param = new JsonObject();
            param.addProperty("nickname", userinfo.getNickname());
            // The stored appConfig is reused, so keys this method does not set are sent back
            // unchanged. The keys below are overwritten on that same object.
            JsonObject appConfig = userinfo.getAppConfig();
            if (appConfig == null) {
                appConfig = new JsonObject();
            }
            // companyId is written only when a current company exists. Without one, any companyId
            // already in the stored appConfig is sent unchanged.
            if (PreferenceUtils.getInstance(CustomApplication.instance).getCurrentCompany() != null) {
                appConfig.addProperty("companyId", PreferenceUtils.getInstance(CustomApplication.instance).getCurrentCompanyId());
            }
            int accountMode = PreferenceUtils.getInstance(CustomApplication.instance).getAccountMode();
            // local modes 0 and 1 are swapped for the server's filter type
            appConfig.addProperty("accountFilterType", accountMode == 0 ? 1 : (accountMode == 1 ? 0 : accountMode));
            // Only mode 3 sends a date range. For example mode 0 sends filter type 1, mode 1 sends
            // 0, mode 2 sends 2, and mode 3 sends 3 plus start and end. The formatted dates are
            // parsed with Long.valueOf, so a non-numeric result throws NumberFormatException.
            if (accountMode == 3) {
                appConfig.addProperty("accountFilterStartTime", Long.valueOf(DateUtils.getNidingFormat(PreferenceUtils.getInstance(CustomApplication.instance).getAccountStart())));
                appConfig.addProperty("accountFilterEndDate", Long.valueOf(DateUtils.getNidingFormat(PreferenceUtils.getInstance(CustomApplication.instance).getAccountEnd())));
            }
            // The source filter boolean becomes 1 or 0, while the other filter and push switches
            // below are sent as JSON booleans.
            appConfig.addProperty("orderSource", PreferenceUtils.getInstance(CustomApplication.instance).isOrderFilerSource() ? 1 : 0);
            appConfig.addProperty("orderIsNoAccount", PreferenceUtils.getInstance(CustomApplication.instance).isOrderFilter());
            appConfig.addProperty("reviewIsHistory", PreferenceUtils.getInstance(CustomApplication.instance).isCheckFilter());
            appConfig.addProperty("pushSwitch", PreferenceUtils.getInstance(CustomApplication.instance).pushEnable());
            appConfig.addProperty("pushSoundSwitch", PreferenceUtils.getInstance(CustomApplication.instance).messageEnable());

            // A new smsNotify object is built each time and replaces any existing one in
            // appConfig, so only these two keys remain under it.
            JsonObject smsNotify = new JsonObject();
            smsNotify.addProperty("applyfor_submit", PreferenceUtils.getInstance(CustomApplication.instance).getCustomBoolean("setting_sms_apply"));
            smsNotify.addProperty("reimburse_submit", PreferenceUtils.getInstance(CustomApplication.instance).getCustomBoolean("setting_sms_expense"));
            appConfig.add("smsNotify", smsNotify);

            param.add("appConfig", appConfig);
            // Sent as fire-and-forget, so a failed upload leaves the server config unchanged and
            // the failure is only printed.
            updateInfo(userinfo.getUserId(), param);
        }
    }
    //endregion

    //region datareceipts
    public Retrofit getReceiptsRetrofit() {
        // Lets other code create its own services on the receipts host. It returns the shared
        // instance, so those services use the same client and interceptors.
        return receiptsRetrofit;
    }

    public Retrofit getPlatformRetrofit() {
        // Returns the same platform instance the approval and booking methods use.
        return platformRetrofit;
    }

    public Retrofit getHotelPlatformRetrofit() {
        // The only access to the hotel instance, which is the one configured with
        // NullOnEmptyConverterFactory.
        return hotelPlatformRetrofit;
    }

    public Retrofit getRetrofit() {
        // Exposes the main instance so other code can create services not wrapped by this class.
        return retrofit;
    }

    //endregion
}
