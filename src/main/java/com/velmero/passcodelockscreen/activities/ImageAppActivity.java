/*
 * Shows the bundled wallpapers in a swipeable pager and saves the one on screen as the wallpaper.
 * linkImage follows the selected page: it is set to the first item after loading and then updated
 * by the page listener. The button writes it to MY_PREFS with source "assets" and closes the
 * screen.
 */
package com.velmero.passcodelockscreen.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.velmero.passcodelockscreen.R;
import com.velmero.passcodelockscreen.adapter.ItemPagerAdapter;
import com.velmero.passcodelockscreen.utils.AssetsLoader;
import com.velmero.passcodelockscreen.views.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class ImageAppActivity extends FragmentActivity {

    private Button btnSetWallpaper;
    private ViewPager mViewPager;
    private LoadingDialog loadingDialog;
    /**
     * Asset file name of the page on screen; it stays empty if no items were loaded.
     */
    private String linkImage = "";
    private List<String> items = new ArrayList<String>();
    private int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_app);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        btnSetWallpaper = (Button) findViewById(R.id.btn_setwallpaper);
        loadingDialog = new LoadingDialog(this, R.drawable.ellipsis);
        loadingDialog.setCancelable(false);
        loadData();
        // get(0) throws on an empty list; the catch leaves linkImage empty so the screen still
        // opens.
        try {
            linkImage = items.get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        btnSetWallpaper.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                doSetWallpaper();
            }
        });


    }

    @Override
    protected void onPause() {
        // Dismisses the loading dialog whenever the screen leaves the foreground, including after
        // doSetWallpaper finishes.
        loadingDialog.dismiss();
        super.onPause();
    }

    private void loadData() {
        AssetsLoader.getInstance(this).getListWallpaper(items);
        ItemPagerAdapter adapterPager = new ItemPagerAdapter(this, items);
        mViewPager.setAdapter(adapterPager);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // This position is the listener's parameter, not the field, which stays 0.
                linkImage = items.get(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        mViewPager.setCurrentItem(position);

    }

    private void doSetWallpaper() {
        SharedPreferences myPreferences = this.getSharedPreferences("MY_PREFS", MODE_PRIVATE);
        SharedPreferences.Editor editor = myPreferences.edit();
        // Stored as a path under the assets' wallpaper folder with source "assets"; gallery picks
        // in MainPreferenceActivity instead store a bare file name with source "personal".
        editor.putString("wallpaper", "wallpaper/" + linkImage);
        editor.putString("wallpaper_src", "assets");
        // commit writes synchronously, so the value is saved before finish.
        editor.commit();
        Toast.makeText(this, R.string.toast_success_change_wallpaper, Toast.LENGTH_SHORT).show();
        finish();
    }

}
