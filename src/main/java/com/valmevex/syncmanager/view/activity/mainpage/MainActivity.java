/*
 * Runs the main screen, which shows the login state, the local and network contact counts and the
 * auto-sync status, and lets the user start a sync, upload or download. A single bottom popup is
 * reused for all three actions. Each time it opens, its header and option list are swapped, and
 * `currentFuncSelect` records which action the confirm button should send to its bound handler.
 * The handlers report begin, processing and end back through the `IHandlerEventListener` methods,
 * and each report replaces the one shared dialog. `reloadData` refreshes the state from
 * preferences and the server and then calls `updateView`; it does nothing until the permission
 * check passes, and on first launch a consent dialog is shown before permissions are requested.
 */
package com.valmevex.syncmanager.view.activity.mainpage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.myapplication.R;
import com.valmevex.myapi.model.CommonConfig;
import com.valmevex.myapi.model.contact.manager.ContactManager;
import com.valmevex.myapi.service.LoginService;
import com.valmevex.myapi.service.SyncService;
import com.valmevex.myapi.service.serviceApi.INetCallback;
import com.valmevex.myapi.util.SharedPreferencesUtils;
import com.valmevex.syncmanager.handler.DownloadHandler;
import com.valmevex.syncmanager.handler.SyncHandler;
import com.valmevex.syncmanager.handler.UploadHandler;
import com.valmevex.syncmanager.handler.base.BaseHandler;
import com.valmevex.syncmanager.handler.base.HandlerMessage;
import com.valmevex.syncmanager.handler.base.IHandlerEventListener;
import com.valmevex.syncmanager.model.DownloadType;
import com.valmevex.syncmanager.model.OptionMenuItem;
import com.valmevex.syncmanager.model.SyncType;
import com.valmevex.syncmanager.model.UploadType;
import com.valmevex.syncmanager.util.DialogUtils;
import com.valmevex.syncmanager.util.SharedPreferencesHelper;
import com.valmevex.syncmanager.util.ToastUtils;
import com.valmevex.syncmanager.util.WindowUtils;
import com.valmevex.syncmanager.view.activity.manager.ManagerActivity;
import com.valmevex.syncmanager.view.activity.manager.SettingActivity;
import com.valmevex.syncmanager.view.adapter.OptionStyleAdapter;
import com.valmevex.syncmanager.view.adapter.OptionStyleAdapter2;
import com.valmevex.syncmanager.view.base.BaseActivity;
import com.valmevex.syncmanager.view.handler.UnloginHandler;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Acts as the click listener for the title and popup buttons and as the event listener for its
 * three handlers, so all UI dispatch funnels through `onClick` and the `onHandle*` callbacks.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, IHandlerEventListener {

    /**
     * Inflated once in `initPopWindow` and shared by the sync, upload and download choices; only
     * its texts and adapter change between uses.
     */
    private View mPopView;
    private PopupWindow mPopupWindow;

    private RecyclerView mRecyclerView;
    private OptionStyleAdapter2 mTransferAdapter;
    private OptionStyleAdapter mSyncAdapter;
    private LinearLayoutManager mLayoutManager;

    private Button btnPopLeft;
    private Button btnPopRight;
    private TextView mPopWindowName;

    /**
     * Single dialog slot: every code path dismisses the current dialog before assigning a new one,
     * so this field tracks at most one live dialog.
     */
    private Dialog mDialog;
    /**
     * Handlers are bound to this activity in `initData` and unbound in `onDestroy`; the confirm
     * branch of `onClick` returns early if one is null.
     */
    private SyncHandler syncHandler;
    private DownloadHandler downloadHandler;
    private UploadHandler uploadHandler;
    private LoginService mLoginService;
    private SyncService mSyncService;
    private ContactManager mContactManager;
    private SharedPreferencesHelper spHelper;

    private int syncType = 0; /*  0:联系人变化即时同步 1：每日同步 2：每周同步 3：关闭智能同步 */
    /**
     * Last upload and download choices, read from the type classes only when the popup's confirm
     * button is pressed.
     */
    private int downloadType = 0;
    private int uploadType = 0;

    private int currentFuncSelect = -1;   //  0:智能同步 1:手机上传 2:下载网络通讯录
    /**
     * Shown by `updateView`; the network count changes only when a `syncContactCount` response
     * carries a result.
     */
    private int mLocalContactCount = 0;
    private int mNetContactCount = 0;
    /**
     * Passed as the fallback to the preference lookup in `reloadData`, and printed after the
     * account label when logged in.
     */
    private String username = "未登录";
    /**
     * Loaded from the "sync_freq" preference with `SYNC_CLOSE` as default; upload and download are
     * only offered while it equals `SYNC_CLOSE`.
     */
    private int syncFreq = SyncType.SYNC_CLOSE;
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public int initLayout() {
        return R.layout.activity_main;
    }

    @Override
    public void initData() {
        // `bind(this)` makes this activity the receiver of each handler's begin, processing and
        // end events.
        syncHandler = (SyncHandler) new SyncHandler().bind(this);
        uploadHandler = (UploadHandler) new UploadHandler().bind(this);
        downloadHandler = (DownloadHandler) new DownloadHandler().bind(this);
        mLoginService = LoginService.getInstance(this.getApplicationContext());
        mSyncService = SyncService.getInstance(this.getApplicationContext());
        mContactManager = ContactManager.getInstance(getApplicationContext());
        // The static helper must be initialised before `isFirstEnterApp` or `saveFirstEnterApp`
        // read or write the first-launch flag.
        SharedPreferencesHelper.init(this, "Cache_UserInfo");
        // Returns early when permissions are not granted yet; `permissionSuccess` and `onResume`
        // call it again later.
        reloadData();
        // 初始化Config
        CommonConfig.getInstance(this);
    }

    /**
     * Defaults to true so a fresh install shows the consent dialog; only `saveFirstEnterApp` turns
     * it to false.
     */
    public static boolean isFirstEnterApp() {
        return SharedPreferencesHelper.getValue("isFirstEnterApp", true);
    }

    public static void saveFirstEnterApp() {
        SharedPreferencesHelper.putValue("isFirstEnterApp", false);
    }

    /**
     * Opens the URL from the `licenceWeb` string resource in a browser; both links in the consent
     * dialog lead here.
     */
    private void gotoLicenceWeb() {
        String strUrl = getString(R.string.licenceWeb);
        Uri uri = Uri.parse(strUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Builds the first-launch consent dialog. `show()` runs first so the dialog window exists
     * before its content is replaced with the custom layout. Refusing closes the activity;
     * agreeing stores the flag and moves on to the permission request.
     */
    private void startDialog() {

        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        // Not cancelable, so the back key cannot close it without a choice.
        alertDialog.setCancelable(false);

        Window window = alertDialog.getWindow();

        if (window != null) {
            window.setContentView(R.layout.dialog_licence);
            window.setGravity(Gravity.CENTER);

            final TextView tvContent = window.findViewById(R.id.tv_1);
            TextView tvCancel = window.findViewById(R.id.tv_cancel);
            TextView tvAgree = window.findViewById(R.id.tv_agree);

            String text = "    感谢您对本公司的支持!" +
                    "我们非常重视您的个人信息和隐私保护。为了更好地保障您的个人权益，在您使用我们的产品前，" +
                    "请务必审慎阅读《隐私政策》和《用户协议》内的所有条款，" +
                    "如您对以上协议有任何疑问，可通过发邮件至contact@mail.example与我们联系。" +
                    "您点击“同意并继续”的行为即表示您已阅读完毕并同意以上协议的全部内容。" +
                    "如您同意以上协议内容，请点击“同意”，开始使用我们的产品和服务!";
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(text);
            // `indexOf` finds the first title mark. The span length of 6 covers 《隐私政策》: the two
            // brackets plus four characters.
            int start = text.indexOf("《");
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    gotoLicenceWeb();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Link colour comes from a SweetAlert library colour resource, and the
                    // underline is turned off so only the colour marks the link.
                    ds.setColor(getResources().getColor(cn.pedant.SweetAlert.R.color.red_btn_bg_color));
                    ds.setUnderlineText(false);
                }
            }, start, start + 6, 0);
            // `lastIndexOf` finds the second bracketed title, 《用户协议》, which is also six characters
            // long; it links to the same page as the first.
            int end = text.lastIndexOf("《");
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    gotoLicenceWeb();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(cn.pedant.SweetAlert.R.color.red_btn_bg_color));
                    ds.setUnderlineText(false);
                }
            }, end, end + 6, 0);
            // A `ClickableSpan` only receives taps when the `TextView` uses `LinkMovementMethod`,
            // and `BufferType.SPANNABLE` keeps the spans on the set text.
            tvContent.setMovementMethod(LinkMovementMethod.getInstance());
            tvContent.setText(ssb, TextView.BufferType.SPANNABLE);
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Declining closes the dialog and finishes the activity, so the app cannot be
                    // used without agreeing.
                    alertDialog.cancel();
                    finish();
                }
            });
            tvAgree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag is stored before the permission request, so the dialog is skipped
                    // on the next launch even if permissions are then denied.
                    saveFirstEnterApp();
                    alertDialog.cancel();
                    requestPermission();
                }
            });
        }
    }

    @Override
    public void permissionSuccess(int requestCode) {
        Log.d(TAG, "获取权限成功=" + requestCode);
        reloadData();
    }

    @Override
    public void initView() {

        // Must run first, because the popup views looked up below come from `mPopView`, which
        // `initPopWindow` creates.
        initPopWindow();
        TextView titleLeftTv = findViewById(R.id.title_left_tv);
        TextView titleRightTv = findViewById(R.id.title_right_tv);
        TextView titleNameTv = findViewById(R.id.title_name);

        // These views belong to the popup layout, not the activity layout, so they are found on
        // `mPopView`.
        btnPopLeft = mPopView.findViewById(R.id.pop_window_btn_left);
        btnPopRight = mPopView.findViewById(R.id.pop_window_btn_right);
        mRecyclerView = mPopView.findViewById(R.id.recylerview_content);
        mPopWindowName = mPopView.findViewById(R.id.pop_window_name);

        titleLeftTv.setOnClickListener(this);
        titleRightTv.setOnClickListener(this);
        titleNameTv.setOnClickListener(this);

        View logoutButton = findViewById(R.id.logoutButton);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any earlier dialog is dismissed before the logout confirmation replaces it.
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                mDialog = DialogUtils.buildDialog(context, DialogUtils.REQUEST, "是否退出登录?", new DialogUtils.DialogEvent() {
                    @Override
                    public void onConfirm() {
                        // A network error only shows a toast and keeps the login state. Any parsed
                        // response clears the login state and reloads, whether it carries an error
                        // or not. A body that fails to parse is only printed, so the state stays
                        // as it was.
                        mLoginService.logout(new INetCallback() {
                            @Override
                            public void onError(int errorCode, String message) {
                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onResponse(int stateCode, boolean success, String body) {
                                try {
                                    JSONObject json = (JSONObject) JSON.parse(body);
                                    JSONObject errorDict = (JSONObject)json.get("error");
                                    if (errorDict != null) {
                                        errorDict.getString("code");
                                        String strMessage = errorDict.getString("message");
                                        Toast.makeText(context, strMessage, Toast.LENGTH_SHORT).show();
                                    }
                                    else {
                                        Toast.makeText(context, "退出登陆成功", Toast.LENGTH_SHORT).show();
                                    }
                                    mLoginService.clearLoginState();
                                    reloadData();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                mDialog.show();
            }
        });

        // Both adapters start on the sync list. mTransferAdapter (OptionStyleAdapter2) serves upload
        // and download, mSyncAdapter (OptionStyleAdapter) serves sync, and setPopViewContent swaps
        // in the right list each time.
        mTransferAdapter = new OptionStyleAdapter2(getApplicationContext(), SyncType.syncTypes);
        mSyncAdapter = new OptionStyleAdapter(getApplicationContext(), SyncType.syncTypes);
        // The same layout manager is passed again by every `setPopViewContent` call.
        mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mTransferAdapter);
        // Undoes the background dimming applied by `WindowUtils.lucencyBackground` before the
        // popup opens. It runs on each dismissal: back, confirm or the toggle in `showPopWindow`.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            // 在dismiss中恢复透明度
            public void onDismiss() {
                mPopupWindow.dismiss();
                WindowUtils.cancelBackground(MainActivity.this);
            }
        });

        // First launch goes through consent before the permission request; later launches request
        // permissions directly.
        if (isFirstEnterApp()){
            startDialog();
        } else {
            requestPermission();
        }
    }

    /**
     * Toggles the popup: it dismisses if already showing, otherwise it shows full width at the
     * bottom. `view` only supplies the window token for `showAtLocation`.
     */
    private void showPopWindow(PopupWindow pw, View view) {
        if (pw.isShowing()) {
            pw.dismiss();
        } else {
            pw.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }


    /**
     * Sets the header texts and routes both buttons back to this activity's `onClick`, which tells
     * them apart by view id.
     */
    private void setPopViewTop(String left_btn, String right_btn, String title) {
        btnPopLeft.setText(left_btn);
        btnPopRight.setText(right_btn);
        mPopWindowName.setText(title);
        btnPopLeft.setOnClickListener(this);
        btnPopRight.setOnClickListener(this);
    }

    /**
     * Only the two adapter types are expected: anything that is not `OptionStyleAdapter2` is cast
     * to `OptionStyleAdapter`. The list is set first, then the adapter is attached so the
     * `RecyclerView` draws the new items.
     */
    private void setPopViewContent(RecyclerView.Adapter adapter, LinearLayoutManager layoutManager, List<OptionMenuItem> menuItems) {
        if (adapter instanceof OptionStyleAdapter2) {
            ((OptionStyleAdapter2)adapter).setList(menuItems);
        } else {
            ((OptionStyleAdapter)adapter).setList(menuItems);
        }

        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Redraws the main screen from `loginState`, `username`, the two counts and `syncFreq`. When
     * logged in, it shows the account, the logout button, the network count and the auto-sync icon
     * and text. When logged out, the logout button is `INVISIBLE`, which keeps its layout space.
     * The local count is written in both cases.
     */
    private void updateView() {

        TextView loginStateTV = findViewById(R.id.loginStateTextView);

        if (mLoginService.loginState) {
            loginStateTV.setText("账号:" + username);

            View logoutButton = findViewById(R.id.logoutButton);
            logoutButton.setVisibility(View.VISIBLE);

            TextView contactNetNumberTV = findViewById(R.id.contactNetNumberTextView);
            contactNetNumberTV.setText("网络通讯录" + mNetContactCount + "人");

            // A `syncFreq` value that matches no case leaves the icon and text as they were.
            switch (this.syncFreq) {

                case SyncType.SYNC_WHEN_CHANGED:
                    ImageView image = findViewById(R.id.auto_sync_iv);
                    image.setImageResource(R.drawable.bk_open);
                    TextView syncContentTV = findViewById(R.id.auto_sync_tv);
                    syncContentTV.setText("已开启即时同步");
                    break;
                case SyncType.SYNC_EVERY_DAY:
                    ImageView image1 = findViewById(R.id.auto_sync_iv);
                    image1.setImageResource(R.drawable.bk_open);
                    TextView syncContentTV1 = findViewById(R.id.auto_sync_tv);
                    syncContentTV1.setText("已开启每日同步");
                    break;
                case SyncType.SYNC_EVERY_WEEK:
                    ImageView image2 = findViewById(R.id.auto_sync_iv);
                    image2.setImageResource(R.drawable.bk_open);
                    TextView syncContentTV2 = findViewById(R.id.auto_sync_tv);
                    syncContentTV2.setText("已开启每周同步");
                    break;
                case SyncType.SYNC_CLOSE:
                    ImageView image3 = findViewById(R.id.auto_sync_iv);
                    image3.setImageResource(R.drawable.bk_close);
                    TextView syncContentTV3 = findViewById(R.id.auto_sync_tv);
                    syncContentTV3.setText("已关闭智能同步");
                    break;
            }

            // Fully qualified because the imported `SyncService` is the network service; this is
            // the app's Android service. It is started on every logged-in `updateView`, and
            // repeated `startService` calls reach the same running instance.
            Intent service = new Intent(this, com.valmevex.syncmanager.service.SyncService.class);
            startService(service);
        } else {
            loginStateTV.setText("账号:未登录");

            View logoutButton = findViewById(R.id.logoutButton);
            logoutButton.setVisibility(View.INVISIBLE);

            TextView contactNetNumberTV = findViewById(R.id.contactNetNumberTextView);

            contactNetNumberTV.setText("未登录");
        }

        TextView contactCountLocalTV = findViewById(R.id.contactLocalNumberTextView);
        contactCountLocalTV.setText("本地通讯录" + mLocalContactCount + "人");
    }

    /**
     * Inflated with no parent, so its size comes from the `PopupWindow` parameters: full width,
     * content height. Touches outside do not dismiss it; only the buttons or the toggle do.
     */
    private void initPopWindow() {
        mPopView = this.getLayoutInflater().inflate(R.layout.popwindow1_layout, null);
        // 创建PopupWindow实例
        mPopupWindow = new PopupWindow(mPopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setOutsideTouchable(false);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.title_left_tv:
                // Navigation from the title bar is ignored while the popup is open.
                if (mPopupWindow.isShowing()) return;
                // The manager screen needs a login; otherwise `UnloginHandler` takes over.
                if(!LoginService.getInstance(this.getApplicationContext()).loginState) {
                    UnloginHandler.handle(context);
                    return;
                }
                intent = new Intent(this, ManagerActivity.class);
                startActivity(intent);
                break;
            case R.id.title_right_tv:
                if (mPopupWindow.isShowing()) return;
                intent = new Intent(this, SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.auto_sync:
                if (LoginService.getInstance(this.getApplicationContext()).loginState) {
                    // Records which action the confirm button will run, then loads the sync
                    // options and dims the background before showing.
                    currentFuncSelect = OptionMenuItem.SYNC;
                    setPopViewContent(mSyncAdapter, mLayoutManager, SyncType.syncTypes);
                    setPopViewTop("返回", "确定", "请选择同步方式");
                    WindowUtils.lucencyBackground(this);
                    showPopWindow(mPopupWindow, mPopView);
                }
                else {
                    UnloginHandler.handle(context);
                }
                break;
            case R.id.upload_contact:
                if (LoginService.getInstance(this.getApplicationContext()).loginState) {
                // Upload is refused while any auto-sync mode is on. For example, with `syncFreq`
                // set to `SYNC_EVERY_DAY`, a hint dialog appears and the popup stays closed.
                if (syncFreq != SyncType.SYNC_CLOSE) {
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    mDialog = DialogUtils.buildDialog(context, DialogUtils.HINT, "请先关闭自动同步", new DialogUtils.DialogEvent() {
                        @Override
                        public void onConfirm() {
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    mDialog.show();
                    return;
                }
                currentFuncSelect = OptionMenuItem.UPLOAD;
                setPopViewContent(mTransferAdapter, mLayoutManager, UploadType.uploadTypes);
                setPopViewTop("返回", "确定", "请选择上传方式");
                WindowUtils.lucencyBackground(this);
                showPopWindow(mPopupWindow, mPopView);
                }
                else {
                    UnloginHandler.handle(context);
                }
                break;
            case R.id.download_contact:
                if (LoginService.getInstance(this.getApplicationContext()).loginState) {
                // Same guard as upload: download is offered only when `syncFreq` equals
                // `SYNC_CLOSE`.
                if (syncFreq != SyncType.SYNC_CLOSE) {
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    mDialog = DialogUtils.buildDialog(context, DialogUtils.HINT, "请先关闭自动同步", new DialogUtils.DialogEvent() {
                        @Override
                        public void onConfirm() {
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    mDialog.show();
                    return;
                }
                currentFuncSelect = OptionMenuItem.DOWNLOAD;
                setPopViewContent(mTransferAdapter, mLayoutManager, DownloadType.downloadTypes);
                setPopViewTop("返回", "确定", "请选择下载方式");
                WindowUtils.lucencyBackground(this);
                showPopWindow(mPopupWindow, mPopView);
                }
                else {
                    UnloginHandler.handle(context);
                }
                break;
            case R.id.pop_window_btn_left:
                // Back closes the popup without applying the choice.
                mPopupWindow.dismiss();
                break;
            case R.id.pop_window_btn_right:
                // `currentFuncSelect`, set when the popup was opened, picks the handler. The
                // chosen option is read through the type class's static `getSelectType`.
                switch (currentFuncSelect) {
                    case OptionMenuItem.SYNC:
                        // Returning here skips the `dismiss` call below, so the popup stays open.
                        if (syncHandler == null) return;
                        syncType = SyncType.getSelectType();
                        // Each option constant maps to one handler call; the result arrives later
                        // through the `onHandle*` callbacks.
                        if (syncType == SyncType.SYNC_WHEN_CHANGED) {
                            syncHandler.syncWhenChanged();
                        }
                        if (syncType == SyncType.SYNC_EVERY_DAY) {
                            syncHandler.syncEveryDay();
                        }
                        if (syncType == SyncType.SYNC_EVERY_WEEK) {
                            syncHandler.syncEveryWeek();
                        }
                        if (syncType == SyncType.SYNC_CLOSE) {
                            syncHandler.syncClose();
                        }
                        break;
                    case OptionMenuItem.UPLOAD:
                        if (uploadHandler == null) return;
                        uploadType = UploadType.getSelectType();
                        // A type matching neither constant calls no handler, but the popup is
                        // still dismissed.
                        if (uploadType == UploadType.UPLOAD_COVER) {
                            uploadHandler.uploadContactAndCoverRemote();
                        }
                        if (uploadType == UploadType.UPLOAD_MERGE) {
                            uploadHandler.uploadContactAndMergeRemote();
                        }
                        break;
                    case OptionMenuItem.DOWNLOAD:
                        if (downloadHandler == null) return;
                        downloadType = DownloadType.getSelectType();
                        if (downloadType == DownloadType.DOWNLOAD_COVER) {
                            downloadHandler.downloadContactAndCoverLocal();
                        }
                        if (downloadType == DownloadType.DOWNLOAD_MERGE) {
                            downloadHandler.downloadContactAndMergeLocal();
                        }
                        break;
                }
                // Dismissing also fires the dismiss listener, which restores the background.
                mPopupWindow.dismiss();
                break;
        }
    }

    @Override
    public void onHandleBegin(BaseHandler handler, Method method, HandlerMessage msg) {
        if (handler instanceof SyncHandler) {
            if (mDialog != null) {
                mDialog.dismiss();
            }
            mDialog = DialogUtils.buildDialog(context, DialogUtils.HINT, msg.getMessage(), new DialogUtils.DialogEvent() {
                @Override
                public void onConfirm() {
                }

                @Override
                public void onCancel() {
                }
            });
            mDialog.show();
        } else if (handler instanceof UploadHandler) {
            if (mDialog != null) {
                mDialog.dismiss();
            }
            mDialog = DialogUtils.buildDialog(context, DialogUtils.RESULT, msg.getTitle(), msg.getMessage(), new DialogUtils.DialogEvent() {
                @Override
                public void onConfirm() {
                }

                @Override
                public void onCancel() {
                }
            });
            mDialog.show();
        } else if (handler instanceof DownloadHandler) {
            if (mDialog != null) {
                mDialog.dismiss();
            }
            mDialog = DialogUtils.buildDialog(context, DialogUtils.RESULT, msg.getTitle(), msg.getMessage(), new DialogUtils.DialogEvent() {
                @Override
                public void onConfirm() {
                }

                @Override
                public void onCancel() {
                }
            });
            mDialog.show();
        }
    }

    @Override
    public void onHandleProcessing(BaseHandler handler, Method method, HandlerMessage msg) {
        if (handler instanceof SyncHandler) {
            if (mDialog != null) {
                mDialog.dismiss();
            }
            mDialog = DialogUtils.buildDialog(context, DialogUtils.PROGRESS, msg.getMessage(), new DialogUtils.DialogEvent() {
                @Override
                public void onConfirm() {
                }

                @Override
                public void onCancel() {
                }
            });
            mDialog.show();
        } else if (handler instanceof UploadHandler) {
            if (mDialog != null) {
                mDialog.dismiss();
            }
            mDialog = DialogUtils.buildDialog(context, DialogUtils.PROGRESS, msg.getMessage(), new DialogUtils.DialogEvent() {
                @Override
                public void onConfirm() {
                }

                @Override
                public void onCancel() {
                }
            });
            mDialog.show();
        } else if (handler instanceof DownloadHandler) {
            if (mDialog != null) {
                mDialog.dismiss();
            }
            mDialog = DialogUtils.buildDialog(context, DialogUtils.PROGRESS, msg.getMessage(), new DialogUtils.DialogEvent() {
                @Override
                public void onConfirm() {
                }

                @Override
                public void onCancel() {
                }
            });
            mDialog.show();
        }
        Log.d(TAG, "onHandleProcessing: " + method.toString());
    }

    @Override
    public void onHandleEnd(BaseHandler handler, Method method, HandlerMessage msg) {
        if (handler instanceof SyncHandler) {
            if (mDialog != null) {
                mDialog.dismiss();
            }
            mDialog = DialogUtils.buildDialog(context, DialogUtils.HINT, msg.getMessage(), new DialogUtils.DialogEvent() {
                @Override
                public void onConfirm() {
                }

                @Override
                public void onCancel() {
                }
            });
            mDialog.show();
            if (msg.getStatus() == 0) {
                // This local shadows the field; the field itself is only refreshed when
                // `reloadData` reads the stored preference.
                int syncFreq = (Integer) msg.getParams().get("sync_freq");
                SharedPreferencesUtils.saveInt(MainActivity.this.context, "sync_freq", syncFreq);
            }
        } else if (handler instanceof UploadHandler) {
            if (mDialog != null) {
                mDialog.dismiss();
            }
            mDialog = DialogUtils.buildDialog(context, DialogUtils.HINT, msg.getMessage(), new DialogUtils.DialogEvent() {
                @Override
                public void onConfirm() {
                }

                @Override
                public void onCancel() {
                }
            });
            mDialog.show();
        } else if (handler instanceof DownloadHandler) {
            if (mDialog != null) {
                mDialog.dismiss();
            }
            mDialog = DialogUtils.buildDialog(context, DialogUtils.HINT, msg.getMessage(), new DialogUtils.DialogEvent() {
                @Override
                public void onConfirm() {
                }

                @Override
                public void onCancel() {
                }
            });
            mDialog.show();
        }
        // Refreshes counts and status after every handler finishes, whatever its outcome.
        reloadData();
    }

    @Override
    protected void onResume() {
        // Reloads on each return to the screen, for example after the manager or settings screen,
        // so the counts and status stay current.
        super.onResume();
        reloadData();
    }

    /**
     * Returns at once if permissions are missing. It always reads the local count, username and
     * stored sync frequency. A null username marks the user logged out without any network call.
     * Otherwise it asks the server for the network count, and the response decides the login
     * state: an error or a missing result clears it, and a result with a count sets it to true.
     */
    public void reloadData() {
        if (!checkPermissions(permissions)) {
            return;
        }
        mLocalContactCount = mContactManager.getContactCount();
        username = SharedPreferencesUtils.getString(getApplicationContext(), "username", username);
        syncFreq = SharedPreferencesUtils.getInt(this.context, "sync_freq", SyncType.SYNC_CLOSE);
        if (username == null) {
            mLoginService.loginState = false;
            updateView();
        } else {
            mSyncService.syncContactCount(new INetCallback() {
                @Override
                public void onError(int errorCode, String message) {
                    mLoginService.clearLoginState();
                    updateView();
                }

                @Override
                public void onResponse(int stateCode, boolean success, String body) {
                    try {
                        // For example, a body whose result holds a count of "42" sets
                        // `mNetContactCount` to 42, and the screen then reads 网络通讯录42人.
                        JSONObject json = (JSONObject) JSON.parse(body);
                        JSONObject errorDict = (JSONObject)json.get("error");

                        if (errorDict != null) {
                            errorDict.getString("code");
                            String strMessage = errorDict.getString("message");
                            ToastUtils.showToast(context, strMessage);
                            mLoginService.clearLoginState();
                            updateView();
                        }
                        else
                        {
                            JSONObject resultDict = (JSONObject)json.get("result");

                            if (resultDict == null) {
                                mLoginService.clearLoginState();
                            } else {
                                // The count arrives as a string; a non-numeric value throws
                                // `NumberFormatException`, which lands in the catch below.
                                int count = Integer.parseInt(resultDict.getString("count"));
                                // The login state is set true only here, from a successful count
                                // response.
                                mLoginService.loginState = true;
                                mNetContactCount = count;
                            }
                            updateView();
                        }
                    } catch (Exception e) {
                        // On any parse failure, `updateView` is not reached, so the screen keeps
                        // its previous content.
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Handlers are unbound so their callbacks no longer reach this destroyed activity. The popup
     * and the handler dialog are dismissed so their windows do not outlive the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
        if (mDialog != null) {
            mDialog.dismiss();
        }
        if (uploadHandler != null) {
            uploadHandler.unbind();
        }
        if (syncHandler != null) {
            syncHandler.unbind();
        }
        if (downloadHandler != null) {
            downloadHandler.unbind();
        }
    }
}
