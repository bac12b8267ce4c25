/*
 * Keeps the Context given at construction for the home-screen service methods to use.
 */
package com.galravia.decoratehouse.service;

import android.content.Context;

/**
 * 首页服务
 */
public class HomeService {

    Context context;

    public HomeService(Context context) {
        this.context = context;
    }

    public void loadStore() {

    }

}
