/*
 * Runs the home screen: two buttons each run a storage permission check, then either show a loaded
 * interstitial or go straight to their destination. `pendingAction` records which destination was
 * asked for, so the dismissal callback can resume it. The start path opens the system image picker
 * with request code 9. `onActivityResult` then decodes the picked image into `BitmapHolder.bitmap`
 * and opens the erase screen. A two-column grid lists promoted apps, fetched as JSON with Volley
 * into the static `adItems`; a native ad fills its container, with `banner_layout` shown instead
 * when that ad fails, and both ads are destroyed in `onDestroy`.
 */
package com.gardevo.backgrounderaser.autocutpastephoto.Activites;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.AppDialog;
import com.BaseActivity;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.gardevo.backgrounderaser.autocutpastephoto.R;
import com.gardevo.backgrounderaser.autocutpastephoto.data.AppController;
import com.AdItemsAdapter;
import com.BitmapHolder;
import com.AdItem;
import com.PermissionCallback;
import com.PermissionHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends BaseActivity {

    /**
     * Native ad being loaded or shown; each `loadNativeAd` call replaces it, and `onAdLoaded`
     * compares against it so only the latest instance is populated.
     */
    public NativeAd nativeAd;
    public ImageView startButton, myAlbumButton;
    /**
     * Both buttons require these two permissions; a denial only shows a toast and goes no further.
     */
    public String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Uri of the last picked image, set in `onActivityResult`; being static, it outlives this
     * activity instance.
     */
    public static Uri selectedImageUri;
    // What to do once the interstitial is dismissed: 0 opens the image picker, 1 opens My Creation
    public int pendingAction;
    /**
     * Created in `onCreate` and reloaded after every dismissal, so later taps can show it again.
     */
    public InterstitialAd interstitialAd;
    /**
     * Static, so the list survives the activity being recreated in the same process; a non-empty
     * list lets `onCreate` skip the network fetch.
     */
    public static ArrayList<AdItem> adItems = new ArrayList<>();
    public RecyclerView adsRecyclerView;
    public AdItemsAdapter adsAdapter;
    /**
     * Tag handed to the request queue along with the ad-list request.
     */
    public String requestTag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        startButton = (ImageView) findViewById(R.id.start_btn);
        myAlbumButton = (ImageView) findViewById(R.id.ivMyalbum);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On grant the callback continues the flow; on denial only the toast appears.
                PermissionHelper.check(StartActivity.this, permissions, null, null, new PermissionCallback() {
                    @Override
                    public void onPermissionDenied(Context context, ArrayList<String> arrayList) {
                        Toast.makeText(StartActivity.this, "Allow Permission First !", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onPermissionGranted() {
                        // Set before `show()`, because the picker is opened later from
                        // `onInterstitialDismissed`; with no loaded ad the picker opens at once,
                        // so every granted tap reaches the picker either way.
                        StartActivity.this.pendingAction = 0;
                        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                            interstitialAd.show();
                        } else {
                            openImagePicker();
                        }
                    }
                });
            }
        });


        myAlbumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PermissionHelper.check(StartActivity.this, permissions, null, null, new PermissionCallback() {
                    @Override
                    public void onPermissionDenied(Context context, ArrayList<String> arrayList) {
                        Toast.makeText(StartActivity.this, "Allow Permission First !", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onPermissionGranted() {
                        // Value 1 makes `onInterstitialDismissed` open `MyCreationActivity`
                        // instead of the picker.
                        StartActivity.this.pendingAction = 1;
                        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                            interstitialAd.show();
                        } else {
                            startActivity(new Intent(StartActivity.this, MyCreationActivity.class));

                        }
                    }
                });
            }
        });

        LinearLayout linAds = (LinearLayout) findViewById(R.id.linAds);
        adsRecyclerView = findViewById(R.id.recAds);
        // The adapter is given the same static list that `fetchAdList` clears and refills, so
        // calling `refresh()` afterwards is enough to update the grid.
        adsAdapter = new AdItemsAdapter(this, adItems, new AdItemsAdapter.OnAdClickListener() {
            @Override
            public void onAdClick(int pos) {
                try {
                    // Each item's link holds a store package id appended to a market details Uri;
                    // if no app handles that Uri, `startActivity` throws and the exception is only
                    // printed.
                    Uri uri = Uri.parse("market://details?id=" + adItems.get(pos).getLink());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        adsRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        adsRecyclerView.setFocusable(false);
        adsRecyclerView.setAdapter(adsAdapter);
        // Fetch only while the cache is empty; otherwise just redraw from the cached list.
        if (adItems.size() == 0) {
            fetchAdList();
        } else {
            adsAdapter.refresh();
        }
        loadNativeAd();
        if (interstitialAd == null) {
            loadInterstitialAd();
        }
        findViewById(R.id.recAds).setFocusable(false);
        // With the grid made non-focusable, focus goes to the native ad container, so the grid
        // does not take initial focus.
        findViewById(R.id.native_ad_container).requestFocus();
    }

    /**
     * Request code 9 is the only one `onActivityResult` acts on.
     */
    public final void openImagePicker() {
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 9);
    }

    /**
     * Unregisters the ad from earlier views, inflates a fresh ad layout into the container, and
     * fills in its texts. It then registers only the title and call-to-action as clickable, with
     * media and icon views handed to the SDK separately.
     */
    public final void populateNativeAd(NativeAd nativeAd) {
        nativeAd.unregisterView();
        NativeAdLayout adView = (NativeAdLayout) findViewById(R.id.native_ad_container);
        LinearLayout adViewNative = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.native_ad_layout, adView, false);
        adView.addView(adViewNative);
        LinearLayout adChoicesContainer = adViewNative.findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(this, nativeAd, adView);
        // The choices container is cleared first, so only one options view is ever inside it.
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);
        AdIconView nativeAdIcon = adViewNative.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = adViewNative.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = adViewNative.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = adViewNative.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = adViewNative.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = adViewNative.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = adViewNative.findViewById(R.id.native_ad_call_to_action);
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        // INVISIBLE, not GONE, so the button keeps its space even when hidden.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        nativeAd.registerViewForInteraction(adViewNative, nativeAdMedia, nativeAdIcon, clickableViews);
    }

    /**
     * Builds a new native ad from the placement id in resources; its listener toggles
     * `banner_layout`, hidden on load and shown on error as a fallback.
     */
    public final void loadNativeAd() {
        this.nativeAd = new NativeAd(this, getResources().getString(R.string.fb_native));
        this.nativeAd.setAdListener(new NativeAdListener() {
            public void onMediaDownloaded(Ad ad) {
            }

            public void onLoggingImpression(Ad ad) {
            }

            public void onError(Ad ad, AdError adError) {
                findViewById(R.id.banner_layout).setVisibility(View.VISIBLE);
            }

            public void onAdLoaded(Ad ad) {
                findViewById(R.id.banner_layout).setVisibility(View.GONE);
                // The identity check ignores a callback from an older ad object, populating only
                // the one currently held in the field.
                if (nativeAd != null && nativeAd == ad) {
                    populateNativeAd(nativeAd);
                }
            }

            public void onAdClicked(Ad ad) {
            }
        });
        this.nativeAd.loadAd();
    }

    /**
     * Uses the application context; all listener methods are empty except dismissal, which drives
     * navigation.
     */
    public void loadInterstitialAd() {
        this.interstitialAd = new InterstitialAd(getApplicationContext(), getString(R.string.fb_Interstitial));
        this.interstitialAd.loadAd();
        this.interstitialAd.setAdListener(new InterstitialAdListener() {
            public void onLoggingImpression(Ad ad) {
            }

            public void onInterstitialDisplayed(Ad ad) {
            }

            public void onError(Ad ad, AdError adError) {
            }

            public void onAdLoaded(Ad ad) {
            }

            public void onAdClicked(Ad ad) {
            }

            public void onInterstitialDismissed(Ad ad) {
                // Reloading first lets the next button tap find a loaded ad; a `pendingAction`
                // other than 0 or 1 leads nowhere.
                interstitialAd.loadAd();
                if (pendingAction == 0) {
                    openImagePicker();
                } else if (pendingAction == 1) {
                    startActivity(new Intent(StartActivity.this, MyCreationActivity.class));
                }
            }
        });
    }

    /**
     * Fetches a JSON array where each element must carry `apps_name`, `app_icon` and `app_links`.
     * A missing key throws `JSONException`, which stops parsing and skips the refresh.
     */
    public final void fetchAdList() {
        JsonArrayRequest request = new JsonArrayRequest("http://api.example/api/apps/appsapi.php", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray json) {
                // Clearing first keeps a repeated fetch from duplicating entries.
                adItems.clear();
                Log.d("DD", json.toString());
                System.out.println("DDDD-" + json);
                try {
                    for (int i = 0; i < json.length(); i++) {
                        AdItem adItem = new AdItem();
                        JSONObject object = json.getJSONObject(i);
                        String name = object.getString("apps_name");
                        String icon = object.getString("app_icon");
                        String link = object.getString("app_links");
                        adItem.setIcon(icon);
                        adItem.setName(name);
                        adItem.setLink(link);
                        // Entries whose link contains this app's own package name are left out, so
                        // the app never lists itself.
                        if (!link.contains(getPackageName())) {
                            adItems.add(adItem);
                        }
                    }
                    adsAdapter.refresh();
                    adsRecyclerView.setAdapter(adsAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("DD", "Error: " + error.getMessage());
                VolleyLog.d("DD", "Error: " + error.getMessage());
            }
        });
        // The error listener only logs, leaving the list empty, so the next `onCreate` tries the
        // fetch again.
        AppController.getInstance().addToRequestQueue(request, requestTag);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled picks and other request codes are ignored.
        if (resultCode == RESULT_OK && requestCode == 9) {
            if (intent != null) {
                // Stored statically along with the decoded bitmap for the screens that follow.
                selectedImageUri = intent.getData();
                try {
                    // Decodes the full image into `BitmapHolder` before the erase screen starts;
                    // an `IOException` shows a toast and stays on this screen.
                    BitmapHolder.bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri);
                    // a newly picked picture is new work, not an "erase again" for the editor
                    PhotoEditActivity.editMode = 0;
                    startActivity(new Intent(this, EraseImageActivity.class));
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Image not loaded!!!", Toast.LENGTH_SHORT).show();
                }
            } else {
                // A result OK but with no intent is reported as nothing selected.
                Toast.makeText(this, "Not Selected!!!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        AppDialog.Builder builder = new AppDialog.Builder(this);
        builder.setTitle("Exit App ?");
        builder.setMessage("Are you sure?");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                finish();
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void onDestroy() {
        // Both ads are destroyed before `super.onDestroy()`; either may still be null if its
        // creation never ran.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
