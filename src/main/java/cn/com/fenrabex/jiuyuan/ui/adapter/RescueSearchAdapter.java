/*
 * Shows search results for trip records in a RecyclerView, with an optional header view before
 * them and an optional footer view after them. getItemCount, isFooter and getItemViewType use the
 * header count and the footer's presence to map each adapter position to view type 1 (header), 2
 * (footer) or 0 (data row). onBindViewHolder then shifts data positions down by the header count
 * before indexing mList. Each data row fills in distance, report count or publish time, route
 * cities coloured against the search-city map, vehicle text, avatar and a width-limited strip of
 * passing cities.
 */
package cn.com.fenrabex.jiuyuan.ui.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.entity.TrailerEntity;
import cn.com.fenrabex.jiuyuan.utils.CommonUtils;
import cn.com.fenrabex.jiuyuan.utils.ImageUtils;
import cn.com.fenrabex.jiuyuan.utils.ScreenUtils;
import cn.com.fenrabex.jiuyuan.utils.TimeUtils;
import cn.com.fenrabex.jiuyuan.widget.CircleImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class RescueSearchAdapter extends RecyclerView.Adapter {

    /**
     * Either 0 or 1. Adapter positions of data rows are offset by this value.
     */
    private int mHeaderCount = 0;

    private List<TrailerEntity> mList;

    private Context context;

    private View view;

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    private View mFootView;

    private LayoutInflater inflater;


    private String type;

    /**
     * The header and footer are single views supplied by the caller, and each is wrapped by
     * exactly one holder. The type argument chooses how the route cities are coloured in
     * onBindItemViewHolder.
     */
    public RescueSearchAdapter(Context context, List<TrailerEntity> data, View headView,View mFootView,Map<String,String> serchMap,String type) {
        mList = data;
        this.context = context;
        this.view = headView;
        this.serchMap=serchMap;
        this.type=type;
        if (headView != null) {
            mHeaderCount = 1;
        }
      this.mFootView=mFootView;
        inflater = LayoutInflater.from(context);
    }

    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    //获取搜索的城市数据
    private Map<String,String> serchMap=null;



    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // The footer adds one slot only when mFootView is set. For example, a header, 3 records
        // and a footer give 1 + 3 + 1 = 5 positions.
        return mList == null ? 0 :  mFootView!=null?mList.size() + mHeaderCount+1:mList.size() + mHeaderCount;
    }

    public boolean isFooter(int position) {
       // With a footer, the footer slot is the one right after the last record. Without one, this
       // points at the last record itself, but getItemViewType also requires mFootView, so such a
       // row still gets type 0.
       return mFootView!=null?(position == mHeaderCount + mList.size()):(position == mHeaderCount + mList.size()-1);
    }

    @Override
    public int getItemViewType(int position) {


     // The header check comes first, so position 0 is the header whenever one is present.
     // Otherwise, the footer slot gets 2 and everything else gets 0. In the 5-position example, 0
     // is the header, 1 to 3 are rows and 4 is the footer.
     return mHeaderCount != 0 ?position == 0?1:isFooter(position)&&mFootView!=null?2:0:isFooter(position)&&mFootView!=null?2:0;


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Types 1 and 2 reuse the caller's header and footer views instead of inflating new ones.
        return viewType ==1? onCreateHeaderViewHolder(parent, viewType): viewType ==2?onCreateFooterViewHolder(parent, viewType): onCreateItemViewHolder(parent, viewType);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        int viewType=getItemViewType(position);
        if(viewType==1){
            onBindHeaderViewHolder((HeaderViewHolder)holder, position);
            return;}
        else if(viewType==2){
            onBindFooterViewHolder((FooterViewHolder)holder, position);
            return;

        }

        // Converts the adapter position to an index into mList. In the example, positions 1 to 3
        // become indices 0 to 2.
        onBindItemViewHolder((ViewHolder)holder, position - mHeaderCount);

    }

    // 创建ViewHolder
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View convertView = inflater.inflate(R.layout.item_rescue_search, parent, false);
        ViewHolder viewHolder = new ViewHolder(convertView);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // The tag holds the mList index, not the adapter position, so the listener
                    // receives a data index even when a header shifts the rows.
                    mOnItemClickListener.onItemClick(v, (int) v.getTag());
                }
            }
        });
        return viewHolder;

    }

    public void onBindItemViewHolder(ViewHolder holder, final int position) {
        final TrailerEntity entity = mList.get(position);
        holder.itemView.setTag(position);
        //设置距离
        String distance=entity.getDistance();
        // Hidden when the distance is empty or exactly "0". Otherwise, CommonUtils.getDoubleData
        // formats it.
        if(!TextUtils.isEmpty(distance)&&!distance.equals("0")){

            holder.distance.setVisibility(View.VISIBLE);
            holder.distance.setText(CommonUtils.getDoubleData(distance));

        }else{
            holder.distance.setVisibility(View.GONE);
        }
        //是否有人举报
        String signNum = entity.getSignNum();
        // A non-zero report count replaces the publish time in the tag text.
        if (!TextUtils.isEmpty(signNum) && !signNum.equals("0")) {
            holder.tag.setText(signNum + "人举报");

        } else {
            //显示创建时间
            holder.tag.setText(TimeUtils.getTimeByDate(entity.getCreateTime()) + "发布");
        }

        holder.name.setText(entity.getNickname());
        holder.time.setText("出发时间: " + TimeUtils.stringForm(entity.getTime(), "MM月dd日 HH:mm"));

        //城市路径
        String startCity = entity.getStartCity();
        String endCity = entity.getEndCity();



        String need=entity.getNeed();
        // The need text is shown in brackets, after a prefix, only when it is non-empty.
        if(TextUtils.isEmpty(need)){
            holder.need.setVisibility(View.GONE);
        }else{
            holder.need.setVisibility(View.VISIBLE);
            holder.need.setText("(求"+entity.getNeed()+")");
        }


        //出发城市颜色
        if (type.equals("1")) {

            // For type "1", both endpoints get colour C5 regardless of the search map.
            holder.startCity.setTextColor(context.getResources().getColor(R.color.C5));
            holder.endCity.setTextColor(context.getResources().getColor(R.color.C5));
        } else {


            // Otherwise, an endpoint that appears as a key in serchMap gets colour C1, and any
            // other endpoint gets C2. This branch needs a non-null serchMap.
            if (serchMap.containsKey(startCity) ) {
                holder.startCity.setTextColor(context.getResources().getColor(R.color.C1));

            } else {
                holder.startCity.setTextColor(context.getResources().getColor(R.color.C2));
            }
            //到达城市颜色
            if (serchMap.containsKey(endCity)) {
                holder.endCity.setTextColor(context.getResources().getColor(R.color.C1));
            } else {
                holder.endCity.setTextColor(context.getResources().getColor(R.color.C2));
            }
        }
        holder.startCity.setText(startCity);
        holder.endCity.setText(endCity);


        String carType = entity.getCarType();
        String brand = entity.getBrand();
        // The two values are separated by a space only when both are non-empty. Otherwise, they
        // are joined with nothing between them.
        if (!TextUtils.isEmpty(carType) && !TextUtils.isEmpty(brand)) {

            holder.weight.setText(entity.getCarType() + " " + entity.getBrand());

        } else {
            holder.weight.setText(entity.getCarType() + entity.getBrand());
        }

        // The avatar loads through the shared ImageLoader instance, with display options from
        // ImageUtils.imageFace().
        imageLoader.displayImage(entity.getFace(), holder.face, ImageUtils.imageFace());

        //城市经过城市，以“—”做为间隔
        String city=entity.getCity();
        // getCity() must be non-null here, since it is split before the emptiness check. Passing
        // cities are separated by "—".
        String []citys=city.split("—");

        if (!TextUtils.isEmpty(city)) {

            holder.view_item_trailer_city.setVisibility(View.GONE);
            holder.rv_item_trailer.setVisibility(View.VISIBLE);
            //加载城市

            LinearLayoutManager cityLayoutManager = new LinearLayoutManager(context);
            cityLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            cityLayoutManager.setAutoMeasureEnabled(true);
            holder.rv_item_trailer.setLayoutManager(cityLayoutManager);
            TextView tvStart = new TextView(context);
            tvStart.setText(entity.getEndCity() + entity.getStartCity());
            tvStart.setTextSize(14);
            int wgStart = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int hgStart = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            tvStart.measure(wgStart, hgStart);
            int widthStart = tvStart.getMeasuredWidth();
            // Only 120dp and the measured route text are subtracted here, with no time width. For
            // example, a 1080px screen, 360px for the 120dp and a 250px route leave 470.
            int wid = ScreenUtils.getScreenWidth(context) - ScreenUtils.dp2px(context, 120) - widthStart;

            TextView tvName = new TextView(context);
            tvName.setText(entity.getCity());
            tvName.setTextSize(12);
            int wgName = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int hgName = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            tvName.measure(wgName, hgName);
            int widthName = tvName.getMeasuredWidth();

            //获得本身宽度
            if (widthName > wid) {
                // A city text wider than the space left pins the strip to wid. Otherwise, it wraps
                // its content.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(wid, RecyclerView.LayoutParams.WRAP_CONTENT);
                holder.rv_item_trailer.setLayoutParams(params);
            } else {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
                holder.rv_item_trailer.setLayoutParams(params);
            }

            // The same serchMap goes to the city strip, so passing cities can be matched against
            // the searched cities.
            TrailerCityAdapter trailerCityAdapter = new TrailerCityAdapter(context, citys,serchMap);
            holder.rv_item_trailer.setAdapter(trailerCityAdapter);

        }
        else {

            holder.view_item_trailer_city.setVisibility(View.VISIBLE);
            holder.rv_item_trailer.setVisibility(View.GONE);

        }







    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView name;
        private TextView distance;
        private TextView tag;
        private TextView weight;
        private TextView time;

        private RecyclerView rv_item_trailer;

        private CircleImageView face;
        private TextView startCity;
        private TextView endCity;

        private View view_item_trailer_city;
        private TextView need;


        public ViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.tv_item_trailer_name);
            distance = (TextView) view.findViewById(R.id.tv_item_trailer_distance);
            tag = (TextView) view.findViewById(R.id.tv_item_trailer_tag);
            weight = (TextView) view.findViewById(R.id.tv_item_trailer_weight);
            time = (TextView) view.findViewById(R.id.tv_item_trailer_time);

            rv_item_trailer = (RecyclerView) view.findViewById(R.id.rv_item_trailer);

            face = (CircleImageView) view.findViewById(R.id.iv_item_trailer_face);
            startCity = (TextView) view.findViewById(R.id.tv_item_trailer_city_start);
            endCity = (TextView) view.findViewById(R.id.tv_item_trailer_city_end);
            view_item_trailer_city = view.findViewById(R.id.view_item_trailer_city);
            need=(TextView)view.findViewById(R.id.tv_item_trailer_need);
        }
    }



    //用于头部数据加载

    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        // Always wraps the single header view passed to the constructor. Only position 0 ever uses
        // it.
        HeaderViewHolder   headerViewHolder= new HeaderViewHolder(view);
        return  headerViewHolder;
    }



    /**
     * Empty on purpose, because the header view is filled in by the caller.
     */
    public void onBindHeaderViewHolder(HeaderViewHolder holder, int position) {

    }

    //用于底部视图加载
    public FooterViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        // Wraps the single footer view passed to the constructor. It is only reached when
        // mFootView is non-null.
        FooterViewHolder  footerViewHolder= new FooterViewHolder(mFootView);
        return    footerViewHolder;
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder{

        public FooterViewHolder(View view)
        {
            super(view);
        }

    }
    /**
     * Does nothing. The footer's content is managed by whoever supplied mFootView.
     */
    public void onBindFooterViewHolder(FooterViewHolder holder, int position) {

    }


    //头部视图
    public class HeaderViewHolder extends RecyclerView.ViewHolder {


        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }


    //define interface
    public static interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position);
    }






}
