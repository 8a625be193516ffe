package com.eltara.app.activities.ConsumerActivities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.eltara.app.R;
import com.eltara.app.fragments.MarketFragment;

// This class hosts the inspiration page (MarketFragment).
public class InspirationActivity extends AppCompatActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inspiration);

		// A recreated activity gets its fragment back from the saved state.
		if (savedInstanceState == null)
		{
			getSupportFragmentManager().beginTransaction()
					.add(R.id.inspirationContainer, MarketFragment.newInstance("", ""))
					.commit();
		}
	}
}
