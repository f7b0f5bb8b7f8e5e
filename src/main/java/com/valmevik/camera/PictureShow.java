/*
 * Shows the JPEGs in the external-storage picture folder as a grid and hands a tapped picture to
 * an installed viewer. The adapter takes its file list from PictureShowUtils once, when the
 * activity is created, so pictures saved later appear only after the activity is created again.
 * Each grid item is a file Uri, which the click handler passes on unchanged as the intent data.
 */
package com.valmevik.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.valmevik.wristband.R;

public class PictureShow extends Activity {
    GridView mPictureSlideView;
    ImageButton mButtonBack;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picture_show);
        mPictureSlideView = (GridView) findViewById(R.id.grid);
        mPictureSlideView.setAdapter(new ImageAdpater(this));
        mPictureSlideView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                try {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setDataAndType(
                            (Uri) mPictureSlideView.getItemAtPosition(position),
                            "image/*");
                    startActivity(intent);
                }catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        mButtonBack = (ImageButton)findViewById(R.id.pic_back);
        mButtonBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PictureShow.this.finish();
            }
        });

    }

    /**
     * Bridges PictureShowUtils to the GridView. The count and the items come straight from it, and
     * every item id is 0.
     */
    public class ImageAdpater extends BaseAdapter {

        Context mContext;
        PictureShowUtils mPictureShowUtils;

        public ImageAdpater(Context c) {
            mContext = c;
            mPictureShowUtils = new PictureShowUtils();
        }

        @Override
        public int getCount() {
            return mPictureShowUtils.getCount();
        }

        @Override
        public Object getItem(int position) {
            return this.mPictureShowUtils.getUriAt(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView picturesView;
            // Reuses the recycled ImageView when the grid offers one, so scrolling does not build
            // a new view per cell. setImageURI still decodes the picture from its Uri on every
            // call.
            if (convertView == null) {
                picturesView = new ImageView(mContext);
            } else {
                picturesView = (ImageView) convertView;
            }
            picturesView.setImageURI(this.mPictureShowUtils.getUriAt(position));
            return picturesView;
        }

    }
}
