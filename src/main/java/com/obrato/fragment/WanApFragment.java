/*
 * Shows a single toggle mirroring the WAN bean's opMode, 1 for on and any other value for off. The
 * hosting activity must implement OnWanFragmentListener; each tap on the toggle calls its
 * on-submit or off-submit callback to match the new state. bean2View copies opMode into the toggle
 * and view2Bean writes it back as 1 or 0, so both need onCreateView to have run first.
 */
package com.obrato.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.android.volley.RequestQueue;
import com.obrato.R;
import com.obrato.application.ObraToApplication;
import com.obrato.connect.direct.bean.DirectGetWanBean;

/**
 * WAN 设置中的 AP 模式开关
 *
 * 接口：
 * 1. 所在 activity 必须实现 OnWanFragmentListener
 */
public class WanApFragment extends BaseWanFragment {
    private ObraToApplication application = null;
    private RequestQueue que;
    private Activity activity;

    /*视图相关*/
    private ToggleButton mTb; //开关按钮
    private View viewRoot;

    private OnWanFragmentListener listener;

    /*==================================== 生命响应 ====================================*/
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*初始化 application*/
        application = (ObraToApplication) getActivity().getApplication();

        /* 初始化 fragment */
        activity = getActivity();
        que = application.getRequestQueue();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        viewRoot = inflater.inflate(R.layout.fragment_wan_ap,
                container,false);

        /*关联视图*/
        mTb = (ToggleButton) viewRoot.findViewById(R.id.fragment_wan_ap_tb);
        /*开关 监听*/
        mTb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A ToggleButton has already flipped its state when the click listener runs, so a
                // tap that turns it on calls the on-submit callback.
                if(mTb.isChecked()){
                    listener.onWanFragmentOnSubmitButton();
                }else{
                    listener.onWanFragmentOffSubmitButton();
                }
            }
        });


        return viewRoot;
    }


    /*==================================== 接口 ====================================*/
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time if the activity lacks the listener, so the click handler can call
        // it directly.
        try {
            listener = (OnWanFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach; the click handler expects it to be set.
        listener = null;
    }

    /*==================================== 方法 ====================================*/
    @Override
    public void bean2View(DirectGetWanBean bean) {
        //直接修改 视图
        if(bean != null){
            if(bean.getOpMode() == 1){
                mTb.setChecked(true);
            }else{
                mTb.setChecked(false);
            }
        }
    }

    @Override
    public void view2Bean(DirectGetWanBean bean) {
        //视图 |- >  bean
        bean.setOpMode(mTb.isChecked() ? 1L : 0L);
    }

    @Override
    public View getFirstView() {
        return mTb;
    }


}
