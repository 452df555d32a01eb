/*
 * Runs the home screen of an eye-rest timer, which starts and stops DaemonService and reports
 * today's screen time. onCreate does several things in order: it records the first-open time and
 * may ask for a rating, registers the refreshData event, and syncs the start button with the
 * service state or the saved switch flag. It then wires every button and may show the intro, rate
 * and invite-code dialogs. On each onResume, checkPermissions walks an ordered chain of gates and,
 * once all pass, refreshData recomputes usage, refreshes the VIP state and saves a status-bar
 * value. The dialogShowing flag is shared by every prompt and keeps onResume from stacking new
 * dialogs while one is open.
 */
package com.selravel.protecteyes.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.InputType
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.selravel.protecteyes.R
import com.selravel.protecteyes.base.BaseActivity
import com.selravel.protecteyes.common.AppHelper
import com.selravel.protecteyes.common.AppUsageUtils
import com.selravel.protecteyes.common.NotificationSettings
import com.selravel.protecteyes.common.PreferenceHelper
import com.selravel.protecteyes.common.ServiceHelper
import com.selravel.protecteyes.common.ToastHelper
import com.selravel.protecteyes.common.VendorSettings
import com.selravel.protecteyes.initSdks
import com.selravel.protecteyes.net.ApiService
import com.selravel.protecteyes.net.HttpMethods
import com.selravel.protecteyes.service.DaemonService
import com.selravel.protecteyes.ui.data.DataActivity
import com.selravel.protecteyes.ui.setting.SettingActivity
import com.selravel.protecteyes.ui.vip.VIPActivity
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Calendar
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.callbacks.onCancel
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.input.input

class MainActivity : BaseActivity() {

    var start: Long = 0

    /**
     * Names the same class as DaemonService::class.java, and every ServiceHelper call here
     * receives both, so a rename of the service must update this string too.
     */
    val serviceName = "com.selravel.protecteyes.service.DaemonService"

    /**
     * Assigned in onCreate right after setContentView and read again by onActivityResult; reading
     * it earlier throws UninitializedPropertyAccessException because it is lateinit.
     */
    lateinit var sp: SharedPreferences

    /**
     * Mirrors what the start button shows and is always changed together with updateStartButton;
     * the button's click handler reads it to choose between stopping and starting the service.
     */
    var isRunning = false

    /**
     * Set to true just before each prompt is shown and back to false by that prompt's positive
     * button or its cancel callback; onResume skips the permission chain while it is true.
     */
    var dialogShowing = false

