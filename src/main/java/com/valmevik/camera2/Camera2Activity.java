package com.valmevik.camera2;

import android.app.Activity;
import android.os.Bundle;

import com.valmevik.wristband.R;

/**
 * An activity that uses a {@link Camera2BasicFragment} to control all operations associated with
 * capturing an image from a camera.
 **/
public class Camera2Activity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera2_activity);
        // The fragment is replaced on every create, including recreation after rotation, because
        // savedInstanceState is not checked.
        getFragmentManager().beginTransaction()
                .replace(R.id.container, Camera2BasicFragment.newInstance())
                .commit();
    }

}
