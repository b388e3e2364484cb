/*
 * Shows the saved result image, whose file path arrives in the "IMAGE_PATH" extra, and offers to
 * share it. Each share button turns that path into a content URI through FileProvider, with the
 * authority set to the package name plus ".provider". It then sends an ACTION_SEND image intent
 * with read permission and a download prompt. Three buttons target one fixed app package each, the
 * fourth leaves the target open, and a missing handler shows a toast. A native banner ad is loaded
 * on create and destroyed in onDestroy.
 */
package com.gardevo.backgrounderaser.autocutpastephoto.Activites;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.BaseActivity;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.gardevo.backgrounderaser.autocutpastephoto.R;

import java.io.File;

public class ShareActivity extends BaseActivity implements View.OnClickListener {

    public LinearLayout whatsappButton, facebookButton, instagramButton, moreShareButton;
    public ImageView finalImageView, backButton;
    public TextView imagePathView;
    /**
     * Read once in initViews; every share button builds a File from it, and new File(null) throws,
     * so the extra must be present before any of them is tapped.
     */
    public String imagePath;
    public NativeBannerAd nativeBannerAd;

    /**
     * Same ad flow as the edit screen: failure hides the loading text and the banner area, while
     * success hides the loading text and appends the rendered banner.
     */
    public void loadNativeBannerAd() {
        nativeBannerAd = new NativeBannerAd(this, getResources().getString(R.string.fb_native_banner_2));
        nativeBannerAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Lookup errors are printed instead of thrown, so a layout without these views
                // does not crash the callback.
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
                // Each successful load appends one rendered view to the container.
                View adView = NativeBannerAdView.render(ShareActivity.this, nativeBannerAd, NativeBannerAdView.Type.HEIGHT_100);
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

        // Returns at once; the result arrives later through the listener above.
        nativeBannerAd.loadAd();
    }

    public final void initViews() {
        // getStringExtra returns null when the extra is absent; the path text and the decoded
        // image then show nothing.
        imagePath = getIntent().getStringExtra("IMAGE_PATH");
        finalImageView = (ImageView) findViewById(R.id.finalimg);

        facebookButton = (LinearLayout) findViewById(R.id.facebook_btn);
        facebookButton.setOnClickListener(this);

        instagramButton = (LinearLayout) findViewById(R.id.instagram_btn);
        instagramButton.setOnClickListener(this);

        moreShareButton = (LinearLayout) findViewById(R.id.moreshare_btn);
        moreShareButton.setOnClickListener(this);

        whatsappButton = (LinearLayout) findViewById(R.id.whatsapp_btn);
        whatsappButton.setOnClickListener(this);

        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);

        imagePathView = (TextView) findViewById(R.id.image_path);
        imagePathView.setText(imagePath);

        // BitmapFactory.decodeFile returns null for a missing or unreadable file, which leaves the
        // preview empty without throwing.
        finalImageView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                // No flags are set here, so the home screen opens on top of the existing stack.
                Intent intent = new Intent(this, StartActivity.class);
                startActivity(intent);
                return;

            case R.id.facebook_btn:
                // getUriForFile throws IllegalArgumentException if the file lies outside the paths
                // the provider is configured to expose.
                Uri facebookUri = FileProvider.getUriForFile(ShareActivity.this, getPackageName() + ".provider", new File(imagePath));
                Intent facebookShare = new Intent(Intent.ACTION_SEND);
                facebookShare.setType("image/*");
                // Restricting the intent to one package means a device without that app throws
                // ActivityNotFoundException, which the catch below turns into a toast.
                facebookShare.setPackage("com.facebook.katana");
                facebookShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The empty-string prefix adds nothing. The text is a download prompt built from
                // this app's package name.
                facebookShare.putExtra(Intent.EXTRA_TEXT, "" + "Download app from Store : \n market://details?id=" + getPackageName());
                facebookShare.putExtra(Intent.EXTRA_STREAM, facebookUri);
                try {
                    startActivity(facebookShare);
                    return;
                } catch (ActivityNotFoundException unused) {
                    Toast.makeText(this, "FB have not been installed.", Toast.LENGTH_SHORT).show();
                    return;
                }
            // Same steps as the button above, targeting a different app package and using its own
            // toast text.
            case R.id.instagram_btn:
                Uri instagramUri = FileProvider.getUriForFile(ShareActivity.this, getPackageName() + ".provider", new File(imagePath));
                Intent instagramShare = new Intent(Intent.ACTION_SEND);
                instagramShare.setType("image/*");
                instagramShare.setPackage("com.instagram.android");
                instagramShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                instagramShare.putExtra(Intent.EXTRA_TEXT, "" + "Download app from Store : \n market://details?id=" + getPackageName());
                instagramShare.putExtra(Intent.EXTRA_STREAM, instagramUri);
                try {
                    startActivity(instagramShare);
                    return;
                } catch (ActivityNotFoundException unused) {
                    Toast.makeText(this, "instagram have not been installed.", Toast.LENGTH_SHORT).show();
                    return;
                }
            // Same share steps again, targeting a third app package.
            case R.id.whatsapp_btn:
                Uri whatsappUri = FileProvider.getUriForFile(ShareActivity.this, getPackageName() + ".provider", new File(imagePath));
                Intent whatsappShare = new Intent(Intent.ACTION_SEND);
                whatsappShare.setType("image/*");
                whatsappShare.setPackage("com.whatsapp");
                whatsappShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                whatsappShare.putExtra(Intent.EXTRA_TEXT, ""+ "Download app from Store : \n market://details?id=" + getPackageName());
                whatsappShare.putExtra(Intent.EXTRA_STREAM, whatsappUri);
                try {
                    startActivity(whatsappShare);
                    return;
                } catch (ActivityNotFoundException unused) {
                    Toast.makeText(this, "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show();

                    return;
                }
            case R.id.moreshare_btn:
                // No package is set, so the system picks any app that accepts image sends. No
                // chooser wraps the intent, and the toast appears only when nothing can handle it.
                Uri anyAppUri = FileProvider.getUriForFile(ShareActivity.this, getPackageName() + ".provider", new File(imagePath));
                Intent anyAppShare = new Intent(Intent.ACTION_SEND);
                anyAppShare.setType("image/*");
                anyAppShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                anyAppShare.putExtra(Intent.EXTRA_TEXT, "" + "Download app from Store : \n market://details?id=" + getPackageName());
                anyAppShare.putExtra(Intent.EXTRA_STREAM, anyAppUri);
                try {
                    startActivity(anyAppShare);
                    return;
                } catch (ActivityNotFoundException unused) {
                    Toast.makeText(this, "try again", Toast.LENGTH_SHORT).show();
                    return;
                }
            default:
                return;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_share);
        initViews();

        loadNativeBannerAd();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (nativeBannerAd != null) {
            nativeBannerAd.destroy();
        }
    }
}