    /**
     * The order of steps matters here: the layout must be set before any findViewById, and sp must
     * be assigned before the work and rest labels read it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs before any SPUtils read or write below.
        initSdks()

        // The first-open time is written only while the stored value is still 0, so later launches
        // keep the original timestamp.
        if (SPUtils.getInstance().getLong("SP_FIRST_OPEN_TIMESTAMP", 0) == 0L) {
            SPUtils.getInstance().put("SP_FIRST_OPEN_TIMESTAMP", System.currentTimeMillis())
        }

        // The rating request appears only after more than 12 * 3600 * 1000 = 43,200,000 ms (12
        // hours) since first open, and only while SP_IF_HAS_CLICKED is false. The negative button
        // stores nothing, so the request returns on the next onCreate.
        if (!SPUtils.getInstance().getBoolean("SP_IF_HAS_CLICKED", false)) {
            if (System.currentTimeMillis() - SPUtils.getInstance().getLong("SP_FIRST_OPEN_TIMESTAMP", 0) > 12 * 3600 * 1000) {
                MaterialDialog(this).show {
                    title(text = "来自开发者的请求")
                    cornerRadius(8f)
                    cancelOnTouchOutside(false)
                    message(text = "亲爱的用户您好，您已经使用本软件一段时间了，如果您觉得它还不错，可否给它一个五星好评，这样可以让它被更多的人看到，帮助它成长，也能让我们的开发更有动力，赠人玫瑰，手有余香，非常感谢您的支持 \uD83C\uDF39\uD83C\uDF39\uD83C\uDF39。")
                    positiveButton(text = "五星好评") {
                        // The flag is stored before the store is opened, so the request stops
                        // appearing even when no app can handle the market link.
                        SPUtils.getInstance().put("SP_IF_HAS_CLICKED", true)
                        try {
                            val intent = Intent(Intent.ACTION_VIEW)
                            intent.data = Uri.parse("market://details?id=" + AppUtils.getAppPackageName())
                            startActivity(intent)
                        } catch (e: java.lang.Exception) {
                            this@MainActivity.let {
                                ToastHelper.toaster.showError(it, getString(R.string.str_no_android_market))
                            }
                            e.printStackTrace()
                        }
                    }
                    negativeButton(text = "残忍拒绝") {
                    }
                }
            }
        }


        // 注册事件，功能：刷新首页数据
        LiveEventBus.get("refreshData", String::class.java)
                .observe(this, Observer<String> { refreshData() })



        // Applied before setContentView; the colour comes from the day-theme app background.
        window.navigationBarColor = resources.getColor(R.color.custom_color_app_bg_day)
        setContentView(R.layout.activity_main)

        sp = PreferenceHelper.provider.getPrefs(this.applicationContext)

        Log.d("MainActivity", "!!!start:" + System.currentTimeMillis())


        // When the service is already running, the button shows on. Otherwise the saved switch
        // flag decides whether to restart the service or show it as off.
        if (ServiceHelper.isServiceRunning(this, serviceName)) {
            updateStartButton(true)
            isRunning = true
        } else {
            // 服务未运行但开关仍为开启状态时，重新启动服务
            if (PreferenceHelper.provider.getPrefs(applicationContext).getBoolean("kshjdhchucuydxbdhfdld", false)) {

                // The UI is marked running before the start call, based only on the stored flag
                // being true.
                updateStartButton(true)
                isRunning = true

                //启动服务
                ServiceHelper.startServiceIfAllowed(this, serviceName, DaemonService::class.java)

                // After a restart that happens without the user's action, this dialog offers the
                // vendor background-protection settings; ignoring it just closes the dialog.
                MaterialDialog(this).show {
                    title(R.string.str_oops)
                    message(R.string.str_ops_content)
                    positiveButton(R.string.str_protect_background) {
                        VendorSettings.navigator.openSettings(this@MainActivity)
                    }
                    negativeButton(R.string.str_ignore) {
                    }
                }
            } else {
                updateStartButton(false)
                isRunning = false
            }

        }

        val tvWorkTime = findViewById<TextView>(R.id.tv_work)
        // Both values default to 20 when unset, so a fresh install shows "20" plus the minute
        // suffix for work and "20" plus the seconds suffix for rest.
        tvWorkTime.text = sp.getInt("work_time", 20).toString() + getString(R.string.str_minute)
        val tvRestTime = findViewById<TextView>(R.id.tv_rest)
        tvRestTime.text = sp.getInt("rest_time", 20).toString() + getString(R.string.str_seconds)



        //监听开关
        val btnSwitch = findViewById<TextView>(R.id.btn_start)
        // A tap toggles the service: stopping is unconditional, while starting first requires
        // d2.a.c to return true.
        btnSwitch.setOnClickListener {
            if (isRunning) {
                ServiceHelper.stopServiceIfRunning(this, serviceName, DaemonService::class.java)
                updateStartButton(false)
                isRunning = false

                ToastHelper.toaster.showError(this.applicationContext, getString(R.string.str_toast_close))

            } else {
                //没有悬浮窗权限就弹授权对话框
                if (!d2.a.c(applicationContext)) {
                    // When d2.a.c is false, the handler returns before starting, so isRunning and
                    // the button stay off and the user must tap again after granting.
                    dialogShowing = true
                    MaterialDialog(this).show {
                        title(R.string.str_float_window_permission_intro)
                        message(R.string.str_float_window_permission_intro_content)
                        cancelable(true)
                        onCancel { dialogShowing = false }
                        positiveButton(R.string.str_grant) {
                            dialogShowing = false
                            try {
                                // Any exception thrown by d2.a.a is caught and shown as a toast,
                                // and the dialog has already cleared dialogShowing.
                                d2.a.a(applicationContext)
                            } catch (e: java.lang.Exception) {
                                this@MainActivity.let {
                                    ToastHelper.toaster.showError(it, getString(R.string.str_jump_fail_float_window_permission))
                                }
                            }
                        }
                    }
                    return@setOnClickListener
                }

                //启动服务
                ServiceHelper.startServiceIfAllowed(this, serviceName, DaemonService::class.java)

                // The button and flag switch to on right after the start call; its outcome is not
                // checked here.
                updateStartButton(true)
                isRunning = true

                ToastHelper.toaster.showSuccess(this.applicationContext, getString(R.string.str_toast_open))
            }
        }

        val tvDetail = findViewById<TextView>(R.id.tv_detail)
        // Opening the detail screen passes three gates in order: login, usage-stats access, then
        // the daily open quota for the user's VIP type.
        tvDetail.setOnClickListener {

            if (!AppHelper.helper.isLoggedIn(this)) {
                ToastHelper.toaster.showInfo(applicationContext, "此功能需要先登录才能使用")

                val intent = Intent(this@MainActivity, LoginActivity::class.java)
                startActivity(intent)
                return@setOnClickListener

            }

            // If usage access settings exist, the grant dialog is shown and the click ends there.
            // If they don't exist, a warning is shown and the full checkPermissions chain runs.
            if (!AppUsageUtils.hasRecentUsageStats(applicationContext)) {

                if (AppUsageUtils.isUsageAccessSettingsAvailable(applicationContext)) {

                    dialogShowing = true
                    MaterialDialog(this@MainActivity).show {
                        title(R.string.str_usage_permission_intro)
                        message(R.string.str_usage_permission_intro_content)
                        cancelable(true)
                        onCancel { dialogShowing = false }
                        positiveButton(R.string.str_grant) {
                            dialogShowing = false

                            AppUsageUtils.openUsageAccessSettings(applicationContext)
                        }
                    }

                } else {
                    this@MainActivity.let {
                        ToastHelper.toaster.showWarning(it, getString(R.string.str_usage_permission_fail))
                    }

                    checkPermissions()
                    return@setOnClickListener

                }
            } else {
                // Daily quotas by VIP type: 0 allows one open, 1 is unlimited and keeps no count,
                // and 2 allows three. Any other value does nothing on tap.
                val vipType = AppHelper.helper.getVipType(this@MainActivity)


                val calendar = Calendar.getInstance()
                val year = calendar.get(Calendar.YEAR)
                // Calendar.MONTH is zero-based, so 1 is added to get the calendar month.
                val month = calendar.get(Calendar.MONTH) + 1
                val day = calendar.get(Calendar.DAY_OF_MONTH)
                val sharedPreferences = PreferenceHelper.provider.getPrefs(applicationContext)
                // The key embeds year, month and day without zero padding, so each new day reads a
                // fresh key that starts at 0. Earlier days' keys stay in the preferences.
                val key = "jkldsajlkjhflkhlklfkjlkasjdlk-" + year + "-" + month + "-" + day
                val currentCount = sharedPreferences.getInt(key, 0)

                if (vipType == 0) {
                    if (currentCount >= 1) {
                        ToastHelper.toaster.showInfo(applicationContext, getString(R.string.str_open_1_time))
                        startActivity(Intent(this@MainActivity, VIPActivity::class.java))
                    } else {
                        // The count is bumped only when the screen is actually opened. For type 2,
                        // a count of 2 becomes 3 and DataActivity opens; the next tap sees 3 >= 3
                        // and goes to VIPActivity.
                        sharedPreferences.edit().putInt(key, currentCount + 1).apply()

                        val intent = Intent(this@MainActivity, DataActivity::class.java)
                        startActivity(intent)
                    }
                } else if (vipType == 1) {
                    val intent = Intent(this@MainActivity, DataActivity::class.java)
                    startActivity(intent)
                } else if (vipType == 2) {
                    if (currentCount >= 3) {
                        ToastHelper.toaster.showInfo(applicationContext, getString(R.string.str_open_3_time))
                        startActivity(Intent(this@MainActivity, VIPActivity::class.java))
                    } else {
                        sharedPreferences.edit().putInt(key, currentCount + 1).apply()

                        val intent = Intent(this@MainActivity, DataActivity::class.java)
                        startActivity(intent)
                    }
                }


            }
        }

        // The work label, the rest label and the settings icon all start SettingActivity with
        // request code 1, which is the code onActivityResult checks.
        val tvWorkSetting = findViewById<TextView>(R.id.tv_work)
        tvWorkSetting.setOnClickListener {
            startActivityForResult(Intent(this@MainActivity, SettingActivity::class.java), 1)
        }

        val tvRestSetting = findViewById<TextView>(R.id.tv_rest)
        tvRestSetting.setOnClickListener {
            startActivityForResult(Intent(this@MainActivity, SettingActivity::class.java), 1)
        }


        val ivSetting = findViewById<ImageView>(R.id.iv_setting)
        ivSetting.setOnClickListener {
            val intent = Intent(this@MainActivity, SettingActivity::class.java)
            startActivityForResult(intent, 1)
        }
        // Opens the permission screen directly; no result is read back.
        val ivPermission = findViewById<ImageView>(R.id.iv_permission)
        ivPermission.setOnClickListener {
            val intent = Intent(this@MainActivity, PermissionActivity::class.java)
            startActivity(intent)
        }


        // Launches the QQ group-join URI. When no installed app resolves it, startActivity throws
        // and an error toast is shown instead.
        val btnPermission = findViewById<TextView>(R.id.btn_permission)
        btnPermission.setOnClickListener {
            val joinQQ = Intent()
            joinQQ.data = Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3DYOUR_QQ_GROUP_KEY")
            try {
                startActivity(joinQQ)    // 跳转到 QQ扫一扫 扫描群二维码加群
            } catch (e: java.lang.Exception) {
                // 未安装手Q或安装的版本不支持
                ToastHelper.toaster.showError(this.applicationContext, getString(R.string.str_make_sure_qq_installed))
            }
        }


        // Lets the intro dialog be reopened on demand, whatever the stored intro flag says.
        val btnIntro = findViewById<TextView>(R.id.btn_introduction)
        btnIntro.setOnClickListener {
            showIntroDialog()
        }

        val btnPro = findViewById<TextView>(R.id.btn_pro)
        // VIP purchase requires login; otherwise the user is sent to LoginActivity with an info
        // toast.
        btnPro.setOnClickListener {

            if (AppHelper.helper.isLoggedIn(this)) {
                val intent = Intent(this, VIPActivity::class.java)

                startActivity(intent)
            } else {
                ToastHelper.toaster.showInfo(applicationContext, "此功能需要先登录才能使用")

                val intent = Intent(this@MainActivity, LoginActivity::class.java)
                startActivity(intent)
            }
        }


        // The intro shows on every onCreate while "lsjshdhhrjnfnjfjddww" is true (true by
        // default). Only the dialog's cancel text view sets it to false; closing with back or an
        // outside tap leaves it true.
        if (PreferenceHelper.provider.getPrefs(this.applicationContext).getBoolean("lsjshdhhrjnfnjfjddww", true)) {
            showIntroDialog()
        }


        Log.d("MainActivity", "!!!end:" + System.currentTimeMillis())


        // Counts each onCreate. With "jump" still false, the rate dialog fires when the count is a
        // multiple of 10, such as 10, 20 and 30.
        var totalOpenTime = sp.getInt("openTime", 0)
        totalOpenTime++
        sp.edit().putInt("openTime", totalOpenTime).apply()

        val ifRated = sp.getBoolean("jump", false)
        
        if((totalOpenTime % 10 == 0) && !ifRated){
            AppHelper.helper.showRateDialog(this, totalOpenTime)
        }


        // An intent extra "first" equal to 1 opens a non-cancelable invite-code dialog. With
        // allowEmpty = false the input callback gets non-empty text, and the negative button
        // closes it without submitting.
        val isFirstLogin = intent.getIntExtra("first", 0)

        LogUtils.d( "!!!!!!!!!!!!!!!!!isFirstLogin=$isFirstLogin")

        if (isFirstLogin == 1) {
            MaterialDialog(this).show {
                title(R.string.str_invite_code)
                cancelable(false)
                positiveButton(R.string.str_ok)
                negativeButton(R.string.str_cancel)
                input(hint = getString(R.string.str_invite_code_notice), inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, allowEmpty = false) { _, inputCharSequence ->
                    val inputContent = inputCharSequence.toString()
                    submitInviteCode(inputContent)

                }
            }
        }


    }


    /**
     * Sets dialogShowing, then shows the intro. Back or an outside tap clears only the flag. The
     * cancel text view also turns the intro flag off and starts the permission chain.
     */
    private fun showIntroDialog() {

        dialogShowing = true


        // The view is inflated here and passed to customView, so the findViewById below reaches
        // the copy shown inside the dialog.
        val shareView = View.inflate(this@MainActivity, R.layout.content_introduce_dialog, null)

        val dialog = MaterialDialog(this).show {

            customView(R.layout.content_introduce_dialog, shareView)
            cancelable(true)
            onCancel { dialogShowing = false }
        }

        val tvVipCancel = shareView.findViewById<TextView>(R.id.tv_vip_dialog_cancel)
        // The dialog is dismissed and dialogShowing cleared before checkPermissions runs, so the
        // next prompt opens on its own and is not blocked by the flag.
        tvVipCancel.setOnClickListener(View.OnClickListener { v -> dialog.dismiss()
            PreferenceHelper.provider.getPrefs(applicationContext).edit().putBoolean("lsjshdhhrjnfnjfjddww", false).apply()


            dialogShowing = false

            checkPermissions()

        })


    }

