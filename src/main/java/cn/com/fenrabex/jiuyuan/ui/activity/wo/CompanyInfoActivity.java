/*
 * Shows and edits the current user's company profile: name, short name, business types, address,
 * hotline, vehicle count, introduction, logo images and a certificate upload. onResume reads the
 * stored values from SPUtils preferences. Each editable row opens UpdateNameActivity, the map
 * picker or the business-type dialog. onActivityResult keeps each returned value in a pending
 * field (shortName, work, street with lat and lon, phone, num, content), and onResume shows that
 * value ahead of the stored one. The save button sends the non-empty pending fields through
 * updateCampname, which writes them back to preferences on success. Logo images are tracked by
 * comparing the static ImageUtils.selectBitmap with the saved list, while the pos flag sends the
 * next camera or gallery result to the certificate upload handled by upload.
 */
package cn.com.fenrabex.jiuyuan.ui.activity.wo;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.constant.CommonConstant;
import cn.com.fenrabex.jiuyuan.entity.ImageItem;
import cn.com.fenrabex.jiuyuan.rongyun.ui.activity.UpdateNameActivity;
import cn.com.fenrabex.jiuyuan.ui.activity.MyBaseActivity;
import cn.com.fenrabex.jiuyuan.ui.activity.map.SelectLocationMapActivity;
import cn.com.fenrabex.jiuyuan.ui.adapter.CompLogoAdapter;
import cn.com.fenrabex.jiuyuan.utils.FileUtils;
import cn.com.fenrabex.jiuyuan.utils.HttpUtils;
import cn.com.fenrabex.jiuyuan.utils.ImageUtils;
import cn.com.fenrabex.jiuyuan.utils.PermissionsManager;
import cn.com.fenrabex.jiuyuan.utils.PermissionsResultAction;
import cn.com.fenrabex.jiuyuan.utils.SPUtils;
import cn.com.fenrabex.jiuyuan.utils.ScreenUtils;
import cn.com.fenrabex.jiuyuan.widget.MyGridView;
import cn.com.fenrabex.jiuyuan.widget.MyPopupWindow;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so a single switch on the view id in onClick handles
 * every row and top-bar button that initEvents registers.
 */
public class CompanyInfoActivity extends MyBaseActivity implements View.OnClickListener {

    private RelativeLayout ll_back;
    private TextView toptitle;
    private Intent intent;
    private RelativeLayout rl_top_right;
    private TextView tv_top_right;
    private LinearLayout ll_my_signature;
    private RelativeLayout rl_my_company;
    private RelativeLayout rl_my_company_type;
    private RelativeLayout rl_my_companyaddress;
    private RelativeLayout rl_my_tel;
    private RelativeLayout rl_my_nember;
    private TextView tv_my_comp;
    private TextView tv_my_company_rz;
    private TextView tv_my_signature;
    private TextView tv_companyaddress;
    private TextView tv_my_tel;
    private TextView tv_my_nember;
    private LinearLayout ll_gv;
    /**
     * myGridView is public and static, like myAdapter and list, so the grid, its adapter and the
     * saved image list can be reached without an instance. Each onResume and each successful
     * postPic replaces them.
     */
    public static MyGridView myGridView;
    private TextView tv_my_company_card;
    private RelativeLayout rl_my_company_card;
    private RelativeLayout rl_my_company_short_name;
    private TextView tv_my_company_short_name;
    private Button btn_company_show;
    public static CompLogoAdapter myAdapter = null;

    /**
     * These label texts are chosen in onResume depending on whether compid is "1". They fill the
     * label views and are passed as editor titles; type_pre also heads the business-type dialog.
     */
    private String about_pre;
    private String address_pre;
    private String type_pre;
    private String phone_pre;
    private String company_pre;

    /**
     * Company id read from preferences. onResume refreshes it each time and compares it with the
     * previous value to detect a switch to another company.
     */
    private String compid;

    //地址坐标
    public static String lat = "";
    /**
     * lat, lon and street hold the pending map pick from request code 5 and are static. A
     * non-empty street means an address edit is waiting to be saved.
     */
    public static String lon = "";
    public static String street = "";

    //个性签名
    private int signatureid = 0;
    /**
     * Last stored introduction text. signatureid above is 0 when this text is non-empty and shown
     * as text, and 1 when it is empty and only the hint shows.
     */
    private String signatureString;
    /**
     * Saved image list as last returned by SPUtils.read. postPic and the gallery result compare it
     * with ImageUtils.selectBitmap to work out which images are new.
     */
    public static List<ImageItem> list;


    //我的公司类型
    private TextView tv_my_company_type;
    /**
     * Comma-joined labels of the current business types, built in onResume or the dialog.
     * updateCampname shows it after a successful save of work.
     */
    private String companyType;

    // 1:上传证件照片 (点公司图片时 CompLogoAdapter 置回 0)
    public int pos = 0;

    /**
     * items and ids are parallel arrays: id n maps to items[n-1]. A type string like "2,3" is
     * turned into labels by parsing each id and subtracting one.
     */
    private String[] items = {"大板物流", "拖车/救援", "现场抢修", "其他行业"};
    private Integer[] ids = {1, 2, 3, 4};

