/*
 * Hosts the home screen, where two tab buttons swap a TrailerFragment and a LookWorkFragment
 * inside one container by hiding and showing them, so each fragment is created once and then kept.
 * An add icon toggles a small panel with rescue and work entries. Those entries open their add
 * screens only when the stored login flag is true, and otherwise open login. fragmentType records
 * the shown tab ("1" or "2") and guards each switch, and transaction is replaced by a fresh one
 * before every commit.
 */
package cn.com.fenrabex.jiuyuan.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.ui.activity.rescue.RescueAddActivity;
import cn.com.fenrabex.jiuyuan.ui.activity.rescue.WorkAddActivity;
import cn.com.fenrabex.jiuyuan.ui.activity.wo.MyActivity;
import cn.com.fenrabex.jiuyuan.ui.fragment.LookWorkFragment;
import cn.com.fenrabex.jiuyuan.ui.fragment.TrailerFragment;
import cn.com.fenrabex.jiuyuan.utils.ImageUtils;
import cn.com.fenrabex.jiuyuan.utils.SPUtils;
import cn.com.fenrabex.jiuyuan.widget.CircleImageView;

/**
 * 首页
 */
public class MainActivity extends MyBaseActivity implements View.OnClickListener {

    //主容器
    private RelativeLayout container;
    //添加按钮
    private ImageView iv_main_add;
    //聊天
    private ImageView iv_main_chat;
    //头像
    private CircleImageView iv_main_face;
    //添加2个按钮的一个框
    private LinearLayout ll_main_add;
    //拖车按钮
    private Button btn_main_trailer;
    //看活按钮
    private Button btn_main_look_work;
    //救援按钮
    private TextView tv_main_rescue;
    //找活按钮
    private TextView tv_main_work;

    /**
     * Set to this activity in initViews, then used to load animations and build intents.
     */
    private Context context;

    /**
     * Both stay null until first shown or restored by tag; once added they are only hidden and
     * shown, never removed, so each keeps its state across tab switches.
     */
    private TrailerFragment traileFragment = null;
    private LookWorkFragment lookWorkFragment = null;
    /**
     * A FragmentTransaction can be committed only once, so every tab switch begins a new one into
     * this field instead of reusing the last.
     */
    private FragmentTransaction transaction = null;

    //fragment的状态
    private String fragmentType = "1";