    override fun onResume() {
        super.onResume()

        LogUtils.d("onResume")

        // While a prompt is flagged as showing, the checks are skipped so dialogs do not stack on
        // each resume. The flag is cleared by a prompt's positive button, or when the prompt is
        // closed by back or an outside tap.
        if (!dialogShowing) {
            // refreshData runs only when checkPermissions returns true, so usage numbers and VIP
            // state refresh only once every gate has passed.
            if (checkPermissions()) {
                refreshData()
            }
        }
    }

    /**
     * Checks gates in a fixed order: d2.a.c, notifications, usage stats, battery optimisation,
     * then the "kdhjbntjfudkdmfnhgiu" flag. The first failing gate shows its prompt or action and
     * returns false at once, so a call raises at most one dialog. It returns true only when all
     * five pass.
     */
    private fun checkPermissions(): Boolean {
        Log.d("checkpermission", "!!!start:" + System.currentTimeMillis())

        //悬浮窗和通知都需要先检查

        //悬浮窗权限
        if (!d2.a.c(applicationContext)) {
            dialogShowing = true

            MaterialDialog(this@MainActivity).show {
                title(R.string.str_float_window_permission_intro)
                message(R.string.str_float_window_permission_intro_content)
                cancelable(true)
                onCancel { dialogShowing = false }
                positiveButton(R.string.str_grant) {
                    dialogShowing = false

                    try {
                        d2.a.a(applicationContext)
                    } catch (e: java.lang.Exception) {
                        this@MainActivity.let {
                            ToastHelper.toaster.showError(it, getString(R.string.str_jump_fail_float_window_permission))
                        }
                    }
                }
            }

            // Returning here keeps the notification and later prompts from opening on top of this
            // one.
            return false
        }

        //通知
        if (!NotificationSettings.instance.isNotificationEnabled(applicationContext)) {
            dialogShowing = true

            MaterialDialog(this@MainActivity).show {
                title(R.string.str_notification_permission_intro)
                message(R.string.str_notification_permission_intro_content)
                cancelable(true)
                onCancel { dialogShowing = false }
                positiveButton(R.string.str_grant) {
                    dialogShowing = false

                    NotificationSettings.instance.openNotificationSettings(applicationContext)
                }
            }

            return false
        }

        //应用使用情况
        if (!AppUsageUtils.hasRecentUsageStats(applicationContext)) {
            // When usage access settings are unavailable, only a warning toast is shown and
            // dialogShowing stays false, so each later resume repeats the toast.
            if (AppUsageUtils.isUsageAccessSettingsAvailable(applicationContext)) {
                dialogShowing = true

                MaterialDialog(this@MainActivity).show {
                    title(R.string.str_usage_permission_intro)
                    message(R.string.str_usage_permission_intro_content)
                    cancelable(true)
                    onCancel { dialogShowing = false }
                    positiveButton(R.string.str_grant) {
                        dialogShowing = false
                        AppUsageUtils.openUsageAccessSettings(applicationContext)

                    }
                }

            } else {
                ToastHelper.toaster.showWarning(this, getString(R.string.str_usage_permission_fail))


            }

            return false
        }

        //忽略电池优化
        if (!AppHelper.helper.isIgnoringBatteryOptimizations(this)) {
            dialogShowing = true

            MaterialDialog(this@MainActivity).show {
                title(R.string.str_baterry_permision_intro)
                message(R.string.str_baterry_permission_intro_content)
                cancelable(true)
                onCancel { dialogShowing = false }
                // On API levels below 23 this button only clears dialogShowing. On newer levels it
                // requests exemption from battery optimisation for this package.
                positiveButton(R.string.str_close){

                    dialogShowing = false

                    // Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS exists from API 23
                    // (Android 6.0).
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) //6.0才用
                    {
                        try {
                            val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)

                            intent.data = Uri.parse("package:$packageName")
                            startActivity(intent)
                        } catch (ignore: Exception) {
                            this@MainActivity.let {
                                ToastHelper.toaster.showError(it, getString(R.string.str_baterry_permission_fail))
                            }

                            // If the request cannot be started, the chain reruns from the top;
                            // with earlier gates still passing, it reaches this battery gate
                            // again.
                            checkPermissions()
                        }

                    }
                }
            }

