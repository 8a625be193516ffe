package com.eltara.app.activities;

import android.content.Intent;
import android.widget.TextView;

import com.eltara.app.EltaRaTestCase;
import com.eltara.app.R;
import com.eltara.app.activities.UserOnboarding.LoginPage;
import com.eltara.app.activities.UserOnboarding.SignUpPage;
import com.eltara.app.widgets.imagepager.ImagePager;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class OnboardingTest extends EltaRaTestCase {
    @Test
    public void launcherSignedOutShowsLandingPager() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImagePager pager = main.findViewById(R.id.image_pager);
        TextView description = main.findViewById(R.id.landingDescription);
        String[] texts = {main.getString(R.string.landing_page_one), main.getString(R.string.landing_page_two),
            main.getString(R.string.landing_page_three)};
        for (int page = 2; page >= 0; page--) {
            pager.moveToImage(page);
            idle();
            assertEquals(page, pager.getCurrentImagePosition());
            assertEquals(texts[page], description.getText().toString());
        }

        main.findViewById(R.id.newAccountButton).performClick();
        assertEquals(SignUpPage.class.getName(), nextStarted(main).getComponent().getClassName());
        main.findViewById(R.id.oldAccountButton).performClick();
        Intent login = nextStarted(main);
        assertEquals(LoginPage.class.getName(), login.getComponent().getClassName());
    }
}