    //公司类型
    private TextView tv_my_company_type_pre;
    //公司简称
    private TextView tv_my_company_short_name_pre;
    //公司地址
    private TextView tv_companyaddress_pre;
    //公司电话
    private TextView tv_my_tel_pre;
    private TextView tv_qm;
    //新修改公司简称
    private String shortName = "";
    //新修改公司类型
    private String work = "";
    //新修改公司电话
    private String phone = "";
    //新公司简介
    private String content = "";
    //车辆数量
    private String num = "";
    private TextView tv_my_company_card_pre;
    /**
     * Root view inflated in onCreate, kept so the certificate photo popup can be anchored to it.
     */
    private View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated by hand rather than passed by id, so the root is available to
        // store in view.
        view = getLayoutInflater().inflate(R.layout.activity_company_info, null);
        setContentView(view);
        // initViews must run before initEvents, because the listeners are attached to the views it
        // looks up.
        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {
        // Clears the static pending address left by an earlier instance, and the shared image
        // selection, before anything reads them.
        street = "";
        lon = "";
        lat = "";
        ImageUtils.selectBitmap.clear();
        ll_back = (RelativeLayout) findViewById(R.id.rl_top_left);

        toptitle = (TextView) findViewById(R.id.tv_top_title);
        toptitle.setText("公司资料");
        rl_top_right = (RelativeLayout) findViewById(R.id.rl_top_right);
        rl_top_right.setVisibility(View.VISIBLE);
        tv_top_right = (TextView) findViewById(R.id.tv_top_right);
        tv_top_right.setVisibility(View.VISIBLE);
        tv_top_right.setText("保存");

        ll_my_signature = (LinearLayout) findViewById(R.id.rl_my_signature);
        tv_my_signature = (TextView) findViewById(R.id.tv_my_signature);
        rl_my_company = (RelativeLayout) findViewById(R.id.rl_my_company);
        //公司名称
        tv_my_comp = (TextView) findViewById(R.id.tv_my_company);
        tv_my_company_rz = (TextView) findViewById(R.id.tv_my_company_rz);
        rl_my_company_type = (RelativeLayout) findViewById(R.id.rl_my_company_type);
        //经营业务
        tv_my_company_type = (TextView) findViewById(R.id.tv_my_company_type);

        rl_my_companyaddress = (RelativeLayout) findViewById(R.id.rl_my_companyaddress);
        tv_companyaddress = (TextView) findViewById(R.id.tv_companyaddress);
        rl_my_tel = (RelativeLayout) findViewById(R.id.rl_my_tel);
        tv_my_tel = (TextView) findViewById(R.id.tv_my_tel);
        rl_my_nember = (RelativeLayout) findViewById(R.id.rl_my_nember);
        tv_my_nember = (TextView) findViewById(R.id.tv_my_nember);

        ll_gv = (LinearLayout) findViewById(R.id.ll_gv);
        myGridView = (MyGridView) findViewById(R.id.gv_my_add_photo);
        //公司简称
        tv_my_company_short_name = (TextView) findViewById(R.id.tv_my_company_short_name);
        rl_my_company_short_name = (RelativeLayout) findViewById(R.id.rl_my_company_short_name);
        //公司认证
        tv_my_company_card = (TextView) findViewById(R.id.tv_my_company_card);
        rl_my_company_card = (RelativeLayout) findViewById(R.id.rl_my_company_card);

        btn_company_show = (Button) findViewById(R.id.btn_company_show);

        //公司简称标签
        tv_my_company_short_name_pre = (TextView) findViewById(R.id.tv_my_company_short_name_pre);
        //公司认证标签
        tv_my_company_card_pre = (TextView) findViewById(R.id.tv_my_company_card_pre);
        //公司类型标签
        tv_my_company_type_pre = (TextView) findViewById(R.id.tv_my_company_type_pre);
        //公司地址标签
        tv_companyaddress_pre = (TextView) findViewById(R.id.tv_companyaddress_pre);
        //电话标签
        tv_my_tel_pre = (TextView) findViewById(R.id.tv_my_tel_pre);
        tv_qm = (TextView) findViewById(R.id.tv_qm);

        // Seeding compid here means the first onResume finds the id unchanged and skips its reset
        // block.
        compid = (String) SPUtils.get("sp_comp_name_id", "");
    }

