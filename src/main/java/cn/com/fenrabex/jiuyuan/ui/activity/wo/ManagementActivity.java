/*
 * Shows a screen with three tabs, each backed by a fragment placed in one shared container.
 * initViews wires the tab labels and indicator images, recovers or creates the first fragment and
 * highlights tab 0. onClick then hides every existing fragment, creates the chosen one on first
 * use, shows it and moves the highlight. The fragment fields and currentTabIndex carry state
 * between calls, and initViews must run before initEvents and any click, since it fills both
 * arrays.
 */
package cn.com.fenrabex.jiuyuan.ui.activity.wo;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.ui.activity.MyBaseActivity;
import cn.com.fenrabex.jiuyuan.ui.fragment.BusinessFragment;
import cn.com.fenrabex.jiuyuan.ui.fragment.MallFragment;
import cn.com.fenrabex.jiuyuan.ui.fragment.OrderFragment;

/**
 * 发布管理
 */
public class ManagementActivity extends MyBaseActivity implements OnClickListener {

    private RelativeLayout back;
    private TextView toptitle;
    /**
     * Both arrays are indexed by tab slot, not by id suffix: tv_me_1/view_name1 fill slot 0,
     * tv_me_3/view_name3 slot 1 and tv_me_2/view_name2 slot 2, matching the index values onClick
     * assigns.
     */
    private TextView[] textviews;
    private ImageView[] ivnames;
    /**
     * Each fragment field stays null until its tab is first shown or it is recovered from the
     * fragment manager, so null means "not yet added".
     */
    private BusinessFragment businessFragmen;
    private MallFragment mallFragment;
    private OrderFragment orderFragment;
    /**
     * index is the slot picked by the latest click; currentTabIndex is the slot currently drawn
     * highlighted, starting at 0.
     */
    private int index,currentTabIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_management);
        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {
        textviews = new TextView[3];
        textviews[0] = (TextView) findViewById(R.id.tv_me_1);
        textviews[2] = (TextView) findViewById(R.id.tv_me_2);
        textviews[1] = (TextView) findViewById(R.id.tv_me_3);

        ivnames = new ImageView[3];
        ivnames[0] = (ImageView) findViewById(R.id.view_name1);
        ivnames[2] = (ImageView) findViewById(R.id.view_name2);
        ivnames[1] = (ImageView) findViewById(R.id.view_name3);

        back = (RelativeLayout) findViewById(R.id.rl_top_left);
        toptitle = (TextView) findViewById(R.id.tv_top_title);
        
        toptitle.setText("发布管理");

        // The first tab is shown at start. currentTabIndex defaults to 0, which matches the tab
        // highlighted below. A recreated screen (after a rotation) gets its tabs' fragments back
        // from the fragment manager: they are kept and hidden, and only the first tab shows.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        for (Fragment restored : fm.getFragments()) {
            if (restored instanceof BusinessFragment) {
                businessFragmen = (BusinessFragment) restored;
            } else if (restored instanceof MallFragment) {
                mallFragment = (MallFragment) restored;
            } else if (restored instanceof OrderFragment) {
                orderFragment = (OrderFragment) restored;
            }
        }
        hideFragments(transaction);
        if (businessFragmen == null) {
            businessFragmen = new BusinessFragment();
            transaction.add(R.id.fragment_container, businessFragmen);
        }
        transaction.show(businessFragmen);
        transaction.commit();
        // Highlighting slot 0 keeps the visuals in line with currentTabIndex's default of 0, which
        // onClick un-highlights first.
        ivnames[0].setSelected(true);
        textviews[0].setTextColor(Color.parseColor("#fac113"));
    }

    @Override
    protected void initEvents() {
        back.setOnClickListener(this);

        textviews[0].setOnClickListener(this);
        textviews[1].setOnClickListener(this);
        textviews[2].setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Hiding every existing fragment before the switch leaves only the one shown in the chosen
        // case visible after commit.
        hideFragments(transaction);
        switch (v.getId()) {
            case R.id.rl_top_left:
                // The back button still reaches the commit and highlight code below; index is
                // unchanged, so the current tab is un-highlighted and re-highlighted.
                finish();
                break;
            case R.id.tv_me_1:
                index = 0;
                if (businessFragmen == null) {
                    businessFragmen = new BusinessFragment();
                    transaction.add(R.id.fragment_container, businessFragmen);
                }
                transaction.show(businessFragmen);
                break;
            case R.id.tv_me_3:
                index = 1;
                if (orderFragment == null) {
                    orderFragment = new OrderFragment();
                    transaction.add(R.id.fragment_container, orderFragment);
                }
                transaction.show(orderFragment);
                break;
            case R.id.tv_me_2:
                index = 2;
                if (mallFragment == null) {
                    mallFragment = new MallFragment();
                    transaction.add(R.id.fragment_container, mallFragment);
                }
                transaction.show(mallFragment);
                break;
            default:
                break;
        }
        transaction.commit();
        // For example, from tab 0 a tap on tv_me_2 sets index 2, so slot 0 turns grey, slot 2
        // turns yellow and currentTabIndex becomes 2.
        ivnames[currentTabIndex].setSelected(false);
        textviews[currentTabIndex].setTextColor(Color.parseColor("#343434"));
        ivnames[index].setSelected(true);
        textviews[index].setTextColor(Color.parseColor("#fac113"));
        currentTabIndex = index;
    }

    /**
     * Tabs never opened have null fields and are skipped.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (businessFragmen != null) {
            transaction.hide(businessFragmen);
        }
        if (mallFragment != null) {
            transaction.hide(mallFragment);
        }
        if (orderFragment != null) {
            transaction.hide(orderFragment);
        }
    }
}
