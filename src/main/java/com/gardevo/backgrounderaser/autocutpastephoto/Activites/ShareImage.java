/*
 * Pages through the image paths held in the static MyCreationActivity.imagePaths, starting at the
 * "id" extra, and lets the user share or delete the page on screen. The pager adapter is built on
 * that same static list, so a delete removes the path from the list the adapter reads. Delete runs
 * through a confirmation dialog, which calls confirmDelete and then deleteImage. Share turns the
 * current path into a FileProvider content URI and opens a chooser.
 */
package com.gardevo.backgrounderaser.autocutpastephoto.Activites;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.AppDialog;
import com.BaseActivity;
import com.ImagePagerAdapter;
import com.gardevo.backgrounderaser.autocutpastephoto.R;

import java.io.File;
import java.util.ArrayList;

public class ShareImage extends BaseActivity {

    /**
     * Holds only the string form of startPosition, added once in onCreate.
     */
    public ArrayList<String> pageIndexes = new ArrayList<>();

    public ImagePagerAdapter imagePagerAdapter;

    public ViewPager imageViewPager;

    public LinearLayout deleteButton;
    public ImageView backButton;
    public LinearLayout shareButton;
    public int startPosition = 0;

    /**
     * Static forwarders that let the anonymous listeners reach the dialog and delete methods.
     */
    public static void onDeleteRequested(ShareImage shareImage, int position) {
        shareImage.showDeleteDialog(position);
    }

    public static void confirmDelete(ShareImage shareImage, int position) {
        shareImage.deleteImage(position);
    }

    /**
     * Deletes the file at position and, only when the delete succeeds, removes it from the shared
     * list and leaves the screen.
     */
    public final void deleteImage(int position) {
        if (MyCreationActivity.imagePaths != null) {
            if (MyCreationActivity.imagePaths.size() != 0) {
                // position comes from the pager, so it is expected to be within the list's bounds.
                File file = new File(MyCreationActivity.imagePaths.get(position));
                if (file.delete()) {
                    MyCreationActivity.imagePaths.remove(position);
                    // The pager is refreshed only when two or more paths remain; after any
                    // successful delete the screen then closes through onBackPressed. For example,
                    // deleting from three paths leaves two, so the adapter is notified before
                    // closing.
                    if (MyCreationActivity.imagePaths.size() != 0 && MyCreationActivity.imagePaths.size() != 1) {
                        imagePagerAdapter.notifyDataSetChanged();
                        imageViewPager.setCurrentItem(position + 1);
                    }
                    onBackPressed();
                }
                // let the media scanner know the gallery changed
                Intent intent;
                // The broadcast is sent whether or not the delete succeeded. From API 19 it scans
                // only the one file; older versions announce all of external storage as mounted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(Uri.fromFile(file));
                } else {
                    intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory()));
                }
                sendBroadcast(intent);
            }
        }
    }

    /**
     * Yes deletes the page at the position captured when the dialog opened, then notifies the
     * adapter even if the delete failed. No, or cancelling the dialog, deletes nothing.
     */
    public final void showDeleteDialog(final int position) {
        AppDialog.Builder builder = new AppDialog.Builder(this);
        builder.setTitle("Delete Image");
        builder.setMessage("Are you sure you want to delete this Image?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                ShareImage.confirmDelete(ShareImage.this, position);
                imagePagerAdapter.notifyDataSetChanged();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
            }
        });
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setCancelable(true);
        builder.show();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_share_image);
        // getExtras() must be non-null; a bundle without "id" gives position 0.
        int position = getIntent().getExtras().getInt("id");

        imageViewPager = (ViewPager) findViewById(R.id.viewpager);

        deleteButton = (LinearLayout) findViewById(R.id.delete_btn);

        shareButton = (LinearLayout) findViewById(R.id.share_btn);
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The page on screen when the button is tapped is the one offered for deletion.
                onDeleteRequested(ShareImage.this, imageViewPager.getCurrentItem());
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int currentItem = imageViewPager.getCurrentItem();
                // Reads the static list at the current page, so that list must still hold an entry
                // at this index.
                Uri uri = FileProvider.getUriForFile(ShareImage.this, ShareImage.this.getPackageName() + ".provider", new File(MyCreationActivity.imagePaths.get(currentItem)));
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                // the chosen app may read the content URI
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, "Share image using.."));
            }
        });

        // The adapter is given the static list itself, which deleteImage then shrinks.
        imagePagerAdapter = new ImagePagerAdapter(this, MyCreationActivity.imagePaths);
        imageViewPager.setAdapter(imagePagerAdapter);
        imageViewPager.setCurrentItem(position);
        pageIndexes.add(String.valueOf(startPosition));
        imageViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Re-selects the page that has just been selected.
                imageViewPager.setCurrentItem(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
    }
}
