/*
 * Backs the device list screen with family data: each query forwards a request to the TSmartFamily
 * API or the map service and exposes the answer through its own MutableLiveData, which the screen
 * reads through the getters. getFamilyAddress and meshCreateOrGet work on the current family, so
 * setCurrentFamily must come first. meshCreateOrGet keeps retrying on the base class handler until
 * it succeeds, and release cancels a pending retry.
 */
package com.velrivik.devicelist.vm;

import android.content.Context;
import android.location.Address;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonObject;
import com.velrivik.base.AMapHttpCallback;
import com.velrivik.base.AMapManager;
import com.velrivik.base.BaseViewModel;
import com.velrivik.base.HttpUICallback;
import com.velrivik.lib.httplib.http.IHttpBaseTask;
import com.velrivik.tsmart.AppSigMesh;
import com.velrivik.tsmart.cloud.entity.FamilyEntity;
import com.velrivik.tsmart.cloud.entity.FamilyLocation;
import com.velrivik.tsmart.cloud.entity.MeshEntity;
import com.velrivik.tsmart.cloud.entity.WeatherEntity;
import com.velrivik.tsmart.interfaces.TSmartApi;
import com.velrivik.tsmart.utils.AppLanguageUtils;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DeviceListVM extends BaseViewModel {
    private Context mContext;
    private MutableLiveData<List<FamilyEntity>> familyListLiveData = new MutableLiveData<>();
    private MutableLiveData<JsonObject> familyInviteAcceptLiveData = new MutableLiveData<>();
    private MutableLiveData<FamilyLocation> familyLocationLiveData = new MutableLiveData<>();
    private MutableLiveData<WeatherEntity> familyWeatherLiveData = new MutableLiveData<>();
    private MutableLiveData<Address> getFamilyAddressLiveData = new MutableLiveData<>();

    public MutableLiveData<List<FamilyEntity>> getFamilyListLiveData() {
        return familyListLiveData;
    }

    public MutableLiveData<JsonObject> getFamilyInviteAcceptLiveData() {
        return familyInviteAcceptLiveData;
    }

    public MutableLiveData<FamilyLocation> getFamilyLocationLiveData() {
        return familyLocationLiveData;
    }

    public MutableLiveData<WeatherEntity> getFamilyWeatherLiveData() {
        return familyWeatherLiveData;
    }

    public MutableLiveData<Address> getGetFamilyAddressLiveData() {
        return getFamilyAddressLiveData;
    }

    public void init(Context context) {
        this.mContext = context;
    }

    public void setCurrentFamily(String familyId) {
        TSmartApi.TSmartFamily().setCurrentFamilyId(familyId);
    }

    public FamilyEntity getCurrentFamily() {
        return TSmartApi.TSmartFamily().getCurrentFamily();
    }

    /**
     * This class never posts to familyListLiveData itself; the list can only reach it through the
     * HttpUICallback it is given.
     */
    public void getFamilyList() {
        TSmartApi.TSmartFamily().getFamilyList(new HttpUICallback<List<FamilyEntity>>(familyListLiveData) {
        });
    }

    /**
     * 接受或拒绝家庭邀请API
     */
    public void familyInviteAccept(String userId, int type) {
        // Only this request turns the loading indicator on, and no code in this class turns it
        // off.
        showLoading(true);
        TSmartApi.TSmartFamily().familyInviteAccept(userId, type, new HttpUICallback<JsonObject>(familyInviteAcceptLiveData) {
        });
    }

    /**
     * 查询家庭位置API
     */
    public void getFamilyLocation(String familyId) {
        TSmartApi.TSmartFamily().getFamilyLocation(familyId, new HttpUICallback<FamilyLocation>(familyLocationLiveData) {
        });
    }

    /**
     * 地理空间的经纬度转化为具体的地址
     */
    public void getFamilyAddress() {
        // Needs a current family whose longitude and latitude strings parse as numbers; otherwise
        // this throws before any request is made. Longitude is passed before latitude.
        AMapManager.getInstance().getAddress(AppLanguageUtils.getAppLanguage(), Double.parseDouble(getCurrentFamily().getLongitude()),
                Double.parseDouble(getCurrentFamily().getLatotide()), new AMapHttpCallback<Address>() {
                    @Override
                    public void onSuccess(@Nullable Address addressBean) {
                        getFamilyAddressLiveData.postValue(addressBean);
                    }

                    // A failure posts nothing, so observers keep the last address they received.
                    @Override
                    public void onFailure(int errorCode, @NotNull String info) {

                    }
                });
    }

    /**
     * 查询家庭天气API
     */
    public void getFamilyWeather(String familyId) {
        TSmartApi.TSmartFamily().getFamilyWeather(familyId, new HttpUICallback<WeatherEntity>(familyWeatherLiveData) {
        });
    }

    public void meshCreateOrGet() {
        FamilyEntity currentFamily = getCurrentFamily();
        if (currentFamily != null) {
            // Clearing the handler first keeps at most one delayed retry queued when this is
            // called again while one waits; it also drops any other message on that handler.
            getMHandler().removeCallbacksAndMessages(null);
            TSmartApi.TSmartMesh().meshCreateOrGet(currentFamily.getId(), null, new HttpUICallback<MeshEntity>() {
                @Override
                public void onSuccess(@NotNull IHttpBaseTask task, MeshEntity entity) {
                    int unicastAddr = 0x7FFF;
                    try {
                        // The address is hex text, so "1A" becomes 26; null or non-hex text throws
                        // NumberFormatException and the 0x7FFF fallback is used.
                        unicastAddr = Integer.parseInt(entity.getUnicastAddr(), 16);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        unicastAddr = 0x7FFF;
                    } finally {
                        // This runs in finally, so the mesh is initialised whether or not the
                        // address parsed.
                        AppSigMesh.instance().initMeshInfo(currentFamily.getId(), entity.getMeshId(), entity.getNetKey(), entity.getAppKey(), unicastAddr);
                    }
                }

                @Override
                public void onFailure(@Nullable IHttpBaseTask task, int code, @NotNull String msg) {
                    // Each failure re-runs the whole method after 5000 ms, so retries repeat until
                    // one succeeds, no current family is set, or release clears the handler.
                    getMHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            meshCreateOrGet();
                        }
                    }, 5000);
                }
            });
        }
    }

    public void release() {
        getMHandler().removeCallbacksAndMessages(null);
    }
}
