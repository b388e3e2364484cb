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

/**
 * Shows the saved image whose file path arrives in the IMAGE_PATH extra and shares it to chosen
 * apps through the FileProvider.
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener {

    public LinearLayout whatsappButton, facebookButton, instagramButton, moreShareButton;
    public ImageView finalImageView, backButton;
    public TextView imagePathView;
    public String imagePath;
    public NativeBannerAd nativeBannerAd;

    /**
     * Same banner flow as the editor: loading text hidden either way, banner area hidden only on
     * error.
     */
    public void loadNativeBannerAd() {
        nativeBannerAd = new NativeBannerAd(this, getResources().getString(R.string.fb_native_banner_2));
        nativeBannerAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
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
                View adView = NativeBannerAdView.render(ShareActivity.this, nativeBannerAd, NativeBannerAdView.Type.HEIGHT_100);
                LinearLayout nativeAdContainer = (LinearLayout) findViewById(R.id.native_banner_ad_container);
                // Outside the try, so the layout must provide this container id.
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

    public final void initViews() {
        // A missing extra leaves this null, and the File built on share would then throw.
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

        // decodeFile returns null for an unreadable path, leaving the preview empty.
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
                Intent intent = new Intent(this, StartActivity.class);
                startActivity(intent);
                return;

            case R.id.facebook_btn:
                // The authority must match the provider declared as package name + ".provider", or
                // getUriForFile throws IllegalArgumentException.
                Uri uri = FileProvider.getUriForFile(ShareActivity.this, getPackageName() + ".provider", new File(imagePath));
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                // Pinning the package means a missing app shows up as ActivityNotFoundException,
                // which is caught below and shown as a toast.
                share.setPackage("com.facebook.katana");
                // The read grant lets the receiving app open the content URI without storage
                // permission.
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                share.putExtra(Intent.EXTRA_TEXT, "" + "Download app from Store : \n market://details?id=" + getPackageName());
                share.putExtra(Intent.EXTRA_STREAM, uri);
                try {
                    startActivity(share);
                    return;
                } catch (ActivityNotFoundException unused) {
                    Toast.makeText(this, "FB have not been installed.", Toast.LENGTH_SHORT).show();
                    return;
                }
            case R.id.instagram_btn:
                Uri uri2 = FileProvider.getUriForFile(ShareActivity.this, getPackageName() + ".provider", new File(imagePath));
                Intent share2 = new Intent(Intent.ACTION_SEND);
                share2.setType("image/*");
                share2.setPackage("com.instagram.android");
                share2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                share2.putExtra(Intent.EXTRA_TEXT, "" + "Download app from Store : \n market://details?id=" + getPackageName());
                share2.putExtra(Intent.EXTRA_STREAM, uri2);
                try {
                    startActivity(share2);
                    return;
                } catch (ActivityNotFoundException unused) {
                    Toast.makeText(this, "instagram have not been installed.", Toast.LENGTH_SHORT).show();
                    return;
                }
            case R.id.whatsapp_btn:
                Uri uri1 = FileProvider.getUriForFile(ShareActivity.this, getPackageName() + ".provider", new File(imagePath));
                Intent share1 = new Intent(Intent.ACTION_SEND);
                share1.setType("image/*");
                share1.setPackage("com.whatsapp");
                share1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                share1.putExtra(Intent.EXTRA_TEXT, ""+ "Download app from Store : \n market://details?id=" + getPackageName());
                share1.putExtra(Intent.EXTRA_STREAM, uri1);
                try {
                    startActivity(share1);
                    return;
                } catch (ActivityNotFoundException unused) {
                    Toast.makeText(this, "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show();

                    return;
                }
            case R.id.moreshare_btn:
                Uri uri11 = FileProvider.getUriForFile(ShareActivity.this, getPackageName() + ".provider", new File(imagePath));
                Intent share11 = new Intent(Intent.ACTION_SEND);
                share11.setType("image/*");
                // No package is set, so any app that handles image sends may receive it; it fails
                // only when none is installed.
                share11.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                share11.putExtra(Intent.EXTRA_TEXT, "" + "Download app from Store : \n market://details?id=" + getPackageName());
                share11.putExtra(Intent.EXTRA_STREAM, uri11);
                try {
                    startActivity(share11);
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
