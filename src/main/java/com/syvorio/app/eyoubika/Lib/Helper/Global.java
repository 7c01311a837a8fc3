/*
 * Lazily created singleton holding the exchange list loaded at startup and a list of selected
 * exchanges, shared by every caller of getInstance.
 */
package com.syvorio.app.eyoubika.Lib.Helper;

import com.syvorio.app.eyoubika.Lib.bean.ExchangeModel;

import java.util.ArrayList;

public class Global {
    private static Global instance = null;
    private static ArrayList<ExchangeModel> exchangeArrayList;
    private static ArrayList<ExchangeModel> selectedExchangeArrayList;
    private Global(){}
    public static Global getInstance() {
        // The static lists are created only together with the first instance.
        if(instance == null) {
            instance = new Global();
            exchangeArrayList = new ArrayList<ExchangeModel>();
            selectedExchangeArrayList = new ArrayList<ExchangeModel>();
        }
        return instance;
    }

    public ArrayList<ExchangeModel> getExchangeArrayList() {
        return exchangeArrayList;
    }

    public void setExchangeArrayList(ArrayList<ExchangeModel> exchangeArrayList) {
    	// Assigns the static field, so the new list is seen through every reference to the
    	// singleton.
    	this.exchangeArrayList = exchangeArrayList;
    }

    public ArrayList<ExchangeModel> getSelectedExchangeArrayList() {
        return selectedExchangeArrayList;
    }
}
