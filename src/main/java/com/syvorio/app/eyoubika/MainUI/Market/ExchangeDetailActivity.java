/*
 * Shows one exchange's market detail: a header with its composite index figures, a horizontally
 * scrolling row of index cards, and a list of the other quoted items. onCreate picks the exchange
 * from the global exchange list by the exchange_position extra. onStart starts a Timer that posts
 * a quotation request at once and then every Constants.refreshPeriod milliseconds, and onStop
 * cancels it. Each successful response is split into the composite index, the other indices and
 * plain items, which are sorted by code and passed to updateData. updateData fills the header,
 * builds the grid and the list on the first pass, and refreshes their adapters after that. Tapping
 * an index card opens another instance of this screen for that index's exchange.
 */
package com.syvorio.app.eyoubika.MainUI.Market;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.syvorio.app.eyoubika.Lib.Handler.ExchangeHandler;
import com.syvorio.app.eyoubika.Lib.Helper.BaseActivity;
import com.syvorio.app.eyoubika.Lib.Helper.Constants;
import com.syvorio.app.eyoubika.Lib.Helper.Global;
import com.syvorio.app.eyoubika.Lib.Helper.ObservableHorizontalScrollView;
import com.syvorio.app.eyoubika.Lib.Helper.ScrollViewListener;
import com.syvorio.app.eyoubika.Lib.bean.ExchangeModel;
import com.syvorio.app.eyoubika.Lib.bean.ItemModel;
import com.syvorio.app.eyoubika.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ScrollViewListener so the horizontal index strip can report its scroll offset to
 * onScrollChanged, which switches the arrow images.
 */
public class ExchangeDetailActivity extends BaseActivity implements ScrollViewListener {

    // Header Text View Containers
    private TextView complexIndexPriceTextView;
    /**
     * These header views, like the price view above, stay null until initHeader runs;
     * updateComplexIndex checks only the price view to decide whether initHeader still has to run.
     */
    private TextView complexIndexPriceChangeTextView;
    private TextView complexIndexDealVolumeTextView;
    private TextView complexIndexDealValueTextView;
    private TextView complexIndexMarketValueTextView;

    // List & Adapter Containers
    private ArrayList<ItemModel> indexArrayList;
    /**
     * Both lists are replaced on each successful refresh rather than cleared; ItemAdapter works on
     * its own copy of this list, not on the field.
     */
    private ArrayList<ItemModel> itemArrayList;
    // Complex Model Container
    private ItemModel complexIndex;

    // Request Manager
    private RequestQueue mQueue;
    // Refresh Timer
    private Timer timer;

    // Exchange Container
    private ExchangeModel exchange;

    // isInit: Whether views are initialized
    private boolean isInit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent must carry this extra, and it must be a valid position in the
        // global exchange list, otherwise getExtras or get fails here.
        int exchangePos = getIntent().getExtras().getInt("exchange_position");
        // The chosen exchange supplies the title, the header's first figures and the exId sent
        // with every quotation request.
        this.exchange = Global.getInstance().getExchangeArrayList().get(exchangePos);

        // The layout must be set before any findViewById call, including the ones inside
        // initHeader just below.
        setContentView(R.layout.activity_exchange_detail);

        // Toolbar
        getSupportActionBar().setTitle(exchange.exchangeName);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(exchange.exchangeName);

        // Volley Queue
        mQueue = Volley.newRequestQueue(this);

