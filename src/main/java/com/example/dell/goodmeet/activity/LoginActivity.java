/*
 * Runs the login screen: once the layout is bound, it creates the LoginPresenter, records the
 * screen size in Global, wires the checkboxes, the server address dialog and the privacy dialogs,
 * restores cached credentials from shared preferences and sets up logging. Pressing the login
 * button reads both text fields and passes them to the presenter, with an anonymous or account
 * sign-in type chosen by the no-password box. The order of the setup calls matters. The dialog
 * sizing reads Global.SCREEN_WIDTH and SCREEN_HEIGHT, which only setupSignInPresenter writes, and
 * the remember listener is attached before the saved state is applied.
 */
package com.example.dell.goodmeet.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.example.dell.goodmeet.R;
import com.example.dell.goodmeet.base.BaseActivity;
import com.example.dell.goodmeet.common.Global;
import com.example.dell.goodmeet.common.Macros;
import com.example.dell.goodmeet.presenter.LoginPresenter;
import com.example.dell.goodmeet.tools.WbsAssistant;
import com.example.dell.goodmeet.utils.FMUtil;
import com.example.dell.goodmeet.utils.SharedPreferenceUtil;
import com.example.dell.goodmeet.views.FMPrivacyDialog;
import com.example.dell.goodmeet.views.IPAddressSetDialog;
import com.example.dell.goodmeet.views.PrivacyTipDialog;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.CsvFormatStrategy;
import com.orhanobut.logger.DiskLogAdapter;
import com.orhanobut.logger.FormatStrategy;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.IOException;

public class LoginActivity extends BaseActivity implements PrivacyTipDialog.TextClickListener {

    /**
     * These view fields are package-private so LoginActivity_ViewBinding can assign them; they
     * stay null until ButterKnife.bind runs in onCreate.
     */
    EditText usernameText;

    EditText usernamePasswd;

    CheckBox rememberPasswdCbx;

    CheckBox noneedPasswdCbx;

    Button loginBtn;

    ImageView settingBtn;

    private LoginPresenter loginPresenter;

    private PrivacyTipDialog privacyTipDialog;

    private FMPrivacyDialog privacyDialog;

