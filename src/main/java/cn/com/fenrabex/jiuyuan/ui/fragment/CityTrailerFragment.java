/*
 * Shows twenty locally built placeholder trailer entries in a MyRecyclerView tied to a host
 * ScrollView. It uses the same view-created and visible flags for lazy loading as its sibling
 * fragments. Here getDataList only shows a toast and marks the data as loaded, so no request is
 * made and the list never changes after initViews.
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

public class CityTrailerFragment extends MyBaseFragment {
    private View view;
    private Context context;
    private MyRecyclerView rv_main_content;
    /**
     * isView is set once the view exists and isVisible follows the user-visible hint. getDataList
     * runs only when both are true and isLoad is still false, whichever of onCreateView or
     * setUserVisibleHint comes second.
     */
    private boolean isView = false;
    private boolean isVisible = false;
    private boolean isLoad = false;
    private TrailerAdapter myAdapter = null;
    private List<TrailerEntity> list = new ArrayList<TrailerEntity>();// 传递给myAdapter适配器
    /**
     * Must be assigned before onCreateView, because initViews installs a touch listener on it and
     * a null value throws NullPointerException.
     */
    public ScrollView outer;
    public int header;
    public int content;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_cross_trailer, container, false);
        isView = true;
        initViews();
        initEvents();
        if (isVisible && !isLoad)
            getDataList();
        return view;

    }

    @Override
    protected void initViews() {
    context=getActivity();
    // 填充测试数据
    list.clear();
    for (int i = 0; i <20 ; i++) {
        TrailerEntity trailerEntity = new TrailerEntity();
        trailerEntity.setFace("");
        trailerEntity.setStartCity("上海");
        trailerEntity.setEndCity("北京");
        trailerEntity.setCity("");
        trailerEntity.setDistance("500m");
        trailerEntity.setId("1");
        trailerEntity.setNickname("上海爱谊"+i);
        trailerEntity.setTime("2022-2-2");
        list.add(trailerEntity);
    }
    // The root only supplies layout parameters; attachToRoot false leaves the footer detached so
    // it can be handed to the adapter.
    View mFootView = LayoutInflater.from(context).inflate(R.layout.progressbar_item, (ViewGroup) view, false);
    rv_main_content = (MyRecyclerView) view.findViewById(R.id.rv_main_content);
    LinearLayoutManager layoutManager = new LinearLayoutManager(context);
    DividerItemDecoration itemDecoration = new DividerItemDecoration(context, LinearLayoutManager.VERTICAL);
    rv_main_content.addItemDecoration(itemDecoration);
    rv_main_content.setLayoutManager(layoutManager);

    rv_main_content.parentScrollView = outer;
    rv_main_content.HeaderId = header;
    rv_main_content.ContentContainerId = content;

    rv_main_content.parentScrollView.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Returning false leaves each touch to the ScrollView's own handling, so it still
            // scrolls normally.
            return false;
        }
    });

    rv_main_content.addOnScrollListener(new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    });

    myAdapter = new TrailerAdapter(context, list,new View(context),new View(context),mFootView);
    rv_main_content.setAdapter(myAdapter);
    //设置item监听
    myAdapter.setOnItemClickListener(new TrailerAdapter.OnRecyclerViewItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
        }
  });
        toastShort(TrailerFragment.position+"ssssss");
    // Reads TrailerFragment's static position once, at view creation time.
    if (TrailerFragment.position == 2){
        toastShort("进入city");

    }
}

@Override
protected void initEvents() {
}

@Override
public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Read after super, so it reflects the new value. If the view is not built yet, only
        // isVisible is recorded and onCreateView does the load.
        if (getUserVisibleHint()) {
        if (isView && !isLoad)
        getDataList();
        isVisible = true;
        } else {
        isVisible = false;
        }
        }

private void getDataList() {
    toastShort("22222");
        // Marks loading as done so later visibility changes do not call this again.
        isLoad = true;
        }
@Override
public void onResume() {
        toastShort("city_onresume");
        super.onResume();
        }
        }
