/*
 * A full-screen picker that shows all device images in a grid and returns the chosen file paths to
 * the caller. jumpToMeenoPhotoForResult starts it with a selection limit, and onCreate reads that
 * limit and builds the grid. The adapter sets the selected flag on the same list instance this
 * activity holds, and the confirm button later scans that list.
 */
package com.ixdalio.clinic.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.ixdalio.clinic.R;
import com.ixdalio.clinic.jsmodel.MNBaseActivity;

import java.util.ArrayList;

public class MeenoPhotoActivity extends MNBaseActivity implements View.OnClickListener {
  private RelativeLayout meeno_photo_back_container;
  private Button meeno_photo_confirm;
  private GridView meeno_photo_gv;
  private MeenoPhotoAdapter adapter;
  private ArrayList<MeenoPhotoEntity> listForPhotos = new ArrayList<>();
  private int maxNumber;

  public static void jumpToMeenoPhotoForResult(Activity sActivity, int maxNumber, int requestCode) {
    Intent intent = new Intent(sActivity, MeenoPhotoActivity.class);
    intent.putExtra("maxNumber", maxNumber);
    sActivity.startActivityForResult(intent, requestCode);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStatusBarBackgroundColor();
    setContentView(R.layout.activity_meeno_photo);
    // Nine is used when the caller passed no limit.
    maxNumber = getIntent().getIntExtra("maxNumber", 9);
    initView();
  }

  private void initView() {
    meeno_photo_back_container = (RelativeLayout) findViewById(R.id.meeno_photo_back_container);
    meeno_photo_back_container.setOnClickListener(this);
    meeno_photo_confirm = (Button) findViewById(R.id.meeno_photo_confirm);
    meeno_photo_confirm.setOnClickListener(this);
    meeno_photo_gv = (GridView) findViewById(R.id.meeno_photo_gv);
    adapter = new MeenoPhotoAdapter(MeenoPhotoActivity.this, listForPhotos, meeno_photo_confirm, maxNumber);
    meeno_photo_gv.setAdapter(adapter);
    initPhotoData();
  }

  private void initPhotoData() {
    // The list is refilled in place rather than replaced because the adapter keeps a reference to
    // this exact instance.
    listForPhotos.clear();
    listForPhotos.addAll(AlbumHelper.getAllPhotos(MeenoPhotoActivity.this));
    adapter.notifyDataSetChanged();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.meeno_photo_back_container:
        // Finishing without setResult leaves the caller with RESULT_CANCELED.
        finish();
        break;
      case R.id.meeno_photo_confirm:
        // Selected paths are collected in grid order and returned under the pics key as an
        // ArrayList of strings. If nothing is selected, an empty list is still returned with
        // RESULT_OK.
        ArrayList<String> listForSelectedPhotos = new ArrayList<>();
        for (int i = 0; i < listForPhotos.size(); i++) {
          if (listForPhotos.get(i).isSelected()) {
            listForSelectedPhotos.add(listForPhotos.get(i).getImagePath());
          }
        }
        Intent intent = new Intent();
        intent.putExtra("pics", listForSelectedPhotos);
        setResult(RESULT_OK, intent);
        finish();
        break;
    }
  }
}
