/*
 * Singleton front end for an end-to-end encryption feature. It gates setup behind an on/off switch
 * and runs a two-step asynchronous setup. It also offers encrypt and decrypt helpers that hand
 * back the input unchanged whenever setup has not completed. Any init overload validates its
 * input, stores the application context, hands the api list and parameters to ApiData and restarts
 * the file proxy service. It then fetches key info with the hashed share key, loads the meta keys
 * and caches them, and fetches meta info to load the encrypted-field descriptions. Only then is
 * E2eeBox marked inited, queued decryptions dispatched and the listener told of success. The
 * switch (openE2ee or setE2eeSwitch) must be on before init, or init fails at once.
 */
package com.cv.media.m.e2ee;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.cv.media.m.e2ee.api.exception.ApiException;
import com.cv.media.m.e2ee.api.exception.E2eeFeatureClosedException;
import com.cv.media.m.e2ee.api.exception.GetKeyInfoFailException;
import com.cv.media.m.e2ee.api.exception.ParamsHasNullExceptipn;
import com.cv.media.m.e2ee.api.exception.UninitedException;
import com.cv.media.m.e2ee.api.model.ApiKeyInfoResponse;
import com.cv.media.m.e2ee.api.model.ApiMetaInfoResponse;
import com.cv.media.m.e2ee.api.model.ApiResultWrapResponse;
import com.cv.media.m.e2ee.encFieldInfo.model.ApiEncFieldInfo;
import com.cv.media.m.e2ee.listener.CleanListener;
import com.cv.media.m.e2ee.listener.InitListener;
import com.cv.media.m.e2ee.metakey.MetaKeyBox;
import com.cv.media.m.e2ee.metakey.model.EncMetaKey;
import com.cv.media.m.e2ee.metakey.model.MetaKey;
import com.cv.media.m.e2ee.params.RequestParams;
import com.cv.media.m.e2ee.proxy.ProxyFileService;
import com.cv.media.m.e2ee.server.ApiServer;
import com.cv.media.m.e2ee.tool.SHATool;
import com.cv.media.m.e2ee.utils.RxUtils;
import com.cv.media.m.e2ee.utils.ShareKeyUtils;
import com.cv.media.m.e2ee.utils.TagUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class E2eeApiBox {
    private static final String TAG = TagUtils.getTag(E2eeApiBox.class.getSimpleName());
    private static volatile E2eeApiBox instance;
    /**
     * Business-type codes compared against MetaKey.getBusinessType(): 0 selects the key used by
     * encryptString, 3 the one returned by getStreamingKey.
     */
    private static final int BUSINESS_METAKEY = 0;
    private static final int BUSINESS_STREAMINGKEY = 3;

    private Context applicationContext;
    private String shareKey;
    /**
     * Decryptions requested before setup finishes; every add and the drain in runTask happen under
     * this object's monitor.
     */
    private List<Runnable> tasks = new ArrayList<>();
    /**
     * Starts false, so every init overload fails with E2eeFeatureClosedException until openE2ee or
     * setE2eeSwitch(true) runs.
     */
    private boolean isE2eeOpen;
    /**
     * Snapshot of MetaKeyBox taken after a successful key-info response; null until then, which
     * makes every business-type lookup return null.
     */
    private List<MetaKey> e2eeMetaKeys;
    /**
     * Set only by setE2eeSwitch, so calling closeE2ee directly does not make
     * decryptStringBeforeInit pass data through.
     */
    private boolean hasSetE2eeSwitch;

    private E2eeApiBox() {
    }

    /**
     * Double-checked locking; the volatile field lets other threads see the instance only once it
     * is fully constructed.
     */
    public static E2eeApiBox get() {
        if (instance == null) {
            synchronized (E2eeApiBox.class) {
                if (instance == null) {
                    instance = new E2eeApiBox();
                }
            }
        }
        return instance;
    }

    /**
     * The share key is sent only as its SHA-256 hash; both subscribe and observe use the io
     * scheduler, so this callback and the listener calls it triggers run off the main thread.
     */
    private void initShareKey(String shareKey, InitListener initListener) {
        ApiServer.getInstance().getKeyInfo(SHATool.getSHA256StrJava(shareKey))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Action1<ApiKeyInfoResponse>() {
                    @Override
                    public void call(ApiKeyInfoResponse response) {
                        // A missing response or result is reported as GetKeyInfoFailException; an
                        // empty key list is not rejected and continues to the meta-info step.
                        if (response == null || response.getResult() == null) {
                            onInitFail(initListener, new GetKeyInfoFailException("getKeyInfo response is null"));
                            return;
                        }
                        List<EncMetaKey> encMetaKeys = response.getResult().getEncMetaKeys();
                        if (encMetaKeys == null) {
                            onInitFail(initListener, new GetKeyInfoFailException("return encMetaKeys is null"));
                            return;
                        }
                        // The keys must be loaded into E2eeBox before MetaKeyBox is read, or the
                        // cached snapshot would not reflect this response.
                        E2eeBox.getInstance().initMetaKeys(shareKey, encMetaKeys);

                        e2eeMetaKeys = MetaKeyBox.getInstance().getMetaKeys();

                        // The second request is chained here, so setup succeeds only when both the
                        // key-info and meta-info calls succeed.
                        getMetaInfo(initListener);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.i(TAG, "throwable:" + throwable);
                        // A Toast must be shown on the main thread. It appears only for an
                        // ApiException while a non-empty share key was given; every failure still
                        // reaches the listener below.
                        RxUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (throwable != null
                                        && throwable instanceof ApiException
                                        && !TextUtils.isEmpty(shareKey)) {
                                    Toast.makeText(applicationContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        onInitFail(initListener, throwable);
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * The second setup step; it completes setup only when the response carries a non-null
     * field-info JSON string.
     */
    private void getMetaInfo(InitListener initListener) {
        ApiServer.getInstance().getMetaInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Action1<ApiMetaInfoResponse>() {
                    @Override
                    public void call(ApiMetaInfoResponse response) {
                        if (response == null || response.getResult() == null) {
                            onInitFail(initListener, new GetKeyInfoFailException("getMetaInfo response is null"));
                            return;
                        }
                        String apiEncFieldInfo = response.getResult().getApiEncFieldInfo();
                        if (apiEncFieldInfo == null) {
                            onInitFail(initListener, new GetKeyInfoFailException("return apiEncFieldInfo is null"));
                            return;
                        }
                        // The field list arrives as a JSON string nested inside the response and
                        // is parsed here into typed ApiEncFieldInfo entries.
                        List<ApiEncFieldInfo> encFieldInfos = new Gson().fromJson(apiEncFieldInfo, new TypeToken<List<ApiEncFieldInfo>>() {
                        }.getType());
                        E2eeBox.getInstance().initApiEncFieldInfo(encFieldInfos);

                        // Marked inited before the queue is drained. A caller that already saw
                        // "not inited" added its task under the lock that runTask waits for, so
                        // that task is drained. A caller checking after this line decrypts
                        // directly.
                        E2eeBox.getInstance().setInited(true);

                        runTask();

                        // Success is reported after queued tasks are dispatched, not after they
                        // finish.
                        initListener.onInitSuccess();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onInitFail(initListener, throwable);
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Substitutes UninitedException when no cause is given, so the listener always receives a
     * throwable; initListener must be non-null.
     */
    private void onInitFail(InitListener initListener, Throwable throwable) {
        if (throwable != null) {
            initListener.onInitFail(throwable);
        } else {
            initListener.onInitFail(new UninitedException("init failed!"));
        }
    }

    /**
     * Hands each queued task to an IO thread and then empties the list, so a task is dispatched at
     * most once; it shares the monitor with decryptStringBeforeInit's block.
     */
    private synchronized void runTask() {
        try {
            if (null != tasks) {
                for (Runnable task : tasks) {
                    RxUtils.runOnIOThread(task);
                }
                tasks.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<MetaKey> getE2eeMetaKeys() {
        return e2eeMetaKeys;
    }

    /**
     * Returns the raw bytes of the business-type 3 key, or null when keys are not loaded, no such
     * key exists or its bytes are null.
     */
    public byte[] getStreamingKey() {
        MetaKey metaKey = getMetaKeyByBusinessType(BUSINESS_STREAMINGKEY);
        if (metaKey != null && metaKey.getMetaKey() != null) {
            return metaKey.getMetaKey();
        } else {
            return null;
        }
    }

    /**
     * Linear scan that returns the first match, so with duplicate business types the earliest
     * entry in the list wins.
     */
    public MetaKey getMetaKeyByBusinessType(int businessType) {
        if (e2eeMetaKeys != null && !e2eeMetaKeys.isEmpty()) {
            for (MetaKey metaKey : e2eeMetaKeys) {
                if (metaKey.getBusinessType() == businessType) {
                    return metaKey;
                }
            }
        }
        return null;
    }

    /**
     * Clears the inited flag and then drains the queue, so callers waiting in
     * decryptStringBeforeInit still get their callback, now decrypted while E2eeBox reports not
     * inited.
     */
    public void closeE2ee() {
        isE2eeOpen = false;
        E2eeBox.getInstance().setInited(false);
        runTask();
        ProxyFileService.getInstance().stopService();
    }

    /**
     * Records that the switch was set explicitly, which lets decryptStringBeforeInit skip
     * decryption when it is off.
     */
    public void setE2eeSwitch(boolean open) {
        hasSetE2eeSwitch = true;
        if (open) {
            openE2ee();
        } else {
            closeE2ee();
        }
    }

    public void openE2ee() {
        isE2eeOpen = true;
    }

    public boolean isE2eeOpen() {
        return isE2eeOpen;
    }

    /**
     * The switch is checked before the arguments, so with the feature off even null arguments
     * report E2eeFeatureClosedException.
     */
    public void init(@NonNull Context context,
                     @NonNull List<String> apis,
                     @NonNull RequestParams params,
                     String shareKey,
                     InitListener initListener) {
        if (!isE2eeOpen) {
            onInitFail(initListener, new E2eeFeatureClosedException());
            return;
        }

        if (context == null
                || apis == null
                || apis.isEmpty()
                || params == null) {
            onInitFail(initListener, new ParamsHasNullExceptipn());
            return;
        }
        // Keeps the application context, which outlives the caller's context and is used later for
        // Toasts.
        this.applicationContext = context.getApplicationContext();

        ApiData.getInstance().setData(apis, params.getParameters());

        // The proxy service is restarted before the key fetch and independently of its outcome.
        initFileProxyService();

        initShareKey(shareKey, initListener);
    }

    /**
     * Rejects a null or empty api before wrapping it in a one-element list; the list overload then
     * checks the switch and the remaining arguments.
     */
    public void init(@NonNull Context context,
                     @NonNull String api,
                     @NonNull RequestParams params,
                     String shareKey,
                     InitListener initListener) {
        if (TextUtils.isEmpty(api)) {
            onInitFail(initListener, new ParamsHasNullExceptipn());
            return;
        }

        List<String> apis = new ArrayList<>();
        apis.add(api);

        init(context, apis, params, shareKey, initListener);
    }

    /**
     * Unlike the RequestParams overload, params is not checked here and is passed to ApiData as
     * given, null included.
     */
    public void init(@NonNull Context context,
                     @NonNull List<String> apis,
                     Map<String, Object> params,
                     String shareKey,
                     InitListener initListener) {
        if (!isE2eeOpen) {
            onInitFail(initListener, new E2eeFeatureClosedException());
            return;
        }

        if (context == null
                || apis == null
                || apis.isEmpty()) {
            onInitFail(initListener, new ParamsHasNullExceptipn());
            return;
        }
        this.applicationContext = context.getApplicationContext();

        ApiData.getInstance().setData(apis, params);

        initFileProxyService();

        initShareKey(shareKey, initListener);
    }

    public void init(@NonNull Context context,
                     @NonNull String api,
                     Map<String, Object> params,
                     String shareKey,
                     InitListener initListener) {
        if (TextUtils.isEmpty(api)) {
            onInitFail(initListener, new ParamsHasNullExceptipn());
            return;
        }

        List<String> apis = new ArrayList<>();
        apis.add(api);

        init(context, apis, params, shareKey, initListener);
    }

    /**
     * Same flow as the other list overloads, with the parameters supplied as a single string.
     */
    public void init(@NonNull Context context,
                     @NonNull List<String> apis,
                     String params,
                     String shareKey,
                     InitListener initListener) {
        if (!isE2eeOpen) {
            onInitFail(initListener, new E2eeFeatureClosedException());
            return;
        }

        if (context == null
                || apis == null
                || apis.isEmpty()) {
            onInitFail(initListener, new ParamsHasNullExceptipn());
            return;
        }
        this.applicationContext = context.getApplicationContext();

        ApiData.getInstance().setData(apis, params);

        initFileProxyService();

        initShareKey(shareKey, initListener);
    }

    public void init(@NonNull Context context,
                     @NonNull String api,
                     String params,
                     String shareKey,
                     InitListener initListener) {
        if (TextUtils.isEmpty(api)) {
            onInitFail(initListener, new ParamsHasNullExceptipn());
            return;
        }

        List<String> apis = new ArrayList<>();
        apis.add(api);

        init(context, apis, params, shareKey, initListener);
    }

    /**
     * The service is started in both the success and the error callbacks, so a failed stop does
     * not prevent a restart.
     */
    public void initFileProxyService() {
        ProxyFileService.getInstance()
                .rxStopService()
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        ProxyFileService.getInstance().startService();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ProxyFileService.getInstance().startService();
                    }
                });
    }

    public Context getContext() {
        return applicationContext;
    }

    public void initContext(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /**
     * One of three outcomes: the data is passed back unchanged when the switch was explicitly
     * turned off, the request is queued when setup is unfinished, and otherwise it is decrypted at
     * once. A queued callback runs on an IO thread; an immediate one runs on the caller's thread.
     */
    public void decryptStringBeforeInit(String data, String api, CleanListener cleanListener) {
        if (hasSetE2eeSwitch && !isE2eeOpen) {
            cleanListener.onCleanFinish(data);
            return;
        }

        // The check and the add hold runTask()'s lock, so a drain never misses or races a task.
        synchronized (this) {
            if (!E2eeBox.getInstance().isInited()) {
                // Recreates the list if it is null, so a task is never lost.
                if (tasks == null) {
                    tasks = new ArrayList<>();
                }
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        cleanListener.onCleanFinish(E2eeBox.getInstance().decryptString(data, api));
                    }
                };
                tasks.add(task);
                return;
            }
        }
        // Runs outside the lock, so a slow decryption does not block runTask or other callers.
        cleanListener.onCleanFinish(E2eeBox.getInstance().decryptString(data, api));
    }

    /**
     * Encrypts only when setup is done and api is non-empty; otherwise oldJson is parsed into cls
     * unchanged, so the caller always gets an object of cls.
     */
    public <T> T encryptRequestWithApi(String oldJson, Class<T> cls, String api) {
        if (E2eeBox.getInstance().isInited() && !TextUtils.isEmpty(api)) {
            String newJson = E2eeBox.getInstance().encryptStringWithApi(oldJson, api);
            return new Gson().fromJson(newJson, cls);
        } else {
            return new Gson().fromJson(oldJson, cls);
        }
    }

    /**
     * Same rule as encryptRequestWithApi: an empty api or unfinished setup yields oldJson parsed
     * as is.
     */
    public <T> T decryptResponseWithApi(String oldJson, Class<T> cls, String api) {
        if (E2eeBox.getInstance().isInited() && !TextUtils.isEmpty(api)) {
            String newJson = E2eeBox.getInstance().decryptString(oldJson, api);
            return new Gson().fromJson(newJson, cls);
        } else {
            return new Gson().fromJson(oldJson, cls);
        }
    }

    /**
     * Does not check api, so a null or empty api is passed straight to E2eeBox once setup is done.
     */
    public String decryptStringWithApi(String oldString, String api) {
        if (E2eeBox.getInstance().isInited()) {
            return E2eeBox.getInstance().decryptString(oldString, api);
        }
        return oldString;
    }

    /**
     * Round-trips the object through JSON into t's runtime class. It returns the original t when
     * setup is unfinished, the decrypted JSON is null, it parses to null or it is malformed.
     */
    public <T> T decryptObjectWithApi(T t, String api) {
        if (E2eeBox.getInstance().isInited()) {
            String oldJson = new Gson().toJson(t);
            String newJson = E2eeBox.getInstance().decryptString(oldJson, api);
            if (newJson != null) {
                try {
                    T newObject = (T) new Gson().fromJson(newJson, t.getClass());
                    if (newObject != null) {
                        return newObject;
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
        }
        return t;
    }

    public <T> T decryptObjectWithResultWrap(T t, String api) {
        // The object is placed as the result of an ApiResultWrapResponse, so the JSON being
        // decrypted has that wrapper around it.
        ApiResultWrapResponse<T> wrapResponse = new ApiResultWrapResponse<T>().wrap(t);
        String oldJson = new Gson().toJson(wrapResponse);
        if (!E2eeBox.getInstance().isInited()) {
            return t;
        }
        String newJson = E2eeBox.getInstance().decryptString(oldJson, api);
        if (newJson == null) {
            return t;
        }
        try {
            // Parsed with the raw wrapper class, so the result field comes back as generic JSON
            // structures. It is written back to JSON and parsed into t's runtime class.
            ApiResultWrapResponse newWrapResponse = new Gson().fromJson(newJson, ApiResultWrapResponse.class);
            if (newWrapResponse == null) {
                return t;
            }
            String json = new Gson().toJson(newWrapResponse.getResult());
            return (T) new Gson().fromJson(json, t.getClass());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return t;
    }

    /**
     * Returns newFilePath only when decryption succeeded and the output exists. In every other
     * case oldFilePath is returned. The source is deleted on success and a partial output on
     * failure.
     */
    public String decryptFile(String oldFilePath, String newFilePath) {
        String filePath = oldFilePath;
        if (E2eeBox.getInstance().isInited()) {
            File fromFile = new File(oldFilePath);
            File toFile = new File(newFilePath);
            boolean isFileDecrypted = E2eeBox.getInstance().decryptFile(fromFile, toFile);
            Log.i(TAG, "isFileDecrypted:" + isFileDecrypted);
            if (isFileDecrypted) {
                if (toFile.exists()) {
                    filePath = newFilePath;
                    // The delete result is ignored; if deletion fails, both files remain and the
                    // new path is still returned.
                    fromFile.delete();
                }
            } else {
                toFile.delete();
            }
        }
        return filePath;
    }

    /**
     * Encrypts with the business-type 0 key; the input is returned unchanged when setup is
     * unfinished or that key or its bytes are missing.
     */
    public String encryptString(String oldString) {
        if (E2eeBox.getInstance().isInited()) {
            MetaKey metaKey = getMetaKeyByBusinessType(BUSINESS_METAKEY);
            if (metaKey != null && metaKey.getMetaKey() != null) {
                return E2eeBox.getInstance().encryptStringWithMetaKey(oldString, metaKey);
            }
        }
        return oldString;
    }

    /**
     * Returns an empty string when no context is given or the switch is off; otherwise it reads
     * the key through ShareKeyUtils using the application context.
     */
    public String getShareKey(Context context) {
        if (context != null && isE2eeOpen) {
            return ShareKeyUtils.getShareKey(context.getApplicationContext());
        } else {
            return "";
        }
    }
}
