/*
 * Shows an onboarding screen with a three-page swipeable image pager and two buttons that open
 * sign-up or login. onCreate hides the action bar, wires the buttons and the page listener, and
 * hands this activity to the application singleton, then builds the pager through initData,
 * resetAdapter and setDotIndicator. Each page change swaps the caption below the images. Every
 * navigation goes through openActivity: the buttons stack a page over this screen, while the
 * public showMain and showWelcome start MainActivity or WelcomePage in a new task that replaces
 * the back stack.
 */
package com.eltara.app.activities.UserOnboarding;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.eltara.app.GTA;
import com.eltara.app.EltaRaApp;
import com.eltara.app.R;
import com.eltara.app.activities.MainActivity;
import com.eltara.app.widgets.imagepager.ImagePager;
import com.eltara.app.widgets.imagepager.adapter.SimpleImagePagerAdapter;
import com.eltara.app.widgets.imagepager.animation.DepthPageTransformer;
import com.eltara.app.widgets.imagepager.view.indicator.DotIndicator;

import java.util.ArrayList;

public class LandingScreen extends AppCompatActivity
{
    private ImagePager mImagePager = null;
    private SimpleImagePagerAdapter mAdapter = null;
    private TextView mDescription = null;
    private Button mCreateAccount = null;
    private Button mLoadAccount = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landingscreen);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.hide();
        }
        // Registered before the pager is built, so the singleton can reach showMain or showWelcome
        // on this instance.
        EltaRaApp.getInstance().setLandingScreen(this);
        mDescription = findViewById(R.id.landingDescription);
        mCreateAccount = findViewById(R.id.newAccountButton);
        mCreateAccount.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // false keeps this screen under the sign-up page, so Back returns here; the login
                // button below does the same.
                openActivity(SignUpPage.class, false);
            }
        });
        mLoadAccount = findViewById(R.id.oldAccountButton);
        mLoadAccount.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                openActivity(LoginPage.class, false);
            }
        });
        mImagePager =  findViewById(R.id.image_pager);
        mImagePager.setOnImageChangeListener(new ImagePager.OnImageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position)
            {
                // Positions match the order in which resetAdapter adds the images (0 to 2); any
                // other position leaves the current caption unchanged.
                if(position==0)
                {
                    mDescription.setText(R.string.landing_page_one);
                }
                else if(position==1)
                {
                    mDescription.setText(R.string.landing_page_two);
                }
                else if(position==2)
                {
                    mDescription.setText(R.string.landing_page_three);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // An empty listener, so a tap on an image does nothing.
        mImagePager.setOnPageClickListener(new ImagePager.OnPageClickListener()
        {
            @Override
            public void onPageClick()
            {
            }
        });

        initData();
        mImagePager.setPageTransformer(true, new DepthPageTransformer());
    }
    public void showMain()
    {
        openActivity(MainActivity.class, true);
    }
    public void showWelcome()
    {
        openActivity(WelcomePage.class, true);
    }

    /**
     * cls is a raw Class, so any activity class is accepted without a type check.
     */
    private void openActivity(Class cls, boolean replacePages)
    {
        Intent intent = new Intent(this, cls);
        if(replacePages)
        {
            // CLEAR_TASK only works together with NEW_TASK; with both, the current task, this
            // screen included, is cleared before the target starts, and Back from it leaves the
            // app.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        startActivity(intent);
    }
    private void initData()
    {
        resetAdapter(); // 초기화
    }
    private void resetAdapter()
    {
        // Every call builds a new adapter and replaces the pager's old one, so repeated calls do
        // not add more pages.
        mAdapter = new SimpleImagePagerAdapter(this);
        mAdapter.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ArrayList<SimpleImagePagerAdapter.Image> images = new ArrayList<SimpleImagePagerAdapter.Image>();
        // Each image gets its own Image object; reusing one object would make every page share the
        // last drawable set.
        SimpleImagePagerAdapter.Image image = new SimpleImagePagerAdapter.Image();
        image.setImageDrawable(GTA.scaleResource(this, R.drawable.eltara_1));
        images.add(image);
        image = new SimpleImagePagerAdapter.Image();
        image.setImageDrawable(GTA.scaleResource(this, R.drawable.eltara_6));
        images.add(image);
        image = new SimpleImagePagerAdapter.Image();
        image.setImageDrawable(GTA.scaleResource(this, R.drawable.eltara_7));
        images.add(image);
        mAdapter.setImages(images);
        // ViewPager에 Simple adapter 세팅
        mImagePager.setAdapter(mAdapter);
        // Dot indicator
        setDotIndicator();
        // A zero margin places the dot indicator flush against the pager's edge.
        mImagePager.setIndicatorMargin(0);
    }

    private void setDotIndicator()
    {
        DotIndicator indicator = new DotIndicator(this);
        indicator.setSelectedImageResource(R.drawable.ic_selected);
        indicator.setUnselectedImageResource(R.drawable.ic_unselected);
        // The transparent background lets the dots sit over the images without a visible strip
        // behind them.
        indicator.setBackgroundColor(getResources().getColor(R.color.transparent));
        mImagePager.setIndicator(indicator);
    }
}
