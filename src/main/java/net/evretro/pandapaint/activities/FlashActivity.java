/*
 * Runs the launch splash screen: it loads the stored user, measures the screen, lays out an
 * optional promotional image above a nine-patch footer, prepares brushes, fonts, gifts,
 * preferences, VIP assets, the GL ES version and log uploads, and asks for storage permission.
 * Once permission is granted, initAppData sets permissionGranted and then either forwards a push
 * payload or deep link, or starts a countdown that opens MainActivity. Before permission is
 * granted, taps on the promo image and skip label ask for permission again instead of navigating.
 * The jumped flag makes goToMain start MainActivity at most once, and disposables lets the
 * countdown be cancelled when another route leaves the screen or the activity is destroyed.
 */
package net.evretro.pandapaint.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tendcloud.tenddata.TCAgent;
import com.vondear.rxtools.RxFileTool;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.concurrent.TimeUnit;

import net.evretro.pandapaint.DrawApplication;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.fans.LoginGuard;
import net.evretro.pandapaint.database.ActivityStack;
import net.evretro.pandapaint.database.BLogManager;
import net.evretro.pandapaint.database.DeepLinkHandler;
import net.evretro.pandapaint.database.LogCacheManager;
import net.evretro.pandapaint.database.PaintLocalDao;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.common.Dictionary;
import net.evretro.pandapaint.conceal.ConcealHelper;
import net.evretro.pandapaint.model.LoginUser;
import net.evretro.pandapaint.model.PushData;
import net.evretro.pandapaint.model.result.FirstScreenResult;
import net.evretro.pandapaint.model.result.FontsResult;
import net.evretro.pandapaint.model.result.GiftsTable;
import net.evretro.pandapaint.paint.manager.BrushManager;
import net.evretro.pandapaint.utils.AndroidUtils;
import net.evretro.pandapaint.utils.DeviceIdHelper;
import net.evretro.pandapaint.utils.DialogUtils;
import net.evretro.pandapaint.utils.FileHelper;
import net.evretro.pandapaint.utils.GlideUtil;
import net.evretro.pandapaint.utils.JsonUtils;
import net.evretro.pandapaint.utils.PermissionUtils;
import net.evretro.pandapaint.utils.PrefsHelper;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.VipUtils;

import pub.devrel.easypermissions.EasyPermissions;