    @Override
    protected void initEvents() {
        ll_back.setOnClickListener(this);
        rl_my_company.setOnClickListener(this);
        ll_my_signature.setOnClickListener(this);
        rl_my_company.setOnClickListener(this);
        rl_my_companyaddress.setOnClickListener(this);
        rl_my_tel.setOnClickListener(this);
        rl_my_nember.setOnClickListener(this);
        rl_my_company_type.setOnClickListener(this);
        rl_top_right.setOnClickListener(this);
        rl_my_company_card.setOnClickListener(this);
        rl_my_company_short_name.setOnClickListener(this);
        btn_company_show.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_company_show:
                // compid comes from preferences; an empty id means no company is stored, so only a
                // toast is shown.
                if (TextUtils.isEmpty(compid)) {
                    toastShort("您还没有公司!");
                } else {
                    // Opens the detail screen with the stored id passed under the companyId extra.
                    startActivity(new Intent(this, CompanyDetailActivity.class).putExtra("companyId", compid));
                }
                break;
            case R.id.rl_my_company:
                intent = new Intent(this, CompanyListActivity.class);
                // CompanyListActivity receives the current id. Coming back from it runs onResume,
                // which notices any id change and discards pending edits.
                intent.putExtra("compid", this.compid);
                startActivity(intent);
                break;
            case R.id.rl_my_company_short_name:
                // Most edit rows require a stored company name; without one, the row only shows a
                // toast.
                if (TextUtils.isEmpty((String) SPUtils.get("sp_comp_name", ""))) {
                    toastShort("请创建公司");
                } else {
                    Intent intent = new Intent(this, UpdateNameActivity.class);
                    // The editor is prefilled with the current row text. It returns the edited
                    // text in the name extra under request code 8, and onActivityResult stores
                    // that in shortName.
                    intent.putExtra("name", tv_my_company_short_name.getText().toString().trim());
                    intent.putExtra("id", "8");
                    intent.putExtra("title", company_pre);
                    startActivityForResult(intent, 8);
                }
                break;
            case R.id.rl_my_company_card:
                // The certificate upload is offered only while attestation is not "1". Setting pos
                // to 1 before the popup makes the next camera (10) or gallery (11) result go out
                // as a certificate instead of a logo.
                if (!((String) SPUtils.get("sp_comp_who_attestation", "")).equals("1")) {
                    pos = 1;
                    if (isConnectNet()) {
                        // Storage read permission is requested first. The callback only fires
                        // because onRequestPermissionsResult forwards results to
                        // PermissionsManager, and a denial does nothing.
                        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, new String[]{
                                        Manifest.permission.READ_EXTERNAL_STORAGE},
                                new PermissionsResultAction() {
                                    @Override
                                    public void onGranted() {
                                        // The popup is shown only while external storage is
                                        // mounted, and it is anchored to the kept root view.
                                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                            MyPopupWindow myPopupWindow = new MyPopupWindow(CompanyInfoActivity.this, 1, 1);
                                            myPopupWindow.showPopupWindow(view);
                                        } else {
                                            toastShort("没有SD卡");
                                        }
                                    }

                                    @Override
                                    public void onDenied(String permission) {
                                    }
                                });

                    }
                }
                break;
            case R.id.rl_my_company_type:
                if (TextUtils.isEmpty((String) SPUtils.get("sp_comp_name", ""))) {
                    toastShort("请创建公司");
                } else {
                    showMutilAlertDialog();
                }
                break;
            case R.id.rl_my_companyaddress:
                if (TextUtils.isEmpty((String) SPUtils.get("sp_comp_name", ""))) {
                    toastShort("请创建公司");
                } else {
                    // Location permission gates the map picker, whose result comes back under
                    // request code 5 with lat, lon and snippet extras.
                    PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, new String[]{
                                    Manifest.permission.ACCESS_FINE_LOCATION},
                            new PermissionsResultAction() {
                                @Override
                                public void onGranted() {
                                    Intent intent = new Intent(CompanyInfoActivity.this, SelectLocationMapActivity.class);
                                    intent.putExtra("type", "5");
                                    startActivityForResult(intent, 5);
                                }

                                @Override
                                public void onDenied(String permission) {
                                }
                            });

                }
                break;
            case R.id.rl_my_tel:
                if (TextUtils.isEmpty((String) SPUtils.get("sp_comp_name", ""))) {
                    toastShort("请创建公司");
                } else {
                    Intent intent = new Intent(this, UpdateNameActivity.class);
                    intent.putExtra("name", tv_my_tel.getText().toString().trim());
                    intent.putExtra("id", "7");
                    intent.putExtra("title", phone_pre);
                    // Phone editor: passes id "7" and the phone label as title, and the result
                    // returns under request code 7 into phone.
                    startActivityForResult(intent, 7);
                }
                break;
            case R.id.rl_my_signature:
                if (TextUtils.isEmpty((String) SPUtils.get("sp_comp_name", ""))) {
                    toastShort("请先创建或加入公司");
                } else {
                    intent = new Intent(this, UpdateNameActivity.class);
                    intent.putExtra("title", about_pre);
                    // When signatureid is 1 only the hint is showing, so an empty initial value is
                    // passed instead of the view text.
                    if (signatureid == 0) {
                        intent.putExtra("name", tv_my_signature.getText().toString().trim());
                    } else {
                        intent.putExtra("name", "");
                    }
                    intent.putExtra("id", "2");
                    // The introduction editor is given id "2" but request code 3, which is the
                    // case onActivityResult handles for content.
                    startActivityForResult(intent, 3);
                }
                break;
            case R.id.rl_my_nember:
                if (TextUtils.isEmpty((String) SPUtils.get("sp_comp_name", ""))) {
                    toastShort("请创建公司");
                } else {
                    intent = new Intent(CompanyInfoActivity.this, UpdateNameActivity.class);
                    intent.putExtra("title", "救援车数量");
                    intent.putExtra("name", tv_my_nember.getText().toString().trim());
                    intent.putExtra("id", "6");
                    // The vehicle count editor returns under request code 6, and the result is
                    // kept in num.
                    startActivityForResult(intent, 6);
                }
                break;
            case R.id.rl_top_left:
                finish();
                break;
            case R.id.rl_top_right:
                // Saves all pending edits in one request. updateCampname leaves out the empty
                // ones, so untouched fields are not sent.
                updateCampname((String) SPUtils.get("sp_comp_name_id", ""), street, lat, lon, phone, num, content, work, shortName);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the previous id so the block at the end of this method can detect a company
        // switch.
        String compid_old = this.compid;
        this.compid = (String) SPUtils.get("sp_comp_name_id", "");
        // An id of "1" switches every label to the individual-profile texts and hides the company
        // detail button; any other id uses the company texts.
        if (this.compid.equals("1")) {
            this.company_pre = "真实姓名";
            this.tv_my_company_card_pre.setText("身份证上传");
            this.type_pre = "个体主业";
            this.address_pre = "常住地址";
            this.phone_pre = "联系电话";
            this.about_pre = "个体简介";
            this.btn_company_show.setVisibility(View.GONE);
        } else {
            this.company_pre = "公司简称";
            this.tv_my_company_card_pre.setText("营业执照");
            this.type_pre = "公司主业";
            this.address_pre = "公司地址";
            this.phone_pre = "救援热线";
            this.about_pre = "公司简介";
            this.btn_company_show.setVisibility(View.VISIBLE);
        }
        this.tv_my_company_short_name_pre.setText(company_pre);
        this.tv_my_company_type_pre.setText(type_pre);
        this.tv_companyaddress_pre.setText(address_pre);
        this.tv_my_tel_pre.setText(phone_pre);
        this.tv_qm.setText(about_pre);
        // Editing rows are disabled and the logo grid hidden when the stored owner user id differs
        // from the current user id, except when compid is "1".
        if (!((String) SPUtils.get("sp_comp_who_userid", "")).equals((String) SPUtils.get("sp_user_id", "")) && !compid.equals("1")) {
            ll_gv.setVisibility(View.GONE);
            ll_my_signature.setEnabled(false);
            rl_my_companyaddress.setEnabled(false);
            rl_my_tel.setEnabled(false);
            rl_my_nember.setEnabled(false);
            rl_my_company_type.setEnabled(false);
            rl_my_company_card.setEnabled(false);
            rl_my_company_short_name.setEnabled(false);
        } else {
            ll_gv.setVisibility(View.VISIBLE);
            ll_my_signature.setEnabled(true);
            rl_my_companyaddress.setEnabled(true);
            rl_my_tel.setEnabled(true);
            rl_my_nember.setEnabled(true);
            rl_my_company_type.setEnabled(true);
            rl_my_company_card.setEnabled(true);
            rl_my_company_short_name.setEnabled(true);
        }
        //公司名称
        if (TextUtils.isEmpty((String) SPUtils.get("sp_comp_name", ""))) {
            tv_my_comp.setText("填写");
            tv_my_company_rz.setVisibility(View.GONE);
        } else {
            tv_my_comp.setText((String) SPUtils.get("sp_comp_name", ""));
            if (((String) SPUtils.get("sp_comp_who_attestation", "")).equals("1")) {
                if (compid.equals("1")) {
                    rl_my_company_short_name.setEnabled(false);
                } else {
                    rl_my_company_short_name.setEnabled(true);
                }
                tv_my_company_card.setText("已认证");
            } else if (((String) SPUtils.get("sp_comp_who_attestation", "")).equals("0")) {
                tv_my_company_card.setText("未认证");
            } else if (((String) SPUtils.get("sp_comp_who_attestation", "")).equals("2")) {
                tv_my_company_card.setText("审核中");
            } else {
                tv_my_company_card.setText("未认证");
            }
        }
        //公司简称
        if (!TextUtils.isEmpty(shortName)) {
            tv_my_company_short_name.setText(shortName);
        } else {
            tv_my_company_short_name.setText((String) SPUtils.get("sp_comp_shortname", ""));
        }
        //个性签名
        signatureString = String.valueOf(SPUtils.get("sp_comp_signature", ""));
        // A pending introduction wins. Otherwise the stored text decides signatureid, which
        // onClick uses to choose the editor's initial value.
        if (!TextUtils.isEmpty(content)) {
            tv_my_signature.setText(content);
        } else {
            if (TextUtils.isEmpty(signatureString)) {
                signatureid = 1;
                tv_my_signature.setHint("这个人很懒,什么也没有留下");
            } else {
                signatureid = 0;
                tv_my_signature.setText(signatureString);
            }
        }
        //公司地址
        String compAddress = (String) SPUtils.get("sp_comp_address", "");
        if (!TextUtils.isEmpty(street)) {
            tv_companyaddress.setText(street);
        } else {
            if (TextUtils.isEmpty(compAddress)) {
                tv_companyaddress.setText("选择");
            } else {
                tv_companyaddress.setText(compAddress);
            }
        }
        //拖车电话
        String compTel = (String) SPUtils.get("sp_comp_tel", "");
        if (!TextUtils.isEmpty(phone)) {
            tv_my_tel.setText(phone);
        } else {
            if (TextUtils.isEmpty(compTel)) {
                tv_my_tel.setText("填写");
            } else {
                tv_my_tel.setText(compTel);
            }
        }
        //车辆数目
        String count = (String) SPUtils.get("sp_comp_carcount", "");
        if (!TextUtils.isEmpty(num)) {
            tv_my_nember.setText(num);
        } else {
            if (TextUtils.isEmpty(count)) {
                tv_my_nember.setText("填写");
            } else {
                tv_my_nember.setText((String) SPUtils.get("sp_comp_carcount", ""));
            }
        }
        // Reloads the saved images and copies them into the shared selection, so the selection
        // starts equal to list. postPic later sends only what was added beyond it.
        list = SPUtils.read(this);
        ImageUtils.selectBitmap.clear();
        ImageUtils.selectBitmap.addAll(list);
        int zwidth = ScreenUtils.getScreenWidth(this);
        int qiWidth = ScreenUtils.dp2px(this, 30);
        int qWidth = ScreenUtils.dp2px(this, 3);
        // Three columns share the screen width minus 30dp of padding and two 3dp gaps. At 1080px
        // wide and density 3: (1080 - 90 - 18) / 3 = 324px per cell.
        int width = (zwidth - qiWidth - qWidth * 2) / 3;
        // A new adapter is built on every resume from the fresh list, the decor view, the computed
        // cell width and 6, then attached to the grid.
        myAdapter = new CompLogoAdapter(this, list, (ViewGroup) this.getWindow().getDecorView(), width, 6);
        myGridView.setAdapter(myAdapter);

        //业务类型
        String comayTypeId = (String) SPUtils.get("sp_company_type", "");

        // Turns the pending or stored comma list of type ids into labels; for example "1,4" gives
        // items[0] + "," + items[3]. Each id must parse as an integer from 1 to 4, or parseInt or
        // the array lookup throws.
        if (!TextUtils.isEmpty(work)) {
            String[] companyTypeIds = work.split(",");
            for (int i = 0; i < companyTypeIds.length; i++) {
                int j = Integer.parseInt(companyTypeIds[i]) - 1;
                if (i == 0) {
                    companyType = items[j];
                } else {
                    companyType = companyType + "," + items[j];
                }
                tv_my_company_type.setText(companyType);
            }
        } else if (!TextUtils.isEmpty(comayTypeId)) {
            String[] companyTypeIds = comayTypeId.split(",");
            for (int i = 0; i < companyTypeIds.length; i++) {
                int j = Integer.parseInt(companyTypeIds[i]) - 1;
                if (i == 0) {
                    companyType = items[j];
                } else {
                    companyType = companyType + "," + items[j];

                }
                tv_my_company_type.setText(companyType);
            }
        } else {
            tv_my_company_type.setText("");
        }
        //切换Id时清零
        if (!compid_old.equals(this.compid)) {
            shortName = "";
            tv_my_company_short_name.setText((String) SPUtils.get("sp_comp_shortname", ""));
            work = "";
            // Rebuilds the type labels from the stored ids only, since work was just cleared.
            String comayTypeId_new = (String) SPUtils.get("sp_company_type", "");
            if (!TextUtils.isEmpty(comayTypeId_new)) {
                String[] companyTypeIds = comayTypeId_new.split(",");
                for (int i = 0; i < companyTypeIds.length; i++) {
                    int j = Integer.parseInt(companyTypeIds[i]) - 1;
                    if (i == 0) {
                        companyType = items[j];
                    } else {
                        companyType = companyType + "," + items[j];
                    }
                    tv_my_company_type.setText(companyType);
                }
            } else {
                tv_my_company_type.setText("");
            }
            street = "";
            String compAddress_new = (String) SPUtils.get("sp_comp_address", "");
            if (TextUtils.isEmpty(compAddress_new)) {
                tv_companyaddress.setText("选择");
            } else {
                tv_companyaddress.setText(compAddress);
            }
            phone = "";
            String compTel_new = (String) SPUtils.get("sp_comp_tel", "");
            if (TextUtils.isEmpty(compTel_new)) {
                tv_my_tel.setText("填写");
            } else {
                tv_my_tel.setText(compTel);
            }
            num = "";
            String count_new = (String) SPUtils.get("sp_comp_carcount", "");
            if (TextUtils.isEmpty(count_new)) {
                tv_my_nember.setText("填写");
            } else {
                tv_my_nember.setText((String) SPUtils.get("sp_comp_carcount", ""));
            }
            // Clearing content and rereading the stored introduction resets signatureid for the
            // new company.
            content = "";
            signatureString = String.valueOf(SPUtils.get("sp_comp_signature", ""));
            if (TextUtils.isEmpty(signatureString)) {
                signatureid = 1;
                tv_my_signature.setHint("这个人很懒,什么也没有留下");
            } else {
                signatureid = 0;
                tv_my_signature.setText(signatureString);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Camera result: the photo path comes from ImageUtils.imagePathFromCamera and is used
            // only with RESULT_OK.
            case 10:// 相机
                try {
                    if (!TextUtils.isEmpty(ImageUtils.imagePathFromCamera) && resultCode == Activity.RESULT_OK) {
                        if (pos == 1) {//上传身份证或营业执照
                            try {
                                final String fileName = ImageUtils.imagePathFromCamera;
                                List<ImageItem> itemList = new ArrayList<>();
                                ImageItem imageItem = new ImageItem();
                                imageItem.setImagePath(fileName);
                                itemList.add(imageItem);
                                RequestParams map = new RequestParams();
                                // compressionImage gets "19" when compid is "1" and "10"
                                // otherwise, together with the company id and the single image.
                                // The request goes out with the shared upload handler.
                                if (compid.equals("1")) {
                                    map = ImageUtils.compressionImage("19", compid, itemList);
                                } else {
                                    map = ImageUtils.compressionImage("10", compid, itemList);
                                }
                                HttpUtils.uploadPost("https://api.server.example/drive-travel/api/upload/addSrc.json", map, upload);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Logo case: the photo is appended to the shared selection and the
                            // grid is refreshed. postPic then uploads the entries not already in
                            // list.
                            ImageItem imageItem = new ImageItem();
                            imageItem.setImagePath(ImageUtils.imagePathFromCamera);
                            ImageUtils.selectBitmap.add(imageItem);
                            myAdapter.notifyDataSetChanged();
                            postPic();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // pos is reset after every camera or gallery result, whatever the outcome, so a
                // later pick goes to the logo grid.
                pos = 0;
                break;
            case 11:// 图库
                if (pos == 1) {//上传身份证或营业执照
                    try {
                        // The gallery URI is converted to a file path, then the same certificate
                        // upload as in the camera case is built.
                        if (data != null && data.getData() != null) {
                            final Uri uri = data.getData();
                            try {
                                final String fileName = ImageUtils.getRealPathFromURI(this, uri);
                                List<ImageItem> itemList = new ArrayList<>();
                                ImageItem imageItem = new ImageItem();
                                imageItem.setImagePath(fileName);
                                itemList.add(imageItem);
                                RequestParams map = new RequestParams();
                                if (compid.equals("1")) {
                                    map = ImageUtils.compressionImage("19", compid, itemList);
                                } else {
                                    map = ImageUtils.compressionImage("10", compid, itemList);
                                }
                                HttpUtils.uploadPost("https://api.server.example/drive-travel/api/upload/addSrc.json", map, upload);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // For logos the gallery case does not read data. A size difference between the
                    // shared selection and list is treated as new images to upload.
                    if (list.size() != ImageUtils.selectBitmap.size()) {
                        myAdapter.notifyDataSetChanged();
                        postPic();
                    }
                }
                pos = 0;
                break;
            // Request codes 3, 5, 6, 7 and 8 only store the returned value in its pending field
            // and show it; nothing is sent until the save button. Null data leaves the pending
            // value unchanged.
            case 3:
                if (data != null) {
                    String name = data.getStringExtra("name");
                    content = name;
                    tv_my_signature.setText(content);
                }
                break;
            case 5:
                if (data != null) {
                    // The map result sets the static coordinates and street together, so
                    // updateCampname always has lat and lon to send with the address.
                    lat = data.getStringExtra("lat");
                    lon = data.getStringExtra("lon");
                    street = data.getStringExtra("snippet");
                    tv_companyaddress.setText(street);
                }
                break;
            case 6:
                if (data != null) {
                    String name = data.getStringExtra("name");
                    num = name;
                    tv_my_nember.setText(num);
                }
                break;
            case 7:
                if (data != null) {
                    String name = data.getStringExtra("name");
                    phone = name;
                    tv_my_tel.setText(phone);
                }
                break;
            case 8:
                if (data != null) {
                    String name = data.getStringExtra("name");
                    shortName = name;
                    tv_my_company_short_name.setText(shortName);
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards results so PermissionsManager can call the onGranted or onDenied callbacks
        // registered in onClick.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    /**
     * The parameters shadow fields with the same names; onClick passes the pending fields and the
     * stored company id. userId is added from the stored user id.
     */
    private void updateCampname(final String id, final String address, final String lat, final String lon, final String comptel, final String carcount, final String compcontent, final String work, final String shortName) {
        // Without a connection no request is made and the pending values stay as they are.
        if (isConnectNet()) {
            Map<String, String> map = new HashMap<>();
            map.put("id", id);
            map.put("userId", (String) SPUtils.get("sp_user_id", ""));
            // Only non-empty values go into the map. An address also carries lat and lon exactly
            // as they were received from the map picker.
            if (!TextUtils.isEmpty(address)) {
                map.put("address", address);
                map.put("lat", lat);
                map.put("lon", lon);
            }
            if (!TextUtils.isEmpty(comptel)) {
                map.put("phone", comptel);
            }
            if (!TextUtils.isEmpty(carcount)) {
                map.put("count", carcount);
            }
            if (!TextUtils.isEmpty(compcontent)) {
                map.put("content", compcontent);
            }
            if (!TextUtils.isEmpty(work)) {
                map.put("work", work);
            }
            if (!TextUtils.isEmpty(shortName)) {
                map.put("shortName", shortName);
            }
            HttpUtils.httpPost("http://api.server.example/drive-travel/api/user/updateCompnayinfo.json", map, new JsonHttpResponseHandler() {
                String error = "修改失败";

                @Override
                public void onStart() {
                    super.onStart();
                    showProgressDialog("修改中,请稍等...");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("Main1", "修改结果:" + response.toString());
                    // A non-empty result from HttpUtils.getStrings counts as success. Each field
                    // that was sent is then written to preferences and shown, so a later onResume
                    // reads the saved values.
                    String result = HttpUtils.getStrings(CompanyInfoActivity.this, response, error);
                    if (!TextUtils.isEmpty(result)) {
                        if (!TextUtils.isEmpty(address)) {
                            SPUtils.put("sp_comp_address", address);
                            tv_companyaddress.setText(address);
                        }
                        if (!TextUtils.isEmpty(comptel)) {
                            SPUtils.put("sp_comp_tel", comptel);
                            tv_my_tel.setText(comptel);
                        }
                        if (!TextUtils.isEmpty(carcount)) {
                            SPUtils.put("sp_comp_carcount", carcount);
                            tv_my_nember.setText(carcount);
                        }
                        if (!TextUtils.isEmpty(compcontent)) {
                            SPUtils.put("sp_comp_signature", compcontent);
                            tv_my_signature.setText(compcontent);
                        }
                        if (!TextUtils.isEmpty(work)) {
                            SPUtils.put("sp_company_type", work);
                            // For work the view shows companyType, the label text built when the
                            // ids were chosen, not the ids themselves.
                            tv_my_company_type.setText(companyType);
                        }
                        if (!TextUtils.isEmpty(shortName)) {
                            SPUtils.put("sp_comp_shortname", shortName);
                            tv_my_company_short_name.setText(shortName);
                        }
                        toastShort("修改成功");
                    } else {
                        toastShort("修改失败");
                    }
                    dismissProgressDialog();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    // All three failure overloads show the same message and close the progress
                    // dialog opened in onStart.
                    toastShort(error);
                    dismissProgressDialog();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    toastShort(error);
                    dismissProgressDialog();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    toastShort(error);
                    dismissProgressDialog();
                }
            });
        }
    }

    //上传企业logo
    private void postPic() {
        // Copies the shared selection and removes everything equal to an entry of list, leaving
        // only new images. For example, a saved list of 2 and a selection of 3 sends the one added
        // image.
        List<ImageItem> imageList = new ArrayList<>(ImageUtils.selectBitmap);
        imageList.removeAll(list);
        RequestParams map = ImageUtils.compressionImage("9", (String) SPUtils.get("sp_comp_name_id", ""), imageList);
        HttpUtils.uploadPost("http://api.server.example/drive-travel/api/upload/addSrc.json", map, new JsonHttpResponseHandler() {
            String error = "图片上传失败";

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // The temporary directory at CommonConstant.saveDirTemp is deleted as soon as the
                // server replies.
                File savePath = new File(CommonConstant.saveDirTemp);
                if (savePath.exists()) {
                    FileUtils.deleteDir(savePath);
                }
                // Each string in the returned array is treated as an image path and appended to
                // the stored list, which is then written back.
                JSONArray jsonArray = HttpUtils.getJsonArray(CompanyInfoActivity.this, response, error);
                List<ImageItem> listBean = SPUtils.read(CompanyInfoActivity.this);
                if (jsonArray != null) {
                    try {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            ImageItem entity = new ImageItem();
                            entity.setImagePath(jsonArray.getString(i));
                            listBean.add(entity);
                        }
                        SPUtils.write(CompanyInfoActivity.this, listBean);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    int zwidth = ScreenUtils.getScreenWidth(CompanyInfoActivity.this);
                    int qiWidth = ScreenUtils.dp2px(CompanyInfoActivity.this, 30);
                    int qWidth = ScreenUtils.dp2px(CompanyInfoActivity.this, 3);
                    int width = (zwidth - qiWidth - qWidth * 2) / 3;
                    // The grid is rebuilt with the same width formula as onResume. list and the
                    // shared selection are then resynced from storage, so the next difference
                    // starts empty.
                    myAdapter = new CompLogoAdapter(CompanyInfoActivity.this, listBean, (ViewGroup) CompanyInfoActivity.this.getWindow().getDecorView(), width, 6);
                    myGridView.setAdapter(myAdapter);
                    list = SPUtils.read(CompanyInfoActivity.this);
                    ImageUtils.selectBitmap.clear();
                    ImageUtils.selectBitmap.addAll(list);
                    toastShort("图片上传成功");
                } else {
                    toastShort(error);
                    dismissProgressDialog();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                dismissProgressDialog();
                // The raw response string is shown as the message.
                toastShort(responseString);
            }
        });
    }

    /**
     * Held in a field so the button handlers can dismiss the dialog they belong to.
     */
    private AlertDialog alertDialog;
    /**
     * Count of checked types in the open dialog; row clicks refuse to check a third.
     */
    private int typenum;

    /**
     * Checks start from the pending work value, or the stored type ids if there is none. map holds
     * the id-to-label pair for each checked box, and clicks allow at most two checked types.
     */
    public void showMutilAlertDialog() {
        typenum = 0;
        final Map<Integer, String> map = new HashMap<>();
        LayoutInflater inflater = getLayoutInflater();
        final View layout = inflater.inflate(R.layout.activity_company_type,
                (ViewGroup) findViewById(R.id.dialog));
        final RelativeLayout rl_company_type_daban = (RelativeLayout) layout
                .findViewById(R.id.rl_company_type_daban);
        final RelativeLayout rl_company_type_jiuyuan = (RelativeLayout) layout
                .findViewById(R.id.rl_company_type_jiuyuan);
        final RelativeLayout rl_company_type_qiangxiu = (RelativeLayout) layout
                .findViewById(R.id.rl_company_type_qiangxiu);
        final RelativeLayout rl_company_type_other = (RelativeLayout) layout
                .findViewById(R.id.rl_company_type_other);

        final CheckBox cb_company_type_daban = (CheckBox) layout.findViewById(R.id.cb_company_type_daban);
        final CheckBox cb_company_type_jiuyuan = (CheckBox) layout.findViewById(R.id.cb_company_type_jiuyuan);
        final CheckBox cb_company_type_qiangxiu = (CheckBox) layout.findViewById(R.id.cb_company_type_qiangxiu);
        final CheckBox cb_company_type_other = (CheckBox) layout.findViewById(R.id.cb_company_type_other);

        //赋值公司业务
        String comayTypeId;
        if (!TextUtils.isEmpty(work)) {
            comayTypeId = work;
        } else {
            comayTypeId = (String) SPUtils.get("sp_company_type", "");
        }
        // contains matches the digit anywhere in the string, so "1,3" checks the first and third
        // boxes. A stored list of more than two ids loads as is, and then no box can be checked
        // until enough are cleared.
        if (comayTypeId.contains("1")) {
            typenum++;
            map.put(ids[0], items[0]);
            cb_company_type_daban.setChecked(true);

        }
        if (comayTypeId.contains("2")) {
            typenum++;
            map.put(ids[1], items[1]);
            cb_company_type_jiuyuan.setChecked(true);
        }
        if (comayTypeId.contains("3")) {
            typenum++;
            map.put(ids[2], items[2]);
            cb_company_type_qiangxiu.setChecked(true);
        }
        if (comayTypeId.contains("4")) {
            typenum++;
            map.put(ids[3], items[3]);
            cb_company_type_other.setChecked(true);
        }
        // Each row toggles its checkbox and keeps typenum and map in step; checking is refused
        // with a toast when two are already checked.
        rl_company_type_daban.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb_company_type_daban.isChecked()) {
                    typenum--;
                    map.remove(ids[0]);
                    cb_company_type_daban.setChecked(false);
                } else {
                    if (typenum >= 2) {
                        toastShort("最多只能选择两种");
                    } else {
                        typenum++;
                        map.put(ids[0], items[0]);
                        cb_company_type_daban.setChecked(true);
                    }
                }
            }
        });
        rl_company_type_jiuyuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb_company_type_jiuyuan.isChecked()) {
                    typenum--;
                    map.remove(ids[1]);
                    cb_company_type_jiuyuan.setChecked(false);
                } else {
                    if (typenum >= 2) {
                        toastShort("最多只能选择两种");
                    } else {
                        typenum++;
                        map.put(ids[1], items[1]);
                        cb_company_type_jiuyuan.setChecked(true);
                    }
                }
            }
        });
        rl_company_type_qiangxiu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb_company_type_qiangxiu.isChecked()) {
                    typenum--;
                    map.remove(ids[2]);
                    cb_company_type_qiangxiu.setChecked(false);
                } else {
                    if (typenum >= 2) {
                        toastShort("最多只能选择两种");
                    } else {
                        typenum++;
                        map.put(ids[2], items[2]);
                        cb_company_type_qiangxiu.setChecked(true);
                    }
                }
            }
        });
        rl_company_type_other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb_company_type_other.isChecked()) {
                    typenum--;
                    map.remove(ids[3]);
                    cb_company_type_other.setChecked(false);
                } else {
                    if (typenum >= 2) {
                        toastShort("最多只能选择两种");
                    } else {
                        typenum++;
                        map.put(ids[3], items[3]);
                        cb_company_type_other.setChecked(true);
                    }
                }
            }
        });
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this).setTitle("选择" + type_pre + ":").setView(layout);
        alertDialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface arg0, int arg1) {
                // Ids and labels are joined in the same loop, so they stay in the same order; for
                // example, keys 1 and 3 give classify "1,3" and the first and third labels.
                String classify = "";
                String classifyName = "";
                int k = 0;
                for (int key : map.keySet()) {
                    if (k == 0) {
                        classify = classify + key;
                        classifyName = classifyName + map.get(key);
                    } else {
                        classify = classify + "," + key;
                        classifyName = classifyName + "," + map.get(key);
                    }
                    k++;
                }
                // An empty selection is rejected with a toast. Otherwise the choice becomes the
                // pending work and companyType, which are sent on save.
                if (!TextUtils.isEmpty(classify)) {
                    companyType = classifyName;
                    work = classify;
                    tv_my_company_type.setText(classifyName);
                    alertDialog.dismiss();
                } else {
                    toastShort("您的选择不能为空");
                }
            }
        });
        alertDialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                alertDialog.dismiss();
            }
        });
        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Shared handler for certificate uploads from both the camera and gallery results, created as
     * a field along with the activity.
     */
    public JsonHttpResponseHandler upload = new JsonHttpResponseHandler() {
        String error = "上传失败";

        @Override
        public void onStart() {
            super.onStart();
            showProgressDialog("上传中,请稍等...");
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            File savePath = new File(CommonConstant.saveDirTemp);
            if (savePath.exists()) {
                FileUtils.deleteDir(savePath);
            }
            dismissProgressDialog();
            // A non-null array marks success. Both attestation preferences are then set to "2",
            // which onResume shows as under review.
            JSONArray jsonArray = HttpUtils.getJsonArray(CompanyInfoActivity.this, response, error);
            if (jsonArray != null) {
                dismissProgressDialog();
                toastShort("上传成功");
                SPUtils.put("sp_comp_who_attestation", "2");
                SPUtils.put("sp_comp_attestation", "2");
            } else {
                dismissProgressDialog();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
            toastShort(error);
            dismissProgressDialog();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            toastShort(error);
            dismissProgressDialog();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            toastShort(error);
            dismissProgressDialog();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared selection so images picked on this screen do not carry over to the
        // next user of ImageUtils.selectBitmap.
        ImageUtils.selectBitmap.clear();
    }
}
