/*
 * Shows one contract's sensor pictures as a slideshow that advances by itself. onCreate reads the
 * trigger, contract code and contract name from the intent extras. onResume then either reuses the
 * pictures cached in AccountParameters or starts a request; the request's listener callbacks cache
 * the returned sets and display the first one. showPictures keeps the Base64 strings in
 * encodedPictures, which ImageSlideAdapter decodes one page at a time, and starts a Timer whose
 * task moves the pager on the UI thread. pendingRequest is non-null only while a request is in
 * flight, so onResume never starts a second one.
 */
package com.taltatix.eclients.activities;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.taltatix.eclients.R;
import com.taltatix.eclients.adapter.InfinitePagerAdapter;
import com.taltatix.eclients.adapter.InfiniteViewPager;
import com.taltatix.eclients.helpers.DialogUtil;
import com.taltatix.eclients.helpers.ResourceHelper;
import com.taltatix.eclients.interfaces.BaseActivity;
import com.taltatix.eclients.model.AccountParameters;
import com.taltatix.eclients.model.parser.BaseResponse;
import com.taltatix.eclients.model.parser.Picture;
import com.taltatix.eclients.model.parser.PictureSet;
import com.taltatix.eclients.model.parser.PicturesSetResponse;
import com.taltatix.eclients.model.parser.Request;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

