/*
 * Shows one live match passed in as the Serializable extra "entity". It displays the title, stage,
 * team names and logos, a score and status line, an optional introduction and a list of streamers.
 * initView binds the views and initData fills them, so initData depends on initView having run
 * first. Each streamer row is inflated from live_detail_item and carries its AnchorsData as the
 * view tag. Tapping a row opens the streamer's address in another app or in WebActivity. The back
 * arrow and its label both close the screen.
 */
package com.elvatia.app.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.apple.images.AppImageOptions;
import com.apple.utils.StringUtils;
import com.elvatia.app.R;
import com.elvatia.app.common.ImageLoadImpl;
import com.elvatia.app.data.LiveEntity;
import com.elvatia.app.view.CircleImageView;

public class LiveDetail extends EsBaseActivity
{
    RelativeLayout headLay;
    
    /**
     * Null when the extra is missing; in that case initData leaves every view as inflated.
     */
    LiveEntity.LiveData    mLiveEntity;
    
    ImageView   left_btn;
    
    TextView    txt_left,title_tv,txt_result,txt_score,txt_home,txt_intro,match_stage;
    
    private LinearLayout text_intro_layout;
    
    Context     mContext;
    
    ImageView   logo_home, logo_away;
    
    TextView    txt_away;
    
    LinearLayout lay_anchor;
    
    @Override
    protected void initView(Bundle savedInstanceState)
    {
        mContext = this;
        
        setContentView(R.layout.live_detail_layout);
        
        headLay = (RelativeLayout)findViewById(R.id.lay_head);
        title_tv = (TextView)findViewById(R.id.title_tv);
        txt_left = (TextView)findViewById(R.id.txt_left);
        
        txt_result = (TextView)findViewById(R.id.txt_result);
        txt_score = (TextView)findViewById(R.id.txt_score);
        txt_home = (TextView)findViewById(R.id.txt_home);
        txt_away = (TextView)findViewById(R.id.txt_away);
        
        text_intro_layout=(LinearLayout) findViewById(R.id.live_introduction_layout);
        
        txt_intro = (TextView)findViewById(R.id.txt_intro);
        match_stage = (TextView)findViewById(R.id.match_stage_text);
        
        left_btn = (ImageView)findViewById(R.id.left_btn);
        lay_anchor = (LinearLayout)findViewById(R.id.lay_anchor);
        
        logo_away = (ImageView)findViewById(R.id.logo_away);
        logo_home = (ImageView)findViewById(R.id.logo_home);
        
    }
    
    @Override
    protected void initLisitener()
    {
        setOnClickListener(R.id.left_btn);
        setOnClickListener(R.id.txt_left);
    }
    
