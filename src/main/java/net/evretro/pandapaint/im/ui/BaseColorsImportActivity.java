/*
 * Shows a shared color palette handed over by start() and lets the user import it as a card in
 * ColorPaletteManager. start() parks the data in a static field. initData() moves it into the
 * instance and clears the static, or warns and finishes if there is none. A button click runs
 * confirmImport(), which looks for an existing card with the same card ID. With no match the
 * palette is added directly; with a match a dialog offers to cancel, add it as a new card, or
 * overwrite the matching card at its index.
 */
package net.evretro.pandapaint.im.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;

import com.scwang.smart.refresh.layout.util.SmartUtil;

import java.util.ArrayList;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.activities.BaseActivity;
import net.evretro.pandapaint.common.ColorPaletteManager;
import net.evretro.pandapaint.dialog.CommonDialog;
import net.evretro.pandapaint.model.BaseColorModel;
import net.evretro.pandapaint.model.BaseColorsShareData;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.view.TopBar;

public class BaseColorsImportActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.topBar)
    TopBar topBar;
    @BindView(R.id.opt_btn)
    Button opt_btn;
    @BindView(R.id.color_palette_name)
    TextView colorPaletteName;

    // Handed over by start() and taken (then cleared) in initData()
    public static BaseColorsShareData pendingShareData;

    /**
     * Set true when confirmImport() starts and reset by importPalette() and by the cancel and
     * replace buttons, so taps while an import or its dialog is pending are ignored.
     */
    private boolean importing;
    private BaseColorsShareData shareData;

    public BaseColorsImportActivity() {
        importing = false;
    }

    /**
     * The static is assigned before startActivity so that initData() of the new instance can read
     * it.
     */
    public static void start(Context context, BaseColorsShareData shareData) {
        Intent intent = new Intent(context, BaseColorsImportActivity.class);
        pendingShareData = shareData;
        context.startActivity(intent);
    }

    private void importPalette() {
        // The toast reflects only the boolean returned by addSharedCard; importing is reset either
        // way.
        if (ColorPaletteManager.getInstance().addSharedCard(shareData)) {
            ToastHelper.show(R.string.import_success, ToastHelper.ToastType.SUCCESS);
        } else {
            ToastHelper.show(R.string.import_failed, ToastHelper.ToastType.ERROR);
        }
        importing = false;
    }

    private void confirmImport() {
        if (importing) {
            return;
        }

        importing = true;
        // Stays -1 when no card shares the ID; the loop stops at the first match. A null card ID
        // never matches, so such palettes always go straight to importPalette().
        int duplicateIndex = -1;
        final ArrayList<BaseColorModel> baseColorModels = ColorPaletteManager.getInstance().getCards();
        if (baseColorModels != null && baseColorModels.size() > 0) {
            for (int i = 0; i < baseColorModels.size(); i++) {
                if (shareData.getCardID() != null
                        && shareData.getCardID().equals(baseColorModels.get(i).getCardID())) {
                    duplicateIndex = i;
                    break;
                }
            }
        }
        if (duplicateIndex >= 0) {
            CommonDialog.Builder builder = new CommonDialog.Builder(mActivity);
            builder.setTitle(R.string.import_to_color_card_title);
            builder.setMessage(R.string.import_to_color_card_content);
            builder.setCancelButton(R.string.cancel, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    importing = false;
                }
            });
            // The neutral choice ignores the duplicate and adds the shared palette as another
            // card.
            builder.setNeutralButton(R.string.create_color_palette, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    importPalette();
                }
            });
            final int finalDuplicateIndex = duplicateIndex;
            builder
                    .setConfirmButton(R.string.replace_color_palette, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Mutates the existing model from the getCards() list, keeping its
                            // card ID and replacing only title and colors. For example, a match at
                            // index 2 edits that element and passes index 2 to replaceCard.
                            BaseColorModel baseColorModel = baseColorModels.get(finalDuplicateIndex);
                            baseColorModel.setTitle(shareData.getTitle());
                            baseColorModel.setColors(shareData.getIntColors());
                            if (ColorPaletteManager.getInstance().replaceCard(baseColorModel, finalDuplicateIndex)) {
                                ToastHelper.show(R.string.replace_success, ToastHelper.ToastType.SUCCESS);
                            } else {
                                ToastHelper.show(R.string.replace_error, ToastHelper.ToastType.ERROR);
                            }
                            importing = false;
                        }
                    });
            builder
                    .build()
                    .show();
        } else {
            importPalette();
        }
    }

    @Override
    protected void bindListener() {
        opt_btn.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle bundle) {
        // Clearing the static after taking it means a later launch without new data reaches the
        // else branch instead of reusing old data.
        if (pendingShareData != null) {
            shareData = pendingShareData;
            pendingShareData = null;
            String title = shareData.getTitle();
            if (title == null || title.isEmpty()) {
                // An empty or missing title falls back to a decoded default string for display.
                title = StringDecoder.decode("");
            }
            colorPaletteName.setText(title);
        } else {
            ToastHelper.show(R.string.color_card_data_error, ToastHelper.ToastType.WARNING);
            finish();
        }
    }

    @Override
    protected void initView() {
        topBar.setNavigationClickListener(null);
        opt_btn.setBackground(
                ThemeDrawables.createSolidRoundedDrawable(
                        SmartUtil.dp2px(8f),
                        ThemeUtils.resolveAttrFromContext(mActivity, R.attr.colorAccent)
                                .data
                )
        );
    }

    @Override
    public void onClick(View view) {
        // shareData is null only if initData() took the finish branch, so clicks are ignored then.
        if (view.getId() == R.id.opt_btn && shareData != null) {
            confirmImport();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_base_colors_import);
    }
}