public class FlashActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
  /**
   * Holds the countdown subscription. startCountdown clears it before adding a new timer, and
   * onDestroy and the promo click paths dispose it so no tick reaches a finished activity.
   */
  private CompositeDisposable disposables = new CompositeDisposable();
  /**
   * Set on the first goToMain call. A later call, from the timer completing after a skip tap or
   * the reverse, returns early.
   */
  private boolean jumped = false; // 防重复跳转
  /**
   * Becomes true only inside initAppData, after the SD card check passes. Both click handlers test
   * it to choose between navigating and asking for permission again.
   */
  private boolean permissionGranted = false; // 权限已授权标志
  private ImageView flashImage;
  private ImageView flashBg;
  private TextView skipView;

  /**
   * Must run after initScreenSize, because the layout math reads AppState.canvasWidth and
   * canvasHeight. It must also run after loadUserInfo, because the image click handler reads
   * AppState.loginUser.
   */
  private void initView() {
    skipView = (TextView) findViewById(R.id.imageView_skip);
    flashBg = (ImageView) findViewById(R.id.image_flash_bg);
    flashImage = (ImageView) findViewById(R.id.imageView_flash);
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) flashImage.getLayoutParams();
    Bitmap fileBit = BitmapFactory.decodeResource(getResources(), R.mipmap.flash);
    Drawable drawable = createNinePatchDrawable(fileBit);
    // The footer background is built from the splash bitmap's nine-patch chunk, so it stretches to
    // fill the view.
    flashBg.setBackgroundDrawable(drawable);


    // 闪屏图占位高度 310
    int bottom = (int) (fileBit.getWidth() * 1.0f / 600 * 310);
    // 闪屏图宽度为手机屏幕宽度
    int viewWidth = AppState.canvasWidth;
    // The footer height scales 310 at a 600-pixel reference width to the bitmap's width. For
    // example, width 1080 gives 1080/600*310 = 558; on a 1920-high canvas the image area is
    // 1920-558 = 1362, and the bottom margin keeps the image clear of the footer.
    int viewHeight = AppState.canvasHeight - bottom;
    params.width = viewWidth;
    params.height = viewHeight;
    params.setMargins(0, 0, 0, bottom);

    // With no first-screen entry, the image and skip label are hidden. Leaving the splash then
    // depends on initAppData's countdown or its push and deep-link routing.
    final FirstScreenResult result = Dictionary.DictionaryStore.getFirstScreen();
    if (result != null) {
      try {
        // The bitmap loads asynchronously, so the scale type is chosen only when it arrives.
        GlideUtil.getGlideFromContext(this).asBitmap().load(result.getImgUrl()).into(new SimpleTarget<Bitmap>() {
          @Override
          public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
            flashImage.setImageBitmap(resource);

            // 如果图片高度按宽度缩放后高度小于可用区域，则居中显示全图，
            // 否则，居中裁剪
            float scale = viewWidth * 1.0f / resource.getWidth();
            int scaledHeight = (int) (resource.getHeight() * scale);
            // Example: viewWidth 1080 and a 720x1280 image give scale 1.5 and scaledHeight 1920,
            // which exceeds viewHeight 1362, so the image is center-cropped. A 1080x800 image
            // stays 800 high and is fitted whole.
            if (scaledHeight < viewHeight) {
              flashImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
              flashImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
          }
        });

        flashImage.setOnClickListener((v) -> {
          if (permissionGranted) {
            try {
              // A user without a login is sent to login instead of the promo target. The countdown
              // is disposed so it cannot also open MainActivity behind the login screen.
              if (!AppState.loginUser.hasLogin()) {
                LoginGuard.redirectToLoginWithFlag(this);

                if (disposables != null) {
                  disposables.dispose();
                }

                finish();
                return;
              }

              // Any exception while parsing or handling the click URL lands in the catch below,
              // which opens MainActivity through goToMain.
              Uri uri = Uri.parse(result.getClickUrl());
              // The splash closes here only when DeepLinkHandler reports it handled the URI;
              // otherwise the splash and its countdown keep running.
              if (DeepLinkHandler.handleUri(this, uri)) {
                if (disposables != null) {
                  disposables.dispose();
                }

                finish();
              }
            } catch (Exception ignore) {
              // 解析闪屏跳转地址出错，按默认处理
              goToMain();
            }
          } else {
            // 权限未就绪，引导申请
            requestStoragePermission(true);
          }

          // This analytics event is sent on every tap, whether or not navigation happened.
          TCAgent.onEvent(FlashActivity.this, StringDecoder.decode(""));
        });

        skipView.setOnClickListener((v) -> {
          // After permission, a skip tap calls goToMain, whose jumped flag guards against the
          // countdown completing at the same moment.
          if (permissionGranted) {
            goToMain();
          } else {
            // 权限未就绪，引导申请
            requestStoragePermission(true);
          }

          TCAgent.onEvent(FlashActivity.this, StringDecoder.decode(""));
        });
      } catch (GlideUtil.GlideException e) {
        // If GlideUtil throws, the click listeners below the load call in the same try are never
        // attached, so the image and skip label do not respond to taps.
        e.printStackTrace();
      }
    } else {
      skipView.setVisibility(View.GONE);
      flashImage.setVisibility(View.GONE);
    }
  }




  /**
   * 带参数启动，若已初始化先执行参数命令
   */
  private void handleIntent(Intent intent) {
    // The URI is handled in place only when startup has finished (initialized, which onCreate sets
    // at its end) and a MainActivity is alive in the stack. Otherwise the same intent, keeping its
    // data and extras, is retargeted to MainActivity and started.
    if (DrawApplication.getInstance().initialized && isMainActivityRunning()) {
      Uri uri = intent.getData();

      // 尝试处理
      DeepLinkHandler.handleUri(this, uri);
    } else {
      // 交由MainActivity处理
      intent.setClass(this, MainActivity.class);
      startActivity(intent);
    }
  }


  /**
   * 初始化应用数据
   */
  private void initAppData() {
    // Without external storage the app cannot continue. A non-cancelable dialog offers only OK,
    // which exits the process.
    if (!RxFileTool.isSDCardEnable()) {
      new AlertDialog.Builder(this).setTitle(ResourceHelper.getString(R.string.hint))
              .setMessage(ResourceHelper.getString(R.string.sd_unavailable_hint))
              .setPositiveButton(ResourceHelper.getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
                  exitApp();
                }
              })
              .setCancelable(false)
              .create()
              .show();

      return;
    }

    // The crash handler writes into the app directory and is installed only after the storage
    // check has passed.
    com.vondear.rxtools.RxCrashTool.install(getApplicationContext(), FileHelper.getAppDir());

    // 加载设备ID
    DeviceIdHelper.loadDeviceId(DrawApplication.getInstance(), new DeviceIdHelper.DeviceIdCallback() {
      @Override
      public void onResult(String deviceId) {
        AppState.searchKeyword = deviceId;
      }
    });

    // 权限已就绪
    permissionGranted = true;

    // 处理PUSH或DEEPLINK
    if (handlePushOrDeepLink()) {
      return;
    }

    // A push payload or deep link has already forwarded the user and finished this activity, so
    // the countdown starts only for a plain launch.
    startCountdown();
  }


  /**
   * reqGlEsVersion packs the major version in the high 16 bits and the minor in the low 16; for
   * example, 0x00030002 gives 3 and 2. Both values are written in place into the shared
   * AppState.glEsVersion array. Devices for which isSupportedDevice returns true are capped at 2.0
   * even when they report 3.x. With no ActivityManager the version defaults to 2.0.
   */
  private void checkGlEsVersion() {
    ActivityManager mActivityManager = (ActivityManager)getSystemService( StringDecoder.decode(""));
    if (mActivityManager != null) {
      final ConfigurationInfo configurationInfo = mActivityManager.getDeviceConfigurationInfo();
      int[] A = AppState.glEsVersion;
      int reqGlEsVersion = configurationInfo.reqGlEsVersion;
      A[0] = (reqGlEsVersion & 0xffff0000) >> 16;
      A[1] = reqGlEsVersion & 0x0000ffff;

      if (A[0] >= 3) {
        if (isSupportedDevice()) {
          A[0] = 2;
          A[1] = 0;
        }
      }
    } else {
      int[] A = AppState.glEsVersion;
      A[0] = 2;
      A[1] = 0;
    }
  }

  /**
   * 检查并请求文件访问权限
   *
   * @param userOperate 为true时，权限被拒绝后再次发起权限申请
   */
  private void requestStoragePermission(boolean userOperate) {
    // When permissions are missing and userOperate is true, EasyPermissions asks again with a
    // rationale under request code 11001. The outcome then returns through onPermissionsGranted or
    // onPermissionsDenied. With userOperate false, nothing further happens on denial. A grant
    // leads straight to initAppData.
    PermissionUtils.requestPermissionGroup1(this, new PermissionUtils.PermissionCallback() {
      @Override
      public void onDenied(String[] permissions) {
        if (userOperate) {
          EasyPermissions.requestPermissions(FlashActivity.this,
              ResourceHelper.getString(R.string.app_use_need_storage_permission),
              11001, permissions);
        }
      }

      @Override
      public void onGranted() {
        initAppData();
      }
    });
  }


  /**
   * 退出应用
   */
  private void exitApp() {
    // Finishes this activity, then kills its own process and exits the VM, so every other activity
    // and background task in the process ends too.
    finish();

    android.os.Process.killProcess(android.os.Process.myPid());
    System.exit(0);
  }

  public static boolean isSupportedDevice() {
    // Returns true for API levels below 18, or when Build.MODEL equals either of two fixed model
    // names. checkGlEsVersion uses a true result to cap the GL ES version at 2.0.
    if (Build.VERSION.SDK_INT< 18) return true;
    if (StringDecoder.decode("").equals(Build.MODEL) || StringDecoder.decode("").equals(Build.MODEL)) return true;
    return false;
  }


  /**
   * 加载礼物列表
   */
  private void loadGiftsTable() {
    // Reads the cached gifts JSON from the app files. A null result leaves the dictionary's
    // current gifts table in place.
    GiftsTable gifts = JsonUtils.readObject(FileHelper.getGiftsFilePath(),
        GiftsTable.class);
    if (gifts != null) {
      Dictionary.DictionaryStore.setGiftsTable(gifts);
    }
  }

  /**
   * 跳转至主工程
   */
  private void goToMain() {
    if (jumped) return;

    jumped = true;

    Intent intent = new Intent();
    intent.setClass(this, MainActivity.class);
    startActivity(intent);
    finish();
  }


  /**
   * 判断主工程是否已启动
   */
  private boolean isMainActivityRunning() {
    // Scans the app's own activity stack. A MainActivity that is finishing does not count, so
    // handleIntent then starts a new one.
    for (Activity activity : ActivityStack.getInstance().activityStack) {
      if (activity instanceof MainActivity && !activity.isFinishing()) {
        return true;
      }
    }
    return false;
  }


  /**
   * 处理推送消息或DEEPLINK
   */
  private boolean handlePushOrDeepLink() {
    // Push data takes precedence over a deep link. In either case this activity finishes, and
    // returning true tells initAppData not to start the countdown. The push payload is copied into
    // a fresh MainActivity intent, while a deep link goes through handleIntent with the original
    // intent.
    Intent flashIntent = getIntent();
    Uri uri = flashIntent.getData();

    // 如果带有PUSH消息数据，则跳入主工程
    if (flashIntent.hasExtra( StringDecoder.decode(""))) {
      PushData pushData = flashIntent.getParcelableExtra( StringDecoder.decode(""));

      Intent pushIntent = new Intent(this, MainActivity.class);
      pushIntent.putExtra( StringDecoder.decode(""), pushData);
      startActivity(pushIntent);

      finish();
      return true;
    }

    // DEEPLINK处理
    if (DeepLinkHandler.hasDeepLinkPath(flashIntent)) {
      handleIntent(flashIntent);
      finish();
      return true;
    }

    return false;
  }

  /**
   * 设置默认字体
   */
  private void setupDefaultFont() {
    // Builds a font record with empty path and size fields and saves it to the local database on
    // every launch, with the save flag set to true.
    FontsResult.FontResult font = new FontsResult.FontResult();
    font.setDownloadState(2);
    font.setLocalPath("");
    font.setFileSize("");
    font.setName( StringDecoder.decode(""));
    font.setFilePath("");
    font.setId( StringDecoder.decode(""));

    PaintLocalDao.getInstance().saveFont(font, true);
  }


  /**
   * 加载已登录用户数据
   */
  private void loadUserInfo() {
    // When no login is stored, a placeholder user with id -1 is installed, so AppState.loginUser
    // is set before initView and the log managers in onCreate read it.
    Dictionary.DictionaryStore.init();

    LoginUser user = PaintLocalDao.getInstance().loadLoginUser();
    if (user == null) {
      user = new LoginUser();
      user.setId(-1);
    }
    AppState.loginUser = user;

    TCAgent.onEvent(this, StringDecoder.decode(""));
  }


  /**
   * 保存屏幕尺寸信息
   */
  private void initScreenSize() {
    // Stored as width then height; initView's layout math depends on these values.
    int[] screenSize = AndroidUtils.getScreenSize(this);
    AppState.canvasWidth = screenSize[0];
    AppState.canvasHeight = screenSize[1];
  }


  @Override
  public void onPermissionsDenied(int requestCode, List<String> perms) {
    // Only request 11001 produces a message; denials for other codes are ignored. For that
    // request, DialogUtils receives a fallback that shows a non-cancelable dialog whose buttons
    // either request the permission again or exit the app.
    String message = null;

    if (requestCode == 11001) {
      message = ResourceHelper.getString(R.string.app_use_need_storage_permission);
    }

    if (message != null) {
      DialogUtils.checkPermissionsWithFallback(this, perms, message, new Runnable() {
        @Override
        public void run() {
          AlertDialog.Builder builder = new AlertDialog.Builder(FlashActivity.this);
          builder.setCancelable(false)
                  .setTitle(ResourceHelper.getString(R.string.hint))
                  .setMessage(ResourceHelper.getString(R.string.app_use_need_storage_permission))
                  .setPositiveButton(ResourceHelper.getString(R.string.request_permission_again),
                          new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                              dialog.dismiss();
                              requestStoragePermission(true);
                            }
                          })
                  .setNegativeButton(ResourceHelper.getString(R.string.exit_app),
                          new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                              dialog.dismiss();
                              exitApp();
                            }
                          });

          builder.create().show();
        }
      });

    }
  }


  /**
   * 3秒倒计时，结束后跳转
   */
  public void startCountdown() {
    // interval(0, 1s).take(4) emits 0, 1, 2 and 3 at 0 to 3 seconds, which are shown as 3, 2, 1
    // and 0. onComplete then calls goToMain. Clearing first disposes any earlier timer, so two
    // countdowns never overlap. Ticks are observed on the main thread because they update
    // skipView.
    disposables.clear();
    Disposable timer = io.reactivex.Observable.interval(0, 1, TimeUnit.SECONDS)
        .take(4)
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribeWith(new io.reactivex.observers.DisposableObserver<Long>() {
          @Override
          public void onError(Throwable e) {

          }

          @Override
          public void onNext(Long aLong) {
            updateCountdown(3 - aLong);
          }

          @Override
          public void onComplete() {
            goToMain();
          }
        });

    disposables.add(timer);
  }


  protected Drawable createNinePatchDrawable(Bitmap bitmap) {
    byte[] chunks = bitmap.getNinePatchChunk();


    // Uses the bitmap's nine-patch chunk with an empty padding Rect.
    return new NinePatchDrawable(getResources(), bitmap, chunks, new Rect(), null);

  }

  public void updateCountdown(long f) {
    // f is inserted into the count_second string resource as text.
    skipView.setText(String.format(getString(R.string.count_second), String.valueOf(f)));
  }

  @Override
  public void onPermissionsGranted(int requestCode, List<String> perms) {
    // A grant for 11001 runs the same initAppData path as an immediate grant.
    if (requestCode == 11001) {
      initAppData();
    }
  }


  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Any returned result, whatever its codes, re-checks storage permission without prompting
    // again. If permission is now granted, initAppData runs.
    requestStoragePermission(false);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // 启动Activity非根Activity处理
    if (!isTaskRoot()) {
      // When another activity sits below this one in the task and the intent has a specific
      // category and action, the splash finishes at once and the activity beneath it is shown.
      Intent intent = getIntent();
      String action = intent.getAction();

      if (intent.hasCategory(StringDecoder.decode("")) && action.equals(StringDecoder.decode(""))) {
        finish();
        return;
      }
    }

    // The user and the screen size are loaded first because initView reads them. initialized is
    // set last, after every other step in this method.
    setContentView(R.layout.activity_flash);

    // 加载用户信息
    loadUserInfo();

    // 屏幕尺寸
    initScreenSize();

    // 初始化View
    initView();

    ConcealHelper.init();

    // 初始化画笔库
    BrushManager.getInstance().loadAssetPackages();

    // 预置字体到本地库
    setupDefaultFont();

    // 申请存储权限
    requestStoragePermission(true);

    // 加载礼物列表
    loadGiftsTable();

    // 初始化应用设置
    AppState.isEditing = false;
    // The default size preference falls back to 163 when nothing is stored.
    AppState.defaultSize = PrefsHelper.getInt2( StringDecoder.decode(""), 163);

    // 加载VIP标识
    VipUtils.loadVipDrawables(getApplicationContext());

    // 检测GL_ES版本
    checkGlEsVersion();

    // Cached logs are loaded and uploaded for the current user id, which is -1 when no user is
    // stored.
    LogCacheManager.getInstance().loadModel(AppState.loginUser.getId());
    LogCacheManager.getInstance().uploadAndClear(AppState.loginUser.getId());

    BLogManager.getInstance().loadLog(AppState.loginUser.getId());
    BLogManager.getInstance().uploadLog(AppState.loginUser.getId());

    DrawApplication.getInstance().initialized = true;
  }


  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Disposing, rather than clearing, also makes the container dispose anything added to it
    // later.
    disposables.dispose();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                         @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    // 转发结果
    EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
  }

  @Override
  protected void onResume() {
    super.onResume();

  }

  static {
    // The native library loads once, when the class is initialized and before any instance is
    // created.
    System.loadLibrary(StringDecoder.decode(""));
  }
}
