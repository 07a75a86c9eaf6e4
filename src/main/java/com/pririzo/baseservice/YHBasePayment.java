package com.pririzo.baseservice;

/**
 * A payment service: the product list and the purchases the game asks for
 */
public abstract class YHBasePayment extends YHBaseService {

    public void SyncNetIapProducts(String identifiers) {
    }

    public void RequestBuy(String ID) {
    }
}