public class IrImageActivity extends BaseActivity implements Request.RequestListener {
    public static final String PROPERTY_DECLENCHEMENT = "declenchement";
    public static final String PROPERTY_CODE_CONTRACT = "codeContract";
    public static final String PROPERTY_NAME_CONTRACT = "contractName";
    String trigger;
    String contractCode;
    ArrayList<String> encodedPictures;
    /**
     * Interval in seconds, used both for the automatic start and when the control button restarts
     * the slideshow.
     */
    private static int slideIntervalSeconds = 5;
    /**
     * Set by loadSensorsPictures and cleared by both listener callbacks; onDestroy notifies it if
     * it is still set.
     */
    Request pendingRequest;
    private InfiniteViewPager pager;
    @BindView(R.id.tv_image_detail)
    TextView imageDetails;
    @BindView(R.id.tv_contract_name)
    TextView contractName;
    @BindView(R.id.btn_control)
    ImageButton btnControl;
    private PagerAdapter pagerAdapter;
    private Timer slideTimer;
    /**
     * Decides whether the next button click cancels or restarts the slideshow, and stays in step
     * with the button's pause or play icon.
     */
    private boolean slideshowRunning = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ir_image_activity);
        ButterKnife.bind(this);
        ResourceHelper.setToolbar(this, getString(R.string.layout_irimage_toolbar_title));
        // The trigger serves both as a key for the picture lookup and as the detail text shown at
        // the top of the screen.
        trigger = getIntent().getExtras().getString(PROPERTY_DECLENCHEMENT);
        contractCode = getIntent().getExtras().getString(PROPERTY_CODE_CONTRACT);
        pager = findViewById(R.id.pager);
        imageDetails.setText(trigger);
        contractName.setText(getIntent().getExtras().getString(PROPERTY_NAME_CONTRACT));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked first, so an expired session closes the screen without sending any request.
        if (AccountParameters.getInstance().shouldDisconnect()) {
            finish();
            return;
        }
        // A request already in flight will deliver its result through requestDidFinish or
        // requestDidFail, so nothing is loaded or shown twice.
        if (pendingRequest != null) {
            return;
        }
        // Cached pictures are reused only when more than one is present; an absent entry, or one
        // holding zero or one picture, triggers a fresh request.
        if (AccountParameters.getInstance().getSensorsPictures(contractCode, trigger) != null &&
                AccountParameters.getInstance().getSensorsPictures(contractCode, trigger).picturesNumber() > 1) {
            showPictures(AccountParameters.getInstance().getSensorsPictures(contractCode, trigger).picturesList());
        } else {
            loadSensorsPictures(trigger, contractCode);
        }
    }

    @Override
    public void onUserInteraction() {
        // Every touch either closes the screen once the session should end or refreshes the
        // last-connection time.
        if (AccountParameters.getInstance().shouldDisconnect()) {
            finish();
        } else {
            AccountParameters.getInstance().updateLastCnx();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops further RemindTask ticks from driving the pager after the
        // activity is gone.
        if (slideTimer != null) {
            slideTimer.cancel();
        }
        if (pendingRequest != null) {
            pendingRequest.activityDestroyed();
        }
        super.onDestroy();
    }

    private void loadSensorsPictures(String trigger, String contractCode) {
        // The activity serves as both context and RequestListener, so the result comes back
        // through requestDidFinish or requestDidFail.
        pendingRequest = getSystemApi().getSensorsPicturesByDate(contractCode, trigger, 0, AccountParameters.getInstance(), this, this);
        pendingRequest.execute(null, null, null);
    }

    private void showPictures(ArrayList<Picture> pictures) {
        // Slide order follows Picture's natural ordering, because the list is sorted in place
        // before its strings are copied.
        Collections.sort(pictures);
        encodedPictures = new ArrayList<>();
        for (Picture picture : pictures) {
            encodedPictures.add(picture.picture());
        }
        // The infinite wrapper is built and attached only when at least one picture exists.
        if (encodedPictures.size() > 0) {
            pagerAdapter = new InfinitePagerAdapter(new ImageSlideAdapter(this));
            pager.setAdapter(pagerAdapter);
        }

        // Toggles the slideshow: a running show is cancelled, and a stopped one restarts with the
        // same interval.
        btnControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (slideshowRunning)
                    cancelSlideshow();
                else
                    startSlideShow(slideIntervalSeconds);
            }
        });

        // Display starts the slideshow at once; startSlideShow cancels any earlier timer, so
        // showing pictures again does not stack timers.
        startSlideShow(slideIntervalSeconds);
    }

    @Override
    public void requestDidFail(Exception error, String requestName, String controllerName) {
        // Clearing the field lets a later onResume try loading again.
        pendingRequest = null;
        DialogUtil.showDefaultSystemErrorMessage(this, error);
    }

    @Override
    public void requestDidFinish(BaseResponse response, String requestName, String controllerName) {
        pendingRequest = null;
        // On success every returned set is cached under the contract code, but only the first set
        // is displayed; a null or empty list shows nothing and raises no message.
        if (response.isSuccess()) {
            ArrayList<PictureSet> pictures = ((PicturesSetResponse) response).getPictureSets();
            if (pictures != null && pictures.size() > 0) {
                AccountParameters.getInstance().setSensorsPictures(contractCode, pictures);
                showPictures(pictures.get(0).picturesList());
            }
        } else {
            DialogUtil.showRequestErrorMessage(this, requestName, controllerName, response.getErrorCode());
        }
    }

    /**
     * Creates one page per entry in encodedPictures, reading the activity's list on each call, so
     * that list must be filled before the adapter is attached.
     */
    public class ImageSlideAdapter extends PagerAdapter {

        private Context context;

        public ImageSlideAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return encodedPictures.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The key object for each page is the inflated layout itself, as returned by
            // instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The layout is inflated without attaching it to the container, because addView below
            // adds it explicitly.
            ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.sensor_image_layout_page, container, false);
            ImageView imageView = (ImageView) layout.findViewById(R.id.imageView);
            // Each page decodes its Base64 string only when it is created, and Glide loads the
            // bytes as a bitmap.
            Glide.with(context)
                    .asBitmap()
                    .load(Base64.decode(encodedPictures.get(position), Base64.DEFAULT))
                    .into(imageView);
            container.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same layout that instantiateItem added for this position.
            container.removeView((View) object);
        }
    }

    public void startSlideShow(int intervalSecond) {
        // Stop any slideshow still running so timers do not pile up
        if (slideTimer != null) {
            slideTimer.cancel();
        }
        // A fresh Timer is needed each time, because a cancelled java.util.Timer cannot schedule
        // further tasks.
        slideTimer = new Timer();
        // Timer takes delay and period in milliseconds: with 5 the first tick comes after 5000 ms,
        // then one every 5000 ms.
        slideTimer.scheduleAtFixedRate(new RemindTask(), intervalSecond * 1000, intervalSecond * 1000);
        // The pause icon and the running flag tell the button that its next click should cancel.
        btnControl.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_image_control_pause));
        slideshowRunning = true;
    }

    public void cancelSlideshow() {
        // The button reaches this only while slideshowRunning is true, which happens only after
        // startSlideShow has created slideTimer.
        slideTimer.cancel();
        btnControl.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_image_control_play));
        slideshowRunning = false;
    }

    class RemindTask extends TimerTask {

        @Override
        public void run() {
            // As the TimerTask run on a separate thread from UI thread we have
            // to call runOnUiThread to do work on UI thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    // Each tick advances one page from the pager's real current item, with
                    // animation.
                    pager.setRealCurrentItem(pager.getRealCurrentItem() + 1, true);
                }
            });
        }
    }
}