        // Initialize header
        if (exchange.currentPrice != Float.MAX_VALUE)
            this.initHeader();
    }

    @Override
    public void onStart(){
        super.onStart();
        // Polling runs only while the screen is visible, so a new timer is started on each
        // onStart.
        startRefresh();
    }

    @Override
    public void onStop(){
        super.onStop();
        // Cancelling the timer stops new requests, but a request already queued can still deliver
        // its response after this.
        stopRefresh();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Stops the queue's dispatchers, so requests still waiting in it are not processed after
        // the activity is gone.
        mQueue.stop();
    }
    /*-------------------------- Menu -------------------------*/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /*---------------------------- Init ---------------------------*/
    // Init Toolbar UI
    private void initToolbar(Toolbar toolbar){
        if (exchange.riseValue > 0) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorRise));
        } else if (exchange.riseValue < 0) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorDrop));
        } else {
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorStable));
        }
    }

    /**
     * Looks up the five header views, writes the exchange's own figures into them, and colours all
     * five by the sign of riseValue. It runs from onCreate when the exchange has a real price
     * (Float.MAX_VALUE marks a missing one), or from updateComplexIndex on the first data
     * otherwise; both paths come after setContentView, which it needs.
     */
    private void initHeader(){
        // Complex Index Price
        complexIndexPriceTextView = (TextView)findViewById(R.id.exchange_complexindex_price);
        complexIndexPriceTextView.setText(Constants.decimalFormat.format(exchange.currentPrice));
        complexIndexPriceTextView.getPaint().setFakeBoldText(true);
        // Complex Index Price Change
        complexIndexPriceChangeTextView = (TextView)findViewById(R.id.exchange_complexindex_pricechange);
        // Only a positive riseValue gets a "+" prefix; a negative riseScope is printed as the
        // formatter renders it, and zero gets no sign.
        if (exchange.riseValue > 0)
            complexIndexPriceChangeTextView.setText("+" + Constants.decimalFormat.format(exchange.riseScope) + "%");
        else
            complexIndexPriceChangeTextView.setText(Constants.decimalFormat.format(exchange.riseScope) + "%");
        // Complex Index Deal Volume
        complexIndexDealVolumeTextView = (TextView)findViewById(R.id.exchange_complexindex_dealvolume);
        // Large figures are scaled into Chinese units: below 100000 they are shown as they are,
        // below 1000000000 they are divided by 10000 and followed by 万, otherwise divided by
        // 100000000 and followed by 亿. For example, 2500000 gives 250 followed by 万, and
        // 3000000000 gives 30 followed by 亿. Deal value, market value and updateComplexIndex use
        // the same thresholds.
        if (exchange.dealVolume < 100000)
            complexIndexDealVolumeTextView.setText(Constants.decimalFormat.format(exchange.dealVolume));
        else if (exchange.dealVolume < 1000000000)
            complexIndexDealVolumeTextView.setText(Constants.decimalFormat.format(exchange.dealVolume / 10000) + "万");
        else
            complexIndexDealVolumeTextView.setText(Constants.decimalFormat.format(exchange.dealVolume / 100000000) + "亿");
        // Complex Index Deal Value
        complexIndexDealValueTextView = (TextView)findViewById(R.id.exchange_complexindex_dealvalue);
        if (exchange.dealValue < 100000)
            complexIndexDealValueTextView.setText(Constants.decimalFormat.format(exchange.dealValue));
        else if (exchange.dealValue < 1000000000)
            complexIndexDealValueTextView.setText(Constants.decimalFormat.format(exchange.dealValue / 10000) + "万");
        else
            complexIndexDealValueTextView.setText(Constants.decimalFormat.format(exchange.dealValue / 100000000) + "亿");
        // Complex Index Market Value
        complexIndexMarketValueTextView = (TextView)findViewById(R.id.exchange_complexindex_marketValue);
        if (exchange.marketValue < 100000)
            complexIndexMarketValueTextView.setText(Constants.decimalFormat.format(exchange.marketValue));
        else if (exchange.marketValue < 1000000000)
            complexIndexMarketValueTextView.setText(Constants.decimalFormat.format(exchange.marketValue / 10000) + "万");
        else
            complexIndexMarketValueTextView.setText(Constants.decimalFormat.format(exchange.marketValue / 100000000) + "亿");

        // Text Color
        if (exchange.riseValue > 0) {
            // All five header views take one colour, chosen by the sign of riseValue rather than
            // riseScope.
            complexIndexPriceTextView.setTextColor(getResources().getColor(R.color.colorRise));
            complexIndexPriceChangeTextView.setTextColor(getResources().getColor(R.color.colorRise));
            complexIndexDealVolumeTextView.setTextColor(getResources().getColor(R.color.colorRise));
            complexIndexDealValueTextView.setTextColor(getResources().getColor(R.color.colorRise));
            complexIndexMarketValueTextView.setTextColor(getResources().getColor(R.color.colorRise));
        } else if (exchange.riseValue < 0) {
            complexIndexPriceTextView.setTextColor(getResources().getColor(R.color.colorDrop));
            complexIndexPriceChangeTextView.setTextColor(getResources().getColor(R.color.colorDrop));
            complexIndexDealVolumeTextView.setTextColor(getResources().getColor(R.color.colorDrop));
            complexIndexDealValueTextView.setTextColor(getResources().getColor(R.color.colorDrop));
            complexIndexMarketValueTextView.setTextColor(getResources().getColor(R.color.colorDrop));
        } else {
            complexIndexPriceTextView.setTextColor(getResources().getColor(R.color.colorStable));
            complexIndexPriceChangeTextView.setTextColor(getResources().getColor(R.color.colorStable));
            complexIndexDealVolumeTextView.setTextColor(getResources().getColor(R.color.colorStable));
            complexIndexDealValueTextView.setTextColor(getResources().getColor(R.color.colorStable));
            complexIndexMarketValueTextView.setTextColor(getResources().getColor(R.color.colorStable));
        }
    }

    /**
     * Called once, from the first updateData pass. With no index entries nothing here runs, the
     * grid gets no adapter, and later refreshes skip its notify.
     */
    private void initScrollView(){
        if (indexArrayList.size() > 0) {
            GridView gridView = (GridView)findViewById(R.id.exchange_grid_view);
            // One column per index puts every card on a single row, which the horizontal scroll
            // view then pans.
            gridView.setNumColumns(indexArrayList.size());
            gridView.setAdapter(new IndexAdapter(this));
            // The grid's width has to be set explicitly so the scroll view has something wider
            // than the screen to scroll.
            setGridViewWidthWrapContent(gridView);

            // The strip is made visible only here, so without indices it keeps the visibility set
            // in the layout.
            findViewById(R.id.exchange_scroll_view_layout).setVisibility(View.VISIBLE);
            ObservableHorizontalScrollView scrollView = (ObservableHorizontalScrollView)findViewById(R.id.exchange_scroll_view);
            scrollView.setScrollViewListener(this);
        }
    }

    @Override
    public void onScrollChanged(ObservableHorizontalScrollView scrollView, int x, int y, int oldX, int oldY) {
        // Arrow state comes only from x: at the left edge the left arrow is dimmed, at the right
        // end the right arrow is dimmed, and in between both show as available.
        ImageView leftArrow = (ImageView)findViewById(R.id.exchange_scroll_left_arrow);
        ImageView rightArrow = (ImageView)findViewById(R.id.exchange_scroll_right_arrow);
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        // Uses the same width formula as setGridViewWidthWrapContent, and the two must stay in
        // step. For example, a 1080 px screen gives (1080 - 72) / 2 = 504 px per card, so three
        // cards are 1512 px wide and the right end is reached at x >= 432.
        int gridviewWidth = (screenWidth - 72) / 2 * indexArrayList.size();

        // The left-edge test comes first, so when the grid is narrower than the screen and the end
        // bound is negative, x = 0 still shows the start state.
        if (x <= 0) {
            leftArrow.setImageResource(R.drawable.ic_arrow_left_unavailable);
            rightArrow.setImageResource(R.drawable.ic_arrow_right_available);
        } else if (x >= gridviewWidth - screenWidth){
            leftArrow.setImageResource(R.drawable.ic_arrow_left_available);
            rightArrow.setImageResource(R.drawable.ic_arrow_right_unavailable);
        } else {
            leftArrow.setImageResource(R.drawable.ic_arrow_left_available);
            rightArrow.setImageResource(R.drawable.ic_arrow_right_available);
        }
    }

    private void setGridViewWidthWrapContent(GridView gv) {
        gv.setFocusable(false);

        IndexAdapter adapter = (IndexAdapter)gv.getAdapter();
        if (adapter != null) {
            // Each card gets half of the screen width minus 72 px, in integer pixels.
            int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
            int gridviewWidth = (screenWidth - 72) / 2 * indexArrayList.size();
            ViewGroup.LayoutParams layoutParams;

            layoutParams = gv.getLayoutParams();
            // Setting the width on the existing layout params and reassigning them makes the grid
            // relayout at the new width.
            layoutParams.width = gridviewWidth;
            gv.setLayoutParams(layoutParams);
        }
    }

    private void initListView(){
        if (itemArrayList.size() > 0) {
            ListView listView = (ListView)findViewById(R.id.exchange_list_view);
            // The adapter gets a copy because updateData clears the adapter before adding
            // itemArrayList again; if both shared one list, that clear would empty itemArrayList
            // before it was added.
            ItemAdapter itemAdapter = new ItemAdapter(this, R.layout.listitem_item, new ArrayList<ItemModel>(itemArrayList));
            listView.setAdapter(itemAdapter);
        }
    }

    /*------------------------ Get Data ------------------------*/
    // Get Data using Volley Library
    private void getAllItemData(){
        // Runs on the Timer's background thread and only enqueues the request; Volley does the
        // network work on its own threads and calls the listeners below on the main thread, where
        // they can touch the views.
        String requestUrl = "http://api.example/info/getQuotationList.action";
        // A POST whose form fields come from getParams; the response body is handled as a plain
        // string and parsed as JSON by hand.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        //把获取到的String转为JSONObject
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Only "ret" equal to "1" counts as success; any other value leaves
                            // the lists and the views exactly as they were.
                            if (jsonObject.getString("ret").equals("1")){
                                JSONArray indexArray = jsonObject.getJSONObject("data").getJSONArray("list");
                                // Every successful refresh builds new lists instead of clearing
                                // the old ones. IndexAdapter reads the indexArrayList field on
                                // every call, so after notifyDataSetChanged it sees the new list.
                                // ItemAdapter keeps its own copy, which updateData refills.
                                indexArrayList = new ArrayList<ItemModel>();
                                itemArrayList = new ArrayList<ItemModel>();
                                for(int i = 0; i < indexArray.length(); i++){
                                    JSONObject indexObject = indexArray.getJSONObject(i);
                                    // getInt and getString throw JSONException when a key is
                                    // missing, which drops the rest of this response in the catch
                                    // below.
                                    int itemId = indexObject.getInt("sbcId");
                                    String itemCode = indexObject.getString("sbcCode");
                                    String itemName = indexObject.getString("sbcName");
                                    // The item keeps a reference to its exchange, looked up by
                                    // exId; IndexAdapter.onClick later searches the global
                                    // exchange list for that object.
                                    ExchangeModel exchangeTemp = ExchangeHandler.getExchange(indexObject.getString("exId"));

                                    float dealVolume, dealValue, marketValue;
                                    float openingPrice, yesterdayClosePrice, currentPrice, averagePrice, priceChange, riseScope, highest, lowest;

                                    String tempString;
                                    // Every numeric field follows one rule: after trimming, an
                                    // empty value or "—" becomes Float.MAX_VALUE, the marker for a
                                    // missing figure that the views check. Any other text must
                                    // parse as a float, because a NumberFormatException from
                                    // Float.valueOf is not caught by the JSONException handler.
                                    tempString = indexObject.getString("dealVolume").trim();
                                    if (tempString.length() == 0 || tempString.equals("—")) {
                                        dealVolume = Float.MAX_VALUE;
                                    } else {
                                        dealVolume = Float.valueOf(tempString);
                                    }
                                    tempString = indexObject.getString("dealValue").trim();
                                    if (tempString.length() == 0 || tempString.equals("—")) {
                                        dealValue = Float.MAX_VALUE;
                                    } else {
                                        dealValue = Float.valueOf(tempString);
                                    }
                                    tempString = indexObject.getString("marketValue").trim();
                                    if (tempString.length() == 0 || tempString.equals("—")) {
                                        marketValue = Float.MAX_VALUE;
                                    } else {
                                        marketValue = Float.valueOf(tempString);
                                    }
                                    tempString = indexObject.getString("openingPrice").trim();
                                    if (tempString.length() == 0 || tempString.equals("—")) {
                                        openingPrice = Float.MAX_VALUE;
                                    } else {
                                        openingPrice = Float.valueOf(tempString);
                                    }
                                    tempString = indexObject.getString("yesterClPrice").trim();
                                    if (tempString.length() == 0 || tempString.equals("—")) {
                                        yesterdayClosePrice = Float.MAX_VALUE;
                                    } else {
                                        yesterdayClosePrice = Float.valueOf(tempString);
                                    }
                                    tempString = indexObject.getString("currentPrice").trim();
                                    if (tempString.length() == 0 || tempString.equals("—")) {
                                        currentPrice = Float.MAX_VALUE;
                                    } else {
                                        currentPrice = Float.valueOf(tempString);
                                    }
                                    tempString = indexObject.getString("averagePrice").trim();
                                    if (tempString.length() == 0 || tempString.equals("—"))
                                        averagePrice = Float.MAX_VALUE;
                                    else if (tempString.equals(""))
                                        averagePrice = 0;
                                    else
                                        averagePrice = Float.valueOf(tempString);
                                    tempString = indexObject.getString("riseScope").trim();
                                    if (tempString.length() == 0 || tempString.equals("—")) {
                                        riseScope = Float.MAX_VALUE;
                                    } else {
                                        riseScope = Float.valueOf(tempString);
                                    }
                                    // The JSON field riseValue is stored in the local priceChange.
                                    tempString = indexObject.getString("riseValue").trim();
                                    if (tempString.length() == 0 || tempString.equals("—"))
                                        priceChange = Float.MAX_VALUE;
                                    else
                                        priceChange = Float.valueOf(tempString);
                                    tempString = indexObject.getString("highestPrice").trim();
                                    if (tempString.length() == 0 || tempString.equals("—")) {
                                        highest = Float.MAX_VALUE;
                                    } else {
                                        highest = Float.valueOf(tempString);
                                    }
                                    tempString = indexObject.getString("lowestPrice").trim();
                                    if (tempString.length() == 0 || tempString.equals("—")) {
                                        lowest = Float.MAX_VALUE;
                                    } else {
                                        lowest = Float.valueOf(tempString);
                                    }

                                    ItemModel item = new ItemModel(itemId, itemCode, itemName, exchangeTemp);
                                    // The arguments are positional, so their order must match what
                                    // setPrice expects; riseScope comes before priceChange here.
                                    item.setPrice(dealVolume, dealValue, marketValue, openingPrice, yesterdayClosePrice, currentPrice, averagePrice, riseScope, priceChange, highest, lowest);
                                    // An item named exactly 综合指数 or 邮币综合指数 becomes the header's
                                    // composite index, and if several match, the last one wins.
                                    // Other names ending in 指数 go to the index strip, and
                                    // everything else goes to the item list.
                                    if (item.itemName.equals("综合指数") || item.itemName.equals("邮币综合指数")) {
                                        complexIndex = item;
                                    } else if (item.itemName.endsWith("指数")) {
                                        indexArrayList.add(item);
                                    } else {
                                        itemArrayList.add(item);
                                    }
                                }
                                // Both lists are ordered by String.compareTo on itemCode, which
                                // compares character by character, so "10" sorts before "9".
                                ItemComparatorByCode comparatorByCode = new ItemComparatorByCode();
                                Collections.sort(indexArrayList, comparatorByCode);
                                Collections.sort(itemArrayList, comparatorByCode);
                                updateData();
                            }
                        } catch (JSONException e) {
                            // A malformed response is only logged; updateData is not called, so
                            // the screen keeps its previous state until the next tick.
                            e.printStackTrace();
                        }
                    }
                },

                new Response.ErrorListener() {
                    // Network and server errors are ignored; the next timer tick simply tries
                    // again.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Form body of the POST; exId ties the request to the exchange chosen in onCreate.
                Map<String,String> map = new HashMap<String,String>();
                map.put("userId","0");
                map.put("exId", exchange.exchangeId);
                return map;
            }
        };
        // Each tick adds one new request, whether or not the previous one has finished.
        mQueue.add(stringRequest);
    }

    /**
     * Runs on the main thread after every successful parse. The header is updated first, then the
     * grid and the list are either built (first pass) or refreshed (later passes).
     */
    private void updateData(){
        updateComplexIndex();
        // If views are not initiated, initiate them; otherwise refresh the adapters
        if (!isInit) {
            initScrollView();
            initListView();
            isInit = true;
        } else {
            // Later passes only notify the grid, because IndexAdapter reads the indexArrayList
            // field directly and so already sees the new list.
            GridView gridView = (GridView) findViewById(R.id.exchange_grid_view);
            IndexAdapter indexAdapter = (IndexAdapter) gridView.getAdapter();
            if (indexAdapter != null) indexAdapter.notifyDataSetChanged();
        }

        // This step also runs on the first pass, right after initListView, and refills an adapter
        // that has just been filled. clear and addAll each notify the ListView by default.
        ListView listView = (ListView) findViewById(R.id.exchange_list_view);
        ItemAdapter itemAdapter = (ItemAdapter) listView.getAdapter();
        if (itemAdapter != null) {
            itemAdapter.clear();
            itemAdapter.addAll(itemArrayList);
        }
    }

    /**
     * Copies the composite index's figures into the header using the same scaling, sign and colour
     * rules as initHeader, so those rules must be changed in both places. It does nothing until a
     * composite index with a real price has arrived, and it builds the header views on first use
     * if onCreate skipped them.
     */
    private void updateComplexIndex(){
        // Return if data is not initialized
        if (complexIndex == null || complexIndex.currentPrice == Float.MAX_VALUE) return;
        // onCreate skips initHeader, which looks up the header's views, when the exchange had no price.
        if (complexIndexPriceTextView == null) initHeader();

        // Complex Index Price
        complexIndexPriceTextView.setText(Constants.decimalFormat.format(complexIndex.currentPrice));
        // Complex Index Price Change
        if (complexIndex.riseValue > 0)
            complexIndexPriceChangeTextView.setText("+" + Constants.decimalFormat.format(complexIndex.riseScope) + "%");
        else
            complexIndexPriceChangeTextView.setText(Constants.decimalFormat.format(complexIndex.riseScope) + "%");
        // Complex Index Deal Volume
        if (complexIndex.dealVolume < 100000)
            complexIndexDealVolumeTextView.setText(Constants.decimalFormat.format(complexIndex.dealVolume));
        else if (complexIndex.dealVolume < 1000000000)
            complexIndexDealVolumeTextView.setText(Constants.decimalFormat.format(complexIndex.dealVolume / 10000) + "万");
        else
            complexIndexDealVolumeTextView.setText(Constants.decimalFormat.format(complexIndex.dealVolume / 100000000) + "亿");
        // Complex Index Deal Value
        if (complexIndex.dealValue < 100000)
            complexIndexDealValueTextView.setText(Constants.decimalFormat.format(complexIndex.dealValue));
        else if (complexIndex.dealValue < 1000000000)
            complexIndexDealValueTextView.setText(Constants.decimalFormat.format(complexIndex.dealValue / 10000) + "万");
        else
            complexIndexDealValueTextView.setText(Constants.decimalFormat.format(complexIndex.dealValue / 100000000) + "亿");
        // Complex Index Market Value
        if (complexIndex.marketValue < 100000)
            complexIndexMarketValueTextView.setText(Constants.decimalFormat.format(complexIndex.marketValue));
        else if (complexIndex.marketValue < 1000000000)
            complexIndexMarketValueTextView.setText(Constants.decimalFormat.format(complexIndex.marketValue / 10000) + "万");
        else
            complexIndexMarketValueTextView.setText(Constants.decimalFormat.format(complexIndex.marketValue / 100000000) + "亿");

        // Text Color
        if (complexIndex.riseValue > 0) {
            // As in initHeader, one colour for all five views, chosen by the composite index's
            // riseValue sign.
            complexIndexPriceTextView.setTextColor(getResources().getColor(R.color.colorRise));
            complexIndexPriceChangeTextView.setTextColor(getResources().getColor(R.color.colorRise));
            complexIndexDealVolumeTextView.setTextColor(getResources().getColor(R.color.colorRise));
            complexIndexDealValueTextView.setTextColor(getResources().getColor(R.color.colorRise));
            complexIndexMarketValueTextView.setTextColor(getResources().getColor(R.color.colorRise));
        } else if (complexIndex.riseValue < 0) {
            complexIndexPriceTextView.setTextColor(getResources().getColor(R.color.colorDrop));
            complexIndexPriceChangeTextView.setTextColor(getResources().getColor(R.color.colorDrop));
            complexIndexDealVolumeTextView.setTextColor(getResources().getColor(R.color.colorDrop));
            complexIndexDealValueTextView.setTextColor(getResources().getColor(R.color.colorDrop));
            complexIndexMarketValueTextView.setTextColor(getResources().getColor(R.color.colorDrop));
        } else {
            complexIndexPriceTextView.setTextColor(getResources().getColor(R.color.colorStable));
            complexIndexPriceChangeTextView.setTextColor(getResources().getColor(R.color.colorStable));
            complexIndexDealVolumeTextView.setTextColor(getResources().getColor(R.color.colorStable));
            complexIndexDealValueTextView.setTextColor(getResources().getColor(R.color.colorStable));
            complexIndexMarketValueTextView.setTextColor(getResources().getColor(R.color.colorStable));
        }
    }

    // Reloads the data immediately and then every 2 seconds
    private void startRefresh(){
        // A cancelled Timer cannot be scheduled again, so each onStart creates a fresh one;
        // startRefresh must not run twice without stopRefresh in between, or the first timer is
        // lost while it is still running.
        timer = new Timer();
        // A delay of 0 makes the first request go out immediately, followed by repeats at the
        // fixed period.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                getAllItemData();
            }
        }, 0, Constants.refreshPeriod);
    }

    private void stopRefresh(){
        // The timer is null only if onStop arrives before any onStart.
        if (timer != null)
            timer.cancel();
    }

    /*---------------------------- Adapters ------------------------*/
    // Index Adapter
    private class IndexAdapter extends BaseAdapter implements View.OnClickListener {
        /**
         * Holds no data of its own. Every call reads the outer indexArrayList field, so replacing
         * that field and calling notifyDataSetChanged is enough to show new data.
         */
        private Context mContext;

        public IndexAdapter(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        public int getCount() {
            // The count equals the grid's column count, but setNumColumns ran only once in
            // initScrollView.
            return indexArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            if (position < indexArrayList.size()) {
                return indexArrayList.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            // No stable ids are used; every position reports 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is never reused; each in-range position inflates a fresh card. An
            // out-of-range position returns convertView unchanged, which may be null.
            CardView cardView = (CardView) convertView;

            // Generates a CardView
            if (position < indexArrayList.size()) {
                cardView = (CardView)LayoutInflater.from(mContext).inflate(R.layout.griditem_index, null);

                ItemModel item = (ItemModel)getItem(position);
                // Set Index Name
                TextView indexName = (TextView)cardView.findViewById(R.id.exchange_grid_index_name);
                indexName.setText(item.itemName);
                // Set Index Price / Rise Scope
                TextView indexPriceTextView = (TextView)cardView.findViewById(R.id.exchange_grid_index_price);
                // A missing price shows a placeholder and keeps the layout's default text colour.
                if (item.currentPrice == Float.MAX_VALUE){
                    indexPriceTextView.setText("— —");
                } else {
                    if (item.riseValue > 0) {
                        indexPriceTextView.setText(Constants.decimalFormat.format(item.currentPrice) + "   +" + Constants.decimalFormat.format(item.riseScope) + "%");
                        indexPriceTextView.setTextColor(getResources().getColor(R.color.colorRise));
                    } else if (item.riseValue < 0) {
                        indexPriceTextView.setText(Constants.decimalFormat.format(item.currentPrice) + "   " + Constants.decimalFormat.format(item.riseScope) + "%");
                        indexPriceTextView.setTextColor(getResources().getColor(R.color.colorDrop));
                    } else {
                        // When riseValue is exactly zero the change is shown as a fixed "0.00%".
                        indexPriceTextView.setText(Constants.decimalFormat.format(item.currentPrice) + "   0.00%");
                        indexPriceTextView.setTextColor(getResources().getColor(R.color.colorStable));
                    }
                }
                // The position is stored as a String tag so onClick can parse it back and find the
                // item.
                cardView.setTag(String.valueOf(position));
                cardView.setOnClickListener(this);
            }

            return cardView;
        }

        @Override
        public void onClick(View v){
            // Opens another instance of this activity on top of the current one instead of reusing
            // it.
            Intent intent = new Intent(ExchangeDetailActivity.this, ExchangeDetailActivity.class);
            Bundle bundle = new Bundle();
            // The card's index belongs to an exchange, whose place in the global exchange list is
            // sent on as exchange_position, as onCreate reads it.
            ItemModel index = (ItemModel)getItem(Integer.valueOf((String)v.getTag()));
            // indexOf finds the exchange object stored on the item by ExchangeHandler; if it is
            // not in the global list the result is -1, which the new activity's onCreate cannot
            // use.
            int exchangePos = Global.getInstance().getExchangeArrayList().indexOf(index.exchange);
            bundle.putInt("exchange_position", exchangePos);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }


    // Item Adapter
    private class ItemAdapter extends ArrayAdapter<ItemModel> {
        /**
         * Layout id kept so getView can inflate it for each row.
         */
        private int resource;
        public ItemAdapter(Context context, int textViewResourceId, List<ItemModel> objects) {
            super(context, textViewResourceId, objects);
            resource = textViewResourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemModel item = getItem(position);

            // Each row is inflated fresh rather than recycled from convertView, so no old values
            // carry over between rows.
            convertView = LayoutInflater.from(getContext()).inflate(resource, null);

            TextView itemNameTextView = (TextView)convertView.findViewById(R.id.list_item_name);
            TextView itemCodeTextView = (TextView)convertView.findViewById(R.id.list_item_code);
            TextView itemPriceTextView = (TextView)convertView.findViewById(R.id.list_item_price);
            TextView itemPriceChangeTextView = (TextView)convertView.findViewById(R.id.list_item_pricechange);
            ImageView itemPriceBackgroundImageView = (ImageView)convertView.findViewById(R.id.list_item_pricebackground);

            itemNameTextView.setText(item.itemName);
            itemCodeTextView.setText(item.itemCode);

            // The price is formatted as it is, with no check for the Float.MAX_VALUE marker.
            itemPriceTextView.setText(Constants.decimalFormat.format(item.currentPrice));
            itemPriceTextView.getPaint().setFakeBoldText(true);
            // The sign of riseValue picks both the prefix and the background drawable; exactly
            // zero shows a fixed "0.00%" on the stable background.
            if (item.riseValue > 0) {
                itemPriceChangeTextView.setText("+" + Constants.decimalFormat.format(item.riseScope) + "%");
                itemPriceBackgroundImageView.setImageResource(R.drawable.pic_pricebackground_rise);
            } else if (item.riseValue < 0) {
                itemPriceChangeTextView.setText(Constants.decimalFormat.format(item.riseScope) + "%");
                itemPriceBackgroundImageView.setImageResource(R.drawable.pic_pricebackground_drop);
            } else {
                itemPriceChangeTextView.setText("0.00%");
                itemPriceBackgroundImageView.setImageResource(R.drawable.pic_pricebackground_stable);
            }
            return convertView;
        }
    }

    /*------------------------------ Item Comparator -----------------------*/
    private class ItemComparatorByCode implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            // A raw Comparator, so the arguments are cast; only ItemModel lists are ever sorted
            // with it here.
            ItemModel leftItem = (ItemModel) lhs;
            ItemModel rightItem = (ItemModel) rhs;
            // Ordering is plain lexicographic on the code string, which is also the display order
            // in the grid and the list.
            return leftItem.itemCode.compareTo(rightItem.itemCode);
        }
    }
}