    private IPAddressSetDialog ipAddressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login);

        // Binding must come before initViewsAndEventHandler, because every setup step there
        // dereferences the bound views.
        ButterKnife.bind(this);

        initViewsAndEventHandler();
    }

    private void initViewsAndEventHandler() {

        // Runs first because it stores the screen size that the dialogs created below use for
        // their width and height.
        setupSignInPresenter();
        setupRememberPasswdCbx();
        setupIPAddressSettingDialog();
        // Applied after the checkbox listeners are attached, so when the stored flag is true,
        // setChecked changes the box and its listener writes the same true value back.
        setupSignInStatusFromSharedPreference();
        // Built before the first-time tip so that the tip's text link already has a dialog to
        // open.
        setupPrivacyShowingDialog();
        showPrivacyTipDialogFirstTime();
        cleanAllCacheData();
        configLoggerSystem();


    }

    private void configLoggerSystem() {
        // Logger is static: a recreated screen replaces the adapters rather than adding more.
        Logger.clearLogAdapters();

        Logger.addLogAdapter(new AndroidLogAdapter() {
            @Override
            public boolean isLoggable(int priority, String tag) {
                return false;
            }
        });

        // Pretty output shows thread info and two stack frames, skipping the first seven frames,
        // under Global.TAG.
        FormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder()
                .showThreadInfo(true).methodCount(2).methodOffset(7).tag(Global.TAG).build();

        Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy));

        FormatStrategy csvFormatStrategy = CsvFormatStrategy.newBuilder().tag("facemeeting").build();

        // Also writes each log entry as a CSV line to disk under the tag facemeeting.
        Logger.addLogAdapter(new DiskLogAdapter(csvFormatStrategy));
    }

    private void showPrivacyTipDialogFirstTime() {
        // Defaults to true when the key was never stored, so the tip appears on the first launch
        // only.
        boolean isFirstTime = (Boolean) SharedPreferenceUtil.get(this, "kFirstTime", true);
        if (!isFirstTime) return;
        // The flag is cleared before the dialog appears, so leaving without closing the dialog
        // still suppresses it next time.
        SharedPreferenceUtil.put(this, "kFirstTime", false);

        privacyTipDialog = new PrivacyTipDialog(LoginActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
        privacyTipDialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams params = privacyTipDialog.getWindow().getAttributes();
        // Sized from the stored screen size: on a 1920 by 1080 screen this gives 960 by 864
        // pixels.
        params.width = (int) (Global.SCREEN_WIDTH * 0.5);
        params.height = (int) (Global.SCREEN_HEIGHT * 0.8);
        privacyTipDialog.getWindow().setAttributes(params);
        // Its text link calls back onTextClick, which opens the full privacy dialog built earlier.
        privacyTipDialog.setTextClickListener(LoginActivity.this);
        privacyTipDialog.show();
    }


    private void setupPrivacyShowingDialog() {
        privacyDialog = new FMPrivacyDialog(this, R.style.Theme_AppCompat_Light_Dialog_Alert);

        WindowManager.LayoutParams params = privacyDialog.getWindow().getAttributes();
        // Takes 80 percent of each screen dimension; the dialog is created once and reused by
        // every showPrivacyController call.
        params.width = (int) (Global.SCREEN_WIDTH * 0.8);
        params.height = (int) (Global.SCREEN_HEIGHT * 0.8);
        privacyDialog.getWindow().setAttributes(params);

    }

    public void showPrivacyController() {
        privacyDialog.show();
    }

    /**
     * 设置presenter和获取屏幕分辨率
     */
    private void setupSignInPresenter() {
        loginPresenter = new LoginPresenter(this);
        loginPresenter.requestPermissions(this);
        //点击登录按钮，调用该方法，验证用户信息是否正确
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = usernameText.getText().toString();  //用户名
                String passwd = usernamePasswd.getText().toString(); //用户密码
                try {
                    showHUDWithText("正在登录");
                    // A checked no-password box sends the anonymous sign-in type; otherwise the
                    // account type is sent.
                    byte signType = noneedPasswdCbx.isChecked() ? Macros.LOGINTYPE_ANONYMOUS : Macros.LOGINTYPE_ACCOUNT;
                    loginPresenter.signHDS(username, passwd, signType);     //用户验证
                } catch (IOException e) {
                    // A connection failure is routed through the presenter with a message asking
                    // the user to try again later.
                    loginPresenter.handleBusinessException("连接服务器失败,请稍后再试");
                }
            }
        });

        //获取当前屏幕的分辨率
        int[] wh = FMUtil.getWindowDisplaySize(this);
        // The dialog sizes in this class are fractions of these two values, so they must be set
        // before any dialog is sized.
        Global.SCREEN_WIDTH = wh[0];
        Global.SCREEN_HEIGHT = wh[1];
        Global.isPadDevice = FMUtil.isTabletDevice(this);


    }

    /**
     * 从SP取登录信息
     */
    private void setupSignInStatusFromSharedPreference() {
        // Both values default to an empty string when nothing was cached; the user name is always
        // restored, the password only when remember was on.
        String cachedUserName = (String) SharedPreferenceUtil.get(this, Macros.KEY_CACHED_USERNAME, "");
        String cachedPassword = (String) SharedPreferenceUtil.get(this, Macros.KEY_CACHED_HDS_PASSWD, "");
        usernameText.setText(cachedUserName);  //用户名
        boolean isRemember = (Boolean) SharedPreferenceUtil.get(this, "rememberPassword", false);
        rememberPasswdCbx.setChecked(isRemember);             //记住密码
        if (isRemember) {
            usernamePasswd.setText(cachedPassword);
        }
    }

    /**
     * IP地址配置，点击set按钮弹出IP配置弹窗
     */
    private void setupIPAddressSettingDialog() {
        ipAddressDialog = new IPAddressSetDialog(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
        // Each click refreshes the shown address from the presenter and resizes the dialog to 65
        // percent of the screen, for example 1248 by 702 on a 1920 by 1080 screen.
        settingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ipAddressDialog.updateIPAddressText(loginPresenter.fetchServerIPAddress());
                WindowManager.LayoutParams params = ipAddressDialog.getWindow().getAttributes();
                params.width = (int) (Global.SCREEN_WIDTH * 0.65);
                params.height = (int) (Global.SCREEN_HEIGHT * 0.65);
                ipAddressDialog.getWindow().setAttributes(params);
                ipAddressDialog.show();
            }
        });
    }

    //设置是否记住密码
    private void setupRememberPasswdCbx() {
        //是否需要密码
        noneedPasswdCbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When it is checked, the password is cleared and both the password field and the
                // remember box are disabled. Unchecking re-enables them but does not restore the text.
                boolean noneedPasswd = noneedPasswdCbx.isChecked();
                if (noneedPasswd) {
                    usernamePasswd.setText("");
                    usernamePasswd.clearComposingText();
                    usernamePasswd.setEnabled(false);
                    rememberPasswdCbx.setEnabled(false);
                } else {
                    usernamePasswd.setEnabled(true);
                    rememberPasswdCbx.setEnabled(true);
                }
            }
        });
        //是否记住密码
        rememberPasswdCbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                boolean needRememberPasswd = rememberPasswdCbx.isChecked();
                // Stored on every toggle rather than at login, so the choice persists even if
                // sign-in is never attempted.
                SharedPreferenceUtil.put(LoginActivity.this, "rememberPassword", needRememberPasswd);
            }
        });
    }

    /******************************************************************************
     * （Activity 生命周期）
     ******************************************************************************/


    @Override
    protected void onPause() {
        super.onPause();
        // Hides any progress indicator left from showHUDWithText when the screen leaves the
        // foreground.
        hideProgressHUD();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, not only after creation.
        checkNetworkStatus();
    }

    /**
     * 网络检测
     */
    private void checkNetworkStatus() {
        this.loginPresenter.checkNetworkStatus();
    }

    /**
     * 清除缓存的图片
     */
    private void cleanAllCacheData() {
        // Coming back to the login screen clears the leader flag along with the cached images.
        Global.isLeader = false;
        WbsAssistant.clearCachedImages(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is told of the destruction and then unbound from this activity.
        loginPresenter.destroyActivity(this);
        loginPresenter.unbindActivity();
    }

    @Override
    public void onTextClick() {
        showPrivacyController();
    }
}
