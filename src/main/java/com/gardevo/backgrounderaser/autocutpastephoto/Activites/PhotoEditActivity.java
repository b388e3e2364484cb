/*
 * Shows the cut-out image over a background the user picks, and passes a flattened snapshot on to
 * the next screen. onCreate copies EraseImageActivity.resultBitmap into BitmapHolder and the
 * static editedBitmap, binds the views and fills a horizontal background strip. Tapping a tile
 * calls back into onBackgroundSelected, which opens a color dialog, starts the image picker with
 * request code 9, or sets a drawable behind the photo. Erase restarts EraseImageActivity with
 * request code 5, and onActivityResult reloads its result. Save draws the frame into the static
 * savedBitmap before AddStickerTextActivity starts, so that static is filled first.
 */
package com.gardevo.backgrounderaser.autocutpastephoto.Activites;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ImageTouchListener;
import com.ColorPickedListener;
import com.ColorDialogBuilder;
import com.StickerView;
import com.BaseActivity;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.BackgroundAdapter;
import com.gardevo.backgrounderaser.autocutpastephoto.R;
import com.BitmapHolder;
import com.BackgroundItem;
import com.BackgroundSelectListener;
import com.EditExitCallback;
import com.theophrast.ui.widget.SquareImageView;
import com.ColorPickerTheme;
import com.ColorChangeListener;

import java.io.IOException;
import java.util.ArrayList;

