/*
 * Shows the details of one file, or of a selection, under a collapsing toolbar with a preview
 * header. onCreate runs its steps in a fixed order. Intent extras are read first, because
 * resolveTitle depends on fromOtherApp and filePath. The toolbar is set up next, because that step
 * sets the thumbnail size loadPreview decodes to. The preview is then chosen from the fileInfo or
 * file that resolveTitle set. Last, a DetailFragment gets the same extras. Back navigation and the
 * toolbar's navigation button both run closeDetail, and onDestroy recycles the header bitmap.
 */
package obbetra.filexpert.view.activity.detail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.flaviofaria.kenburnsview.KenBurnsView;

import java.io.File;

import obbetra.filexpert.R;
import obbetra.filexpert.util2.BitmapUtils;
import obbetra.filexpert.util2.DensityUtils;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.util2.ThumbnailLoader;
import obbetra.filexpert.util.PermissionUtils;
import obbetra.filexpert.model.ModelProvider;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.FileModel;
import obbetra.filexpert.view.contextmenu.SelectionManager;
import obbetra.filexpert.view.contextmenu.ThemeHelper;

public class DetailActivity extends me.imid.swipebacklayout.lib.app.SwipeBackActivity implements View.OnClickListener {

    /**
     * Set only when this activity adds the fragment itself; it stays null when a fragment already
     * exists in container fd, as after a restore.
     */
    private DetailFragment fragment;
    /**
     * Key for ModelProvider.getCachedModelById; defaults to 0 when the extra is absent.
     */
    private long fileId;
    private FileInfo fileInfo;
    /**
     * Defaults to 512. The value 9472 selects the cached-thumbnail preview, and any other value
     * goes through PermissionUtils.canDecodeDataId before an image is decoded.
     */
    private int dataId;
    /**
     * Set when the detail comes from another app or from downloads; loadPreview uses it only when
     * fileInfo is null.
     */
    private File file;
    private boolean openWithFolder;
    private boolean fromOtherApp;
    private boolean fromPhotoView = false;
    private Bitmap thumbnail;
    /**
     * Target size for decoding the header image: the screen width by 256 dp, both set in
     * setupToolbar.
     */
    private int thumbWidth;
    private int thumbHeight;
    private String filePath;

    private void readIntentExtras() {
        Intent intent = getIntent();
        fileId = intent.getLongExtra("id", 0);
        dataId = intent.getIntExtra("data_id", 512);
        fromOtherApp = intent.getBooleanExtra("from_other_app", false);
        fromPhotoView = intent.getBooleanExtra("isFromPhotoViewActivity", false);
        filePath = intent.getStringExtra("path");
        openWithFolder = intent.getBooleanExtra("open_detail_with_folder", false);
        // When from_other_app is true, the path extra must be present, because new File(null)
        // throws NullPointerException.
        if (fromOtherApp) {
            file = new File(filePath);
        }
    }

    private void showCachedThumbnail(KenBurnsView thumbView, RelativeLayout thumbContainer, ImageView thumbIcon) {
        // The cached thumbnail goes into the small icon over a themed background with its
        // container shown. Without one, the icon for the file's MIME type is used.
        thumbnail = fileInfo.getThumbnail(true);
        if (thumbnail != null) {
            thumbView.setImageResource(ThemeHelper.resolveColorAttr(this, R.attr.g));
            thumbIcon.setImageBitmap(thumbnail);
            thumbContainer.setVisibility(View.VISIBLE);
        } else {
            showMimeIcon(thumbView, thumbContainer, thumbIcon, fileInfo.getMimeType());
        }
    }

    private void showMimeIcon(KenBurnsView thumbView, RelativeLayout thumbContainer, ImageView thumbIcon, String mimeType) {
        thumbView.setImageResource(ThemeHelper.resolveColorAttr(this, R.attr.g));
        thumbIcon.setImageResource(ThumbnailLoader.getIconForMimeType(mimeType));
        thumbContainer.setVisibility(View.VISIBLE);
    }

    private void loadThumbnail(KenBurnsView thumbView, String mimeType, String filePath, RelativeLayout thumbContainer, ImageView thumbIcon) {
        // Decoding happens only when both checks pass. The image is sampled to about thumbWidth by
        // thumbHeight, using bounds read from the same path. On success it fills the KenBurnsView
        // and the icon container is hidden. Otherwise the MIME type's icon is shown.
        if (PermissionUtils.canDecodeDataId(dataId) && FileUtils.isImageMimeType(mimeType)) {
            String path = filePath;
            thumbnail = BitmapUtils.decodeSampledPath(path, BitmapUtils.getImageBoundsFromPath(path), thumbWidth, thumbHeight);
            if (thumbnail != null) {
                thumbView.setImageBitmap(thumbnail);
                thumbContainer.setVisibility(View.GONE);
            } else {
                showMimeIcon(thumbView, thumbContainer, thumbIcon, mimeType);
            }
        } else {
            showMimeIcon(thumbView, thumbContainer, thumbIcon, mimeType);
        }
    }

    /**
     * The navigation click goes to onClick and so to closeDetail. The thumbnail size set here must
     * exist before loadPreview decodes.
     */
    private void setupToolbar(String title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.ek);
        toolbar.setTitleTextAppearance(this, R.style.co);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(this);

