/*
 * One page of the tabbed business screen, listing 20 generated placeholder entries in a
 * MyRecyclerView linked to the parent's outer ScrollView. getDataList runs at most once, when the
 * view exists and the page is visible. onCreateView and setUserVisibleHint each set their own flag
 * and call it if the other condition already holds. Several steps show short toasts.
 */
package cn.com.fenrabex.jiuyuan.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.entity.TrailerEntity;
import cn.com.fenrabex.jiuyuan.ui.adapter.TrailerAdapter;
import cn.com.fenrabex.jiuyuan.widget.DividerItemDecoration;
import cn.com.fenrabex.jiuyuan.widget.MyRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近业务
 */
public class NearTrailerFragment extends MyBaseFragment {

    private Context context;
    private View view;
    private MyRecyclerView rv_main_content;
    //视图是否已创建
    private boolean isView = false;
    //页面是否对用户可见
    private boolean isVisible = false;
    //数据是否已加载
    private boolean isLoad = false;

    private TrailerAdapter myAdapter = null;
    private List<TrailerEntity> list = new ArrayList<>();
    //外层滚动视图及头部、内容容器的id
    public ScrollView outer;
    /**
     * Assigned by the parent; the parent shown sets only outer, so these stay 0.
     */
    public int header;
    public int content;

    public NearTrailerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Uses the same layout as the cross page.
        view = inflater.inflate(R.layout.fragment_cross_trailer, container, false);
        isView = true;
        initViews();
        initEvents();
        // Covers the hint arriving before the view exists, when setUserVisibleHint could only
        // record isVisible.
        if (isVisible && !isLoad) {
            getDataList();
        }
        return view;
    }

    @Override
    protected void initViews() {
        context = getActivity();

        //假数据
        list.clear();
        // The list is cleared just above because it outlives the view; without that, a rebuilt
        // view would list 40 rows. Entries differ only in the nickname suffix 0 to 19.
        for (int i = 0; i < 20; i++) {
            TrailerEntity entity = new TrailerEntity();
            entity.setFace("");
            entity.setStartCity("上海");
            entity.setEndCity("北京");
            entity.setCity("宝山,昆山,常州,无锡,徐州,南京,南通,合肥,杭州,绍兴,石家庄,内蒙古,天津,济南,武汉");
            entity.setDistance("500m");
            entity.setId("1");
            entity.setNickname("上海爱谊" + i);
            entity.setTime("2022-2-2");
            list.add(entity);
        }


        // Inflated against view to get layout params, without attaching it.
        View mFootView = LayoutInflater.from(context).inflate(R.layout.progressbar_item, (ViewGroup) view,
                false);

        rv_main_content = (MyRecyclerView) view.findViewById(R.id.rv_main_content);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(context, LinearLayoutManager.VERTICAL);

        rv_main_content.addItemDecoration(itemDecoration);
        rv_main_content.setLayoutManager(layoutManager);

        // outer must be set before onCreateView, since a touch listener is set on it right after.
        rv_main_content.parentScrollView = outer;
        rv_main_content.HeaderId = header;
        rv_main_content.ContentContainerId = content;
        rv_main_content.parentScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves every touch to the ScrollView's own handling.
                return false;
            }
        });
        rv_main_content.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        myAdapter = new TrailerAdapter(context, list, new View(context), new View(context), mFootView);
        rv_main_content.setAdapter(myAdapter);
        // Shows TrailerFragment.position each time the view is built, plus a second toast when it
        // equals 3.
        toastShort(TrailerFragment.position + "ssssss");
        if (TrailerFragment.position == 3) {
            toastShort("进入near");
        }

    }

    @Override
    protected void initEvents() {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reads the hint just stored by super, and loads only if the view exists and nothing has
        // loaded yet.
        if (getUserVisibleHint()) {
            if (isView && !isLoad) {
                getDataList();
            }
            isVisible = true;
        } else {
            isVisible = false;
        }
    }


    private void getDataList() {
        toastShort("333333");

        // Never reset, and this instance is kept by the parent's list, so later visibility changes
        // and view rebuilds do not load again.
        isLoad = true;
    }

    @Override
    public void onResume() {
        toastShort("near_onresume");
        super.onResume();
    }
}
