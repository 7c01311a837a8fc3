/*
 * Shows the exchange list held by the Global singleton as rows of logo and name, under the title
 * set in onCreate. The list must already be in Global when this screen starts, as onCreate reads
 * it once and hands it to the adapter.
 */
package com.syvorio.app.eyoubika.MainUI.Home;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvorio.app.eyoubika.Lib.Helper.BaseActivity;
import com.syvorio.app.eyoubika.Lib.Helper.Global;
import com.syvorio.app.eyoubika.Lib.bean.ExchangeModel;
import com.syvorio.app.eyoubika.R;

import java.util.List;

/**
 * Open account screen: the exchanges that an account can be opened at, each with its logo and name.
 */
public class OpenAccountActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_account);
        getSupportActionBar().setTitle("开户");

        ListView listView = (ListView) findViewById(R.id.open_account_list_view);
        listView.setAdapter(new ExchangeAdapter(this, Global.getInstance().getExchangeArrayList()));
    }

    private class ExchangeAdapter extends ArrayAdapter<ExchangeModel> {
        public ExchangeAdapter(Context context, List<ExchangeModel> objects) {
            super(context, R.layout.listitem_exchange, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is; only a null convertView inflates a new one, and
            // both child views are rebound below on every call.
            if(convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.listitem_exchange, parent, false);
            }
            // logoId is used as a drawable resource id and exchangeName as plain text, so a row
            // shows whatever the model holds when it is bound.
            ExchangeModel exchange = getItem(position);
            ((ImageView) convertView.findViewById(R.id.list_exchange_logo)).setImageResource(exchange.logoId);
            ((TextView) convertView.findViewById(R.id.list_exchange_name)).setText(exchange.exchangeName);
            return convertView;
        }
    }
}
