/*
 * Lets the user pick local images from a three-column grid grouped into album folders, or take a
 * new photo, and hands the chosen paths on. initView must run before initData, because initData
 * uses the views it binds. initData reads the launch extras, builds both adapters and requests a
 * permission. Once that permission is granted, MediaImageLoader loads folders in the background
 * and reports back through onFoldersLoaded and onImagesLoaded. Album picks and camera requests
 * arrive as EventBus events. Confirmed selections go through returnSelected. On exit, finish
 * deletes files in one cache directory unless their paths were recorded in selectedPaths.
 */
package net.evretro.pandapaint.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jpeng.jptabbar.DensityUtils;
import com.vondear.rxtools.RxFileTool;
import com.vondear.rxtools.RxPermissionsTool;
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.event.FolderHolder;
import net.evretro.pandapaint.event.ShowCameraEvent;
import net.evretro.pandapaint.fans.PublishLauncher;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.adapters.AlbumAdapter;
import net.evretro.pandapaint.adapters.LocalImageAdapter;
import net.evretro.pandapaint.adapters.SelImgThumbNailAdapter;
import net.evretro.pandapaint.model.ImageFolder;
import net.evretro.pandapaint.model.ImageInfo;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.AndroidUtils;
import net.evretro.pandapaint.utils.FileHelper;
import net.evretro.pandapaint.utils.ImageUtils;
import net.evretro.pandapaint.utils.MediaImageLoader;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.view.commonImagepre.ImageData;
import net.evretro.pandapaint.view.commonImagepre.ImagePreviewActivity;
import net.evretro.pandapaint.view.commonImagepre.ImagePreviewBuilder;
import net.evretro.pandapaint.view.commonImagepre.RestoreStyle;
import net.evretro.pandapaint.view.commonImagepre.ViewData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 本地图片选择页面
 */
