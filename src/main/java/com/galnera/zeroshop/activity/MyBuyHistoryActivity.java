/*
 * Shows the user's purchase records in two tabs, each filled from the "/user/myzglist" endpoint
 * with a different "type" value: "sale" for the first tab and "opened" for the second. initData
 * builds an adapter over each tab's own list and requests the first page of both. Clicking a tab
 * swaps which adapter the single ListView shows. Pull gestures on the shared PullToRefreshView set
 * pull_action and the page counter of the tab held in type, then call that tab's loader. Each
 * response handler reads pull_action to decide whether to replace or append rows and, when
 * appending, whether to roll the page back.
 */
package com.galnera.zeroshop.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.adapter.MyBuyShopAdapter;
import com.galnera.zeroshop.adapter.MyBuyShopTwoAdapter;
import com.galnera.zeroshop.base.BaseActivity;
import com.galnera.zeroshop.model.MyBuyShopEntity;
import com.galnera.zeroshop.utils.MessageUtils;
import com.galnera.zeroshop.utils.ViewUtils;
import com.galnera.zeroshop.utils.WindowUtils;
import com.galnera.zeroshop.volleyutils.JsonObjectRequest;
import com.galnera.zeroshop.volleyutils.ParamUtils;
import com.galnera.zeroshop.widget.PullToRefreshView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bravorix.fast.utils.LUtils;
import com.bravorix.fast.view.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * onClick compares against the fields marked click = true, and onItemClick indexes into whichever
 * list backs the ListView marked itemClick = true.
 */
public class MyBuyHistoryActivity extends BaseActivity implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, AdapterView.OnItemClickListener {
    @ViewInject(id = R.id.tv_centre)
    private TextView mTvcentre;
    @ViewInject(id = R.id.layout_no_date)
    private LinearLayout layout_no_date;

    @ViewInject(click = true, id = R.id.btn_go_home)
    private Button btnGoHome;

    @ViewInject(click = true, id = R.id.tv_one)
    private TextView mTvone;
    @ViewInject(click = true, id = R.id.tv_two)
    private TextView mTvtwo;
    @ViewInject(id = R.id.view)
    private View mMoveView;
    @ViewInject(id = R.id.refresh)
    private PullToRefreshView mPullToRefreshView;

    @ViewInject(click = true, id = R.id.tv_right)
    private TextView mTvRight;

    @ViewInject(id = R.id.gridview, itemClick = true)
    private ListView mListView;
    @ViewInject(click = true, id = R.id.tv_left)
    private TextView mTvleft;
    /**
     * Rows of the first tab. The list is cleared and refilled in place and never reassigned, so
     * myBuyShopAdapter, built over this instance, is only notified and never rebuilt.
     */
    private List<MyBuyShopEntity> mBuyShopEntities;
    /**
     * Same role for the second tab, paired with buyShopTwoAdapter.
     */
    private List<MyBuyShopEntity> mBuyShopEntitiesTwo;
    private MyBuyShopAdapter myBuyShopAdapter;
    private MyBuyShopTwoAdapter buyShopTwoAdapter;
    private Drawable drawable;

