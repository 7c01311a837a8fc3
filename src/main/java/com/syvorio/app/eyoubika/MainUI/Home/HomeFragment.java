/*
 * Shows a home screen with an account-opening card and a two-column grid of exchange quotes that
 * refreshes on a timer. onCreateView inflates the layout, creates the Volley queue and wires both
 * views. onStart starts a Timer that posts a quote request at once and then every
 * Constants.refreshPeriod milliseconds, and onStop cancels it. Each reply is parsed and matched by
 * exchange id against the shared list held by Global, and the values are written into those
 * ExchangeModel objects before the grid adapter is told to redraw. The adapter reads that same
 * shared list on every call, so the grid always mirrors it plus one trailing "more" card.
 */
package com.syvorio.app.eyoubika.MainUI.Home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.syvorio.app.eyoubika.Lib.Helper.Constants;
import com.syvorio.app.eyoubika.Lib.Helper.Global;
import com.syvorio.app.eyoubika.Lib.bean.ExchangeModel;
import com.syvorio.app.eyoubika.MainUI.Market.ExchangeDetailActivity;
import com.syvorio.app.eyoubika.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

    /**
     * Root of the inflated layout, set in onCreateView; updateData and the grid setup find their
     * child views through it.
     */
    private View homeView;
    /**
     * Created per view in onCreateView and stopped in onDestroyView; Volley delivers listener
     * callbacks on the main thread, so onResponse may touch the adapter directly.
     */
    private RequestQueue mQueue;
    /**
     * A fresh Timer is built on each onStart, because a cancelled Timer cannot be scheduled again.
     */
    private Timer timer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        homeView = inflater.inflate(R.layout.fragment_home, container, false);
        mQueue = Volley.newRequestQueue(getActivity());
        initCardView();
        initGridView();
        return homeView;
    }

    @Override
    public void onStart(){
        super.onStart();
        // Quotes are polled only between onStart and onStop, so a stopped fragment sends no
        // requests.
        startRefresh();
    }

    @Override
    public void onStop(){
        super.onStop();
        stopRefresh();
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Stops the dispatch threads of this view's queue; a later onCreateView builds a new one.
        mQueue.stop();
    }

    private void initCardView(){
        CardView cardView = (CardView) homeView.findViewById(R.id.home_card_view);
        cardView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent intent = new Intent(getActivity(), OpenAccountActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initGridView(){
        GridView gridView = (GridView) homeView.findViewById(R.id.home_grid_view);
        // The adapter keeps no copy of the exchange data; it reads Global's list each time the
        // grid asks.
        gridView.setAdapter(new ExchangeAdapter(getContext()));
        // Gives the grid a fixed height that fits every row at once, so the grid itself does not
        // need to scroll.
        setGridViewHeightWrapContent(gridView);
    }

    private void setGridViewHeightWrapContent(GridView gridView){
        gridView.setFocusable(false);
        ExchangeAdapter gridAdapter = (ExchangeAdapter)gridView.getAdapter();
        if(null == gridAdapter){
            return;
        }
        // Item 0 is used as the sample for every row; it is an exchange card when the list has
        // entries, and the "more" card when the list is empty.
        View gridItem = gridAdapter.getView(0, null, gridView);
        // Passing 0 for both specs measures the item with no size limit, so getMeasuredHeight
        // gives its natural height.
        gridItem.measure(0,0);
        // Two columns: height of one item times the number of rows
        int totalHeight = (int) (gridItem.getMeasuredHeight() * Math.ceil(gridAdapter.getCount() / 2.0));
        // Example: 5 exchanges make getCount() 6, ceil(6 / 2.0) is 3 rows, and a 120 px item gives
        // a 360 px grid; 4 exchanges make 5 items, which also round up to 3 rows.
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = totalHeight;
        gridView.setLayoutParams(params);
    }

    private static void scrollToTop(final ScrollView scrollView){
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
            @Override
            public void onGlobalLayout(){
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });
    }

    /**
     * Runs on the Timer thread but only enqueues the POST; parsing and the adapter refresh happen
     * later in onResponse on the main thread.
     */
    private void getAllExchangeData(){
        String url = "http://www.quotes-app.example/info/getExQuotations.action";
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s){
                try {
                    JSONObject response = new JSONObject(s);
                    // Any ret other than "1" drops the whole reply and leaves the grid unchanged.
                    if(response.getString("ret").equals("1")){
                        JSONArray array = response.getJSONObject("data").getJSONArray("list");
                        for(int i=0; i<array.length(); i++){
                            JSONObject exchangeObj = array.getJSONObject(i);
                            // Only rows whose sbcName is one of these two index names are used;
                            // every other row in the list is skipped.
                            if(exchangeObj.getString("sbcName").equals("综合指数") || exchangeObj.getString("sbcName").equals("邮币综合指数")){
                                String exchangeId = exchangeObj.getString("exId");
                                int sbcId = exchangeObj.getInt("sbcId");
                                // Empty or "—" values are stored as Float.MAX_VALUE
                                String dealVolumeString = exchangeObj.getString("dealVolume").trim();
                                // The value is trimmed first, so " — " also becomes
                                // Float.MAX_VALUE while "12.5" becomes 12.5f; getView later reads
                                // Float.MAX_VALUE in currentPrice as "no price".
                                float dealVolume = ( (dealVolumeString.length() == 0 || dealVolumeString.equals("—")) ?
                                        Float.MAX_VALUE : Float.valueOf(dealVolumeString) );
                                String dealValueString = exchangeObj.getString("dealValue").trim();
                                float dealValue = ( (dealValueString.length() == 0 || dealValueString.equals("—")) ?
                                        Float.MAX_VALUE : Float.valueOf(dealValueString) );
                                String marketValueString = exchangeObj.getString("marketValue").trim();
                                float marketValue = ( (marketValueString.length() == 0 || marketValueString.equals("—")) ?
                                        Float.MAX_VALUE : Float.valueOf(marketValueString) );
                                String openingPriceString = exchangeObj.getString("openingPrice").trim();
                                float openingPrice = ( (openingPriceString.length() == 0 || openingPriceString.equals("—")) ?
                                        Float.MAX_VALUE : Float.valueOf(openingPriceString) );
                                String currentPriceString = exchangeObj.getString("currentPrice").trim();
                                float currentPrice = ( (currentPriceString.length() == 0 || currentPriceString.equals("—")) ?
                                        Float.MAX_VALUE : Float.valueOf(currentPriceString) );
                                String riseScopeString = exchangeObj.getString("riseScope").trim();
                                float riseScope = ( (riseScopeString.length() == 0 || riseScopeString.equals("—")) ?
                                        Float.MAX_VALUE : Float.valueOf(riseScopeString) );
                                String riseValueString = exchangeObj.getString("riseValue").trim();
                                float riseValue = ( (riseValueString.length() == 0 || riseValueString.equals("—")) ?
                                        Float.MAX_VALUE : Float.valueOf(riseValueString) );
                                // The models are updated in place rather than replaced, and every
                                // entry with a matching id is updated; an exId with no match in
                                // the list is silently dropped.
                                for(ExchangeModel exchange : Global.getInstance().getExchangeArrayList()){
                                    if(exchange.exchangeId.equals(exchangeId)){
                                        exchange.sbcId = sbcId;
                                        exchange.setPrice(dealVolume, dealValue, marketValue, openingPrice, currentPrice,
                                                riseScope, riseValue);
                                    }
                                }
                            }
                        }
                        // Called once per successful reply, even when no row matched; a
                        // JSONException part-way through skips it but keeps the models already
                        // updated.
                        updateData();
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error){

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("userId", "0");
                return map;
            }
        };
        mQueue.add(stringRequest);
    }

    private void updateData(){
        // The grid is looked up again through homeView instead of being held in a field.
        GridView gridView = (GridView) homeView.findViewById(R.id.home_grid_view);
        ExchangeAdapter gridAdapter = (ExchangeAdapter)gridView.getAdapter();
        if(null != gridAdapter){
            gridAdapter.notifyDataSetChanged();
        }
    }

    private void startRefresh(){
        timer = new Timer();
        // A delay of 0 sends the first request as soon as refresh starts.
        timer.schedule(new TimerTask() {
            @Override
            public void run(){
                getAllExchangeData();
            }
        }, 0, Constants.refreshPeriod);
    }

    private void stopRefresh(){
        if(timer != null){
            // Cancelling stops future runs only; a request already in the queue can still deliver
            // its reply.
            timer.cancel();
        }
    }

    /**
     * Serves as both the grid's data source and the click handler for every card that has a price.
     */
    private class ExchangeAdapter extends BaseAdapter implements View.OnClickListener{
        private Context mContext;
        public ExchangeAdapter(Context context) {
            mContext = context;
        }

        // One extra item at the end for the "more" card
        @Override
        public int getCount() {
            // With an empty exchange list the count is 1, so the grid shows only the "more" card.
            return Global.getInstance().getExchangeArrayList().size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // The trailing "more" position has no model and yields null.
            return ((position < Global.getInstance().getExchangeArrayList().size()) ?
                    Global.getInstance().getExchangeArrayList().get(position) : null);
        }

        @Override
        public long getItemId(int position){
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CardView view = (CardView) convertView;
            if(position < Global.getInstance().getExchangeArrayList().size()) {
                view = (CardView) LayoutInflater.from(mContext).inflate(R.layout.griditem_exchange, null);
                ExchangeModel exchange = (ExchangeModel) getItem(position);
                TextView exchangeNameTextView = (TextView) view.findViewById(R.id.home_grid_exchange_name);
                exchangeNameTextView.setText(exchange.exchangeName);
                TextView currentPriceTextView = (TextView) view.findViewById(R.id.home_grid_exchange_price);
                TextView priceChangeTextView = (TextView) view.findViewById(R.id.home_grid_exchange_pricechange);
                // A card with no current price shows a placeholder in the neutral colour and is
                // made non-clickable; its change line keeps the layout's own text.
                if(exchange.currentPrice == Float.MAX_VALUE){
                    currentPriceTextView.setText("— —");
                    currentPriceTextView.setTextColor(getResources().getColor(R.color.colorStable));
                    view.setClickable(false);
                }else {
                    currentPriceTextView.setText(String.valueOf(exchange.currentPrice));
                    currentPriceTextView.getPaint().setFakeBoldText(true);
                    // The sign of riseValue picks the colour and whether a "+" is prepended.
                    // Example: riseValue 1.5 and riseScope 0.8 give "+" and the formatted 1.5, two
                    // spaces, "+" and the formatted 0.8 with "%", in the rise colour. Negative
                    // values carry their own minus sign from the formatter.
                    if (exchange.riseValue > 0) {
                        priceChangeTextView.setText("+" + Constants.decimalFormat.format(exchange.riseValue) + "  "
                                + "+" + Constants.decimalFormat.format(exchange.riseScope) + "%");
                        currentPriceTextView.setTextColor(getResources().getColor(R.color.colorRise));
                    } else if (exchange.riseValue < 0) {
                        priceChangeTextView.setText(Constants.decimalFormat.format(exchange.riseValue) + "  "
                                + Constants.decimalFormat.format(exchange.riseScope) + "%");
                        currentPriceTextView.setTextColor(getResources().getColor(R.color.colorDrop));
                    } else {
                        priceChangeTextView.setText("0.00  0.00%");
                        currentPriceTextView.setTextColor(getResources().getColor(R.color.colorStable));
                    }
                    // The position is stored as a String tag, and onClick parses it back with
                    // Integer.valueOf.
                    view.setTag(String.valueOf(position));
                    view.setClickable(true);
                    view.setOnClickListener(this);
                }
            }else {
                // The last position always gets the "more" card, and no click listener is attached
                // to it here.
                view = (CardView) LayoutInflater.from(mContext).inflate(R.layout.griditem_more, null);
            }
            return view;
        }

        @Override
        public void onClick(View v){
            Intent intent = new Intent(getActivity(), ExchangeDetailActivity.class);
            Bundle bundle = new Bundle();
            // The grid position equals the index in Global's exchange list, since getItem reads
            // that list by the same position.
            int position = Integer.valueOf((String) v.getTag());
            bundle.putInt("exchange_position", position);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }
}
