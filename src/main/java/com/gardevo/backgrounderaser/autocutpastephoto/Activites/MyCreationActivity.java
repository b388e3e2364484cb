package com.gardevo.backgrounderaser.autocutpastephoto.Activites;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.AppConstants;
import com.BaseActivity;
import com.gardevo.backgrounderaser.autocutpastephoto.R;
import com.theophrast.ui.widget.SquareImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * My Album: a grid of the images saved in the app's folder. A tap opens ShareImage at that
 * position.
 */
public class MyCreationActivity extends BaseActivity {
    /**
     * Static and shared with ShareImage, which pages through it and deletes from it; refilled in
     * place whenever this screen shows.
     */
    public static ArrayList<String> imagePaths = new ArrayList<>();
    public GridView gridView;
    public BaseAdapter gridAdapter;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_my_creation);
        gridView = (GridView) findViewById(R.id.grid);
        gridAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return imagePaths.size();
            }

            @Override
            public Object getItem(int position) {
                return imagePaths.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView image = convertView != null ? (ImageView) convertView : new SquareImageView(MyCreationActivity.this, null);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 4;
                image.setImageBitmap(BitmapFactory.decodeFile(imagePaths.get(position), options));
                return image;
            }
        };
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(MyCreationActivity.this, ShareImage.class);
                intent.putExtra("id", position);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        imagePaths.clear();
        File[] files = new File(Environment.getExternalStorageDirectory(), AppConstants.FOLDER_NAME).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.isFile()) {
                    imagePaths.add(file.getAbsolutePath());
                }
            }
        }
        gridAdapter.notifyDataSetChanged();
    }
}
