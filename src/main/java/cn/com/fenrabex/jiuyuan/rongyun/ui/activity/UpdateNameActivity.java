/*
 * Edits one text value chosen by the "id" extra, fills it in from the "name" extra, and returns
 * the trimmed text to the caller under "name". The id sets the hint, the length limit and the
 * keyboard: "1" nickname up to 12, "2" company intro up to 2000, "7" rescue phone numeric up to
 * 20, "6" rescue vehicle count numeric up to 20, "8" company short name up to 8. A name of "填写" is
 * treated as an empty placeholder and shown as the hint instead of as text. Nothing is saved here;
 * the caller receives the value.
 */
package cn.com.fenrabex.jiuyuan.rongyun.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.ui.activity.MyBaseActivity;
import cn.com.fenrabex.jiuyuan.widget.MyEditText;

/**
 * 修改单项文字信息：昵称，公司简介，救援电话等
 */
public class UpdateNameActivity extends MyBaseActivity implements View.OnClickListener {
    private String name,id,newName;
    private TextView toptitle;
    private RelativeLayout ll_back;
    private MyEditText mNameEditText;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private TextView tv_top_right;
    private RelativeLayout rl_top_right;
    private TextView tv_update_name;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_name);
        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {
        Intent intent1=getIntent();
        rl_top_right = (RelativeLayout) findViewById(R.id.rl_top_right);
       tv_top_right = (TextView) findViewById(R.id.tv_top_right);
        rl_top_right.setVisibility(View.VISIBLE);
        tv_top_right.setVisibility(View.VISIBLE);
        tv_top_right.setText("确定");

        ll_back = (RelativeLayout) findViewById(R.id.rl_top_left);
        toptitle = (TextView) findViewById(R.id.tv_top_title);
        toptitle.setText(intent1.getStringExtra("title"));
        // The caller must pass both "id" and "name", because equals is called on them directly and
        // a missing extra would throw NullPointerException.
        id=intent1.getStringExtra("id");
        name=intent1.getStringExtra("name");
        mNameEditText = (MyEditText) findViewById(R.id.update_name);
        tv_update_name=(TextView)findViewById(R.id.tv_update_name);
        if(id.equals("1")){//填写昵称
            if(name.equals("填写")){
                mNameEditText.setHint("请输入昵称(12字之内)");
            }else{
                // Concatenating "" yields a String for setText.
                mNameEditText.setText(name+ "");
            }
            // setFilters replaces any earlier filters, so each branch sets its own limit.
            // LengthFilter counts characters, so 12 Chinese characters are allowed.
            mNameEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});//昵称12个字
        }else if(id.equals("2")){//公司简介
            // Only the company intro branch hides this label.
            tv_update_name.setVisibility(View.GONE);
            if(name.equals("填写")){
                mNameEditText.setHint("请输入公司简介(2000字之内)");
            }else{
                mNameEditText.setText(name+ "");
            }
            mNameEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2000)});//2000个字
        }else if (id.equals("7")){//救援电话
            if(name.equals("填写")){
                mNameEditText.setHint("请输入救援电话");
            }else{
                mNameEditText.setText(name+ "");
            }

            // Numeric input type brings up a digit keyboard for the phone and vehicle-count
            // fields.
            mNameEditText.setInputType(InputType.TYPE_CLASS_NUMBER);//数字的输入方式
            mNameEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});//20个字

        }else if (id.equals("6")){//救援车数量
            if(name.equals("填写")){
                mNameEditText.setHint("请输入救援车数量");
            }else{
                mNameEditText.setText(name+ "");
            }
            mNameEditText.setInputType(InputType.TYPE_CLASS_NUMBER);//数字的输入方式
            mNameEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});//20个字
        }else if (id.equals("8")){//公司简称
            if(name.equals("填写")){
                mNameEditText.setHint("请输入公司简称(8字之内)");
            }else{
                mNameEditText.setText(name+ "");
            }
            mNameEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});//8个字
        }
        // Moves the cursor to the end of any filled-in text, so typing appends instead of
        // inserting at the start.
        Editable etext = mNameEditText.getText();
        Selection.setSelection(etext, etext.length());
    }

    @Override
    protected void initEvents() {
        ll_back.setOnClickListener(this);
        rl_top_right.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_top_left:
                finish();
                break;
            case R.id.rl_top_right:
                // This local name shadows the field and holds the trimmed edited value.
                String name=mNameEditText.getText().toString().trim();
                // Empty input shows a message only for ids 1, 2, 7 and 6. For id "8" it returns
                // without a toast. In every case nothing is returned to the caller.
                if(TextUtils.isEmpty(name)){
                    if(id.equals("1")){
                        toastShort("请填写昵称");
                        mNameEditText.setShakeAnimation();
                    }else if (id.equals("2")) {
                        toastShort("请填写个人签名");
                        mNameEditText.setShakeAnimation();
                    }else if (id.equals("7")) {
                        toastShort("请填写救援电话");
                        mNameEditText.setShakeAnimation();
                    }else if (id.equals("6")) {
                        toastShort("请填写救援车数量");
                        mNameEditText.setShakeAnimation();
                    }
                    return;

                }

                Intent intent = new Intent();
                intent.putExtra("name", name);
                // Result code 1 is used rather than RESULT_OK (-1), so the caller must test for 1
                // to pick up the new value.
                setResult(1, intent);
                finish();
                break;

            default:
                break;
        }
    }
}