public class LocalImageActivity extends BaseActivity implements View.OnClickListener,
    MediaImageLoader.LoadCallback {

  /**
   * Intent extra keys shared with callers, who must use these constants rather than their own
   * strings.
   */
  public static final String EXTRA_SELECT_MODE = StringDecoder.decode("");
  public static final String EXTRA_MAX_COUNT = StringDecoder.decode("");
  public static final String EXTRA_SHOW_CAMERA = StringDecoder.decode("");
  public static final String EXTRA_RESULT_PATH = StringDecoder.decode("");
  public static final String EXTRA_RESULT_LIST = StringDecoder.decode("");
  public static final String EXTRA_ORIGINAL_CHECKED = StringDecoder.decode("");
  public static final String EXTRA_SHOW_ORIGINAL = StringDecoder.decode("");
  /**
   * Mode 1 sends a single path to the publish flow and mode 2 returns it as an activity result.
   * When maxCount is 1, any other value makes returnSelected do nothing.
   */
  private int selectMode = 1;
  /**
   * A value of 1 selects the single-image branch of returnSelected, and any other value returns a
   * list. It is also passed to the grid adapter and to the preview.
   */
  private int maxCount = 1;
  private boolean showCamera = true;
  private View navigationBack;
  private RecyclerView imageRecyclerView;
  private RecyclerView albumRecyclerView;
  private CardView albumParent;
  private TextView okButton;
  private TextView previewButton;
  private CheckBox originalCheckBox;
  /**
   * Controls whether the original-image checkbox is visible, and whether its state is added to the
   * result and passed to the preview.
   */
  private boolean showOriginal;
  /**
   * Set only in onImagesLoaded, so it stays null until a folder's images have loaded.
   */
  private ImageFolder currentFolder;
  private LocalImageAdapter imageAdapter;
  private List<ImageFolder> folders;
  private AlbumAdapter albumAdapter;
  private MediaImageLoader mediaLoader;
  private TextView titleText;
  private LinearLayout titleLayout;
  private ImageView titleArrow;
  /**
   * Three dp converted to pixels in initView, used by the grid decoration and the grid adapter.
   */
  private int itemSpacing;

  /**
   * A null or empty list shows a warning toast and keeps the activity open. Each image prefers its
   * editPath (an edited copy) over its original path.
   */
  private void returnSelected(ArrayList<ImageInfo> imageinfos) {
    if (imageinfos == null || imageinfos.size() <= 0) {
      ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.WARNING);
      return;
    }
    if (maxCount == 1) {
      ImageInfo imageinfo = imageinfos.get(0);
      if (imageinfo != null) {
        String path = imageinfo.editPath;
        if (path == null) {
          path = imageinfo.path;
        }
        if (selectMode == 1) {
          // Recording the path before finish matters, because finish deletes cache files whose
          // paths are not in selectedPaths.
          selectedPaths.add(path);
          PublishLauncher.openPublishType1(this, path);
          finish();
        } else if (selectMode == 2) {
          int[] wh = ImageUtils.getImageSize(path);
          // A width and height both above zero mean the file could be read as an image. Otherwise
          // an error toast is shown and the activity stays open.
          if (wh[0] > 0 && wh[1] > 0) {
            selectedPaths.add(path);

            Intent intent = new Intent();
            intent.putExtra(EXTRA_RESULT_PATH, path);
            if (showOriginal) {
              intent.putExtra(EXTRA_ORIGINAL_CHECKED, originalCheckBox.isChecked());
            }
            setResult(RESULT_OK, intent);
            finish();
          } else {
            ToastHelper.showRes(R.string.pic_can_not_find, ToastHelper.ToastType.ERROR);
          }
        }
      }
    } else {
      // In list mode, unreadable images are dropped without a message. If every image is dropped,
      // an empty list is still returned.
      for (ImageInfo imageinfo : imageinfos) {
        String path = imageinfo.editPath;
        if (path == null) {
          path = imageinfo.path;
        }
        int[] wh = ImageUtils.getImageSize(path);
        if (wh[0] > 0 && wh[1] > 0) {
          selectedPaths.add(path);
        }
      }

      Intent intent = new Intent();
      intent.putExtra(EXTRA_RESULT_LIST, selectedPaths);
      if (showOriginal) {
        intent.putExtra(EXTRA_ORIGINAL_CHECKED, originalCheckBox.isChecked());
      }
      setResult(RESULT_OK, intent);
      finish();
    }
  }

  /**
   * The position is an adapter position. The grid adapter holds one more item than the folder, so
   * adapter position p matches folder image p - 1.
   */
  private void openPreview(int position) {
    ArrayList<ViewData> viewDataList = new ArrayList<>();
    ArrayList<ImageData> datas = new ArrayList<>();
    // Only children currently attached to the RecyclerView are measured, so this geometry covers
    // the visible cells only. A cell at adapter position 0 gets position -1 here.
    int count = imageRecyclerView.getChildCount();
    for (int i = 0; i < count; i++) {
      View imageView = imageRecyclerView.getChildAt(i);
      // 获取position
      int pos = imageRecyclerView.getChildAdapterPosition(imageView) - 1;
      // 获取imageview在当前屏幕的位置
      int[] location = new int[2];
      imageView.getLocationOnScreen(location);
      // 设置viewData
      ViewData d = new ViewData();
      d.left = location[0];
      d.top = location[1];
      // imageview的宽度
      d.width = imageView.getMeasuredWidth();
      // imageview的高度
      d.height = imageView.getMeasuredHeight();
      d.position = pos;
      viewDataList.add(d);
    }
    // 遍历图片列表
    for (int i = 0; i < imageAdapter.getItemCount() - 1; i++) {
      ImageInfo info = currentFolder.getDatas().get(i);
      ImageData d = new ImageData();
      datas.add(d);
      d.path = info.path;
      // The image's width and height travel in the type and index fields of ImageData.
      d.type = info.width;
      d.index = info.height;
      d.localPath = info.editPath;
      d.author = null;
      d.local = true;
    }

    // 获取之前选中的图片，这里注意要进行一步减一的操作，我们的预览需要除去第一个图片
    ArrayList<Integer> selectList = new ArrayList<>();
    ArrayList<Integer> sellist = imageAdapter.getSelectedPositions();
    if (sellist != null) {
      for (Integer intValue : sellist) {
        selectList.add(intValue - 1);
      }
    }

    ImagePreviewBuilder ipBuilder = ImagePreviewBuilder.create();
    ipBuilder.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    ipBuilder.setImageDataList(datas);
    // For example, tapping adapter position 4 opens the preview on folder image 3.
    ipBuilder.setStartPosition(position - 1);
    ipBuilder.setShowIndicator(false);
    ipBuilder.setRestoreStyle(RestoreStyle.DEFAULT);
    ipBuilder.setViewDataList(viewDataList);
    // Passes whether the original toggle is shown and its current state, so the preview can mirror
    // it.
    ipBuilder.setDisplayFlags(showOriginal, originalCheckBox.isChecked());
    // maxCount lets the preview cap how many images can be selected.
    ipBuilder.setInitialSelection(selectList, maxCount);
    ipBuilder.startPreview(this, ImagePreviewActivity.IMAGE_PREVIEW_ANIM_TYPE.ANIM_THUMB,
        ImagePreviewActivity.ShowType.SELECT);
  }

  @Override
  public void bindListener() {
    // All four views share onClick, which branches on the view id.
    navigationBack.setOnClickListener(this);
    titleLayout.setOnClickListener(this);
    okButton.setOnClickListener(this);
    previewButton.setOnClickListener(this);
  }

  @Override
  public void finish() {
    // Cleanup runs only when something was selected. Leaving without a selection leaves the cache
    // directory untouched. Matching uses exact path strings, so each entry in selectedPaths must
    // be in the same form as the directory path joined with the file name. listFiles returns null
    // for a missing directory, which is skipped.
    super.finish();
    // 清空没有选中的图片
    if (!selectedPaths.isEmpty()) {
      String cachedir = FileHelper.getDirPath(2);
      File dir = new File(cachedir);
      File[] files = dir.listFiles();
      if (files != null) {
        for (File file : files) {
          String selPath = file.getPath();
          if (!selectedPaths.contains(selPath)) {
            RxFileTool.deleteFile(file);
          }
        }
      }
    }
  }

  @Override
  public void initData(Bundle savedInstanceState) {
    // Restores the camera target path, so a recreated activity can still find the photo when the
    // camera result arrives.
    if (savedInstanceState != null) {
      cameraImagePath = savedInstanceState.getString(STATE_CAMERA_IMAGE_PATH);
    }
    Intent intent = getIntent();
    if (intent.hasExtra(EXTRA_SELECT_MODE)) {
      selectMode = intent.getIntExtra(EXTRA_SELECT_MODE, 1);
    }
    showCamera = intent.getBooleanExtra(EXTRA_SHOW_CAMERA, true);
    maxCount = intent.getIntExtra(EXTRA_MAX_COUNT, 1);
    showOriginal = intent.getBooleanExtra(EXTRA_SHOW_ORIGINAL, false);
    // The checkbox is hidden unless the caller asked for it.
    originalCheckBox.setVisibility(showOriginal ? View.VISIBLE : View.GONE);
    mediaLoader = new MediaImageLoader(this, showCamera);
    mediaLoader.setCallback(this);

    imageAdapter = new LocalImageAdapter(this, itemSpacing, maxCount);
    // 图片选中或不选中回调
    imageAdapter.setOnSelectListener(new LocalImageAdapter.OnImageSelectListener() {
      @Override
      public void onItemClick(int position) {
        openPreview(position);
      }

      @Override
      public void onSelectionChanged(int count) {
        okButton.setText(String.format(getString(R.string.sure_with_count), count));
        previewButton.setEnabled(count > 0);
        previewButton.setText(
            count > 0 ? getString(R.string.preview) + StringDecoder.decode("") + count
                + StringDecoder.decode("")
                : getString(R.string.preview));
        // Uses the theme's item_text_color while something is selected, and time_text_color
        // otherwise.
        previewButton.setTextColor(
            ThemeUtils.resolveAttrFromContext(LocalImageActivity.this,
                count > 0 ? R.attr.item_text_color : R.attr.time_text_color).data);
      }
    });
    imageAdapter.setHasStableIds(true);
    imageRecyclerView.setAdapter(imageAdapter);

    albumAdapter = new AlbumAdapter();
    albumAdapter.onAttachContext(this);
    albumRecyclerView.setAdapter(albumAdapter);
    // The album list starts hidden, and tapping the title toggles it.
    albumParent.setVisibility(View.GONE);

    // initPermission returns the permissions not yet granted. An empty list means folders can load
    // at once. Otherwise loading waits for the REQUEST_PERMISSION2 branch of
    // onRequestPermissionsResult.
    RxPermissionsTool.Builder caches = RxPermissionsTool.with(this);
    caches.addPermission(StringDecoder.decode(""));
    List<String> imagearray = caches.initPermission(REQUEST_PERMISSION2);
    if (imagearray.size() == 0) {
      mediaLoader.loadFoldersAsync();
    }
  }

  @Override
  public void initView() {
    titleText = findViewById(R.id.navigation_title);
    titleArrow = findViewById(R.id.img_up);
    titleLayout = findViewById(R.id.ly_title);
    itemSpacing = DensityUtils.dp2px(this, 3);

    imageRecyclerView = findViewById(R.id.recyclerview_image);
    imageRecyclerView.setHasFixedSize(true);
    // The column count here must match rows in the decoration below, which assumes 3.
    imageRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));

    // For example, with itemSpacing 9 (3 dp at density 3), 9/2 rounds down to 4. The left column
    // gets left 0 and right 4, the middle column 4 and 4, and the right column 4 and 0. The first
    // row gets top 9, later rows top 4, and the last row bottom 9.
    imageRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
      @Override
      public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
          RecyclerView.State state) {
        // 这里我们设置3列
        int pos = parent.getChildAdapterPosition(view);
        // The last row index is (totalCount - 1) / 3. With 10 items, row 3 is last and holds only
        // position 9.
        int totalCount = parent.getAdapter().getItemCount();
        int rows = 3;
        // 设置左边界
        if (pos % rows == 0) {
          outRect.left = 0;
        } else {
          outRect.left = itemSpacing / 2;
        }
        // 设置右边界
        if (pos % rows == rows - 1) {
          outRect.right = 0;
        } else {
          outRect.right = itemSpacing / 2;
        }
        // 上边界
        if (pos / rows == 0) {
          outRect.top = itemSpacing;
        } else {
          outRect.top = itemSpacing / 2;
        }

        // 下边界
        if (pos / rows == (totalCount - 1) / rows) {
          outRect.bottom = itemSpacing;
        } else {
          outRect.bottom = itemSpacing / 2;
        }
      }
    });

    albumRecyclerView = findViewById(R.id.recyclerview_album);
    albumRecyclerView.setHasFixedSize(true);
    albumRecyclerView.setLayoutManager(new LinearLayoutManager(this));

    // Divider colour comes from a theme attribute and its thickness from a dimension resource.
    FlexibleDividerDecoration.Builder<HorizontalDividerItemDecoration.Builder> builder =
        new HorizontalDividerItemDecoration.Builder(this);
    builder.color(ThemeUtils.resolveAttrFromContext(this, R.attr.all_line_gray).data);
    builder.sizeResId(R.dimen.divider);
    HorizontalDividerItemDecoration dilver =
        ((HorizontalDividerItemDecoration.Builder) builder).build();
    albumRecyclerView.addItemDecoration(dilver);

    albumParent = findViewById(R.id.recyclerview_album_parent);
    navigationBack = findViewById(R.id.navigation_back);
    okButton = findViewById(R.id.okbtn);
    // Starts at a count of 0 with preview disabled. onSelectionChanged updates both later.
    okButton.setText(String.format(getString(R.string.sure_with_count), 0));
    previewButton = findViewById(R.id.preview_tv);
    previewButton.setEnabled(false);
    originalCheckBox = findViewById(R.id.ori_cb);
  }

  @Override
  public void onFoldersLoaded(ArrayList<ImageFolder> folders) {
    this.folders = folders;
    albumAdapter.setFolders(folders);
    albumAdapter.notifyDataSetChanged();
  }

  @Override
  public void onImagesLoaded(ImageFolder folder) {
    currentFolder = folder;
    imageAdapter.setFolder(folder);
    imageAdapter.notifyDataSetChanged();

    titleText.setText(currentFolder.getName());
  }

  /**
   * The photo path is kept in cameraImagePath so the REQUEST_CAMERA result can check that the file
   * exists. From Android N on, a FileProvider content URI is required. getUriForFile throws if the
   * file lies outside the provider's configured paths.
   */
  Runnable openCameraTask = new Runnable() {
    @Override
    public void run() {
      Intent intentCamera = new Intent(StringDecoder.decode(""));
      cameraImagePath = createCameraImagePath();
      File file = new File(cameraImagePath);
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
        cameraUri = Uri.fromFile(file);
      } else {
        cameraUri = FileProvider.getUriForFile(LocalImageActivity.this,
            AndroidUtils.getAppIdentifier(), file);
      }

      intentCamera.putExtra(StringDecoder.decode(""), cameraUri);
      startActivityForResult(intentCamera, REQUEST_CAMERA);
    }
  };

  /**
   * Builds a file name in the external cache directory from the current time and a suffix.
   */
  public String createCameraImagePath() {
    String cache = this.getExternalCacheDir().getAbsolutePath();

    @SuppressLint("SimpleDateFormat") final SimpleDateFormat sf = new SimpleDateFormat(
        StringDecoder.decode(""));
    String name = sf.format(new Date()) + StringDecoder.decode("");

    return cache + File.separator + name;
  }

  private Uri cameraUri;

  private String cameraImagePath;

  /**
   * Bundle key used to save and restore cameraImagePath.
   */
  private static final String STATE_CAMERA_IMAGE_PATH = "camera_image_path";

  /**
   * Request codes that tell apart the camera and storage permission callbacks and the camera,
   * preview and close results.
   */
  private static final int REQUEST_PERMISSION = 1;
  private static final int REQUEST_PERMISSION2 = 2;
  private static final int REQUEST_CAMERA = 101;
  private static final int LOGOUT = 10001;
  private static final int REQUEST_PREVIEW = 30303;

  /**
   * Opens the preview on the first selected image. It does nothing when no image is selected.
   */
  public void previewSelected() {
    ArrayList<Integer> sellist = imageAdapter.getSelectedPositions();
    if (sellist != null && sellist.size() > 0) {
      openPreview(sellist.get(0));
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      // 相机
      case REQUEST_CAMERA: {
        // A cancelled camera leaves the activity as it is. A saved photo is wrapped as one
        // ImageInfo with no editPath, so returnSelected uses its path.
        if (resultCode == RESULT_OK) {
          File f = new File(cameraImagePath);
          if (f.exists()) {
            ArrayList<ImageInfo> list = new ArrayList<>();
            ImageInfo info = new ImageInfo();
            info.path = cameraImagePath;
            list.add(info);
            returnSelected(list);
          } else {
            ToastHelper.show(StringDecoder.decode(""),
                ToastHelper.ToastType.ERROR);
          }
        }
        break;
      }
      // 图片预览
      case REQUEST_PREVIEW: {
        if (resultCode == RESULT_OK) {
          // 选择的图图片的索引
          ArrayList<Integer> selectList = data
              .getIntegerArrayListExtra(StringDecoder.decode(""));
          // 裁剪的图片信息
          ArrayList<SelImgThumbNailAdapter.SelImgThumbNailItem> viewinfo = data
              .getParcelableArrayListExtra(StringDecoder.decode(""));
          // 是否做了剪切处理
          boolean needCutpic = data.getBooleanExtra(StringDecoder.decode(""),
              false);
          // 原图标记
          if (showOriginal) {
            boolean checkOpenOriginal = data.getBooleanExtra(EXTRA_ORIGINAL_CHECKED, false);
            originalCheckBox.setChecked(checkOpenOriginal);
          }

          // 更新已经修改的部分
          if (viewinfo != null) {
            // Each item's id is used as a folder index, and ids beyond the list are ignored. The
            // stored editPath is what returnSelected later prefers.
            if (currentFolder != null && currentFolder.getDatas() != null) {
              ArrayList<ImageInfo> infos = currentFolder.getDatas();
              for (SelImgThumbNailAdapter.SelImgThumbNailItem item : viewinfo) {
                if (infos.size() > item.id) {
                  infos.get(item.id).editPath = item.thumbPath;
                }
              }
            }
          }

          if (imageAdapter != null) {
            // 更新图标选中情况
            imageAdapter.restoreSelection(selectList);
            if (!needCutpic) {
              imageAdapter.notifyDataSetChanged();
            } else {
              // 直接回调其他的界面中
              ArrayList<ImageInfo> sellist = imageAdapter.getSelectedImages();
              returnSelected(sellist);
            }
          }
        }
        break;
      }
      // 直接关闭这个Activity
      case LOGOUT: {
        // A successful result from this request closes the picker as well.
        if (resultCode == RESULT_OK) {
          finish();
        }
        break;
      }
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.navigation_back:
        finish();
        break;
      case R.id.ly_title:
        // Toggles the album panel and flips the arrow icon to match.
        if (albumParent.getVisibility() == View.VISIBLE) {
          albumParent.setVisibility(View.GONE);
          titleArrow.setImageResource(R.drawable.icon_arrow_down);
        } else {
          albumParent.setVisibility(View.VISIBLE);
          titleArrow.setImageResource(R.drawable.icon_arrow_up);
        }
        break;
      case R.id.preview_tv:
        previewSelected();
        break;
      case R.id.okbtn:
        ArrayList<ImageInfo> sellist = imageAdapter.getSelectedImages();
        returnSelected(sellist);
        break;
      default:
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saves the camera path so onActivityResult can still find the photo after the activity is
    // recreated.
    outState.putString(STATE_CAMERA_IMAGE_PATH, cameraImagePath);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Pairs with the register call in setActiContentView. Without it, the bus keeps a reference to
    // this activity and can deliver events after it is destroyed.
    EventBus.getDefault().unregister(this);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    // Only the first grant result is checked, since each request adds a single permission.
    if (requestCode == REQUEST_PERMISSION) {
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        openCameraTask.run();
      } else {
        ToastHelper.show(StringDecoder.decode(""),
            ToastHelper.ToastType.ERROR);
      }
    } else if (requestCode == REQUEST_PERMISSION2) {
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        mediaLoader.loadFoldersAsync();
      } else {
        ToastHelper.show(StringDecoder.decode(""),
            ToastHelper.ToastType.ERROR);
      }
    }
    super.onRequestPermissionsResult(requestCode, permissions,
        grantResults);
  }

  @Override
  protected void setActiContentView() {
    // Registering here lets album and camera events reach the activity from creation on.
    setContentView(R.layout.activity_local_image);
    EventBus.getDefault().register(this);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void showAlbum(FolderHolder event) {
    // onClick(titleLayout) toggles the panel, so it closes here only because the panel is open
    // when an album is picked.
    mediaLoader.loadImagesAsync(event.folder);
    // 关闭文件夹选择项
    onClick(titleLayout);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void showCamera(ShowCameraEvent event) {
    // Below Android M, runtime permission requests do not apply, so the camera opens directly.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      openCameraTask.run();
    } else {
      RxPermissionsTool.Builder caches = RxPermissionsTool.with(LocalImageActivity.this);
      caches.addPermission(StringDecoder.decode(""));
      List<String> imagearray = caches.initPermission(REQUEST_PERMISSION);
      if (imagearray.size() == 0) {
        openCameraTask.run();
      }
    }
  }

  /**
   * Paths handed on during this session. finish keeps only these files in the cache directory, and
   * list mode sends them as the result.
   */
  private ArrayList<String> selectedPaths = new ArrayList<>();
}
