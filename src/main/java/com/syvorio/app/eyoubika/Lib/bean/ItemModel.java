/*
 * Holds one listed item's identity, the exchange it belongs to, and its quote figures.
 */
package com.syvorio.app.eyoubika.Lib.bean;

public class ItemModel {
    public int sbcId;
    public String itemCode;
    public String itemName;
    public ExchangeModel exchange;
    
    public float dealVolume;
    public float dealValue;
    public float marketValue;
    public float riseScope;
    public float riseValue;
    public float highestPrice;
    public float lowestPrice;
    public float yesterClosePrice;
    public float openingPrice;
    public float currentPrice;
    public float averagePrice;
    
    public float quantProportion;
    public float commitProportion;
    public float extraInfo;

    public ItemModel() {}

    /**
     * Quote fields stay 0 until setPrice runs. quantProportion, commitProportion and extraInfo are
     * set only by direct assignment.
     */
    public ItemModel(int sbcId, String itemCode, String itemName, ExchangeModel exchange) {
        this.sbcId = sbcId;
        this.itemCode = itemCode;
        this.itemName = itemName;
        this.exchange = exchange;
    }
    
    /**
     * Eleven positional floats whose arguments must follow the parameter list (volume, value,
     * market value, opening, yesterClosePrice, current, average, rise scope, rise value, highest,
     * lowest), not the order of the assignments below.
     */
    public void setPrice(float dealVolume, float dealValue, float marketValue, float openingPrice, float yesterClosePrice, float currentPrice, float averagePrice, float riseScope, float riseValue, float highestPrice, float lowestPrice) {
    	this.dealVolume = dealVolume;
    	this.dealValue = dealValue;
    	this.marketValue = marketValue;
    	this.riseScope = riseScope;
    	this.riseValue = riseValue;
    	this.openingPrice = openingPrice;
    	this.highestPrice = highestPrice;
    	this.lowestPrice = lowestPrice;
    	this.yesterClosePrice = yesterClosePrice;
    	this.currentPrice = currentPrice;
    	this.averagePrice = averagePrice;
    }
}