    /**
     * Server "type" values indexed by tab: TYPE[0] feeds the first loader and TYPE[1] the second.
     */
    private final String[] TYPE = {"sale", "opened"};
    /**
     * Selected tab, 0 or 1, set only in onClick; the pull handlers and onItemClick use it to pick
     * which list, page counter and loader to touch.
     */
    private int type = 0;
    /**
     * Last pull gesture: 0 before any pull, 1 after a footer pull (append), -1 after a header pull
     * (replace). One value serves both tabs, so it reflects whichever gesture fired most recently.
     */
    private int pull_action = 0;
    /**
     * Page numbers start at 1. A footer load increments before fetching and steps back by one when
     * the page comes back empty or the request fails on the network, so the next pull asks for the
     * same page again.
     */
    private int page = 1;
    /**
     * Page counter of the second tab, following the same increment and step-back rule as page.
     */
    private int pageTwo = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_buy_history);
    }

    @Override
    public void initData() {
        mTvcentre.setText("零购记录");
        mTvleft.setText("返回");
        // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
        // its minimum size first; the empty text leaves only the icon on the right button.
        drawable = getResources().getDrawable(
                R.mipmap.icon_shop_cart_white);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mTvRight.setCompoundDrawables(null, null, drawable, null);
        mTvRight.setText("");

        // The indicator under the tabs takes half the window width, one slot per tab, and
        // ViewUtils slides it between them on tab clicks.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mMoveView.getLayoutParams();
        layoutParams.width = WindowUtils.getWIndowWidth(mActivity) / 2;
        layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
        mMoveView.setLayoutParams(layoutParams);

        mBuyShopEntities = new ArrayList<>();
        mBuyShopEntitiesTwo = new ArrayList<>();
        myBuyShopAdapter = new MyBuyShopAdapter( mBuyShopEntities, mActivity, mImageLoader, mApplication.getFastDb() );
        buyShopTwoAdapter = new MyBuyShopTwoAdapter( mBuyShopEntitiesTwo, mActivity, mImageLoader, mApplication.getFastDb() );

        // The first tab is shown at start, matching type = 0.
        mListView.setAdapter( myBuyShopAdapter );

        mPullToRefreshView.setHeadRefresh( true );
        mPullToRefreshView.setFooterRefresh( true );
        mPullToRefreshView.setOnFooterRefreshListener( this );
        mPullToRefreshView.setOnHeaderRefreshListener( this );
        // Both tabs load their first page up front with pull_action still 0, so switching tabs
        // later shows data without a new request.
        initMyBuyShopData();
        initMyBuyShopDataTwo();
    }


    /**
     * Requests page number `page` of the first tab and merges the result into mBuyShopEntities
     * according to pull_action; uid is sent only when user info is present.
     */
    public void initMyBuyShopData() {
        HashMap<String, String> params = ParamUtils.getParams( mApplication );
        params.put( "page", page + "" );
        params.put( "type", TYPE[0] );
        if ( mApplication.getUserInfo()!=null ) {
            params.put( "uid", mApplication.getUserInfo().id + "" );
        }

        new JsonObjectRequest( mActivity, Request.Method.GET, "/user/myzglist", params ) {
            @Override
            public void onResponse(JSONObject response){
                super.onResponse( response );
                try {
                    // Only code 200 is treated as data; any other code shows the server's detail
                    // text and leaves the list as it was.
                    if ( 200 == response.optInt( "code" ) ) {
                        JSONArray jsonData = response.optJSONArray( "data" );
                        if ( jsonData!=null&&jsonData.length()>0 ) {
                            // A footer pull (1) appends, while the initial load (0) and a header
                            // refresh (-1) replace. The clear happens only after a non-empty page
                            // arrives, so a refresh that returns nothing keeps the old rows.
                            if ( pull_action != 1 ) {
                                mBuyShopEntities.clear();
                            }
                            layout_no_date.setVisibility( View.GONE );
                            Gson gson = new Gson();
                            // Gson maps the whole array straight onto MyBuyShopEntity fields by
                            // name.
                            List<MyBuyShopEntity> listTemp = gson.fromJson( jsonData.toString(), new TypeToken<List<MyBuyShopEntity>>() {
                            }.getType() );
                            mBuyShopEntities.addAll( listTemp );
                        } else {
                            // Example: with page at 3, a footer pull requests page 4; an empty
                            // array shows the all-loaded message and puts page back to 3. On the
                            // initial load an empty array shows the no-data layout instead, and a
                            // header refresh with no data changes neither.
                            if ( pull_action == 1 ) {
                                MessageUtils.alertMessageCENTER( "已全部加载完毕" );
                                page--;
                            } else if ( pull_action == 0 ) {
                                layout_no_date.setVisibility( View.VISIBLE );
                            }
                        }
                    } else {
                        MessageUtils.alertMessageCENTER( response.optString( "detail" ) );
                    }
                } catch ( Exception e ) {
                    // A parse failure shows the no-data layout unless the user was appending, in
                    // which case the existing rows stay visible.
                    if ( pull_action != 1 ) {
                        layout_no_date.setVisibility( View.VISIBLE );
                    }
                }
                LUtils.d("load>1:" + mBuyShopEntities.size());
                // Both completion calls run whatever the gesture was, so either end's spinner
                // stops, and the progress dialog opened in onStart is closed on every path.
                mPullToRefreshView.onFooterRefreshComplete();
                mPullToRefreshView.onHeaderRefreshComplete();
                myBuyShopAdapter.notifyDataSetChanged();
                mProgressDialog.dissmissProgressDialog();
            }

            @Override
            public void onErrorResponse(VolleyError error){
                super.onErrorResponse( error );
                // Only a failed footer pull steps the page back; a header refresh has already
                // reset it to 1.
                if ( pull_action == 1 ) {
                    page--;
                }
                mPullToRefreshView.onFooterRefreshComplete();
                mPullToRefreshView.onHeaderRefreshComplete();
                myBuyShopAdapter.notifyDataSetChanged();
                mProgressDialog.dissmissProgressDialog();
            }

            // Opens the progress dialog when the request starts; onResponse and onErrorResponse
            // both dismiss it.
            public void onStart(){
                super.onStart();
                mProgressDialog.showProgressDialog();
            }
        };
    }

    /**
     * Sends the same request as initMyBuyShopData but with TYPE[1] and pageTwo, and copies rows
     * field by field. This handler never changes layout_no_date; for the second tab, that layout's
     * visibility is set only when the tab is clicked.
     */
    public void initMyBuyShopDataTwo() {
        HashMap<String, String> params = ParamUtils.getParams( mApplication );
        params.put( "page", pageTwo + "" );
        params.put( "type", TYPE[1] );
        if ( mApplication.getUserInfo()!=null ) {
            params.put( "uid", mApplication.getUserInfo().id + "" );
        }
        new JsonObjectRequest( mActivity, Request.Method.GET, "/user/myzglist", params ) {
            @Override
            public void onResponse(JSONObject response){
                super.onResponse( response );
                try {
                    if ( 200 == response.optInt( "code" ) ) {
                        JSONArray jsonData = response.optJSONArray( "data" );
                        if ( jsonData!=null&&jsonData.length()>0 ) {
                            if ( pull_action != 1 ) {
                                mBuyShopEntitiesTwo.clear();
                            }

                            // Each element becomes a new entity. The opt getters give 0 or an
                            // empty string for missing keys. An element that is not an object
                            // throws, and the empty catch swallows it, keeping the rows added
                            // before it.
                            for (int i = 0; i < jsonData.length(); i++) {
                                MyBuyShopEntity buyShopEntity = new MyBuyShopEntity();
                                buyShopEntity.ghid = jsonData.optJSONObject(i).optLong("ghid");
                                buyShopEntity.img = jsonData.optJSONObject(i).optString("img");
                                buyShopEntity.issue = jsonData.optJSONObject(i).optString("issue");
                                buyShopEntity.joinintimes = jsonData.optJSONObject(i).optInt("joinintimes");
                                buyShopEntity.luckyno = jsonData.optJSONObject(i).optString("luckyno");
                                buyShopEntity.luckyuid = jsonData.optJSONObject(i).optLong("luckyuid");
                                buyShopEntity.nickname = jsonData.optJSONObject(i).optString("nickname");
                                buyShopEntity.opened_at = jsonData.optJSONObject(i).optString("opened_at");
                                buyShopEntity.remaintimes = jsonData.optJSONObject(i).optInt("remaintimes");
                                buyShopEntity.status = jsonData.optJSONObject(i).optInt("status");
                                buyShopEntity.title = jsonData.optJSONObject(i).optString("title");
                                buyShopEntity.totaltimes = jsonData.optJSONObject(i).optInt("totaltimes");
                                mBuyShopEntitiesTwo.add(buyShopEntity);
                            }
                        } else {
                            // Only a footer pull reacts to an empty page, rolling pageTwo back by
                            // one; an empty first load or refresh leaves the list untouched.
                            if ( pull_action == 1 ) {
                                MessageUtils.alertMessageCENTER( "已全部加载完毕" );
                                pageTwo--;
                            }
                        }
                    } else {
                        MessageUtils.alertMessageCENTER( response.optString( "detail" ) );
                    }
                } catch ( Exception e ) {
                }
                LUtils.d("load>2:" + mBuyShopEntitiesTwo.size());
                mPullToRefreshView.onFooterRefreshComplete();
                mPullToRefreshView.onHeaderRefreshComplete();
                buyShopTwoAdapter.notifyDataSetChanged();
                mProgressDialog.dissmissProgressDialog();
            }

            @Override
            public void onErrorResponse(VolleyError error){
                super.onErrorResponse( error );
                // Same step-back as the first tab on a failed footer pull.
                if ( pull_action == 1 ) {
                    pageTwo--;
                }
                mPullToRefreshView.onFooterRefreshComplete();
                mPullToRefreshView.onHeaderRefreshComplete();
                buyShopTwoAdapter.notifyDataSetChanged();
                mProgressDialog.dissmissProgressDialog();
            }

            public void onStart(){
                super.onStart();
                mProgressDialog.showProgressDialog();
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the injected fields.
        if ( v == mTvleft ) {
            mActivity.finish();
        } else if ( v == mTvone ) {
            type = 0;
            mTvone.setTextColor( getResources().getColor( R.color.theme_comm_red ) );
            mTvtwo.setTextColor( getResources().getColor( R.color.theme_text_gray ) );
            mListView.setAdapter( myBuyShopAdapter );
            // Both tabs share the no-data layout, so its visibility is recomputed from the size of
            // the list being shown.
            if ( mBuyShopEntities.size() == 0 ) {
                layout_no_date.setVisibility( View.VISIBLE );
            } else {
                layout_no_date.setVisibility( View.GONE );
            }
            // The cursor animates from the previously selected tab's view to the new one, carrying
            // mMoveView.
            ViewUtils.cursorMoveBtnItemAnimation( mTvtwo, mTvone, mMoveView );
        } else if ( v == mTvtwo ) {
            type = 1;
            mTvtwo.setTextColor( getResources().getColor( R.color.theme_comm_red ) );
            mTvone.setTextColor( getResources().getColor( R.color.theme_text_gray ) );
            ViewUtils.cursorMoveBtnItemAnimation( mTvone, mTvtwo, mMoveView );
            mListView.setAdapter( buyShopTwoAdapter );
            if ( mBuyShopEntitiesTwo.size() == 0 ) {
                layout_no_date.setVisibility( View.VISIBLE );
            } else {
                layout_no_date.setVisibility( View.GONE );
            }
        } else if ( v == mTvRight ) {
            startActivity( new Intent( mActivity, ShopCartActivity.class ) );
        } else if ( v == btnGoHome ) {
            // CLEAR_TOP removes activities above an existing HomeActivity in the task. The
            // "shopping" extra goes with the intent, and this activity finishes too.
            Intent intent = new Intent(this, HomeActivity.class);
            intent.putExtra("type", "shopping");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // The work runs on the UI thread half a second after the gesture, and pull_action is set
        // inside the delayed run just before the request.
        mPullToRefreshView.postDelayed( new Runnable() {
            @Override
            public void run() {
                // Example: on the second tab with pageTwo at 2, a footer pull makes pageTwo 3 and
                // requests page 3.
                pull_action = 1;
                if ( type == 0 ) {
                    page++;
                    initMyBuyShopData();
                } else {
                    pageTwo++;
                    initMyBuyShopDataTwo();
                }
            }
        }, 500 );
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        mPullToRefreshView.postDelayed( new Runnable() {
            @Override
            public void run() {
                // A header refresh restarts the selected tab from page 1, and its response then
                // replaces that list.
                pull_action = -1;
                if ( type == 0 ) {
                    page = 1;
                    initMyBuyShopData();
                } else {
                    pageTwo = 1;
                    initMyBuyShopDataTwo();
                }
            }
        }, 500 );
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(mActivity, ShopDetailActivity.class);
        // position indexes the selected tab's list, since that tab's adapter is the one set on the
        // ListView. The entity's ghid goes out as a long "id" extra.
        if(type == 0){
            intent.putExtra("id", mBuyShopEntities.get(position).ghid);
        }else {
            intent.putExtra("id", mBuyShopEntitiesTwo.get(position).ghid);
        }
        startActivity(intent);
    }
}