public class PhotoEditActivity extends BaseActivity implements View.OnClickListener,
        BackgroundSelectListener {
    /**
     * Static, so it outlives this instance: it holds the last URI the image picker returned and is
     * replaced on each successful pick.
     */
    public static Uri selectedImageUri = null;
    /**
     * Set to 2 when the erase screen starts or returns, and to 1 on save; no method in this class
     * reads it.
     */
    public static int editMode;
    /**
     * savedBitmap receives the frame snapshot taken on save; editedBitmap holds the foreground
     * image shown in photoImageView.
     */
    public static Bitmap savedBitmap, editedBitmap;
    public LinearLayout effectButton, rootLayout, eraseButton, textButton;
    public FrameLayout frameLayout;
    public ImageView backButton, saveButton;
    public SeekBar alphaSeekBar;
    public StickerView stickerView;
    public RelativeLayout effectLayout;
    public ImageView photoImageView;
    public RecyclerView backgroundRecycler;
    public BackgroundAdapter backgroundAdapter;
    public BackgroundItem backgroundItem;
    public RecyclerView.LayoutManager layoutManager;
    public SquareImageView selectedFrameView;
    /**
     * The adapter is built on this very list before it is filled, so the entries it shows are the
     * ones added afterwards in onCreate.
     */
    public ArrayList<BackgroundItem> backgroundItems = new ArrayList<>();
    public NativeBannerAd nativeBannerAd;
    /**
     * Full-size bitmap loaded from the URI the picker returned; it replaces any drawable or color
     * shown in the background view.
     */
    public Bitmap pickedBitmap;

    /**
     * Starting color of the picker dialog; only a confirmed pick through setSelectedColor changes
     * it.
     */
    public int selectedColor = Color.WHITE;
    /**
     * Tile order matters: onBackgroundSelected treats position 0 as the color picker and position
     * 1 as the gallery, so only entries from index 2 onward are used as backgrounds; reordering
     * the first two changes what those tiles do.
     */
    public int[] backgrounds = new int[]{
            R.drawable.color1,
            R.drawable.gallery1,
            R.drawable.bg_9,
            R.drawable.bg_1,
            R.drawable.bg_2,
            R.drawable.bg_3,
            R.drawable.bg_4,
            R.drawable.bg_5,
            R.drawable.bg_6,
            R.drawable.bg_7,
            R.drawable.bg_8,
            R.drawable.bg1,
            R.drawable.bg_10,
            R.drawable.bg_11,
            R.drawable.bg_12,
            R.drawable.bg_13,
            R.drawable.bg_14,
            R.drawable.bg_15,
            R.drawable.bg_16,
            R.drawable.bg_17,
            R.drawable.bg_18,
            R.drawable.bg_19,
            R.drawable.bg_20,
            R.drawable.bg_21,
            R.drawable.bg_22,
            R.drawable.bg_23,
            R.drawable.bg_24,
            R.drawable.bg_25,
            R.drawable.bg_26,
            R.drawable.bg_27,
            R.drawable.bg_28,
            R.drawable.bg_29,
    };
    /**
     * Shared by the photo's ImageTouchListener and by touches on the root layout; the null check
     * lets it run when stickerView has not been set.
     */
    public EditExitCallback editExitCallback = new EditExitCallback() {
        @Override
        public void onEditExit() {
            if (stickerView != null) {
                stickerView.setInEdit(false);
            }
        }
    };

    /**
     * Static accessor that lets the seek bar listener reach the photo view through the outer
     * instance.
     */
    public static ImageView getEditImageView(PhotoEditActivity photoEditActivity) {
        return photoEditActivity.photoImageView;
    }

    /**
     * Static forwarder that the color dialog's positive-button listener uses to apply the picked
     * color.
     */
    public static void applySelectedColor(PhotoEditActivity photoEditActivity, int color) {
        photoEditActivity.setSelectedColor(color);
    }

    /**
     * Loading is asynchronous: on failure the loading text and the banner area are hidden; on
     * success only the loading text is hidden and a rendered banner is added to the container. The
     * ad is released in onDestroy.
     */
    public void loadNativeBannerAd() {
        nativeBannerAd = new NativeBannerAd(this, getResources().getString(R.string.fb_native_banner_2));
        nativeBannerAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {

                // Lookup failures are only printed, so a missing view in the layout cannot crash
                // the ad callback.
                try {
                    findViewById(R.id.textLoad).setVisibility(View.GONE);
                    findViewById(R.id.dBanner).setVisibility(View.GONE);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }

            @Override
            public void onAdLoaded(Ad ad) {
                try {
                    findViewById(R.id.textLoad).setVisibility(View.GONE);
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Each successful load adds one more rendered view to the container; nothing
                // removes earlier ones.
                View adView = NativeBannerAdView.render(PhotoEditActivity.this, nativeBannerAd, NativeBannerAdView.Type.HEIGHT_100);
                LinearLayout nativeAdContainer = (LinearLayout) findViewById(R.id.native_banner_ad_container);
                nativeAdContainer.addView(adView);
            }


            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });

        nativeBannerAd.loadAd();
    }

    /**
     * The image is cleared after the color is set so that the color is visible; for example, after
     * a gallery pick, choosing a color removes the picked image.
     */
    public final void setSelectedColor(int color) {
        selectedColor = color;
        selectedFrameView.setBackgroundColor(color);
        selectedFrameView.setImageBitmap(null);
    }

    /**
     * Request code 9 is the one onActivityResult checks before loading the picked image.
     */
    public final void openImagePicker() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 9);
    }

    /**
     * Must run after setContentView and before onCreate touches any of these fields. The text
     * button is wired here; in onClick it shows the opacity seek bar.
     */
    public void bindViews() {
        effectButton = (LinearLayout) findViewById(R.id.effect_img);
        effectButton.setOnClickListener(this);

        textButton = (LinearLayout) findViewById(R.id.text_img);

        textButton.setOnClickListener(this);
        eraseButton = (LinearLayout) findViewById(R.id.erase_img);
        eraseButton.setOnClickListener(this);

        frameLayout = (FrameLayout) findViewById(R.id.frame);
        rootLayout = (LinearLayout) findViewById(R.id.activity_main);
        selectedFrameView = (SquareImageView) findViewById(R.id.selectedframe);

        saveButton = (ImageView) findViewById(R.id.save);
        saveButton.setOnClickListener(this);

        photoImageView = (ImageView) findViewById(R.id.image);

        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);

        backgroundRecycler = (RecyclerView) findViewById(R.id.bg);
        alphaSeekBar = (SeekBar) findViewById(R.id.seekbar);

        effectLayout = (RelativeLayout) findViewById(R.id.rlEffect);
    }

    @Override
    public void onBackgroundSelected(int resourceId, int position) {

        // 0 opens the color picker, 1 opens the gallery, anything else is a drawable background
        if (position == 0) {
            // The dialog opens on the current selectedColor. Live changes are ignored, so only the
            // positive button changes the background.
            ColorDialogBuilder colorDialog = ColorDialogBuilder.with(this);
            colorDialog.setTitle("Choose color");
            colorDialog.initialColor(selectedColor);
            colorDialog.setTheme(ColorPickerTheme.Theme.FLOWER);
            colorDialog.density(12);
            colorDialog.setOnColorChangeListener(new ColorChangeListener() {
                @Override
                public void onColorChanged(int color) {
                }
            });
            colorDialog.setPositiveButton("ok", new ColorPickedListener() {
                @Override
                public void onColorPicked(DialogInterface dialogInterface, int selectedColor, Integer[] allColors) {
                    // Applies only selectedColor; allColors is only read to build a string that
                    // is never used afterwards.
                    PhotoEditActivity.applySelectedColor(PhotoEditActivity.this, selectedColor);
                    if (allColors != null) {
                        StringBuilder sb = null;
                        for (Integer color : allColors) {
                            if (color != null) {
                                if (sb == null) {
                                    sb = new StringBuilder("Color List:");
                                }
                                sb.append("\r\n#" + Integer.toHexString(color).toUpperCase());
                            }
                        }
                    }
                }
            });
            colorDialog.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                }
            });
            // The hex field for typing a color is shown, with its text color taken from a platform
            // color resource.
            colorDialog.showColorEdit(true);
            colorDialog.setColorEditTextColor(android.R.color.holo_blue_bright);
            colorDialog.build().show();
        } else if (position == 1) {
            openImagePicker();
        } else {
            // setImageResource does not reset the background color, so a color chosen earlier
            // stays behind the drawable.
            selectedFrameView.setImageResource(resourceId);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The picked image is loaded only for a successful result with request code 9 and a
        // non-null intent; if loading fails, the stack trace is printed and the previous
        // background stays.
        if (resultCode == RESULT_OK && requestCode == 9 && intent != null) {
            selectedImageUri = intent.getData();
            try {
                pickedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri);
                selectedFrameView.setImageBitmap(pickedBitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Request code 5 is handled whatever the result code, so even a cancelled erase screen
        // reloads EraseImageActivity.resultBitmap into the view.
        if (requestCode == 5) {
            editMode = 2;
            editedBitmap = EraseImageActivity.resultBitmap;
            photoImageView.setImageBitmap(editedBitmap);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                // The clear-task flag discards this editing stack, so back from the home screen
                // does not return here.
                Intent intent = new Intent(this, StartActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                return;
            case R.id.effect_img:
                // Toggles the effect panel between INVISIBLE and VISIBLE; any other state, such as
                // GONE, falls into the else branch and becomes INVISIBLE.
                alphaSeekBar.setVisibility(View.GONE);
                if (effectLayout.getVisibility() == View.INVISIBLE) {
                    effectLayout.setVisibility(View.VISIBLE);
                    return;
                } else {
                    effectLayout.setVisibility(View.INVISIBLE);
                    return;
                }
            // Panels are hidden before leaving; request code 5 brings the result back through
            // onActivityResult.
            case R.id.erase_img:
                alphaSeekBar.setVisibility(View.GONE);
                effectLayout.setVisibility(View.INVISIBLE);
                editMode = 2;
                startActivityForResult(new Intent(this, EraseImageActivity.class), 5);
                return;
            case R.id.save:
                editMode = 1;
                alphaSeekBar.setVisibility(View.GONE);
                effectLayout.setVisibility(View.INVISIBLE);
                // Sticker edit mode is turned off before the snapshot, so the sticker is not in
                // its edit state when drawn.
                if (stickerView != null) {
                    stickerView.setInEdit(false);
                }

                // The frame must already be laid out with a nonzero width and height, because
                // Bitmap.createBitmap rejects zero sizes. The snapshot has the frame's pixel size.
                savedBitmap = Bitmap.createBitmap(frameLayout.getWidth(), frameLayout.getHeight(), Bitmap.Config.ARGB_8888);
                // Drawing the frame captures its children as they are now, including the
                // background view and the photo at its current alpha.
                frameLayout.draw(new Canvas(savedBitmap));
                startActivity(new Intent(this, AddStickerTextActivity.class));
                return;
            // Each tap installs a new listener that replaces the previous one, so only one
            // listener is ever active.
            case R.id.text_img:
                effectLayout.setVisibility(View.INVISIBLE);
                alphaSeekBar.setVisibility(View.VISIBLE);
                alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Maps progress to alpha by dividing by 255: progress 128 gives about
                        // 0.50, and 255 gives full opacity.
                        PhotoEditActivity.getEditImageView(PhotoEditActivity.this).setAlpha(progress / 255.0f);
                    }
                });
                return;
            default:
                return;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // BitmapHolder is filled before the layout is inflated, from the same bitmap that the
        // photo view shows below.
        BitmapHolder.bitmap = EraseImageActivity.resultBitmap;
        setContentView(R.layout.activity_photo_edit);

        bindViews();

        editedBitmap = EraseImageActivity.resultBitmap;
        photoImageView.setImageBitmap(editedBitmap);

        layoutManager = new LinearLayoutManager(this);
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        backgroundRecycler.setLayoutManager(layoutManager);
        // The recycler keeps this last manager: horizontal and not reversed.
        backgroundRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        backgroundRecycler.setHasFixedSize(true);
        backgroundAdapter = new BackgroundAdapter(backgroundItems, this, getApplicationContext());

        // Adds one BackgroundItem per drawable id, in array order. The backgroundItem field ends
        // up holding the last one.
        for (int background : backgrounds) {
            backgroundItem = new BackgroundItem();
            backgroundItem.setResourceId(background);
            backgroundItems.add(backgroundItem);
        }

        // The list is filled before the adapter is attached, so the first layout already sees
        // every tile.
        backgroundRecycler.setAdapter(backgroundAdapter);

        layoutManager = new LinearLayoutManager(this);
        ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.HORIZONTAL);

        // Touches on the photo go to ImageTouchListener with the exit callback. Touches on the
        // root end sticker editing and return false, so the event still reaches other handlers.
        photoImageView.setOnTouchListener(new ImageTouchListener(editExitCallback));
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                editExitCallback.onEditExit();
                return false;
            }
        });

        loadNativeBannerAd();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the ad, if one was created, when the screen is destroyed.
        if (nativeBannerAd != null) {
            nativeBannerAd.destroy();
        }
    }
}
