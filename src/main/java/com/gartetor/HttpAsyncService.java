package com.gartetor;

import com.elnoren.http.module.AbstractHttpAsyncService;

/**
 * The app's HTTP service, bound by action ConstantModule.HttpServerAction ("com.gartetor.HttpAsyncService").
 */
public class HttpAsyncService extends AbstractHttpAsyncService {
}
