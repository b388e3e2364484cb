/*
 * Runs the final editing screen: it shows the edited photo, applies a chosen bitmap effect to it,
 * lays stickers and text images over it, and saves the composed frame as a JPEG before opening the
 * share screen. Stickers and text overlays are both added as full-size children of canvasFrame and
 * tracked in the overlays list. activeSticker and activeText mark the overlay of each kind
 * currently in edit mode. Text is built in TextEditDialog, which styles a preview TextView and,
 * when closed, snapshots its container into sourceBitmap so addTextOverlay can place it as an
 * image. Saving renders canvasFrame itself, and when an interstitial is loaded the save waits
 * until that ad is dismissed.
 */
package com.gardevo.backgrounderaser.autocutpastephoto.Activites;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.AppConstants;
import com.BaseActivity;
import com.BitmapHolder;
import com.ColorChangeListener;
import com.ColorDialogBuilder;
import com.ColorPickedListener;
import com.ColorPickerTheme;
import com.EditExitCallback;
import com.EffectAdapter;
import com.FontAdapter;
import com.FontProvider;
import com.ImageEffects;
import com.SelectableAdapterView;
import com.ShaderHelper;
import com.StickerAdapter;
import com.StickerView;
import com.TextOverlayView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.gardevo.backgrounderaser.autocutpastephoto.R;

import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Random;

public class AddStickerTextActivity extends BaseActivity implements View.OnClickListener, EffectAdapter.EffectSelectedListener {
    public static int lastIndex;
    /**
     * Snapshot of the dialog's text container, taken when the dialog is closed; addTextOverlay
     * reads it, so it must be set before that call.
     */
    public Bitmap sourceBitmap;
    /**
     * Shared between the activity and TextEditDialog: both onCreate methods assign ED_Text and
     * TV_TextView, and the dialog's assignment replaces the activity's once a dialog opens, so
     * applyText and the dialog listeners act on the dialog's views.
     */
    public EditText ED_Text;
    public FrameLayout canvasFrame;
    public TextView TV_TextView;
    public ImageView backButton;
    public InterstitialAd interstitialAd;
    public LinearLayout root;
    /**
     * Text overlay currently in edit mode; null until the first text is added, then changed
     * through replaceActiveText or the overlay's onSelect callback.
     */
    public TextOverlayView activeText;
    /**
     * Sticker currently in edit mode; null until the first sticker is added, then changed through
     * replaceActiveSticker or the sticker's onSelect callback.
     */
    public StickerView activeSticker;
    public LinearLayout effectButton;
    public EffectAdapter effectAdapter;
    /**
     * Labels for the effect strip, where the array index is the position onEffectSelected
     * receives; entry 5, Snow, must stay at index 5 to reach ImageEffects.snow, so adding or
     * reordering entries needs the same change in that method's chain.
     */
    public String[] effectNames = new String[]{"None", "Flea", "HueFilter1", "SaturationFilter2", "ShadingFilter", "Snow", "Contrast1", "SepiaToningEffect1", "SepiaToningEffect2", "SepiaToningEffect3", "SepiaToningEffect4", "ColorDepth1", "ColorDepth3", "ColorFilter5", "Gama2", "Grey", "Invert", "emboss", "engrave", "MeanRemoval", "Effect1", "Effect2", "Effect3"};
    public RelativeLayout effectPanel;
    public RecyclerView effectList;
    public HListView stickerList;
    /**
     * Stickers and text overlays in the order added, with any overlay moved to front placed at the
     * end; after adding, only the remove and move-to-front callbacks change it, and those list
     * changes do not themselves reorder views in canvasFrame.
     */
    public ArrayList<View> overlays;
    public ImageView selectedFrame;
    public ImageView saveButton;
    public LinearLayout textButton;
    public LinearLayout stickerButton;
    public NativeBannerAd bannerAd;
    /**
     * Called from the root touch listener to take both active overlays out of edit mode.
     */
    public EditExitCallback editResetListener = new EditExitHandler();
    public ProgressDialog progressDialog;
    /**
     * Replaced with a new dialog on each tap of the text button, so size, gradient and style
     * settings start fresh each time.
     */
    public TextEditDialog textDialog;
    /**
     * Initial color handed to the picker; -1 is opaque white as an ARGB int.
     */
    public int selectedColor = -1;
    /**
     * Last text confirmed with Done; the gradient button writes it back into the preview before
     * attaching a shader.
     */
    public String currentText;