    /**
     * Order matters: the layout must be set before initViews looks up views, and initEvents needs
     * those views to be non-null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initViews();
        initEvents();

    }

    @Override
    protected void initViews() {
        context = this;
        container = (RelativeLayout) findViewById(R.id.fragment_container);

        iv_main_add = (ImageView) findViewById(R.id.iv_main_add);
        iv_main_chat = (ImageView) findViewById(R.id.iv_main_chat);
        iv_main_face = (CircleImageView) findViewById(R.id.iv_main_face);
        // The face image URL comes from shared preferences under "sp_user_face"; with nothing
        // stored, the empty string default is passed to the loader, and ImageUtils.imageFace()
        // supplies the display options.
        imageLoad.displayImage((String) SPUtils.get("sp_user_face", ""), iv_main_face, ImageUtils.imageFace());
        ll_main_add = (LinearLayout) findViewById(R.id.ll_main_add);

        btn_main_trailer = (Button) findViewById(R.id.btn_main_trailer);
        btn_main_look_work = (Button) findViewById(R.id.btn_main_look_work);

        tv_main_rescue = (TextView) findViewById(R.id.tv_main_rescue);
        tv_main_work = (TextView) findViewById(R.id.tv_main_work);

        //初始化首页
        // After a recreation the manager restores the tabs' fragments (by tag "1" and "2"); they are
        // taken back instead of adding another, and the trailer tab is shown again.
        traileFragment = (TrailerFragment) getSupportFragmentManager().findFragmentByTag("1");
        lookWorkFragment = (LookWorkFragment) getSupportFragmentManager().findFragmentByTag("2");
        transaction = getSupportFragmentManager().beginTransaction();
        // Only a fresh start creates and adds the trailer fragment, under tag "1" so the lookup
        // above can find it after a recreation.
        if (traileFragment == null) {
            traileFragment = new TrailerFragment();
            transaction.add(R.id.fragment_container, traileFragment, "1");
        }
        if (lookWorkFragment != null) {
            transaction.hide(lookWorkFragment);
        }
        transaction.show(traileFragment);
        transaction.commit();
    }

    @Override
    protected void initEvents() {
        iv_main_add.setOnClickListener(this);
        iv_main_chat.setOnClickListener(this);
        iv_main_face.setOnClickListener(this);
        btn_main_trailer.setOnClickListener(this);
        btn_main_look_work.setOnClickListener(this);
        tv_main_rescue.setOnClickListener(this);
        tv_main_work.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_main_add:
                // The same icon both opens and closes the add panel; see setAnimation.
                setAnimation();
                break;
            case R.id.iv_main_face:
                startActivity(MyActivity.class);
                break;
            case R.id.btn_main_trailer:
                // Tapping the tab already shown does nothing, which avoids an empty commit. Trace:
                // with fragmentType "1", tapping trailer is skipped, while tapping look work sets
                // "2", hides the trailer, adds LookWorkFragment on first use and shows it.
                if (!fragmentType.equals("1")) {
                    transaction = getSupportFragmentManager().beginTransaction();
                    fragmentType = "1";
                    // The selected tab gets the highlighted background and C2 text, and the other
                    // gets a transparent background and C0 text; the look-work branch mirrors
                    // this.
                    btn_main_trailer.setBackgroundResource(R.drawable.home_button_background_select);
                    btn_main_look_work.setBackgroundResource(R.color.transparent);
                    btn_main_trailer.setTextColor(getResources().getColor(R.color.C2));
                    btn_main_look_work.setTextColor(getResources().getColor(R.color.C0));
                    if (lookWorkFragment != null) {
                        transaction.hide(lookWorkFragment);
                    }
                    if (traileFragment == null) {
                        traileFragment = new TrailerFragment();
                        transaction.add(R.id.fragment_container, traileFragment);
                    }
                    transaction.show(traileFragment);
                    transaction.commit();
                }
                break;
            case R.id.btn_main_look_work:
                // Mirror of the trailer branch; the first visit adds the fragment under tag "2",
                // which initViews looks up after a recreation.
                if (!fragmentType.equals("2")) {
                    transaction = getSupportFragmentManager().beginTransaction();
                    fragmentType = "2";
                    btn_main_trailer.setBackgroundResource(R.color.transparent);
                    btn_main_look_work.setBackgroundResource(R.drawable.home_button_background_select);
                    btn_main_trailer.setTextColor(getResources().getColor(R.color.C0));
                    btn_main_look_work.setTextColor(getResources().getColor(R.color.C2));
                    if (traileFragment != null) {
                        transaction.hide(traileFragment);
                    }
                    if (lookWorkFragment == null) {
                        lookWorkFragment = new LookWorkFragment();
                        transaction.add(R.id.fragment_container, lookWorkFragment, "2");
                    }
                    transaction.show(lookWorkFragment);
                    transaction.commit();
                }
                break;
            case R.id.tv_main_rescue:
                // The login flag defaults to false, so a user with no stored flag is sent to
                // LoginActivity. The add panel is hidden before leaving, so it is closed on
                // return.
                if ((Boolean) SPUtils.get("sp_is_login", false)) {
                    ll_main_add.setVisibility(View.GONE);
                    startActivity(new Intent(context, RescueAddActivity.class));
                } else {
                    startActivity(LoginActivity.class);
                }
                break;
            case R.id.tv_main_work:
                // Same login gate as the rescue entry, leading to the work add screen instead.
                if ((Boolean) SPUtils.get("sp_is_login", false)) {
                    ll_main_add.setVisibility(View.GONE);
                    startActivity(new Intent(context, WorkAddActivity.class));
                } else {
                    startActivity(LoginActivity.class);
                }
                break;
        }
    }

    /**
     * 设置添加按钮动画效果
     */
    private void setAnimation() {
        // isShown is false while the panel is GONE, so the first tap opens it and the next closes
        // it. setFillAfter keeps the add icon at its end rotation after the animation, and the
        // reverse rotation brings it back.
        if (!ll_main_add.isShown()) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.zhuandong_45);
            animation.setFillAfter(true);
            iv_main_add.setAnimation(animation);
            animation = AnimationUtils.loadAnimation(context, R.anim.right_in);
            // The animation is attached before the visibility change so it plays as the panel
            // appears or disappears.
            ll_main_add.setAnimation(animation);
            ll_main_add.setVisibility(View.VISIBLE);
        } else {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.zhuandong_fan_45);
            animation.setFillAfter(true);
            iv_main_add.setAnimation(animation);
            animation = AnimationUtils.loadAnimation(context, R.anim.right_out);
            ll_main_add.setAnimation(animation);
            ll_main_add.setVisibility(View.GONE);
        }
    }

}
