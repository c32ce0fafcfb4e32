/*
 * Gives every screen the shared shell. onCreate registers the activity with ActivityManager and
 * puts the subclass layout under the title bar. It then builds the view model and links its toast
 * and loading LiveData to this screen before the subclass hooks run. onDestroy unregisters the
 * activity.
 */
package com.velrivik.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

import com.velrivik.base.utils.ActivityManager;
import com.velrivik.base.utils.DialogUtil;
import com.velrivik.base.utils.SingleToast;
import com.velrivik.base.view.TitleBar;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Base screen: the title bar (mTitleBar) over the screen's layout; vm is made from the view-model
 * type argument; the vm's toasts and loading are shown here. Order: initUi -> initData -> initLiveData.
 */
public abstract class BaseActivity<VM extends BaseViewModel> extends AppCompatActivity implements View.OnClickListener {
    protected VM vm;
    protected TitleBar mTitleBar;

    public abstract int getCenterLayoutId();

    public abstract void initUi();

    public abstract void initData();

    public abstract void initLiveData();

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getManager().addActivity(this);
        setContentView(R.layout.base_activity_base);
        mTitleBar = findViewById(R.id.base_title_bar);
        mTitleBar.setLeftClickListener(this);
        // attachToRoot true puts the subclass layout straight into the center container, below the
        // title bar.
        getLayoutInflater().inflate(getCenterLayoutId(), (ViewGroup) findViewById(R.id.base_center_layout), true);
        // The class comes from vmClassOf; ViewModelProviders returns the same instance after a
        // rotation, so state held in vm survives it.
        vm = (VM) ViewModelProviders.of(this).get(vmClassOf(getClass()));
        // Method references pick the overload by type: String messages go to playToast(String),
        // and resource ids go to playToast(Integer).
        vm.getToastShow().observe(this, this::playToast);
        vm.getToastShowRes().observe(this, this::playToast);
        vm.getLoadingShow().observe(this, show -> {
            if (show) DialogUtil.showLoading(this, "", true);
            else DialogUtil.dismissLoading();
        });
        // The hooks run after vm and its observers exist, so initData may already trigger toasts
        // or loading.
        initUi();
        initData();
        initLiveData();
    }

    /**
     * Walks up from the runtime class to the first superclass declared with a BaseViewModel
     * subtype as a type argument. Example: for class A extends BaseListActivity<FooVM, Bar>, A's
     * generic superclass lists FooVM, so FooVM is returned. Type variables are not Class objects
     * and are skipped. If nothing is found, plain BaseViewModel is used. BaseListFragment calls
     * this too.
     */
    static Class<? extends BaseViewModel> vmClassOf(Class<?> c) {
        for (; c != null; c = c.getSuperclass()) {
            Type t = c.getGenericSuperclass();
            if (!(t instanceof ParameterizedType)) continue;
            for (Type a : ((ParameterizedType) t).getActualTypeArguments()) {
                if (a instanceof Class && BaseViewModel.class.isAssignableFrom((Class<?>) a)) {
                    return ((Class<?>) a).asSubclass(BaseViewModel.class);
                }
            }
        }
        return BaseViewModel.class;
    }

    public TitleBar getTitleBar() {
        return mTitleBar;
    }

    public void hintViewTop() {
        mTitleBar.setVisibility(View.GONE);
    }

    public void fullScreenMode() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (mTitleBar != null) mTitleBar.setTitleText(title == null ? "" : title.toString());
    }

    public void playToast(String msg) {
        SingleToast.show(this, msg);
    }

    public void playToast(Integer resId) {
        playToast(getString(resId));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.base_tv_left) onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.getManager().removeActivity(this);
    }
}