    /**
     * Each overlay is checked for null because either kind may not have been added yet.
     */
    class EditExitHandler implements EditExitCallback {
        public void onEditExit() {
            if (activeText != null) {
               activeText.setInEdit(false);
            }
            if (activeSticker != null) {
                activeSticker.setInEdit(false);
            }
        }
    }

    /**
     * Two-state dialog: an edit layer with ED_Text and Done, and a styling layer with the preview
     * TV_TextView plus font, size, style, gradient and color controls. Done switches to styling,
     * the edit icon switches back, and the close icon turns the preview container into a bitmap
     * overlay on the canvas.
     */
    public class TextEditDialog extends Dialog implements View.OnClickListener {
        public Activity activity;
        public FrameLayout flText;
        public TextView btn;
        public ImageView colorPickButton;
        public FontAdapter fontAdapter;
        public Spinner spinnerFont;
        public LinearLayout dataLayout;
        public TextView done;
        public LinearLayout editLayer;
        public ImageView editTextButton;
        /**
         * Size of the preview TextView, read on each gradient tap and passed to ShaderHelper as
         * the shader's extent.
         */
        public int canvasHeight;
        public int canvasWidth;
        public Random random = new Random();
        public RadioGroup rg;
        public SeekBar size;
        public int textSize = 30;
        public ImageView closeButton;
        public ArrayList<Typeface> typefaces;
        public ShaderHelper shaderHelper;
        public Shader gradientShader;

        class TextSizeChangeListener implements SeekBar.OnSeekBarChangeListener {
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            /**
             * Progress goes straight into setTextSize, whose single-argument form is in sp, so the
             * bar's 0..70 range gives 0 to 70 sp; at 0 the text draws at zero size.
             */
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                textSize = progress;
                TV_TextView.setTextSize(textSize);
            }
        }

        class GradientClickListener implements View.OnClickListener {
            public void onClick(View view) {
                // Width and height are read at tap time because the preview resizes with its text
                // and size; before the preview is laid out both are 0.
                canvasWidth = TV_TextView.getWidth();
                canvasHeight = TV_TextView.getHeight();
                shaderHelper = new ShaderHelper(activity, new Point(canvasWidth, canvasHeight));
                // nextInt(3) yields 0, 1 or 2, choosing one of the three ShaderHelper shaders with
                // equal chance; repeated taps can pick the same kind again.
                switch (random.nextInt(3)) {
                    case 0:
                        gradientShader = shaderHelper.createGradientShader();
                        break;
                    case 1:
                        gradientShader = shaderHelper.createRadialShader();
                        break;
                    default:
                        gradientShader = shaderHelper.createSweepShader();
                        break;
                }
                // A paint shader is drawn in place of the text color, so once this runs a picked
                // color only shows after the shader is cleared, which showColorPicker's OK handler
                // does.
                TV_TextView.setText(currentText);
                TV_TextView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                TV_TextView.getPaint().setShader(gradientShader);
            }
        }

        class FontSelectedListener implements AdapterView.OnItemSelectedListener {
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Positions 0..10 follow the order in which loadTypefaces fills the adapter's
                // list; a position outside that range leaves the typeface unchanged.
                if(position==0){
                    TV_TextView.setTypeface(FontProvider.getTypeface1(activity));
                }else if(position==1){
                    TV_TextView.setTypeface(FontProvider.getTypeface2(activity));
                }else if(position==2){
                    TV_TextView.setTypeface(FontProvider.getTypeface3(activity));
                }else if(position==3){
                    TV_TextView.setTypeface(FontProvider.getTypeface4(activity));
                }else if(position==4){
                    TV_TextView.setTypeface(FontProvider.getTypeface5(activity));
                }else if(position==5){
                    TV_TextView.setTypeface(FontProvider.getTypeface6(activity));
                }else if(position==6){
                    TV_TextView.setTypeface(FontProvider.getTypeface7(activity));
                }else if(position==7){
                    TV_TextView.setTypeface(FontProvider.getTypeface8(activity));
                }else if(position==8){
                    TV_TextView.setTypeface(FontProvider.getTypeface9(activity));
                }else if(position==9){
                    TV_TextView.setTypeface(FontProvider.getTypeface10(activity));
                }else if(position==10){
                    TV_TextView.setTypeface(FontProvider.getTypeface11(activity));
                }
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        }