    @Override
    protected void initData(Bundle savedInstanceState)
    {
        // The cast requires the sender to have stored a LiveEntity.LiveData; any other
        // Serializable under "entity" throws ClassCastException.
        mLiveEntity = (LiveEntity.LiveData)this.getIntent().getSerializableExtra("entity");
        if (mLiveEntity != null)
        {
            title_tv.setText(mLiveEntity.title);
            txt_left.setText(R.string.main_home_page);
            left_btn.setBackgroundResource(R.mipmap.topbar_back);
            match_stage.setText(mLiveEntity.stagebo);
            // Prefixing the empty string turns any field type into text, so the CharSequence
            // overload of setText is always the one called.
            txt_home.setText(""+mLiveEntity.hometxt);
            txt_away.setText(""+mLiveEntity.awaytxt);
            
           
            // An empty introduction hides its whole layout instead of leaving a blank text line.
            if(StringUtils.isEmpty(mLiveEntity.introduction)){
            	text_intro_layout.setVisibility(View.GONE);
            }else{
            	 txt_intro.setText(""+mLiveEntity.introduction);
            }
            
            // Status picks the score and result text. Status 1 shows the score with LIVE, 3 shows
            // "- : -" with the delay string, and any other value shows "- : -" with startTime. For
            // example, status 1 with an empty score gives "- : -" and LIVE.
            if (mLiveEntity.status == 1)
            {
                if (StringUtils.isEmpty(mLiveEntity.score))
                {
                    txt_score.setText("- : -");
                }
                else
                {
                    txt_score.setText(""+mLiveEntity.score);
                }
                
                txt_result.setText("LIVE");
            }
            else if(mLiveEntity.status == 3){
            	txt_score.setText("- : -");
            	txt_result.setText(""+mContext.getResources().getString(R.string.delay));
            }
            else
            {
                txt_score.setText("- : -");
            	
                txt_result.setText(""+mLiveEntity.startTime);
            }
            
            
            // Both team logos show default_team until the image has loaded.
            ImageLoadImpl.getInstance(getApplicationContext()).displayImage(mLiveEntity.awaylogo, logo_away,
                    new AppImageOptions().showImageOnLoading(R.mipmap.default_team));
            
            ImageLoadImpl.getInstance(getApplicationContext()).displayImage(mLiveEntity.homelogo, logo_home,
                    new AppImageOptions().showImageOnLoading(R.mipmap.default_team));
            
            // With no streamers, one padded white TextView at full width and wrapped height takes
            // the place of the list.
            if(mLiveEntity.list.size()==0){
            	TextView textView = new TextView(mContext);
            	textView.setText("暂无主播");
            	textView.setPadding(40, 40, 40, 40);
            	textView.setTextColor(getResources().getColor(R.color.live_anchor));
            	textView.setBackgroundColor(Color.WHITE);
            	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
    					LinearLayout.LayoutParams.MATCH_PARENT,
    					LinearLayout.LayoutParams.WRAP_CONTENT);
            	lay_anchor.addView(textView, params );
            }else{
            	// One inflated row per streamer, appended to lay_anchor in list order.
            	for(int i=0;i<mLiveEntity.list.size();i++)
                {
                    
                    View v = (View)getLayoutInflater().inflate(R.layout.live_detail_item, null);
                    
                    CircleImageView anchorlogo = (CircleImageView)v.findViewById(R.id.anchor_logo);
                    
                    TextView anchor_name = (TextView)v.findViewById(R.id.anchor_name);
                    
                    ImageView anchor_platform = (ImageView)v.findViewById(R.id.anchor_platform);
                    
                    View line_view = (View)v.findViewById(R.id.line_view);
                    
                    anchor_name.setText(""+mLiveEntity.list.get(i).name);
                    
                    
                    
                    // The avatar falls back to avatar_default while loading; the platform logo has
                    // no placeholder.
                    ImageLoadImpl.getInstance(getApplicationContext()).displayImage(mLiveEntity.list.get(i).avatar, anchorlogo,
                            new AppImageOptions().showImageOnLoading(R.mipmap.avatar_default));
                    
                    ImageLoadImpl.getInstance(getApplicationContext()).displayImage(mLiveEntity.list.get(i).platformLogo, anchor_platform,
                            new AppImageOptions());
                    
                    // The divider is hidden only under the last row: with three streamers, rows 0
                    // and 1 keep it and row 2 hides it.
                    line_view.setVisibility(i==mLiveEntity.list.size()-1?View.GONE:View.VISIBLE);
                    
                    v.setOnClickListener(new View.OnClickListener()
                    {
                        
                        @Override
                        public void onClick(View v)
                        {
                            // The parameter shadows the outer v, but both refer to the same row,
                            // so getTag returns the AnchorsData attached below.
                            LiveEntity.AnchorsData entity = (LiveEntity.AnchorsData)v.getTag();
                            
                            if(entity !=null ){
                                // ifAppJump sends appAddress as an ACTION_VIEW intent to whatever
                                // app claims that URI. When no app does, the exception is only
                                // printed and nothing opens.
                                if(entity.ifAppJump){
                                    Uri uri = Uri.parse(entity.appAddress);
                                    
                                    Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                                    
                                    try {
                                        startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                }else{
                                    // Otherwise the address loads in WebActivity, with the match
                                    // title reused as the page title.
                                    Intent intent = new Intent(getApplicationContext(), WebActivity.class);
                                    
                                    intent.putExtra("path", entity.appAddress);
                                    
                                    intent.putExtra("title", title_tv.getText().toString());
                                    
                                    startActivity(intent);
                                }
                            }
                            
                            
                        }
                    });
                    
                    // The tag is set after the listener is attached but before the row is added to
                    // the screen, so no click can reach the listener without it.
                    v.setTag(mLiveEntity.list.get(i));
                    
                    lay_anchor.addView(v);
                    
                }
            }
            
            
        }
        
    }
    
    @Override
    public void onSuccess(String content, Object result, String reqType)
    {
        // Adds nothing to the base handling.
        super.onSuccess(content, result, reqType);
    }
    
    @Override
    public void treatClickEvent(View v)
    {
        // The base class receives the id first; then either header control ends the activity
        // through AppFinish.
        super.treatClickEvent(v.getId());
        switch (v.getId())
        {
            case R.id.left_btn:
            case R.id.txt_left:
               this.AppFinish();
                break;
            
            default:
                break;
        }
    }
    
    @Override
    protected void initStyle()
    {
        // Only the header background colour is styled on this screen.
        headLay.setBackgroundColor(getResources().getColor(R.color.live_head_bc));
    }
    
}
