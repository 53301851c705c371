/*
 * Binds each trip record in myList to one row that shows its type badge, start and end cities,
 * time, a horizontal strip of passing cities and, below them, a nested list of matches. The
 * matches come from myZList at the same position, so the two lists are parallel. The start and end
 * cities go into a lookup map that both nested adapters receive. Tapping the whole row reports its
 * position through the registered item listener. Tapping the row's top section opens
 * RescueDetailActivity for that record.
 */
package cn.com.fenrabex.jiuyuan.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.entity.TrailerEntity;
import cn.com.fenrabex.jiuyuan.ui.activity.rescue.RescueDetailActivity;
import cn.com.fenrabex.jiuyuan.utils.ScreenUtils;
import cn.com.fenrabex.jiuyuan.utils.TimeUtils;
import cn.com.fenrabex.jiuyuan.widget.MultiListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The adapter is its own click listener for whole rows, so a single instance serves every row
 * created in onCreateViewHolder.
 */
public class RescueMatchAdapter extends RecyclerView.Adapter<RescueMatchAdapter.ViewHolder> implements View.OnClickListener {
    private Context context;

    private List<TrailerEntity> myList = new ArrayList<>();

    private LayoutInflater inflater;

    /**
     * Both lists are kept by reference. myZList must hold an entry for every index of myList,
     * because onBindViewHolder reads it with the same position.
     */
    public RescueMatchAdapter(Context context, List<TrailerEntity> myList,List<ArrayList<TrailerEntity>> myZList) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.myList = myList;
        this.myZList = myZList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = inflater.inflate(R.layout.item_match_rescue, parent, false);
        ViewHolder viewHolder = new ViewHolder(convertView);
        // Row clicks go to onClick below, which reads the position tag that onBindViewHolder
        // stores on the same itemView.
        convertView.setOnClickListener(this);
        return viewHolder;

    }


    //每一项对应的匹配数据
    private     List<ArrayList<TrailerEntity>> myZList = null;


    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        // The tag is refreshed on every bind, so a recycled row reports its current position
        // rather than the one it was first bound to.
        viewHolder.itemView.setTag(position);
        final TrailerEntity entity = myList.get(position);

        final String type = entity.getType();

        // getType() must be non-null here. Any value other than "1", including "2", gets the
        // second badge style and label.
        if (type.equals("1")) {

            viewHolder.btn_type.setBackgroundResource(R.drawable.shape_button_maxyuanjiao_c1);
            viewHolder.btn_type.setText("找车");
        } else {
            viewHolder.btn_type.setBackgroundResource(R.drawable.shape_button_select_c5);
            viewHolder.btn_type.setText("找活");
        }


        //加载城市数据
        String startCity = entity.getStartCity();
        String endCity = entity.getEndCity();
        viewHolder.tv_start_city.setText(startCity);
        viewHolder.tv_end_city.setText(endCity);

        viewHolder.tv_time.setText(TimeUtils.getTimeByDate(entity.getTime()));

        //城市经过城市，以“—”做为间隔
        String city=entity.getCity();

        // getCity() must be non-null at this point, because it is split here, before the emptiness
        // check below. For example, "A—B" splits into two city entries for the strip.
        String []citys=city.split("—");

        /**
         * 加载城市View
         */
        Map<String,String> serchMap=new HashMap<>();
        // The keys are the start and end cities, so TrailerCityAdapter and the match list can tell
        // which cities were the route's endpoints.
        serchMap.put(startCity,startCity);
        serchMap.put(endCity,endCity);
        // An empty passing-city string shows the placeholder view and hides the strip, as the else
        // branch does.
        if (!TextUtils.isEmpty(city)) {

            viewHolder.view_item_trailer_city.setVisibility(View.GONE);

            viewHolder.rv_item_trailer_city.setVisibility(View.VISIBLE);
            //加载城市

            LinearLayoutManager cityLayoutManager = new LinearLayoutManager(context);
            cityLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            cityLayoutManager.setAutoMeasureEnabled(true);
            viewHolder.rv_item_trailer_city.setLayoutManager(cityLayoutManager);
            // Off-screen TextViews are measured with UNSPECIFIED specs to get the natural pixel
            // width of each text. None of them is ever added to the layout.
            TextView tvStart = new TextView(context);
            tvStart.setText(entity.getEndCity() + entity.getStartCity());
            tvStart.setTextSize(14);
            int wgStart = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int hgStart = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            tvStart.measure(wgStart, hgStart);
            int widthStart = tvStart.getMeasuredWidth();
            TextView tvTime = new TextView(context);
            tvTime.setText(entity.getTime());
            tvTime.setTextSize(12);
            int wgTime = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int hgTime = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            tvTime.measure(wgTime, hgTime);
            int widthTime = tvTime.getMeasuredWidth();
            // The strip gets whatever width is left after 65dp and the measured route and time
            // texts. For example, with a 1080px screen, 195px for the 65dp, a route of 300px and a
            // time of 150px, wid comes to 435.
            int wid = ScreenUtils.getScreenWidth(context) - ScreenUtils.dp2px(context, 65) - widthStart - widthTime;
            TextView tvName = new TextView(context);
            tvName.setText(entity.getCity());
            tvName.setTextSize(12);
            int wgName = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int hgName = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            tvName.measure(wgName, hgName);
            int widthName = tvName.getMeasuredWidth();

            //获得本身宽度
            if (widthName > wid) {
                // The joined city text is wider than the space left, so the strip is fixed at wid
                // and scrolls horizontally. Otherwise it wraps its content.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(wid, RecyclerView.LayoutParams.WRAP_CONTENT);
                viewHolder.rv_item_trailer_city.setLayoutParams(params);
            } else {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
                viewHolder.rv_item_trailer_city.setLayoutParams(params);
            }


            TrailerCityAdapter trailerCityAdapter = new TrailerCityAdapter(context, citys,serchMap);
            viewHolder.rv_item_trailer_city.setAdapter(trailerCityAdapter);

        }
        else {

            viewHolder.view_item_trailer_city.setVisibility(View.VISIBLE);

            viewHolder.rv_item_trailer_city.setVisibility(View.GONE);

        }




        //匹配数据
        List<TrailerEntity> list= myZList.get(position);

        //加载匹配数据（其他对应类型）
        //获取对应匹配数据类型
        String currentType=null;


        // Matches are shown as the opposite kind: a type "2" record lists type "1" matches, and
        // every other type lists type "2" matches.
        if(type.equals("2")){
            currentType="1";
        }else{
            currentType="2";

        }

        IntelligentceMatchListAdapter myAdapter=new IntelligentceMatchListAdapter(context,list,serchMap,currentType);
        viewHolder.rv_match_rescue.setAdapter(myAdapter);

        viewHolder.ll_match_rescue_top.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // The detail screen receives the record's own type and id as extras named "type"
                // and "id".
                context.startActivity(new Intent(context,RescueDetailActivity.class).putExtra("type",type).putExtra("id",entity.getId()));

            }
        });





    }

    @Override
    public long getItemId(int position) {
        // Item ids are just positions, so they are not stable when the list changes.
        return position;
    }


    @Override
    public int getItemCount() {
        // A null list counts as an empty adapter rather than throwing an error.
        return myList == null ? 0 : myList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private Button btn_type;


        private TextView tv_time;
        private TextView tv_start_city;
        private TextView tv_end_city;
        private MultiListView rv_match_rescue;

        private View view_item_trailer_city;
        private RecyclerView rv_item_trailer_city;

        private LinearLayout ll_match_rescue_top;


        public ViewHolder(View view) {
            super(view);
            btn_type=(Button)view.findViewById(R.id.btn_intelligence_match_type);
            rv_match_rescue=(MultiListView)view.findViewById(R.id.rv_match_rescue);
            tv_time=(TextView)view.findViewById(R.id.tv_intelligence_match_time);
            tv_start_city=(TextView)view.findViewById(R.id.btn_intelligence_match_start_city);
            tv_end_city=(TextView)view.findViewById(R.id.tv_intelligence_match_end_city);
            view_item_trailer_city = view.findViewById(R.id.view_item_trailer_city);
            rv_item_trailer_city = (RecyclerView) view.findViewById(R.id.rv_item_trailer_city);
            ll_match_rescue_top = (LinearLayout) view.findViewById(R.id.ll_match_rescue_top);


        }
    }




    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            // The tag is unboxed to int, so it must have been set by onBindViewHolder before any
            // click arrives.
            mOnItemClickListener.onItemClick(v, (int) v.getTag());
        }
    }




    /**
     * Stays null until setOnItemClickListener is called. Until then, row clicks are ignored.
     */
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    //define interface
    public static interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }




}
