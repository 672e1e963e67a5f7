/*
 * Lets the user pick a game from a gallery built from the application's keys list and games map.
 * The chosen game's slug is then saved as "app_type" in shared preferences, and the app moves on
 * to MainActivity. A gallery position indexes mApp.keys, and that key looks the game up in
 * mApp.games, so the adapter from initData and the lookup in treatClickEvent read the same two
 * collections. EsBaseActivity.initParameter later sends this saved slug as the "game" parameter
 * with every request.
 */
package com.elvatia.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.apple.utils.MySharedPreferencesMgr;
import com.elvatia.app.Adapter.GalleryAdapter;
import com.elvatia.app.R;
import com.elvatia.app.view.MyGallery;

public class ChoiceGameActivity extends EsBaseActivity {
	private Context mContext;
	private MyGallery gallery;
	@Override
	protected void initView(Bundle savedInstanceState) {
		setContentView(R.layout.choice_game_layout);
		this.mContext = this;
		gallery = (MyGallery) findViewById(R.id.cover_flow);
	}

	@Override
	protected void initLisitener() {
		setOnClickListener(R.id.choice_game_btn);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Log.i("HU", "onItemSelected====arg2=" + position);
				// only the selected item shows its caption
				for (int i = 0; i < parent.getChildCount(); i++) {
					TextView text = (TextView) parent.getChildAt(i)
							.findViewById(R.id.choice_game_item_text);
					if (parent.getChildAt(i) != view)
						text.setVisibility(View.INVISIBLE);
					else
						text.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	@Override
	public void treatClickEvent(int id) {
		super.treatClickEvent(id);
		switch (id) {
		case R.id.choice_game_btn:
			// The selected gallery position is used directly as an index into mApp.keys.
			String key = mApp.keys.get(gallery.getSelectedItemPosition());
			String gameType = mApp.games.get(key).slug;
			// Later requests read this value in EsBaseActivity.initParameter and send it as
			// "game".
			MySharedPreferencesMgr.setString("app_type",gameType);
			Intent i = new Intent(mContext, MainActivity.class);
			startActivity(i);
			// Finishing removes this picker from the back stack, so Back from MainActivity does
			// not return here.
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		gallery.setAdapter(new GalleryAdapter(mContext, mApp.keys, mApp.games));
	}

	@Override
	protected void initStyle() {
	}

}