        class TextStyleChangeListener implements RadioGroup.OnCheckedChangeListener {
            /**
             * Each choice replaces the paint's mask filter, so the three styles exclude each other
             * and normal removes it. EmbossMaskFilter takes a light direction, ambient level,
             * specular strength and blur radius; emboss and deboss here differ in direction and
             * specular value.
             */
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (checkedId == R.id.rb_normal) {
                    TV_TextView.getPaint().setMaskFilter(null);
                } else if (checkedId == R.id.rb_emboss) {
                    TV_TextView.getPaint().setMaskFilter(new EmbossMaskFilter(new float[]{1.0f, 5.0f, 1.0f},  0.8f, 8.0f, 7.0f));
                } else if (checkedId == R.id.rb_deboss) {
                    TV_TextView.getPaint().setMaskFilter(new EmbossMaskFilter(new float[]{0.0f, -1.0f, 0.5f},  0.8f, 13.0f, 7.0f));
                }
            }
        }

        /**
         * The activity is kept for toasts, the input method service, shader sizing and
         * per-selection font loading.
         */
        public TextEditDialog(Activity activity) {
            super(activity);
            this.activity = activity;
        }

        /**
         * Builds the list shown by the font spinner's adapter; it must run before FontAdapter is
         * created in onCreate, and its order fixes which typeface each spinner position applies.
         */
        public final void loadTypefaces() {
            this.typefaces = new ArrayList<>();
            this.typefaces.add(FontProvider.getTypeface1(getApplicationContext()));
            this.typefaces.add(FontProvider.getTypeface2(getApplicationContext()));
            this.typefaces.add(FontProvider.getTypeface3(getApplicationContext()));
            this.typefaces.add(FontProvider.getTypeface4(getApplicationContext()));
            this.typefaces.add(FontProvider.getTypeface5(getApplicationContext()));
            this.typefaces.add(FontProvider.getTypeface6(getApplicationContext()));
            this.typefaces.add(FontProvider.getTypeface7(getApplicationContext()));

            this.typefaces.add(FontProvider.getTypeface8(getApplicationContext()));
            this.typefaces.add(FontProvider.getTypeface9(getApplicationContext()));
            this.typefaces.add(FontProvider.getTypeface10(getApplicationContext()));
            this.typefaces.add(FontProvider.getTypeface11(getApplicationContext()));
        }

        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.colorpic:
                    // Color picking is refused while the preview is empty, showing a toast instead
                    // of the picker.
                    if (TV_TextView.getText().toString().isEmpty()) {
                        Toast.makeText(this.activity, "Text Is Not Found, Please Insert Text First.", Toast.LENGTH_LONG).show();
                        return;
                    }
                    showColorPicker();
                    return;
                case R.id.dailog_close:
                    // The snapshot comes before addTextOverlay because that method reads
                    // sourceBitmap; captureView needs flText to have a nonzero laid-out size.
                    sourceBitmap = captureView(flText);
                    addTextOverlay();
                    dismiss();
                    return;
                case R.id.ed_done:
                    // Empty input keeps the edit layer open and marks the field with an error.
                    if (ED_Text.getText().toString().isEmpty()) {
                        ED_Text.setError("Please Enter Text");
                        return;
                    }
                    ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(done.getWindowToken(), 0);
                    // After hiding the keyboard the dialog swaps to the styling layer; applyText
                    // then copies the entry into the preview and clears the field.
                    editLayer.setVisibility(View.GONE);
                    closeButton.setVisibility(View.VISIBLE);
                    dataLayout.setVisibility(View.VISIBLE);
                    applyText();
                    return;
                case R.id.edittxt:
                    // Returns to the edit layer and hides the close icon, so the overlay cannot be
                    // placed from the text-entry state.
                    editLayer.setVisibility(View.VISIBLE);
                    closeButton.setVisibility(View.GONE);
                    dataLayout.setVisibility(View.GONE);
                    return;
                default:
                    return;
            }
        }

        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // requestWindowFeature must be called before setContentView; calling it after content
            // is set throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.custom_dailog);
            // Rebinds the activity's shared ED_Text and TV_TextView to this dialog's views.
            ED_Text = (EditText) findViewById(R.id.ET_text);
            this.editLayer = (LinearLayout) findViewById(R.id.ll_Editlayer);
            this.done = (TextView) findViewById(R.id.ed_done);
            this.done.setOnClickListener(this);
            TV_TextView = (TextView) findViewById(R.id.TV_Text);
            this.closeButton = (ImageView) findViewById(R.id.dailog_close);
            this.colorPickButton = (ImageView) findViewById(R.id.colorpic);
            this.closeButton.setOnClickListener(this);
            this.colorPickButton.setOnClickListener(this);
            this.editTextButton = (ImageView) findViewById(R.id.edittxt);
            this.editTextButton.setOnClickListener(this);
            this.btn = (TextView) findViewById(R.id.btn);
            this.rg = (RadioGroup) findViewById(R.id.rg);
            this.flText = (FrameLayout) findViewById(R.id.FLText);
            this.dataLayout = (LinearLayout) findViewById(R.id.setdata);
            loadTypefaces();
            this.spinnerFont = (Spinner) findViewById(R.id.spinnerFont);
            this.fontAdapter = new FontAdapter(this.activity, this.typefaces, "Font");
            this.spinnerFont.setAdapter(this.fontAdapter);
            this.spinnerFont.setOnItemSelectedListener(new FontSelectedListener());

            String textString = TV_TextView.getText().toString();
            this.size = (SeekBar) findViewById(R.id.size);
            // The bar runs 0..70 and starts at 30, matching textSize's initial value.
            this.size.setMax(70);
            this.size.setProgress(30);
            this.size.setOnSeekBarChangeListener(new TextSizeChangeListener());
            // Gradient, style and size listeners are attached after every view they touch has been
            // bound.
            this.btn.setOnClickListener(new GradientClickListener());
            this.rg.setOnCheckedChangeListener(new TextStyleChangeListener());
        }
    }

    /**
     * Binds the main screen's buttons and containers and routes their clicks to onClick;
     * effectPanel is bound later in onCreate, so nothing here may touch it.
     */
    public void bindViews() {
        this.effectButton = (LinearLayout) findViewById(R.id.effect_img);
        this.effectButton.setOnClickListener(this);
        this.stickerButton = (LinearLayout) findViewById(R.id.sticker_mg);
        this.stickerButton.setOnClickListener(this);
        this.textButton = (LinearLayout) findViewById(R.id.text_img);
        this.textButton.setOnClickListener(this);
        // canvasFrame receives every overlay and is the view saveImage renders.
        this.canvasFrame = (FrameLayout) findViewById(R.id.frame);
        this.root = (LinearLayout) findViewById(R.id.activity_main);
        this.selectedFrame = (ImageView) findViewById(R.id.selectedframe);
        this.saveButton = (ImageView) findViewById(R.id.save);
        this.saveButton.setOnClickListener(this);
        this.backButton = (ImageView) findViewById(R.id.back);
        this.backButton.setOnClickListener(this);
        this.stickerList = (HListView) findViewById(R.id.stickerhlv);
        RecyclerView bgList = (RecyclerView) findViewById(R.id.bg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Dispatches main toolbar taps; each panel button first hides the other panel, so the sticker
     * strip and the effect panel are not shown together.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                // NEW_TASK with CLEAR_TASK empties the current task before PhotoEditActivity
                // starts, so this screen is not left on the back stack.
                Intent intent = new Intent(this, PhotoEditActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                return;

            case R.id.effect_img:
                this.stickerList.setVisibility(View.GONE);
                // Toggles the effect panel; any state other than INVISIBLE, including GONE, turns
                // it INVISIBLE.
                if (this.effectPanel.getVisibility() == View.INVISIBLE) {
                    this.effectPanel.setVisibility(View.VISIBLE);
                    return;
                } else {
                    this.effectPanel.setVisibility(View.INVISIBLE);
                    return;
                }

            case R.id.save:
                this.stickerList.setVisibility(View.GONE);
                this.effectPanel.setVisibility(View.INVISIBLE);

                // With an interstitial ready, saving is deferred to the ad's dismiss callback;
                // otherwise the image is saved and the screen finishes at once, and in both cases
                // saveImage runs before finish.
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                } else {
                    saveImage();
                    finish();
                }

                break;
            case R.id.sticker_mg:
                this.stickerList.setVisibility(View.VISIBLE);
                this.effectPanel.setVisibility(View.INVISIBLE);
                // The adapter and item listener are recreated on every tap of the sticker button,
                // replacing the previous ones.
                loadStickerList();
                stickerList.setOnItemClickListener(new SelectableAdapterView.SelectableItemClickListener() {
                    @Override
                    public void onItemClick(SelectableAdapterView<?> adapterView, View view, int position, long id) {
                         final StickerView stickerView;
                        ImageView resImg = ((ImageView)view.findViewById(R.id.stickerimag));
                        // The tapped item's ImageView tag carries the drawable id as text; a tag
                        // that doesn't parse as a decimal int makes parseInt throw
                        // NumberFormatException.
                        int resourceID = Integer.parseInt(resImg.getTag().toString());
                        stickerView = new StickerView(AddStickerTextActivity.this);
                        stickerView.setImageResource(resourceID);
                        stickerView.setOperationListener(new StickerView.StickerOperationListener() {
                            @Override
                            public void onRemove() {
                                // Removal drops the sticker from both the list and the frame,
                                // keeping the two in step.
                                overlays.remove(stickerView);
                                canvasFrame.removeView(stickerView);
                            }

                            @Override
                            public void onSelect(StickerView stickerView) {
                                // Hands edit mode from the current sticker to the tapped one.
                                activeSticker.setInEdit(false);
                                activeSticker = stickerView;
                                activeSticker.setInEdit(true);
                            }

                            @Override
                            public void onMoveToFront(StickerView stickerView) {
                                // Moves the sticker to the end of overlays: with [A, B, C] and B
                                // tapped, index 1 is not 2, so B is removed and appended, giving
                                // [A, C, B]; an item already last stays put.
                                int currentIndex = overlays.indexOf(stickerView);
                                if (currentIndex != overlays.size() - 1) {
                                    overlays.add(overlays.remove(currentIndex));
                                }
                            }
                        });
                        // Each sticker fills the frame, joins the list and becomes the active
                        // sticker right after being added.
                        canvasFrame.addView(stickerView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                        overlays.add(stickerView);
                        replaceActiveSticker(stickerView);
                    }
                });
                return;

            case R.id.text_img:
                this.stickerList.setVisibility(View.GONE);
                this.effectPanel.setVisibility(View.INVISIBLE);
                // The active sticker leaves edit mode before the dialog opens.
                if (activeSticker != null) {
                    activeSticker.setInEdit(false);
                }
                this.textDialog = new TextEditDialog(this);
                // A transparent window background leaves the look to the dialog's own layout; a
                // touch outside cancels the dialog, and no overlay is added because only the close
                // icon adds one.
                this.textDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                this.textDialog.setCanceledOnTouchOutside(true);
                this.textDialog.show();
                return;

            default:
                return;
        }
    }

    /**
     * Sets up in dependency order: content view, bound views, the overlays list, then listeners
     * and adapters that use them.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Copies EraseImageActivity's result into BitmapHolder's static field before the layout is
        // inflated.
        BitmapHolder.bitmap = EraseImageActivity.resultBitmap;
        setContentView(R.layout.activity_add_sticker_text);
        bindViews();
        // The frame shows the bitmap PhotoEditActivity left in its static savedBitmap.
        selectedFrame.setImageBitmap(PhotoEditActivity.savedBitmap);
        this.overlays = new ArrayList<>();
        // Any touch reaching root takes both active overlays out of edit mode; returning false
        // leaves the event unconsumed.
        this.root.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                editResetListener.onEditExit();
                return false;
            }
        });
        this.effectList = (RecyclerView) findViewById(R.id.rv_effect);
        this.effectList.setHasFixedSize(true);
        this.effectList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // The activity is passed both as context and as the effect listener whose onEffectSelected
        // handles taps.
        this.effectAdapter = new EffectAdapter(this, this, this.effectNames);
        this.effectList.setAdapter(this.effectAdapter);
        this.effectPanel = (RelativeLayout) findViewById(R.id.lleff);
        TV_TextView = (TextView) findViewById(R.id.TV_Text);
        ED_Text = (EditText) findViewById(R.id.ET_text);
        loadBannerAd();
        // On a fresh activity interstitialAd is null here, so each creation starts a new ad load.
        if (interstitialAd == null) {
            loadInterstitialAd();
        }
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of its current size; Bitmap.createBitmap throws
     * for a zero width or height, so the view must already be laid out.
     */
    public final Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public void loadStickerList() {
        // Supplies 25 drawable ids, 15 clipart and 10 text images, to the sticker strip; the
        // adapter is replaced on each call.
        this.stickerList.setAdapter(new StickerAdapter(this, new int[]{R.drawable.clipart_1, R.drawable.clipart_2, R.drawable.clipart_3, R.drawable.clipart_4,
                R.drawable.clipart_5, R.drawable.clipart_6, R.drawable.clipart_7, R.drawable.clipart_8, R.drawable.clipart_9,
                R.drawable.clipart_10, R.drawable.clipart_11, R.drawable.clipart_12, R.drawable.clipart_13, R.drawable.clipart_14,
                R.drawable.clipart_15, R.drawable.text1, R.drawable.text2, R.drawable.text3,
                R.drawable.text4, R.drawable.text5, R.drawable.text6,
                R.drawable.text7, R.drawable.text8, R.drawable.text9, R.drawable.text10}));
    }

    /**
     * Turns the previous sticker's edit mode off before marking the new one; on the first call
     * activeSticker is null and only the new sticker is set.
     */
    public final void replaceActiveSticker(StickerView sticker) {
        if (this.activeSticker != null) {
            this.activeSticker.setInEdit(false);
        }
        this.activeSticker = sticker;
        this.activeSticker.setInEdit(true);
    }

    @Override
    public void onEffectSelected(int position) {
        // Each position applies one ImageEffects call to selectedFrame, e.g. position 15, Grey,
        // calls ImageEffects.grey; positions above 22 apply nothing but still reach the adapter
        // refresh.
        if (position == 0) {
            ImageEffects.none(selectedFrame);
        } else if (position == 1) {
            ImageEffects.flea(selectedFrame);
        } else if (position == 2) {
            ImageEffects.hueFilter1(selectedFrame);
        } else if (position == 3) {
            ImageEffects.saturationFilter2(selectedFrame);
        } else if (position == 4) {
            ImageEffects.shadingFilter(selectedFrame);
        } else if (position == 5) {
            ImageEffects.snow(selectedFrame);
        } else if (position == 6) {
            ImageEffects.contrast1(selectedFrame);
        } else if (position == 7) {
            ImageEffects.sepiaToningEffect1(selectedFrame);
        } else if (position == 8) {
            ImageEffects.sepiaToningEffect2(selectedFrame);
        } else if (position == 9) {
            ImageEffects.sepiaToningEffect3(selectedFrame);
        } else if (position == 10) {
            ImageEffects.sepiaToningEffect4(selectedFrame);
        } else if (position == 11) {
            ImageEffects.colorDepth1(selectedFrame);
        } else if (position == 12) {
            ImageEffects.colorDepth3(selectedFrame);
        } else if (position == 13) {
            ImageEffects.colorFilter5(selectedFrame);
        } else if (position == 14) {
            ImageEffects.gama2(selectedFrame);
        } else if (position == 15) {
            ImageEffects.grey(selectedFrame);
        } else if (position == 16) {
            ImageEffects.invert(selectedFrame);
        } else if (position == 17) {
            ImageEffects.emboss(selectedFrame);
        } else if (position == 18) {
            ImageEffects.engrave(selectedFrame);
        } else if (position == 19) {
            ImageEffects.meanRemoval(selectedFrame);
        } else if (position == 20) {
            ImageEffects.effect1(selectedFrame);
        } else if (position == 21) {
            ImageEffects.effect2(selectedFrame);
        } else if (position == 22) {
            ImageEffects.effect3(selectedFrame);
        }
        effectAdapter.refresh();
    }

    /**
     * Same handoff as replaceActiveSticker, for text overlays; text and sticker selections are
     * tracked separately, so one of each can be in edit mode.
     */
    public final void replaceActiveText(TextOverlayView textOverlay) {
        if (this.activeText != null) {
            this.activeText.setInEdit(false);
        }
        this.activeText = textOverlay;
        this.activeText.setInEdit(true);
    }

    /**
     * Wraps sourceBitmap in a centered full-frame TextOverlayView, appends it to overlays and
     * makes it the active text; its listener keeps the list and frame in step on removal.
     */
    public final void addTextOverlay() {
        TextOverlayView overlay = new TextOverlayView(this);
        overlay.setBitmap(this.sourceBitmap);
        this.canvasFrame.addView(overlay, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        this.overlays.add(overlay);
        overlay.setInEdit(true);
        replaceActiveText(overlay);
        overlay.setOperationListener(new TextOverlayView.TextOperationListener() {
            public void onRemove() {
                overlays.remove(overlay);
                canvasFrame.removeView(overlay);
            }

            public void onSelect(TextOverlayView textOverlay) {
                // Hands edit mode from the current text overlay to the tapped one.
                activeText.setInEdit(false);
                activeText = textOverlay;
                activeText.setInEdit(true);
            }

            public void onMoveToFront(TextOverlayView textOverlay) {
                // Same reorder as for stickers: the tapped overlay moves to the end of the shared
                // overlays list unless it is already last.
                int currentIndex = overlays.indexOf(textOverlay);
                if (currentIndex != overlays.size() - 1) {
                    overlays.add(overlays.remove(currentIndex));
                }
            }
        });
    }

    public void onDestroy() {
        // Both ad objects are released before super.onDestroy runs.
        if (this.bannerAd != null) {
            this.bannerAd.destroy();
        }
        if (this.interstitialAd != null) {
            this.interstitialAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * Starts loading the interstitial; the only callback with behavior is dismissal, which saves
     * the image and finishes, completing the save that onClick deferred. If the ad has not loaded
     * when Save is tapped, onClick saves directly instead.
     */
    public void loadInterstitialAd() {
        this.interstitialAd = new InterstitialAd(getApplicationContext(), getString(R.string.fb_Interstitial));
        this.interstitialAd.loadAd();
        this.interstitialAd.setAdListener(new InterstitialAdListener() {
            public void onInterstitialDisplayed(Ad ad) {
            }

            public void onInterstitialDismissed(Ad ad) {
                saveImage();
                finish();
            }

            public void onError(Ad ad, AdError adError) {
            }

            public void onAdLoaded(Ad ad) {
            }

            public void onAdClicked(Ad ad) {
            }

            public void onLoggingImpression(Ad ad) {
            }
        });
    }

    /**
     * The listener is attached before loadAd so every outcome reaches it. On failure the loading
     * label and banner area are hidden; on success the label is hidden and a rendered HEIGHT_50
     * banner is added to the container.
     */
    public void loadBannerAd() {
        this.bannerAd = new NativeBannerAd(this, getResources().getString(R.string.fb_native_banner_2));
        this.bannerAd.setAdListener(new NativeAdListener() {
            public void onMediaDownloaded(Ad ad) {
            }

            public void onError(Ad ad, AdError adError) {
                // The lookups are guarded because findViewById returns null when the id is absent
                // from the layout, and setVisibility on null throws.
                try {
                    findViewById(R.id.textLoad).setVisibility(View.GONE);
                    findViewById(R.id.dBanner).setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onAdLoaded(Ad ad) {
                try {
                    findViewById(R.id.textLoad).setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                View adView = NativeBannerAdView.render(AddStickerTextActivity.this, bannerAd, NativeBannerAdView.Type.HEIGHT_50);
                ((LinearLayout) findViewById(R.id.native_banner_ad_container)).addView(adView);
            }

            public void onAdClicked(Ad ad) {
            }

            public void onLoggingImpression(Ad ad) {
            }
        });
        this.bannerAd.loadAd();
    }

    /**
     * Renders canvasFrame to a JPEG in the app folder on external storage, asks the media scanner
     * to index it, and opens ShareActivity with the path under IMAGE_PATH. The progress dialog is
     * dismissed on every exit path.
     */
    public final void saveImage() {
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setTitle("Saving...");
        this.progressDialog.setMessage("Please Wait!!!");
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.progressDialog.setIndeterminate(false);
        this.progressDialog.setMax(100);
        this.progressDialog.show();
        // Edit mode is turned off on both active overlays before the frame is drawn, so the saved
        // render has no overlay in edit mode.
        if (this.activeText != null) {
            this.activeText.setInEdit(false);
        }
        if (this.activeSticker != null) {
            this.activeSticker.setInEdit(false);
        }

        // Only mounted external storage is written; otherwise the method falls through to the
        // storage toast.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File file = new File(Environment.getExternalStorageDirectory().toString(), "/" + AppConstants.FOLDER_NAME);
            // An existing folder is reused; if it is missing and mkdirs fails, the save is
            // abandoned.
            if (!file.exists() && !file.mkdirs()) {
                Toast.makeText(this, "Folder is not created,,Please try again!!!", Toast.LENGTH_SHORT).show();
                this.progressDialog.dismiss();
                return;
            }
            // an earlier save keeps its file: a taken number moves on to the next free one
            int imageNumber = new Random().nextInt(1000);
            File fileName = new File(file, "Image-" + imageNumber + ".jpg");
            // Example: a draw of 417 with Image-417.jpg and Image-418.jpg present ends on
            // Image-419.jpg; numbers can pass 999 this way.
            while (fileName.exists()) {
                imageNumber++;
                fileName = new File(file, "Image-" + imageNumber + ".jpg");
            }

            // The bitmap takes canvasFrame's current size; a zero-sized frame makes createBitmap
            // throw before the try block.
            final Bitmap bmp = Bitmap.createBitmap(this.canvasFrame.getWidth(), this.canvasFrame.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            this.canvasFrame.draw(canvas);
            try (FileOutputStream fos = new FileOutputStream(fileName)) {
                // JPEG stores no alpha, so transparent areas of the render lose their
                // transparency; 95 is the quality on a 0..100 scale.
                bmp.compress(Bitmap.CompressFormat.JPEG, 95, fos);
                fos.flush();
                fos.close();
                this.progressDialog.dismiss();
                // The scan broadcast asks the media scanner to index the new file so gallery apps
                // can list it.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(fileName)));
                Toast toast = Toast.makeText(this, "Successfully Saved!!!.", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                Intent intent = new Intent(this, ShareActivity.class);
                intent.putExtra("IMAGE_PATH", fileName.toString());
                startActivity(intent);
                return;
            } catch (Exception e) {
                this.progressDialog.dismiss();
                e.printStackTrace();
                Toast toast2 = Toast.makeText(this, "Saving Failed!!.Please Try Again!!!", Toast.LENGTH_SHORT);
                toast2.setGravity(Gravity.CENTER, 0, 0);
                toast2.show();
                // A failure still opens the share screen when the file exists, passing its path
                // just as on success.
                if (fileName.exists()) {
                    Intent intent = new Intent(this, ShareActivity.class);
                    intent.putExtra("IMAGE_PATH", fileName.toString());
                    startActivity(intent);
                }
                return;

            }
        }
        // Reached only when external storage is not mounted.
        this.progressDialog.dismiss();
        Toast toast = Toast.makeText(this, "Select Storage SDcard!!", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Copies the entry into currentText and the preview, then empties the field so the next edit
     * starts blank.
     */
    public final void applyText() {
        this.currentText = this.ED_Text.getText().toString();
        this.TV_TextView.setText(this.ED_Text.getText().toString());
        this.ED_Text.getText().clear();

    }



    /**
     * Opens a color picker seeded with selectedColor; only the OK callback acts on the choice.
     */
    public final void showColorPicker() {
        ColorDialogBuilder builder = ColorDialogBuilder.with(this);
        builder.initialColor(this.selectedColor);
        builder.setTheme(ColorPickerTheme.Theme.FLOWER);
        builder.density(12);
        builder.setOnColorChangeListener(new ColorChangeListener() {
            public void onColorChanged(int newColor) {
            }
        });
        builder.setPositiveButton("ok", new ColorPickedListener() {
            public void onColorPicked(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                // The mask filter and shader are cleared so the solid color shows: a paint shader
                // is drawn in place of the text color, and picking a color also drops any emboss
                // or deboss style.
                TV_TextView.getPaint().setMaskFilter(null);
                TV_TextView.getPaint().setShader(null);
                TV_TextView.setTextColor(selectedColor);
                StringBuilder allColorsString = null;
                if (allColors != null) {
                    // Collects the non-null colors into a text list; Integer.toHexString gives an
                    // ARGB int's unsigned hex form, so opaque red, -65536, becomes FFFF0000.
                    for (Integer color : allColors) {
                        if (color != null) {
                            if (allColorsString == null) {
                                allColorsString = new StringBuilder("Color List:");
                            }
                            allColorsString.append("\r\n#" + Integer.toHexString(color).toUpperCase());
                        }
                    }
                }
            }
        });
        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setShowPresets(true);
        builder.setButtonColor(getResources().getColor(R.color.colorPrimary));
        builder.build().show();
    }
}
