/*
 * Holds one exchange's identity, logo resource and latest price figures.
 */
package com.syvorio.app.eyoubika.Lib.bean;

public class ExchangeModel {
    public String exchangeId;
    public String tagId;
    public String exchangeName;
    public String exchangeShortName;
    public int logoId;
    public int sbcId;
    public float dealVolume;
    public float dealValue;
    public float marketValue;
    public float riseScope;
    public float riseValue;
    public float openingPrice;
    public float currentPrice;

    public ExchangeModel() {}

    public ExchangeModel(String exchangeId, String tagId, String exchangeName, String exchangeShortName) {
        this.exchangeId = exchangeId;
        this.tagId = tagId;
        this.exchangeName = exchangeName;
        this.exchangeShortName = exchangeShortName;
        // Price fields start at Float.MAX_VALUE until setPrice overwrites them. marketValue,
        // logoId and sbcId are not set here and stay 0.
        this.dealVolume = Float.MAX_VALUE;
        this.dealValue = Float.MAX_VALUE;
        this.riseScope = Float.MAX_VALUE;
        this.riseValue =  Float.MAX_VALUE;
        this.openingPrice =  Float.MAX_VALUE;
        this.currentPrice =  Float.MAX_VALUE;
    }
    
    /**
     * Callers must pass arguments in parameter order, where opening and current price come before
     * rise scope and rise value, even though the fields are assigned in a different order.
     */
    public void setPrice(float dealVolume, float dealValue, float marketValue, float openingPrice, float currentPrice, float riseScope, float riseValue) {
    	this.dealVolume = dealVolume;
    	this.dealValue = dealValue;
    	this.marketValue = marketValue;
    	this.riseScope = riseScope;
    	this.riseValue = riseValue;
    	this.openingPrice = openingPrice;
    	this.currentPrice = currentPrice;
    }
}