            return false
        }

        // This local sp shadows the field but comes from the same preference provider.
        val sp = PreferenceHelper.provider.getPrefs(this.applicationContext)

        //如果没配置或者没配置完，就去配置
        if (!(sp.getBoolean("kdhjbntjfudkdmfnhgiu", false))) {
            // Unlike the other gates, this one shows no dialog and leaves dialogShowing false, so
            // every resume while the flag is false navigates to the vendor settings again.
            VendorSettings.navigator.openSettings(this@MainActivity)

            return false
        }

        Log.d("checkpermission", "!!!end:" + System.currentTimeMillis())

        // Reached only when every gate passed; onResume then calls refreshData.
        return true
    }

    /**
     * true applies the "on" text, white text and open background; false applies the "off" text,
     * secondary text colour and close background. Callers set isRunning alongside it.
     */
    private fun updateStartButton(tag: Boolean) {
        if (tag) {
            val tvSwitch = findViewById<TextView>(R.id.btn_start)

            tvSwitch.text = getString(R.string.str_service_on)
            tvSwitch.setTextColor(resources.getColor(R.color.colorWhiteText))
            tvSwitch.background = resources.getDrawable(R.drawable.shape_ripple_btn_open)
        } else {
            val tvSwitch = findViewById<TextView>(R.id.btn_start)
            tvSwitch.text = getString(R.string.str_service_off)
            tvSwitch.setTextColor(resources.getColor(R.color.custom_color_text_level2_day))
            tvSwitch.background = resources.getDrawable(R.drawable.shape_ripple_btn_close)
        }
    }


    /**
     * Restarts the service by stopping and then starting it, so changed settings take effect. When
     * the service is not running, nothing happens and no toast appears.
     */
    private fun restartServiceIfNeeded() {
        val serviceRunning = ServiceHelper.isServiceRunning(this, serviceName)

        //修改了设置之后，重开服务
        if (serviceRunning) {
            // 服务正在运行
            val warning = getString(R.string.str_service_restart)
            ToastHelper.toaster.showWarning(this.applicationContext, warning)

            ServiceHelper.stopServiceIfRunning(this, serviceName, DaemonService::class.java)

            ServiceHelper.startServiceIfAllowed(this, serviceName, DaemonService::class.java)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only request code 1 with result code 200 reloads the labels and restarts the service.
        // Any other result, such as RESULT_CANCELED (0) or RESULT_OK (-1), changes nothing.
        if (requestCode == 1 && resultCode == 200) {
            val tvWorkTime = findViewById<TextView>(R.id.tv_work)
            tvWorkTime.text = sp.getInt("work_time", 20).toString() + getString(R.string.str_minute)
            val tvRestTime = findViewById<TextView>(R.id.tv_rest)
            tvRestTime.text = sp.getInt("rest_time", 20).toString() + getString(R.string.str_seconds)


            // 对设置进行必要处理
            restartServiceIfNeeded()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }


    /**
     * The request runs on the IO scheduler and its result is handled on the main thread. A 200
     * code shows the server message and then chains a VIP-state refresh; other codes and transport
     * errors become error toasts.
     */
    @SuppressLint("CheckResult")
    fun submitInviteCode(code: String) {
        HttpMethods.getInstance().retrofit.create(ApiService::class.java).invite(code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->

                    if (result.code == 200) {
                        ToastHelper.toaster.showSuccess(applicationContext, result.message)


                        // VIP state is refreshed only after the invite code is accepted. Errors
                        // from this refresh are ignored.
                        HttpMethods.getInstance().retrofit.create(ApiService::class.java).refreshVipState()
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({ r ->
                                    if (r.code == 200) {

                                        val sp = PreferenceHelper.provider.getPrefs(applicationContext)
                                        // The server's vipState is stored under this key, and the
                                        // VIP button's label is replaced with the remaining VIP
                                        // time text.
                                        sp.edit().putInt("lsjjherewrwerewrewrkjfjddww", r.date.vipState).apply()
                                        val btnPro = findViewById<TextView>(R.id.btn_pro)
                                        btnPro.text = r.date.vipTimeLeft

                                        // refreshUsageStats runs only when the user is logged in
                                        // at the moment the response arrives.
                                        if (AppHelper.helper.isLoggedIn(this)) {
                                            refreshUsageStats()

                                        }
                                    }
                                }, {
                                    //不处理
                                })

                    } else {
                        ToastHelper.toaster.showError(applicationContext, result.message)
                    }
                }, { error ->
                    ToastHelper.toaster.showError(applicationContext, error.toString())
                })
    }


    /**
     * Runs three independent jobs: today's usage total for the screen, a VIP-state refresh for
     * logged-in users, and saving a status-bar-derived dp value. None of them waits for another.
     */
    @SuppressLint("CheckResult")
    fun refreshData() {

        // The empty list is only a trigger; map ignores it and does the usage query on the IO
        // thread.
        Flowable.just(java.util.ArrayList<Any>())
                .subscribeOn(Schedulers.io())




                .map {
                    val end = System.currentTimeMillis() // 获取整形的系统当前时间
                    val beginCal = Calendar.getInstance() // 获取今天的0点


                    // Clearing hour, minute, second and millisecond sets the start of the window
                    // to local midnight today, so the window covers today up to now.
                    beginCal[Calendar.HOUR_OF_DAY] = 0
                    beginCal[Calendar.MINUTE] = 0
                    beginCal[Calendar.SECOND] = 0
                    beginCal[Calendar.MILLISECOND] = 0

                    val begin = beginCal.timeInMillis

                    val timeUsages = AppUsageUtils.getAppUsageTimes(applicationContext, begin, end)

                    timeUsages
                }


                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {

                            // The home-screen package is looked up on the main thread and excluded
                            // from the total, so time spent on the launcher does not count.
                            val homePkg = AppUsageUtils.getHomePackageName(this.applicationContext)

                            var realUseTime: Long = 0

                            for (usage in it) {
                                if (usage.packageName != homePkg) {
                                    realUseTime += usage.usageTime
                                }
                            }

                            val tvDataUseTime = findViewById<TextView>(R.id.tv_time)

                            // Whole seconds, then minutes, are taken before formatting: 9,000,000
                            // ms gives 9000 s, then 150 min, shown as "2h30m". Leftover seconds
                            // are dropped.
                            val diff = realUseTime / 1000
                            val min = diff / 60

                            tvDataUseTime.text = "" + min / 60 + "h" + min % 60 + "m"

                            val tvNotice = findViewById<TextView>(R.id.tv_time_notice)


                            // Thresholds are 2 h = 7,200,000 ms and 5 h = 18,000,000 ms. 9,000,000
                            // ms falls in the middle band and shows the high notice and warning
                            // icon.
                            if (realUseTime < 2 * 3600 * 1000) {
                                tvNotice.text = getString(R.string.str_healthy)
                                tvNotice.setBackground(resources.getDrawable(R.drawable.shape_ripple_notice_normal))

                                tvNotice.setCompoundDrawablesWithIntrinsicBounds(null, null, resources.getDrawable(R.drawable.ic_good), null);

                            } else if (realUseTime < 5 * 3600 * 1000) {
                                tvNotice.text = getString(R.string.str_high)
                                tvNotice.setBackground(resources.getDrawable(R.drawable.shape_ripple_notice_high))
                                tvNotice.setCompoundDrawablesWithIntrinsicBounds(null, null, resources.getDrawable(R.drawable.ic_warning), null);
                            } else {
                                tvNotice.text = getString(R.string.str_dangerous)
                                tvNotice.setBackground(resources.getDrawable(R.drawable.shape_ripple_notice_danger))
                                tvNotice.setCompoundDrawablesWithIntrinsicBounds(null, null, resources.getDrawable(R.drawable.ic_dangerous), null);
                            }
                        },


                        {
                            //不处理
                        }
                )


        // Non-200 responses clear the stored login fields, open LoginActivity and finish this
        // screen. Transport errors are ignored and the stored session is left as it is.
        if (AppHelper.helper.isLoggedIn(this)) {
            HttpMethods.getInstance().retrofit.create(ApiService::class.java).refreshVipState()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ r ->
                        if (r.code == 200) {

                            val sp = PreferenceHelper.provider.getPrefs(applicationContext)
                            sp.edit().putInt("lsjjherewrwerewrewrkjfjddww", r.date.vipState).apply()
                            val btnPro = findViewById<TextView>(R.id.btn_pro)
                            btnPro.text = r.date.vipTimeLeft


                            refreshUsageStats()
                        } else {
                            val sp = PreferenceHelper.provider.getPrefs(applicationContext)

                            // userId is reset to -1 and the string fields to empty, each in its
                            // own apply call.
                            sp.edit().putInt("userId", -1).apply()
                            sp.edit().putString("token", "").apply()
                            sp.edit().putString("username", "").apply()
                            sp.edit().putString("code", "").apply()
                            sp.edit().putString("avatar", "").apply()
                            sp.edit().putString("gender", "").apply()

                            val intent = Intent(this, LoginActivity::class.java)
                            startActivity(intent)

                            ToastHelper.toaster.showInfo(applicationContext, r.message)

                            // Finishing after starting LoginActivity removes the home screen from
                            // the back stack.
                            finish()
                        }
                    }, {
                        //不处理
                    })
        }


        // 保存状态栏高度加 24 像素后换算成的 dp 值
        lifecycleScope.launch(context = Dispatchers.Main) {
            // Falls back to 0 px when the platform resource cannot be found. With a 72 px status
            // bar at density 3, (72 + 24) px converts to 32 dp, which is stored as a float.
            var statusBarHeight = 0
            //获取status_bar_height资源的ID
            val resourceId = applicationContext.resources.getIdentifier("status_bar_height", "dimen", "android")

            if (resourceId > 0) {

                //根据资源ID获取响应的尺寸值
                statusBarHeight = applicationContext.resources.getDimensionPixelSize(resourceId)
            }

            SPUtils.getInstance().put("ghjghghgjbmnbjsl", ConvertUtils.px2dp((statusBarHeight + 24).toFloat()).toFloat())
        }
    }


    /**
     * Sums today's non-launcher usage in whole seconds on the IO thread. The window runs from
     * midnight to the moment of the call, and the emitter sends one value without completing.
     */
    @SuppressLint("CheckResult")
    fun refreshUsageStats() {
        var diff:Long = 0
        var count = 0

        val end = System.currentTimeMillis() // 获取整形的系统当前时间
        val beginCal = Calendar.getInstance() // 获取今天的0点
        beginCal[Calendar.HOUR_OF_DAY] = 0
        beginCal[Calendar.MINUTE] = 0
        beginCal[Calendar.SECOND] = 0
        beginCal[Calendar.MILLISECOND] = 0
        val begin = beginCal.timeInMillis

        val homePkg = AppUsageUtils.getHomePackageName(this.applicationContext)

        // 发出一次信号，触发后台统计
        Flowable.create<Int>({ emitter -> emitter.onNext(0) }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .map {
                    // begin and end are captured when the method is called, not when the value is
                    // emitted, so the window closes at call time.
                    val timeUsages = AppUsageUtils.getAppUsageTimes(applicationContext, begin, end)

                    for (usage in timeUsages) {
                        if (usage.packageName != homePkg) {
                            // Each app's time is truncated to seconds before it is added: 1500 ms
                            // and 2500 ms give 1 + 2 = 3 s, while converting the sum would give 4
                            // s.
                            diff += usage.usageTime / 1000
                        }
                    }

                    diff
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ seconds ->
                    count++
                    diff = seconds
                }, {
                    //不处理
                })


    }


    /**
     * A tap opens WebViewActivity with the privacy page address in the "url" extra. Its link text
     * is drawn in colorPrimary with no underline. The span keeps the given context for as long as
     * it exists.
     */
    class PrivacySpan(val context: Context) : ClickableSpan() {
        override fun onClick(widget: View) {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("url", "https://www.app-vendor.example/produce/protecteyes/privacy")
            context.startActivity(intent)
        }

        // updateDrawState方法改变textview显示的超链接样式
        override fun updateDrawState(ds: TextPaint) {
            ds.color = context.resources.getColor(R.color.colorPrimary)
            ds.isUnderlineText = false      //去除超链接的下滑线
        }
    }

    /**
     * Works like PrivacySpan but passes the agreement page address, using the same colour and
     * underline settings.
     */
    class AgreementSpan(val context: Context) : ClickableSpan() {
        override fun onClick(widget: View) {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("url", "https://www.app-vendor.example/produce/protecteyes/agreement")
            context.startActivity(intent)
        }

        // updateDrawState方法改变textview显示的超链接样式
        override fun updateDrawState(ds: TextPaint) {
            ds.color = context.resources.getColor(R.color.colorPrimary)
            ds.isUnderlineText = false      // 去除超链接的下滑线
        }
    }
}
