package com.velrivik.smartlib.adapter;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.velrivik.base.BaseRvHolder;
import com.velrivik.base.adapter.BaseRvAdapter;
import com.velrivik.smartlib.R;
import com.velrivik.tsmart.cloud.entity.SceneEntity;

import java.util.List;

/**
 * Scene list rows: the scene's name, an edit icon (image_edit) and an execute button (text_execute).
 */
public class SceneAdapter extends BaseRvAdapter<SceneEntity> {

    public SceneAdapter(@NonNull Context context, @NonNull List<SceneEntity> beans) {
        super(context, beans);
    }

    @Override
    public int getLayoutViewId(int viewType) {
        return R.layout.smart_item_scene;
    }

    @Override
    public void convert(BaseRvHolder holder, SceneEntity bean, int position) {
        TextView name = holder.getView(R.id.text_scene_name);
        name.setText(bean.getSceneName());
    }
}
