/*
 * Lists the terminals from the DirectGetUserBean stored in the fragment arguments, one row per
 * DirectUserBean. onCreate records each user's original position, then reorders the bean's own
 * user list by status with status-0 (offline) users moved last, and hands that list to
 * UserAdapter. UserAdapter builds each row's label and picks a brand icon from the map filled by
 * initMap, lit for status 1 and dimmed otherwise. A tap opens UserDetailActivity with the user and
 * its original position, except for the online managing terminal, which only gets a toast.
 */
package com.obrato.fragment;

import android.app.ListFragment;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrato.R;
import com.obrato.activity.UserDetailActivity;
import com.obrato.connect.direct.bean.DirectGetUserBean;
import com.obrato.connect.direct.bean.DirectUserBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tools.androidtools.ResUs;

/**
 * 终端列表 fragment
 * 需要参数:
 * 1. DirectGetUserBean.class.getSimpleName() 参数
 *
 */
public class UserListFragment extends ListFragment{

    private DirectGetUserBean bean = null;
    private List<DirectUserBean> users = null;
    private UserAdapter adapter = null;
    /**
     * Maps a user's hashCode to its index in the list as received, before sorting, so a tapped row
     * can report its original position; two users with equal hash codes share one entry holding
     * the later index.
     */
    private Map<Integer,Integer> refMap = new HashMap<>();

    /**
     * 简短描述对应图标
     */
    private Map<String,Integer> map;

    /*==================================== 生命周期 ====================================*/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initMap();   //初始化映射关系

        /*初始化 Bean*/
        Bundle bundle = getArguments();
        // With no arguments, or no bean under this key, the calls that follow throw a
        // NullPointerException.
        bean = bundle.getParcelable(DirectGetUserBean.class.getSimpleName());
        users = bean.getUser();

        /*建立索引关系*/
        for(int i = 0;i<users.size();i++){
            // Filled before the sort, so the stored indices follow the order the bean arrived in.
            refMap.put(users.get(i).hashCode(),i);
        }

        /*按状态排列 users*/
        Collections.sort(users, new Comparator<DirectUserBean>() {
            @Override
            public int compare(DirectUserBean lhs, DirectUserBean rhs) {
                // Ascending by status; a null status would make compareTo throw.
                return lhs.getStatus().compareTo(rhs.getStatus());
            }
        });

        /*重新排列 users 离线设备移到末尾*/
        List<DirectUserBean> temp = new ArrayList<>();
        // Moves every status-0 user to the end while keeping the rest in sorted order; for
        // statuses [2, 0, 1] the sort gives [0, 1, 2] and this pass gives [1, 2, 0].
        for(int i = 0;i<users.size();i++){
            DirectUserBean userBean = users.get(i);
            if(userBean.getStatus() == 0){ //离线设备
                temp.add(userBean);
            }
        }
        if(!temp.isEmpty()){
            users.removeAll(temp);
            users.addAll(temp);
        }

