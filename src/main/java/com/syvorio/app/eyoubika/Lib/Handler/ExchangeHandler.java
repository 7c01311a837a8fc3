/*
 * Builds the exchange list from a text stream and looks exchanges up in the shared list held by
 * Global. getExchangeArrayFromFileStream parses one ExchangeModel per line and attaches a drawable
 * logo by id. Global stores that result, so getExchange finds entries only after that list has
 * been set.
 */
package com.syvorio.app.eyoubika.Lib.Handler;

import com.syvorio.app.eyoubika.Lib.Helper.Global;
import com.syvorio.app.eyoubika.Lib.bean.ExchangeModel;
import com.syvorio.app.eyoubika.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;

public class ExchangeHandler {

    /**
     * read exchanges array list from a file stream
     * @param in A file input stream that includes information about exchanges.
     * @return A exchanges array
     */
    public static ArrayList<ExchangeModel> getExchangeArrayFromFileStream(InputStream in) {
        InputStreamReader inputStreamReader = new InputStreamReader(in);
        BufferedReader reader = new BufferedReader(inputStreamReader);
        ArrayList<ExchangeModel> exchangeArrayList = new ArrayList<ExchangeModel>();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                // Fields are split on single spaces in the order id, tag, full name, short name. A
                // line with fewer than four fields throws ArrayIndexOutOfBoundsException, which is
                // not caught here, and extra fields are ignored.
                String[] items = line.split(" ");
                ExchangeModel exchange = new ExchangeModel(items[0],items[1], items[2], items[3]);
                // Ids not matched below keep logoId at 0, the int default.
                if(exchange.exchangeId.equals("001000")) {
                    exchange.logoId = R.drawable.logo_nanjing;
                } else if(exchange.exchangeId.equals("002000")) {
                    exchange.logoId = R.drawable.logo_nanfang;
                } else if(exchange.exchangeId.equals("003000")) {
                    exchange.logoId = R.drawable.logo_zhongnan;
                } else if(exchange.exchangeId.equals("004000")) {
                    exchange.logoId = R.drawable.logo_fulite;
                } else if(exchange.exchangeId.equals("005000")) {
                    exchange.logoId = R.drawable.logo_jinmajia;
                }  else if(exchange.exchangeId.equals("007000")) {
                    exchange.logoId = R.drawable.logo_shanghai;
                }  else if(exchange.exchangeId.equals("010000")) {
                    exchange.logoId = R.drawable.logo_yijiaosuo;
                }
                exchangeArrayList.add(exchange);
            }
        }
        catch (IOException e) {
            // A read error ends the loop, and the exchanges parsed before it are still returned.
            e.printStackTrace();
        }
        return exchangeArrayList;
    }

    public static ExchangeModel getExchange(String exchangeId) {
        // Linear search that returns the first entry with an equal id, or null when none matches
        // or the list is empty.
        for(ExchangeModel e: Global.getInstance().getExchangeArrayList()) {
            if(e.exchangeId.equals(exchangeId)) {
                return e;
            }
        }
        return null;
    }
}