        CollapsingToolbarLayout toolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.f9);
        thumbWidth = DensityUtils.getScreenWidth(this);
        thumbHeight = DensityUtils.dpToPx(256);
        toolbarLayout.setCollapsedTitleTextAppearance(R.style.d3);
        toolbarLayout.setExpandedTitleTextAppearance(R.style.d4);
        toolbarLayout.setTitle(title);
    }

    private void loadPreview() {
        KenBurnsView thumbView = (KenBurnsView) findViewById(R.id.f_);
        RelativeLayout thumbContainer = (RelativeLayout) findViewById(R.id.fa);
        ImageView thumbIcon = (ImageView) findViewById(R.id.fc);
        try {
            // Sources are tried in order: a model entry, then a plain File, then neither, which
            // leaves only the themed background with the container visible.
            if (fileInfo != null) {
                if (dataId == 9472) {
                    showCachedThumbnail(thumbView, thumbContainer, thumbIcon);
                } else {
                    String mimeType = fileInfo.getMimeType();
                    String path = fileInfo.getPath3();
                    loadThumbnail(thumbView, mimeType, path, thumbContainer, thumbIcon);
                }
            } else if (file != null) {
                String mimeType = FileUtils.getMimeTypeFromName(file.getName());
                String path = file.getPath();
                loadThumbnail(thumbView, mimeType, path, thumbContainer, thumbIcon);
            } else {
                if (thumbView != null) {
                    thumbView.setImageResource(ThemeHelper.resolveColorAttr(this, R.attr.g));
                }
                if (thumbContainer != null) {
                    thumbContainer.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            // Any exception while loading falls back to the themed background and the generic
            // drawable gs. Each view is null-checked because the failure may have come from a
            // missing view.
            if (thumbView != null) {
                thumbView.setImageResource(ThemeHelper.resolveColorAttr(this, R.attr.g));
            }
            if (thumbIcon != null) {
                thumbIcon.setImageResource(R.drawable.gs);
            }
            if (thumbContainer != null) {
                thumbContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showDetailFragment() {
        // Checking container fd first keeps a recreated activity from adding a second fragment on
        // top of the one the framework restored.
        if (getSupportFragmentManager().findFragmentById(R.id.fd) == null) {
            fragment = new DetailFragment();
            Bundle argument = new Bundle();
            argument.putLong("id", fileId);
            argument.putBoolean("from_other_app", fromOtherApp);
            argument.putString("path", filePath);
            argument.putInt("data_id", dataId);
            Intent intent = getIntent();
            // isFromDown is copied only when true; otherwise the argument is left out.
            if (intent.getBooleanExtra("isFromDown", false)) {
                argument.putBoolean("isFromDown", true);
            }
            argument.putBoolean("open_detail_with_folder", openWithFolder);
            argument.putBoolean("isFromPhotoViewActivity", fromPhotoView);
            fragment.setArguments(argument);
            getSupportFragmentManager().beginTransaction().add(R.id.fd, fragment).commit();
        }
    }

    private String resolveTitle() {
        // In select mode, one selected item becomes fileInfo and gives the title. With more than
        // one, string lb has "&" replaced by the count, so 3 selected turns "&" into "3". With
        // none, the title stays null and fileInfo is not set. Outside select mode, downloads take
        // the name from filePath. Otherwise the title comes from the model's root when opened with
        // a folder, or from the item at filePath. Both of those need a cached model for fileId.
        String title = null;
        if (fromOtherApp) {
            title = file.getName();
        } else {
            SelectionManager mgr = SelectionManager.getInstance();
            FileModel model = ModelProvider.getCachedModelById(fileId);
            if (mgr.isSelectMode()) {
                if (mgr.getSelectedCount() == 1) {
                    fileInfo = model.getItem((Integer) mgr.getSortedPositions().get(0));
                    title = fileInfo.getName();
                } else if (mgr.getSelectedCount() > 1) {
                    String general = getResources().getString(R.string.lb);
                    title = general.replace("&", String.valueOf(mgr.getSelectedCount()));
                }
            } else {
                Intent intent = getIntent();
                boolean fromDown = intent.getBooleanExtra("isFromDown", false);
                if (fromDown) {
                    file = new File(filePath);
                    title = file.getName();
                } else {
                    if (openWithFolder) {
                        fileInfo = model.getRoot();
                        title = fileInfo.getName();
                    } else {
                        fileInfo = model.getItemByPath(filePath);
                        title = fileInfo.getName();
                    }
                }
            }
        }
        return title;
    }

    private void closeDetail() {
        // Cancels the adapter's running checksum work. This is skipped when the fragment was
        // restored rather than created here.
        if (fragment != null) {
            fragment.getAdapter().setCancelled(true);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs first; closeDetail then still cancels the fragment's adapter
        // work.
        super.onBackPressed();
        closeDetail();
    }

    @Override
    public void onClick(View v) {
        closeDetail();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applySkinTheme(this);
        setContentView(R.layout.a5);
        readIntentExtras();
        setupToolbar(resolveTitle());
        loadPreview();
        showDetailFragment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the header bitmap's pixel memory, whether it was decoded here or taken from
        // fileInfo.getThumbnail.
        if (thumbnail != null) {
            thumbnail.recycle();
        }
    }
}
