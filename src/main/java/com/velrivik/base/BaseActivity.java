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
 * Base screen: the base layout holds the title bar ({@link #mTitleBar}) over the screen's own
 * layout; {@link #vm} is made from the view-model type argument (also through BaseListActivity and
 * other generic subclasses); the vm's toasts and loading state are shown here.
 * Order: initUi -> initData -> initLiveData.
 */
public abstract class BaseActivity<VM extends BaseViewModel> extends AppCompatActivity implements View.OnClickListener {
    protected VM vm;
    protected TitleBar mTitleBar;

    public abstract int getCenterLayoutId();

    public abstract void initUi();

    public abstract void initData();

    public abstract void initLiveData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getManager().addActivity(this);
        setContentView(R.layout.base_activity_base);
        mTitleBar = findViewById(R.id.base_title_bar);
        mTitleBar.setLeftClickListener(this);
        getLayoutInflater().inflate(getCenterLayoutId(), (ViewGroup) findViewById(R.id.base_center_layout), true);
        vm = ViewModelProviders.of(this).get(findVmClass());
        vm.getToastShow().observe(this, this::playToast);
        vm.getToastShowRes().observe(this, res -> {
            if (res != null) playToast(res);
        });
        vm.getLoadingShow().observe(this, show -> {
            if (show != null && show) {
                DialogUtil.showLoading(this, "", true);
            } else {
                DialogUtil.dismissLoading();
            }
        });
        initUi();
        initData();
        initLiveData();
    }

    @SuppressWarnings("unchecked")
    private Class<VM> findVmClass() {
        return (Class<VM>) vmClassOf(getClass());
    }

    /** The first view-model type argument found up the generic superclasses (BaseViewModel if none). */
    static Class<? extends BaseViewModel> vmClassOf(Class<?> c) {
        for (; c != null; c = c.getSuperclass()) {
            Type t = c.getGenericSuperclass();
            if (t instanceof ParameterizedType) {
                for (Type a : ((ParameterizedType) t).getActualTypeArguments()) {
                    if (a instanceof Class && BaseViewModel.class.isAssignableFrom((Class<?>) a)) {
                        return ((Class<?>) a).asSubclass(BaseViewModel.class);
                    }
                }
            }
        }
        return BaseViewModel.class;
    }

    public TitleBar getTitleBar() {
        return mTitleBar;
    }

    /** Hides the title bar. */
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

    public void playToast(int resId) {
        playToast(getString(resId));
    }

    /** The title bar's left view closes the screen; subclasses call super for their own views. */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.base_tv_left) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.getManager().removeActivity(this);
    }
}