        adapter = new UserAdapter(users);
        setListAdapter(adapter);
    }

    /**
     * Keys are device-type strings as returned by getDevType; each type has a lit icon and an
     * "_off" twin, and getView relies on both existing once the plain key is found.
     */
    public void initMap(){
        map = new HashMap<>();

        map.put("Apple",R.mipmap.user_dev_logo_apple);
        map.put("Apple_off",R.mipmap.user_dev_logo_apple_off);

        map.put("Blackberry",R.mipmap.user_dev_logo_blackberry);
        map.put("Blackberry_off",R.mipmap.user_dev_logo_blackberry_off);

        map.put("Coolpad",R.mipmap.user_dev_logo_coolpad);
        map.put("Coolpad_off",R.mipmap.user_dev_logo_coolpad_off);

        map.put("Gionee",R.mipmap.user_dev_logo_gionee);
        map.put("Gionee_off",R.mipmap.user_dev_logo_gionee_off);

        map.put("HTC",R.mipmap.user_dev_logo_htc);
        map.put("HTC_off",R.mipmap.user_dev_logo_htc_off);

        map.put("Huawei",R.mipmap.user_dev_logo_huawei);
        map.put("Huawei_off",R.mipmap.user_dev_logo_huawei_off);

        map.put("Lenovo",R.mipmap.user_dev_logo_lenovo);
        map.put("Lenovo_off",R.mipmap.user_dev_logo_lenovo_off);

        map.put("LG",R.mipmap.user_dev_logo_lg);
        map.put("LG_off",R.mipmap.user_dev_logo_lg_off);

        map.put("Meizu",R.mipmap.user_dev_logo_meizu);
        map.put("Meizu_off",R.mipmap.user_dev_logo_meizu_off);

        map.put("Motorola",R.mipmap.user_dev_logo_motorola);
        map.put("Motorola_off",R.mipmap.user_dev_logo_motorola_off);

        map.put("Nokia",R.mipmap.user_dev_logo_nokia);
        map.put("Nokia_off",R.mipmap.user_dev_logo_nokia_off);

        map.put("OPPO",R.mipmap.user_dev_logo_oppo);
        map.put("OPPO_off",R.mipmap.user_dev_logo_oppo_off);

        map.put("Philips",R.mipmap.user_dev_logo_philips);
        map.put("Philips_off",R.mipmap.user_dev_logo_philips_off);

        map.put("Samsung",R.mipmap.user_dev_logo_samsung);
        map.put("Samsung_off",R.mipmap.user_dev_logo_samsung_off);

        map.put("Sony",R.mipmap.user_dev_logo_sony);
        map.put("Sony_off",R.mipmap.user_dev_logo_sony_off);

        map.put("Vivo",R.mipmap.user_dev_logo_vivo);
        map.put("Vivo_off",R.mipmap.user_dev_logo_vivo_off);

        map.put("Wifi",R.mipmap.user_dev_logo_wifi);
        map.put("Wifi_off",R.mipmap.user_dev_logo_wifi_off);

        map.put("Xiaomi",R.mipmap.user_dev_logo_xiaomi);
        map.put("Xiaomi_off",R.mipmap.user_dev_logo_xiaomi_off);

        map.put("ZTE",R.mipmap.user_dev_logo_zte);
        map.put("ZTE_off",R.mipmap.user_dev_logo_zte_off);
    }

    @Override
    public void onListItemClick(ListView l, View v, final int position, long id) {
        // Items come from the reordered list, so position is not the original index; that one is
        // looked up through refMap below.
        DirectUserBean bean = (DirectUserBean) getListAdapter().getItem(position);

        /*管理的在线终端不允许进行信息查看*/
        if(bean.getLocal() == 1 && bean.getStatus() == 1){
            Toast.makeText(getActivity(),"管理终端不能进行操作!",Toast.LENGTH_SHORT).show();
            return;
        }

        /*点击  列表指定项 界面改变*/
        v.setBackgroundColor(ResUs.getColor(getActivity(), R.color.theme_green));

        Bundle bundle = new Bundle();
        bundle.putParcelable(DirectUserBean.class.getName(), bean);
        // The user's hashCode must still match the value recorded in onCreate for this lookup to
        // find its original index.
        bundle.putInt("id",refMap.get(bean.hashCode())); //实时更新 Bean用

        final Intent intent = new Intent(getActivity(), UserDetailActivity.class);
        intent.putExtras(bundle);

        startActivity(intent);

        /*界面响应 动画*/
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR){
            getActivity().overridePendingTransition(R.anim.alpha_in,R.anim.alpha_out); //淡入 淡出
        }


        final View fv = v;
        // The green highlight is put back to white 500 ms later, posted through the row view.
        v.postDelayed(new Runnable() { //界面响应 恢复初始状态
            @Override
            public void run() {
                fv.setBackgroundColor(ResUs.getColor(getActivity(), R.color.white));
            }
        }, 500);
    }


    /*==================================== UserAdapter ====================================*/
    private class UserAdapter extends ArrayAdapter<DirectUserBean>{
        public UserAdapter(List<DirectUserBean> list) {
            super(getActivity(), android.R.layout.simple_list_item_1, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a view is inflated only when none is passed in, so every field
            // below is set on each call.
            if(convertView == null){
                convertView = getActivity().getLayoutInflater().
                        inflate(R.layout.list_user, null);
            }

            DirectUserBean user = getItem(position);

            TextView devTV = (TextView) convertView.findViewById(R.id.list_user_dev_type_remark);
            String tmp;

            if("other".equals(user.getDevType())){
                tmp = "PC";
            }else{
                tmp = user.getDevType();
            }
            // Label suffix by status: the local online user gets the managing-terminal note, 2 the
            // internet-blocked note, 0 the offline note, any other value none; a devType of
            // "other" with status 0 shows "PC" plus the offline note.
            if(user.getLocal() == 1 && user.getStatus() == 1){
                devTV.setText(tmp + "   (当前管理终端)");
            }else if(user.getStatus() == 2 ){
                devTV.setText(tmp + "   (禁止上网)");
            }else if(user.getStatus() == 0){
                devTV.setText(tmp + "   (设备离线)");
            }else{
                devTV.setText(tmp);
            }

            TextView ipTV = (TextView) convertView.findViewById(R.id.list_user_ip_tv);
            ipTV.setText(user.getIpAddr());

            ImageView logoIv = (ImageView) convertView.findViewById(R.id.list_user_dev_type_logo);
            /*设置 logo*/
            if(2 == user.getConnectType()){ //有线连接
                // Connect type 2 uses the wired icon, lit only for status 1.
                logoIv.setImageResource(1 == user.getStatus()?
                        R.mipmap.lan:R.mipmap.lan_off);
            }else{
                String suf = "";
                if(1 == user.getStatus()){ //在线显示亮色
                    suf = "";
                }else{
                    suf = "_off";
                }

                String logo = user.getDevType();

                // The plain type is checked and then type plus suffix is fetched; "Huawei" with
                // status 2 gets suffix "_off" and the dimmed Huawei icon. Types not in the map,
                // "other" and a null type included, fall back to the Wi-Fi icons.
                if(map.containsKey(logo)){
                    logoIv.setImageResource(map.get(logo + suf));
                }else{
                    logoIv.setImageResource(1 == user.getStatus()?
                            R.mipmap.user_dev_logo_wifi:R.mipmap.user_dev_logo_wifi_off);
                }
            }


            TextView remarkTv = (TextView) convertView.findViewById(R.id.list_user_dev_type_tv);

            remarkTv.setText(user.getComment());

            return convertView;
        }
    }



}
