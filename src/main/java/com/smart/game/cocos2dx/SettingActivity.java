/*
 * Builds a vertical settings screen in code from intent extras: a head icon decoded from a file
 * path, a nickname, and an optional logout button.
 */
package com.smart.game.cocos2dx;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 设置页：显示昵称与头像；maybe_logout 时可退出登录，退出作为结果返回。
 */
public class SettingActivity extends Activity {
    public static final String EXTRA_LOGOUT = "logout";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        String headIconPath = getIntent().getStringExtra("head_icon_path");
        ImageView headIcon = new ImageView(this);
        if (!TextUtils.isEmpty(headIconPath)) {
            // decodeFile returns null for a file it cannot read, which leaves the image empty.
            headIcon.setImageBitmap(BitmapFactory.decodeFile(headIconPath));
        }
        root.addView(headIcon);

        TextView nickName = new TextView(this);
        // A missing nick_name extra sets null, which shows as empty text.
        nickName.setText(getIntent().getStringExtra("nick_name"));
        root.addView(nickName);

        if (getIntent().getBooleanExtra("maybe_logout", false)) {
            Button logout = new Button(this);
            logout.setText("退出登录");
            logout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The result is set before finish, so the caller receives logout=true. Leaving
                    // by back sets no result, so the caller gets RESULT_CANCELED.
                    setResult(RESULT_OK, new Intent().putExtra(EXTRA_LOGOUT, true));
                    finish();
                }
            });
            root.addView(logout);
        }
        setContentView(root);
    }
}
